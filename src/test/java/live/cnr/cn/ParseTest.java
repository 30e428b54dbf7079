/*
 * Feeds each reply parser of live.cnr.cn.parse a hand-built JSON string and checks the bean or
 * list it returns. Create, live, login and show-content read the first element of a data array,
 * while query and send-content read a data object. Error replies that carry only code and message
 * still give a bean with those two set and the data fields null. A wrong field type, a missing
 * field or a body that is not JSON gives null rather than an exception.
 */
package live.cnr.cn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import live.cnr.cn.bean.Content_Send;
import live.cnr.cn.bean.Content_Show;
import live.cnr.cn.bean.PersonInfo;
import live.cnr.cn.bean.RoomMsg_Create;
import live.cnr.cn.bean.RoomMsg_State;
import live.cnr.cn.parse.CreateParse;
import live.cnr.cn.parse.LiveParse;
import live.cnr.cn.parse.LoginParse;
import live.cnr.cn.parse.QueryPersonInfoParse;
import live.cnr.cn.parse.SendContentParse;
import live.cnr.cn.parse.ShowContentParse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The reply parsers of live.cnr.cn.parse: success, error code, and the replies they turn into null.
 */
@RunWith(RobolectricTestRunner.class)
public class ParseTest {
    /**
     * One task record shared by the create and live tests. ":1," matches only live_state here,
     * because the port in live_rtmp is followed by "9", not a comma, so the replace in createParse
     * breaks just that field.
     */
    private static final String TASK = "{\"id\":\"7\",\"title\":\"早间新闻\",\"live_room_id\":\"100007\","
            + "\"live_rtmp\":\"rtmp://127.0.0.1:1935/live/100007\",\"live_state\":1,\"live_state_msg\":\"未开始\"}";

    @Test
    public void createParse() {
        // taskid comes from the item's id and roomid from live_room_id, so the getter names do not
        // match the JSON keys.
        RoomMsg_Create ok = CreateParse.getCreateMsg("{\"code\":\"N00000\",\"message\":\"创建成功\",\"data\":[" + TASK + "]}");
        assertEquals("N00000", ok.getCode());
        assertEquals("7", ok.getTaskid());
        assertEquals("100007", ok.getRoomid());
        // An error reply without data still parses: code and message are kept and the task fields
        // stay null.
        RoomMsg_Create error = CreateParse.getCreateMsg("{\"code\":\"E00002\",\"message\":\"直播标题不能为空\"}");
        assertEquals("E00002", error.getCode());
        assertEquals("直播标题不能为空", error.getMessage());
        assertNull(error.getTaskid());
        // live_state must be an int
        assertNull(CreateParse.getCreateMsg("{\"code\":\"N00000\",\"data\":[" + TASK.replace(":1,", ":\"x\",") + "]}"));
        // A body that is not JSON at all gives null instead of throwing.
        assertNull(CreateParse.getCreateMsg("<html>502</html>"));
    }

    @Test
    public void liveParse() {
        RoomMsg_State ok = LiveParse.getLiveMsg("{\"code\":\"N00000\",\"message\":\"直播已开始\",\"data\":[" + TASK + "]}");
        assertEquals("N00000", ok.getCode());
        assertEquals("直播已开始", ok.getMsg());
        // getLive_temp returns the live_rtmp value of the first data item.
        assertEquals("rtmp://127.0.0.1:1935/live/100007", ok.getLive_temp());
        RoomMsg_State expired = LiveParse.getLiveMsg("{\"code\":\"E00401\",\"message\":\"登录已过期，请重新登录\"}");
        assertEquals("E00401", expired.getCode());
        assertEquals("登录已过期，请重新登录", expired.getMsg());
        assertNull(expired.getLive_temp());
        // message is required even on success
        assertNull(LiveParse.getLiveMsg("{\"code\":\"N00000\",\"data\":[" + TASK + "]}"));
    }

