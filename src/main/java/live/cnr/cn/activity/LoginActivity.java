/*
 * Drives a login screen with two modes, email plus password and phone plus SMS code, chosen by two
 * tabs that swap which input panel is visible and set loginType. The single login button
 * dispatches on loginType to a validation step and then an HTTP call through XUtil. Both paths
 * parse the reply with LoginParse and, on code N00000, pass user id and name to MainActivityNew,
 * store the id, authorization and PersonInfo on the CNRApplication singleton, and finish.
 * Requesting an SMS code locks its button and runs a one-second Handler countdown that shares the
 * count field. A separate link opens an external video meeting app by URI scheme, falling back to
 * a download page.
 */
package live.cnr.cn.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import live.cnr.cn.R;
import live.cnr.cn.application.CNRApplication;
import live.cnr.cn.bean.PersonInfo;
import live.cnr.cn.constant.ApiConstant;
import live.cnr.cn.inteface.MyCallBack;
import live.cnr.cn.parse.LoginParse;
import live.cnr.cn.utils.LoginInfo;
import live.cnr.cn.utils.Mlog;
import live.cnr.cn.utils.StatusBarUtil;
import live.cnr.cn.utils.Validation;
import live.cnr.cn.utils.XUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class LoginActivity extends BaseActitity implements View.OnClickListener {
	private EditText et_name, et_pass;// 用户密码
	private EditText phoneNameEt,phonePassEt;
	private Button mLoginButton;// 登陆
	private TextView toVideoMeetingTv;// 进入视频会议
	private LinearLayout changeLoginTypeLl;
	private TextView phoneLoginTv, mailLoginTv, getphoneKeyTv;
	private RelativeLayout mailLoginRl, phoneLoginRl;
	private TextWatcher username_watcher;
	/**
	 * Seconds left in the SMS-code countdown; handler decrements it on every tick and resets it to
	 * TIMEOUT when the countdown ends, so the next request starts from 60 again.
	 */
	private int count = 60;
	private final static int TIMEOUT = 60;// 电话获取验证码倒计时
	boolean isReLogin = false;
	
	/**
	 * 1 shows the email panel and 2 the phone panel; changeLoginType writes it and login reads it,
	 * and any other value makes login do nothing.
	 */
	private int loginType = 1;//登录方式---默认为邮箱登录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		new StatusBarUtil().setStatusBar(this, true, true, R.color.textcolor_white);
		CNRApplication.getInstance().addActivity(this);
		x.view().inject(this);
		changeLoginTypeLl = (LinearLayout) findViewById(R.id.change_login_type_ll);
		mailLoginTv = (TextView) findViewById(R.id.login_mail_tv);
		phoneLoginTv = (TextView) findViewById(R.id.login_phone_tv);
		mailLoginTv.setOnClickListener(this);
		phoneLoginTv.setOnClickListener(this);
		mailLoginRl  = (RelativeLayout) findViewById(R.id.mail_login_rl);
		et_name = (EditText) findViewById(R.id.username);// 用户名edittext
		et_pass = (EditText) findViewById(R.id.password);// 密码edittext  
		String username = LoginInfo.getMailName(this);// 获取存储的用户名
		String password = LoginInfo.getMailPassWord(this);// 获取存储的密码
		et_name.setText(username);
		et_pass.setText(password);
		initWatcher();
		// The saved name and password are filled in before this watcher is attached, so those
		// setText calls do not trigger it and wipe the restored password.
		et_name.addTextChangedListener(username_watcher);
		phoneLoginRl  = (RelativeLayout) findViewById(R.id.phone_login_rl);
		phoneNameEt = (EditText) findViewById(R.id.phone_username);
		String phone = LoginInfo.getLoginPhoneNum(this);
		phoneNameEt.setText(phone);
		phonePassEt = (EditText) findViewById(R.id.phone_password);
		getphoneKeyTv = (TextView) findViewById(R.id.get_phone_key_tv);
		getphoneKeyTv.setOnClickListener(this);
		mLoginButton = (Button) findViewById(R.id.login);// 登录按钮
		mLoginButton.setOnClickListener(this);
		toVideoMeetingTv = (TextView) findViewById(R.id.to_video_meeting_tv);
		toVideoMeetingTv.setOnClickListener(this);
	}

	private void initWatcher() {
		username_watcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any edit to the user name clears the password field, so a password typed for one
				// account is not submitted under another name.
				et_pass.setText("");
			}
		};
	}

	@Override
	public void onClick(View v) { 
		// Each view that onCreate wires to this listener has a case here.
		switch (v.getId()) {
			case R.id.get_phone_key_tv: // 获取验证码
				getPhoneKey();
				break;
			case R.id.login: // 登录
				login();
				break;
			case R.id.login_mail_tv: // 邮箱登录
				changeLoginType(1);
				break;
			case R.id.login_phone_tv: //电话登录
				changeLoginType(2);
				break;
			case R.id.to_video_meeting_tv: // 进入视频会议
				toVideoMeeting();
				break;
	
			default:
				break;
		}
		
	}

	/**
	 * 进入vidyo
	 */
	private void toVideoMeeting() {
		try {

			// Launching by this custom scheme only works if an installed app handles it; otherwise
			// startActivity throws, and the catch turns that into a redirect to the download page.
			Uri uri = Uri.parse("vidyomobile://"); 

			Intent intent = new Intent(Intent.ACTION_VIEW, uri);

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {   
			Mlog.e(e.toString() + "==");
			toDownLoadPage();                     
			e.printStackTrace();
		}
	}

	/**
	 * 去应用市场下载
	 */
	private void toDownLoadPage() {
		Toast.makeText(LoginActivity.this, "请先下载VidyoMobile", Toast.LENGTH_SHORT)
				.show();
		// Opens an app-store detail page in whatever app handles ACTION_VIEW for https links.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://sj.qq.com/myapp/detail.htm?apkName=com.vidyo.VidyoClient"));
		startActivity(browserIntent); 
	}

	/**
	 * 获取手机验证码
	 */
	private void getPhoneKey() {
		String phone = phoneNameEt.getText().toString();
		if(!TextUtils.isEmpty(phone)){
			// The request, the button lock and the countdown all start together, before the server
			// answers, so the button stays locked for the full countdown even if the request
			// fails.
			if(Validation.isMobile(phone)){
				getPhoneKeyFromServer(phone);
				setGetPhoneKeyDisable();
				beginCountDown();
			}else{
				Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
		}
		
	}
	/**
	 * Countdown driver bound to the thread that creates the activity, the main thread, so it may
	 * touch views directly. Each message carries the number to show in what: for what k it shows
	 * "k秒" and schedules k-1 a second later, e.g. 60, 59, ... 1; when the message with what 0
	 * arrives it re-enables the button and restores count to TIMEOUT.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// count is decremented before the check, so it tracks one below msg.what; on the final
			// what-0 message it is briefly -1 until reset below.
			count--;
			if(msg.what == 0){
				handler.removeMessages(count);
				setGetPhoneKeyAble();
				count = TIMEOUT;
			}else{
				getphoneKeyTv.setText(msg.what+"秒");
				handler.sendEmptyMessageDelayed(count, 1000);
			}
		};
	};
	
	
	/**
	 * 按钮设置为可点击
	 */
	private void setGetPhoneKeyAble() {
		getphoneKeyTv.setEnabled(true);
		getphoneKeyTv.setBackgroundResource(R.drawable.get_phone_key);
		// Clearing the text removes the last seconds label, leaving only the background drawable.
		getphoneKeyTv.setText("");
	}

	/**
	 * 开始倒计时
	 */
	private void beginCountDown() {
		// Sends the current count (60 on a fresh start) with no delay; handler then keeps
		// rescheduling itself until it reaches 0.
		handler.sendEmptyMessage(count);
	}
	/**
	 * 从服务器获取手机验证码
	 * @param phone
	 */
	private void getPhoneKeyFromServer(String phone) {
		String url = ApiConstant.GETPHONEKEY;
		Map<String,String> map = new HashMap<String,String>();
		map.put("phone",  phone);
		// Only the reply code is inspected: N00000 means the code was sent, E00001 is reported as
		// a failed request, and any other code or unparseable JSON is reported as a network
		// problem.
		XUtil.Get(url, map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Mlog.i("getPhoneKey",result.toString());
				try {
					JSONObject object = new JSONObject(result);
					String code = object.optString("code");
					switch (code) {
					case "N00000":
						Toast.makeText(LoginActivity.this, "获取成功", Toast.LENGTH_LONG).show();
						break;
					case "E00001":
						Toast.makeText(LoginActivity.this, "获取失败，请重新获取", Toast.LENGTH_LONG).show();
						break;

					default:
						Toast.makeText(LoginActivity.this, "获取失败，请检查网络", Toast.LENGTH_LONG).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(LoginActivity.this, "获取失败，请检查网络", Toast.LENGTH_LONG).show();
				}
				
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				Toast.makeText(LoginActivity.this, "网络不稳定，请重试", Toast.LENGTH_LONG).show();
			}
			
		});
	}

	/**
	 * 设置获取验证码按钮不可点击
	 */
	private void setGetPhoneKeyDisable() {
		getphoneKeyTv.setEnabled(false);
		getphoneKeyTv.setBackgroundResource(R.drawable.phone_key_count_down);
		
	}
	/**
	 * 切换登录方式
	 * @param i
	 */
	private void changeLoginType(int i) { 
		// Only switches panels, the tab background and loginType; text already typed in either
		// panel is kept.
		switch (i) {
		case 1:// 邮箱登录
			loginType = 1;
			changeLoginTypeLl.setBackgroundResource(R.drawable.mail_login);
			mailLoginRl.setVisibility(View.VISIBLE);
			phoneLoginRl.setVisibility(View.GONE);
			break;

		case 2:// 手机号登录
			loginType = 2;
			changeLoginTypeLl.setBackgroundResource(R.drawable.phone_login);
			mailLoginRl.setVisibility(View.GONE);
			phoneLoginRl.setVisibility(View.VISIBLE);
			
			
			break;

		default:
			break;
		}
		
	}
	/**
	 * 登录
	 */
	private void login() {
		switch (loginType) {
		case 1: // 邮箱登录
			mailLogin();
			break;
		case 2: // 手机号登录
			phoneLogin();
			break;

		default:
			break;
		}
	}

	/**
	 * 手机登录
	 */
	private void phoneLogin() {
		String phone = phoneNameEt.getText().toString();
		String phoneKey = phonePassEt.getText().toString();
		// Empty and malformed numbers share one message here; the code is only checked for being
		// non-empty, and whether it matches is left to the server.
		if(!TextUtils.isEmpty(phone)&&Validation.isMobile(phone)){
			if(!TextUtils.isEmpty(phoneKey)){
				phoneLoginFinal(phone, phoneKey);
				
			}else{
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(this, "请输入正确的电话号码", Toast.LENGTH_LONG).show();
		}
		
	}


	/**
	 * 最终手机登录---服务器
	 */
	private void phoneLoginFinal(final String phone,String phoneKey) {
		Map<String, String> map = new HashMap<>();
		map.put("phone", phone);
		map.put("phone_verify_code", phoneKey);
		String url = ApiConstant.PHONELOGIN;
		// The dialog is shown before the request and cancelled first in both onSuccess and
		// onError, so every outcome dismisses it.
		final ProgressDialog pd = ProgressDialog.show(LoginActivity.this, "登录中", "");
		XUtil.Get(url, map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				// 响应中含登录凭证，不记录原文
				Mlog.i("phoneLogin", "onSuccess");
				pd.cancel();
				// LoginParse turns the JSON into a PersonInfo whose code selects the branch and
				// whose message is the text that failure toasts display.
				PersonInfo personInfo = LoginParse.getLogin(result);
				String msg = personInfo.getMessage();
				switch (personInfo.getCode()) {
				case "N00000":
					Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
					// Only the phone number is saved, which onCreate prefills into phoneNameEt
					// next time; the verification code is not stored.
					LoginInfo.saveLoginPhoneNum(LoginActivity.this, phone);
					Intent intent = new Intent(LoginActivity.this,
							MainActivityNew.class);
					intent.putExtra("userid", personInfo.getUserid());
					intent.putExtra("name", personInfo.getName());
					startActivity(intent);
					CNRApplication.getInstance().setUserid(personInfo.getUserid());
					CNRApplication.getInstance().setAuthorization(personInfo.getAuthorization());
					CNRApplication.getInstance().setPersonInfo(personInfo);
					// finish removes the login screen so back from the main screen does not return
					// here.
					finish();
					break;
				// Every non-success code, listed or not, shows the server's message the same way.
				case "E00001":
					Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
					break;
				case "N00003":
					Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
					break;
				case "N00137":
					Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
					break;
				default:
					Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
					break;
				}
				
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				pd.cancel();
				Toast.makeText(LoginActivity.this, "网络不稳定，请重试", Toast.LENGTH_LONG).show();
			}
			
		});
		
	}

	/**
	 * 邮箱登录
	 */
	private void mailLogin() {
		//判断名称和密码是否为空 
		if (TextUtils.isEmpty(et_name.getText())
				|| TextUtils.isEmpty(et_pass.getText())) {
			Toast.makeText(this, "请输入用户名和密码。", Toast.LENGTH_SHORT).show();
		} else {
			final ProgressDialog pd = ProgressDialog.show(LoginActivity.this, "登录中", "");
			String url = ApiConstant.MAILLOGIN;
			Map<String, Object> map = new HashMap<String, Object>();
			// The Editable objects themselves go into the map, hence its Object value type, while
			// the phone path passes plain Strings.
			map.put("email", et_name.getText());
			map.put("password", et_pass.getText());
			// Email login is sent by POST, whereas the phone login and code request use GET.
			XUtil.Post(url, map, new MyCallBack<String>() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					// 响应中含登录凭证，不记录原文
					Mlog.i("mailLogin", "onSuccess");
					pd.cancel();
					PersonInfo personInfo = LoginParse.getLogin(result);

					String msg = personInfo.getMessage();
					switch (personInfo.getCode()) {
					case "N00000":
						Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
						String username = et_name.getText().toString();
						// 只记住用户名，密码不保存在设备上
						LoginInfo.saveLoginInfo(LoginActivity.this, username, "");
						Intent intent = new Intent(LoginActivity.this,
								MainActivityNew.class);
						intent.putExtra("userid", personInfo.getUserid());
						intent.putExtra("name", personInfo.getName());
						startActivity(intent);
						CNRApplication.getInstance().setUserid(personInfo.getUserid());
						CNRApplication.getInstance().setAuthorization(personInfo.getAuthorization());
						CNRApplication.getInstance().setPersonInfo(personInfo);
						finish();
						break;
					// As in the phone path, every non-success code shows the server's message
					// unchanged.
					case "N00001":
						Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
						break;
					case "N00004":
						Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
						break;
					case "N00003":
						Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
						break;
					case "N00018":
						Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
						break;
					default:
						Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
						break;
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					super.onError(ex, isOnCallback);
					pd.cancel();
					Toast.makeText(LoginActivity.this, "网络不稳定，请重试", Toast.LENGTH_LONG).show();
				}

			});
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here without calling super, so the default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With isReLogin set, back sends the user to the home screen and leaves this task
			// alive instead of finishing; otherwise the screen just closes.
			if (isReLogin) {
				Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
				mHomeIntent.addCategory(Intent.CATEGORY_HOME);
				mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(mHomeIntent);
			} else {
				finish();
			}
			return false;
		} 
		return super.onKeyDown(keyCode, event);
	}
}
