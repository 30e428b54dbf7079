/*
 * Runs a live video broadcast screen: it previews the camera, pushes the stream to an RTMP address
 * handed out by the server, and shows a presenter chat line and a scrolling list of audience
 * flying words over the preview. Launch parameters arrive through the intent built by
 * startActivity, and the layout, pusher and chat socket are then built once, either in onCreate or
 * on the first configuration change after the requested orientation applies. Pressing begin asks
 * the server to start the task; on success, pushing starts and a handler polls the task status
 * every ten seconds until a close path removes its message or the server reports state 4. Clicks
 * run on a small thread pool and hand view changes back to the UI thread with post, while HTTP and
 * socket callbacks set views directly. Closing goes through a confirm dialog before the broadcast
 * starts, or through continue and confirm-close buttons after it.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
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

import com.alivc.live.pusher.AlivcLivePushError;
import com.alivc.live.pusher.AlivcLivePushErrorListener;
import com.alivc.live.pusher.AlivcLivePushInfoListener;
import com.alivc.live.pusher.AlivcLivePushNetworkListener;
import com.alivc.live.pusher.AlivcLivePusher;
import com.alivc.live.pusher.AlivcPreviewOrientationEnum;
import com.alivc.live.pusher.AlivcResolutionEnum;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import live.cnr.cn.R;
import live.cnr.cn.adapter.FlyingWordAdapter;
import live.cnr.cn.application.CNRApplication;
import live.cnr.cn.bean.RoomMsg_State;
import live.cnr.cn.constant.ApiConstant;
import live.cnr.cn.entity.FlyingWord;
import live.cnr.cn.fragment.PushBeautyDialog;
import live.cnr.cn.inteface.MyCallBack;
import live.cnr.cn.parse.LiveParse;
import live.cnr.cn.utils.BackToLogin;
import live.cnr.cn.utils.CNRPushUtil;
import live.cnr.cn.utils.FlyingWordConnectManager;
import live.cnr.cn.utils.HostAndServerChatManager;
import live.cnr.cn.utils.Mlog;
import live.cnr.cn.utils.StatusBarUtil;
import live.cnr.cn.utils.XUtil;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.json.JSONException;
import org.json.JSONObject;

public class PushVideoActivity extends AppCompatActivity implements View.OnClickListener, HostAndServerChatManager.OnWebSocketStateListener, FlyingWordConnectManager.OnWebSocketStateListener {


    /**
     * Message id for the status polling loop; every stop path ends the loop by removing pending
     * messages with this id.
     */
    private static final int TAG_BEGIN = 0;
    //数据存储
    private SharedPreferences sp;


    /**
     * Poll interval in milliseconds: 10000 ms is the ten seconds between queryLiveTask calls.
     */
    private static final int DELAY = 10000;
    /**
     * Extra keys shared by startActivity, which writes them, and initData, which reads them back;
     * the two sides must use the same constants.
     */
    private static final String ROOM_ID_KEY = "roomid";
    private static final String TASK_ID_KEY = "taskid";
    private static final String RADIOBT_ID_KEY = "radiobtid";
    private static final String NAME_KEY = "name";
    private static final String RESOLUTION_KEY = "bitrate";
    private static final String TITLE_KEY = "title";

    /**
     * Stays true until the layout has been built, so onConfigurationChanged builds it at most once
     * even if the screen turns again.
     */
    private boolean firstConfigurationChange = true;
    /**
     * Five daemon worker threads that run every click handler off the UI thread; onDestroy shuts
     * the pool down.
     */
    ScheduledExecutorService mExecutorService = new ScheduledThreadPoolExecutor(5,
            new BasicThreadFactory.Builder().namingPattern("example-schedule-pool-%d").daemon(true).build());

    private RelativeLayout refreshRl;
    private HostAndServerChatManager chatManager;
    private FlyingWordConnectManager flyingWordConnectManager;

    private TextView holdSpaceTv;

    private ImageView switchBeautyIm;
    private RelativeLayout switchBeautyRl;
    private ImageView switchMessageIm;
    private RelativeLayout switchMessageRl;

    private RelativeLayout presenterMessageRl;

    private RelativeLayout switchCameraRl;


    private RelativeLayout switchDenoiseRl;
    private ImageView switchDenoiseIm;

    private RelativeLayout switchFlyingWordRl;
    private ImageView switchFlyingWordIm;

    private RelativeLayout showFlyingWordRl;
    private RecyclerView showFlyingWordRv;

    /**
     * Empty until the start-task request succeeds; startPush does nothing while it is empty, and
     * it is also the address returned when push authentication expires.
     */
    private String rtmpUrl = "";

    private String roomId;

    private String taskId;

    private String liveStateMsg;

    private int live_state;


    private TextView liveTitleTv;
    private TextView liveStateTv;

    private RelativeLayout closedLiveRl;

    private String title;

    private EditText sendMessageEt;
    private Button sendMessageBtn;
    private EditText presenterMessageEt;

    private String name;

    private boolean deNoise = false;

    private RelativeLayout sendMessageRl;
    private Button continueLiveBtn;
    private Button sureCloseLiveBtn;
    private Button beginLiveBtn;

    /**
     * Millisecond timestamp taken at begin and again at push start; it is only written to the log.
     */
    private double mark;

    /**
     * Resolution choice from the launcher: 1, 2 or 3 select 720P, 540P or 360P in initPusher, and
     * any other value falls back to 540P.
     */
    private int resolutionLevel;
    /**
     * 1 means portrait; any other value gives a landscape screen, and only 2 also sets a landscape
     * preview orientation on the pusher.
     */
    private int radiobtId;
    private SurfaceView mCameraView;

    /**
     * Current camera zoom, kept between 1 and the pusher's maximum zoom by onScale.
     */
    private float scaleFactor = 1f;

    private CNRPushUtil cnrPushUtil;
    private FlyingWordAdapter mAdapter;
    /**
     * Flying words in arrival order; filterData keeps it at no more than 200 entries.
     */
    private LinkedList<FlyingWord> wordList = new LinkedList<>();

    /**
     * True until beginLive runs; closedLive uses it to choose the exit dialog or the continue and
     * confirm-close buttons.
     */
    private boolean isFirstLive = true;
    private boolean isFlyingWordOn = true;
    private boolean isPresenterMessageOn = true;

    /**
     * Packs the six launch values under the key constants and starts this activity from the
     * caller.
     */
    public static void startActivity(Activity activity, String roomId, String taskId, int radiobtId, String name, int resolutionLevel, String title) {
        Intent intent = new Intent(activity, PushVideoActivity.class);
        intent.putExtra(ROOM_ID_KEY, roomId);
        intent.putExtra(TASK_ID_KEY, taskId);
        intent.putExtra(RADIOBT_ID_KEY, radiobtId);
        intent.putExtra(NAME_KEY, name);
        intent.putExtra(RESOLUTION_KEY, resolutionLevel);
        intent.putExtra(TITLE_KEY, title);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CNRApplication.getInstance().addActivity(this);
        // Keeps the display on for the whole broadcast, including while the broadcaster is not
        // touching it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Below API 21 the window goes fullscreen here, before any setContentView, because
        // requestWindowFeature has to run before content is added.
        if (Build.VERSION.SDK_INT < 21) {
            setFullcreen();
        }
        initData();
        // setOrientation and initPortraitContentView both read radiobtId, so initData must run
        // first. For radiobtId 1, or a device already in landscape, the layout is built right
        // away. Otherwise nothing is set here, and the first onConfigurationChanged call builds it.
        setOrientation();
        initPortraitContentView();
    }

    private void initPortraitContentView() {

        // Portrait launches need no turn, and a device already in landscape gets no configuration
        // change, so both cases build the layout now.
        if (radiobtId == 1 || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            initContentView();
            // Built once: the turn that may follow does not build it again.
            firstConfigurationChange = false;
        }
    }

    /**
     * Order matters: initView must run before initPusher, because initPusher attaches the surface
     * callback to mCameraView, which initView looks up.
     */
    private void initContentView() {
        setContentView(R.layout.activity_push_video);

        StatusBarUtil statusBarUtil = new StatusBarUtil();
        statusBarUtil.setStatusBar(this);


        initView();
        initPusher();
        initChatSocket();
    }


    private void initPusher() {
        cnrPushUtil = new CNRPushUtil();

        // Maps the launcher's level to an encoder resolution; for example level 3 gives 360P and
        // level 0 (the default when the extra is missing) gives 540P.
        switch (resolutionLevel) {
            case 1:
                cnrPushUtil.setResolution(AlivcResolutionEnum.RESOLUTION_720P);
                break;
            case 2:
                cnrPushUtil.setResolution(AlivcResolutionEnum.RESOLUTION_540P);

                break;
            case 3:
                cnrPushUtil.setResolution(AlivcResolutionEnum.RESOLUTION_360P);
                break;
            default:
                cnrPushUtil.setResolution(AlivcResolutionEnum.RESOLUTION_540P);
                break;
        }

        // For radiobtId values other than 1 and 2, no preview orientation is set and the pusher
        // keeps its own default.
        switch (radiobtId) {
            case 1:
                cnrPushUtil.setPreviewOrientation(AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT);//竖屏
                break;
            case 2:
                cnrPushUtil.setPreviewOrientation(AlivcPreviewOrientationEnum.ORIENTATION_LANDSCAPE_HOME_RIGHT);
                break;
        }
        // Initializes the pusher with the resolution and orientation set above, then attaches the
        // info, error and network listeners; the camera preview itself waits for surfaceCreated.
        cnrPushUtil.initPusher();

        cnrPushUtil.setLivePushInfoListener(mPushInfoListener);
        cnrPushUtil.setLivePushErrorListener(mPushErrorListener);
        cnrPushUtil.setLivePushNetworkListener(mPushNetworkListener);

        //预览画面回调
        mCameraView.getHolder().addCallback(mCallback);
    }


    //初始化聊天室
    private void initChatSocket() {
        // Without a room id no chat manager exists, so sendMessage reports the chat as
        // disconnected and refreshChatConnect does nothing.
        if (!TextUtils.isEmpty(roomId)) {
            chatManager = new HostAndServerChatManager(roomId, this);
            chatManager.connectWebSocket();
        }
    }


    //初始化UI
    private void initView() {
        holdSpaceTv = (TextView) findViewById(R.id.hold_space_tv);
        // On API 21 and up onCreate skips fullscreen, and this placeholder view is shown instead.
        if (Build.VERSION.SDK_INT >= 21) {
            holdSpaceTv.setVisibility(View.VISIBLE);
        }
        liveTitleTv = (TextView) findViewById(R.id.live_title_tv);
        liveStateTv = (TextView) findViewById(R.id.live_state_tv);

        closedLiveRl = (RelativeLayout) findViewById(R.id.live_close_rl);
        closedLiveRl.setOnClickListener(this);
        //直播标题
        if (!TextUtils.isEmpty(title)) {
            // The title is shortened to fit the orientation before display, and the status text
            // starts as a fixed ready message.
            String finalTitle = filterTitle(title);
            liveTitleTv.setText(finalTitle);
            liveStateTv.setText("准备上现场");
        }

        //摄像头切换
        switchCameraRl = (RelativeLayout) findViewById(R.id.switch_camera_rl);
        switchCameraRl.setOnClickListener(this);

        //预览降噪控制
        switchDenoiseRl = (RelativeLayout) findViewById(R.id.switch_denoise_rl);
        switchDenoiseIm = (ImageView) findViewById(R.id.denoise_im);
        // The denoise icon mirrors the deNoise flag, which starts false.
        switchDenoiseIm.setSelected(deNoise);
        switchDenoiseRl.setOnClickListener(this);


        //飞屏显示隐藏控制
        switchFlyingWordRl = (RelativeLayout) findViewById(R.id.switch_flying_word_rl);
        switchFlyingWordIm = (ImageView) findViewById(R.id.flying_word_im);
        // Starts selected to match isFlyingWordOn, which starts true.
        switchFlyingWordIm.setSelected(true);
        switchFlyingWordRl.setOnClickListener(this);

        //主持人动态显示隐藏控制
        switchMessageRl = (RelativeLayout) findViewById(R.id.switch_message_rl);
        switchMessageIm = (ImageView) findViewById(R.id.message_im);
        // Starts selected to match isPresenterMessageOn, which starts true.
        switchMessageIm.setSelected(true);
        switchMessageRl.setOnClickListener(this);

        //美颜控制
        switchBeautyRl = (RelativeLayout) findViewById(R.id.switch_beauty_rl);
        switchBeautyIm = (ImageView) findViewById(R.id.beauty_im);
        switchBeautyRl.setOnClickListener(this);


        //重新连接
        refreshRl = (RelativeLayout) findViewById(R.id.refresh_rl);
        refreshRl.setOnClickListener(this);

        presenterMessageRl = (RelativeLayout) findViewById(R.id.presenter_message_rl);
        presenterMessageEt = (EditText) findViewById(R.id.presenter_message_et);

        sendMessageRl = (RelativeLayout) findViewById(R.id.rl_msg);
        sendMessageEt = (EditText) findViewById(R.id.msg_send_et);
        sendMessageBtn = (Button) findViewById(R.id.msg_send_btn);
        sendMessageBtn.setOnClickListener(this);
        //视频预览
        mCameraView = (SurfaceView) findViewById(R.id.preview);

        beginLiveBtn = (Button) findViewById(R.id.begin_live_btn);
        beginLiveBtn.setOnClickListener(this);

        continueLiveBtn = (Button) findViewById(R.id.continue_live_btn);
        continueLiveBtn.setOnClickListener(this);

        sureCloseLiveBtn = (Button) findViewById(R.id.sure_close_btn);
        sureCloseLiveBtn.setOnClickListener(this);

        //弹幕
        showFlyingWordRl = (RelativeLayout) findViewById(R.id.show_flying_word_rl);
        showFlyingWordRv = (RecyclerView) findViewById(R.id.flying_word_rv);
        showFlyingWordRv.setLayoutManager(new LinearLayoutManager(this));
        // Adds 5 px above every flying word except the first.
        showFlyingWordRv.addItemDecoration(new SpaceItemDecoration(5));
        mAdapter = new FlyingWordAdapter(this);
        showFlyingWordRv.setAdapter(mAdapter);
        // Must run after mCameraView is assigned above, since it installs the touch listener on
        // that view.
        handleCameraViewTouch();

        //隐藏导航栏
        liveTitleTv.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    private void handleCameraViewTouch() {
        // Both detectors are built with the application context and kept in fields so the touch
        // listener below can feed them.
        mScaleDetector = new ScaleGestureDetector(CNRApplication.getInstance().getApplicationContext(), mScaleGestureDetector);
        mDetector = new GestureDetector(CNRApplication.getInstance().getApplicationContext(), mGestureDetector);
        mCameraView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Two or more fingers go to the pinch-zoom detector and a single finger goes to
                // the tap-to-focus detector, so each detector only sees the gestures it handles.
                if (event.getPointerCount() >= 2) {
                    if (mScaleDetector != null) {
                        mScaleDetector.onTouchEvent(event);
                    }

                } else if (event.getPointerCount() == 1) {
                    if (mDetector != null) {
                        mDetector.onTouchEvent(event);
                    }
                }
                // Returning false leaves the event unconsumed.
                return false;
            }

        });
    }

    private void setOrientation() {
        if (radiobtId == 1) {
            // Portrait for radiobtId 1; every other value requests landscape, which may trigger
            // the configuration change that builds the layout.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void setFullcreen() {
        // Removes the title bar and sets the fullscreen window flag; called only below API 21.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void initData() {
        Intent intent = getIntent();
        // If the intent is null every field keeps its default, radiobtId and resolutionLevel stay
        // 0, and sp is never set.
        if (intent != null) {
            roomId = intent.getStringExtra(ROOM_ID_KEY);
            taskId = intent.getStringExtra(TASK_ID_KEY);
            // Missing integer extras read as 0, which selects landscape and the 540P default.
            radiobtId = intent.getIntExtra(RADIOBT_ID_KEY, 0);
            name = intent.getStringExtra(NAME_KEY);
            resolutionLevel = intent.getIntExtra(RESOLUTION_KEY, 0);
            title = intent.getStringExtra(TITLE_KEY);

            sp = getSharedPreferences("SrsPublisher", MODE_PRIVATE);
        }
    }

    /**
     * Set by onPause so that onResume resumes pushing only after an earlier pause.
     */
    private boolean isPausedDisconnect = false;

    @Override
    protected void onResume() {
        super.onResume();
        Mlog.e("onResume");
        // Clears the flag first, so one pause produces at most one resume.
        if (isPausedDisconnect) {
            isPausedDisconnect = false;
            cnrPushUtil.resumeAsync();

        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        Mlog.e("onPause");
        // Every pause, including one caused by leaving the screen, pauses the pusher.
        isPausedDisconnect = true;
        pausePush();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown stops new clicks from being accepted while already queued tasks still run.
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            mExecutorService.shutdown();
        }
        // Releases the pusher after the click pool has been shut down.
        destoryPush();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Mlog.e("onConfigurationChanged");
        //横竖屏切换布局重绘
        if (firstConfigurationChange) {
            initContentView();
            firstConfigurationChange = false;
        }
    }

    //返回键关闭直播
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of a held back key opens the close flow; both branches return false
        // without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            closedLive();
            return false;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The view id is captured before the handoff; the switch below runs on a pool thread, and
        // any exception from a handler is caught and printed.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    switch (id) {
                        case R.id.switch_camera_rl:
                            swtichCamera();
                            break;
                        case R.id.msg_send_btn:
                            sendMessage();
                            break;
                        case R.id.refresh_rl:
                            refreshConnect();
                            break;
                        case R.id.live_close_rl:
                            closedLive();
                            break;
                        case R.id.begin_live_btn:
                            beginLive();
                            break;
                        case R.id.continue_live_btn:
                            continueLive();
                            break;
                        case R.id.sure_close_btn:
                            sureClosedLive();
                            break;
                        case R.id.switch_denoise_rl:
                            switchDenoise();
                            break;
                        case R.id.switch_flying_word_rl:
                            switchFlyingWord();
                            break;
                        case R.id.switch_message_rl:
                            switchPresenterMessage();
                            break;
                        case R.id.switch_beauty_rl:
                            switchBeauty();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * @Description 发送消息
     */
    private void sendMessage() {

        // Sending needs both a non-empty text and a non-empty sender name; otherwise nothing
        // happens, not even hiding the keyboard.
        String content = sendMessageEt.getEditableText().toString();
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(name)) {
            // The connection check is a static call on the chat manager class, and a null manager
            // (no room id) also counts as disconnected.
            if (chatManager != null && HostAndServerChatManager.isPresenterChatConnected()) {
                chatManager.sendMessage(content, name);
                // The input is cleared through post because this method runs on a click pool
                // thread.
                sendMessageEt.post(new Runnable() {
                    @Override
                    public void run() {
                        sendMessageEt.setText("");
                    }
                });
                showToast("发送成功");
            } else {
                showToast("聊天室已断开,请刷新！");
            }
            // The keyboard is hidden whether the send succeeded or the chat was disconnected.
            hideSoftKeyboard(this);

        }
    }


    /**
     * @Description 重新连接飞频和直播间
     */
    private void refreshConnect() {
        // Reconnects only the sockets that already exist: the flying word manager appears after
        // the first successful poll, and the chat manager only when a room id was given.
        refreshFlyingWordConnect();
        refreshChatConnect();
    }

    private void refreshFlyingWordConnect() {
        if (flyingWordConnectManager != null) {
            flyingWordConnectManager.connectWebsocket();
        }

    }


    private void refreshChatConnect() {
        if (chatManager != null) {
            chatManager.connectWebSocket();
        }
    }

    /**
     * @Description 开关美颜
     */
    private void switchBeauty() {
        Mlog.e("switchBeauty==");
        // The dialog starts from the icon's current selected state and works on the pusher
        // directly; mBeautyListener writes the new state back to the icon.
        PushBeautyDialog pushBeautyDialog = PushBeautyDialog.newInstance(switchBeautyIm.isSelected());
        pushBeautyDialog.setAlivcLivePusher(cnrPushUtil.getAlivcLivePusher());
        pushBeautyDialog.setBeautyListener(mBeautyListener);
        pushBeautyDialog.show(getSupportFragmentManager(), "beautyDialog");
    }


    /**
     * @Description 开关主持人信息
     */
    private void switchPresenterMessage() {
        // The flag, the icon and the panel visibility are changed together on the UI thread, so
        // the three stay in step.
        switchMessageIm.post(new Runnable() {
            @Override
            public void run() {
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
        });
    }

    /**
     * @Description 设置降噪开关
     */
    private void switchDenoise() {
        switchDenoiseIm.post(new Runnable() {
            @Override
            public void run() {
                // Toggles deNoise, updates the icon, shows which way it went, then passes the new
                // value to the pusher.
                if (deNoise) {
                    deNoise = false;
                    switchDenoiseIm.setSelected(deNoise);
                    Toast.makeText(PushVideoActivity.this, "关闭降噪", Toast.LENGTH_LONG).show();
                } else {
                    deNoise = true;
                    switchDenoiseIm.setSelected(deNoise);
                    Toast.makeText(PushVideoActivity.this, "开启降噪", Toast.LENGTH_LONG).show();
                }
                cnrPushUtil.setAudioDenoise(deNoise);
            }
        });

    }


    /**
     * @Description 飞屏的开关
     */
    private void switchFlyingWord() {
        switchFlyingWordIm.post(new Runnable() {
            @Override
            public void run() {
                // Hides or shows the flying word panel and flips the icon and flag together; words
                // keep arriving and being stored while it is hidden.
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
        });
    }


    /**
     * @Description 确认关闭直播按钮监听
     */
    private void sureClosedLive() {
        // Ends the task on the server, stops the status poll, closes both sockets and finishes;
        // unlike the dialog path, no status update is sent.
        endLiveTask();
        messageHandle.removeMessages(TAG_BEGIN);
        closeConnect();
        finish();
    }

    /**
     * @Description 继续直播按钮监听
     */
    private void continueLive() {

        // Undoes the confirm state from closedLive: the two buttons are hidden and the close
        // control and message bar come back.
        continueLiveBtn.post(new Runnable() {
            @Override
            public void run() {
                continueLiveBtn.setVisibility(View.INVISIBLE);
                sureCloseLiveBtn.setVisibility(View.INVISIBLE);
                closedLiveRl.setVisibility(View.VISIBLE);
                closedLiveRl.setClickable(true);
                sendMessageRl.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * @Description 动态显示隐藏的按钮设置
     */
    private void closedLive() {
        // Before the broadcast has begun a confirm dialog is shown; afterwards the screen switches
        // to the continue and confirm-close buttons instead.
        if (isFirstLive) {
            closedLiveRl.post(new Runnable() {
                @Override
                public void run() {
                    dialog();
                }
            });

        } else {
            hideSoftKeyboard(this);
            // The close control is hidden and made unclickable so it cannot be pressed again while
            // the choice is on screen.
            closedLiveRl.post(new Runnable() {
                @Override
                public void run() {
                    continueLiveBtn.setVisibility(View.VISIBLE);
                    sureCloseLiveBtn.setVisibility(View.VISIBLE);
                    closedLiveRl.setVisibility(View.INVISIBLE);
                    closedLiveRl.setClickable(false);
                    sendMessageRl.setVisibility(View.GONE);

                    beginLiveBtn.setVisibility(View.GONE);
                }
            });
        }
    }


    protected void dialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要退出视频直播?");
        builder.setTitle("提示");

        // Confirming sends status 3 without the login redirect, ends the task, stops polling,
        // closes both sockets and finishes.
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                changeLiveState(false, 3);
                endLiveTask();
                messageHandle.removeMessages(TAG_BEGIN);
                closeConnect();
                finish();
            }
        });

        // Cancel only dismisses the dialog and leaves the screen as it was.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * @Description 暂停推流
     */
    private void pausePush() {
        cnrPushUtil.pause();
    }


    /**
     * @Description 切换摄像头
     */
    private void swtichCamera() {
        cnrPushUtil.switchCamera();
    }


    /**
     * @Description 开始直播按钮响应事件
     */
    private void beginLive() {
        // Cleared before the task id check, so even with no task id the close flow switches to the
        // button form.
        isFirstLive = false;
        if (!TextUtils.isEmpty(taskId)) {
            mark = System.currentTimeMillis();
            Mlog.e("beginLive__mark==" + mark);
            // The begin button is hidden and the message bar shown once the start request has been
            // sent, before its answer arrives.
            startMessage();
            beginLiveBtn.post(new Runnable() {
                @Override
                public void run() {
                    beginLiveBtn.setVisibility(View.GONE);
                    sendMessageRl.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * @Description 开始直播
     */
    private void startMessage() {
        // Sends the task id and the app's authorization token to the start-task endpoint.
        Map<String, Object> map = new HashMap<>();
        String url = ApiConstant.STARTLIVETASK;
        map.put("id", taskId);
        map.put("authorization", CNRApplication.getInstance().getAuthorization());
        XUtil.Post(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Mlog.i("startLive==", result.toString());
                RoomMsg_State roomMsg_state = LiveParse.getLiveMsg(result);
                String code = roomMsg_state.getCode();
                String msg = roomMsg_state.getMsg();
                // N00000 saves the returned push address to preferences, starts pushing and sends
                // the first poll message immediately; E00401 tears down and returns to login; any
                // other code only shows the server message.
                if ("N00000".equals(code)) {
                    rtmpUrl = roomMsg_state.getLive_temp();
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("rtmpUrl", rtmpUrl);
                    // commit writes the preference synchronously before pushing starts.
                    editor.commit();
                    //开始推流
                    startPush();
                    //开始定时查询任务状态
                    messageHandle.sendEmptyMessage(TAG_BEGIN);
                } else if ("E00401".equals(code)) {
                    Toast.makeText(PushVideoActivity.this, msg, Toast.LENGTH_LONG).show();
                    finishAll();
                    CNRApplication.getInstance().exit();
                    BackToLogin.toLogin(PushVideoActivity.this);
                } else {
                    Toast.makeText(PushVideoActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    private void startPush() {

        //开始推流
        if (!TextUtils.isEmpty(rtmpUrl)) {
            // Pushing starts only when the start request supplied a non-empty address.
            mark = System.currentTimeMillis();
            Mlog.e("startPush__mark==" + mark);
            cnrPushUtil.startPushAysnc(rtmpUrl);
        }
    }

    //查询任务状态每隔10秒钟
    private Handler messageHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TAG_BEGIN:
                    queryLiveTask();
                    // Each poll schedules the next one 10000 ms later, so the loop runs until a
                    // removeMessages call with TAG_BEGIN.
                    messageHandle.sendEmptyMessageDelayed(TAG_BEGIN, DELAY);
                    break;
            }
        }
    };

    /**
     * @Description 查询直播任务状态
     */
    private void queryLiveTask() {
        Map<String, Object> map = new HashMap<>();
        String url = ApiConstant.QUERYLIVETASK;
        map.put("id", taskId);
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
                        // Only the first element of the data array is read, for its live state,
                        // state message and chat room id.
                        JSONObject dataobj = (JSONObject) obj.getJSONArray("data").get(0);
                        live_state = dataobj.getInt("live_state");
                        liveStateMsg = dataobj.optString("live_state_msg");
                        // The status text changes only when live_state_msg is non-empty.
                        if (!TextUtils.isEmpty(live_state + "") && !TextUtils.isEmpty(liveStateMsg)) {
                            changeShowLiveState(live_state, liveStateMsg);
                        }

                        String flyingWordAddress = dataobj.optString("chat_room_id");
                        // The flying word socket is created and connected once, on the first poll
                        // that returns a non-empty chat_room_id.
                        if (!TextUtils.isEmpty(flyingWordAddress) && flyingWordConnectManager == null) {
                            flyingWordConnectManager = new FlyingWordConnectManager(flyingWordAddress, PushVideoActivity.this);
                            flyingWordConnectManager.connectWebsocket();
                        }
                    } else if ("E00401".equals(code)) {
                        Toast.makeText(PushVideoActivity.this, msg, Toast.LENGTH_LONG).show();
                        finishAll();
                        CNRApplication.getInstance().exit();
                        BackToLogin.toLogin(PushVideoActivity.this);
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
     * Full teardown for an expired login: status 3 and task end are sent, polling stops, pushing
     * stops and both sockets close.
     */
    private void finishAll() {
        removeMessage();

        stopPush();
        closeConnect();
    }

    private void removeMessage() {

        // The status update passes false for isToLogin, so an E00401 reply to it does not start a
        // second teardown.
        changeLiveState(false, 3);
        endLiveTask();
        messageHandle.removeMessages(TAG_BEGIN);
    }

    //更新直播状态显示，状态为4时结束直播
    private void changeShowLiveState(int live_state, String liveState) {
        // State 4 shows the server message and leaves the screen; any other state only updates the
        // shortened status text.
        if (live_state == 4) {
            Toast.makeText(this, liveState, Toast.LENGTH_LONG).show();
            backToBeginLivePage();
        } else {
            String finalState = filterStateStr(liveState);
            liveStateTv.setText(finalState);
        }
    }

    //停止推流并关闭页面
    private void backToBeginLivePage() {
        // Stops polling, pushing and both sockets before finishing; no end-task request is sent on
        // this path.
        messageHandle.removeMessages(TAG_BEGIN);
        stopPush();
        closeConnect();
        finish();
    }


    private void closeConnect() {
        // One try covers both closes, so an exception from the chat socket also skips closing the
        // flying word socket.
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

    private void destoryPush() {
        cnrPushUtil.destory();
    }


    private void stopPush() {
        cnrPushUtil.stopPush();
    }

    private String filterStateStr(String liveState) {
        // Portrait keeps 5 characters once the text exceeds 6; landscape keeps 11 once it exceeds
        // 14. For example a 9-character state shows 5 characters plus "..." in portrait and stays
        // whole in landscape.
        if (liveState.length() > 6) {
            if (radiobtId == 1) {
                liveState = liveState.substring(0, 5) + "...";
            } else {
                if (liveState.length() > 14) {
                    liveState = liveState.substring(0, 11) + "...";
                }
            }

        }
        return liveState;
    }

    private String filterTitle(String title) {
        // Portrait keeps 4 characters once the title exceeds 6; landscape keeps 14 once it exceeds
        // 16. For example a 20-character title becomes 14 characters plus "..." in landscape.
        if (title.length() > 6) {

            if (radiobtId == 1) {
                title = title.substring(0, 4) + "...";
            } else {
                if (title.length() > 16) {
                    title = title.substring(0, 14) + "...";
                }
            }

        }
        return title;
    }

    private GestureDetector mDetector;
    private static final int FLING_MIN_DISTANCE = 50;
    private static final int FLING_MIN_VELOCITY = 0;
    private GestureDetector.OnGestureListener mGestureDetector = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        //点击屏幕,聚焦。
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The tap is turned into fractions of the view size; for example a tap at (540, 960)
            // on a 1080 by 1920 preview focuses at (0.5, 0.5). A zero-sized view is skipped to
            // avoid dividing by zero.
            if (cnrPushUtil != null && mCameraView.getWidth() > 0 && mCameraView.getHeight() > 0) {
                float x = e.getX() / mCameraView.getWidth();
                float y = e.getY() / mCameraView.getHeight();
                try {
                    cnrPushUtil.focusCameraAtAdjustedPoint(x, y, true);
                } catch (IllegalStateException e1) {
                }
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }
    };

    private ScaleGestureDetector mScaleDetector;
    private ScaleGestureDetector.OnScaleGestureListener mScaleGestureDetector = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (cnrPushUtil != null) {
                // Spreading the fingers adds 0.5 to the zoom and pinching removes 2, after which
                // it is clamped to 1 at the low end; for example from 2.0 a pinch gives 0, which
                // becomes 1.
                if (detector.getScaleFactor() > 1) {
                    scaleFactor += 0.5;
                } else {
                    scaleFactor -= 2;
                }
                if (scaleFactor <= 1) {
                    scaleFactor = 1;
                }
                try {
                    // The upper clamp uses the pusher's maximum zoom, and an IllegalStateException
                    // from the pusher leaves the zoom unchanged.
                    if (scaleFactor >= cnrPushUtil.getMaxZoom()) {
                        scaleFactor = cnrPushUtil.getMaxZoom();

                    }
                    cnrPushUtil.setZoom(scaleFactor);
                } catch (IllegalStateException e) {
                }

            }
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the detector go on to deliver onScale calls for this gesture.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    };


    @Override
    public void onOpen(String msg) {
        // Socket open, close, error and text messages all replace the presenter message field with
        // the given text.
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
        // Each new word is appended, the list is trimmed, handed to the adapter, and the view
        // scrolls to the newest entry.
        wordList.add(word);
        if (mAdapter != null && wordList.size() > 0) {
            filterData();
            mAdapter.setData(wordList);
            showFlyingWordRv.scrollToPosition(wordList.size() - 1);
        }
    }


    AlivcLivePushInfoListener mPushInfoListener = new AlivcLivePushInfoListener() {
        @Override
        public void onPreviewStarted(AlivcLivePusher pusher) {

        }

        @Override
        public void onPreviewStoped(AlivcLivePusher pusher) {

        }

        @Override
        public void onPushStarted(AlivcLivePusher pusher) {
            // Push state callbacks show short centered toasts through showToast, which posts to
            // the main looper.
            showToast("开始推流");
        }

        @Override
        public void onFirstAVFramePushed(AlivcLivePusher pusher) {

        }

        @Override
        public void onPushPauesed(AlivcLivePusher pusher) {
            showToast("暂停");
        }

        @Override
        public void onPushResumed(AlivcLivePusher pusher) {
            showToast("恢复");
        }

        @Override
        public void onPushStoped(AlivcLivePusher pusher) {
            showToast("停止推流");
        }

        @Override
        public void onPushRestarted(AlivcLivePusher pusher) {
            showToast("重启成功");
        }

        @Override
        public void onFirstFramePreviewed(AlivcLivePusher pusher) {

        }

        @Override
        public void onDropFrame(AlivcLivePusher pusher, int countBef, int countAft) {

        }

        @Override
        public void onAdjustBitRate(AlivcLivePusher pusher, int curBr, int targetBr) {

        }

        @Override
        public void onAdjustFps(AlivcLivePusher pusher, int curFps, int targetFps) {

        }
    };

    AlivcLivePushErrorListener mPushErrorListener = new AlivcLivePushErrorListener() {
        @Override
        public void onSystemError(AlivcLivePusher pusher, AlivcLivePushError error) {
            // Errors from the pusher are only logged; pushing is not stopped here.
            Mlog.e("系统错误：" + error.toString());
        }

        @Override
        public void onSDKError(AlivcLivePusher pusher, AlivcLivePushError error) {
            if (error != null) {
                Mlog.e("SDK错误：" + error.toString());
            }

        }
    };


    private void filterData() {
        if (wordList.size() > 200) {
            // Called after each add, so removing one head entry when the size reaches 201 keeps
            // the list at 200.
            wordList.remove(0);
        }
    }


    SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The preview is started only on the first surface creation; later recreations, such
            // as after a pause, do not start it again.
            if (firstCreateSurface) {
                cnrPushUtil.startPreviewAysnc(mCameraView);
                firstCreateSurface = false;
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    };


    AlivcLivePushNetworkListener mPushNetworkListener = new AlivcLivePushNetworkListener() {
        @Override
        public void onNetworkPoor(AlivcLivePusher pusher) {
            // A poor network opens a dialog that offers dismissal or a push reconnect.
            showNetWorkDialog("网络差，请退出或者重连");
        }

        @Override
        public void onNetworkRecovery(AlivcLivePusher pusher) {
            showToast("网络恢复");
        }

        @Override
        public void onReconnectStart(AlivcLivePusher pusher) {
            showToast("重连开始");
        }

        @Override
        public void onReconnectFail(AlivcLivePusher pusher) {
            showToast("重连失败");
        }

        @Override
        public void onReconnectSucceed(AlivcLivePusher pusher) {
            showToast("重连成功");
        }

        @Override
        public void onSendDataTimeout(AlivcLivePusher pusher) {
            showToast("发送数据超时");
        }

        @Override
        public void onConnectFail(AlivcLivePusher pusher) {
            showToast("连接失败");
        }

        @Override
        public void onConnectionLost(AlivcLivePusher pusher) {
            showToast("推流已断开");
        }

        @Override
        public String onPushURLAuthenticationOverdue(AlivcLivePusher pusher) {
            // When the push URL authentication expires, the same stored address is handed back to
            // the pusher.
            return rtmpUrl;
        }

        @Override
        public void onSendMessage(AlivcLivePusher pusher) {

        }

        @Override
        public void onPacketsLost(AlivcLivePusher pusher) {

        }
    };


    private PushBeautyDialog.BeautyListener mBeautyListener = new PushBeautyDialog.BeautyListener() {
        @Override
        public void onBeautySwitch(final boolean checked) {
            // Keeps the beauty icon in step with the switch in the beauty dialog.
            if (switchBeautyIm != null) {
                switchBeautyIm.setSelected(checked);
            }
        }
    };

    /**
     * Read by the surface callback so the camera preview is started only once.
     */
    private boolean firstCreateSurface = true;


    private void showToast(final String info) {
        if (info != null) {
            // A new handler on the main looper lets this be called from pool threads and SDK
            // callbacks alike; null text is ignored.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast mToast = Toast.makeText(PushVideoActivity.this, info, Toast.LENGTH_SHORT);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                }
            });
        }
    }

    private void showDialog(final String message) {
        if (message != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A non-cancelable error dialog whose only button destroys the pusher and
                    // finishes the screen.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(PushVideoActivity.this);
                    dialog.setTitle("错误提示");
                    dialog.setMessage(message);
                    dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            destoryPush();
                            finish();
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.show();
                }
            });
        }
    }


    /**
     * Shown on the main looper; the dismiss button takes no further action, while the reconnect
     * button asks the pusher to reconnect and ignores an IllegalStateException.
     */
    private void showNetWorkDialog(final String message) {
        if (message != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(PushVideoActivity.this);
                    dialog.setTitle("错误提示");
                    dialog.setMessage(message);
                    dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    dialog.setNeutralButton("重连", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                cnrPushUtil.reconnectPushAsync();
                            } catch (IllegalStateException e) {

                            }
                        }
                    });
                    dialog.show();
                }
            });
        }
    }


    /**
     * @Description 改变直播状态
     */
    private void changeLiveState(final boolean isToLogin, int state) {

        Map<String, Object> map = new HashMap<>();
        String url = ApiConstant.UPDATELIVETASKSTATUS;
        map.put("id", taskId);
        map.put("authorization", CNRApplication.getInstance().getAuthorization());
        // Sends the task id, the authorization token and the new status number to the status
        // update endpoint.
        map.put("status", state);
        XUtil.Post(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Mlog.i("changeLiveState", result.toString());

                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");
                    String msg = obj.getString("message");
                    // Success is silent; E00401 leads to teardown and login only when isToLogin is
                    // true, and any other code shows the server message.
                    if (!"N00000".equals(code)) {
                        if ("E00401".equals(code)) {
                            if (isToLogin) {
                                Toast.makeText(PushVideoActivity.this, msg, Toast.LENGTH_LONG).show();
                                finishAll();
                                CNRApplication.getInstance().exit();

                                BackToLogin.toLogin(PushVideoActivity.this);
                            }

                        } else {
                            Toast.makeText(PushVideoActivity.this, msg, Toast.LENGTH_LONG).show();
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

    /**
     * @Description 调用此接口通知平台本次直播已结束，对应具体的直播任务
     */
    private void endLiveTask() {

        Map<String, Object> map = new HashMap<>();
        String url = ApiConstant.ENDLIVETASK;
        map.put("id", taskId);
        map.put("authorization", CNRApplication.getInstance().getAuthorization());
        XUtil.Post(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Mlog.i("endLiveTask", result.toString());

                // The reply's code and message are read but not acted on, so a failed end request
                // shows nothing to the user; a reply that is not valid JSON only prints the
                // exception.
                try {
                    JSONObject obj = new JSONObject(result);
                    obj.getString("code");
                    obj.getString("message");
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


    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every child except the one at position 0 gets the gap above it, so the list has no
            // gap at its top.
            if (parent.getChildPosition(view) != 0) {
                outRect.top = space;
            }
        }
    }


    public void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // If no view currently has focus, the failing window token lookup throws, and the
            // exception is caught and printed.
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(activity
                        .getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
