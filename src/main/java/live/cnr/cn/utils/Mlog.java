/*
 * Wraps android.util.Log so that every call is skipped while ifdebug is false, and no shown code
 * changes it.
 */
package live.cnr.cn.utils;

/**
 * Log日志打印类
 */

public class Mlog {

    /**
     * Fixed at false here, so no method in this class writes anything unless this value is
     * changed.
     */
    private static boolean ifdebug = false;

    /**
     * Throwing keeps even a reflective call from creating an instance.
     */
    private Mlog() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void d(String tag, String msg) {
        if (ifdebug) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (ifdebug) {
            android.util.Log.e(tag, msg);
        }
    }

    /**
     * Tag used by the overloads that take no tag of their own.
     */
    private static String TAG = "Mlog";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    /**
     * Only the exception's message is appended, so "load" with message "timeout" logs
     * "load:timeout" and no stack trace.
     */
    public static void e(String msg, Exception e) {
        if (ifdebug) {
            android.util.Log.e(TAG, msg + ":" + e.getMessage());
        }
    }

    public static void w(String msg) {
        if (ifdebug) {
            android.util.Log.e(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (ifdebug) {
            android.util.Log.i(TAG, msg);
        }
    }


    public static void i(String tag, String msg) {
        if (ifdebug) {
            android.util.Log.i(tag, msg);
        }
    }
}
