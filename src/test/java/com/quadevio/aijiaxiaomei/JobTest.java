package com.quadevio.aijiaxiaomei;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import backend.Backend;
import backend.Store;
import host.Device;

import com.android.volley.RequestQueue;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.ui.main.MainActivity;
import com.quadevio.aijiaxiaomei.ui.main.PaymentNoticeActivity;
import com.quadevio.aijiaxiaomei.util.ITianLuoUtil;
import com.quadevio.aijiaxiaomei.util.SharedPrefsUtil;
import com.quadevio.aijiaxiaomei.util.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Base of the job tests: the backend stand-in on 127.0.0.1 with the seed's state, the app's server setting
 * pointed at it, and the host (Device) that starts the app the way Android does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    /** Real time a step of a job may take (answers come over HTTP on Volley's threads). */
    protected static final long WAIT = 20_000;

    /** Residents of the seed (stubs/server/seed.json). */
    protected static final String WANG = "13800000001";
    protected static final String WANG_PWD = "wang1001";
    protected static final String LI = "13800000002";
    protected static final String LI_PWD = "li1002";

    protected Backend backend;
    protected Device device;

    @Before
    public void startHost() throws IOException {
        backend = Backend.start();
        // -Djobs.verbose=true prints each request the stand-in gets
        backend.setVerbose(Boolean.getBoolean("jobs.verbose"));
        device = new Device();
        StringUtils.serverRoot = backend.base();
    }

    @After
    public void stopHost() {
        device.close();
        backend.stop();
    }

    /** The agreement was accepted on an earlier start. */
    protected void agreementAccepted() {
        SharedPrefsUtil.putValue(device.app(), "isYinsiAgreed", true);
    }

    /** The resident logs in with the app's login (what the login screen calls), from the screen on top. */
    protected void logIn(String mobile, String pwd) {
        ITianLuoUtil.login(device.top(), mobile, pwd);
        assertTrue("login", device.runUntil(() -> AppConfig.getInstance().getUid() > 0, WAIT));
    }

    /**
     * A resident who logged in on an earlier start starts the app again; returns the home page once it is
     * up (for a house with unpaid bills the arrears notice comes over it).
     */
    protected MainActivity startLoggedIn(String mobile, String pwd) {
        agreementAccepted();
        device.launch();
        assertNotNull(device.runUntilShown(MainActivity.class, WAIT));
        logIn(mobile, pwd);
        device.restartApp();
        assertTrue(device.runUntil(() -> home() != null, WAIT));
        return home();
    }

    /** The home page in the task (on top or under another screen), or null. */
    protected MainActivity home() {
        for (Activity a : device.activities()) {
            if (a instanceof MainActivity) {
                return (MainActivity) a;
            }
        }
        return null;
    }

    /** The arrears notice that comes over the home page at start is closed. */
    protected MainActivity closeArrearsNotice() {
        waitFor(PaymentNoticeActivity.class);
        assertTrue(device.tapText("关闭"));
        return waitFor(MainActivity.class);
    }

    /** 22 paid activities of zone 1 on the stand-in, 周末市集0 to 周末市集21: more than a page of 20. */
    protected void addMarketActivities() {
        Store s = backend.store();
        synchronized (s) {
            for (int i = 0; i < 22; i++) {
                Store.Activity a = new Store.Activity();
                a.id = 100 + i;
                a.zoneId = 1;
                a.title = "周末市集" + i;
                a.pic = "activity/fair.png";
                a.price = "10.00";
                a.type = "PAY";
                a.typeText = "付费";
                s.activities.add(a);
            }
        }
    }

    /** Runs until an activity of the class is on top (resumed). */
    protected <T extends Activity> T waitFor(Class<T> cls) {
        T a = device.runUntilShown(cls, WAIT);
        assertNotNull(cls.getSimpleName() + " on top, but " + device.top(), a);
        return a;
    }

    /** Runs until the screen shows the text (within one of its texts). */
    protected void waitForText(String text) {
        assertTrue("\"" + text + "\" on the screen:\n" + device.describeScreen(),
                device.runUntil(() -> shows(text), WAIT));
    }

    /**
     * Runs until every request the app sent is answered (on the main thread) and it has sent the stand-in
     * nothing for half a second: what the screens asked for has come back before the person goes on.
     */
    protected void quiet() {
        long[] seen = {backend.hits().size(), System.currentTimeMillis()};
        device.runUntil(() -> {
            if (backend.hits().size() != seen[0] || !requestsAnswered()) {
                seen[0] = backend.hits().size();
                seen[1] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - seen[1] > 500;
        }, WAIT);
    }

    /** The stand-in answers the path only once the returned latch is counted down. */
    protected CountDownLatch hold(String path) {
        CountDownLatch answer = new CountDownLatch(1);
        Backend.Route route = backend.newRoute(path);
        backend.newApi(path, call -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return route.handle(call);
        });
        return answer;
    }

    /** The app's network queue holds no request on its way or whose answer is not yet delivered. */
    private boolean requestsAnswered() {
        try {
            Field f = device.app().getClass().getDeclaredField("requestQueue");
            f.setAccessible(true);
            Object queue = f.get(device.app());
            if (queue == null) {
                return true;
            }
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<?> requests = (Set<?>) current.get(queue);
            synchronized (requests) {
                return requests.isEmpty();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen shows the text now (within one of its texts). */
    protected boolean shows(String text) {
        return String.join("\n", device.visibleTexts()).contains(text);
    }
}
