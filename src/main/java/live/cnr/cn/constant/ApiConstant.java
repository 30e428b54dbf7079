package live.cnr.cn.constant;

/**
 * 转发接口地址（已登录）
 */
@SuppressWarnings("ALL")
public class ApiConstant {

    public static final boolean IS_EMERGENCY_NETWORK = true;

    public static String QUERYINFOBYDEVICEID = IS_EMERGENCY_NETWORK ?
            EmergencyApiConstant.QUERYINFOBYDEVICEID : Constants.QUERYINFOBYDEVICEID;

    public static final String GETPHONEKEY = "http://gateway.example/YOUR_APP_ID" +
            "/1ac0191f24b22bdbffcdc205194dc196/YOUR_APP_KEY";

    public static final String PHONELOGIN = "http://gateway.example/YOUR_APP_ID" +
            "/fmyc8diu931n8u446567t5caq8w61186/GVBR_HZB_ZEB";

    public static final String MAILLOGIN = "http://gateway.example/YOUR_APP_ID" +
            "/ctrl9l9dx02v25m8mag07132902nc1oy/VPXK_LOE_JNJ";

    public static String CREATELiveTask = IS_EMERGENCY_NETWORK ?
            EmergencyApiConstant.CREATELiveTask : Constants.CREATELiveTask;

    public static String STARTLIVETASK = IS_EMERGENCY_NETWORK ?
            EmergencyApiConstant.STARTLIVETASK : Constants.STARTLIVETASK;

    public static final String UPDATELIVETASKSTATUS = "http://gateway.example/YOUR_APP_ID" +
            "/2299943uek640b447y5v4542rykz1hp0/FLPJ_MNV_GBP";

    public static final String ENDLIVETASK = "http://gateway.example/YOUR_APP_ID" +
            "/8c89869914cbcbafa064694632fc9041/YOUR_APP_KEY";

    public static String QUERYLIVETASK = IS_EMERGENCY_NETWORK ?
            EmergencyApiConstant.QUERYLIVETASK : Constants.QUERYLIVETASK;

    public static String WEBSOCKETURL = IS_EMERGENCY_NETWORK ?
            EmergencyApiConstant.WEBSOCKETURL : Constants.WEBSOCKETURL;
}
