/*
 * Tests that drive the logged-in home screen through AppRunner. Tapping the video or audio tab
 * swaps which option views can be found. Pressing begin_live checks permissions first and then the
 * title. It then creates a task and opens PushVideoActivity or LiveAudioActivity, with extras
 * built from the task. Most tests check the result twice: once through the started intent, and
 * once by querying the task on the server with the app's current authorization.
 */
package live.cnr.cn;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;

import live.cnr.cn.activity.LiveAudioActivity;
import live.cnr.cn.activity.LoginActivity;
import live.cnr.cn.activity.MainActivityNew;
import live.cnr.cn.activity.PushVideoActivity;
import live.cnr.cn.application.CNRApplication;
import live.cnr.cn.constant.ApiConstant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tabs, video and audio set-up, and the rules they rest on: the 2 s guard on the video
 * begin and E00401 sending the reporter back to login.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Grants the three permissions the begin button checks on the application shadow, so these
     * tests never see the permission prompt that permissions(...) would otherwise answer.
     */
    private static void grantAll(AppRunner app) {
        shadowOf(app.current.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO", "android.permission.CAMERA");
    }

    /**
     * Returns the raw reply text, so callers match a title substring instead of parsing JSON. It
     * needs a live login, because the authorization is read from CNRApplication at call time.
     */
    private static String query(String taskid) throws IOException {
        return AppRunner.post(ApiConstant.QUERYLIVETASK, "id=" + taskid + "&authorization="
                + CNRApplication.getInstance().getAuthorization());
    }

    /**
     * JUnit runs this after every test, even a failing one, so screens from one test are not
     * carried into the next.
     */
    @After
    public void closeScreens() throws Exception {
        AppRunner.closeAll();
    }

    @Test
    public void tabsQuitDialogAndPermissionResults() throws Exception {
        // The video tab is selected on arrival. landscape_tv exists only on the video tab and
        // high_level_tv only on the audio tab, so the null checks prove the other tab's views are
        // gone rather than hidden.
        final AppRunner app = AppRunner.loggedIn();
        assertTrue(app.view("video_tv").isSelected());
        assertNotNull(app.view("landscape_tv"));
        app.click("audio_tv");
        assertTrue(app.view("audio_tv").isSelected());
        assertFalse(app.view("video_tv").isSelected());
        assertNotNull(app.view("high_level_tv"));
        assertNull(app.view("landscape_tv"));
        app.click("video_tv");
        assertTrue(app.view("video_tv").isSelected());
        assertFalse(app.view("audio_tv").isSelected());
        assertNotNull(app.view("landscape_tv"));
        assertNull(app.view("high_level_tv"));

        // The first press refuses the permissions and gets the settings toast. The second press
        // grants them and then stops at the empty-title toast, which shows that permissions are
        // checked before the title.
        app.click("begin_live").permissions(false);
        assertEquals("请到设置-权限管理中开启所需权限", app.toast());
        app.click("begin_live").permissions(true);
        assertEquals("直播标题不能为空", app.toast());

        // Back on home asks for confirmation. button2, the negative button, only dismisses the
        // dialog, while button1, the positive one, finishes the activity.
        app.back();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("确定要退出应用?", message.getText().toString());
        app.click("button2");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(app.current.isFinishing());
        app.back().click("button1");
        assertTrue(app.current.isFinishing());
    }

    @Test
    public void videoSetUpCreatesTaskAndOpensPushScreen() throws Exception {
        final AppRunner app = AppRunner.loggedIn();
        // the push's pause and poor-network images, copied from the assets as the video tab opens
        for (String image : new String[]{"background_push", "poor_network", "background_push_land", "poor_network_land"}) {
            // File.length() is 0 for a missing file, so this check needs each image both present
            // and non-empty.
            assertTrue(new File(Environment.getExternalStorageDirectory(), "alivc_resource/" + image + ".png").length() > 0);
        }
        grantAll(app);
        app.click("begin_live");
        assertEquals("直播标题不能为空", app.toast());
        // Each choice belongs to a pair or trio of options, and selecting one clears the others in
        // its group.
        app.click("portrait_tv").click("beyond_level_tv").click("yes_save_video_tv");
        assertTrue(app.view("portrait_tv").isSelected());
        assertFalse(app.view("landscape_tv").isSelected());
        assertTrue(app.view("beyond_level_tv").isSelected());
        assertFalse(app.view("height_level_tv").isSelected());
        assertFalse(app.view("usual_level_tv").isSelected());
        assertTrue(app.view("yes_save_video_tv").isSelected());
        assertFalse(app.view("no_save_video_tv").isSelected());

        app.type("title_et", "现场连线").click("begin_live");
        assertTrue(app.until(() -> app.current instanceof PushVideoActivity));
        Intent intent = app.current.getIntent();
        String taskid = intent.getStringExtra("taskid");
        // The room id is 100000 plus the task id. For example, task id 7 gives roomid "100007".
        assertEquals(String.valueOf(100000 + Integer.parseInt(taskid)), intent.getStringExtra("roomid"));
        // With portrait and beyond-level chosen, the push screen receives radiobtid 1 and bitrate
        // 1.
        assertEquals(1, intent.getIntExtra("radiobtid", 0));
        assertEquals(1, intent.getIntExtra("bitrate", 0));
        assertEquals("张记者", intent.getStringExtra("name"));
        assertEquals("现场连线", intent.getStringExtra("title"));
        // Confirms the task holds the typed title on the server, not just in the intent.
        assertTrue(query(taskid).contains("\"title\":\"现场连线\""));
    }

    @Test
    public void audioSetUpCreatesTaskAndOpensAudioScreen() throws Exception {
        final AppRunner app = AppRunner.loggedIn();
        app.click("audio_tv");
        app.type("title_et", "电台连线").click("beyond_level_tv").click("yes_save_audio_tv");
        assertTrue(app.view("beyond_level_tv").isSelected());
        assertFalse(app.view("high_level_tv").isSelected());
        assertTrue(app.view("yes_save_audio_tv").isSelected());
        assertFalse(app.view("no_save_audio_tv").isSelected());

        // Here the permission prompt is answered as it appears, instead of the permissions being
        // granted beforehand.
        app.click("begin_live").permissions(true);
        assertTrue(app.until(() -> app.current instanceof LiveAudioActivity));
        Intent intent = app.current.getIntent();
        String taskid = intent.getStringExtra("taskid");
        assertEquals(String.valueOf(100000 + Integer.parseInt(taskid)), intent.getStringExtra("roomid"));
        // The beyond-level audio choice arrives as bitrate 125. The default of 1 for saveOrNot
        // makes a missing extra fail the check.
        assertEquals(125, intent.getIntExtra("bitrate", 0));
        assertEquals(0, intent.getIntExtra("saveOrNot", 1));
        assertEquals("张记者", intent.getStringExtra("name"));
        assertEquals("电台连线", intent.getStringExtra("title"));
        assertTrue(query(taskid).contains("\"title\":\"电台连线\""));
        // The state text changes only after the audio screen has started, so it is polled rather
        // than read once.
        assertTrue(app.until(() -> "直播中".equals(app.text("audio_live_state_tv"))));
    }

    /** Recreated (turned, or back after the process was killed), home keeps one fragment a tab and the reporter. */
    @Test
    public void recreatedHomeKeepsOneTabEach() throws Exception {
        final AppRunner app = AppRunner.loggedIn();
        grantAll(app);
        app.click("audio_tv");
        app.controller().recreate();
        // recreate() replaces the activity instance, so current must be taken from the controller
        // again before any view lookup.
        app.current = app.controller().get();
        // One fragment per tab. If restored fragments were joined by newly added ones, the count
        // would be higher.
        assertEquals(2, ((MainActivityNew) app.current).getSupportFragmentManager().getFragments().size());
        assertTrue(app.view("video_tv").isSelected());
        assertNotNull(app.view("landscape_tv"));
        assertNull(app.view("high_level_tv"));
        app.type("title_et", "重建").click("begin_live");
        assertTrue(app.until(() -> app.current instanceof PushVideoActivity));
        assertEquals("张记者", app.current.getIntent().getStringExtra("name"));
    }

    @Test
    public void twoVideoBeginsWithinTwoSecondsCreateOneTask() throws Exception {
        final AppRunner app = AppRunner.loggedIn();
        grantAll(app);
        app.type("title_et", "双击");
        View begin = app.view("begin_live");
        // Two clicks in a row fall well inside the 2 s guard, so only the first one should create
        // a task.
        begin.performClick();
        begin.performClick();
        assertTrue(app.until(() -> app.current instanceof PushVideoActivity));
        // Lets a second creation request, if one had been sent, reach the server before the
        // neighbours are queried.
        app.pass(1000);
        // Tasks are numbered in turn: a second one would sit next to the one on screen.
        int taskid = Integer.parseInt(app.current.getIntent().getStringExtra("taskid"));
        // For example, if task 12 is on screen, tasks 11 and 13 are queried and neither may carry
        // this title.
        assertFalse(query(String.valueOf(taskid - 1)).contains("双击"));
        assertFalse(query(String.valueOf(taskid + 1)).contains("双击"));
    }

    @Test
    public void staleLoginGoesBackToLogin() throws Exception {
        final AppRunner app = AppRunner.loggedIn();
        grantAll(app);
        // The reporter logs in again elsewhere, so the app's authorization is stale.
        AppRunner.post(ApiConstant.MAILLOGIN, "email=reporter%40example.com&password=secret1");
        Activity home = app.current;
        app.type("title_et", "过期").click("begin_live");
        assertTrue(app.until(() -> app.current instanceof LoginActivity));
        assertEquals("登录已过期，请重新登录", app.toast());
        // The home screen is finished, so Back from login cannot return to a home screen holding
        // the stale login.
        assertTrue(home.isFinishing());
    }
}
