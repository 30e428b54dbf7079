/*
 * Turns the create-task JSON reply into a RoomMsg_Create. When the code is "N00000" it reads the
 * task id, room id, RTMP address and state from the first element of the data array; for any other
 * code it keeps only the message and the code. Any JSONException, such as a missing key, a wrong
 * type or unparsable text, makes it return null.
 */
package live.cnr.cn.parse;

import live.cnr.cn.bean.RoomMsg_Create;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务创建解析
 *
 */
public class CreateParse {

    public static RoomMsg_Create getCreateMsg(String data) {
        RoomMsg_Create create = null;
        try {
            JSONObject object = new JSONObject(data);
            String code = object.getString("code");
            if("N00000".equals(code)) {
                // Only the first element is used; an empty array throws JSONException, which leads
                // to a null result.
                JSONObject dataobj = (JSONObject) object.getJSONArray("data").get(0);
                String taskid = dataobj.getString("id");
                String roomid = dataobj.getString("live_room_id");
                String live_temp = dataobj.getString("live_rtmp");
                int live_state = dataobj.getInt("live_state");
                // The message is left empty on success, and the server's message field is not
                // read.
                create = new RoomMsg_Create(taskid, roomid, live_temp, live_state, "", code);
            } else {
                String msg = object.getString("message");
                // Failure results have null ids and address and a state of 0.
                create = new RoomMsg_Create(null, null, null, 0, msg, code);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            create = null;
        }
        return create;
    }

}
