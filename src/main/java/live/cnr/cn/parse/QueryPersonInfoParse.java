/*
 * Parses the profile-query reply into PersonInfo. Unlike login, "data" here is a single object,
 * and the id and sex are read as integers and turned into strings. The message, authorization,
 * company and group fields are set to empty strings, and any JSON error returns null.
 */
package live.cnr.cn.parse;

import live.cnr.cn.bean.PersonInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryPersonInfoParse {

    public static PersonInfo getLogin(String data) {
        PersonInfo info = null;
        try {
            JSONObject obj = new JSONObject(data);
            String code = obj.getString("code");
            if ("N00000".equals(code)) {
                JSONObject data_obj = obj.getJSONObject("data");
                // getInt accepts numbers and values org.json can coerce to an int; concatenating
                // with "" turns the result into a String, so id 42 becomes "42".
                String userid = "" + data_obj.getInt("id");
                String name = data_obj.getString("nickname");
                String phone = data_obj.getString("phone");
                String email = data_obj.getString("email");
                String sex = "" + data_obj.getInt("sex");
                // The last three empty strings take the places of authorization, company id and
                // group id.
                info = new PersonInfo("", phone, sex, email, name,  userid, code, "", "", "");
            } else {
                info = new PersonInfo("", null, null, null, null, null, code, null, null, null);
            }

        } catch (JSONException e) {

            e.printStackTrace();
            info = null;
        }
        return info;
    }



}
