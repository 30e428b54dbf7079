package live.cnr.cn;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here (see README): launches the manifest's launcher under Robolectric against the
 * stand-in station server and prints what the screen shows. -Dsteps="click login; wait 2000; show"
 * drives it further: click ID, type ID TEXT, sms ID PHONE (types the code the server sent to PHONE),
 * wait MILLIS, back, allow / deny (answers the permission dialog), show, and open ACTIVITY key=text key:=number
 * (starts a screen by its intent, as another app would).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRunner app = new AppRunner().launch();
        app.show();
        for (String step : System.getProperty("steps", "").split(";")) {
            String[] w = step.trim().split(" ", 3);
            if (w[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + step.trim());
            switch (w[0]) {
                case "click": app.click(w[1]); break;
                case "type": app.type(w[1], w.length > 2 ? w[2] : ""); break;
                case "sms": app.type(w[1], AppRunner.server().sentCode(w[2])); break;
                case "wait": app.pass(Long.parseLong(w[1])); break;
                case "open": app.start(intent(app, step.trim().split(" "))); break;
                case "back": app.back(); break;
                case "allow": app.permissions(true); break;
                case "deny": app.permissions(false); break;
                case "show": app.show(); break;
                default: throw new IllegalArgumentException("unknown step " + step);
            }
        }
    }

    private static Intent intent(AppRunner app, String[] w) {
        Intent intent = new Intent().setClassName(app.current, "live.cnr.cn.activity." + w[1]);
        for (int i = 2; i < w.length; i++) {
            String[] kv = w[i].split(":?=", 2);
            if (w[i].contains(":=")) {
                intent.putExtra(kv[0], Integer.parseInt(kv[1]));
            } else {
                intent.putExtra(kv[0], kv[1]);
            }
        }
        return intent;
    }
}
