/*
 * Maps a live-room reply to a RoomMsg_State. It reads the task id, room id and RTMP address from
 * the first element of the data array when the code is "N00000", and returns nulls for those
 * otherwise. Malformed JSON or a missing key yields null.
 */
package live.cnr.cn.parse;

import live.cnr.cn.bean.RoomMsg_State;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播信息解析
 *
 */
public class LiveParse {
    /**
     * 解析直播的房间号
     *
     * @param data json字符串
     */
    public static RoomMsg_State getLiveMsg(String data) {
        RoomMsg_State state = null;
        try {
            JSONObject object = new JSONObject(data);
            String code = object.getString("code");
            // The message is read before the branch, so a reply without "message" returns null
            // even when the code signals success.
            String msg = object.getString("message");
            if("N00000".equals(code)) {
                JSONObject dataobj = (JSONObject) object.getJSONArray("data").get(0);
                String taskid = dataobj.getString("id");
                String live_roomid = dataobj.getString("live_room_id");
                String live_temp = dataobj.getString("live_rtmp");
                state = new RoomMsg_State(taskid, live_roomid, live_temp, msg, code);
            } else {
                // The code and message are still passed on, so callers can tell which failure
                // occurred.
                state = new RoomMsg_State(null, null, null, msg, code);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            state = null;
        }
        return state;
    }
}
