/*
 * Exercises bill listing, the pay screen and the pages that follow a payment, checking both the
 * screens and the backend's Store. Whether a payment succeeds is set through
 * PayTask.setPaidForTest and reset after every test by unpaidAgain. A payment is settled in the
 * store only when the test itself hands PayApi.paid the last order info, so checks made before
 * that call still see the bills unpaid. Most tests begin with openBills, which logs in as WANG,
 * closes the arrears notice and waits for the bill list. The others start a screen by Intent from
 * whichever activity is on top. The helpers find views by their exact trimmed text and tap list
 * rows and picker entries the way a user would.
 */
package com.quadevio.aijiaxiaomei.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.PayApi;
import backend.Store;

import com.alipay.sdk.app.PayTask;
import com.quadevio.aijiaxiaomei.JobTest;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.data.entitys.pay.Fee;
import com.quadevio.aijiaxiaomei.ui.web.MainWebViewActivity;
import com.quadevio.aijiaxiaomei.ui.web.ShadowPageWebView;
import com.quadevio.aijiaxiaomei.widget.pickerview.OptionsPopupWindow;
import com.umeng.socialize.ShareAction;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

/** Bills, the pay screen and what follows a payment. */
public class PayJobsTest extends JobTest {

    @After
    public void unpaidAgain() {
        // Without this reset, a paid flag set by one test would make the next test's payment
        // succeed as well.
        PayTask.setPaidForTest(false);
    }

    /** The unpaid bill packs by product from the home menu, what a pack holds, one bill of it. */
    @Test
    public void billPacksAndWhatAPackHolds() {
        openBills();
        // 366.50 is the sum of the two packs, 320.00 plus 46.50.
        for (String t : new String[] {"物业费", "水费", "320.00", "46.50", "366.50"}) {
            assertTrue(t, shows(t));
        }
        assertTrue(device.tapText("320.00"));
        waitFor(PaymentLifeDetailActivity.class);
        waitForText("物业费 2024年05月");
        waitForText("2024年05月 物业费");

        tapItem("2024年05月 物业费");
        waitFor(MyAccountDetailActivity.class);
        waitForText("应收金额");
        assertTrue(shows("320.00元"));
    }

    /**
     * Pay both bills with Alipay, a coupon and the advance money; the payment service answers paid
     * (the test says so), the success page shows its ad, and once the service tells the stand-in, the bills,
     * the coupon and the advance money are settled there.
     */
    @Test
    public void payBillsWithCouponAndAdvanceMoneyByAlipay() {
        PayTask.setPaidForTest(true);
        openBills();
        assertTrue(device.tapText("立即支付"));
        PayHuiJinActivityNew pay = waitFor(PayHuiJinActivityNew.class);
        waitForText("预付款可抵扣50.00元");
        // 366.50 less the 50.00 of advance money leaves 316.50 to pay.
        assertEquals("316.50", pay.tvMoney.getText().toString());

        assertTrue(device.tapText("有1张优惠券可用"));     // the first charge item: 物业费
        pick(1);                                          // 缴费立减10元
        // The 10.00 coupon takes 316.50 down to 306.50.
        assertEquals("306.50", pay.tvMoney.getText().toString());
        assertTrue(shows("-10.00"));

        assertTrue(device.tapText("立即支付"));
        PayBackSuccessActivity done = waitFor(PayBackSuccessActivity.class);
        assertTrue(device.runUntil(() -> done.findViewById(R.id.xbanner).getVisibility() == View.VISIBLE, WAIT));
        // The order sent to Alipay carries the amount left after both the coupon and the advance
        // money.
        assertTrue(PayTask.getLastOrderInfo().contains("total_amount=306.50"));
        // The app's own success page has not changed the store; only the payment notice below
        // settles the bills.
        assertFalse(bill(1).paid);

        // Hands the order info to the backend as the payment notice; the store checks below depend
        // on this call coming first.
        assertTrue(PayApi.paid(backend, PayTask.getLastOrderInfo()));
        Store s = backend.store();
        assertTrue(bill(1).paid && bill(2).paid);
        assertEquals("10.00", bill(1).discount);
        assertTrue(s.coupons.get(1).used);
        // The whole 50.00 of advance money went into this payment, leaving nothing.
        assertEquals("0.00", s.advances.get(0).balance);
        // 101 is the house these bills belong to, the same house addBill uses.
        assertTrue(s.unpaidBills(101).isEmpty());
    }

