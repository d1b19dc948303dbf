/*
 * Drives the life-fee screens end to end for the resident logged in as WANG: bills grouped by
 * charge rule, paid bills, payment by Alipay or WeChat, a bill paid elsewhere meanwhile, and the
 * payment records reached from the mine screen. Most tests start through openLifeFees, which logs
 * in, closes the arrears notice and opens the fees from the home menu. tapMenu and collect find
 * that menu entry, and title reads a screen's header. The static paid flag of PayTask is shared by
 * all tests, so it is reset after each one.
 */
package com.quadevio.aijiaxiaomei.ui.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.PayApi;
import backend.Store;

import com.alipay.sdk.app.PayTask;
import com.quadevio.aijiaxiaomei.JobTest;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.pay.PayBackSuccessActivity;
import com.quadevio.aijiaxiaomei.ui.payment.activity.PaymentForLifeActivity;
import com.quadevio.aijiaxiaomei.ui.payment.activity.PaymentRecordActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The per-house life fees, paying them, the payment records. */
public class PaymentJobsTest extends JobTest {

    /**
     * Resets the static flag after every test, so a test that set it true cannot make a later
     * test's Alipay answer paid.
     */
    @After
    public void unpaidAgain() {
        PayTask.setPaidForTest(false);
    }

    /** The house's bills by charge rule, one rule's bills, one bill; the rules with paid bills. */
    @Test
    public void lifeFeesByRuleAndPaidBills() {
        openLifeFees();
        // The total line must show before a rule is tapped, so the bill list has loaded by then.
        assertTrue(shows("合计：366.50"));
        assertTrue(shows("水费"));
        assertTrue(device.tapText("物业费"));
        waitForText("1幢1单元101");
        assertTrue(device.tapText("2024.05.01-2024.05.31"));
        waitForText("物业费 2024.05.01-2024.05.31");
        assertTrue(shows("账单详情"));

        // Two back presses leave the bill detail and the rule's list and return to the fees
        // screen, where the paid-bills entry is.
        device.pressBack();
        device.pressBack();
        assertTrue(device.tapText("已缴账单"));
        waitForText("2024.04.01-2024.04.30");
        assertTrue(device.tapText("2024.04.01-2024.04.30"));
        // Waits until exactly one request for the paid rule's bills has reached the backend, so
        // the amount below comes from that answer.
        assertTrue(device.runUntil(() -> backend.hits("finance/lifeFee/billByPayCostRuleFullPay.do").size() == 1, WAIT));
        waitForText("¥320.00");
    }

    /** The screen is built again from its saved state (as after a turn of the phone) on the paid bills: it shows them. */
    @Test
    public void paidBillsComeBackFromSavedState() {
        startLoggedIn(WANG, WANG_PWD);
        closeArrearsNotice();
        android.os.Bundle saved = new android.os.Bundle();
        org.robolectric.android.controller.ActivityController<PaymentForLifeActivity> fees =
                org.robolectric.Robolectric.buildActivity(PaymentForLifeActivity.class).setup();
        // Switches the screen to its paid-bills view, and step lets that switch run before the
        // state is saved.
        fees.get().change2PaymentPaidRecord();
        device.step();
        // Saves the state before tearing the screen down in lifecycle order, so the bundle holds
        // the paid-bills view.
        fees.saveInstanceState(saved).pause().stop().destroy();
        // setup(saved) builds a new instance from the bundle. The title proves the paid-bills view
        // was restored rather than the default life-fees view.
        fees = org.robolectric.Robolectric.buildActivity(PaymentForLifeActivity.class).setup(saved);
        assertEquals("已缴账单", title(fees.get()));
        // The back press is handled inside the screen: the header returns to the life-fees title
        // instead of the screen finishing.
        fees.get().onBackPressed();
        assertEquals("生活缴费", title(fees.get()));
        fees.pause().stop().destroy();
    }

    /** Confirm and pay the chosen bills with Alipay, which answers paid (the test says so). */
    @Test
    public void confirmAndPayByAlipay() {
        PayTask.setPaidForTest(true);
        PaymentForLifeActivity fees = openLifeFees();
        assertTrue(device.tapText("去支付"));
        waitForText("小计:320.00");
        assertTrue(shows("确认缴费"));
        // The payment method rows appear only once the confirm screen has loaded, so the checkbox
        // is clicked after rl_ali is shown.
        assertTrue(device.runUntil(() -> fees.findViewById(R.id.rl_ali).isShown(), WAIT));
        fees.findViewById(R.id.cb_ali_pay).performClick();
        assertTrue(device.tapText("确认支付"));
        waitFor(PayBackSuccessActivity.class);
        // Besides the success screen opening, the fees screen's own header must read the success
        // title.
        assertTrue(device.runUntil(() -> "付款成功".equals(title(fees)), WAIT));
        // The order sent to Alipay carries the full 366.50 total of the fees screen, not the
        // 320.00 subtotal shown on the confirm screen.
        assertTrue(PayTask.getLastOrderInfo().contains("total_amount=366.50"));

        // The order is settled with the backend through PayApi.paid, and that call must succeed
        // before the store's unpaid bills and payments are checked.
        assertTrue(PayApi.paid(backend, PayTask.getLastOrderInfo()));
        assertTrue(backend.store().unpaidBills(101).isEmpty());
        // Index 2 means the new payment must be the third entry in the store's payments list.
        assertEquals("ALI", backend.store().payments.get(2).channel);
    }

