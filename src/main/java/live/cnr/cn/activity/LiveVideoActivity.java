/*
 * Runs a camera broadcast screen. It previews the camera through an SrsPublisher, asks the server
 * to start a live task, and publishes over RTMP to the returned URL, optionally recording an MP4
 * at the same time. Two websocket managers feed host messages and flying words into the screen.
 * After a successful start, a Handler loop polls the task state every 10 seconds, and that poll
 * can open the flying-word socket or end the screen. Shared flags (isFirstLive,
 * isClosingLiveState, isPausedDisconnect, isFromHomeDown, onConfigCanCall) tie the button
 * handlers, the stop/resume pair and the landscape layout rebuild in onConfigurationChanged
 * together, so these must be read and changed as one state machine.
 */
package live.cnr.cn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.faucamp.simplertmp.RtmpHandler;
import com.seu.magicfilter.utils.MagicFilterType;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import live.cnr.cn.R;
import live.cnr.cn.adapter.FlyingWordAdapter;
import live.cnr.cn.application.CNRApplication;
import live.cnr.cn.bean.RoomMsg_State;
import live.cnr.cn.constant.ApiConstant;
import live.cnr.cn.entity.FlyingWord;
import live.cnr.cn.inteface.MyCallBack;
import live.cnr.cn.parse.LiveParse;
import live.cnr.cn.utils.BackToLogin;
import live.cnr.cn.utils.FileUtil;
import live.cnr.cn.utils.FilterChoicePopupWindowUtil;
import live.cnr.cn.utils.FlyingWordConnectManager;
import live.cnr.cn.utils.HostAndServerChatManager;
import live.cnr.cn.utils.Mlog;
import live.cnr.cn.utils.ScreenUtil;
import live.cnr.cn.utils.StatusBarUtil;
import live.cnr.cn.utils.SysUtil;
import live.cnr.cn.utils.XUtil;

import net.ossrs.yasea.SrsCameraView;
import net.ossrs.yasea.SrsEncodeHandler;
import net.ossrs.yasea.SrsPublisher;
import net.ossrs.yasea.SrsRecordHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to clicks, two websocket managers and the three SRS handlers built in initPublisher.
 * Every String socket callback writes into the host message box, onMessage(FlyingWord) feeds the
 * flying-word list, and every RTMP, record or encode exception is routed to handleException.
 */
public class LiveVideoActivity extends AppCompatActivity implements View.OnClickListener, HostAndServerChatManager.OnWebSocketStateListener, FlyingWordConnectManager.OnWebSocketStateListener, RtmpHandler.RtmpListener, SrsRecordHandler.SrsRecordListener, SrsEncodeHandler.SrsEncodeListener {
    /**
     * Gap between task-state polls: 1000 * 10 = 10,000 ms.
     */
    private static final int DELAY = 1000 * 10;
    /**
     * Message code for the poll loop; removeMessages(TAG_BEGIN) is the only way the loop stops.
     */
    private static final int TAG_BEGIN = 0;
    /**
     * Preview sizes in portrait width-by-height order, chosen by getAllResolution. The HEIGH and
     * LOW sets hold the same values, so either choice gives 720x1280.
     */
    private static final int[] SMOTH_RESOLUTION_FOR_HEIGH = {720, 1280};
    private static final int[] HEITH_RESOLUTION_FOR_HEIGH = {720, 1280};
    private static final int[] TOP_RESOLUTION_FOR_HEIGH = {720, 1280};
    private static final int[] SMOTH_RESOLUTION_FOR_LOW = {720, 1280};
    private static final int[] HEITH_RESOLUTION_FOR_LOW = {720, 1280};
    private static final int[] TOP_RESOLUTION_FOR_LOW = {720, 1280};
    /**
     * Encoded output size set for every one of the 300, 500 and 800 bitrate cases.
     */
    private static final int[] OUTPUT_RESOLUTION = {360, 640};
    /**
     * These three fields are null until getAllResolution runs in initView; adapteCameraView and
     * initPublisher read them afterwards.
     */
    private int[] smothResolution;
    private int[] heithResolution;
    private int[] topResolution;
    private Button sendMessageBtn;
    private EditText sendMessageEt;
    private RelativeLayout sendMessageRl;
    /**
     * True from closedLive (or while the exit dialog is up) until continue, confirm or cancel. It
     * decides whether a stop only closes the camera and whether a rebuild restores the
     * continue/close panel.
     */
    private boolean isClosingLiveState = false;
    private TextView holdSpaceTv;
    private RelativeLayout switchFlyingWordRl;
    private ImageView switchFlyingWordIm;
    private RelativeLayout switchMessageRl;
    private ImageView switchMessageIm;
    private RelativeLayout showFlyingWordRl;
    private RecyclerView showFlyingWordRv;
    private FlyingWordAdapter mAdapter;
    private RelativeLayout presenterMessageRl;
    private EditText presenterMessageEt;
    private RelativeLayout switchCameraRl;
    private RelativeLayout switchSoundRl;
    private HostAndServerChatManager chatManager;
    /**
     * Set by pauseLive and cleared by onResume. onResume does nothing unless it is set, and a
     * configuration change skips the layout rebuild while it is set.
     */
    private boolean isPausedDisconnect = false;
    private RelativeLayout closedLiveRl;
    /**
     * True until beginLive runs. While true, closing asks through the dialog instead of pausing,
     * and stop/resume leave publishing alone.
     */
    private boolean isFirstLive = true;
    private boolean isFlyingWordOn = true;
    private boolean isPresenterMessageOn = true;
    /**
     * Set and cleared by the RTMP connected and disconnected callbacks. refreshConnect re-sends
     * the start request only while this is false.
     */
    private boolean isLiveConnected = false;
    private Button beginLiveBtn;
    /**
     * Empty until the start request succeeds. Resume paths reload it from the "rtmpUrl" preference
     * before publishing.
     */
    private String rtmpUrl = "";
    private SharedPreferences sp;
    /**
     * 0 turns on local MP4 recording next to publishing. The intent default of 1 leaves recording
     * off.
     */
    private int saveOrNot;
    private TextView liveStateTv;
    private TextView liveTitleTv;
    private FlyingWordConnectManager flyingWordConnectManager;
    /**
     * Received flying words in arrival order, trimmed by filterData to at most 200.
     */
    private LinkedList<FlyingWord> wordList = new LinkedList<>();

