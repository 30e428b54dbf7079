/*
 * Serves as the home screen where a reporter enters a title and description and picks an
 * orientation before going live. onCreate injects the views, reads userid and name from the
 * launching Intent and registers the listeners. Tapping the live button on API 23 and above first
 * sends the user to PermissionsActivity when the checker reports missing permissions. Otherwise it
 * validates both fields and posts a create request, whose successful reply supplies roomid and
 * taskid for LiveVideoActivity. The message panel opens MessageActivity for the same userid.
 */
package live.cnr.cn.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import live.cnr.cn.R;
import live.cnr.cn.application.CNRApplication;
import live.cnr.cn.bean.RoomMsg_Create;
import live.cnr.cn.constant.Constants;
import live.cnr.cn.inteface.MyCallBack;
import live.cnr.cn.parse.CreateParse;
import live.cnr.cn.utils.PermissionsChecker;
import live.cnr.cn.utils.XUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    @ViewInject(R.id.home_live_btn)
    Button live_btn;
    /**
     * Response code of the last create request, set in onSuccess just before it is checked.
     */
    String code;
    String taskid;
    String roomid;
    @ViewInject(R.id.home_msg_layout)
    RelativeLayout msg_layout;
    @ViewInject(R.id.home_name)
    TextView home_name;
    String name;
    String userid = "";
    @ViewInject(R.id.home_content_et)
    EditText home_content_et;
    @ViewInject(R.id.home_title_et)
    EditText home_title_et;
    @ViewInject(R.id.radioGroup)
    RadioGroup radioGroup;
    @ViewInject(R.id.hor_radiobt)
    RadioButton hor_radiobt;
    @ViewInject(R.id.ver_radiobt)
    RadioButton ver_radiobt;
    /**
     * Orientation sent to LiveVideoActivity as radiobt_id: 1 for the horizontal button, 2 for the
     * vertical one. It starts at 1 to match the preselected horizontal button, so launching
     * without touching the group still sends 1.
     */
    int radiobt_id = 1;

    private static final int REQUEST_CODE = 0; // 请求码
    // 所需的全部权限
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    private PermissionsChecker mPermissionsChecker; // 权限检测器


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        CNRApplication.getInstance().addActivity(this);
        // Fills every @ViewInject field; the listener setup below dereferences those fields, so
        // this must run before it.
        x.view().inject(this);
        mPermissionsChecker = new PermissionsChecker(this);
        //开始只有横屏被选中，点击事件，讲所选的的信息记录
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.hor_radiobt:
                        radiobt_id = 1;
                        Log.e("=======", "====radiobt_id===" + radiobt_id);
                        break;
                    case R.id.ver_radiobt:
                        radiobt_id = 2;
                        Log.e("=======", "====radiobt_id===" + radiobt_id);
                        break;
                }
            }
        });
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, replacing the empty default; the
        // value is formatted into the create URL and forwarded to MessageActivity.
        userid = intent.getStringExtra("userid");
        name = intent.getStringExtra("name");
        msg_layout.setOnClickListener(this);
        live_btn.setOnClickListener(this);
        // String concatenation turns a missing name into the text null after the prefix.
        home_name.setText("记者：" + name);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //跳转到直播信息页面
            case R.id.home_msg_layout:
                Intent msg_intent = new Intent(this, MessageActivity.class);
                msg_intent.putExtra("userid", userid);
                startActivity(msg_intent);
                break;
            case R.id.home_live_btn:
                // Fallback used when the SDK string does not parse: 15 is below 23, so the
                // permission check is skipped and the click goes straight to field validation.
                int sdkVersion = 15;
                // 获取当前系统的SDK版本号
                try {
                    sdkVersion = Integer.parseInt(Build.VERSION.SDK);
                } catch (NumberFormatException e) {
                }
                // 缺少权限时, 进入权限配置页面
                if (sdkVersion >= 23 && mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                    startPermissionsActivity();


                } else {
                    // Concatenating with an empty string turns each Editable into a String for the
                    // emptiness test; only zero-length text fails, so a title of two spaces
                    // passes.
                    if (("" + home_title_et.getText()).isEmpty() || ("" + home_content_et.getText()).isEmpty()) {
                        Toast.makeText(this, "直播信息不能为空", Toast.LENGTH_LONG).show();
                    } else {
                        createLiveTask();
                    }


                }


                break;
        }
    }

    private void createLiveTask() {
        // The format string receives userid as its only argument, so the user is identified in the
        // URL while title and remark travel in the body.
        String url = String.format(Constants.CREATELiveTask, userid);
        Map<String, Object> map = new HashMap<>();
        map.put("title", home_title_et.getText());
        map.put("remark", home_content_et.getText());

        // Only N00000 opens LiveVideoActivity with the returned roomid and taskid; any other code
        // shows the server message and stays here.
        XUtil.Post(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("=========result", "result=====" + result);
                RoomMsg_Create roomMsg_create = CreateParse.getCreateMsg(result);
                code = roomMsg_create.getCode();
                if (!"N00000".equals(code)) {
                    Toast.makeText(MainActivity.this, roomMsg_create.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                roomid = roomMsg_create.getRoomid();
                taskid = roomMsg_create.getTaskid();
//                                发送成功之后，跳转下个页面
                Intent intent = new Intent(MainActivity.this, LiveVideoActivity.class);
                Log.e("====", "==maintaskid====" + taskid);
                intent.putExtra("roomid", roomid);
                intent.putExtra("taskid", taskid);
                // The orientation is read when the reply arrives, not when the button was tapped.
                intent.putExtra("radiobt_id", radiobt_id);
                intent.putExtra("name", name);
                startActivity(intent);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });

    }

    /**
     * 启动权限配置页面
     */
    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 拒绝时, 关闭页面, 缺少主要权限, 无法运行
        if (requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {

            finish();
        }
    }


}
