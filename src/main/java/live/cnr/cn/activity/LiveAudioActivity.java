/*
 * Runs an audio-only RTMP broadcast for one task and mirrors its status on the server. On create
 * it reads the room and task ids, restores the last stream URL from preferences, builds the
 * publisher and posts a start request; a success reply carrying a URL saves it and starts
 * publishing. When the RTMP link connects or drops, a handler loop starts that queries the task
 * status every 10 seconds, shows it, and closes the screen on state 4. Stream errors open a dialog
 * to retry or quit. A confirmed exit or an E00401 reply stops publishing, ends the task and
 * cancels polling.
 */
package live.cnr.cn.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.faucamp.simplertmp.RtmpHandler;

import java.io.IOException;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

import live.cnr.cn.R;
import live.cnr.cn.application.CNRApplication;
import live.cnr.cn.bean.RoomMsg_State;
import live.cnr.cn.constant.ApiConstant;
import live.cnr.cn.inteface.MyCallBack;
import live.cnr.cn.parse.LiveParse;
import live.cnr.cn.utils.BackToLogin;
import live.cnr.cn.utils.Mlog;
import live.cnr.cn.utils.StatusBarUtil;
import live.cnr.cn.utils.XUtil;

import net.ossrs.yasea.SrsEncodeHandler;
import net.ossrs.yasea.SrsPublisher;
import net.ossrs.yasea.SrsRecordHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener and as the publisher's encode, RTMP and record listener; the
 * RTMP callbacks drive polling and error handling.
 */
public class LiveAudioActivity extends AppCompatActivity implements View.OnClickListener, SrsEncodeHandler.SrsEncodeListener, RtmpHandler.RtmpListener, SrsRecordHandler.SrsRecordListener {
    private ImageView phoneIm;
    private ImageView closedIm;

