// The start command: runs the app in its host (Robolectric) against the backend stand-in, the way Android
// starts it, and shows a person what is on the screen. Not a test (its name ends in no "Test"), so plain
// `mvn -B test` leaves it out; run it with
//   mvn -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
// Options (-D…): host.taps   texts the person taps, in order, each once the screen shows it
//                            (default "同意": accept the agreement on first start; "不同意" refuses it)
//                host.login  mobile/password of a resident of the seed who logs in once the home page shows
//                            (default 13800000001/wang1001; empty: stay a visitor)
//                host.port   port of the stand-in on 127.0.0.1 (default: any free port)
//                host.seed   the stand-in's data file (default stubs/server/seed.json)
// Screenshots go to target/host/.
package host;

import android.app.Activity;

import backend.Backend;

import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.ui.main.MainActivity;
import com.quadevio.aijiaxiaomei.util.ITianLuoUtil;
import com.quadevio.aijiaxiaomei.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    private static final long SETTLE_MS = 3000;
    private static final long TIMEOUT_MS = 60_000;

    private Device device;
    private int shot;
    private String lastScreen = "";

    @Test
    public void run() throws Exception {
        Backend backend = Backend.start(System.getProperty("host.seed", Backend.SEED),
                Integer.getInteger("host.port", 0));
        try {
            backend.setVerbose(true);
            System.out.println("[host] backend stand-in at " + backend.base());
            // the app's server setting (res/values/config.xml server_root) now names the stand-in
            StringUtils.serverRoot = backend.base();

            device = new Device();
            List<String> taps = new ArrayList<>();
            for (String t : System.getProperty("host.taps", "同意").split(",")) {
                if (!t.trim().isEmpty()) {
                    taps.add(t.trim());
                }
            }
            System.out.println("[host] starting the launcher activity");
            device.launch();
            settle();
            for (String t : taps) {
                device.runUntil(() -> device.visibleTexts().contains(t), 10_000);
                if (!device.tapText(t)) {
                    System.out.println("[host] nothing on the screen says \"" + t + "\"");
                    continue;
                }
                System.out.println("[host] the person taps \"" + t + "\"");
                settle();
            }

            String login = System.getProperty("host.login", "13800000001/wang1001");
            if (!device.ended() && !login.isEmpty() && AppConfig.getInstance().getUid() <= 0) {
                Activity main = device.runUntilShown(MainActivity.class, TIMEOUT_MS);
                settle();
                if (main != null) {
                    String[] mp = login.split("/", 2);
                    System.out.println("[host] the person logs in as " + mp[0]);
                    ITianLuoUtil.login(main, mp[0], mp.length > 1 ? mp[1] : "");
                    settle();
                }
            }
            System.out.println("[host] done; screenshots in target/host/");
        } finally {
            backend.stop();
        }
    }

    /** Runs until the screen stops changing for SETTLE_MS (fake time), showing each new screen. */
    private void settle() throws Exception {
        long quiet = 0;
        long start = System.nanoTime();
        show();
        while (quiet < SETTLE_MS && !device.ended() && System.nanoTime() - start < TIMEOUT_MS * 1_000_000L) {
            device.runFor(100);
            quiet += 100;
            if (show()) {
                quiet = 0;
            }
        }
        show();
    }

    /** Prints the screen and takes a screenshot when it differs from the last one shown. */
    private boolean show() throws Exception {
        String screen = device.describeScreen();
        String key = screen.replaceAll("(?m)^toast: .*\n", "");
        if (key.equals(lastScreen) && !screen.contains("toast: ")) {
            return false;
        }
        boolean changed = !key.equals(lastScreen);
        lastScreen = key;
        System.out.println("[screen]\n" + screen);
        if (changed && device.top() != null) {
            File png = new File("target/host", String.format("%02d-%s.png", ++shot, device.top().getClass().getSimpleName()));
            if (device.screenshot(png)) {
                System.out.println("[host] screenshot " + png.getPath());
            } else {
                System.out.println("[host] no screenshot (Robolectric cannot draw here)");
            }
        }
        return changed;
    }
}
