/*
 * Covers the 我的 page reached from the home footer: the resident's counts and menu, the property
 * help lines with their offline fallback, and the privacy options. It also checks the rule that a
 * resident under certification gets no menu. Most tests start from wangOnHome() and mine(), then
 * check both the screen texts and the backend store for resident 1001, the WANG login.
 */
package com.quadevio.aijiaxiaomei.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.main.MainActivity;
import com.quadevio.aijiaxiaomei.ui.mine.ui.activity.MyCenterActivity;
import com.quadevio.aijiaxiaomei.ui.other.CallActivity;
import com.quadevio.aijiaxiaomei.ui.privacy.PrivacyActivity;
import com.quadevio.aijiaxiaomei.ui.register.bag.BagListActivity;
import com.quadevio.aijiaxiaomei.widget.pickerview.WheelView;

import org.junit.Test;

/** "mine" with its counts and menu, the property's help lines, the privacy options. */
public class MyCenterJobsTest extends MineAreaTest {

    /** The footer's 我的: the "mine" page once its menu is in. */
    private MyCenterActivity mine(MainActivity main) {
        tap(main, R.id.line_home);
        MyCenterActivity center = waitFor(MyCenterActivity.class);
        // The privacy entry's text only shows once the menu has arrived and been drawn;
        // pendingResidentIsTold relies on its absence.
        waitForText("隐私设置");
        return center;
    }

    /** Name, zone, the counts of orders, parcels and coupons, the menu; a shortcut leads to its screen. */
    @Test
    public void mineShowsCountsAndMenu() {
        MyCenterActivity center = mine(wangOnHome());
        assertEquals("老王", text(center, R.id.tv_name));
        assertEquals("云栖花园", text(center, R.id.tv_village_name));
        assertEquals("1", text(center, R.id.tv_order_num));
        assertEquals("2", text(center, R.id.tv_kuaidi_num));
        assertEquals("2", text(center, R.id.tv_coupon_num));
        // Joining the visible texts with | makes the check order-sensitive: the menu entries must
        // appear one after another in exactly this order.
        String screen = String.join("|", device.visibleTexts());
        assertTrue(screen, screen.contains("我的投诉表扬|我的报事|我的出入证|我的帖子|物业电话|隐私设置"));

        // The parcels shortcut must lead to the parcel list showing the resident's parcel number.
        tapText("我的快递");
        waitFor(BagListActivity.class);
        waitForText("ZT7730215566");
    }

    /** Rule: a resident whose certification is pending gets the app's notice and no menu. */
    @Test
    public void pendingResidentIsTold() {
        // A resident account still awaiting certification; it has no arrears notice to close.
        startLoggedIn("13800000003", "zhao1003");
        MainActivity main = waitFor(MainActivity.class);
        tap(main, R.id.line_home);
        waitFor(MyCenterActivity.class);
        waitForToast("认证中，请耐心等待");
        // The extra 300 ms gives any menu request time to go out, so an empty hit list means it
        // was never sent, not merely not yet sent.
        device.runFor(300);
        assertTrue(backend.hits("consumerHome/myTabMenuV2.do").isEmpty());
        assertFalse(shows("隐私设置"));
    }

    /** 物业电话 lists the zone's help lines; calling one hands the number to the dialer. */
    @Test
    public void callTheProperty() {
        mine(wangOnHome());
        tapText("物业电话");
        waitFor(CallActivity.class);
        waitForText("057188001002");
        assertTrue(shows("24小时值班电话"));
        tapText("电梯困人救援");
        waitForText("电梯困人请立即拨打");
        tapText("呼叫");
        // The newest handed-on intent must be the dial request for the chosen line. ACTION_DIAL
        // only fills in the dialer and places no call.
        Intent dial = device.handedOn().get(device.handedOn().size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:057188001119"), dial.getData());
    }

    /** With the server unreachable the lines kept from the last answer are shown. */
    @Test
    public void helpLinesKeptForWhenTheServerIsDown() {
        MyCenterActivity center = mine(wangOnHome());
        tapText("物业电话");
        waitForText("057188001001");
        // The first visit loads the lines and keeps them. The second visit, with the backend
        // stopped and CallActivity started directly, must show the error toast and still the kept
        // number.
        device.pressBack();
        waitFor(MyCenterActivity.class);
        backend.stop();
        center.startActivity(new Intent(center, CallActivity.class));
        waitFor(CallActivity.class);
        waitForToast("服务器开小差");
        waitForText("057188001001");
    }

    /** The privacy options show the current choices; turning off private messages is kept by the stand-in. */
    @Test
    public void privacyOptions() {
        mine(wangOnHome());
        tapText("隐私设置");
        PrivacyActivity privacy = waitFor(PrivacyActivity.class);
        waitForText("接收邻居私信");
        assertEquals("接收", text(privacy, R.id.tv_private_content));
        assertEquals("接收快递提醒", text(privacy, R.id.tv_bag_title));

        tap(privacy, R.id.rl_private_letter);
        // The option picker shows as a PopupWindow, which Robolectric records as the latest popup.
        PopupWindow picker = shadowOf(device.app()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        ViewGroup wheels = picker.getContentView().findViewById(R.id.optionspicker);
        ((WheelView) wheels.getChildAt(0)).setCurrentItem(1);     // the finger turns the wheel to 不接收
        // Submitting runs the picker's callback; the step lets the save request go out.
        picker.getContentView().findViewById(R.id.btnSubmit).performClick();
        device.step();
        waitForToast("设置成功");
        assertEquals("不接收", text(privacy, R.id.tv_private_content));
        // Only the chat refusal changes, and the express-notice option stays false.
        assertTrue(backend.store().resident(1001).refuseChat);
        assertFalse(backend.store().resident(1001).refuseExpressNotice);

        // Reopening the page shows the choice is read back from the backend, not just kept by the
        // old screen.
        device.pressBack();
        tapText("隐私设置");
        PrivacyActivity again = waitFor(PrivacyActivity.class);
        assertTrue(device.runUntil(() -> "不接收".equals(text(again, R.id.tv_private_content)), WAIT));
    }
}
