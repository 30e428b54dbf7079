/*
 * Shows the latest exchange between an editor and a reporter and lets the reporter reply. onCreate
 * reads userid from the Intent and calls getMessageData, which posts to the show-content URL and
 * fills the editor and reporter texts from the parsed list. The same response stores the ids and
 * names in fields that sendMessage needs, so replies can only go out after it succeeds.
 * sendMessage clears the input, posts the text and either shows the server's echoed content or
 * puts the typed text back. The back icon and live button both just close the screen.
 */
package live.cnr.cn.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import live.cnr.cn.R;
import live.cnr.cn.application.CNRApplication;
import live.cnr.cn.bean.Content_Send;
import live.cnr.cn.bean.Content_Show;
import live.cnr.cn.constant.Constants;
import live.cnr.cn.inteface.MyCallBack;
import live.cnr.cn.parse.SendContentParse;
import live.cnr.cn.parse.ShowContentParse;
import live.cnr.cn.utils.XUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MessageActivity extends AppCompatActivity implements View.OnClickListener {
    @ViewInject(R.id.msg_back)
    ImageView img_back;
    @ViewInject(R.id.msg_live_btn)
    Button btn_live;
    @ViewInject(R.id.msg_editor_tv)
    TextView msg_editor_tv;
    @ViewInject(R.id.msg_reporter_tv)
    TextView msg_reporter_tv;
    @ViewInject(R.id.msg_editor_content)
    TextView msg_editor_content;
    @ViewInject(R.id.msg_reporter_content)
    TextView msg_reporter_content;

    @ViewInject(R.id.msg_send_et)
    EditText msg_send_et;
    @ViewInject(R.id.msg_send_btn)
    Button msg_send_btn;

    /**
     * Id passed in by the launching screen; it is only used to build the show-content URL.
     */
    String userid;
    /**
     * These five fields stay null until getMessageData succeeds with at least one entry, and all
     * come from that first entry.
     */
    String live_uid;
    String p_uid;
    String live_name;
    String p_name;
    String live_content;
    /**
     * Code of the first entry in the last show-content reply.
     */
    String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        CNRApplication.getInstance().addActivity(this);
        x.view().inject(this);
        userid = getIntent().getStringExtra("userid");
        img_back.setOnClickListener(this);
        btn_live.setOnClickListener(this);
        msg_send_btn.setOnClickListener(this);
        // The ids and names used by sendMessage are null until this response arrives; sendMessage
        // sends nothing before then.
        getMessageData();
    }

    private void getMessageData() {
        // The userid travels only in the URL; the body argument is null, so no parameters are
        // posted.
        String url = String.format(Constants.SHOWCONTENT, userid);
        XUtil.Post(url, null, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("======getMessageData", "result=====" + result);
                // The first entry supplies the editor text, both names and all ids; the second, if
                // the reporter has sent one, supplies only the reporter text. No entry shows nothing.
                List<Content_Show> list = ShowContentParse.getContent_Show(result);
                if (list == null || list.isEmpty()) {
                    return;
                }
                Log.e("======", "===list====" + list.get(0).getCode());
                Content_Show content_show = list.get(0);
                code = content_show.getCode();
                msg_editor_content.setText(content_show.getLive_content());
                if (list.size() > 1) {
                    msg_reporter_content.setText(list.get(1).getLive_content());
                }
                // Names come from the first entry only, even when a second entry supplies the
                // reporter text.
                msg_editor_tv.setText("主编：" + content_show.getP_name());
                msg_reporter_tv.setText("记者：" + content_show.getLive_name());


                // list.get(0) is the same object as content_show, so these repeat the values shown
                // above.
                live_uid = list.get(0).getLive_uid();
                p_uid = list.get(0).getP_uid();
                live_name = list.get(0).getLive_name();
                p_name = list.get(0).getP_name();
                live_content = list.get(0).getLive_content();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msg_back:
                finish();
                break;
            // The live button starts nothing here; like the back icon it only finishes, returning
            // to the screen underneath.
            case R.id.msg_live_btn:
                finish();
                break;
            case R.id.msg_send_btn:
                sendMessage();
                break;

        }
    }

    private void sendMessage() {
        // Nothing is sent before the messages have loaded the ids and names.
        if (live_uid == null) {
            return;
        }
        // Both ids go into the URL and are repeated as userid and P_uid in the body; the sender id
        // is live_uid from the loaded entry, not this screen's userid.
        String url = String.format(Constants.SENDCONTENT, live_uid, p_uid);
        Map<String, Object> map = new HashMap<>();
        map.put("userid", live_uid);
        map.put("name", live_name);
        map.put("P_uid", p_uid);
        map.put("P_name", p_name);
        Log.e("===msg_send_et===", "======" + msg_send_et.getText());
        map.put("content", msg_send_et.getText());
        // The input is cleared before the request completes, and put back when the send fails.
        final String content = msg_send_et.getText().toString();
        msg_send_et.setText("");

        XUtil.Post(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("=========发送", "result=====" + result);
                Content_Send content_send = SendContentParse.getContent_Send(result);
                // Only "N00000" counts as success. On success the reporter text shows the content
                // echoed by the server; otherwise the typed text is put back.
                if (content_send != null && content_send.getCode().equals("N00000")) {
                    Toast.makeText(MessageActivity.this, "发送成功", Toast.LENGTH_LONG).show();
                    // setText replaces the reporter text rather than appending, so only the newest
                    // reply is shown.
                    msg_reporter_content.setText(content_send.getContent());
                } else {
                    msg_send_et.setText(content);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("======", "" + ex.getMessage());
                msg_send_et.setText(content);
            }
        });


    }
}
