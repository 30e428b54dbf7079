/*
 * Reads the display metrics on each call, so the values follow rotation; for example, 1080 pixels
 * wide gives 1080.0.
 */
package live.cnr.cn.utils;

import android.content.Context;

/**
 * 屏幕尺寸（像素），以double返回，便于调用处直接做除法
 */
public class ScreenUtil {

    public static double getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static double getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