    private SrsPublisher mPublisher;
    private String recPath = Environment.getExternalStorageDirectory().getPath() + "/test.mp4";
    /**
     * Set by onUserLeaveHint. In landscape it tells pauseLive and onResume that the stop came from
     * leaving the app, not from a rotation.
     */
    private boolean isFromHomeDown = false;
    /**
     * Created on the thread that builds the activity, so handleMessage runs there. Each TAG_BEGIN
     * message runs one query and then posts itself again 10 s later, so one send starts a loop
     * that runs until the messages are removed.
     */
    private Handler messageHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TAG_BEGIN:
                    queryLiveTask();
                    messageHandle.sendEmptyMessageDelayed(TAG_BEGIN, DELAY);
                    break;
            }
        }
    };
    private String roomid;
    private String taskid;
    private int bitrate;
    private SrsCameraView mCameraView;
    /**
     * 1 asks for portrait and builds the layout in onCreate. Any other value asks for landscape
     * and leaves the layout to onConfigurationChanged.
     */
    private int radiobt_id;
    private ImageView switchSoundIm;
    /**
     * Lets onConfigurationChanged tell its first call apart from later ones.
     */
    private boolean isFirstCallConfig = true;
    private ImageView switchFilterIm;
    private String liveStateMsg;
    /**
     * Last live_state read from the poll; 4 ends the screen in changeShowLiveState.
     */
    private int live_state;
    private RelativeLayout switchFilterRl;
    private RelativeLayout switchBeautyRl;
    private ImageView switchBeautyIm;
    private Button continueLiveBtn;
    private Button sureCloseLiveBtn;
    private boolean isBeautyOn;
    private RelativeLayout refreshRl;
    private String name;
    private String title;
    private boolean onConfigCanCall;
    /**
     * The process-wide handler in place before this screen replaced it; onDestroy puts it back.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * Only radiobt_id 1 gets a layout here. For the landscape mode, onConfigurationChanged is the
     * only other place that calls setContentView and initView, so until it runs no view fields are
     * set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CNRApplication.getInstance().addActivity(this);
        // Keeps the display awake for the whole broadcast.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must come before any setContentView, which is why the full-screen
        // setup runs before getData and the layout.
        if (Build.VERSION.SDK_INT < 21) {//21以上沉浸式状态栏还要处理
            setFullcreen();
        }
        // Must come before the radiobt_id check, because radiobt_id is filled here.
        getData();
        if (radiobt_id == 1) {
            setContentView(R.layout.activity_live_new1);
            new StatusBarUtil().setStatusBar(this);
            initView(Configuration.ORIENTATION_PORTRAIT);
            initChatSocket();
        }
    }

    private void setFullcreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Reads the launch extras, with defaults of bitrate 0, radiobt_id 1 and saveOrNot 1. With
     * bitrate 0, adapteCameraView keeps its 750 ratio and initPublisher sets no resolution or
     * mode. The preferences object is only created when an intent is present.
     */
    private void getData() {
        Intent intent = getIntent();
        if (intent != null) {
            bitrate = intent.getIntExtra("bitrate", 0);
            roomid = intent.getStringExtra("roomid");
            taskid = intent.getStringExtra("taskid");
            radiobt_id = intent.getIntExtra("radiobt_id", 1);
            name = intent.getStringExtra("name");
            title = intent.getStringExtra("title");
            saveOrNot = intent.getIntExtra("saveOrNot", 1);
            if (radiobt_id == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            sp = getSharedPreferences("SrsPublisher", MODE_PRIVATE);
        }
    }


    /**
     * Called from onCreate and again from every landscape rebuild. Each call looks up the views in
     * the layout that was just set, creates a new adapter and a new publisher, and hooks up the
     * click listeners. The new adapter only receives wordList on the next incoming flying word.
     */
    private void initView(int orientation) {
        //所有分辨率参数
        getAllResolution();
        holdSpaceTv = (TextView) findViewById(R.id.hold_space_tv);
        //只针对android5.0以上显示占位视图
        if (Build.VERSION.SDK_INT >= 21) {
            holdSpaceTv.setVisibility(View.VISIBLE);
        }


        liveTitleTv = (TextView) findViewById(R.id.live_title_tv);
        liveStateTv = (TextView) findViewById(R.id.live_state_tv);
        closedLiveRl = (RelativeLayout) findViewById(R.id.live_close_rl);
        closedLiveRl.setOnClickListener(this);
        // With an empty title, both text views keep whatever the layout gives them.
        if (!TextUtils.isEmpty(title)) {
            String finalTitle = filterTitle(title);
            liveTitleTv.setText(finalTitle);
            liveStateTv.setText("准备上现场");
        }
        switchCameraRl = (RelativeLayout) findViewById(R.id.switch_camera_rl);
        switchCameraRl.setOnClickListener(this);
        switchSoundRl = (RelativeLayout) findViewById(R.id.switch_sound_rl);
        switchSoundIm = (ImageView) findViewById(R.id.sound_im);
        // The sound, flying-word and message icons start selected. For flying words and messages
        // this matches the true starting values of isFlyingWordOn and isPresenterMessageOn.
        switchSoundIm.setSelected(true);
        switchSoundRl.setOnClickListener(this);


        switchFlyingWordRl = (RelativeLayout) findViewById(R.id.switch_flying_word_rl);
        switchFlyingWordIm = (ImageView) findViewById(R.id.flying_word_im);
        switchFlyingWordIm.setSelected(true);
        switchFlyingWordRl.setOnClickListener(this);

        switchMessageRl = (RelativeLayout) findViewById(R.id.switch_message_rl);
        switchMessageIm = (ImageView) findViewById(R.id.message_im);
        switchMessageIm.setSelected(true);
        switchMessageRl.setOnClickListener(this);

        switchFilterRl = (RelativeLayout) findViewById(R.id.switch_filter_rl);
        switchFilterIm = (ImageView) findViewById(R.id.filter_im);
        switchFilterRl.setOnClickListener(this);

        switchBeautyRl = (RelativeLayout) findViewById(R.id.switch_beauty_rl);
        switchBeautyIm = (ImageView) findViewById(R.id.beauty_im);
        switchBeautyRl.setOnClickListener(this);

        refreshRl = (RelativeLayout) findViewById(R.id.refresh_rl);
        refreshRl.setOnClickListener(this);
        presenterMessageRl = (RelativeLayout) findViewById(R.id.presenter_message_rl);
        presenterMessageEt = (EditText) findViewById(R.id.presenter_message_et);
        sendMessageRl = (RelativeLayout) findViewById(R.id.rl_msg);
        sendMessageEt = (EditText) findViewById(R.id.msg_send_et);
        sendMessageBtn = (Button) findViewById(R.id.msg_send_btn);
        sendMessageBtn.setOnClickListener(this);
        // The camera view must be found before adapteCameraView and initPublisher, which both use
        // it.
        mCameraView = (SrsCameraView) findViewById(R.id.preview);

        //根据码率适配显示区域（保持正确尺寸比例）
        adapteCameraView();

        beginLiveBtn = (Button) findViewById(R.id.begin_live_btn);
        beginLiveBtn.setOnClickListener(this);

        continueLiveBtn = (Button) findViewById(R.id.continue_live_btn);
        continueLiveBtn.setOnClickListener(this);

        sureCloseLiveBtn = (Button) findViewById(R.id.sure_close_btn);
        sureCloseLiveBtn.setOnClickListener(this);

        showFlyingWordRl = (RelativeLayout) findViewById(R.id.show_flying_word_rl);
        showFlyingWordRv = (RecyclerView) findViewById(R.id.flying_word_rv);
        //设置RecyclerView的布局管理方式
        showFlyingWordRv.setLayoutManager(new LinearLayoutManager(this));
        //设置分割线间距
        showFlyingWordRv.addItemDecoration(new SpaceItemDecoration(5));
        mAdapter = new FlyingWordAdapter(this);
        showFlyingWordRv.setAdapter(mAdapter);

        // This replaces the process-wide default handler on every initView call, while this screen
        // lives. Uncaught exceptions from any thread are printed, then handed on to the handler in
        // place before the screen opened; the posted runnable does nothing.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                ex.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, ex);
                }
            }
        });
        liveTitleTv.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Runs last because it needs the resolutions from getAllResolution and the camera view
        // found above.
        initPublisher(orientation);
    }

    //按照内存获取不同分辨率参数
    private void getAllResolution() {
        double ramSize = SysUtil.getTotalMemory();
        int sdkVersion = Build.VERSION.SDK_INT;
        if (ramSize >= 3.5 && sdkVersion > 23) {
            smothResolution = SMOTH_RESOLUTION_FOR_HEIGH;
            heithResolution = HEITH_RESOLUTION_FOR_HEIGH;
            topResolution = TOP_RESOLUTION_FOR_HEIGH;
        } else {
            smothResolution = SMOTH_RESOLUTION_FOR_LOW;
            heithResolution = HEITH_RESOLUTION_FOR_LOW;
            topResolution = TOP_RESOLUTION_FOR_LOW;
        }
        Mlog.e("ramSize==" + ramSize);
        Mlog.e("sdkVersion==" + sdkVersion);
        Mlog.e("smothResolution==" + smothResolution[0] + "--" + smothResolution[1]);
        Mlog.e("heithResolution==" + heithResolution[0] + "--" + heithResolution[1]);
        Mlog.e("topResolution==" + topResolution[0] + "--" + topResolution[1]);
    }

    //根据码率适配显示区域（保持正确尺寸比例）
    private void adapteCameraView() {
        double width = ScreenUtil.getWidth(this);
        double height = ScreenUtil.getHeight(this);

        double ratio = 750;
        switch (bitrate) {
            case 300:
                ratio = smothResolution[0] * 1000 / smothResolution[1];
                break;
            case 500:
                ratio = heithResolution[0] * 1000 / heithResolution[1];
                break;
            case 800:
                ratio = topResolution[0] * 1000 / topResolution[1];
                break;
            default:
                break;
        }
        Mlog.e("ratio==" + ratio);
        //竖屏适配
        if (width < height) {
            double screenRatio = (1000 * width) / height;
            Mlog.e("screenRatio==" + screenRatio);

            if (ratio > screenRatio) {//以height为准适配
                double w = (height * ratio) / 1000;
                int marginLeft = (int) (w - width);
                Mlog.e("marginLeft==" + marginLeft);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCameraView.getLayoutParams();
                layoutParams.leftMargin = -marginLeft / 2;
                layoutParams.rightMargin = -marginLeft / 2;
                mCameraView.setLayoutParams(layoutParams);
            } else {//以width为准适配
                double h = (1000 * width) / ratio;
                int marginBottom = (int) (h - height);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCameraView.getLayoutParams();
                layoutParams.bottomMargin = -marginBottom / 2;
                layoutParams.topMargin = -marginBottom / 2;
                mCameraView.setLayoutParams(layoutParams);
            }
        } else {
            //横屏适配
            double screenRatioForLand = (1000 * height) / width;
            Mlog.e("screenRatioForLand==" + screenRatioForLand);

            if (ratio > screenRatioForLand) {//以width为准适配
                double h = (width * ratio) / 1000;
                int marginBottom = (int) (h - height);
                Mlog.e("marginBottom==" + marginBottom);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCameraView.getLayoutParams();
                layoutParams.bottomMargin = -marginBottom / 2;
                layoutParams.topMargin = -marginBottom / 2;
                mCameraView.setLayoutParams(layoutParams);
            } else {//以height为准适配
                double w = (1000 * height) / ratio;
                int marginLeft = (int) (w - width);
                Mlog.e("marginLeft==" + marginLeft);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCameraView.getLayoutParams();
                layoutParams.leftMargin = -marginLeft / 2;
                layoutParams.rightMargin = -marginLeft / 2;
                mCameraView.setLayoutParams(layoutParams);
            }
        }
    }

    private void initPublisher(int orientation) {
        // A rebuild replaces the publisher: the old one lets go of its stream, record and camera.
        if (mPublisher != null) {
            stopPublishAndSave();
            mPublisher.stopCamera();
        }
        // Each handler is given this activity, so the RTMP, record and encode callbacks below come
        // back here.
        mPublisher = new SrsPublisher(this, mCameraView);
        mPublisher.setEncodeHandler(new SrsEncodeHandler(this));
        mPublisher.setRtmpHandler(new RtmpHandler(this));
        mPublisher.setRecordHandler(new SrsRecordHandler(this));
        //按码率设置分辨率和编码模式
        switch (bitrate) {
            case 300:
                mPublisher.setOutputResolution(OUTPUT_RESOLUTION[0], OUTPUT_RESOLUTION[1]);
                // The orientation argument is a Configuration value. In landscape the preview
                // width and height are swapped.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mPublisher.setPreviewResolution(smothResolution[1], smothResolution[0]);
                } else {
                    mPublisher.setPreviewResolution(smothResolution[0], smothResolution[1]);
                }
                mPublisher.setVideoSmoothMode();
                break;
            case 500:
                mPublisher.setOutputResolution(OUTPUT_RESOLUTION[0], OUTPUT_RESOLUTION[1]);
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mPublisher.setPreviewResolution(heithResolution[1], heithResolution[0]);
                } else {
                    mPublisher.setPreviewResolution(heithResolution[0], heithResolution[1]);
                }
                mPublisher.setVideoSmoothMode();
                break;
            case 800:
                mPublisher.setOutputResolution(OUTPUT_RESOLUTION[0], OUTPUT_RESOLUTION[1]);
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mPublisher.setPreviewResolution(topResolution[1], topResolution[0]);
                } else {
                    mPublisher.setPreviewResolution(topResolution[0], topResolution[1]);
                }
                mPublisher.setVideoHDMode();
                break;
        }

        mPublisher.setScreenOrientation(orientation);
        // Forces software encoding for every bitrate before the camera starts.
        mPublisher.switchToSoftEncoder();
        //开始本地采集数据，而不是推流到服务器上
        mPublisher.startCamera();
    }


    /**
     * With an empty roomid no chat manager is created, so later chat refreshes and the send path
     * do nothing.
     */
    private void initChatSocket() {
        //房间号不为空时，连接
        if (!TextUtils.isEmpty(roomid)) {
            // A rebuild keeps the manager, so an open chat stays the one that closes.
            if (chatManager == null) {
                chatManager = new HostAndServerChatManager(roomid, this);
            }
            chatManager.connectWebSocket();
        }
    }

    /**
     * Does nothing until initChatSocket has created a manager.
     */
    private void refreshChatConnect() {
        if (chatManager != null) {
            chatManager.connectWebSocket();
        }
    }

    /**
     * Called right after each add. Example: the 201st word makes the size 201, and the head is
     * removed, so 200 remain.
     */
    private void filterData() {
        if (wordList.size() > 200) {
            wordList.remove(0);
        }
    }

    /**
     * Portrait cuts any title longer than 6 characters to its first 4 plus "...", so a
     * 10-character title becomes 7 characters. Landscape keeps titles of up to 16 characters and
     * cuts longer ones to 14 plus "...".
     */
    private String filterTitle(String title) {
        if (title.length() > 6) {
            if (radiobt_id == 1) {
                title = title.substring(0, 4) + "...";
            } else {
                if (title.length() > 16) {
                    title = title.substring(0, 14) + "...";
                }
            }
        }
        return title;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.begin_live_btn:
                beginLive();
                break;
            case R.id.continue_live_btn:
                continueLive();
                break;
            case R.id.live_close_rl:
                closedLive();
                break;
            case R.id.msg_send_btn:
                sendMessage();
                break;
            case R.id.refresh_rl:
                refreshConnect();
                break;
            case R.id.sure_close_btn:
                sureClosedLive();
                break;
            case R.id.switch_beauty_rl:
                switchBeauty();
                break;
            case R.id.switch_camera_rl:
                swtichCamera();
                break;
            case R.id.switch_filter_rl:
                switchFilter();
                break;
            case R.id.switch_flying_word_rl:
                switchFlyingWord();
                break;
            case R.id.switch_message_rl:
                switchPresenterMessage();
                break;
            case R.id.switch_sound_rl:
                switchSendSound();
                break;
        }
    }

    /**
     * Toggles between no filter and the beauty filter. The filter icon is always cleared, because
     * this call replaces whatever filter the popup had chosen.
     */
    private void switchBeauty() {
        if (isBeautyOn) {
            isBeautyOn = false;
            switchBeautyIm.setSelected(false);
            mPublisher.switchCameraFilter(MagicFilterType.NONE);
        } else {
            isBeautyOn = true;
            switchBeautyIm.setSelected(true);
            mPublisher.switchCameraFilter(MagicFilterType.BEAUTY);
        }
        switchFilterIm.setSelected(false);
    }

    /**
     * Any popup choice, NONE included, is applied through the same switchCameraFilter call that
     * beauty uses, so beauty is marked off afterwards. Only a non-NONE choice lights the filter
     * icon.
     */
    private void switchFilter() {
        FilterChoicePopupWindowUtil.getInstance().showOrHidePop(this, mCameraView, new FilterChoicePopupWindowUtil.OnFilterChoiceListener() {
            @Override
            public void onChoice(MagicFilterType mf) {
                switch (mf) {
                    case NONE:
                        switchFilterIm.setSelected(false);
                        break;
                    default:
                        switchFilterIm.setSelected(true);
                        break;
                }
                mPublisher.switchCameraFilter(mf);
                isBeautyOn = false;
                switchBeautyIm.setSelected(false);
            }
        });
    }

    /**
     * Reads the current state from the publisher instead of a local flag, so the icon and toast
     * always follow the publisher.
     */
    private void switchSendSound() {
        boolean isSendSoundWhenLive = mPublisher.isSendSoundWhenLive();
        if (isSendSoundWhenLive) {
            switchSoundIm.setSelected(false);
            mPublisher.setSendSoundWhenLive(false);
            Toast.makeText(LiveVideoActivity.this, "关闭话筒", Toast.LENGTH_LONG).show();
        } else {
            switchSoundIm.setSelected(true);
            mPublisher.setSendSoundWhenLive(true);
            Toast.makeText(LiveVideoActivity.this, "开启话筒", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Needs both message text and a sender name; otherwise nothing happens and the keyboard stays
     * up. The text box is only cleared when the chat reports it is connected and the message is
     * sent.
     */
    private void sendMessage() {
        String content = sendMessageEt.getEditableText().toString();
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(name)) {
            if (chatManager != null && HostAndServerChatManager.isPresenterChatConnected()) {
                chatManager.sendMessage(content, name);
                sendMessageEt.setText("");
                Toast.makeText(LiveVideoActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(LiveVideoActivity.this, "聊天室已断开,请刷新！", Toast.LENGTH_SHORT).show();
            }
            //隐藏软键盘
            hideSoftKeyboard(this);
        }
    }

    /**
     * Re-requests the start (and with it a new RTMP URL and poll) only after beginLive has run and
     * while RTMP is not connected. Both sockets are reconnected on every tap, as long as their
     * managers exist.
     */
    private void refreshConnect() {
        //失败的情况下(未开始、未连接)，重连
        if (!isFirstLive && !isLiveConnected) {
            startMessage();
        }
        refreshFlyingWordConnect();
        refreshChatConnect();
    }

    private void refreshFlyingWordConnect() {
        if (flyingWordConnectManager != null) {
            flyingWordConnectManager.connectWebsocket();
        }
    }

    private void swtichCamera() {
        // Moves to the next camera index and wraps around: with two cameras 0 goes to 1 and 1 goes
        // to 0, and with one camera the index stays 0.
        mPublisher.switchCameraFace((mPublisher.getCamraId() + 1) % Camera.getNumberOfCameras());
    }

    /**
     * Only hides or shows the list. Words keep arriving into wordList while it is hidden.
     */
    private void switchFlyingWord() {
        if (isFlyingWordOn) {
            showFlyingWordRl.setVisibility(View.GONE);
            switchFlyingWordIm.setSelected(false);
            isFlyingWordOn = false;
        } else {
            showFlyingWordRl.setVisibility(View.VISIBLE);
            switchFlyingWordIm.setSelected(true);
            isFlyingWordOn = true;
        }
    }

    private void switchPresenterMessage() {
        if (isPresenterMessageOn) {
            presenterMessageRl.setVisibility(View.GONE);
            switchMessageIm.setSelected(false);
            isPresenterMessageOn = false;
        } else {
            presenterMessageRl.setVisibility(View.VISIBLE);
            switchMessageIm.setSelected(true);
            isPresenterMessageOn = true;
        }
    }

    /**
     * Also reached from handleException. Before beginLive it only opens the dialog. Afterwards,
     * 200 ms after hiding the keyboard, it swaps in the continue/close panel, pauses publishing
     * and reports status 3 with the login redirect allowed.
     */
    private void closedLive() {
        isClosingLiveState = true;
        if (isFirstLive) {
            dialog();
        } else {
            //隐藏软键盘
            hideSoftKeyboard(this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    continueLiveBtn.setVisibility(View.VISIBLE);
                    sureCloseLiveBtn.setVisibility(View.VISIBLE);
                    closedLiveRl.setVisibility(View.INVISIBLE);
                    closedLiveRl.setClickable(false);
                    sendMessageRl.setVisibility(View.GONE);
                    beginLiveBtn.setVisibility(View.GONE);
                    pausePublishAndSave();
                    changeLiveState(true, 3);
                }
            }, 200);
        }
    }

    /**
     * Reloads the saved URL, resumes publishing (starting a new recording when saveOrNot is 0),
     * restores the normal controls and reports status 2.
     */
    private void continueLive() {
        isClosingLiveState = false;
        rtmpUrl = sp.getString("rtmpUrl", rtmpUrl);
        continuePublishAndRecord();

        continueLiveBtn.setVisibility(View.INVISIBLE);
        sureCloseLiveBtn.setVisibility(View.INVISIBLE);
        closedLiveRl.setVisibility(View.VISIBLE);
        closedLiveRl.setClickable(true);
        sendMessageRl.setVisibility(View.VISIBLE);
        changeLiveState(true, 2);
    }

    /**
     * Publishing again goes through the same path as the first start, so each resume with
     * saveOrNot 0 writes a new timestamped MP4.
     */
    private void continuePublishAndRecord() {
        startPublishAndRecord();
    }

    /**
     * Does not stop publishing itself, because closedLive already paused the stream and stopped
     * recording before this button appeared. It ends the task, stops the poll, closes both
     * sockets, then finishes.
     */
    private void sureClosedLive() {
        isClosingLiveState = false;
        endLiveTask();
        messageHandle.removeMessages(TAG_BEGIN);
        closeConnect();
        finish();
    }

    /**
     * Also opened by the back key at any stage. Confirming ends the broadcast completely. Its
     * status-3 report passes false, so an E00401 reply to it does not start a second teardown.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要退出视频直播?");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                isClosingLiveState = false;
                changeLiveState(false, 3);
                endLiveTask();
                messageHandle.removeMessages(TAG_BEGIN);
                stopPublishAndSave();
                closeConnect();
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isClosingLiveState = false;
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void closeConnect() {
        try {
            if (chatManager != null) {
                chatManager.closeWebSocket();
            }
            if (flyingWordConnectManager != null) {
                flyingWordConnectManager.closedConnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isFirstLive is cleared before the taskid check. With an empty taskid nothing is requested
     * and the begin button stays visible.
     */
    private void beginLive() {
        isFirstLive = false;
        if (!TextUtils.isEmpty(taskid)) {
            startMessage();
            beginLiveBtn.setVisibility(View.GONE);
            sendMessageRl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts the task id and authorization. On N00000 it takes live_temp as the RTMP URL, stores
     * it, starts publishing and starts the 10 s poll. On E00401 it tears everything down, exits
     * and opens login. Any other code only shows the server message, and network errors only reach
     * the base callback.
     */
    private void startMessage() {
        Map<String, Object> map = new HashMap<String, Object>();
        final String url = ApiConstant.STARTLIVETASK;
        map.put("id", taskid);
        map.put("authorization", CNRApplication.getInstance().getAuthorization());
        XUtil.Post(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Mlog.i("startLive", result.toString());
                RoomMsg_State roomMsg_state = LiveParse.getLiveMsg(result);
                String code = roomMsg_state.getCode();
                String msg = roomMsg_state.getMsg();
                if ("N00000".equals(code)) {
                    rtmpUrl = roomMsg_state.getLive_temp();
                    //保存rtmp参数，方便断线停止后重连使用
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("rtmpUrl", rtmpUrl);
                    // commit writes synchronously, so the URL is already stored before publishing
                    // begins and any later resume can read it.
                    editor.commit();
                    startPublishAndRecord();
                    messageHandle.sendEmptyMessage(TAG_BEGIN);
                }  else if ("E00401".equals(code)) {
                    Toast.makeText(LiveVideoActivity.this, msg, Toast.LENGTH_LONG).show();
                    finishAll();
                    CNRApplication.getInstance().exit();
                    BackToLogin.toLogin(LiveVideoActivity.this);
                } else {
                    Toast.makeText(LiveVideoActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * Without a URL nothing is published, yet recording still starts when saveOrNot is 0.
     * Recording begins 200 ms after publishing on a posted runnable.
     */
    private void startPublishAndRecord() {
        if (!TextUtils.isEmpty(rtmpUrl)) {
            mPublisher.startPublish(rtmpUrl);
        }
        if (saveOrNot == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recordMp4();
                }
            }, 200);
        }
    }

    /**
     * Names the file from the title plus a yyyyMMdd_HHmmss stamp and points recPath at it. A
     * failed createNewFile is only printed and startRecord is still called with that path. The 100
     * ms sleep blocks the thread running the posted runnable.
     */
    private void recordMp4() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());

        File parentFile = FileUtil.createVideoDir(this);
        String videoName = title + timeStamp + ".mp4";
        recPath = parentFile.getAbsolutePath() + File.separator + videoName;
        File file = new File(recPath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mPublisher.startRecord(file.getAbsolutePath());
    }

    /**
     * Pauses the stream instead of stopping it, so continueLive can publish again. With saveOrNot
     * 0 the recording is still fully stopped, and the next start opens a new file.
     */
    private void pausePublishAndSave() {
        //停止推流和保存
        mPublisher.pausePublish();
        if (saveOrNot == 0) {
            mPublisher.stopRecord();
        }
    }

    /**
     * Fully stops publishing, plus recording when saveOrNot is 0. The camera keeps running;
     * callers stop it separately.
     */
    private void stopPublishAndSave() {
        mPublisher.stopPublish();
        if (saveOrNot == 0) {
            mPublisher.stopRecord();
        }
    }

    /**
     * Runs once per TAG_BEGIN message. On N00000 it reads only the first element of data; getInt
     * throws if live_state is missing, and that JSONException skips the rest of the handling.
     * E00401 tears down and opens login, and any other code is ignored.
     */
    private void queryLiveTask() {
        Map<String, Object> map = new HashMap<String, Object>();
        final String url = ApiConstant.QUERYLIVETASK;
        map.put("id", taskid);
        map.put("authorization", CNRApplication.getInstance().getAuthorization());
        XUtil.Post(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Mlog.i("queryLiveTask", result.toString());
                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");
                    String msg = obj.getString("message");
                    if ("N00000".equals(code)) {
                        JSONArray data = obj.getJSONArray("data");
                        JSONObject dataobj = (JSONObject) data.get(0);
                        live_state = dataobj.getInt("live_state");
                        liveStateMsg = dataobj.optString("live_state_msg");
                        //第一个tv显示状态
                        if (!TextUtils.isEmpty(live_state + "") && !TextUtils.isEmpty(liveStateMsg)) {
                            changeShowLiveState(live_state, liveStateMsg);
                        }
                        String flyingWordAddress = dataobj.optString("chat_room_id");
                        //有飞屏地址时连接
                        if (!TextUtils.isEmpty(flyingWordAddress) && flyingWordConnectManager == null) {
                            // The first poll that returns a chat_room_id connects the flying words
                            // once; refresh reconnects this manager.
                            flyingWordConnectManager = new FlyingWordConnectManager(flyingWordAddress, LiveVideoActivity.this);
                            flyingWordConnectManager.connectWebsocket();
                        }
                    }  else if ("E00401".equals(code)) {
                        Toast.makeText(LiveVideoActivity.this, msg, Toast.LENGTH_LONG).show();
                        finishAll();
                        CNRApplication.getInstance().exit();
                        BackToLogin.toLogin(LiveVideoActivity.this);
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
     * live_state 4 shows the server text and leaves the screen; any other value shows the text
     * trimmed to fit.
     */
    private void changeShowLiveState(int live_state, String liveStateMsg) {
        if (live_state == 4) {
            Toast.makeText(this, liveStateMsg, Toast.LENGTH_LONG).show();
            backToBeginLivePage();
        } else {
            String finalState = filterStateStr(liveStateMsg);
            liveStateTv.setText(finalState);
        }
    }

    /**
     * Portrait cuts any text longer than 6 characters to 5 plus "..." (a 10-character text becomes
     * "ABCDE..."). Landscape keeps up to 14 characters and cuts longer ones to 11 plus "...".
     */
    private String filterStateStr(String state) {
        if (state.length() > 6) {
            if (radiobt_id == 1) {
                state = state.substring(0, 5) + "...";
            } else {
                if (state.length() > 14) {
                    state = state.substring(0, 11) + "...";
                }
            }
        }
        return state;
    }

    /**
     * Stops the poll, publishing and sockets, then finishes without reporting a status or ending
     * the task on the server.
     */
    private void backToBeginLivePage() {
        messageHandle.removeMessages(TAG_BEGIN);
        stopPublishAndSave();
        closeConnect();
        finish();
    }

    /**
     * Reports status 3, ends the task, stops the poll, stops publishing and closes the sockets,
     * but leaves the activity open. Every caller follows with exit and the login screen.
     */
    private void finishAll() {
        removeMessage();
        stopPublishAndSave();
        closeConnect();
    }

    private void removeMessage() {
        // Passes false so an E00401 reply here cannot call finishAll again. With true, finishAll
        // would call back into this method and repeat the teardown and requests for as long as the
        // server kept answering E00401.
        changeLiveState(false, 3);
        endLiveTask();
        messageHandle.removeMessages(TAG_BEGIN);
    }

    /**
     * Sends the end request with the task id and authorization. The reply is only logged, and
     * network errors only reach the base callback.
     */
    private void endLiveTask() {
        Map<String, Object> map = new HashMap<String, Object>();
        final String url = ApiConstant.ENDLIVETASK;
        map.put("id", taskid);
        map.put("authorization", CNRApplication.getInstance().getAuthorization());
        XUtil.Post(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Mlog.i("endLiveTask", result.toString());
                try {
                    JSONObject obj = new JSONObject(result);
                    final String code = obj.getString("code");
                    final String msg = obj.getString("message");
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
     * Posts the new status. N00000 does nothing more. E00401 tears down and opens login only when
     * isToLogin is true. Any other code shows the server message. Callers send 3 with true from
     * closedLive, 2 with true from continueLive, and 3 with false from the dialog and
     * removeMessage.
     */
    private void changeLiveState(final boolean isToLogin, int state) {
        Map<String, Object> map = new HashMap<String, Object>();
        final String url = ApiConstant.UPDATELIVETASKSTATUS;
        map.put("id", taskid);
        map.put("authorization", CNRApplication.getInstance().getAuthorization());
        map.put("status", state);
        XUtil.Post(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Mlog.i("changeLiveState", result.toString());
                try {
                    JSONObject obj = new JSONObject(result);
                    final String code = obj.getString("code");
                    final String msg = obj.getString("message");
                    if (!"N00000".equals(code)) {
                        if ("E00401".equals(code)) {
                            if (isToLogin) {
                                Toast.makeText(LiveVideoActivity.this, msg, Toast.LENGTH_LONG).show();
                                finishAll();
                                CNRApplication.getInstance().exit();
                                BackToLogin.toLogin(LiveVideoActivity.this);
                            }
                        } else {
                            Toast.makeText(LiveVideoActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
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

    @Override
    public void onOpen(String msg) {
        // Every socket state change and chat message replaces the whole box, so it always shows
        // only the latest text.
        presenterMessageEt.setText(msg);
    }

    @Override
    public void onClosed(String msg) {
        presenterMessageEt.setText(msg);
    }

    @Override
    public void onError(String msg) {
        presenterMessageEt.setText(msg);
    }

    @Override
    public void onMessage(String msg) {
        presenterMessageEt.setText(msg);
    }

    @Override
    public void onMessage(FlyingWord word) {
        // Appends the word, trims the list to 200, hands the whole list to the adapter and scrolls
        // to the newest entry.
        wordList.add(word);
        if (mAdapter != null && wordList.size() > 0) {
            //处理数据
            filterData();
            mAdapter.setData(wordList);
            showFlyingWordRv.scrollToPosition(wordList.size() - 1);
        }
    }

    /**
     * Adds a fixed top gap of the given pixel count (5 here) above every row except the first.
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            //第一项之外的条目顶部留出间距
            if (parent.getChildPosition(view) != 0) {
                outRect.top = space;
            }

        }

    }

    @Override
    public void onRtmpConnecting(String msg) {
        Mlog.i("onRtmpConnecting", "onRtmpConnecting");
    }

    @Override
    public void onRtmpConnected(String msg) {
        // Read by refreshConnect to decide whether the start request needs to be sent again.
        isLiveConnected = true;
        Mlog.i("onRtmpConnected", msg);
    }

    @Override
    public void onRtmpVideoStreaming() {
    }

    @Override
    public void onRtmpAudioStreaming() {
    }

    @Override
    public void onRtmpStopped() {
        Mlog.i("onRtmpStopped", "Stopped");
    }

    @Override
    public void onRtmpDisconnected() {
        isLiveConnected = false;
        Mlog.i("onRtmpDisconnected", "Disconnected");
    }

    @Override
    public void onRtmpVideoFpsChanged(double fps) {
        Mlog.i("AudioBitrate", String.format("Output Fps: %f", fps));
    }

    /**
     * Values of 1000 or more are logged in kbps, smaller ones in bps. For example, 2500 logs
     * "2.500000 kbps" and 800 logs "800 bps".
     */
    @Override
    public void onRtmpVideoBitrateChanged(double bitrate) {
        int rate = (int) bitrate;
        if (rate / 1000 > 0) {
            Mlog.i("AudioBitrate", String.format("Video bitrate: %f kbps", bitrate / 1000));
        } else {
            Mlog.i("AudioBitrate", String.format("Video bitrate: %d bps", rate));
        }
    }

    @Override
    public void onRtmpAudioBitrateChanged(double bitrate) {
        int rate = (int) bitrate;
        if (rate / 1000 > 0) {
            Mlog.i("AudioBitrate", String.format("Audio bitrate: %f kbps", bitrate / 1000));
        } else {
            Mlog.i("AudioBitrate", String.format("Audio bitrate: %d bps", rate));
        }
    }

    /**
     * All exception callbacks from the RTMP, record and encode handlers end in handleException.
     */
    @Override
    public void onRtmpSocketException(SocketException e) {
        handleException(e);
    }

    @Override
    public void onRtmpIOException(IOException e) {
        handleException(e);
    }

    @Override
    public void onRtmpIllegalArgumentException(IllegalArgumentException e) {
        handleException(e);
    }

    @Override
    public void onRtmpIllegalStateException(IllegalStateException e) {
        handleException(e);
    }

    @Override
    public void onRecordPause() {
        Mlog.i("onRecordPause", "onRecordPause");
    }

    @Override
    public void onRecordResume() {
        Mlog.i("onRecordResume", "onRecordResume");
    }

    @Override
    public void onRecordStarted(String msg) {
        Mlog.i("onRecordStarted", "onRecordStarted: " + msg);
    }

    @Override
    public void onRecordFinished(String msg) {
        Mlog.i("onRecordFinished", "onRecordFinished: " + msg);
    }

    @Override
    public void onRecordIOException(IOException e) {
        handleException(e);
    }

    @Override
    public void onRecordIllegalArgumentException(IllegalArgumentException e) {
        handleException(e);
    }

    @Override
    public void onNetworkWeak() {
        Mlog.i("onNetworkWeak", "Network weak");
    }

    @Override
    public void onNetworkResume() {
        Mlog.i("onNetworkResume", "Network resume");
    }

    @Override
    public void onEncodeIllegalArgumentException(IllegalArgumentException e) {
        handleException(e);
    }

    /**
     * Shows a network warning and runs closedLive, which opens the exit dialog before beginLive
     * and the pause panel afterwards. Any exception thrown on that path is swallowed.
     */
    private void handleException(Exception e) {
        try {
            Mlog.e("handleException", e.toString());
            Toast.makeText(this, "请检查网络状态！", Toast.LENGTH_LONG).show();
            closedLive();
        } catch (Exception e1) {
        }
    }

    /**
     * Divides the ScreenUtil height by the width and rounds the result half-up to two decimal
     * places.
     */
    public double getRatio() {

        double ratio = ScreenUtil.getHeight(this) / ScreenUtil.getWidth(this);

        BigDecimal bg = new BigDecimal(ratio).setScale(2, RoundingMode.HALF_UP);
        return bg.doubleValue();
    }

    /**
     * When nothing has focus, getCurrentFocus returns null; the resulting exception is caught and
     * printed, and the keyboard stays as it is.
     */
    public void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //禁用返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key passes through here without calling super, and the method always returns
        // false. Only a first back press opens the exit dialog; held repeats are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            dialog();

        }
        return false;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Marks the next stop as leaving the app, which pauseLive and onResume handle differently
        // in landscape.
        isFromHomeDown = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //屏幕换向，只有换向时接收到数据，第一次不算
        if (isFirstCallConfig) {
            // The first call is ignored. onConfigCanCall becomes true only from the second change
            // on, and onResume's landscape branch skips its restart while it is true: a change
            // during a stop means another will come after the resume and rebuild. pauseLive
            // clears it at each stop.
            isFirstCallConfig = false;
        } else {
            onConfigCanCall = true;
        }

        // Rebuilds only in landscape mode and only when no stop is pending. The whole layout is
        // set again, so every view field, the adapter and the publisher are replaced, and the chat
        // manager reconnects.
        if (radiobt_id == 2 && !isPausedDisconnect) {
            setContentView(R.layout.activity_live_new1);
            new StatusBarUtil().setStatusBar(this);
            //重新设置布局，然后radiobt_id=2，newConfig=2
            initView(newConfig.orientation);
            initChatSocket();
            if (!isFirstLive) {

                // The pause panel is restored in a posted runnable, so it runs after the new
                // layout is attached.
                if (isClosingLiveState) {
                    beginLiveBtn.post(new Runnable() {
                        @Override
                        public void run() {//在ui线程中做这件事
                            beginLiveBtn.setVisibility(View.GONE);
                            sendMessageRl.setVisibility(View.GONE);
                            closedLiveRl.setVisibility(View.INVISIBLE);
                            closedLiveRl.setClickable(false);
                            continueLiveBtn.setVisibility(View.VISIBLE);
                            sureCloseLiveBtn.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    // Publishing resumes with the stored URL because the rebuilt publisher starts
                    // out only previewing.
                    beginLiveBtn.setVisibility(View.GONE);
                    sendMessageRl.setVisibility(View.VISIBLE);
                    rtmpUrl = sp.getString("rtmpUrl", rtmpUrl);
                    startPublishAndRecord();
                }
            }
            // Starts the poll on every rebuild, including before beginLive.
            messageHandle.sendEmptyMessage(TAG_BEGIN);
        }
    }

    /**
     * Acts only after a pauseLive. Portrait, and landscape after leaving the app, restart the
     * camera and resume publishing unless the close panel is up; before beginLive portrait
     * restarts nothing. In landscape after a rotation, the restart is left to the rebuild whenever
     * another configuration change came during the stop.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isPausedDisconnect) {//当前状态被停止了
            isPausedDisconnect = false;
            if (radiobt_id == 1) {
                if (!isFirstLive) {
                    if (!isClosingLiveState) {
                        //开始进行发布流
                        continuePublishAndRecord();
                        // 开始采集视频
                        mPublisher.startCamera();
                    } else {
                        // 开始采集视频
                        mPublisher.startCamera();
                    }
                }
            } else {
                if (isFromHomeDown) {//从home回来
                    isFromHomeDown = false;
                    if (!isFirstLive) {
                        if (!isClosingLiveState) {
                            //开始进行发布流
                            continuePublishAndRecord();
                            // 开始采集视频
                            mPublisher.startCamera();
                        } else {
                            // 开始采集视频
                            mPublisher.startCamera();
                        }
                    }
                } else {//从屏幕换向回来
                    if (!onConfigCanCall) {//存在打断的情况

                        if (isFirstLive) {//还没点击直播按钮
                            //开始采集视频
                            mPublisher.startCamera();
                            // Before beginLive only the chat is reconnected, because no
                            // flying-word manager exists until a poll creates one.
                            refreshChatConnect();
                        } else {//点击直播按钮后

                            if (!isClosingLiveState) {
                                //开始进行发布流
                                continuePublishAndRecord();
                                // 开始采集视频
                                mPublisher.startCamera();
                            } else {
                                // 开始采集视频
                                mPublisher.startCamera();
                            }

                            //刷新飞屏websocket
                            refreshFlyingWordConnect();
                            //刷新聊天室websocket
                            refreshChatConnect();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the filter popup before the camera and stream are paused.
        FilterChoicePopupWindowUtil.getInstance().hideFilterChoicePopWindow();
        pauseLive();
    }

    private void pauseLive() {
        // Marks the stop so that onResume and onConfigurationChanged know a restart is pending.
        isPausedDisconnect = true;
        // Only a configuration change during this stop makes onResume leave the restart to it.
        onConfigCanCall = false;
        // Portrait keeps both sockets open across a stop. After beginLive it stops the stream, or
        // only the camera while the close panel is up.
        if (radiobt_id == 1) {//1为竖屏
            if (!isFirstLive) {
                if (!isClosingLiveState) {
                    //停止推流和保存
                    stopPublishAndSave();
                } else {
                    // 关闭摄像头
                    mPublisher.stopCamera();
                }
            }
        } else {//2为横屏
            if (isFromHomeDown) {//从home中断
                if (!isFirstLive) {
                    if (!isClosingLiveState) {
                        //停止推流和保存
                        stopPublishAndSave();
                    } else {
                        // 关闭摄像头
                        mPublisher.stopCamera();
                    }
                }
            } else {
                // The landscape rotation stop also closes both sockets, and the onResume rotation
                // branch reconnects them. Before beginLive only the camera is stopped.
                if (isFirstLive) {//还没点击直播按钮
                    //关闭摄像头
                    mPublisher.stopCamera();
                } else {//点击直播后
                    if (!isClosingLiveState) {
                        //停止推流和保存
                        stopPublishAndSave();
                    } else {
                        // 关闭摄像头
                        mPublisher.stopCamera();
                    }
                }
                //关闭弹幕websocket
                //关闭主持人聊天室webscoket
                closeConnect();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the shared popup helper before the activity is torn down, and puts back the
        // process-wide handler this screen replaced.
        FilterChoicePopupWindowUtil.getInstance().release();
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        super.onDestroy();
    }
}