    private TextView liveStateTv;
    private AlertDialog alertDialog;
   private String roomid;
    private String liveStateMsg;
    /**
     * Latest live_state from a status reply; the value 4 makes the screen close.
     */
    private int live_state;
    /**
     * Message codes for messageHandle: TAG_BEGIN runs one status poll and reposts itself, and
     * TAG_FINISH ends the task and cancels polling.
     */
    private static final int TAG_BEGIN=0;
    private static final int TAG_FINISH=-1;
    /**
     * The process-wide handler in place before this screen replaced it; onDestroy puts it back.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * 10 * 1000 ms, so one status query every 10 seconds while the loop runs.
     */
    private static final int DELAY=1000*10;
    private String taskid;
    private SrsPublisher mPublisher;
    /**
     * Fallback stream URL; initData replaces it with the saved one, and a successful start reply
     * replaces it again.
     */
    private String rtmpUrl="rtmp://203.0.113.34/live/test";
    private SharedPreferences sp;
    /**
     * Built on the main thread with no looper given, so it uses the main looper and handleMessage
     * runs there. The loop lasts until removeMessages(TAG_BEGIN) clears the pending repost.
     */
    private Handler messageHandle=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case TAG_BEGIN://开始
                    getMessageStatus();
                    // Reposting after every query is what keeps the loop going: a poll at 0 s
                    // queues the next at 10 s, then 20 s.
                    messageHandle.sendEmptyMessageDelayed(TAG_BEGIN,DELAY);
                    break;
                case TAG_FINISH://完成任务
                    removeMessage();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_audio);
        new StatusBarUtil().setStatusBar(this,true,true,R.color.textcolor_white);
        // initData must come first, because initView calls startLive, which needs taskid, and a
        // publish needs rtmpUrl.
        initData();
        initView();
        CNRApplication.getInstance().addActivity(this);

    }

    private void initData() {
        Intent intent = getIntent();
        // Without an intent both ids stay null, and every request then sends a null id.
        if(intent!=null){
            roomid = intent.getStringExtra("roomid");
            taskid = intent.getStringExtra("taskid");
        }
        sp = getSharedPreferences("SrsPublisher", MODE_PRIVATE);
        // The URL saved by the last successful start wins over the default; startLive writes it
        // under the same key.
        rtmpUrl = sp.getString("audioRtmpUrl", rtmpUrl);
    }

    private void initView() {
        phoneIm = (ImageView) findViewById(R.id.phone_num_im);
        closedIm = (ImageView) findViewById(R.id.close_audio_live_im);
        liveStateTv = (TextView) findViewById(R.id.audio_live_state_tv);
        liveStateTv.setText("未直播");
        phoneIm.setOnClickListener(this);
        closedIm.setOnClickListener(this);
        // Replaces the process-wide default handler while this screen lives. Uncaught exceptions on
        // any thread are printed, then handed on to the handler in place before; the posted
        // Runnable does nothing.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                e.printStackTrace();
                LiveAudioActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(t, e);
                }
            }
        });
        // The publisher must exist before startLive, whose reply may call startPublish.
        initPublisher();
        //开始直播
        startLive();

    }

    private void initPublisher() {
        mPublisher = new SrsPublisher();
        // Publishes audio alone; each handler routes its events back to this activity's listener
        // methods.
        mPublisher.setSendAudioOnly(true);
        mPublisher.setEncodeHandler(new SrsEncodeHandler(this));
        mPublisher.setRtmpHandler(new RtmpHandler(this));
        mPublisher.setRecordHandler(new SrsRecordHandler(this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_audio_live_im:
                //退出
                dialog();
                break;
            case R.id.phone_num_im:
                //电话
                toMakeTelephone();
                break;
        }
    }

    private void toMakeTelephone() {
        // ACTION_CALL_BUTTON opens the dialer or similar UI; no number is passed and no call is
        // placed by itself.
        Intent dialIntent = new Intent(Intent.ACTION_CALL_BUTTON);
        startActivity(dialIntent);
    }

    /**
     * Ends the task on the server first, then stops the poll loop; the end request goes out even
     * when the handler is already null.
     */
    private void removeMessage() {
        endLiveTask();
        // The handler is gone once the screen is destroyed; a late reply finds nothing to stop.
        if (messageHandle != null) {
            messageHandle.removeMessages(TAG_BEGIN);
        }
    }

    /**
     * Posts the task id and authorization to the end-task URL. The reply is parsed, but no branch
     * acts on it and JSON errors are only printed, so the screen does not depend on the outcome.
     */
    private void endLiveTask() {
        Map<String, Object >map = new HashMap<>();
        String url= ApiConstant.ENDLIVETASK;
        map.put("id",taskid);
        map.put("authorization", CNRApplication.getInstance().getAuthorization());
        XUtil.Post(url,map, new MyCallBack<String>() {
           @Override
           public void onSuccess(String result) {
               super.onSuccess(result);
               try {
                   JSONObject obj = new JSONObject(result);
                   String message = obj.getString("message");
                   String code = obj.getString("code");
                   if("N00000".equals(code)){

                   }

               } catch (JSONException e) {
                   e.printStackTrace();
               }
           }

           @Override
           public void onError(Throwable ex, boolean isOnCallback) {
               super.onError(ex, isOnCallback);
           }
       });
    }

    /**
     * One status query posts the task id and authorization. On code N00000 it reads the first
     * entry of data and shows its state; on E00401 it leaves for login. Other codes and network
     * errors change nothing, and the loop keeps polling.
     */
    private void getMessageStatus() {
        Mlog.e("getMessageStatus");

        Map<String, Object >map = new HashMap<>();
        String url= ApiConstant.QUERYLIVETASK;
        map.put("id",taskid);
        map.put("authorization", CNRApplication.getInstance().getAuthorization());
        XUtil.Post(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Mlog.e("queryLiveTaskResult",""+result.toString());
                try {
                    JSONObject obj=new JSONObject(result);
                    String code = obj.getString("code");
                    String msg = obj.getString("message");
                    if("N00000".equals(code)){
                        JSONArray data = obj.getJSONArray("data");
                        // Only the first entry is read; an empty array makes get throw
                        // JSONException, which is printed and skips the update.
                        JSONObject dataobj = (JSONObject) data.get(0);
                        live_state = dataobj.getInt("live_state");
                        // optString gives an empty string when the key is missing, and the check
                        // below treats that as nothing to show.
                        liveStateMsg = dataobj.optString("live_state_msg");
                        if(!TextUtils.isEmpty(live_state+"")&&!TextUtils.isEmpty(liveStateMsg)){
                            //显示直播状态
                            changeShowLiveState(live_state,liveStateMsg);

                        }

                    }  else if("E00401".equals(code)){
                        //未登录
                        Toast.makeText(LiveAudioActivity.this, msg, Toast.LENGTH_LONG).show();
                        // Leaves for login: stops the stream, ends the task and polling, calls the
                        // application's exit, then opens login.
                        stopPublish();
                        removeMessage();
                        CNRApplication.getInstance().exit();
                        BackToLogin.toLogin(LiveAudioActivity.this);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * State 4 shows the message as a toast and closes the screen; any other state, such as 1, only
     * puts the message in the label.
     */
    private void changeShowLiveState(int live_state, String liveStateMsg) {
        if(live_state==4){
          Toast.makeText(LiveAudioActivity.this,liveStateMsg,Toast.LENGTH_LONG).show();
            backToBeginLivePage();
        }else {
            liveStateTv.setText(liveStateMsg);
        }

    }

    /**
     * Stops publishing and polling and finishes, but unlike removeMessage it sends no end-task
     * request.
     */
    private void backToBeginLivePage() {
        stopPublish();
        if (messageHandle != null) {
            messageHandle.removeMessages(TAG_BEGIN);
        }
        finish();
    }

    /**
     * Posts the start request; LiveParse turns the reply into a code, a message and the stream URL
     * in live_temp.
     */
    private void startLive() {
        Map<String, Object> map = new HashMap<>();
        String url= ApiConstant.STARTLIVETASK;
        map.put("id",taskid);
        map.put("authorization", CNRApplication.getInstance().getAuthorization());
        XUtil.Post(url,map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Mlog.e("startLive",result.toString());
                RoomMsg_State roomMsg_state = LiveParse.getLiveMsg(result);
                String code = roomMsg_state.getCode();
                String msg = roomMsg_state.getMsg();
                if("N00000".equals(code)){
                    // The reply's URL replaces rtmpUrl even when empty. In that case nothing is
                    // saved or published, and a later continueLive publishes nothing either.
                    rtmpUrl=roomMsg_state.getLive_temp();

                    if(!TextUtils.isEmpty(rtmpUrl)){
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("audioRtmpUrl",rtmpUrl);
                        // commit writes synchronously, so the URL is stored before publishing
                        // begins.
                        edit.commit();
                        startPublish();
                    }

                }else if("E00401".equals(code)){
                    Toast.makeText(LiveAudioActivity.this, msg, Toast.LENGTH_LONG).show();
                    stopPublish();
                    removeMessage();
                    CNRApplication.getInstance().exit();
                    BackToLogin.toLogin(LiveAudioActivity.this);
                }else {
                    // Any other code only shows the message; the publisher is not started, so no
                    // RTMP callback starts polling from here.
                    Toast.makeText(LiveAudioActivity.this, msg, Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * An empty or null URL skips publishing without any message.
     */
    private void startPublish() {
        if (!TextUtils.isEmpty(rtmpUrl)) {
            mPublisher.startPublish(rtmpUrl);
        }
    }

    /**
     * Confirming stops the stream, ends the task on the server, cancels polling and finishes;
     * cancelling only closes the dialog.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要退出音频直播?");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopPublish();
                removeMessage();
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void stopPublish() {
            mPublisher.stopPublish();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event opens the dialog, so holding the key doesn't stack dialogs;
        // every key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            //弹出提示对话框
             dialog();
        }
        return false;
    }

    @Override
    public void onNetworkWeak() {
        Mlog.e("onNetworkWeak","onNetworkWeak");

    }

    @Override
    public void onNetworkResume() {
        Mlog.e("onNetworkResume","onNetworkResume");

    }

    @Override
    public void onEncodeIllegalArgumentException(IllegalArgumentException e) {
        Mlog.e("onEncodeIllegalArgumentException",e.toString());

    }

    /**
     * Record events are ignored; this activity starts no recording.
     */
    @Override
    public void onRecordPause() {

    }

    @Override
    public void onRecordResume() {

    }

    @Override
    public void onRecordStarted(String msg) {

    }

    @Override
    public void onRecordFinished(String msg) {

    }

    @Override
    public void onRecordIllegalArgumentException(IllegalArgumentException e) {

    }

    @Override
    public void onRecordIOException(IOException e) {

    }

    @Override
    public void onRtmpConnecting(String msg) {
        Mlog.e("onRtmpConnecting","onRtmpConnecting");

    }

    @Override
    public void onRtmpConnected(String msg) {
        Mlog.e("onRtmpConnected","onRtmpConnected");
        Mlog.e("sendEmptyMessage");
        // Starts the status loop. Disconnect sends the same message, and each send starts another
        // self-reposting message. Neither polls once the screen is destroyed.
        if (messageHandle != null) {
            messageHandle.sendEmptyMessage(TAG_BEGIN);
        }
    }

    @Override
    public void onRtmpVideoStreaming() {
        Mlog.e("onRtmpVideoStreaming","onRtmpVideoStreaming");

    }

    @Override
    public void onRtmpAudioStreaming() {

    }

    /**
     * Stopping only logs; a poll loop already running continues.
     */
    @Override
    public void onRtmpStopped() {
        Mlog.e("onRtmpStopped");
    }

    @Override
    public void onRtmpDisconnected() {
        Mlog.e("onRtmpDisconnected","onRtmpDisconnected");
        Mlog.e("sendEmptyMessage");
        if (messageHandle != null) {
            messageHandle.sendEmptyMessage(TAG_BEGIN);
        }

    }

    @Override
    public void onRtmpVideoFpsChanged(double fps) {
        Mlog.e("onRtmpVideoFpsChanged","onRtmpVideoFpsChanged");

    }

    @Override
    public void onRtmpVideoBitrateChanged(double bitrate) {
        Mlog.e("onRtmpVideoBitrateChanged","onRtmpVideoBitrateChanged");

    }

    @Override
    public void onRtmpAudioBitrateChanged(double bitrate) {

    }

    /**
     * All four RTMP exception callbacks end in handleException.
     */
    @Override
    public void onRtmpSocketException(SocketException e) {
        Mlog.e("onRtmpSocketException");
        handleException();

    }

    @Override
    public void onRtmpIOException(IOException e) {
        Mlog.e("onRtmpIOException");
        handleException();
    }

    @Override
    public void onRtmpIllegalArgumentException(IllegalArgumentException e) {
        Mlog.e("onRtmpIllegalArgumentException");
        handleException();
    }

    @Override
    public void onRtmpIllegalStateException(IllegalStateException e) {
        Mlog.e("onRtmpIllegalStateException");
        handleException();

    }

    /**
     * Stops the stream, then asks the user to retry or quit; polling keeps running meanwhile.
     */
    private void handleException() {
        Mlog.e("handleException");
        mPublisher.stopPublish();
        showDisconnectDialog();
    }

    private void showDisconnectDialog() {
        // Built once and reused, and not cancelable, so the user must pick continue or end.
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("直播断开，请检查网络状态！")
                    .setCancelable(false)
                    .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Continue republishes. End, below, stops the stream and polling and
                            // finishes without ending the task on the server.
                            continueLive();
                            alertDialog.dismiss();
                        }
                    })
                    .setNegativeButton("结束", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                            backToBeginLivePage();
                        }
                    })
                    .create();
        }

        // Several exceptions in a row show the dialog only once.
        if (!alertDialog.isShowing()) {
            alertDialog.show() ;
        }
    }

    /**
     * Uses the URL from the last start reply or from preferences; nothing is requested from the
     * server again.
     */
    private void continueLive() {
        //再次调起直播
        startPublish();

    }
    @Override
    protected void onDestroy() {
        // Pending polls are cancelled before the handler reference is dropped, and the
        // process-wide handler goes back to the one this screen replaced.
        messageHandle.removeMessages(TAG_BEGIN);
        this.messageHandle=null;
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        super.onDestroy();
    }
}
