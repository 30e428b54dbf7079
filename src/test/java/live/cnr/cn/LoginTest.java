/*
 * Tests that start the app at the login screen through AppRunner and cover mail login, phone login
 * with a sent code, switching between the two forms, the video meeting link, Back, and
 * Validation.isMobile. A login counts as successful when MainActivityNew opens with the account's
 * userid and name extras. Remembered fields are checked by starting LoginActivity again after that
 * login.
 */
package live.cnr.cn;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import live.cnr.cn.activity.LoginActivity;
import live.cnr.cn.activity.MainActivityNew;
import live.cnr.cn.utils.Validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Mail login, phone login, login forms, video meeting link and Back, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void closeScreens() throws Exception {
        AppRunner.closeAll();
    }

    @Test
    public void mailLoginIsRemembered() throws Exception {
        // Empty fields are refused with a toast straight away, before any request is sent.
        final AppRunner app = new AppRunner().launch();
        app.click("login");
        assertEquals("请输入用户名和密码。", app.toast());
        app.type("username", "reporter@example.com").type("password", "wrong").click("login");
        // The wrong-password message comes back from the server asynchronously, so the toast is
        // polled.
        assertTrue(app.until(() -> "密码错误".equals(app.toast())));
        app.type("password", "secret1").click("login");
        assertTrue(app.until(() -> app.current instanceof MainActivityNew));
        // Mail login and phone login both reach the same account, userid "1".
        assertEquals("1", app.current.getIntent().getStringExtra("userid"));
        assertEquals("张记者", app.current.getIntent().getStringExtra("name"));

        // the mail is remembered, the password is not kept on the device
        app.start(new Intent(app.current, LoginActivity.class));
        assertEquals("reporter@example.com", app.text("username"));
        assertEquals("", app.text("password"));
        // The whole "login_info" preferences map is turned into a string and searched, so the
        // password must not appear under any key.
        assertFalse(app.current.getSharedPreferences("login_info", 0).getAll().toString().contains("secret1"));
    }

    @Test
    public void phoneLoginWithSentCode() throws Exception {
        final AppRunner app = new AppRunner().launch();
        // A ten-digit number is refused locally, and no code is requested for it.
        app.click("login_phone_tv").type("phone_username", "1380013800").click("get_phone_key_tv");
        assertEquals("手机号格式不正确", app.toast());
        app.type("phone_username", "13800138000").click("get_phone_key_tv");
        // The countdown shows 60秒 and disables the button as soon as it is pressed, before the
        // reply toast arrives. After 1000 ms of simulated time it reads 59秒.
        assertEquals("60秒", app.text("get_phone_key_tv"));
        assertFalse(app.view("get_phone_key_tv").isEnabled());
        assertTrue(app.until(() -> "获取成功".equals(app.toast())));
        app.pass(1000);
        assertEquals("59秒", app.text("get_phone_key_tv"));

        // sentCode reads back the code the server issued for this number, so the test needs no
        // fixed code.
        app.type("phone_password", AppRunner.server().sentCode("13800138000")).click("login");
        assertTrue(app.until(() -> app.current instanceof MainActivityNew));
        assertEquals("1", app.current.getIntent().getStringExtra("userid"));
        assertEquals("张记者", app.current.getIntent().getStringExtra("name"));
        // The phone number is remembered in the same way as the mail address.
        app.start(new Intent(app.current, LoginActivity.class)).click("login_phone_tv");
        assertEquals("13800138000", app.text("phone_username"));
    }

    @Test
    public void loginFormsVideoMeetingAndBack() throws Exception {
        AppRunner app = new AppRunner().launch();
        app.click("login_phone_tv");
        // Only one of the two forms can be found at a time.
        assertNull(app.view("mail_login_rl"));
        assertNotNull(app.view("phone_login_rl"));
        app.click("login_mail_tv");
        assertNotNull(app.view("mail_login_rl"));
        assertNull(app.view("phone_login_rl"));

        // No Vidyo app; only a browser answers the store page. The runner drops intents of other
        // apps, so the link is clicked directly and the started intent looked at before it settles.
        Application context = RuntimeEnvironment.getApplication();
        Uri store = Uri.parse("https://sj.qq.com/myapp/detail.htm?apkName=com.vidyo.VidyoClient");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        // The browser is registered for the store intent. checkActivities(true) makes starting an
        // intent that nothing resolves throw, so the click proves the store link resolves.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, store), browser);
        shadowOf(context).checkActivities(true);
        app.view("to_video_meeting_tv").performClick();
        assertEquals("请先下载VidyoMobile", app.toast());
        Intent started = shadowOf(context).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(store, started.getData());

        // Back on the login screen finishes it directly, with no confirmation dialog.
        app.back();
        assertTrue(app.current.isFinishing());
    }

    @Test
    public void phoneLoginErrorCodesShowServerMessage() throws Exception {
        final AppRunner app = new AppRunner().launch();
        // Each number gets its own server reply. 13700137000 fails the code request and is
        // reported as unregistered at login, and 13900139000 gets a wrong-code reply. Each message
        // is shown as a toast and the login screen stays open.
        app.click("login_phone_tv").type("phone_username", "13700137000").click("get_phone_key_tv");
        assertTrue(app.until(() -> "获取失败，请重新获取".equals(app.toast())));
        app.type("phone_password", "000000").click("login");
        assertTrue(app.until(() -> "该手机号未注册".equals(app.toast())));
        app.type("phone_username", "13900139000").click("login");
        assertTrue(app.until(() -> "验证码错误".equals(app.toast())));
        assertTrue(app.current instanceof LoginActivity);
    }

    @Test
    public void isMobileTakesElevenDigitMainlandNumbers() {
        // Accepted numbers are eleven digits starting 13 or 19. A number starting 12 or 2, ten or
        // twelve digits long, or containing a letter is refused.
        assertTrue(Validation.isMobile("13800138000"));
        assertTrue(Validation.isMobile("19912345678"));
        assertFalse(Validation.isMobile("12800138000"));
        assertFalse(Validation.isMobile("23800138000"));
        assertFalse(Validation.isMobile("1380013800"));
        assertFalse(Validation.isMobile("138001380001"));
        assertFalse(Validation.isMobile("1380013800a"));
    }
}
