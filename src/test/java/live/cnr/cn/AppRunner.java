package live.cnr.cn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import live.cnr.cn.activity.MainActivityNew;
import live.cnr.cn.utils.HostAndServerChatManager;
import stub.server.StationServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as a user would: starts the stand-in station server once, launches
 * the manifest's launcher, follows every activity the app starts, clicks and types by view id name,
 * and lets real time pass for the network while the main looper's clock moves with it.
 */
public class AppRunner {
    private static StationServer server;
    private static final List<AppRunner> OPEN = new ArrayList<>();
    /** The process's handler of uncaught exceptions before recordCrashes; closeAll puts it back. */
    private static Thread.UncaughtExceptionHandler processHandler;
    private static boolean recordingCrashes;
    public Activity current;
    private ActivityController<? extends Activity> controller;
    private final Deque<ActivityController<? extends Activity>> backStack = new ArrayDeque<>();
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    private int toasts;

    public static synchronized StationServer server() throws IOException {
        if (server == null) {
            server = StationServer.start(Integer.getInteger("station.http"), Integer.getInteger("station.ws"),
                    Integer.getInteger("station.rtmp"), "stubs/users.tsv");
        }
        return server;
    }

    public AppRunner() throws IOException {
        server();
        OPEN.add(this);
    }

    /**
     * Closes the screens every runner of this test left open, as leaving the app would, and waits for
     * the studio chat to close: its connected flag is static, so the next test's screen would not connect.
     */
    public static void closeAll() throws Exception {
        List<AppRunner> open = new ArrayList<>(OPEN);
        OPEN.clear();
        for (AppRunner app : open) {
            // a live screen connects its chat as it opens and closes it only through its own close
            // buttons: a test that ends elsewhere closes it here
            if (app.current != null && !app.current.isDestroyed() && app.view("presenter_message_et") != null) {
                app.until(HostAndServerChatManager::isPresenterChatConnected);
                ReflectionHelpers.<HostAndServerChatManager>getField(app.current, "chatManager").closeWebSocket();
            }
            while (app.current != null && !app.current.isDestroyed()) {
                app.current.finish();
                app.settle();
            }
            if (!app.until(() -> !HostAndServerChatManager.isPresenterChatConnected())) {
                throw new AssertionError("the studio chat stayed open");
            }
        }
        if (recordingCrashes) {
            Thread.setDefaultUncaughtExceptionHandler(processHandler);
            recordingCrashes = false;
        }
    }

    /** Makes the process's handler of uncaught exceptions one that records them, until closeAll. */
    public static List<Throwable> recordCrashes() {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        processHandler = Thread.getDefaultUncaughtExceptionHandler();
        recordingCrashes = true;
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        return crashes;
    }

