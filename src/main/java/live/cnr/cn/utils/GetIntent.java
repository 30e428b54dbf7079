/*
 * Builds an explicit Intent that targets the given class from the given context.
 */
package live.cnr.cn.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Intent工具类
 */

public class GetIntent {
    /**
     * 创建指向指定类的Intent
     */
    public static Intent getInstanceIntent(Context context, Class<?> cls) {
        return new Intent(context, cls);
    }
}
