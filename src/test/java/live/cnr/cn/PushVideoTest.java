package live.cnr.cn;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import live.cnr.cn.activity.MainActivityNew;
import live.cnr.cn.activity.PushVideoActivity;
import live.cnr.cn.application.CNRApplication;
import live.cnr.cn.constant.EmergencyApiConstant;
import live.cnr.cn.utils.FlyingWordConnectManager;
import live.cnr.cn.utils.HostAndServerChatManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The video live (PushVideoActivity), from the login screen through the video tab, against the
 * stand-in station server; the studio and the audience are websocket clients in the task's rooms.
 */
@RunWith(RobolectricTestRunner.class)
public class PushVideoTest {
    private AppRunner app;
    private String taskId;
    private final List<Client> clients = new CopyOnWriteArrayList<>();

    @After
    public void closeClients() throws Exception {
        for (Client c : clients) {
            c.closeBlocking();
        }
        AppRunner.closeAll();
    }

    @Test
    public void videoLive() throws Exception {
        open("今天的现场直播", false);
        assertEquals("今天的现场直播", app.text("live_title_tv"));
        String chat = String.format(EmergencyApiConstant.WEBSOCKETURL, app.current.getIntent().getStringExtra("roomid"));
        Client studio = client(chat);
        begin();

        // chat with the studio, both ways
        app.type("msg_send_et", "现场已就位").click("msg_send_btn");
        assertTrue(app.until(() -> studio.got.toString().contains("现场已就位")));
        assertTrue(app.until(() -> app.text("msg_send_et").isEmpty() && "发送成功".equals(app.toast())));
        studio.send("{\"message\":\"请准备连线\",\"userName\":\"主编\"}");
        assertTrue(app.until(() -> "请准备连线".equals(app.text("presenter_message_et"))));
        // the audience's flying word
        audience();
        assertEquals("试音", word(0));
        // refresh keeps the open connections
        app.click("refresh_rl").pass(300);
        app.type("msg_send_et", "刷新后").click("msg_send_btn");
        assertTrue(app.until(() -> studio.got.toString().contains("刷新后")));

        // switches
        app.click("switch_denoise_rl");
        assertTrue(app.until(() -> app.view("denoise_im").isSelected() && "开启降噪".equals(app.toast())));
        app.click("switch_flying_word_rl").click("switch_message_rl");
        assertTrue(app.until(() -> shown("show_flying_word_rl") == View.GONE && shown("presenter_message_rl") == View.GONE));
        assertFalse(app.view("flying_word_im").isSelected() || app.view("message_im").isSelected());
        app.click("switch_beauty_rl");
        assertTrue(app.until(() -> app.view("beauty_switch") != null));
        app.click("beauty_switch");
        assertTrue(app.view("beauty_im").isSelected());
        app.click("beauty_switch");
        assertFalse(app.view("beauty_im").isSelected());

        // close: continue, then close for good
        app.click("live_close_rl");
        assertTrue(app.until(() -> shown("sure_close_btn") == View.VISIBLE && shown("rl_msg") == View.GONE));
        app.click("continue_live_btn");
        assertTrue(app.until(() -> shown("sure_close_btn") == View.INVISIBLE && shown("rl_msg") == View.VISIBLE));
        end();
        assertTrue(app.until(() -> liveState() == 4));
        // closed: only the studio and the audience are left in the rooms
        String words = query().getString("chat_room_id");
        assertTrue(app.until(() -> AppRunner.server().clients(chat) == 1 && AppRunner.server().clients(words) == 1));
    }

    /** Sockets closed while still connecting do not open afterwards, and no thread dies of it. */
    @Test
    public void socketsClosedWhileConnectingStayClosed() throws Exception {
        app = AppRunner.loggedIn();
        List<Throwable> crashes = AppRunner.recordCrashes();
        String chat = String.format(EmergencyApiConstant.WEBSOCKETURL, "999999");
        String words = "ws://" + URI.create(chat).getAuthority() + "/flyingword/999999";
        HostAndServerChatManager chatManager = new HostAndServerChatManager("999999", new HostAndServerChatManager.OnWebSocketStateListener() {
            public void onClosed(String msg) { }
            public void onError(String msg) { }
            public void onMessage(String s) { }
            public void onOpen(String msg) { }
        });
        FlyingWordConnectManager wordManager = new FlyingWordConnectManager(words, word -> { });
        chatManager.connectWebSocket();
        wordManager.connectWebsocket();
        chatManager.closeWebSocket();
        wordManager.closedConnect();
        app.pass(1000);
        assertEquals(0, AppRunner.server().clients(chat));
        assertEquals(0, AppRunner.server().clients(words));
        assertFalse(HostAndServerChatManager.isPresenterChatConnected());
        assertTrue(crashes.isEmpty());
    }

    /**
     * On a device already in landscape: a portrait live is built once (the turn to portrait does not
     * build it again, so one chat connection), and a landscape one is built at once (no turn comes).
     */
    @Test
    public void liveOnLandscapeDeviceIsBuiltOnce() throws Exception {
        app = AppRunner.loggedIn();
        RuntimeEnvironment.setQualifiers("+land");
        start("横屏设备", true);
        String chat = String.format(EmergencyApiConstant.WEBSOCKETURL, app.current.getIntent().getStringExtra("roomid"));
        assertTrue(app.until(HostAndServerChatManager::isPresenterChatConnected));
        app.pass(300);
        assertEquals(1, AppRunner.server().clients(chat));
        quit();

        RuntimeEnvironment.setQualifiers("+land");
        app.pass(2000); // the video tab drops a second begin within 2 s
        start("横屏设备", false);
        assertEquals("横屏设备", app.text("live_title_tv"));
        quit();
    }

