/*
 * Holds endpoint URLs for the gateway base read from the cnr.gateway system property, each formed
 * by appending a fixed path to that base. Apart from QUERYINFOBYDEVICEID and WEBSOCKETURL, none
 * contains a %s, so String.format with an argument returns them unchanged. WEBSOCKETURL takes its
 * host from the cnr.websocket.host property.
 */
package live.cnr.cn.constant;

/**
 * 应急台接口类（已登录）
 */
@SuppressWarnings("ALL")
public class EmergencyApiConstant {
    private static final String SERVER = System.getProperty("cnr.gateway", "http://gateway.example/YOUR_APP_ID");

    public static final String GETPHONEKEY = SERVER + "/1ac0191f24b22bdbffcdc205194dc196/YOUR_APP_KEY"; // 发送手机验证码
    public static final String PHONELOGIN = SERVER + "/fmyc8diu931n8u446567t5caq8w61186/GVBR_HZB_ZEB"; // 手机号验证码登录
    public static final String MAILLOGIN = SERVER + "/ctrl9l9dx02v25m8mag07132902nc1oy/VPXK_LOE_JNJ"; // 邮箱密码登录
    public static final String UPDATELIVETASKSTATUS = SERVER + "/2299943uek640b447y5v4542rykz1hp0/FLPJ_MNV_GBP"; // 更新推流状态
    public static final String ENDLIVETASK = SERVER + "/8c89869914cbcbafa064694632fc9041/YOUR_APP_KEY"; // 结束直播

    /**
     * Absolute address that does not use the gateway base and is identical to the one in
     * Constants.
     */
    public static String QUERYINFOBYDEVICEID = "http://203.0.113.11:8080/live_api/live/queryInfoByDeviceId/%s";// 根据设备id获取节目信息
    public static String CREATELiveTask = SERVER + "/2a9effdacec87007b1530137c762435f/YOUR_APP_KEY";// 创建直播任务
    public static String STARTLIVETASK = SERVER + "/dt1x12yzt023m40403ana1013d652uy7/JEXI_ZTO_ZBA";// 开始直播
    public static String QUERYLIVETASK = SERVER + "/37264m7w97505043u5s4mgm45k75776j/IXZF_IIM_OQG";// 查询当前直播任务状态
    public static String WEBSOCKETURL = "ws://" + System.getProperty("cnr.websocket.host", "203.0.113.12") + "/webSocketService/BarrageWebSocket/live/%s";// websocket地址
}
