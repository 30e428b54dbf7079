/*
 * Forwards a context to SCT.start, adding nothing of its own.
 */
package live.cnr.cn.utils;

import android.content.Context;

import com.belbevan.jellybean.SCT;

/**
 * 推流的工具类
 */

public class SctPushStreamUtil {
    public static void start(Context context) {
        SCT.start(context);
    }
}
