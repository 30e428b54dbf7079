package live.cnr.cn;

import android.content.Intent;

import com.github.faucamp.simplertmp.RtmpHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.SocketException;
import java.util.List;

import live.cnr.cn.activity.LiveAudioActivity;
import live.cnr.cn.activity.MainActivityNew;
import live.cnr.cn.constant.EmergencyApiConstant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The audio live (LiveAudioActivity), from the login screen through the audio tab, against the
 * stand-in station server and the yasea publisher stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveAudioTest {
    private AppRunner app;
    private String taskId;

    @After
    public void closeScreens() throws Exception {
        AppRunner.closeAll();
    }

    @Test
    public void audioLive() throws Exception {
        open();
        app.view("phone_num_im").performClick();
        assertEquals(Intent.ACTION_CALL_BUTTON, shadowOf(app.current).peekNextStartedActivity().getAction());
        RtmpHandler.RtmpListener publisher = (RtmpHandler.RtmpListener) app.current;
        app.click("close_audio_live_im").click("button1");
        assertTrue(app.until(() -> app.current instanceof MainActivityNew
                && PushVideoTest.call(EmergencyApiConstant.QUERYLIVETASK, "id=" + taskId).contains("\"live_state\":4")));
        // the publisher's last word comes after the screen is gone
        publisher.onRtmpDisconnected();
    }

    /** While the screen is open a crash still reaches the process's handler, which closing gives back. */
    @Test
    public void crashesReachTheProcessHandler() throws Exception {
        List<Throwable> crashes = AppRunner.recordCrashes();
        Thread.UncaughtExceptionHandler recording = Thread.getDefaultUncaughtExceptionHandler();
        open();
        AppRunner.crash();
        assertEquals(1, crashes.size());
        app.click("close_audio_live_im").click("button1");
        assertTrue(app.until(() -> app.current instanceof MainActivityNew));
        assertSame(recording, Thread.getDefaultUncaughtExceptionHandler());
    }

    /**
     * The publisher reports a broken connection (the stand-in RTMP port never drops one, so the test
     * plays the publisher's callback): continue publishes again, whose connection polls the state at
     * once; end closes the screen.
     */
    @Test
    public void brokenPublishAsksToContinueOrEnd() throws Exception {
        open();
        RtmpHandler.RtmpListener publisher = (RtmpHandler.RtmpListener) app.current;
        publisher.onRtmpSocketException(new SocketException("Connection reset"));
        assertTrue(app.until(() -> app.view("button1") != null));
        PushVideoTest.call(EmergencyApiConstant.UPDATELIVETASKSTATUS, "id=" + taskId + "&status=3");
        app.click("button1");
        assertTrue(app.until(() -> "直播暂停".equals(app.text("audio_live_state_tv"))));
        publisher.onRtmpIOException(new IOException("Broken pipe"));
        assertTrue(app.until(() -> app.view("button2") != null));
        app.click("button2");
        assertTrue(app.until(() -> app.current instanceof MainActivityNew));
    }

    @Test
    public void taskEndedElsewhereClosesScreen() throws Exception {
        open();
        PushVideoTest.call(EmergencyApiConstant.ENDLIVETASK, "id=" + taskId);
        app.pass(10000);
        assertTrue(app.until(() -> app.current instanceof MainActivityNew && ShadowToast.showedToast("直播已结束")));
    }

    /** Logs in and begins an audio live: the task starts, the audio is published and the state shows. */
    private void open() throws Exception {
        app = AppRunner.loggedIn();
        app.click("audio_tv").type("title_et", "音频连线").click("begin_live").permissions(true);
        assertTrue(app.until(() -> app.current instanceof LiveAudioActivity));
        taskId = app.current.getIntent().getStringExtra("taskid");
        assertTrue(app.until(() -> "直播中".equals(app.text("audio_live_state_tv"))));
    }
}
