/*
 * Converts a reply's data array into a list of Content_Show, one per element, with the reply's
 * top-level code copied into each. An empty array gives an empty list, and any JSON error returns
 * null.
 */
package live.cnr.cn.parse;

import java.util.ArrayList;
import java.util.List;

import live.cnr.cn.bean.Content_Show;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowContentParse {

    public static List<Content_Show> getContent_Show(String data) {
        List<Content_Show> list = new ArrayList<Content_Show>();
        try {
            JSONObject object = new JSONObject(data);
            JSONArray arr = object.getJSONArray("data");
            for (int i=0; i<arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                String live_uid = obj.getString("live_uid");
                String p_uid = obj.getString("p_uid");
                String live_name = obj.getString("live_name");
                String p_name = obj.getString("p_name");
                String live_content = obj.getString("live_content");
                // Read again on every pass from the outer object, so every item carries the same
                // code.
                String code = object.getString("code");
                Content_Show content_Show = new Content_Show(live_uid, p_uid, live_name, p_name, live_content, code);
                list.add(content_Show);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Items parsed before the failing element are discarded, so callers get null, not a
            // partial list.
            list = null;
        }
        return list;
    }
}
