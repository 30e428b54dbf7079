/*
 * Offers two ways to style the status bar of an activity's window: a transparent bar with the
 * layout drawn beneath it, or a colored bar with optional dark icons. Each step checks the API
 * level itself and does nothing on older systems.
 */
package live.cnr.cn.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏设置
 */
public class StatusBarUtil {

    /**
     * 透明状态栏，内容延伸到状态栏下面（Android 5.0起）
     */
    public void setStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // LAYOUT_STABLE keeps the insets fixed, while LAYOUT_FULLSCREEN lets the content reach
            // the top edge.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * @param colored  true: 状态栏设为colorRes的颜色（Android 5.0起）
     * @param darkIcon true: 状态栏文字和图标用深色，用于浅色状态栏（Android 6.0起）
     * @param colorRes 状态栏颜色资源
     */
    public void setStatusBar(Activity activity, boolean colored, boolean darkIcon, int colorRes) {
        Window window = activity.getWindow();
        if (colored && Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        }
        if (darkIcon && Build.VERSION.SDK_INT >= 23) {
            View decorView = window.getDecorView();
            // ORs the flag into the current visibility, so flags set earlier, such as those from
            // the other method, are kept.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