    /** Alipay answers unpaid (the stand-in's default): the app says so, the bills stay unpaid. */
    @Test
    public void unpaidAlipayLeavesTheBillsUnpaid() {
        openBills();
        assertTrue(device.tapText("立即支付"));
        waitFor(PayHuiJinActivityNew.class);
        waitForText("预付款可抵扣50.00元");
        assertTrue(device.tapText("立即支付"));
        // coupons are on offer and none was chosen: the app reminds once, then lets the payment go
        assertTrue(device.runUntil(() -> shows("还有优惠没有使用"), WAIT));
        assertTrue(device.tapText("我知道了"));
        assertTrue(device.tapText("立即支付"));
        waitForToast("您已取消支付");
        assertTrue(device.top() instanceof PayHuiJinActivityNew);
        // With no coupon chosen, the order is 366.50 less 50.00, which is 316.50.
        assertTrue(PayTask.getLastOrderInfo().contains("total_amount=316.50"));
        assertEquals(2, backend.store().unpaidBills(101).size());
    }

    /** WeChat is chosen, but WeChat is not installed: nothing is sent, the bills stay unpaid. */
    @Test
    public void weChatNotInstalled() {
        openBills();
        assertTrue(device.tapText("立即支付"));
        waitFor(PayHuiJinActivityNew.class);
        waitForText("微信支付");
        assertTrue(device.tapText("微信支付"));
        // These taps walk through the same coupon reminder as the Alipay test; only the final tap
        // is asserted.
        device.tapText("立即支付");
        device.tapText("我知道了");
        assertTrue(device.tapText("立即支付"));
        waitForToast("您尚未安装微信");
        // The pay-parameter request is still made and names WX as the platform, so WeChat was the
        // method sent.
        assertEquals("WX", backend.hits("coupon/pay/paramOfAppPay.do").get(0).params.get("paymentPlatform"));
        assertEquals(2, backend.store().unpaidBills(101).size());
    }

    /**
     * What the advance money covers in full is paid at once; a bill of a product paid in order can't be
     * paid before an older one.
     */
    @Test
    public void advanceMoneyPaysAtOnceAndBillsArePaidInOrder() {
        // A second 物业费 for 2024-06 under product 1 gives that pack two periods, which the order
        // rule works on.
        addBill(5, "物业费", 1, "2024-06", "320.00");
        PaymentLifeActivityNew bills = openBills();
        // the newest 物业费 without the one before: refused
        tapCheck("2024年05月", 0);      // 物业费 2024-05 off
        assertTrue(device.tapText("立即支付"));
        assertEquals("物业费请顺序支付", ShadowToast.getTextOfLatestToast());

        // only 水费 (46.50): the advance money (50.00) covers it
        tapCheck("2024年06月", 0);
        assertEquals("46.50", bills.tvTotal.getText().toString());
        assertTrue(device.tapText("立即支付"));
        PayHuiJinActivityNew pay = waitFor(PayHuiJinActivityNew.class);
        waitForText("预付款可抵扣46.50元");
        assertTrue(device.tapText("有1张优惠券可用"));
        pick(0);                                          // 不使用优惠券
        // The advance money covers all 46.50, so 0.00 remains and the app reports success without
        // an Alipay answer.
        assertEquals("0.00", pay.tvMoney.getText().toString());
        assertTrue(device.tapText("立即支付"));
        waitForToast("支付成功");
        waitFor(PaymentLifeActivityNew.class);
        assertTrue(bill(2).paid);
        // 50.00 less 46.50 leaves 3.50 of advance money.
        assertEquals("3.50", backend.store().advances.get(0).balance);
        assertFalse(backend.store().coupons.get(1).used);
        // The result of this wait is not asserted; the check on the next line is the one that
        // counts.
        device.runUntil(() -> !shows("46.50"), WAIT);
        assertFalse(shows("水费"));
    }

    /** The success page after an activity's payment: its ad, and sharing it. */
    @Test
    public void successPageSharesAndShowsAds() {
        startLoggedIn(WANG, WANG_PWD);
        closeArrearsNotice();
        // Passes true here and false in the failure test, and the two pages differ by that flag.
        PayFulfilActivity.navTo(device.top(), true, 2, WANG, "");
        PayFulfilActivity done = waitFor(PayFulfilActivity.class);
        assertTrue(shows("支付成功"));
        assertTrue(device.runUntil(() -> done.mLMBanners.getVisibility() == View.VISIBLE, WAIT));

        assertTrue(device.tapText("分享"));
        assertTrue(device.runUntil(() -> shows("分享到"), WAIT));
        tapItem("微信");
        // getLastShare returns the share built by the tap on 微信, so its title and link can be
        // checked.
        ShareAction share = ShareAction.getLastShare();
        assertNotNull(share);
        assertEquals("我在云栖花园完成了一笔线上缴费", share.getTitle());
        assertTrue(share.getLink().endsWith("/h5/paySuccess?bizId=2"));
    }

