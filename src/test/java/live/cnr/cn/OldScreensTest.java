package live.cnr.cn;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import live.cnr.cn.activity.LiveActivityLand;
import live.cnr.cn.activity.LiveVideoActivity;
import live.cnr.cn.activity.MainActivity;
import live.cnr.cn.activity.MessageActivity;
import live.cnr.cn.activity.PermissionsActivity;
import live.cnr.cn.activity.PushAudioActivity;
import live.cnr.cn.application.CNRApplication;
import live.cnr.cn.constant.EmergencyApiConstant;
import live.cnr.cn.service.LiveService;
import live.cnr.cn.utils.HostAndServerChatManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older screens (MainActivity, MessageActivity, LiveVideoActivity, LiveActivityLand,
 * PushAudioActivity) and LiveService, reached by their intents after a mail login.
 */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {
    private static final String TITLE = "两会特别报道现场连线"; // 10 characters

    /** Calls a gateway endpoint with the logged-in authorization and returns the task in its reply. */
    private static JSONObject task(String url, String params) throws Exception {
        String reply = AppRunner.post(url, params + "&authorization=" + CNRApplication.getInstance().getAuthorization());
        return new JSONObject(reply).getJSONArray("data").getJSONObject(0);
    }

    private static JSONObject createTask() throws Exception {
        return task(EmergencyApiConstant.CREATELiveTask, "title=" + URLEncoder.encode(TITLE, "UTF-8"));
    }

    private static int state(String taskid) throws Exception {
        return task(EmergencyApiConstant.QUERYLIVETASK, "id=" + taskid).getInt("live_state");
    }

    private static Intent live(AppRunner app, Class<?> screen, JSONObject task, int radiobtId) throws Exception {
        return new Intent(app.current, screen).putExtra("taskid", task.getString("id"))
                .putExtra("roomid", task.getString("live_room_id")).putExtra("title", TITLE)
                .putExtra("name", "张记者").putExtra("radiobt_id", radiobtId).putExtra("saveOrNot", 0);
    }

    /** Begins the live and waits until the publisher is connected to the task's RTMP URL, the poll shows 直播中 and the chat is open. */
    private static void begin(AppRunner app, JSONObject task) throws Exception {
        app.click("begin_live_btn");
        assertTrue(app.until(() -> ReflectionHelpers.<Boolean>getField(app.current, "isLiveConnected")));
        assertEquals(task.getString("live_rtmp"), app.current.getSharedPreferences("SrsPublisher", 0)
                .getString("rtmpUrl", null));
        assertTrue(app.until(() -> app.text("live_state_tv").equals("直播中")));
        assertNull(app.view("begin_live_btn"));
        assertTrue(app.until(() -> app.text("presenter_message_et").equals("聊天室连接成功!")));
    }

    /** Quits the live screen through its dialog, its chat open first and closed after, so no test leaves a socket open. */
    private static void quit(AppRunner app) throws Exception {
        Activity live = app.current;
        assertTrue(app.until(() -> app.text("presenter_message_et").equals("聊天室连接成功!")));
        app.back().click("button1");
        assertTrue(live.isFinishing());
        assertTrue(app.until(() -> !HostAndServerChatManager.isPresenterChatConnected()));
    }

    @After
    public void closeScreens() throws Exception {
        AppRunner.closeAll();
    }

    @Test
    public void oldHomeCreatesTaskOpensMessagesAndAsksPermissions() throws Exception {
        AppRunner app = AppRunner.loggedIn();
        String userid = CNRApplication.getInstance().getUserid();
        Intent home = new Intent(app.current, MainActivity.class).putExtra("userid", userid).putExtra("name", "张记者");
        Activity main = app.start(home).current;
        assertEquals("记者：张记者", app.text("home_name"));

        app.click("home_msg_layout");
        assertTrue(app.current instanceof MessageActivity);
        assertEquals(userid, app.current.getIntent().getStringExtra("userid"));

        // back on the home screen without the permissions: the permissions screen asks, the user refuses
        app.click("msg_back");
        assertEquals(main, app.current);
        app.click("home_live_btn");
        Activity permissions = app.current;
        assertTrue(permissions instanceof PermissionsActivity);
        app.permissions(false);
        assertTrue(permissions.isFinishing());
        assertEquals(PermissionsActivity.PERMISSIONS_DENIED, shadowOf(permissions).getResultCode());
        shadowOf(main).receiveResult(permissions.getIntent(), shadowOf(permissions).getResultCode(), null);
        assertTrue(main.isFinishing());

        // with the permissions granted: empty fields are refused, filled ones create the task
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        app.start(home).type("home_title_et", TITLE).click("home_live_btn");
        assertEquals("直播信息不能为空", app.toast());
        app.type("home_content_et", "记者在会场外连线").click("home_live_btn");
        assertTrue(app.until(() -> app.current instanceof LiveVideoActivity));
        String taskid = app.current.getIntent().getStringExtra("taskid");
        assertEquals(String.valueOf(100000 + Integer.parseInt(taskid)), app.current.getIntent().getStringExtra("roomid"));
        assertEquals(1, state(taskid));
        quit(app);

        // a creation the server refuses shows its message and opens no live screen
        app.start(new Intent(home).putExtra("userid", "9")).type("home_title_et", TITLE)
                .type("home_content_et", "记者在会场外连线").click("home_live_btn");
        assertTrue(app.until(() -> "用户不存在".equals(app.toast())));
        app.pass(300);
        assertTrue(app.current instanceof MainActivity);
    }

    @Test
    public void messagesShowEditorAndReporterAndSendOne() throws Exception {
        AppRunner app = AppRunner.loggedIn();
        Intent messages = new Intent(app.current, MessageActivity.class)
                .putExtra("userid", CNRApplication.getInstance().getUserid());
        app.start(messages);
        assertTrue(app.until(() -> !app.text("msg_editor_content").isEmpty()));
        assertEquals("张记者，今天的直播请提前十分钟进入演播室连线。", app.text("msg_editor_content"));
        assertEquals("张记者已到达现场，随时可以连线。", app.text("msg_reporter_content"));
        assertEquals("主编：值班主编", app.text("msg_editor_tv"));
        assertEquals("记者：张记者", app.text("msg_reporter_tv"));

        app.type("msg_send_et", "信号已调试好").click("msg_send_btn");
        assertEquals("", app.text("msg_send_et"));
        assertTrue(app.until(() -> "发送成功".equals(app.toast())));
        assertEquals("信号已调试好", app.text("msg_reporter_content"));
        // stored on the server: a new visit shows it as the reporter's message
        app.start(messages);
        assertTrue(app.until(() -> app.text("msg_reporter_content").equals("信号已调试好")));
    }

    /** A reporter who has sent nothing has the editor's message alone; with no messages nothing is sent. */
    @Test
    public void messagesWithoutReporterMessageOrWithNone() throws Exception {
        AppRunner app = AppRunner.loggedIn();
        app.start(new Intent(app.current, MessageActivity.class).putExtra("userid", "2"));
        assertTrue(app.until(() -> !app.text("msg_editor_content").isEmpty()));
        assertEquals("主编：值班主编", app.text("msg_editor_tv"));
        assertEquals("记者：李记者", app.text("msg_reporter_tv"));
        assertEquals("", app.text("msg_reporter_content"));
        app.type("msg_send_et", "马上出发").click("msg_send_btn");
        assertTrue(app.until(() -> "马上出发".equals(app.text("msg_reporter_content"))));

        // no such reporter: the reply holds no message, and the text stays unsent
        app.start(new Intent(app.current, MessageActivity.class).putExtra("userid", "9"));
        app.pass(500);
        app.type("msg_send_et", "有人吗").click("msg_send_btn");
        assertEquals("有人吗", app.text("msg_send_et"));
    }

    @Test
    public void oldVideoLivePublishesRecordsAndSwitchesFilterBeautyAndMic() throws Exception {
        AppRunner app = AppRunner.loggedIn();
        JSONObject task = createTask();
        app.start(live(app, LiveVideoActivity.class, task, 1));
        assertEquals("两会特别...", app.text("live_title_tv"));

        app.click("switch_sound_rl");
        assertFalse(app.view("sound_im").isSelected());
        assertEquals("关闭话筒", app.toast());
        app.click("switch_sound_rl");
        assertTrue(app.view("sound_im").isSelected());

        // beauty and filters share the camera filter: choosing one turns the other off
        app.click("switch_beauty_rl");
        assertTrue(app.view("beauty_im").isSelected());
        app.click("switch_filter_rl");
        PopupWindow pop = shadowOf(app.current.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        RecyclerView filters = pop.getContentView().findViewById(R.id.filter_rv);
        app.pass(100);
        filters.findViewHolderForAdapterPosition(1).itemView.performClick(); // 1 is NATURE
        assertTrue(app.view("filter_im").isSelected());
        assertFalse(app.view("beauty_im").isSelected());
        app.click("switch_beauty_rl");
        assertFalse(app.view("filter_im").isSelected());

        begin(app, task);
        app.pass(300); // recording starts 200 ms after publishing
        File record = new File(ReflectionHelpers.<String>getField(app.current, "recPath"));
        assertTrue(record.getName().startsWith(TITLE));
        assertTrue(record.length() > 0);

        // close: the stream pauses (state 3), then the confirmation ends the task
        app.click("live_close_rl").pass(300);
        assertNotNull(app.view("continue_live_btn"));
        assertTrue(app.until(() -> state(task.getString("id")) == 3));
        Activity live = app.current;
        app.click("sure_close_btn");
        assertTrue(live.isFinishing());
        assertTrue(app.until(() -> state(task.getString("id")) == 4 && !HostAndServerChatManager.isPresenterChatConnected()));
    }

    /**
     * Built on the turn; the 10 s polls keep one flying-word connection; later configuration changes
     * rebuild the screen and let the old publisher go; a stop and resume with no change between (the
     * screen locked and unlocked) brings the live back; while the screen is open a crash still reaches
     * the process's handler, which closing gives back.
     */
    @Test
    public void landscapeLiveBuildsOnTurnPublishesAndQuits() throws Exception {
        List<Throwable> crashes = AppRunner.recordCrashes();
        Thread.UncaughtExceptionHandler recording = Thread.getDefaultUncaughtExceptionHandler();
        AppRunner app = AppRunner.loggedIn();
        JSONObject task = createTask();
        app.start(live(app, LiveActivityLand.class, task, 2));
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, app.current.getResources().getConfiguration().orientation);
        assertEquals(TITLE, app.text("live_title_tv"));

        begin(app, task);
        app.pass(10500);
        assertEquals(1, AppRunner.server().clients(task.getString("chat_room_id")));
        AppRunner.crash();
        assertEquals(1, crashes.size());

        Object first = ReflectionHelpers.getField(app.current, "mPublisher");
        app.controller().configurationChange();
        app.controller().configurationChange();
        assertNull(ReflectionHelpers.getField(first, "socket"));
        assertFalse(ReflectionHelpers.<Boolean>getField(first, "cameraOn"));

        app.controller().pause().stop();
        assertTrue(app.until(() -> !HostAndServerChatManager.isPresenterChatConnected()));
        app.controller().restart().resume();
        assertTrue(app.until(HostAndServerChatManager::isPresenterChatConnected));
        assertTrue(ReflectionHelpers.<Boolean>getField(ReflectionHelpers.getField(app.current, "mPublisher"), "cameraOn"));

        quit(app);
        assertTrue(app.until(() -> state(task.getString("id")) == 4));
        assertSame(recording, Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void liveServiceBroadcastsTheTaskState() throws Exception {
        AppRunner app = AppRunner.loggedIn();
        JSONObject task = createTask();
        String taskid = task.getString("id");
        task(EmergencyApiConstant.STARTLIVETASK, "id=" + taskid);
        final List<Integer> states = new ArrayList<>();
        CNRApplication.getInstance().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getIntExtra("live_state", -1));
            }
        }, new IntentFilter("com.CNR.administrator.cnrlive.service"));

        Intent start = new Intent().putExtra("taskid", taskid);
        ServiceController<LiveService> service = Robolectric.buildService(LiveService.class, start).create();
        // the first start's id is 1, START_STICKY's value: returned, a killed service would come
        // back with no intent and no taskid
        assertEquals(Service.START_REDELIVER_INTENT, service.get().onStartCommand(start, 0, 1));
        assertTrue(app.until(() -> states.contains(2)));
        // it polls again ten seconds later and tells the new state
        task(EmergencyApiConstant.UPDATELIVETASKSTATUS, "id=" + taskid + "&status=3");
        app.pass(10000);
        assertTrue(app.until(() -> states.contains(3)));
        service.destroy();
    }

    @Test
    public void pushAudioScreenOpens() throws Exception {
        AppRunner app = new AppRunner();
        app.start(new Intent(CNRApplication.getInstance(), PushAudioActivity.class));
        assertTrue(app.current instanceof PushAudioActivity);
        assertFalse(app.current.isFinishing());
    }
}
