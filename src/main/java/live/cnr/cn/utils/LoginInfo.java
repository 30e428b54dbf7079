/*
 * Provides static accessors over one private SharedPreferences file, holding the mail login name
 * and password and a phone number for login. Writes use apply(), so disk writes happen
 * asynchronously while later reads in the process already see the new values. Each call looks the
 * file up again through getPrefs.
 */
package live.cnr.cn.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录信息的存取（SharedPreferences）。Missing values are read as "".
 */
public class LoginInfo {

    private static final String PREFS_NAME = "login_info";
    private static final String KEY_MAIL_NAME = "mail_name";
    private static final String KEY_MAIL_PASSWORD = "mail_password";
    private static final String KEY_PHONE_NUM = "phone_num";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getMailName(Context context) {
        return getPrefs(context).getString(KEY_MAIL_NAME, "");
    }

    public static String getMailPassWord(Context context) {
        return getPrefs(context).getString(KEY_MAIL_PASSWORD, "");
    }

    public static String getLoginPhoneNum(Context context) {
        return getPrefs(context).getString(KEY_PHONE_NUM, "");
    }

    public static void saveLoginPhoneNum(Context context, String phone) {
        getPrefs(context).edit().putString(KEY_PHONE_NUM, phone).apply();
    }

    /**
     * 保存邮箱登录的用户名和密码，供下次登录页填入（登录页传入空密码，不在设备上保存密码）
     */
    public static void saveLoginInfo(Context context, String username, String password) {
        // Both keys go through one editor, so name and password are applied together; a null value
        // removes its key, and the getter then returns "".
        getPrefs(context).edit()
                .putString(KEY_MAIL_NAME, username)
                .putString(KEY_MAIL_PASSWORD, password)
                .apply();
    }
}
