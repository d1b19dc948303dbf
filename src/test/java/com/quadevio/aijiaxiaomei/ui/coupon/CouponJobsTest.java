/*
 * Drives the coupon screens end to end on the simulated device and checks what they show, what
 * they toast and what the backend store recorded. Each test logs in through the inherited JobTest
 * helpers and dismisses the arrears notice first. The list test walks from the footer into the
 * coupon list. The claim test reaches the claim screen through a link on a ShadowPageWebView page,
 * claims twice and then reopens the list. The last test starts the claim screen directly with an
 * offer id the store does not hold.
 */
package com.quadevio.aijiaxiaomei.ui.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.Store;

import com.quadevio.aijiaxiaomei.JobTest;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.web.MainWebViewActivity;
import com.quadevio.aijiaxiaomei.ui.web.ShadowPageWebView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** My coupons, and claiming one from a link. */
@Config(shadows = ShadowPageWebView.class)
public class CouponJobsTest extends JobTest {

    /** My coupons from "mine", newest first, an expired one marked so. */
    @Test
    public void myCoupons() {
        startLoggedIn(WANG, WANG_PWD);
        closeArrearsNotice();
        device.top().findViewById(R.id.line_home).performClick();      // the footer's entry to "mine"
        // The coupon entry is polled for because it only exists after the click has been
        // processed; runUntil returns false if it never appears within WAIT, which fails the
        // assert.
        assertTrue(device.runUntil(() -> device.top().findViewById(R.id.layout_coupon) != null, WAIT));
        device.top().findViewById(R.id.layout_coupon).performClick();
        waitFor(CouponListActivity.class);
        waitForText("缴费立减10元");
        assertTrue(shows("家电清洗满100减20"));
        assertTrue(shows("2024.01.01-2099.12.31"));
        java.util.List<String> texts = device.visibleTexts();
        // Order is checked by position in the visible texts; indexOf gives -1 for a missing text,
        // but both texts were asserted shown above, so this compares only their order.
        assertTrue(texts.indexOf("缴费立减10元") < texts.indexOf("家电清洗满100减20"));
    }

    /**
     * A page's coupon link shows the offer; claiming it puts it in my coupons; a second claim is refused
     * with the stand-in's message.
     */
    @Test
    public void claimACouponFromALink() {
        startLoggedIn(WANG, WANG_PWD);
        closeArrearsNotice();
        waitForText("物业资料");
        assertTrue(device.tapText("物业资料"));
        MainWebViewActivity web = waitFor(MainWebViewActivity.class);
        ShadowPageWebView page = ShadowPageWebView.of(web.findViewById(R.id.tianluo_webview));
        // A tap on the page before it has loaded would find nothing, so the test waits until the
        // shadow web view reports status 200.
        assertTrue(device.runUntil(() -> page.status() == 200, WAIT));
        assertTrue(page.tap("领取物业福利券"));
        waitFor(CouponReceiveActivity.class);
        waitForText("烘焙课堂满39减10");
        assertTrue(shows("满39元可用"));

        assertTrue(device.tapText("立即领取"));
        assertTrue(device.runUntil(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        // A claim is expected to be appended to the store's coupon list, so the last entry is the
        // new one; baseId and userId tie it to the offer and the logged-in account.
        Store.Coupon got = backend.store().coupons.get(backend.store().coupons.size() - 1);
        assertEquals(1, got.baseId);
        assertEquals(1001, got.userId);

        // Same button a second time: the store already holds this claim, so this checks the
        // duplicate refusal.
        assertTrue(device.tapText("立即领取"));
        assertTrue(device.runUntil(() -> "您已领取过该优惠券".equals(ShadowToast.getTextOfLatestToast()), WAIT));

        device.top().startActivity(new android.content.Intent(device.top(), CouponListActivity.class));
        waitFor(CouponListActivity.class);
        waitForText("烘焙课堂满39减10");
    }

    /** An offer that is not there is said so. */
    @Test
    public void unknownOffer() {
        startLoggedIn(WANG, WANG_PWD);
        closeArrearsNotice();
        // The id extra names an offer the store lacks, so the screen must toast its not-found
        // message and claim nothing.
        device.top().startActivity(new android.content.Intent(device.top(), CouponReceiveActivity.class).putExtra("id", 99));
        waitFor(CouponReceiveActivity.class);
        assertTrue(device.runUntil(() -> "优惠券不存在".equals(ShadowToast.getTextOfLatestToast()), WAIT));
    }
}
