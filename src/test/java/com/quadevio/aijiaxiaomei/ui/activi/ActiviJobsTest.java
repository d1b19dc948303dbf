/*
 * Robolectric job tests that drive the activity screens through their real views while the app
 * talks over HTTP to the backend JobTest starts. They cover listing, paging and refreshing
 * activities; the detail page with its reviews, likes, comments, sharing and coupons; ordering and
 * paying; the resident's order list and order detail; and reviews with a photo. Most tests go
 * through home(), which marks every bill paid before logging in so no arrears notice covers the
 * home page, and then reach a screen through openList, openDetail or openOrders. Backend data is
 * changed and read under the store's lock, hold() delays one answer to test late responses, and
 * PayTask's static paid flag is set per test and reset after each one.
 */
package com.quadevio.aijiaxiaomei.ui.activi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.Backend;
import backend.PayApi;
import backend.Store;
import host.Device;

import com.alipay.sdk.app.PayTask;
import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.JobTest;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.coupon.CouponListActivity;
import com.quadevio.aijiaxiaomei.ui.main.MainActivity;
import com.quadevio.aijiaxiaomei.ui.mine.ui.activity.MyCenterActivity;
import com.quadevio.aijiaxiaomei.ui.pay.PayFulfilActivity;
import com.quadevio.aijiaxiaomei.ui.pay.PayHuiJinActivityNew;
import com.quadevio.aijiaxiaomei.ui.publish.AppraiseOwnerActivity;
import com.quadevio.aijiaxiaomei.ui.publish.PublishSuccessActivity;
import com.quadevio.aijiaxiaomei.util.PictureUtil;
import com.quadevio.aijiaxiaomei.widget.dialog.AuthCodeDialog;
import com.umeng.socialize.ShareAction;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

/** Paid and group-buy activities, their coupons, orders and reviews. */
public class ActiviJobsTest extends JobTest {

    /** The home page's activity block leads to the zone's activities, newest first. */
    @Test
    public void browseActivities() {
        ActiviListActivity list = openList(LI, LI_PWD);
        waitForText("夏季游泳季卡");
        ListView lv = list.findViewById(R.id.list_view);
        // The adapter's count is the number of activities the seed gives the resident's zone;
        // changing the seed's activities changes this number.
        assertEquals(3, lv.getAdapter().getCount());
        // Newest-first is checked only through the first visible row holding the swimming card.
        assertTrue(String.join("|", Device.texts(lv.getChildAt(0))).contains("夏季游泳季卡"));
        assertTrue(shows("已有12人报名"));
        assertTrue(shows("￥299.00"));
    }

    /** Leaving the list before its page has come back; the page comes after the screen is gone. */
    @Test
    public void leavingTheListBeforeItsPageComes() {
        MainActivity main = home(LI, LI_PWD);
        // The latch is created before the tap so the list's first page request is already held
        // when the screen asks for it.
        CountDownLatch answer = hold("marketingActivity/pageList.do");
        ((View) main.findViewById(R.id.bottom_activity_grid).getParent()).findViewById(R.id.tv_bulletin_more_btn).performClick();
        waitFor(ActiviListActivity.class);
        device.pressBack();
        waitFor(MainActivity.class);
        // The page is released only after the list screen is gone; quiet() then waits until the
        // answer has been delivered, and the home page must still be on top.
        answer.countDown();
        quiet();
        assertTrue(device.top() instanceof MainActivity);
    }

    /** The list comes in pages of 20; pulling up at its end loads the next page. */
    @Test
    public void activityListLoadsTheNextPage() {
        // 22 added plus the zone's seed activities give 25 rows: a first page of 20, then 5 on the
        // next page.
        addMarketActivities();
        ActiviListActivity list = openList(LI, LI_PWD);
        ListView lv = list.findViewById(R.id.list_view);
        // Waits for exactly one full page before pulling up, so the second request asks for page
        // two.
        assertTrue(device.runUntil(() -> lv.getAdapter().getCount() == 20, WAIT));
        ((XRefreshView) list.findViewById(R.id.x_refresh_view)).startLoadMore();
        assertTrue(device.runUntil(() -> lv.getAdapter().getCount() == 25, WAIT));
    }

    /** Pulling the list down once the zone has no activities left empties it. */
    @Test
    public void activityListRefreshedEmpty() {
        ActiviListActivity list = openList(LI, LI_PWD);
        waitForText("夏季游泳季卡");
        // Locked like every other read and write of the store in these tests, because the backend
        // answers requests on other threads.
        synchronized (backend.store()) {
            backend.store().activities.clear();
        }
        ((XRefreshView) list.findViewById(R.id.x_refresh_view)).startRefresh();
        ListView lv = list.findViewById(R.id.list_view);
        // Counts visible rows rather than the adapter, so the assertion holds only once the list
        // has been redrawn empty.
        assertTrue(device.runUntil(() -> lv.getChildCount() == 0, WAIT));
        assertFalse(shows("夏季游泳季卡"));
    }