    @Test
    public void taskEndedElsewhereClosesScreen() throws Exception {
        open("外部结束", false);
        begin();
        assertTrue(call(EmergencyApiConstant.ENDLIVETASK).contains("N00000"));
        app.pass(10000);
        assertTrue(app.until(() -> app.current instanceof MainActivityNew && ShadowToast.showedToast("直播已结束")));
    }

    /** Portrait titles over 6 characters keep 4, landscape ones over 16 keep 14; quitting ends the task. */
    @Test
    public void titlesAreShortened() throws Exception {
        open("一二三四五六七", true);
        assertEquals("一二三四...", app.text("live_title_tv"));
        quit();
        assertTrue(app.until(() -> liveState() == 4));
        app.pass(2000); // the video tab drops a second begin within 2 s
        start("一二三四五六七八九十一二三四五六七", false);
        assertEquals("一二三四五六七八九十一二三四...", app.text("live_title_tv"));
        quit();
    }

    /** The list keeps the newest 200 flying words. */
    @Test
    public void flyingWordsKeepNewest200() throws Exception {
        open("飞屏上限", false);
        begin();
        Client audience = audience();
        for (int i = 1; i <= 200; i++) {
            audience.send(flyingWord("w" + i));
        }
        assertTrue(app.until(() -> words() == 200 && "w1".equals(word(0))));
        assertEquals("w200", word(199));
        end();
    }

    /** Every 10 s state poll must not add another flying-word connection: each word shows once. */
    @Test
    public void flyingWordShowsOnceAfterPolls() throws Exception {
        open("飞屏轮询", false);
        begin();
        Client audience = audience();
        app.pass(11000);
        audience.send(flyingWord("只一次"));
        assertTrue(app.until(() -> words() > 1));
        app.pass(300); // a second copy would come right behind the first
        int words = words();
        end();
        assertEquals(2, words);
    }

    /** Logs in, types the title on the video tab and begins: the live screen opens. */
    private void open(String title, boolean portrait) throws Exception {
        app = AppRunner.loggedIn();
        start(title, portrait);
    }

    private void start(String title, boolean portrait) throws Exception {
        boolean asks = app.current.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
        app.click(portrait ? "portrait_tv" : "landscape_tv").type("title_et", title).click("begin_live");
        if (asks) {
            app.permissions(true);
        }
        assertTrue(app.until(() -> app.current instanceof PushVideoActivity));
        taskId = app.current.getIntent().getStringExtra("taskid");
    }

    private void begin() throws Exception {
        app.click("begin_live_btn");
        assertTrue(app.until(() -> "开始推流".equals(app.toast())));
        assertTrue(app.until(() -> "直播中".equals(app.text("live_state_tv"))));
    }

    /** Close, then confirm close, on a live begun. */
    private void end() throws Exception {
        app.click("live_close_rl");
        assertTrue(app.until(() -> shown("sure_close_btn") == View.VISIBLE));
        app.click("sure_close_btn");
        assertTrue(app.until(() -> app.current instanceof MainActivityNew && !HostAndServerChatManager.isPresenterChatConnected()));
    }

    /** The confirm dialog of a live not yet begun. */
    private void quit() throws Exception {
        app.click("live_close_rl");
        assertTrue(app.until(() -> app.view("button1") != null));
        app.click("button1");
        assertTrue(app.until(() -> app.current instanceof MainActivityNew && !HostAndServerChatManager.isPresenterChatConnected()));
    }

    /**
     * An audience client in the task's flying-word room: it sends a word until the screen shows it
     * (the screen joins the room once the first state reply is in).
     */
    private Client audience() throws Exception {
        Client audience = client(query().getString("chat_room_id"));
        final int[] tries = {0};
        assertTrue(app.until(() -> {
            if (words() == 0 && tries[0]++ % 10 == 0) {
                audience.send(flyingWord("试音"));
            }
            return words() > 0;
        }));
        return audience;
    }

    private static String flyingWord(String msg) throws Exception {
        return new JSONObject().put("msg", msg).put("uname", "网友").toString();
    }

    private RecyclerView list() {
        return (RecyclerView) app.current.findViewById(R.id.flying_word_rv);
    }

    private int words() {
        return list().getAdapter().getItemCount();
    }

    @SuppressWarnings("unchecked")
    private String word(int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list().getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list(), 0);
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.msg_tv)).getText().toString();
    }

    private int shown(String id) {
        return app.current.findViewById(app.current.getResources().getIdentifier(id, "id", app.current.getPackageName()))
                .getVisibility();
    }

    private JSONObject query() throws Exception {
        return new JSONObject(call(EmergencyApiConstant.QUERYLIVETASK)).getJSONArray("data").getJSONObject(0);
    }

    private int liveState() throws Exception {
        return query().getInt("live_state");
    }

    private String call(String url) throws Exception {
        return call(url, "id=" + taskId);
    }

    /** A gateway task call (form post) as the logged-in reporter. */
    static String call(String url, String form) throws Exception {
        return AppRunner.post(url, form + "&authorization=" + CNRApplication.getInstance().getAuthorization());
    }

    private Client client(String url) throws Exception {
        Client c = new Client(url);
        assertTrue(c.connectBlocking());
        clients.add(c);
        return c;
    }

    static class Client extends WebSocketClient {
        final List<String> got = new CopyOnWriteArrayList<>();

        Client(String url) throws Exception {
            super(new URI(url));
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            got.add(message);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}
