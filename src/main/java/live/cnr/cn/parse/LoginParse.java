/*
 * Builds a PersonInfo from the login reply. On code "N00000" it reads phone, sex, email, nickname,
 * id, authorization, company id and group id from the first element of the data array. Any other
 * code gives a PersonInfo holding only the message and code. A JSON error or any absent field
 * returns null instead of a partial object.
 */
package live.cnr.cn.parse;

import live.cnr.cn.bean.PersonInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录解析
 */
public class LoginParse {

    public static PersonInfo getLogin(String data) {
        PersonInfo info = null;
        try {
            JSONObject obj = new JSONObject(data);
            String code = obj.getString("code");
            // "message" is required in every reply; without it the method returns null.
            String message = obj.getString("message");
            if ("N00000".equals(code)) {
                JSONObject data_obj = (JSONObject) obj.getJSONArray("data").get(0);
                String phone = data_obj.getString("phone_num");
                String sex = data_obj.getString("sex");
                String email = data_obj.getString("email");
                String name = data_obj.getString("nick_name");
                String userid = data_obj.getString("id");
                String authorization = data_obj.getString("authorization");
                String companyId = data_obj.getString("company_id");
                String groupId = data_obj.getString("group_id");
                // The constructor takes the message first and the code seventh, after the user id;
                // keep this order if the fields change.
                info = new PersonInfo(message, phone, sex, email, name, userid, code, authorization, companyId, groupId);
            } else {
                // All profile fields, including authorization, are null here, so callers must
                // check the code before using them.
                info = new PersonInfo(message, null, null, null, null, null, code, null, null, null);
            }

        } catch (JSONException e) {

            e.printStackTrace();
            info = null;
        }
        return info;
    }
}
