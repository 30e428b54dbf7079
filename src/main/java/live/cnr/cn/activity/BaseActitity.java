package live.cnr.cn.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * LoginActivity和MainActivityNew的基类
 */
public class BaseActitity extends AppCompatActivity {
}