    @Test
    public void loginParse() {
        // The JSON keys differ from the getters: id feeds getUserid, nick_name feeds getName,
        // company_id feeds getCompanyId and group_id feeds getGroupId.
        String user = "{\"id\":\"1\",\"email\":\"reporter@example.com\",\"phone_num\":\"13800138000\",\"nick_name\":\"张记者\","
                + "\"sex\":\"1\",\"company_id\":\"10\",\"group_id\":\"100\",\"authorization\":\"ab12\"}";
        PersonInfo ok = LoginParse.getLogin("{\"code\":\"N00000\",\"message\":\"登录成功\",\"data\":[" + user + "]}");
        assertEquals("N00000", ok.getCode());
        assertEquals("1", ok.getUserid());
        assertEquals("张记者", ok.getName());
        assertEquals("ab12", ok.getAuthorization());
        assertEquals("10", ok.getCompanyId());
        assertEquals("100", ok.getGroupId());
        PersonInfo wrong = LoginParse.getLogin("{\"code\":\"N00004\",\"message\":\"密码错误\"}");
        assertEquals("N00004", wrong.getCode());
        assertEquals("密码错误", wrong.getMessage());
        assertNull(wrong.getUserid());
        // every field of the user is required
        assertNull(LoginParse.getLogin("{\"code\":\"N00000\",\"message\":\"登录成功\",\"data\":["
                + user.replace(",\"group_id\":\"100\"", "") + "]}"));
    }

    @Test
    public void queryPersonInfoParse() {
        // Unlike login, data is an object, the name key is nickname, and the numeric id 7 comes
        // back as the string "7".
        PersonInfo ok = QueryPersonInfoParse.getLogin("{\"code\":\"N00000\",\"data\":{\"id\":7,\"nickname\":\"李记者\","
                + "\"phone\":\"13900139000\",\"email\":\"anchor@example.com\",\"sex\":2}}");
        assertEquals("N00000", ok.getCode());
        assertEquals("7", ok.getUserid());
        assertEquals("李记者", ok.getName());
        // This reply has no authorization key, which gives an empty string rather than null.
        assertEquals("", ok.getAuthorization());
        // A reply holding only a code is still a bean, with its other fields null.
        PersonInfo error = QueryPersonInfoParse.getLogin("{\"code\":\"E00001\"}");
        assertEquals("E00001", error.getCode());
        assertNull(error.getName());
        // data is an object here, not an array
        assertNull(QueryPersonInfoParse.getLogin("{\"code\":\"N00000\",\"data\":[{\"id\":7}]}"));
    }

    @Test
    public void sendContentParse() {
        Content_Send ok = SendContentParse.getContent_Send(
                "{\"code\":\"N00000\",\"message\":\"发送成功\",\"data\":{\"content\":\"信号良好\",\"name\":\"张记者\"}}");
        assertEquals("N00000", ok.getCode());
        assertEquals("信号良好", ok.getContent());
        // a reply without data is null whatever its code
        assertNull(SendContentParse.getContent_Send("{\"code\":\"E00001\",\"message\":\"用户不存在\"}"));
    }

    @Test
    public void showContentParseKeepsEveryItem() {
        // Template for one chat item; String.format fills live_content, and every other field is
        // present so the item parses.
        String item = "{\"live_uid\":\"1\",\"p_uid\":\"0\",\"live_name\":\"张记者\",\"p_name\":\"值班主编\",\"live_content\":\"%s\"}";
        List<Content_Show> list = ShowContentParse.getContent_Show("{\"code\":\"N00000\",\"data\":["
                + String.format(item, "请提前进入演播室") + "," + String.format(item, "已到达现场") + "]}");
        // Items keep their order from the reply, and each one carries the reply's top-level code
        // as well as its own fields.
        assertEquals(2, list.size());
        assertEquals("请提前进入演播室", list.get(0).getLive_content());
        assertEquals("已到达现场", list.get(1).getLive_content());
        assertEquals("N00000", list.get(1).getCode());
        assertEquals("值班主编", list.get(0).getP_name());
        // An empty data array gives an empty list, not null, even under an error code.
        assertEquals(0, ShowContentParse.getContent_Show("{\"code\":\"E00001\",\"data\":[]}").size());
        // one broken item loses the whole list
        assertNull(ShowContentParse.getContent_Show("{\"code\":\"N00000\",\"data\":["
                + String.format(item, "a") + ",{\"live_uid\":\"1\"}]}"));
    }
}
