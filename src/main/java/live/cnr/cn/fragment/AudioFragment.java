/*
 * Screen where the user names an audio broadcast, picks one of two quality levels and whether to
 * keep a replay, then starts it. Pressing start checks permissions and requests them from the host
 * activity if any are missing; otherwise it posts a create-task request. setPermission is the
 * public entry that resumes the start once permissions are settled. On a success code, the
 * returned room and task data are passed to LiveAudioActivity together with the chosen bitrate,
 * save flag, title and user name.
 */
package live.cnr.cn.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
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
import live.cnr.cn.activity.LiveAudioActivity;
import live.cnr.cn.application.CNRApplication;
import live.cnr.cn.bean.PersonInfo;
import live.cnr.cn.bean.RoomMsg_Create;
import live.cnr.cn.constant.ApiConstant;
import live.cnr.cn.inteface.MyCallBack;
import live.cnr.cn.parse.CreateParse;
import live.cnr.cn.utils.BackToLogin;
import live.cnr.cn.utils.Mlog;
import live.cnr.cn.utils.XUtil;

public class AudioFragment extends Fragment implements View.OnClickListener {

	private EditText titleEt;
	private TextView beyondLevelTv;//超高清
	private TextView highLevelTv;//高清
	private TextView yesSaveTv;//保存
	private TextView noSaveTv;//不保存
	private TextView beginLiveTv;//开始直播