    /** After a failed payment the page says so with the stand-in's tip, and offers no share. */
    @Test
    public void failurePageShowsTheTip() {
        startLoggedIn(WANG, WANG_PWD);
        closeArrearsNotice();
        PayFulfilActivity.navTo(device.top(), false, 2, WANG, "");
        waitFor(PayFulfilActivity.class);
        waitForText("支付未完成，如已扣款请勿重复支付");
        assertTrue(shows("支付失败"));
        assertFalse(shows("分享"));
    }

    /** Bills by product type and their rules page, one type's bills, a paid bill with its payment, its e-receipt. */
    @Test
    @Config(shadows = ShadowPageWebView.class)
    public void billsByTypeAndTheReceipt() {
        openBills();
        assertTrue(device.tapText("账单记录"));
        waitFor(MyAccountActivity.class);
        waitForText("待缴320.00元");
        assertTrue(shows("待缴46.50元"));
        tapItem("说明：账户余额可用于抵扣物业费");
        MainWebViewActivity rules = waitFor(MainWebViewActivity.class);
        // ShadowPageWebView, switched on by the @Config above, exposes the page's HTTP status and
        // text.
        ShadowPageWebView rulePage = ShadowPageWebView.of(rules.findViewById(R.id.tianluo_webview));
        assertTrue(device.runUntil(() -> rulePage.status() == 200, WAIT));
        assertTrue(rulePage.text(), rulePage.text().contains("云栖花园收费规则"));
        device.pressBack();
        waitFor(MyAccountActivity.class);

        tapItem("物业费");
        waitFor(MyAccountOneTypeActivity.class);
        waitForText("2024年04月 物业费");
        List<String> texts = device.visibleTexts();
        // The newer period must be listed above the older one.
        assertTrue(texts.indexOf("2024年05月 物业费") < texts.indexOf("2024年04月 物业费"));

        tapItem("2024年04月 物业费");
        waitFor(MyAccountDetailActivity.class);
        waitForText("支付宝");
        assertTrue(shows("PAY1"));
        assertTrue(device.tapText("电子收据"));
        MainWebViewActivity web = waitFor(MainWebViewActivity.class);
        ShadowPageWebView page = ShadowPageWebView.of(web.findViewById(R.id.tianluo_webview));
        assertTrue(device.runUntil(() -> page.status() == 200, WAIT));
        // billId=3 is the paid 2024-04 bill; the trailing & requires more parameters to follow it.
        assertTrue(page.pageUrl().contains("household/electronicBilling.do?billId=3&"));
        assertTrue(page.text(), page.text().contains("实收金额320.00元") && page.text().contains("PAY1"));
    }

    /** A new kind of bill comes while the bills by type are open: pulled down, the list shows it. */
    @Test
    public void billsByTypeShowANewTypeOnRefresh() {
        openBills();
        assertTrue(device.tapText("账单记录"));
        MyAccountActivity account = waitFor(MyAccountActivity.class);
        waitForText("待缴46.50元");
        // The bill is added after the list has loaded, so only the refresh can bring it in.
        addBill(5, "电费", 3, "2024-05", "88.00");
        ((com.andview.refreshview.XRefreshView) account.findViewById(R.id.x_refresh_view)).startRefresh();
        waitForText("待缴88.00元");
        assertTrue(shows("说明：账户余额可用于抵扣物业费"));
    }

    /** A failed request is said, the screen stays. */
    @Test
    public void billListRequestFails() {
        openBills();
        // The backend stops after the bill list has loaded, so only the 账单记录 request fails.
        backend.stop();
        assertTrue(device.tapText("账单记录"));
        waitFor(MyAccountActivity.class);
        waitForToast("服务器开小差");
    }

    /** The advance money and its log (the screen opens by intent). */
    @Test
    public void advanceMoneyAndItsLog() {
        startLoggedIn(WANG, WANG_PWD);
        closeArrearsNotice();
        device.top().startActivity(new Intent(device.top(), PrepaymentsActivity.class));
        waitFor(PrepaymentsActivity.class);
        waitForText("2024-04-15 10:20 抵扣物业费");
        assertTrue(shows("50.00"));
        assertTrue(shows("+100.00"));
    }