    /** An activity shows its banner, price and reviews (a like counts), and as many comments as its count says. */
    @Test
    public void readAnActivityAndLikeAReview() {
        Store s = backend.store();
        synchronized (s) {
            // A comment on activity 2, which openDetail below reaches through the list; this is
            // why the comment count further on reads 1.
            Store.Comment c = new Store.Comment();
            c.id = 90;
            c.bizType = "MARKETING_ACTIVITY";
            c.bizId = 2;
            c.userId = 1001;
            c.content = "上次做的蛋挞孩子很喜欢";
            c.time = "06-05 09:00";
            s.comments.add(c);
        }
        ActiviDetailActivity detail = openDetail(LI, LI_PWD, "亲子烘焙课堂");
        waitForText("参团报名");
        assertTrue(shows("¥39.00"));
        assertTrue(shows("已有12人报名"));
        assertTrue(shows("烘焙课堂满39减10"));
        // The banner counts as shown once the backend has served its image at least once.
        assertTrue(device.runUntil(() -> backend.store().downloads("activity/baking-2.png") > 0, WAIT));   // banner

        assertTrue(device.tapText("评价"));
        waitForText("老师很耐心，孩子玩得很开心");
        assertTrue(shows("场地有点小，人多时转不开"));
        View row = rowWith(detail.findViewById(R.id.fl_detail_container), "老师很耐心");
        // The review starts with one like from the seed; one tap should raise it to 2 on the
        // server, recorded for user 1002, and update the row's text without a reload.
        assertEquals("1", ((TextView) row.findViewById(R.id.btn_item_like)).getText().toString());
        row.findViewById(R.id.btn_item_like).performClick();
        assertTrue(device.runUntil(() -> backend.store().likeCount("EVALUATE", 1) == 2, WAIT));
        assertTrue(backend.store().liked("EVALUATE", 1, 1002));
        assertEquals("2", ((TextView) row.findViewById(R.id.btn_item_like)).getText().toString());

        TextView count = detail.findViewById(R.id.tv_discuss_count);
        // Shows 1 because of the single comment added at the top of this test.
        assertEquals("1", count.getText().toString());
        count.performClick();
        waitForText("上次做的蛋挞孩子很喜欢");
        assertTrue(shows("评论 1"));
    }

