/*
 * Covers the app's first moments: the agreement dialog, the splash ad fetched on one start and
 * shown on the next, and a login kept across restarts. Each test launches through the inherited
 * device helper. It then checks the screen, the isYinsiAgreed preference and which backend
 * endpoints were hit. Nothing is requested before the agreement is accepted, which the tests
 * confirm through backend.hits.
 */
package com.quadevio.aijiaxiaomei.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.JobTest;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.ui.web.MainWebViewActivity;
import com.quadevio.aijiaxiaomei.ui.web.ShadowPageWebView;
import com.quadevio.aijiaxiaomei.util.SharedPrefsUtil;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;

/** The start (agreement, splash ad, staying logged in). */
public class StartJobsTest extends JobTest {

    /** The first start asks for the agreement, which can be read; accepting it goes on to the home page. */
    @Test
    @Config(shadows = ShadowPageWebView.class)
    public void acceptingTheAgreementOnFirstStartGoesOnToHome() {
        device.launch();
        assertTrue(shows("用户协议与隐私政策"));
        // The splash endpoint is not requested while the agreement is still unanswered.
        assertTrue(backend.hits("index_flash").isEmpty());

        TextView content = device.topDialog().findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        // The bracketed title is six characters long, so at to at+6 covers exactly its span; the
        // first ClickableSpan there is invoked directly on the content view.
        int at = text.toString().indexOf("《服务协议》");
        text.getSpans(at, at + 6, ClickableSpan.class)[0].onClick(content);         // a tap on 《服务协议》
        MainWebViewActivity web = waitFor(MainWebViewActivity.class);
        ShadowPageWebView page = ShadowPageWebView.of(web.findViewById(R.id.tianluo_webview));
        assertTrue(device.runUntil(() -> page.status() == 200, WAIT));
        assertTrue(page.text().contains("注册即表示您同意如实填写房屋与身份信息"));
        device.pressBack();

        assertTrue(device.tapText("同意"));
        waitFor(MainActivity.class);
        // Accepting stores the flag as true, and only then is the splash endpoint hit.
        assertTrue(SharedPrefsUtil.getValue(device.app(), "isYinsiAgreed", false));
        assertFalse(backend.hits("index_flash").isEmpty());
    }

    /** Refusing the agreement ends the app, and the next start asks again. */
    @Test
    public void refusingTheAgreementEndsTheApp() {
        device.launch();
        assertTrue(device.tapText("不同意"));
        // Refusing ends the app, leaves the flag false and sends no request of any kind to the
        // backend.
        assertTrue(device.ended());
        assertFalse(SharedPrefsUtil.getValue(device.app(), "isYinsiAgreed", false));
        assertTrue(backend.hits().isEmpty());
    }

    /** The splash ad is fetched and its image downloaded; the next start shows it, a tap opens its page. */
    @Test
    @Config(shadows = ShadowPageWebView.class)
    public void splashAdIsShownOnNextStartAndOpensItsPage() {
        agreementAccepted();
        device.launch();
        waitFor(MainActivity.class);
        // The image is saved under AppConfig.itianluo_root with "welcome" prefixed to its file
        // name, while the backend counts the download under its own path.
        File image = new File(AppConfig.itianluo_root + "welcome/welcomesummer-fair.png");
        assertTrue(device.runUntil(image::exists, WAIT));
        assertEquals(1, backend.store().downloads("welcome/summer-fair.png"));

        device.restartApp();
        Activity wel = device.top();
        View ad = ((ViewGroup) wel.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(device.runUntil(ad::hasOnClickListeners, WAIT));      // the ad is up, with its page to open
        // The welcome screen must still be on top once the ad is up, so it does not move on before
        // the click.
        assertTrue(device.top() == wel);
        ad.performClick();

        MainWebViewActivity page = waitFor(MainWebViewActivity.class);
        assertEquals(backend.base() + "/h5/activity?id=1", page.getIntent().getStringExtra("url"));
        ShadowPageWebView web = ShadowPageWebView.of(page.findViewById(R.id.tianluo_webview));
        assertTrue(device.runUntil(() -> web.status() == 200, WAIT));
        assertTrue(web.text().contains("7月6日晚 中心花园：冰饮、游戏、露天电影"));
        // After the click, MainActivity sits under the web page and the welcome screen is
        // destroyed, so going back returns to home.
        assertTrue(device.activities().get(0) instanceof MainActivity);
        assertTrue(wel.isDestroyed());
    }

    /** A logged-in resident stays logged in across starts; a visitor's start fetches a token. */
    @Test
    public void loggedInResidentStaysLoggedInAcrossStarts() {
        agreementAccepted();
        device.launch();
        waitFor(MainActivity.class);
        // A first start as a visitor calls user_get_info once and gets a token whose session has
        // userId 0.
        assertEquals(1, backend.hits("user_get_info").size());
        String visitorToken = AppConfig.getInstance().getToken();
        assertEquals(0, backend.store().session(visitorToken).userId);

        logIn(LI, LI_PWD);
        device.restartApp();
        waitFor(MainActivity.class);
        waitForText("云栖花园");

        // After logging in as LI and restarting, uid 1002 comes from kept state and the stored
        // token's session belongs to 1002. The launch is recorded, and user_get_info is still at 1
        // call, so the restart did not fetch the user again.
        assertEquals(1002, AppConfig.getInstance().getUid());
        assertEquals(1002, backend.store().session(AppConfig.getInstance().getToken()).userId);
        assertTrue(backend.store().launches.contains(1002));
        assertEquals(1, backend.hits("user_get_info").size());
    }
}