    /** After paying, the best coupon the amount reaches is offered off it (the screen opens by intent). */
    @Test
    public void lotteryOffersTheBestCoupon() {
        startLoggedIn(WANG, WANG_PWD);
        closeArrearsNotice();
        Fee fee = new Fee();
        fee.setTitle("物业费缴费");
        // A total of 120 reaches a coupon worth 10 off, which leaves the 110.0 checked below.
        fee.setTotal(120f);
        device.top().startActivity(new Intent(device.top(), PayActivity.class).putExtra("fee", fee).putExtra("type", 1));
        waitFor(PayActivity.class);
        waitForText("减10.0元");
        assertTrue(shows("110.0"));
    }

    /**
     * Rent a parking space for a year (the screens open by intent): the car is added, Alipay answers paid
     * (the test says so), and once it tells the stand-in the car shows with its year paid.
     */
    @Test
    public void rentAParkingSpaceForAYear() {
        PayTask.setPaidForTest(true);
        startLoggedIn(WANG, WANG_PWD);
        closeArrearsNotice();
        device.top().startActivity(new Intent(device.top(), PaymentParkActivity.class));
        PaymentParkActivity park = waitFor(PaymentParkActivity.class);
        // Waits until the list of bought spaces has rows before the rent entry is pressed; the
        // result is not asserted.
        device.runUntil(() -> ((android.view.ViewGroup) park.findViewById(R.id.li_buied)).getChildCount() > 0, WAIT);
        park.findViewById(R.id.li_zu).performClick();
        PaymentPark_Zu rent = waitFor(PaymentPark_Zu.class);
        waitForText("3300.0");

        assertTrue(device.tapText("立即支付"));                   // no plate yet
        assertTrue(shows("请输入车牌号"));
        assertTrue(device.tapText("确定"));
        ((EditText) rent.findViewById(R.id.et_carnum)).setText("浙A88888");
        rent.findViewById(R.id.li_year).performClick();
        assertTrue(device.tapText("立即支付"));
        assertTrue(device.tapText("确定"));
        waitFor(PayBackSuccessActivity.class);
        assertTrue(shows("请到业主服务中心办理新卡开通或旧卡续期手续"));
        // This screen's order uses a quoted total_fee key, unlike the total_amount key in the bill
        // payment orders.
        assertTrue(PayTask.getLastOrderInfo().contains("total_fee=\"3300.0\""));

        assertTrue(PayApi.paid(backend, PayTask.getLastOrderInfo()));
        PayApi.Car car = backend.store().cars.get(1);
        assertEquals("浙A88888", car.carCode);
        // Requiring more than 360 days from now accepts a year of either length.
        assertTrue(car.expire > System.currentTimeMillis() / 1000 + 360L * 86400);
        device.pressBack();
        waitFor(PaymentParkActivity.class);
        waitForText("浙A88888");
    }

    /**
     * Renew a bought parking space by the month (the screens open by intent): three months are asked for,
     * and once Alipay tells the stand-in (the test says it paid) the expired space runs three months from today.
     */
    @Test
    public void renewABoughtParkingSpaceByTheMonth() {
        PayTask.setPaidForTest(true);
        startLoggedIn(WANG, WANG_PWD);
        closeArrearsNotice();
        device.top().startActivity(new Intent(device.top(), PaymentParkActivity.class));
        waitFor(PaymentParkActivity.class);
        waitForText("浙A12345");
        assertTrue(device.tapText("续费"));
        PaymentPark_Xu renew = waitFor(PaymentPark_Xu.class);
        waitForText("150.0");
        // In month mode the count starts at 1, so two presses of iv_jia make 3, and 3 × 150.0
        // gives 450.0.
        renew.findViewById(R.id.li_month).performClick();
        renew.findViewById(R.id.iv_jia).performClick();
        renew.findViewById(R.id.iv_jia).performClick();
        assertEquals("3", ((TextView) renew.findViewById(R.id.et_mnum)).getText().toString());
        assertTrue(shows("￥450.0"));
        renew.findViewById(R.id.btn_pay).performClick();
        waitFor(PayBackSuccessActivity.class);
        assertTrue(PayTask.getLastOrderInfo().contains("total_fee=\"450.0\""));

        assertTrue(PayApi.paid(backend, PayTask.getLastOrderInfo()));
        ZoneId cn = ZoneId.of("Asia/Shanghai");
        // For an expired space, the expiry is counted from the start of today in Asia/Shanghai,
        // plus three months.
        assertEquals(LocalDate.now(cn).plusMonths(3).atStartOfDay(cn).toEpochSecond(), backend.store().cars.get(0).expire);
    }