	/**
	 * Request code for requestPermissions. The request goes through getActivity(), so the result
	 * is delivered to the host activity rather than this fragment.
	 */
	public static final int REQ_PERMISSION = 0x1;  //许可请求码
	/**
	 * 直播所需要的权限
	 */
	private static final String[] PERMISSIONS = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.RECORD_AUDIO,
	};

	private int selectedColor;
	private int unselectedColor;

	private String userid = "";
	private String name = "";

	/**
	 * The initial 500 is replaced by 64 when the default selection posted in initView runs.
	 */
	private int bitrate = 500;
	private int saveOrNot = 1;// 保存0，不保存1

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_audio, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		// Colors must be loaded before setClearLevel or setSaveYesOrNo paint the options. The call
		// posted in initView runs after this method returns, so it sees the loaded values.
		getColor();
	}

	private void getColor() {
		selectedColor = getResources().getColor(R.color.select_tv_selected_color);
		unselectedColor = getResources().getColor(R.color.select_tv_unselected_color);
	}

	private void initView(View view) {
		titleEt = (EditText) view.findViewById(R.id.title_et);

		beyondLevelTv = (TextView) view.findViewById(R.id.beyond_level_tv);
		highLevelTv = (TextView) view.findViewById(R.id.high_level_tv);
		beyondLevelTv.setOnClickListener(this);
		highLevelTv.setOnClickListener(this);

		yesSaveTv = (TextView) view.findViewById(R.id.yes_save_audio_tv);
		noSaveTv = (TextView) view.findViewById(R.id.no_save_audio_tv);
		yesSaveTv.setOnClickListener(this);
		noSaveTv.setOnClickListener(this);

		beginLiveTv = (TextView) view.findViewById(R.id.begin_live);
		beginLiveTv.setOnClickListener(this);

		// Deferred with post so the default selection (quality 1, no save) runs after getColor. If
		// called directly here, both colors would still be 0.
		beginLiveTv.post(new Runnable() {
			@Override
			public void run() {
				setClearLevel(1);
				setSaveYesOrNo(1);
			}
		});

	}

	/**
	 * 0 selects saving (saveOrNot 0) and 1 selects not saving (saveOrNot 1), each highlighting the
	 * matching option; any other value changes nothing.
	 */
	private void setSaveYesOrNo(int i) {
		switch (i) {
			case 0:
				saveOrNot = 0;
				yesSaveTv.setSelected(true);
				noSaveTv.setSelected(false);
				yesSaveTv.setTextColor(selectedColor);
				noSaveTv.setTextColor(unselectedColor);
				break;
			case 1:
				saveOrNot = 1;
				yesSaveTv.setSelected(false);
				noSaveTv.setSelected(true);
				yesSaveTv.setTextColor(unselectedColor);
				noSaveTv.setTextColor(selectedColor);
				break;
			default:
				break;
		}
	}

	/**
	 * 0 picks the first option with bitrate 125 and 1 picks the second with bitrate 64; other
	 * values leave bitrate and highlighting unchanged.
	 */
	private void setClearLevel(int i) {
		switch (i) {
			case 0:
				bitrate = 125;
				beyondLevelTv.setSelected(true);
				highLevelTv.setSelected(false);
				beyondLevelTv.setTextColor(selectedColor);
				highLevelTv.setTextColor(unselectedColor);
				break;
			case 1:
				bitrate = 64;
				beyondLevelTv.setSelected(false);
				highLevelTv.setSelected(true);
				beyondLevelTv.setTextColor(unselectedColor);
				highLevelTv.setTextColor(selectedColor);
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.begin_live:
				beginAudioLive();
				break;
			case R.id.beyond_level_tv:
				setClearLevel(0);
				break;
			case R.id.high_level_tv:
				setClearLevel(1);
				break;
			case R.id.no_save_audio_tv:
				setSaveYesOrNo(1);
				break;
			case R.id.yes_save_audio_tv:
				setSaveYesOrNo(0);
				break;
			default:
				break;
		}
	}

	/**
	 * When permissions are missing, this only sends the request and returns; the start then
	 * resumes through setPermission, not here.
	 */
	private void beginAudioLive() {
		if (!havePermission()) {
			ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, REQ_PERMISSION);
		} else {
			finalBegin();
		}
	}

	private void finalBegin() {
		// TextUtils.isEmpty does not trim, so a title made only of spaces passes this check.
		if (!TextUtils.isEmpty(titleEt.getText())) {
			createLiveTask();
		} else Toast.makeText(getActivity(), "直播标题不能为空", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 判断是否还有权限没拿到
	 */
	public void setPermission(boolean havePermission) {
		// true continues to the title check and task creation exactly as a direct start would;
		// false only shows a hint pointing to the settings.
		if (havePermission) {
			finalBegin();
		} else {
			Toast.makeText(getActivity(), "请到设置-权限管理中开启所需权限", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 创建直播任务
	 */
	private void createLiveTask() {
		// The dialog is cancelled in both onSuccess and onError, so it closes whichever way the
		// request ends.
		final ProgressDialog pd = ProgressDialog.show(getActivity(), "数据加载中...", "");
		String url = ApiConstant.CREATELiveTask;
		Map<String, Object> params = new HashMap<>();
		params.put("userId", userid);
		params.put("title", titleEt.getText());
		params.put("remark", "");
		params.put("broad_direction", 2);
		params.put("authorization",
				CNRApplication.getInstance().getAuthorization());
		PersonInfo personInfo = CNRApplication.getInstance().getPersonInfo();
		params.put("company_id", personInfo.getCompanyId());
		params.put("group_id", personInfo.getGroupId());
		params.put("live_type", "2");
		XUtil.Post(url, params, new MyCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Mlog.i("createLiveTask", result.toString());
				pd.cancel();
				RoomMsg_Create roomMsg_create = CreateParse.getCreateMsg(result);
				// Always 1 on this screen and passed on unchanged as an extra.
				int radiobt_id = 1;

				String code = roomMsg_create.getCode();
				// Only N00000 opens the live screen. E00401 also logs the user out, and any other
				// code just shows the server's message.
				if (code.equals("N00000")) {
					String roomid = roomMsg_create.getRoomid();
					String taskid = roomMsg_create.getTaskid();

					Intent intent = new Intent(getActivity(), LiveAudioActivity.class);
					intent.putExtra("roomid", roomid);
					intent.putExtra("taskid", taskid);
					intent.putExtra("radiobt_id", radiobt_id);
					// 用户名要传过去
					intent.putExtra("name", name);
					intent.putExtra("roomMsg_create", roomMsg_create);

					intent.putExtra("bitrate", bitrate);//码率。

					// The title is read here, before the field is cleared below; swapping the two
					// steps would pass an empty title.
					intent.putExtra("title", titleEt.getText().toString().trim());//直播标题。

					intent.putExtra("saveOrNot", saveOrNot);//是否保存回放。

					startActivity(intent);

					titleEt.setText("");
				} else if (code.equals("E00401")) {
					Toast.makeText(getActivity(), roomMsg_create.getMessage(),
							Toast.LENGTH_SHORT).show();
					// After showing the server message, this exits through the application and
					// then sends the user back to the login screen.
					CNRApplication.getInstance().exit();
					BackToLogin.toLogin(getActivity());

				} else {
					Toast.makeText(getActivity(), roomMsg_create.getMessage(),
							Toast.LENGTH_SHORT).show();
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
	 * 判断是否具有某些权限
	 */
	private boolean havePermission() {
		// Below API 23 this returns true without checking. From 23 on it requires three grants:
		// the two in PERMISSIONS plus CAMERA.
		return Build.VERSION.SDK_INT < 23
				|| (PackageManager.PERMISSION_GRANTED ==
					ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
					&& PackageManager.PERMISSION_GRANTED ==
					   ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
					&& PackageManager.PERMISSION_GRANTED ==
					   ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA));
	}


	/**
	 * Supplies the userId sent with the create request and the name forwarded to
	 * LiveAudioActivity; until this is called, both are empty strings.
	 */
	public void setUserIdAndName(String userid, String name) {
		this.userid = userid;
		this.name = name;
	}
}
