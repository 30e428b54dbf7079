/*
 * Builds the endpoint URLs from one base address, SERVER. isCnrOwn chooses that base: either the
 * one read from the cnr.server system property (which has a default) or a fixed regional base.
 * Callers fill each %s through String.format, and SENDCONTENT takes two arguments.
 */
package live.cnr.cn.constant;

/**
 * 原始接口地址
 */

public class Constants {
    /**
     * 服务器地址
     */
    private static final String CNRSERVER = System.getProperty("cnr.server", "http://203.0.113.10:8003");// 总台服务器ip
    private static final String HENANSERVER = "http://203.0.113.10:8080/regional_api";// 地方台服务器ip
    /**
     * 是否使用总台的服务器和接口信息（为true即使用总台，否则使用地方台）
     */
    private static boolean isCnrOwn = true;

    /**
     * isCnrOwn is read only here, at class initialisation, so SERVER stays fixed for the life of
     * the process.
     */
    private static final String SERVER = isCnrOwn ? CNRSERVER : HENANSERVER;

    /**
     * Absolute address, not built on SERVER, as is WEBSOCKETURL below.
     */
    public static String QUERYINFOBYDEVICEID = "http://203.0.113.11:8080/live_api/live/queryInfoByDeviceId/%s";

    public static final String GETPHONEKEY = SERVER + "/live/sendVerifyCodeSms";

    public static final String PHONELOGIN = SERVER + "/live/userLoginByPhone";

    public static final String MAILLOGIN = SERVER + "/live/userLoginByEmail";

    public static String CREATELiveTask = SERVER + "/live/createLiveTask/%s";

    public static String STARTLIVETASK = SERVER + "/live/startLiveTask/%s";

    public static final String UPDATELIVETASKSTATUS = SERVER + "/live/updateLiveTaskStatus/%s";

    public static final String ENDLIVETASK = SERVER + "/live/endLiveTask/%s";

    public static String QUERYLIVETASK = SERVER + "/live/queryLiveTask/%s";

    public static final String SHOWCONTENT = SERVER + "/live/showContent/%s";

    public static final String SENDCONTENT = SERVER + "/live/sendContent/%s/%s";

    public static String WEBSOCKETURL = "ws://203.0.113.10:8081/BarrageWebSocket/live/%s";
}
