/*
 * Checks the app-wide pieces directly, without the Device host. The manifest's Application must be
 * AppController, and StringUtils must build addresses from serverRoot. A GET through VolleyManager
 * must reach a real local HttpServer with the common parameters appended, and RxBus must deliver
 * events only to subscribers of their tag. serverRoot is static, so tearDown sets it back to null
 * and stops any server a test started.
 */
package com.quadevio.aijiaxiaomei.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import rx.Subscription;
import rx.functions.Action1;

/** The Application, the server setting, the shared request queue and the event bus that every screen uses. */
@RunWith(RobolectricTestRunner.class)
public class AppCoreTest {

    /**
     * Only the HTTP test creates it; it stays null otherwise, which tearDown checks before
     * stopping it.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        // Needed because serverRoot is static and outlives the test instance.
        StringUtils.serverRoot = null;
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void theManifestsApplicationIsTheAppController() {
        // Both the Robolectric application and AppController.getInstance() must be the one
        // manifest object.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppController);
        assertSame(RuntimeEnvironment.getApplication(), AppController.getInstance());
    }

    @Test
    public void addressesAreBuiltFromTheServerSetting() {
        StringUtils.serverRoot = null;
        assertEquals("http://127.0.0.1:8080/old/index_flash?zone_id=1", StringUtils.url("index_flash?zone_id=1"));
        // With a root set, urlMigrate puts /api/ between root and path, and urlNewImg puts /img/.
        StringUtils.serverRoot = "http://127.0.0.1:9";
        assertEquals("http://127.0.0.1:9/api/consumerHome/ajLive.do", StringUtils.urlMigrate("consumerHome/ajLive.do"));
        assertEquals("http://127.0.0.1:9/img/a/b.png", StringUtils.urlNewImg("a/b.png"));
    }

    @Test
    public void aGetThroughTheSharedQueueReachesTheServerWithTheCommonParameters() throws Exception {
        AtomicReference<String> query = new AtomicReference<>();
        // Port 0 lets the OS choose a free port, which is read back below for serverRoot.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Keeps the raw query so the parameters the app appended can be checked.
            query.set(ex.getRequestURI().getRawQuery());
            byte[] body = "{\"code\":\"111111\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        StringUtils.serverRoot = "http://127.0.0.1:" + server.getAddress().getPort();

        AtomicReference<String> answer = new AtomicReference<>();
        AtomicReference<VolleyError> error = new AtomicReference<>();
        VolleyManager.RequestGet(StringUtils.urlMigrate("consumerHome/ajLive.do?x=1"), "t",
                new VolleyInterface(AppController.getInstance()) {
                    @Override
                    public void onMySuccess(String result) {
                        answer.set(result);
                    }

                    @Override
                    public void onMyError(VolleyError e) {
                        error.set(e);
                    }
                });
        // Volley fetches on its own threads but delivers on the main looper, which Robolectric
        // runs only when idled. So the loop idles it every 10 ms until an answer or an error
        // comes, or 10 s pass.
        long deadline = System.currentTimeMillis() + 10_000;
        while (answer.get() == null && error.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(error.get());
        assertEquals("{\"code\":\"111111\"}", answer.get());
        // The app adds app, client and version after the URL's own x=1; version's value is not
        // checked.
        assertTrue(query.get(), query.get().startsWith("x=1&app=AJ&client=Android&version="));
    }

    @Test
    public void aPostedEventReachesOnlyTheSubscribersOfItsTag() {
        List<Object> got = new ArrayList<>();
        // Delivery is on the main looper, so the event only arrives after the idle below.
        Subscription s = RxBus.getDefault().registOnUiThread("rx_bus_login_success")
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        got.add(o);
                    }
                });
        // Posted on another tag, so it must not arrive: got ends with exactly one entry, 42.
        RxBus.getDefault().postEvent("rx_bus_clear_icon");
        RxBus.getDefault().postEvent("rx_bus_login_success", 42);
        shadowOf(Looper.getMainLooper()).idle();
        // The default bus is shared across tests, so the subscription is dropped before asserting.
        s.unsubscribe();
        assertEquals(1, got.size());
        assertEquals(42, got.get(0));
    }
}
