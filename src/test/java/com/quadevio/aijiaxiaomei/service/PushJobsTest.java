/*
 * Drives the push receiver MyMessageReceiver the way the push service would, with an extra JSON
 * whose "info" string holds a type and an id, and checks which screen opens. Every test starts
 * from MineAreaTest's wangOnHome. parcelArrives adds a parcel to the backend's store, which both
 * the parcel list and the home page's counts read. number reads MarkImageView's private count by
 * reflection. Every delivery is followed by device.step so the started screen can come up.
 */
package com.quadevio.aijiaxiaomei.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import backend.Store;

import com.quadevio.aijiaxiaomei.third.alipush.PopupPushActivity;
import com.quadevio.aijiaxiaomei.ui.activi.ActiviOrderDetailActivity;
import com.quadevio.aijiaxiaomei.ui.chat.ChatActivity;
import com.quadevio.aijiaxiaomei.ui.main.MainActivity;
import com.quadevio.aijiaxiaomei.ui.mine.MineAreaTest;
import com.quadevio.aijiaxiaomei.ui.neib.NeibDetailActivityNew;
import com.quadevio.aijiaxiaomei.ui.register.ModifyInfoActivityNew;
import com.quadevio.aijiaxiaomei.ui.register.bag.BagHistoryActivity;
import com.quadevio.aijiaxiaomei.ui.register.bag.BagListActivity;
import com.quadevio.aijiaxiaomei.ui.sunlight.UnifiedDetailActivity;
import com.quadevio.aijiaxiaomei.ui.through.ThroughCodeActivity;
import com.quadevio.aijiaxiaomei.ui.through.ThroughDetailActivity;
import com.quadevio.aijiaxiaomei.widget.image.MarkImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/** A tapped push opens the screen its type names; one that comes while the app is open updates its counts. */
public class PushJobsTest extends MineAreaTest {

    /** The app binds the resident's account at the push service, which hands a tapped notification to the app's
     *  receiver: a parcel arrived (type 12). */
    @Test
    public void tappedPushOpensItsScreen() {
        wangOnHome();
        // The binding is seen only through the log line written under the PushServiceFactory tag.
        assertTrue(ShadowLog.getLogsForTag("PushServiceFactory").stream().anyMatch(l -> "account bound: AJ_1001".equals(l.msg)));
        // The app goes to the background before the tap, as with a real notification; returnToApp
        // then shows where the receiver sent it.
        device.pressHome();
        parcelArrives();
        opened(12, 0);
        device.returnToApp();
        waitFor(BagListActivity.class);
        waitForText("YD5521800032");
    }