    /** The person looks at the reviews and back at the details before the activity has come. */
    @Test
    public void switchingTabsBeforeTheDetailComes() {
        ActiviListActivity list = openList(LI, LI_PWD);
        waitForText("亲子烘焙课堂");
        // The detail request is held so both tab switches happen before the activity's data
        // arrives.
        CountDownLatch answer = hold("marketingActivity/detail.do");
        ListView lv = list.findViewById(R.id.list_view);
        View row = rowWith(lv, "亲子烘焙课堂");
        lv.performItemClick(row, lv.indexOfChild(row), 0);
        ActiviDetailActivity detail = waitFor(ActiviDetailActivity.class);
        assertTrue(device.tapText("评价"));
        waitForText("老师很耐心，孩子玩得很开心");
        assertTrue(device.tapText("详情"));
        answer.countDown();
        waitForText("参团报名");
        // After the late detail arrives, the container must hold a single child, so switching tabs
        // and the late answer together leave one page in place.
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.fl_detail_container)).getChildCount());
    }

    /** Sharing an activity hands its title, text and page to the share service. */
    @Test
    public void shareAnActivity() {
        openDetail(LI, LI_PWD, "亲子烘焙课堂");
        waitForText("参团报名");
        // Kept for an identity comparison, so a new share is detected even if it carries the same
        // fields as an earlier one.
        ShareAction before = ShareAction.getLastShare();
        assertTrue(device.tapText("分享"));
        waitForText("微信");                                 // the share board, once it has laid out its list
        assertTrue(device.tapText("微信"));
        assertTrue(device.runUntil(() -> ShareAction.getLastShare() != before, WAIT));
        ShareAction share = ShareAction.getLastShare();
        assertEquals("亲子烘焙课堂", share.getTitle());
        assertEquals("周六下午 会所二楼：亲子一起做蛋挞", share.getDescription());
        // The shared link is built from the backend's base address and the activity id 2.
        assertEquals(backend.base() + "/h5/activity?id=2", share.getLink());
    }

    /** An activity's coupon is claimed once and then shows in "my coupons". */
    @Test
    public void collectAnActivitysCoupon() {
        ActiviDetailActivity detail = openDetail(LI, LI_PWD, "亲子烘焙课堂");
        waitForText("参团报名");
        detail.findViewById(R.id.rl_coupon_layout).performClick();
        ActiviCouponListActivity coupons = waitFor(ActiviCouponListActivity.class);
        waitForText("烘焙课堂满39减10");
        ListView lv = coupons.findViewById(R.id.list_view);
        // The first tap claims the first coupon; couponsOf counts only this resident's coupons
        // whose baseId is positive.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        assertTrue(device.runUntil(() -> couponsOf(1002) == 1, WAIT));
        assertTrue(device.runUntil(() -> lv.getChildAt(0).findViewById(R.id.iv_received).getVisibility() == View.VISIBLE, WAIT));

        // Neither the second tap on the claimed coupon nor the tap on the coupon not yet open may
        // add one; the runFor gives any request they send time to land.
        lv.performItemClick(lv.getChildAt(0), 0, 0);        // claimed already
        lv.performItemClick(lv.getChildAt(1), 1, 1);        // not yet to be had
        device.runFor(1000);
        assertEquals(1, couponsOf(1002));

        // Three backs close the coupon list, the detail and the activity list, in that order.
        device.pressBack();
        device.pressBack();
        device.pressBack();
        waitFor(MainActivity.class);
        mine().findViewById(R.id.layout_coupon).performClick();
        waitFor(CouponListActivity.class);
        waitForText("烘焙课堂满39减10");
    }

    /** A resident orders an activity from its page: the form shows their contact, the payment goes to Alipay. */
    @Test
    public void orderAnActivityAndPay() {
        ActiviOrderPayActivity form = openSwimCardForm();
        assertTrue(shows("合计: ¥299.00"));
        ((EditText) form.findViewById(R.id.et_remark)).setText("周末去");
        form.findViewById(R.id.btn_to_pay).performClick();

        payWithAlipay();
        waitFor(PayFulfilActivity.class);
        Store.Order ord = lastOrder();
        assertEquals(1001, ord.userId);
        assertEquals(3, ord.activityId);
        assertEquals("299.00", ord.amount);
        assertEquals("周末去", ord.remark);
        // The order is created unpaid; PayApi.paid stands for the payment service telling the
        // server, after which the same order object reads PAID.
        assertEquals("UNPAID", ord.status);          // until Alipay tells the server
        assertTrue(PayApi.paid(backend, PayTask.getLastOrderInfo()));
        assertEquals("PAID", ord.status);
        // The activity's registration count read after the payment has been confirmed.
        assertEquals(9, activity(3).registered);
    }

    /** A count typed as 0 in the form is put back to 1, and 1 is ordered. */
    @Test
    public void orderCountTypedAsZeroOrdersOne() {
        ActiviOrderPayActivity form = openSwimCardForm();
        EditText count = form.findViewById(R.id.et_count);
        count.setText("0");
        // Asserted right after setText with no looper step, so the reset to 1 must happen inside
        // the field's own change handling.
        assertEquals("1", count.getText().toString());
        form.findViewById(R.id.btn_to_pay).performClick();
        // A missing extra would read as the default 0 and fail, so this proves 1 was passed on to
        // the pay screen.
        assertEquals(1, waitFor(PayHuiJinActivityNew.class).getIntent().getIntExtra("detail_buy_count", 0));
    }

    /** 王明's order form for 夏季游泳季卡, his contact come in. */
    private ActiviOrderPayActivity openSwimCardForm() {
        ActiviDetailActivity detail = openDetail(WANG, WANG_PWD, "夏季游泳季卡");
        // Tapping before the detail has come would order without the activity's data.
        waitForText("¥299.00");                             // the page has come (the button orders with its data)
        detail.findViewById(R.id.btn_buy_or_price).performClick();
        ActiviOrderPayActivity form = waitFor(ActiviOrderPayActivity.class);
        waitForText("王明 13800000001 1幢1单元101");
        return form;
    }

    /** A tap on pay before the form has its figures does nothing; the form then fills. */
    @Test
    public void payTappedBeforeTheFormHasItsFigures() {
        ActiviDetailActivity detail = openDetail(WANG, WANG_PWD, "夏季游泳季卡");
        waitForText("¥299.00");
        // Holding the order-arguments request leaves the form without its figures when pay is
        // tapped.
        CountDownLatch answer = hold("marketingActivity/goOrderArgument");
        detail.findViewById(R.id.btn_buy_or_price).performClick();
        ActiviOrderPayActivity form = waitFor(ActiviOrderPayActivity.class);
        form.findViewById(R.id.btn_to_pay).performClick();
        answer.countDown();
        waitForText("王明 13800000001 1幢1单元101");
        // The early tap must not have moved on to payment; the form stays on top once it fills.
        assertTrue(device.top() instanceof ActiviOrderPayActivity);
    }

    /** From a web page without logging in: the mobile is proven by SMS, a new resident fills contact and house, pays. */
    @Test
    public void orderByMobileWithContactAndHouse() {
        agreementAccepted();
        device.launch();
        MainActivity main = waitFor(MainActivity.class);
        // Opened directly with the activity id and with nobody logged in, as a web page link would
        // open it; that is why the SMS dialog appears.
        main.startActivity(new Intent(main, ActiviOrderPayActivity.class).putExtra("detail_id", 3));
        waitFor(ActiviOrderPayActivity.class);
        assertTrue(device.runUntil(() -> device.topDialog() instanceof AuthCodeDialog, WAIT));
        Dialog sms = device.topDialog();
        ((EditText) sms.findViewById(R.id.et_input_mobile)).setText("13900000009");
        sms.findViewById(R.id.tv_get_auth_code).performClick();
        // The backend keys sent codes by mobile and template, the same key code() reads.
        assertTrue(device.runUntil(() -> backend.store().smsCodes.containsKey("13900000009/SMS_158036108"), WAIT));
        assertTrue(device.runUntil(() -> "验证码已发送至139****0009".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        TextView again = sms.findViewById(R.id.tv_get_auth_code);   // counts down, then may be asked again
        assertFalse(again.isEnabled());
        assertTrue(again.getText().toString().endsWith("秒后重发"));
        // Advances the main looper's clock by 60 seconds so the resend countdown runs out without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(again.isEnabled());
        assertEquals("获取验证码", again.getText().toString());
        // Picks a six-digit code that differs from the real one, whichever the backend sent.
        String wrong = "000000".equals(code()) ? "111111" : "000000";
        ((EditText) sms.findViewById(R.id.et_input_auth_code)).setText(wrong);
        sms.findViewById(R.id.btn_confirm).performClick();
        device.runFor(1000);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        ((EditText) sms.findViewById(R.id.et_input_auth_code)).setText(code());
        sms.findViewById(R.id.btn_confirm).performClick();

        PerfectContactInfoActivity contact = waitFor(PerfectContactInfoActivity.class);
        contact.findViewById(R.id.btn_save).performClick();
        // Saving with nothing filled in must fail on the zone first.
        assertEquals("请先选择小区", ShadowToast.getTextOfLatestToast());
        device.runFor(1000);
        contact.findViewById(R.id.tv_zone_name).performClick();
        pick();                                                     // 云栖花园
        device.runFor(1000);
        // The house request count is taken before the tap, so the wait below sees a new request
        // for the chosen zone rather than an earlier one.
        int asked = backend.hits("marketingActivity/houseOfZone").size();
        contact.findViewById(R.id.tv_house_name).performClick();
        assertTrue(device.runUntil(() -> backend.hits("marketingActivity/houseOfZone").size() > asked, WAIT));
        // Gives the houses that came back time to reach the picker before its first entry is
        // confirmed.
        device.runFor(500);
        pick();                                                     // 1幢1单元101室
        ((EditText) contact.findViewById(R.id.et_user_name)).setText("陈静");
        contact.findViewById(R.id.tv_user_identity).performClick();
        pick();                                                     // 业主
        assertTrue(shows("1幢1单元101室"));
        contact.findViewById(R.id.btn_save).performClick();

        ActiviOrderPayActivity form = waitFor(ActiviOrderPayActivity.class);
        waitForText("陈静 13900000009 1幢1单元101");
        // The contact saved on the server must carry the name, the house and the identity chosen
        // in the pickers.
        Store.Resident chen = backend.store().residentByMobile("13900000009");
        assertEquals("陈静", chen.name);
        assertEquals(101, chen.houseId);
        assertEquals(2, chen.type);
        form.findViewById(R.id.btn_to_pay).performClick();
        payWithAlipay();
        waitFor(PayFulfilActivity.class);
        // The order belongs to the resident created through SMS, not to anyone logged in before.
        assertEquals(chen.id, lastOrder().userId);
    }

    /** My activity orders: paying an unpaid one goes to Alipay (which answers unpaid), then it is cancelled. */
    @Test
    public void myOrdersPayAndCancel() {
        ActiviMyOrderListActivity orders = openOrders();
        ListView lv = orders.findViewById(R.id.list_view);
        View unpaid = rowWith(lv, "亲子烘焙课堂");
        assertTrue(String.join("|", Device.texts(unpaid)).contains("待支付"));
        assertTrue(String.join("|", Device.texts(rowWith(lv, "夏季消暑游园会"))).contains("评价"));
        unpaid.findViewById(R.id.btn_pay_order).performClick();
        // PayTask's paid flag is not set in this test, so the payment answers unpaid; the wait
        // matches order 1 by the start of its order info.
        assertTrue(device.runUntil(() -> PayTask.getLastOrderInfo() != null
                && PayTask.getLastOrderInfo().startsWith("out_trade_no=MA1&"), WAIT));
        assertEquals("out_trade_no=MA1&total_amount=78.00&subject=亲子烘焙课堂", PayTask.getLastOrderInfo());
        device.runFor(1000);
        assertEquals("UNPAID", order(1).status);

        // Cancelling is done on a freshly found row because the list may have been redrawn after
        // the failed payment.
        rowWith(lv, "亲子烘焙课堂").findViewById(R.id.btn_cancel_order).performClick();
        assertTrue(device.runUntil(() -> "CANCELLED".equals(order(1).status), WAIT));
        // rowShows is used because the list can be empty for a moment while it reloads, where
        // rowWith would throw.
        assertTrue(device.runUntil(() -> rowShows(lv, "亲子烘焙课堂", "已取消"), WAIT));
        // A cancelled order no longer offers payment.
        assertEquals(View.GONE, rowWith(lv, "亲子烘焙课堂").findViewById(R.id.btn_pay_order).getVisibility());
    }

    /** A paid order's detail shows its QR voucher and can be shared; an unpaid one is paid from its detail. */
    @Test
    public void orderDetailVoucherShareAndPay() {
        ActiviMyOrderListActivity orders = openOrders();
        ListView lv = orders.findViewById(R.id.list_view);
        View paid = rowWith(lv, "夏季消暑游园会");
        lv.performItemClick(paid, lv.indexOfChild(paid), 0);
        ActiviOrderDetailActivity detail = waitFor(ActiviOrderDetailActivity.class);
        waitForText("凭此二维码参加活动");
        assertTrue(shows("备注: 带两个孩子"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_code).getVisibility());
        // A drawable on the code view shows the QR voucher was drawn.
        assertNotNull(((ImageView) detail.findViewById(R.id.iv_code)).getDrawable());
        ShareAction before = ShareAction.getLastShare();
        assertTrue(device.tapText("分享"));
        waitForText("微信");                                 // the share board, once it has laid out its list
        assertTrue(device.tapText("微信"));
        assertTrue(device.runUntil(() -> ShareAction.getLastShare() != before, WAIT));
        // The share title carries the resident's name and the activity's title.
        assertEquals("老王报名了「夏季消暑游园会」", ShareAction.getLastShare().getTitle());

        device.pressBack();
        waitFor(ActiviMyOrderListActivity.class);
        // lv still belongs to the order list screen, which stayed in the task while the detail was
        // open.
        View unpaid = rowWith(lv, "亲子烘焙课堂");
        lv.performItemClick(unpaid, lv.indexOfChild(unpaid), 0);
        ActiviOrderDetailActivity toPay = waitFor(ActiviOrderDetailActivity.class);
        waitForText("待支付，请尽快完成支付");
        // Set before the tap so this payment answers paid; from the order detail it leads straight
        // to PayFulfilActivity.
        PayTask.setPaidForTest(true);
        toPay.findViewById(R.id.btn_2_pay_order).performClick();
        waitFor(PayFulfilActivity.class);
        assertTrue(PayApi.paid(backend, PayTask.getLastOrderInfo()));
        assertEquals("PAID", order(1).status);
    }

    /** Reviewing an activity I joined, with a rating, text and a photo; the review then shows on the activity. */
    @Test
    public void reviewAnActivityIJoined() throws Exception {
        ActiviMyOrderListActivity orders = openOrders();
        ListView lv = orders.findViewById(R.id.list_view);
        rowWith(lv, "夏季消暑游园会").findViewById(R.id.btn_eval_order).performClick();
        AppraiseOwnerActivity review =
                waitFor(AppraiseOwnerActivity.class);
        // Publishing is checked in order: a rating first, then text or a photo.
        assertTrue(device.tapText("发布"));
        assertEquals("请进行评价...", ShadowToast.getTextOfLatestToast());
        review.findViewById(R.id.img_rating_good).performClick();
        device.runFor(500);
        assertTrue(device.tapText("发布"));
        assertEquals("请输入内容或选择照片", ShadowToast.getTextOfLatestToast());
        ((EditText) review.findViewById(R.id.content)).setText("孩子们玩得很开心");
        takePhoto(review.findViewById(R.id.gv_imgs));
        assertTrue(device.tapText("发布"));
        // Publishing asks for confirmation before it sends anything.
        assertTrue(device.tapText("确定"));
        waitFor(PublishSuccessActivity.class);

        // The newest evaluation is the one just published; order 3 is the joined 夏季消暑游园会 order and
        // img_rating_good records 5 stars.
        Store.Evaluation e = backend.store().evaluations.get(backend.store().evaluations.size() - 1);
        assertEquals(3, e.orderId);
        assertEquals(5, e.star);
        assertEquals("孩子们玩得很开心", e.content);
        assertEquals(1, e.images.size());
        // The uploaded photo must be stored on the backend under the id the review references.
        assertNotNull(backend.store().image(e.images.get(0)));
        assertTrue(order(3).evaluated);

        device.pressBack();
        waitFor(ActiviMyOrderListActivity.class);
        assertTrue(device.runUntil(() -> rowShows(lv, "夏季消暑游园会", "已评价"), WAIT));
        // Opens activity 1 directly by id, from the home page at the bottom of the task.
        main().startActivity(new Intent(main(), ActiviDetailActivity.class).putExtra("act_detail_id", 1));
        waitFor(ActiviDetailActivity.class);
        waitForText("立即购买");
        assertTrue(device.tapText("评价"));
        waitForText("孩子们玩得很开心");
    }

    /** When the review's photo can't go up, the page says so and stops waiting. */
    @Test
    public void reviewPhotoThatCannotGoUp() throws Exception {
        // The upload route answers text that is not the expected reply, so the upload fails while
        // every other route still works.
        backend.newApi("upload/img", call -> new Backend.Raw("down"));
        ActiviMyOrderListActivity orders = openOrders();
        ListView lv = orders.findViewById(R.id.list_view);
        rowWith(lv, "夏季消暑游园会").findViewById(R.id.btn_eval_order).performClick();
        AppraiseOwnerActivity review = waitFor(AppraiseOwnerActivity.class);
        review.findViewById(R.id.img_rating_good).performClick();
        ((EditText) review.findViewById(R.id.content)).setText("孩子们玩得很开心");
        takePhoto(review.findViewById(R.id.gv_imgs));
        assertTrue(device.tapText("发布"));
        assertTrue(device.tapText("确定"));
        assertTrue(device.runUntil(() -> "服务器开小差".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        // No dialog left means the page stopped waiting after the failure.
        assertTrue(device.runUntil(() -> device.dialogs().isEmpty(), WAIT));
        assertFalse(order(3).evaluated);
    }

    /** The review list as a fragment, attached to the activity's page, lists the reviews and likes one. */
    @Test
    public void reviewListFragment() {
        ActiviDetailActivity detail = openDetail(LI, LI_PWD, "亲子烘焙课堂");
        waitForText("参团报名");
        ActDetailEvaluateFragment f = ActDetailEvaluateFragment.newInstance(2);
        // commitNow attaches the fragment at once, over the page, so its view exists for the
        // lookups below.
        detail.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        waitForText("场地有点小，人多时转不开");
        ListView lv = f.getView().findViewById(R.id.list_activi_detail);
        // Activity 2 has two reviews in the seed, the two texts checked in
        // readAnActivityAndLikeAReview.
        assertEquals(2, lv.getAdapter().getCount());
        rowWith(lv, "老师很耐心").findViewById(R.id.btn_item_like).performClick();
        assertTrue(device.runUntil(() -> backend.store().likeCount("EVALUATE", 1) == 2, WAIT));
    }

    /** An activity can't be ordered beyond its limit per resident, nor once it has ended. */
    @Test
    public void orderRefusedOverTheLimitOrWhenEnded() {
        ActiviDetailActivity detail = openDetail(WANG, WANG_PWD, "亲子烘焙课堂");    // 2 of 2 ordered already
        waitForText("参团报名");
        detail.findViewById(R.id.btn_buy_or_price).performClick();
        device.runFor(1000);
        // The refusal is a toast and the page stays; no order form opens.
        assertEquals("每人限购2份，您已达到购买上限", ShadowToast.getTextOfLatestToast());
        assertTrue(device.top() instanceof ActiviDetailActivity);

        device.pressBack();
        // End times are in seconds since the epoch, so this ends the swimming card a minute ago;
        // the list shows it only after the refresh below.
        activity(3).endTime = System.currentTimeMillis() / 1000 - 60;
        ActiviListActivity list = waitFor(ActiviListActivity.class);
        ((XRefreshView) list.findViewById(R.id.x_refresh_view)).startRefresh();
        waitForText("已结束");
        ListView lv = list.findViewById(R.id.list_view);
        View row = rowWith(lv, "夏季游泳季卡");
        lv.performItemClick(row, lv.indexOfChild(row), 0);
        ActiviDetailActivity ended = waitFor(ActiviDetailActivity.class);
        waitForText("已结束");
        // An ended activity's buy button takes no taps.
        assertFalse(ended.findViewById(R.id.btn_buy_or_price).isClickable());
    }

    /** Failed requests: the list says the server is not answering; someone else's order is refused. */
    @Test
    public void failedRequestsAreShown() {
        MainActivity main = home(WANG, WANG_PWD);
        // Order 2 is opened by id as WANG, and the server refuses it.
        main.startActivity(new Intent(main, ActiviOrderDetailActivity.class).putExtra("order_id", 2));
        waitFor(ActiviOrderDetailActivity.class);
        device.runFor(1000);
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
        device.pressBack();

        // With the backend stopped, the list's request fails, which must end in the server-error
        // toast.
        backend.stop();
        ((View) waitFor(MainActivity.class).findViewById(R.id.bottom_activity_grid).getParent())
                .findViewById(R.id.tv_bulletin_more_btn).performClick();
        waitFor(ActiviListActivity.class);
        assertTrue(device.runUntil(() -> "服务器开小差".equals(ShadowToast.getTextOfLatestToast()), WAIT));
    }

    @After
    public void alipayAnswersUnpaidAgain() {
        PayTask.setPaidForTest(false);
    }

    // ---- helpers ------------------------------------------------------------------------------------------

    /** The pay screen: once it has the figures, pay with Alipay (the default). */
    private void payWithAlipay() {
        PayHuiJinActivityNew pay = waitFor(PayHuiJinActivityNew.class);
        // The payment methods appear only once the pay screen has its figures; tapping earlier
        // would not pay.
        waitForText("支付宝");
        // From here on PayTask answers paid, until alipayAnswersUnpaidAgain resets it.
        PayTask.setPaidForTest(true);
        pay.findViewById(R.id.btn_payment).performClick();
    }

    /** The resident's "mine" page from the home page's footer. */
    private MyCenterActivity mine() {
        main().findViewById(R.id.line_home).performClick();
        MyCenterActivity mine = waitFor(MyCenterActivity.class);
        // The mine page fills in after it opens; callers click layout_order and layout_coupon on
        // it.
        assertTrue(device.runUntil(() -> mine.findViewById(R.id.layout_order) != null, WAIT));
        return mine;
    }

    private MainActivity main() {
        // Assumes the bottom of the task is the home page; the cast fails otherwise.
        return (MainActivity) device.activities().get(0);
    }

    /** WANG's activity orders, from "mine". */
    private ActiviMyOrderListActivity openOrders() {
        home(WANG, WANG_PWD);
        mine().findViewById(R.id.layout_order).performClick();
        ActiviMyOrderListActivity orders = waitFor(ActiviMyOrderListActivity.class);
        // The baking order's title shows the list has come, since every caller looks up rows by
        // title.
        waitForText("亲子烘焙课堂");
        return orders;
    }

    /** The person confirms the picker that is open (its first entries chosen). */
    private void pick() {
        // Pickers open as popup windows; the latest one must be showing before its confirm button
        // is clicked.
        assertTrue(device.runUntil(() -> {
            PopupWindow w = shadowOf(device.app()).getLatestPopupWindow();
            return w != null && w.isShowing();
        }, WAIT));
        shadowOf(device.app()).getLatestPopupWindow().getContentView().findViewById(R.id.btnSubmit).performClick();
        // One step of the main looper lets the picker's choice reach the page before the next
        // action.
        device.step();
    }

    /** The SMS code the stand-in sent for ordering to 13900000009. */
    private String code() {
        return backend.store().smsCodes.get("13900000009/SMS_158036108");
    }

    /**
     * The person adds a photo: taps the grid's add cell, allows the camera, picks "拍照"; the camera app
     * writes its picture where the app asked and returns; the app compresses it.
     */
    private void takePhoto(GridView grid) throws IOException {
        // The grid's last cell is the add cell; its click listener may sit on a child, so the loop
        // descends through first children until it finds one or reaches a leaf.
        device.runUntil(() -> grid.getChildCount() > 0, WAIT);
        View add = grid.getChildAt(grid.getChildCount() - 1);
        while (!add.hasOnClickListeners() && add instanceof ViewGroup) {
            add = ((ViewGroup) add).getChildAt(0);
        }
        add.performClick();
        // The photo menu appears after the camera permission step, so tapping 拍照 is retried until
        // it succeeds.
        assertTrue(device.describeScreen(), device.runUntil(() -> device.tapText("拍照"), WAIT));
        Intent camera = null;
        // Takes the last capture intent handed to other apps, in case an earlier test step asked
        // for the camera too.
        for (Intent i : device.handedOn()) {
            camera = MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()) ? i : camera;
        }
        assertNotNull("camera asked for", camera);
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        // The app's output uri names the file; a real 320x240 JPEG is written under that name in
        // the camera folder, as a camera app would, before the result is returned.
        File picture = new File(PictureUtil.getCameraDir(), out.getLastPathSegment());
        ImageIO.write(img, "jpg", picture);
        device.answerHandedOn(camera, Activity.RESULT_OK, null);
        // The compressed copy named small_ plus the original name in the album folder shows the
        // app handled the photo.
        File small = new File(PictureUtil.getAlbumDir(), "small_" + out.getLastPathSegment());
        assertTrue("photo compressed", device.runUntil(small::exists, WAIT));
        device.runFor(200);
    }

    /**
     * Looks the order up under the store's lock and fails the test with the missing id instead of
     * returning null.
     */
    private Store.Order order(int id) {
        synchronized (backend.store()) {
            for (Store.Order o : backend.store().orders) {
                if (o.id == id) {
                    return o;
                }
            }
        }
        throw new AssertionError("no order " + id);
    }

    private Store.Order lastOrder() {
        synchronized (backend.store()) {
            // The newest order is the last one added to the store.
            return backend.store().orders.get(backend.store().orders.size() - 1);
        }
    }

    private Store.Activity activity(int id) {
        synchronized (backend.store()) {
            for (Store.Activity a : backend.store().activities) {
                if (a.id == id) {
                    return a;
                }
            }
        }
        throw new AssertionError("no activity " + id);
    }

    /** A resident at home (the house's bills paid, so no arrears reminder covers the page). */
    private MainActivity home(String mobile, String pwd) {
        Store s = backend.store();
        synchronized (s) {
            // Every bill is marked paid so startLoggedIn lands on the home page without the
            // arrears notice.
            for (Store.Bill b : s.bills) {
                b.paid = true;
            }
        }
        MainActivity main = startLoggedIn(mobile, pwd);
        // The home page's activity block has loaded once the baking class shows, which openList's
        // tap needs.
        waitForText("亲子烘焙课堂");
        return main;
    }

    /** The resident at home opens the activity list. */
    private ActiviListActivity openList(String mobile, String pwd) {
        MainActivity main = home(mobile, pwd);
        // "更多" of the activity block (the notice block has one of its own)
        ((View) main.findViewById(R.id.bottom_activity_grid).getParent()).findViewById(R.id.tv_bulletin_more_btn).performClick();
        return waitFor(ActiviListActivity.class);
    }

    /** From the list, the activity with the title. */
    private ActiviDetailActivity openDetail(String mobile, String pwd, String title) {
        ActiviListActivity list = openList(mobile, pwd);
        waitForText(title);
        ListView lv = list.findViewById(R.id.list_view);
        View row = rowWith(lv, title);
        // The row's index among the visible children is passed as its position, which holds while
        // the list is scrolled to the top.
        lv.performItemClick(row, lv.indexOfChild(row), 0);
        return waitFor(ActiviDetailActivity.class);
    }

    /** The child of the group that shows the text. */
    private static View rowWith(View group, String text) {
        // Searches only the group's direct children, so for a list only the rows on screen are
        // found; a miss fails the test.
        ViewGroup g = (ViewGroup) group;
        for (int i = 0; i < g.getChildCount(); i++) {
            if (String.join("|", Device.texts(g.getChildAt(i))).contains(text)) {
                return g.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /** A row of the list shows the title and the text (the list may be empty while it reloads). */
    private static boolean rowShows(ViewGroup list, String title, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            String texts = String.join("|", Device.texts(list.getChildAt(i)));
            if (texts.contains(title) && texts.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private int couponsOf(int userId) {
        int n = 0;
        synchronized (backend.store()) {
            for (Store.Coupon c : backend.store().coupons) {
                // Counts only this user's coupons whose baseId is positive.
                n += c.userId == userId && c.baseId > 0 ? 1 : 0;
            }
        }
        return n;
    }
}
