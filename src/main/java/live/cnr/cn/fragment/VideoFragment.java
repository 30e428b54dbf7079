/*
 * Lets the user pick an orientation, a quality level and a save choice by tapping text views that
 * behave like radio groups, and then start a live broadcast. Starting runs beginVideoLive, then
 * the permission check, then finalBegin, which needs a non-empty title and a 2-second gap between
 * taps, then createLiveTask. createLiveTask posts the settings to the server, parses the reply
 * with CreateParse and, on success, opens PushVideoActivity with the returned room and task ids.
 * Permission requests go through the activity, so their outcome comes back through setPermission,
 * and sendUserId supplies the user id and name used here.
 */
package live.cnr.cn.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import live.cnr.cn.R;
import live.cnr.cn.activity.PushVideoActivity;
import live.cnr.cn.application.CNRApplication;
import live.cnr.cn.bean.PersonInfo;
import live.cnr.cn.bean.RoomMsg_Create;
import live.cnr.cn.constant.ApiConstant;
import live.cnr.cn.inteface.MyCallBack;
import live.cnr.cn.parse.CreateParse;
import live.cnr.cn.utils.AlivcFileUtil;
import live.cnr.cn.utils.BackToLogin;
import live.cnr.cn.utils.Mlog;
import live.cnr.cn.utils.PerssionCheckUtil;
import live.cnr.cn.utils.XUtil;