    /** A space that runs to the 31st of January, renewed or rented for a month, runs to the last of February. */
    @Test
    public void aMonthFromTheThirtyFirstEndsOnTheLastOfFebruary() {
        // Month 1 here is January, and 2025 is not a leap year, so a month from the 31st is cut
        // back to 28 February.
        assertEquals("2025/02/28", new PaymentPark_Xu().getNextDay(2025, 1, 31, 0));
        assertEquals("2025/02/28", new PaymentPark_Zu().getNextDay(2025, 1, 31, 0));
    }

    // ---- helpers ----------------------------------------------------------------------------------------

    private void waitForToast(String text) {
        // The message adds describeScreen so a failure shows what was on screen.
        assertTrue("toast \"" + text + "\", but " + ShadowToast.getTextOfLatestToast() + "\n" + device.describeScreen(), device.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), WAIT));
    }

    /** Wang starts the app, closes the arrears notice and opens the bills from the home menu. */
    private PaymentLifeActivityNew openBills() {
        startLoggedIn(WANG, WANG_PWD);
        closeArrearsNotice();
        waitForText("物业缴费");
        assertTrue(device.tapText("物业缴费"));
        PaymentLifeActivityNew a = waitFor(PaymentLifeActivityNew.class);
        waitForText("2024年05月");
        return a;
    }

    /**
     * Looks a bill up by id in the live store, and fails with an AssertionError naming the id when
     * it is missing.
     */
    private Store.Bill bill(int id) {
        for (Store.Bill b : backend.store().bills) {
            if (b.id == id) {
                return b;
            }
        }
        throw new AssertionError("no bill " + id);
    }

    private void addBill(int id, String item, int productId, String period, String amount) {
        Store.Bill b = new Store.Bill();
        b.id = id;
        b.houseId = 101;
        b.item = item;
        b.productId = productId;
        b.period = period;
        b.amount = amount;
        // Takes the lock on the store object the backend returns, so the add does not overlap
        // other code that locks it.
        synchronized (backend.store()) {
            backend.store().bills.add(b);
        }
    }

    /** Taps the n-th visible check box showing the text. */
    private void tapCheck(String text, int n) {
        List<View> found = new java.util.ArrayList<>();
        // Matches are collected depth first from the top activity only, so n counts in layout
        // order and ignores dialogs.
        find(device.top().getWindow().getDecorView(), text, found);
        found.get(n).performClick();
        device.runFor(100);
    }

    /** Taps the row of a list (ListView, of the top dialog or the screen) that shows the text. */
    private void tapItem(String text) {
        List<View> found = new java.util.ArrayList<>();
        // Retries until the text appears; the dialog is searched first, so its match is the one
        // tapped when both show the text.
        assertTrue(text, device.runUntil(() -> {
            found.clear();
            if (device.topDialog() != null) {
                find(device.topDialog().getWindow().getDecorView(), text, found);
            }
            find(device.top().getWindow().getDecorView(), text, found);
            return !found.isEmpty();
        }, WAIT));
        View v = found.get(0);
        // Climbs to the ancestor that is a direct child of an AdapterView; if the text is not
        // inside a list, getParent runs out and a NullPointerException follows.
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int pos = list.getPositionForView(v);
        // performItemClick runs the list's OnItemClickListener with the row's position and id, as
        // a real tap would.
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        device.runFor(100);
    }

    private static void find(View v, String text, List<View> out) {
        // Hidden views and their whole subtrees are skipped, so off-screen pages never match.
        if (v == null || !v.isShown()) {
            return;
        }
        // Only whole-text matches count, after trimming outer whitespace; a partial match is
        // ignored.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
            out.add(v);
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                find(g.getChildAt(i), text, out);
            }
        }
    }

    /** In the picker that popped up, the user turns the wheel to the entry and confirms. */
    private void pick(int index) {
        // Takes the latest popup from the application's shadow, which must be the options picker
        // and still showing.
        PopupWindow w = Shadows.shadowOf(device.app()).getLatestPopupWindow();
        assertTrue(w instanceof OptionsPopupWindow && w.isShowing());
        ((OptionsPopupWindow) w).setSelectOptions(index);
        // setSelectOptions only moves the wheel; btnSubmit confirms the choice, as the user would.
        w.getContentView().findViewById(R.id.btnSubmit).performClick();
        device.runFor(100);
    }
}