    /** The same through the system channel's popup activity (type 7, a repair): it hands on and closes. */
    @Test
    public void systemChannelPopupOpensItsScreen() throws Exception {
        wangOnHome();
        // info is nested as a JSON string inside extraMap, the same shape opened() builds for the
        // receiver.
        JSONObject extra = new JSONObject().put("info", info(7, 1).toString());
        Intent popup = new Intent(device.app(), PopupPushActivity.class).putExtra("title", "报修进度")
                .putExtra("summary", "师傅已出发").putExtra("extraMap", extra.toString()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        device.app().startActivity(popup);
        UnifiedDetailActivity detail = waitFor(UnifiedDetailActivity.class);
        assertEquals("REPAIR", detail.getIntent().getStringExtra("type"));
        assertEquals(1, detail.getIntent().getIntExtra("id", 0));
        waitForText("厨房水龙头漏水");
        // The popup must have finished itself after handing the push on.
        for (Activity a : device.activities()) {
            assertFalse(a instanceof PopupPushActivity);
        }
    }

    /** Every type of the push table opens its screen with the ids it carries; an unknown type the home page. */
    @Test
    public void pushTypesAndTheirScreens() {
        wangOnHome();
        // Each row holds the push type, the id it carries and the screen expected. Only
        // UnifiedDetailActivity has its id checked, since its intent carries it as "id".
        Object[][] table = {
                {5, 0, ChatActivity.class}, {7, 4, UnifiedDetailActivity.class}, {9, 0, ModifyInfoActivityNew.class},
                {10, 3, NeibDetailActivityNew.class}, {11, 0, BagHistoryActivity.class}, {14, 6, UnifiedDetailActivity.class},
                {15, 2, UnifiedDetailActivity.class}, {16, 1, ThroughCodeActivity.class}, {17, 2, ThroughDetailActivity.class},
                {18, 5, UnifiedDetailActivity.class}, {19, 1, ActiviOrderDetailActivity.class}};
        for (Object[] row : table) {
            opened((Integer) row[0], (Integer) row[1]);
            @SuppressWarnings("unchecked")
            Activity a = waitFor((Class<? extends Activity>) row[2]);
            if (a instanceof UnifiedDetailActivity) {
                assertEquals(row[1], a.getIntent().getIntExtra("id", 0));
            }
            quiet();                                    // what the screen asked for has come back
            // Finishing the screen and stepping brings the home page back, so every row starts
            // from the same place.
            a.finish();
            device.step();
        }
        // an unknown type: a new home page (its arrears notice may already be over it, as at any start of it)
        opened(99, 0);
        // Two MainActivity instances means the original one plus the new one that the unknown type
        // started.
        assertTrue(device.describeScreen(), device.runUntil(
                () -> device.activities().stream().filter(x -> x instanceof MainActivity).count() == 2, WAIT));
    }

    /** A push while the home page is open updates the "mine" count and the launcher badge from the stand-in. */
    @Test
    public void pushWhileOpenUpdatesTheCounts() {
        MainActivity main = wangOnHome();
        MarkImageView mine = main.findViewById(com.quadevio.aijiaxiaomei.R.id.img_my);
        assertTrue(device.runUntil(() -> number(mine) == 5, WAIT));          // complaints 2 + parcels 2 + order 1
        quiet();                                        // the home page's count requests are all answered
        parcelArrives();
        new MyMessageReceiver().onNotificationOpened(device.app(), "快递到了", "您有新的快递", null);   // no payload: nothing
        // A fixed 300 ms rather than a wait, because the check is that nothing changes.
        device.runFor(300);
        assertEquals(5, number(mine));

        // With a payload, the count goes from 5 to 6, picking up the parcel added above.
        opened(12, 0);
        assertTrue(device.runUntil(() -> number(mine) == 6, WAIT));
        // The launcher badge is only checked to be positive.
        assertTrue(device.launcherBadge() > 0);
    }

    // ---------------------------------------------------------------------------------------------------------

    /** The push service delivers a tapped notification of the type to the app's receiver. */
    private void opened(int type, int id) {
        // JSONException cannot come from these fixed keys; it is turned into an AssertionError so
        // callers need no throws clause.
        try {
            JSONObject extra = new JSONObject().put("info", info(type, id).toString());
            new MyMessageReceiver().onNotificationOpened(device.app(), "小区通知", "您有一条新消息", extra.toString());
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        // One step lets the screen the receiver started be created.
        device.step();
    }

    private static JSONObject info(int type, int id) {
        try {
            // Both values are put as numbers; the receiver reads them back from the string
            // opened() nests.
            return new JSONObject().put("type", type).put("id", id);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** A parcel for the resident's house reaches the post room. */
    private void parcelArrives() {
        // orderNum is the text tappedPushOpensItsScreen waits for in the parcel list.
        Store.Parcel p = new Store.Parcel();
        p.id = 50;
        p.houseId = 101;
        p.company = "韵达快递";
        p.orderNum = "YD5521800032";
        p.prefixNum = "C-0611";
        p.arrived = "06-05 10:00";
        // Locked on the store because the server's threads read parcels while answering.
        synchronized (backend.store()) {
            backend.store().parcels.add(p);
        }
    }

    /** The number the "mine" mark draws. */
    private static int number(MarkImageView v) {
        try {
            // number is private; reading it gives the count the mark would draw without rendering
            // it.
            Field f = MarkImageView.class.getDeclaredField("number");
            f.setAccessible(true);
            return f.getInt(v);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
