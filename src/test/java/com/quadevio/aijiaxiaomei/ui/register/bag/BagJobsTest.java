/*
 * Drives the parcel screens (小邮局) through the UI and checks both the visible text and the backend
 * store's parcel records. Most tests start from parcels(), which opens the list and waits for a
 * known tracking number, so later checks read a loaded list. parcel(id) reads the store under a
 * lock on backend.store(), and the same monitor is held when a test changes a parcel behind the
 * app's back. From the assertions, parcel 1 is the SF1302458871 parcel (A-0312) and parcel 2 is
 * ZT7730215566 (B-0527). tomorrow() builds the date string that the booking message and the stored
 * delivery date are expected to carry.
 */
package com.quadevio.aijiaxiaomei.ui.register.bag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import backend.BagApi;
import backend.Store;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.mine.MineAreaTest;
import com.quadevio.aijiaxiaomei.util.Utils;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** My parcels at the post room, home delivery, signing for one or all, the detail, the history. */
public class BagJobsTest extends MineAreaTest {

    /** Home menu 小邮局 lists the house's parcels waiting at the post room, newest first. */
    private BagListActivity parcels() {
        wangOnHome();
        tapText("小邮局");
        BagListActivity list = waitFor(BagListActivity.class);
        // Waiting for a tracking number, not just for the activity, means the list's data has
        // arrived before callers read the screen.
        waitForText("ZT7730215566");
        return list;
    }

    @Test
    public void waitingParcelsAreListed() {
        parcels();
        // Joining all visible texts with "|" lets one contains() check that a row's four fields
        // appear next to each other and in this order, e.g. "B-0527|待取件|中通快递 ZT7730215566|06-03
        // 15:40".
        String screen = String.join("|", device.visibleTexts());
        assertTrue(screen, screen.contains("B-0527|待取件|中通快递 ZT7730215566|06-03 15:40"));
        assertTrue(screen, screen.contains("A-0312|待取件|顺丰速运 SF1302458871|06-03 09:12"));
    }

    /** Home delivery of one parcel on a day and time the stand-in offers, then cancelled. */
    @Test
    public void bookHomeDeliveryAndCancelIt() {
        parcels();
        tapText("送货上门");
        PopupWindow picker = picker();
        // Submitting without touching the picker accepts its preselected choice, which the
        // assertions below expect to be tomorrow, 09:00-12:00, slot 1.
        picker.getContentView().findViewById(R.id.btnSubmit).performClick();
        device.step();
        String booked = "已预约" + tomorrow() + " 09:00-12:00送货上门";
        waitForText(booked);
        assertTrue(device.tapText("确定"));
        // Parcel 2 is the ZT7730215566 parcel, the only one the booking applied to.
        Store.Parcel p = parcel(2);
        assertEquals(BagApi.DELIVERY, p.state);
        assertEquals(tomorrow(), p.deliveryDate);
        assertEquals(1, p.slotId);

        tapText("取消送货");
        waitForText("尊敬的业主，您确定要取消快递上门服务么？");
        assertTrue(device.tapText("确定"));
        waitForText("已取消送货上门");
        // Cancelling puts the parcel back into the waiting state that it had before the booking.
        assertEquals(BagApi.WAITING, parcel(2).state);
    }

    /** Many at once: all waiting parcels are signed for at once. */
    @Test
    public void signForAll() {
        BagListActivity list = parcels();
        tap(list, R.id.tv_sign_all);
        waitForText("请务必确认快件已到达您的手里");
        assertTrue(device.tapText("确定"));
        waitForText("没有未签收快递");
        // Both waiting parcels must be taken after one confirm; the empty-list text alone would
        // not show that the store changed.
        assertTrue(parcel(1).taken && parcel(2).taken);
        // A positive signedAt shows that signing recorded a time, not just the taken flag.
        assertTrue(parcel(1).signedAt > 0);
    }

    /** A parcel's detail with the courier, the owner and the ads; it is signed for from there. */
    @Test
    public void parcelDetailAndSignFromIt() {
        parcels();
        tapText("A-0312");
        BagDetailActivity detail = waitFor(BagDetailActivity.class);
        waitForText("SF1302458871");
        for (String t : new String[] {"顺丰速运", "陈师傅", "13900010001", "中件", "1幢1单元101", "王明", "13800000001",
                "待取件", "06-03 09:12"}) {
            assertTrue(t, shows(t));
        }
        // The banner becomes visible only once its ads have been shown, so visibility is polled
        // for up to WAIT instead of read once.
        assertTrue(device.runUntil(() -> detail.findViewById(R.id.xbanner).getVisibility() == View.VISIBLE, WAIT));
        assertEquals("送货上门", text(detail, R.id.btn_first));
        assertEquals("签收", text(detail, R.id.btn_second));

        // btn_second is the 签收 button, as asserted just above.
        tap(detail, R.id.btn_second);
        waitForText("签收成功");
        assertTrue(parcel(1).taken);
        waitFor(BagListActivity.class);
        // The row leaves the list only after the list has been shown again, so this is polled
        // instead of checked at once.
        assertTrue(device.runUntil(() -> !shows("A-0312"), WAIT));
    }

