package com.quadevio.aijiaxiaomei.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.quadevio.aijiaxiaomei.JobTest;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.ui.web.MainWebViewActivity;
import com.quadevio.aijiaxiaomei.util.SharedPrefsUtil;

import org.junit.Test;

import java.io.File;

/** Jobs A1–A3: the start (agreement, splash ad, staying logged in). */
public class StartJobsTest extends JobTest {

    /** A1: the first start asks for the agreement; accepting it goes on to the home page. */
    @Test
    public void acceptingTheAgreementOnFirstStartGoesOnToHome() {
        device.launch();
        assertTrue(shows("用户协议与隐私政策"));
        assertTrue(backend.hits("index_flash").isEmpty());

        assertTrue(device.tapText("同意"));
        waitFor(MainActivity.class);
        assertTrue(SharedPrefsUtil.getValue(device.app(), "isYinsiAgreed", false));
        assertFalse(backend.hits("index_flash").isEmpty());
    }

    /** A1: refusing the agreement ends the app, and the next start asks again. */
    @Test
    public void refusingTheAgreementEndsTheApp() {
        device.launch();
        assertTrue(device.tapText("不同意"));
        assertTrue(device.ended());
        assertFalse(SharedPrefsUtil.getValue(device.app(), "isYinsiAgreed", false));
        assertTrue(backend.hits().isEmpty());
    }

    /** A2: the splash ad is fetched and its image downloaded; the next start shows it, a tap opens its page. */
    @Test
    public void splashAdIsShownOnNextStartAndOpensItsPage() {
        agreementAccepted();
        device.launch();
        waitFor(MainActivity.class);
        File image = new File(AppConfig.itianluo_root + "welcome/welcomesummer-fair.png");
        assertTrue(device.runUntil(image::exists, WAIT));
        assertEquals(1, backend.store().downloads("welcome/summer-fair.png"));

        device.restartApp();
        Activity wel = device.top();
        View ad = ((ViewGroup) wel.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(device.runUntil(ad::hasOnClickListeners, WAIT));      // the ad is up, with its page to open
        assertTrue(device.top() == wel);
        ad.performClick();

        MainWebViewActivity page = waitFor(MainWebViewActivity.class);
        assertEquals(backend.base() + "/h5/activity?id=1", page.getIntent().getStringExtra("url"));
        assertTrue(device.activities().get(0) instanceof MainActivity);
        assertTrue(wel.isDestroyed());
    }

    /** A3: a logged-in resident stays logged in across starts; a visitor's start fetches a token. */
    @Test
    public void loggedInResidentStaysLoggedInAcrossStarts() {
        agreementAccepted();
        device.launch();
        waitFor(MainActivity.class);
        assertEquals(1, backend.hits("user_get_info").size());
        String visitorToken = AppConfig.getInstance().getToken();
        assertEquals(0, backend.store().session(visitorToken).userId);

        logIn(LI, LI_PWD);
        device.restartApp();
        waitFor(MainActivity.class);
        waitForText("云栖花园");

        assertEquals(1002, AppConfig.getInstance().getUid());
        assertEquals(1002, backend.store().session(AppConfig.getInstance().getToken()).userId);
        assertTrue(backend.store().launches.contains(1002));
        assertEquals(1, backend.hits("user_get_info").size());
    }
}