    /** A thread of the app's process dies of an uncaught exception. */
    public static void crash() throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("崩溃");
        });
        thread.start();
        thread.join();
    }

    /** The app from its start, logged in by mail as the reporter: the home screen. */
    public static AppRunner loggedIn() throws Exception {
        AppRunner app = new AppRunner().launch();
        app.type("username", "reporter@example.com").type("password", "secret1").click("login");
        if (!app.until(() -> app.current instanceof MainActivityNew)) {
            throw new AssertionError("login failed: " + app.toast());
        }
        return app;
    }

    /** A form post to the station server, as another of its clients would make it. */
    public static String post(String url, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Starts the activity that the manifest names as the launcher. */
    public AppRunner launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        return start(main.setClassName(info.activityInfo.packageName, info.activityInfo.name));
    }

    @SuppressWarnings("unchecked")
    public AppRunner start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (controller != null && !current.isFinishing()) {
            backStack.push(controller.pause().stop());
        }
        controller = Robolectric.buildActivity(type, intent);
        current = controller.setup().get();
        settle();
        return this;
    }

    /** The screen's controller, for the system's turns, recreations, stops and resumes. */
    public ActivityController<? extends Activity> controller() {
        return controller;
    }

    public View view(String id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View found = null;
        if (dialog != null && dialog.isShowing()) {
            found = find(dialog.getWindow().getDecorView(), id);
        }
        return found != null ? found : find(current.getWindow().getDecorView(), id);
    }

    private View find(View root, String id) {
        int res = root.getResources().getIdentifier(id, "id", current.getPackageName());
        View found = res == 0 ? null : shown(root, res);
        res = root.getResources().getIdentifier(id, "id", "android");
        return found != null || res == 0 ? found : shown(root, res);
    }

    /** The view with that id that the user can see (hidden tab fragments hold the same ids). */
    private static View shown(View v, int id) {
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    public AppRunner click(String id) throws Exception {
        View v = view(id);
        if (v == null) {
            throw new IllegalArgumentException("no view " + id);
        }
        v.performClick();
        return settle();
    }

    public AppRunner type(String id, String text) throws Exception {
        ((TextView) view(id)).setText(text);
        return settle();
    }

    public AppRunner back() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
            return settle();
        }
        current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return settle();
    }

    /** Answers the system's permission dialog for the last request, as the user would. */
    public AppRunner permissions(boolean allow) throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            shadowOf(current.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return settle();
    }

    /** Lets the given real time pass, with the main looper's clock moving along. */
    public AppRunner pass(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
        }
        return this;
    }

    /** Waits, up to ten seconds of real time, until the condition holds. */
    public boolean until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            settle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private AppRunner settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        follow();
        return this;
    }

    /** Launches the activity the app last started and turns the screen as it asks, as the system would. */
    private void follow() throws Exception {
        if (current.isFinishing() && !current.isDestroyed()) {
            Activity finished = current;
            controller.pause().stop().destroy();
            while (!backStack.isEmpty() && controller.get().isFinishing()) {
                controller = backStack.pop();
            }
            if (!controller.get().isFinishing()) {
                current = controller.get();
                Integer requestCode = requestCodes.remove(finished);
                if (requestCode != null) {
                    shadowOf(current).callOnActivityResult(requestCode, shadowOf(finished).getResultCode(),
                            shadowOf(finished).getResultIntent());
                }
                controller.restart().resume();
            }
        }
        int wanted = current.getRequestedOrientation();
        String turn = wanted == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "land"
                : wanted == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? "port" : null;
        if (turn != null && current.getResources().getConfiguration().orientation
                != (turn.equals("land") ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT)) {
            RuntimeEnvironment.setQualifiers("+" + turn);
            controller.configurationChange();
        }
        ShadowActivity.IntentForResult forResult = shadowOf(current).getNextStartedActivityForResult();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(current.getPackageName())) {
            start(next);
            if (forResult != null) {
                requestCodes.put(current, forResult.requestCode);
            }
        }
        int shown = ShadowToast.shownToastCount();
        if (shown != toasts) {
            toasts = shown;
            System.out.println("toast: " + toast());
        }
    }

    /** Prints the visible views of the screen (and of a dialog on top): id, type and text. */
    public void show() {
        System.out.println("== " + current.getClass().getSimpleName() + (current.isFinishing() ? " (finishing)" : ""));
        print(current.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    private void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = v.getId() > 0 && (v.getId() >>> 24) != 0 ? safeName(v) : "";
        if (!id.isEmpty() || v instanceof TextView) {
            StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
            if (!id.isEmpty()) {
                line.append(" #").append(id);
            }
            if (v instanceof TextView) {
                TextView t = (TextView) v;
                line.append(" \"").append(t.getText()).append('"');
                if (t.getHint() != null && t.getText().length() == 0) {
                    line.append(" hint \"").append(t.getHint()).append('"');
                }
            }
            if (v.isSelected()) {
                line.append(" [selected]");
            }
            System.out.println(line);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent);
            }
        }
    }

    private static String safeName(View v) {
        try {
            return v.getResources().getResourcePackageName(v.getId()).equals(v.getContext().getPackageName())
                    ? v.getResources().getResourceEntryName(v.getId()) : "";
        } catch (RuntimeException e) {
            return "";
        }
    }
}