    /** The signed-for history, the last signed first; an entry opens its detail without actions. */
    @Test
    public void signedHistory() {
        parcels();
        tapText("历史签收");
        waitFor(BagHistoryActivity.class);
        waitForText("京东快递：JD0081235590");
        String screen = String.join("|", device.visibleTexts());
        // indexOf compares the two entries' positions: A-0403 must come before C-0218, the last
        // signed first.
        assertTrue(screen, screen.indexOf("A-0403") < screen.indexOf("C-0218"));
        assertTrue(screen, screen.contains("韵达快递：YD4318802276"));
        // The history must not include ZT7730215566, which is still waiting.
        assertFalse(screen.contains("ZT7730215566"));

        tapText("京东快递：JD0081235590");
        BagDetailActivity detail = waitFor(BagDetailActivity.class);
        waitForText("郑师傅");
        assertTrue(shows("已签收"));
        // For a signed parcel the whole bottom bar is gone, so neither 送货上门 nor 签收 can be tapped.
        assertEquals(View.GONE, detail.findViewById(R.id.li_bottom).getVisibility());
    }

    /** The old countdown screen (started by intent: nothing in the app reaches it) hands the parcels to the service centre. */
    @Test
    public void countdownKeepsParcelsAtTheServiceCentre() {
        wangOnHome();
        // The screen then mentions 2 parcels and 3 minutes, and parcels 1 and 2 are the ones
        // asserted KEPT below, matching the "1,2" argument.
        Utils.gotoClock(device.app(), 3, 180L, 2, "1,2");
        BagClock clock = waitFor(BagClock.class);
        assertTrue(shows("你有2个快递到达服务中心"));
        assertTrue(shows("请确认是否让快递员送件上门？快递员将等待您3分钟"));
        tap(clock, R.id.btn_save);
        waitForText("代收");
        assertTrue(device.tapText("确定"));
        waitForToast("快递已交由服务中心代收");
        // Handing the parcels over closes the screen; isFinishing is polled because this happens
        // after the toast.
        assertTrue(device.runUntil(clock::isFinishing, WAIT));
        assertEquals(BagApi.KEPT, parcel(1).state);
        assertEquals(BagApi.KEPT, parcel(2).state);
    }

    /** A parcel picked up meanwhile at the post room can't be signed again; the stand-in's reason is shown. */
    @Test
    public void parcelTakenMeanwhileIsRefused() {
        parcels();
        // The change is made under the same monitor that parcel() locks, so it does not interleave
        // with other reads of the store.
        synchronized (backend.store()) {
            parcel(2).taken = true;
        }
        tapText("签收");
        // The refusal names the parcel that was already taken, even though the app still showed it
        // as waiting.
        waitForText("快递ZT7730215566已签收");
        assertTrue(device.tapText("确定"));
        // After the refusal, only the taken parcel leaves the list; the SF parcel stays because it
        // is still waiting.
        assertTrue(device.runUntil(() -> !shows("ZT7730215566"), WAIT));
        assertTrue(shows("SF1302458871"));
    }

    /** A house without waiting parcels sees the empty list; a failed request is told. */
    @Test
    public void emptyListAndServerDown() {
        // LI's house has no waiting parcels, so the list opens on its empty text.
        startLoggedIn(LI, LI_PWD);
        tapText("小邮局");
        waitFor(BagListActivity.class);
        waitForText("没有未签收快递");

        // Stopping the backend before opening the history makes that screen's request fail, which
        // must raise the 服务器开小差 toast.
        backend.stop();
        tapText("历史签收");
        waitFor(BagHistoryActivity.class);
        waitForToast("服务器开小差");
    }

    /**
     * Polls until the latest popup window exists and is showing, then fetches it again; the
     * failure message includes a description of the screen for diagnosis.
     */
    private PopupWindow picker() {
        assertTrue("the date picker shows:\n" + device.describeScreen(), device.runUntil(() -> {
            PopupWindow p = shadowOf(device.app()).getLatestPopupWindow();
            return p != null && p.isShowing();
        }, WAIT));
        return shadowOf(device.app()).getLatestPopupWindow();
    }

    /**
     * A linear search under the store's lock that returns the stored object itself, so callers can
     * change it or see later changes by calling again. A missing id fails the test with that id
     * instead of returning null.
     */
    private Store.Parcel parcel(int id) {
        synchronized (backend.store()) {
            for (Store.Parcel p : backend.store().parcels) {
                if (p.id == id) {
                    return p;
                }
            }
        }
        throw new AssertionError("no parcel " + id);
    }

    /**
     * Adding one day through Calendar rolls over month and year ends, e.g. the last day of a month
     * gives the first of the next. The yyyy-MM-dd pattern matches both the booking text and
     * Parcel.deliveryDate.
     */
    private static String tomorrow() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }
}
