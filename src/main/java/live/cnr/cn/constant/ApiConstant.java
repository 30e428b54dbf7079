/*
 * Resolves each endpoint the app uses by picking, field by field, either the EmergencyApiConstant
 * value or the Constants value according to IS_EMERGENCY_NETWORK. The choice is copied once when
 * this class initialises, so a later reassignment of a non-final field in either source class does
 * not reach the copy held here.
 */
package live.cnr.cn.constant;

/**
 * 转发接口地址（已登录）
 */
@SuppressWarnings("ALL")
public class ApiConstant {

    /**
     * Because this is a compile-time true, all ten fields below take the EmergencyApiConstant
     * values. Setting it false switches all of them to Constants.
     */
    public static final boolean IS_EMERGENCY_NETWORK = true;

    public static String QUERYINFOBYDEVICEID = IS_EMERGENCY_NETWORK ?
            EmergencyApiConstant.QUERYINFOBYDEVICEID : Constants.QUERYINFOBYDEVICEID;

    public static final String GETPHONEKEY = IS_EMERGENCY_NETWORK ?
            EmergencyApiConstant.GETPHONEKEY : Constants.GETPHONEKEY;

    public static final String PHONELOGIN = IS_EMERGENCY_NETWORK ?
            EmergencyApiConstant.PHONELOGIN : Constants.PHONELOGIN;

    public static final String MAILLOGIN = IS_EMERGENCY_NETWORK ?
            EmergencyApiConstant.MAILLOGIN : Constants.MAILLOGIN;

    public static String CREATELiveTask = IS_EMERGENCY_NETWORK ?
            EmergencyApiConstant.CREATELiveTask : Constants.CREATELiveTask;

    public static String STARTLIVETASK = IS_EMERGENCY_NETWORK ?
            EmergencyApiConstant.STARTLIVETASK : Constants.STARTLIVETASK;

    public static final String UPDATELIVETASKSTATUS = IS_EMERGENCY_NETWORK ?
            EmergencyApiConstant.UPDATELIVETASKSTATUS : Constants.UPDATELIVETASKSTATUS;

    public static final String ENDLIVETASK = IS_EMERGENCY_NETWORK ?
            EmergencyApiConstant.ENDLIVETASK : Constants.ENDLIVETASK;

    public static String QUERYLIVETASK = IS_EMERGENCY_NETWORK ?
            EmergencyApiConstant.QUERYLIVETASK : Constants.QUERYLIVETASK;

    public static String WEBSOCKETURL = IS_EMERGENCY_NETWORK ?
            EmergencyApiConstant.WEBSOCKETURL : Constants.WEBSOCKETURL;
}
