/*
 * Reads a sent-message reply into Content_Send, taking content and name from the data object and
 * the code from the top level. The code is not checked, so a reply without a data object gives
 * null.
 */
package live.cnr.cn.parse;

import live.cnr.cn.bean.Content_Send;

import org.json.JSONException;
import org.json.JSONObject;

public class SendContentParse {

    public static Content_Send getContent_Send(String data) {
        Content_Send send = null;
        try {
            JSONObject object = new JSONObject(data);
            JSONObject obj = object.getJSONObject("data");
            String content = obj.getString("content");
            String name = obj.getString("name");
            // The code is read after "data", so a failed reply that lacks a data object returns
            // null rather than its code.
            String code = object.getString("code");
            send = new Content_Send(content, name, code);
        } catch (JSONException e) {
            e.printStackTrace();
            send = null;
        }

        return send;
    }
}
