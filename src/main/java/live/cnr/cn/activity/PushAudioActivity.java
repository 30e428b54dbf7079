/*
 * Activity screen that only inflates the activity_push_audio layout when created and adds no
 * further behaviour of its own.
 */
package live.cnr.cn.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import live.cnr.cn.R;

/**
 * 实时音频
 */
public class PushAudioActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_audio);
    }

}