public class VideoFragment extends Fragment implements View.OnClickListener {
    /**
     * Passed to ActivityCompat.requestPermissions on the activity, so the activity's permission
     * callback receives this code, not the fragment's.
     */
    public static final int REQUEST_CODE = 0;
    private TextView   landscapeTv, portraitTv, beyondTv, heightTv, usualTv, yesSaveVideoTv, noSaveVideoTv, beginTv;
    private EditText titleEt;
    private String roomid;
    private String taskid;
    /**
     * havePermission checks indexes 0, 1 and 2 explicitly, so any change to this array's size or
     * order must be mirrored there.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    /**
     * Holds 2 for landscape and 1 for portrait, as set by setOrientation; createLiveTask swaps
     * these into broad_direction, and the raw value goes to PushVideoActivity.
     */
    private int radiobt_id = 2;//表示横屏还是竖屏
    /**
     * Stored one higher than the argument of setQuality: setQuality(0) stores 1 and setQuality(2)
     * stores 3.
     */
    private int resolutionLevel = 2;//分辨率 1：超清 2：高品 3：普通
    /**
     * 0 when the "yes" view is selected and 1 for "no", per setSaveOrNot.
     */
    private int saveOrNot = 1;//是否保存视频
    private int selectedColor;//选中文字颜色值
    private int unselectedColor;//未选中文字颜色值
    /**
     * Starts at 0, so the first tap always passes the 2000 ms check in finalBegin.
     */
    private long lastTime=0;//记录上次点击开始直播时间
    private String userid = "";
    private String name = "";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_video,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        getColor();
        AlivcFileUtil.copyAll(getActivity());
    }

    private void getColor() {
        selectedColor = getResources().getColor(R.color.select_tv_selected_color);
        unselectedColor = getResources().getColor(R.color.select_tv_unselected_color);
    }

    private void initView(View view) {
        titleEt = (EditText) view.findViewById(R.id.title_et);
        landscapeTv = (TextView) view.findViewById(R.id.landscape_tv);
        portraitTv = (TextView) view.findViewById(R.id.portrait_tv);
        beyondTv = (TextView) view.findViewById(R.id.beyond_level_tv);
        heightTv = (TextView) view.findViewById(R.id.height_level_tv);
        usualTv = (TextView) view.findViewById(R.id.usual_level_tv);
        yesSaveVideoTv = (TextView) view.findViewById(R.id.yes_save_video_tv);
        noSaveVideoTv = (TextView) view.findViewById(R.id.no_save_video_tv);
        beginTv = (TextView) view.findViewById(R.id.begin_live);

        landscapeTv.setOnClickListener(this);
        portraitTv.setOnClickListener(this);
        beyondTv.setOnClickListener(this);
        heightTv.setOnClickListener(this);
        usualTv.setOnClickListener(this);
        yesSaveVideoTv.setOnClickListener(this);
        noSaveVideoTv.setOnClickListener(this);
        beginTv.setOnClickListener(this);
        // Posted so it runs on a later main-thread pass, after onViewCreated has called getColor;
        // called directly here, the setters would apply colours that are still 0.
        yesSaveVideoTv.post(new Runnable() {
            @Override
            public void run() {
                initState();
            }
        });
    }

    private void initState() {
        // These defaults select landscape (radiobt_id 2), high quality (resolutionLevel 2) and no
        // saving (1), the same values the fields start with.
        setOrientation(0);
        setQuality(1);
        setSaveOrNot(1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.landscape_tv:
                setOrientation(0);
                break;
            case R.id.portrait_tv:
                setOrientation(1);
                break;
            case R.id.beyond_level_tv:
                setQuality(0);
                break;
            case R.id.height_level_tv:
                setQuality(1);
                break;
            case R.id.usual_level_tv:
                setQuality(2);
                break;
            case R.id.yes_save_video_tv:
                setSaveOrNot(0);
                break;
            case R.id.no_save_video_tv:
                setSaveOrNot(1);
                break;
            case R.id.begin_live:
                beginVideoLive();
                break;
        }
    }
    /**
     * When any permission is missing, nothing starts here; the broadcast only proceeds if
     * setPermission(true) is later called with the outcome.
     */
    private void beginVideoLive() {
        if (!havePermission()) {
            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, VideoFragment.REQUEST_CODE);
        } else {
            finalBegin();
        }
    }

    private void finalBegin() {
        if(!TextUtils.isEmpty(titleEt.getText())) {
            // Ignores repeat taps: with an accepted tap at time t, a tap at t+1500 ms does nothing
            // and one at t+2000 ms is accepted. lastTime is set once the request is sent, not when
            // it completes.
            if (System.currentTimeMillis()-lastTime>=2000) {
                createLiveTask();
                lastTime=System.currentTimeMillis();
            }
        }else {
            Toast.makeText(getActivity(), "直播标题不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean havePermission() {
        // Below API 23 permissions are granted at install time, so no runtime check is made.
        boolean grantedAtInstall = Build.VERSION.SDK_INT < 23;
        if (!grantedAtInstall) {
            return ((ContextCompat.checkSelfPermission(getActivity(), PERMISSIONS[0]) ==
                    PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(getActivity(), PERMISSIONS[1]) ==
                    PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(getActivity(), PERMISSIONS[2]) ==
                    PackageManager.PERMISSION_GRANTED));
        } else {
            return true;
        }
    }
    private void createLiveTask() {
        // The dialog is cancelled in both onSuccess and onError, so it stays up until the request
        // ends.
        final ProgressDialog pd = ProgressDialog.show(getActivity(), "数据加载中...", "");
        String url = ApiConstant.CREATELiveTask;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", userid);
        map.put("title", titleEt.getText());
        map.put("remark", "");
        // Landscape (radiobt_id 2) is sent as broad_direction 1 and portrait (1) as 2.
        if (radiobt_id == 1) {
            map.put("broad_direction", 2);
        } else if (radiobt_id == 2){
            map.put("broad_direction", 1);
        }
        map.put("authorization", CNRApplication.getInstance().getAuthorization());
        // The company and group ids come from the profile cached on the application object, which
        // is read without a null check.
        PersonInfo personInfo = CNRApplication.getInstance().getPersonInfo();
        map.put("company_id", personInfo.getCompanyId());
        map.put("group_id", personInfo.getGroupId());
        map.put("live_type", "1");
        XUtil.Post(url, map, new MyCallBack<String>(){
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Mlog.i("createLiveTask", result.toString());
                pd.cancel();
                RoomMsg_Create roomMsg_create = CreateParse.getCreateMsg(result);
                String code = roomMsg_create.getCode();
                // "N00000" is the success code; CreateParse only fills the room and task ids in
                // that case.
                if (code.equals("N00000")) {
                    roomid = roomMsg_create.getRoomid();
                    taskid = roomMsg_create.getTaskid();
                    //检测相机权限
                    boolean canUse = PerssionCheckUtil.cameraIsCanUse();
                    Mlog.i("canUse", ""+canUse);
                    if (canUse) {
                        // The title is trimmed for the push screen and then cleared, so another
                        // start needs a new title.
                        PushVideoActivity.startActivity(getActivity(), roomid, taskid, radiobt_id, name, resolutionLevel, titleEt.getText().toString().trim());
                        titleEt.setText("");
                    } else {
                        showAlertDialog();
                    }
                } else if (code.equals("E00401")) {
                    Toast.makeText(getActivity(), roomMsg_create.getMessage(), Toast.LENGTH_SHORT).show();
                    CNRApplication.getInstance().exit();
                    BackToLogin.toLogin(getActivity());
                } else {
                    Toast.makeText(getActivity(), roomMsg_create.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                pd.cancel();
                Toast.makeText(getActivity(), "数据或网络异常!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Informational only: the single button just dismisses the dialog, and the broadcast is not
     * started.
     */
    private void showAlertDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle("提示")
                .setMessage("相机权限已被禁止，请在权限管理中开启。")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create()
                .show();
    }

    /**
     * 设置是否保存视频
     */
    private void setSaveOrNot(int saveOrNot) {
        // 0 selects "save" and 1 selects "don't save"; any other value changes neither the field
        // nor the views.
        switch (saveOrNot){
            case 0:
                this.saveOrNot = 0;
                yesSaveVideoTv.setSelected(true);
                noSaveVideoTv.setSelected(false);
                yesSaveVideoTv.setTextColor(selectedColor);
                noSaveVideoTv.setTextColor(unselectedColor);
                break;
            case 1:
                this.saveOrNot = 1;
                yesSaveVideoTv.setSelected(false);
                noSaveVideoTv.setSelected(true);
                yesSaveVideoTv.setTextColor(unselectedColor);
                noSaveVideoTv.setTextColor(selectedColor);
                break;
        }
    }

    /**
     * 设置分辨率
     */
    private void setQuality(int level) {
        // Each case selects one of the three views, greys the other two and stores level+1; values
        // outside 0 to 2 change nothing.
        switch (level){
            case 0://超清
                beyondTv.setSelected(true);
                heightTv.setSelected(false);
                usualTv.setSelected(false);
                beyondTv.setTextColor(selectedColor);
                heightTv.setTextColor(unselectedColor);
                usualTv.setTextColor(unselectedColor);
                this.resolutionLevel = 1;
                break;
            case 1://高品
                beyondTv.setSelected(false);
                heightTv.setSelected(true);
                usualTv.setSelected(false);
                beyondTv.setTextColor(unselectedColor);
                heightTv.setTextColor(selectedColor);
                usualTv.setTextColor(unselectedColor);
                this.resolutionLevel = 2;
                break;
            case 2://普通
                beyondTv.setSelected(false);
                heightTv.setSelected(false);
                usualTv.setSelected(true);
                beyondTv.setTextColor(unselectedColor);
                heightTv.setTextColor(unselectedColor);
                usualTv.setTextColor(selectedColor);
                this.resolutionLevel = 3;
                break;
        }
    }

    /**
     * 设置横竖屏
     */
    private void setOrientation(int way){
        // 0 selects landscape (radiobt_id 2) and 1 selects portrait (radiobt_id 1); other values
        // are ignored.
        switch (way){
            case 0://横屏
                landscapeTv.setSelected(true);
                portraitTv.setSelected(false);
                landscapeTv.setTextColor(selectedColor);
                portraitTv.setTextColor(unselectedColor);
                this.radiobt_id = 2;
                break;
            case 1://竖屏
                landscapeTv.setSelected(false);
                portraitTv.setSelected(true);
                landscapeTv.setTextColor(unselectedColor);
                portraitTv.setTextColor(selectedColor);
                this.radiobt_id = 1;
                break;
        }
    }

    /**
     * Until this is called, both values are empty strings, and those are what createLiveTask and
     * PushVideoActivity receive.
     */
    public void sendUserId(String userId, String name) {
        this.userid = userId;
        this.name = name;
    }

    /**
     * A true result calls finalBegin directly, so havePermission is not checked again; the title
     * check and the 2-second debounce still apply.
     */
    public void setPermission(boolean have) {
        if (have) {
            finalBegin();
        } else {
            Toast.makeText(getActivity(), "请到设置-权限管理中开启所需权限",Toast.LENGTH_SHORT).show();
        }
    }
}