    /** The stand-in's Alipay answers unpaid; WeChat is not installed. The bills stay unpaid. */
    @Test
    public void unpaidAndNoWeChat() {
        PaymentForLifeActivity fees = openLifeFees();
        assertTrue(device.tapText("去支付"));
        waitForText("小计:320.00");
        assertTrue(device.tapText("确认支付"));
        // Confirming with no method chosen only shows a toast.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        assertTrue(device.runUntil(() -> fees.findViewById(R.id.rl_wx).isShown(), WAIT));
        fees.findViewById(R.id.cb_wechat_pay).performClick();
        assertTrue(device.tapText("确认支付"));
        // Choosing WeChat ends in a toast that WeChat is missing, and no payment is made.
        assertEquals("您尚未安装微信", ShadowToast.getTextOfLatestToast());
        fees.findViewById(R.id.cb_ali_pay).performClick();
        assertTrue(device.tapText("确认支付"));
        // Here the Alipay task answers unpaid, because this test never set the paid flag and the
        // reset runs after every test. The app reports the payment as cancelled.
        assertTrue(device.runUntil(() -> "您已取消支付".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        // The screen stays on the confirm view, and both bills of unpaidBills(101) are still
        // unpaid.
        assertEquals("确认缴费", title(fees));
        assertEquals(2, backend.store().unpaidBills(101).size());
    }

    /** Confirming with no payment method chosen says so, and the button can still be tapped once one is chosen. */
    @Test
    public void confirmWithoutAMethodLeavesTheButtonUsable() {
        PaymentForLifeActivity fees = openLifeFees();
        assertTrue(device.tapText("去支付"));
        waitForText("小计:320.00");
        assertTrue(device.tapText("确认支付"));
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        // The commit button must still be enabled after the refusal, or a later choice of method
        // could not be confirmed.
        assertTrue(fees.findViewById(R.id.commit_charge).isEnabled());
    }

    /** A bill paid meanwhile elsewhere can't be paid again: the stand-in refuses with its message. */
    @Test
    public void billPaidMeanwhileIsRefused() {
        // The fees screen loads first, so it still lists bill 2 as unpaid when the store changes
        // below.
        openLifeFees();
        // Flips the flag under the store's own monitor, the same one any code synchronizing on
        // store() holds.
        synchronized (backend.store()) {
            for (Store.Bill b : backend.store().bills) {
                if (b.id == 2) {
                    b.paid = true;
                }
            }
        }
        assertTrue(device.tapText("去支付"));
        // The refusal arrives as a toast only after tapping pay, which shows the check happens
        // when paying, not when listing.
        assertTrue(device.runUntil(() -> "账单已缴清，请刷新后重试".equals(ShadowToast.getTextOfLatestToast()), WAIT));
    }

    /** My payment records from "mine", and one record's detail. */
    @Test
    public void paymentRecordsAndDetail() {
        startLoggedIn(WANG, WANG_PWD);
        closeArrearsNotice();
        device.top().findViewById(R.id.line_home).performClick();      // the footer's entry to "mine"
        // The mine screen builds its entries after the tap, so the test waits for layout_payment
        // before clicking it.
        assertTrue(device.runUntil(() -> device.top().findViewById(R.id.layout_payment) != null, WAIT));
        device.top().findViewById(R.id.layout_payment).performClick();
        PaymentRecordActivity records = waitFor(PaymentRecordActivity.class);
        waitForText("2024-04-15");
        assertTrue(shows("物业费"));
        assertTrue(shows("支付宝"));
        // Tapping the rule name in the list opens that record's detail, which shows the time, the
        // billing period and the amount.
        assertTrue(device.tapText("物业费"));
        waitForText("2024-04-15 10:20:00");
        assertEquals("缴费详情", title(records));
        waitForText("2024.04.01-2024.04.30");
        waitForText("320.00");
    }

    /** Wang starts the app, closes the arrears notice and opens the life fees from the home menu. */
    private PaymentForLifeActivity openLifeFees() {
        startLoggedIn(WANG, WANG_PWD);
        closeArrearsNotice();
        // Waits for the menu label before tapping, since the home menu fills in after login.
        waitForText("生活缴费");
        tapMenu("生活缴费");
        PaymentForLifeActivity a = waitFor(PaymentForLifeActivity.class);
        // Returns only once the bills have loaded, so callers can tap the screen's buttons at
        // once.
        waitForText("物业费");
        return a;
    }

    /** Taps the home menu's entry (the last text so on the home page). */
    private void tapMenu(String text) {
        List<TextView> found = new ArrayList<>();
        // Repeats the whole search on each try, clearing the last try's matches first, until at
        // least one shown label matches exactly.
        assertTrue("the home menu shows " + text, device.runUntil(() -> {
            found.clear();
            collect(device.top().getWindow().getDecorView(), text, found);
            return !found.isEmpty();
        }, WAIT));
        // The last match in tree order is taken, as the docstring states, when the same text shows
        // more than once.
        View v = found.get(found.size() - 1);
        // Climbs from the label to its first clickable ancestor, because the label itself may not
        // take clicks. A clickable ancestor must exist.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // step lets the click's work run before the caller waits on the next screen.
        device.step();
    }

    /**
     * Depth-first walk adding every shown TextView whose text equals the wanted text exactly.
     * Partial matches are skipped and the results come in tree order.
     */
    private static void collect(View v, String text, List<TextView> out) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), text, out);
            }
        }
    }

    /**
     * Reads the header_title TextView of the given screen. The screen must have that view.
     */
    private static String title(android.app.Activity a) {
        return ((android.widget.TextView) a.findViewById(R.id.header_title)).getText().toString();
    }
}
