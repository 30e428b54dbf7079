package live.cnr.cn.utils;

/**
 * 格式校验
 */
public class Validation {

    /**
     * 大陆手机号：11位，以1开头，第二位为3到9
     */
    public static boolean isMobile(String phone) {
        // matches requires the whole string to fit the pattern; a null phone throws
        // NullPointerException.
        return phone.matches("1[3-9]\\d{9}");
    }
}
