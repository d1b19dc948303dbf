/*
 * Drives the announcement, topic, web page, comment and share screens against the backend
 * inherited from JobTest. ShadowPageWebView is installed here so that MainWebViewActivity's
 * WebView actually fetches and runs the backend's pages. Tests reach a screen through the home
 * page (tapMore, tapRow, device.tapText) and take its page through pageOf(), which waits for a 200
 * load. They then tap links, buttons and file inputs on the page and check which screens opened
 * and what backend.store() recorded.
 */
package com.quadevio.aijiaxiaomei.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.quadevio.aijiaxiaomei.JobTest;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.coupon.CouponListActivity;
import com.quadevio.aijiaxiaomei.ui.coupon.CouponReceiveActivity;
import com.quadevio.aijiaxiaomei.ui.main.MainActivity;
import com.quadevio.aijiaxiaomei.ui.main.ZoneAnnouncementActivity;
import com.quadevio.aijiaxiaomei.ui.main.ZoneTopicsActivity;
import com.quadevio.aijiaxiaomei.ui.publish.PublishedCommentActivity;
import com.umeng.socialize.ShareAction;

import com.andview.refreshview.XRefreshView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The zone's announcements and topics, the home menu's web functions, web pages. */
@Config(shadows = ShadowPageWebView.class)
public class WebJobsTest extends JobTest {

    /** The announcements, newest first with read state and views; one opens as a page and is read then. */
    @Test
    public void announcementsListOpensTheNoticePage() {
        // The logged-in resident has user id 1002 in the store, as the read, like and comment
        // checks show.
        MainActivity main = startLoggedIn(LI, LI_PWD);
        waitForText("小区公告");
        tapMore(main, "小区公告");
        ZoneAnnouncementActivity list = waitFor(ZoneAnnouncementActivity.class);
        waitForText("6月8日停水通知");
        // Row 0 means the newest notice comes first; it starts as unread with no views.
        assertEquals(0, rowOf(list, "6月8日停水通知"));
        assertEquals("未读", rowText(list, "6月8日停水通知", R.id.tv_notification_status));
        assertEquals("浏览 0", rowText(list, "6月8日停水通知", R.id.tv_notification_pv));

        tapRow(list, "6月8日停水通知");
        ShadowPageWebView page = pageOf(waitFor(MainWebViewActivity.class));
        assertTrue(page.text().contains("因管网检修，6月8日9:00-15:00全小区停水，请提前储水。"));
        // Opening the page marks the notice at index 1 of the store as read by 1002 and counts one
        // view under NOTICE:2.
        assertTrue(backend.store().notices.get(1).readBy.contains(1002));
        assertEquals(1, (int) backend.store().pageViews.get("NOTICE:2"));
        // The header takes the page's title.
        assertEquals("6月8日停水通知", header(R.id.header_title));
    }

    /** The zone's topics list opens the topic's page. */
    @Test
    public void topicsListOpensTheTopicPage() {
        MainActivity main = startLoggedIn(LI, LI_PWD);
        waitForText("小区专题");
        tapMore(main, "小区专题");
        ZoneTopicsActivity list = waitFor(ZoneTopicsActivity.class);
        waitForText("垃圾分类，从我做起");
        // The remark field of a topic row shows its date.
        assertEquals("2024-06-12", rowText(list, "垃圾分类，从我做起", R.id.tv_notification_remark));

        tapRow(list, "垃圾分类，从我做起");
        ShadowPageWebView page = pageOf(waitFor(MainWebViewActivity.class));
        // The page opened is topic 3's, and its view is counted under SUBJECT:3.
        assertTrue(page.pageUrl().contains("/h5/subject?id=3"));
        assertEquals(1, (int) backend.store().pageViews.get("SUBJECT:3"));
    }

    /** A function the stand-in's home menu offers opens its page, for the resident it is meant for. */
    @Test
    public void homeMenuFunctionOpensItsPage() {
        startLoggedIn(LI, LI_PWD);
        waitForText("物业资料");
        assertTrue(device.tapText("物业资料"));
        ShadowPageWebView page = pageOf(waitFor(MainWebViewActivity.class));
        // The function's address carries the resident's mobile number, so the page is built for
        // this resident.
        assertTrue(page.pageUrl().contains("&mobile=" + LI));
        assertTrue(page.text().contains("云栖花园的物业服务合同、收费标准与装修管理规定。"));
        assertEquals(1, (int) backend.store().pageViews.get("PAGE:1"));
        assertEquals("物业资料", header(R.id.header_title));
    }

    /** The page's script sets the header and closes the page; its links open the app's own screens. */
    @Test
    public void pageScriptSetsTitleAndClosesAndItsLinksOpenScreens() {
        startLoggedIn(LI, LI_PWD);
        waitForText("物业资料");
        device.tapText("物业资料");
        MainWebViewActivity web = waitFor(MainWebViewActivity.class);
        ShadowPageWebView page = pageOf(web);
        // The share button only appears once the page's script has made its bridge call, so
        // waiting for it means the scripts have run.
        assertTrue(device.runUntil(() -> "分享".equals(header(R.id.header_right)), WAIT));

        // This link is left to the page and loads inside tap() itself. The short run lets the
        // header changes that its script causes reach the views.
        assertTrue(page.tap("收费标准"));
        device.runFor(100);
        assertEquals("收费标准", header(R.id.header_title));
        assertEquals(View.GONE, web.findViewById(R.id.header_close).getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.header_right).getVisibility());

        // This link is taken over by the app, which opens coupon 1 while the page stays behind it.
        assertTrue(page.tap("领取物业福利券"));
        assertEquals(1, waitFor(CouponReceiveActivity.class).getIntent().getIntExtra("id", 0));
        device.pressBack();
        waitFor(MainWebViewActivity.class);
        assertTrue(page.tap("我的优惠券"));
        waitFor(CouponListActivity.class);
        device.pressBack();
        waitFor(MainWebViewActivity.class);

        // The 返回 button's bridge call finishes the web screen.
        assertTrue(page.tap("返回"));
        waitFor(MainActivity.class);
        assertTrue(web.isFinishing() || web.isDestroyed());
    }

    /** A zone activity link without its zone is not the resident's zone: said so, and the page closes. */
    @Test
    public void zoneActivityLinkWithoutZoneIsRefused() {
        MainActivity main = startLoggedIn(LI, LI_PWD);
        // A zone activity address with no zone among its parameters must raise the 您不在当前小区! toast
        // and close the web screen.
        main.startActivity(new Intent(main, MainWebViewActivity.class).putExtra("type", "xiaoquhuodong")
                .putExtra("detailUrl", backend.base() + "/h5/activity?aid=1&title=x"));
        assertTrue(device.runUntil(() -> "您不在当前小区!".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        waitFor(MainActivity.class);
    }

    /** A coupon link whose address also has a parameter with an empty value opens the coupon. */
    @Test
    public void couponLinkWithAnEmptyParameterOpensTheCoupon() {
        // The page body is edited before login, so the menu page served holds a coupon link of
        // couponId=1&from= once its entities are decoded. The app must still read coupon 1 despite
        // the empty from.
        synchronized (backend.store()) {
            Store.Page p = backend.store().pages.get(0);
            p.body = p.body.replace("getCoupon?couponId=1", "getCoupon?couponId=1&amp;from=");
        }
        startLoggedIn(LI, LI_PWD);
        waitForText("物业资料");
        device.tapText("物业资料");
        ShadowPageWebView page = pageOf(waitFor(MainWebViewActivity.class));
        assertTrue(page.tap("领取物业福利券"));
        assertEquals(1, waitFor(CouponReceiveActivity.class).getIntent().getIntExtra("id", 0));
    }

    /** An announcement is liked and commented on; the comment list shows the new comment. */
    @Test
    public void announcementIsLikedAndCommentedOn() {
        MainActivity main = startLoggedIn(LI, LI_PWD);
        waitForText("小区公告");
        tapMore(main, "小区公告");
        ZoneAnnouncementActivity list = waitFor(ZoneAnnouncementActivity.class);
        waitForText("5月电梯年检安排");
        tapRow(list, "5月电梯年检安排");
        MainWebViewActivity web = waitFor(MainWebViewActivity.class);
        // The like label reads 点赞 while there are no likes, then shows the count.
        assertTrue(device.runUntil(() -> "点赞".equals(header(R.id.tv_zan)), WAIT));

        web.findViewById(R.id.ll_zan).performClick();
        assertTrue(device.runUntil(() -> "1".equals(header(R.id.tv_zan)), WAIT));
        // The like is stored for NOTIFICATION 1 by user 1002.
        assertTrue(backend.store().liked("NOTIFICATION", 1, 1002));

        web.findViewById(R.id.ll_pinglun).performClick();
        // The comment button opens a dialog whose 写评论 item leads to the editor.
        assertTrue(device.runUntil(() -> device.topDialog() != null, WAIT));
        assertTrue(device.tapText("写评论"));
        PublishedCommentActivity editor = waitFor(PublishedCommentActivity.class);
        ((EditText) editor.findViewById(R.id.et_input_comment)).setText("电梯年检那几天能否开放货梯？");
        assertTrue(device.tapText("发布"));
        // Confirming the post returns to the web screen, which must then list the new comment and
        // a count of 1.
        assertTrue(device.tapText("确定"));
        waitFor(MainWebViewActivity.class);
        waitForText("电梯年检那几天能否开放货梯？");
        assertTrue(shows("评论 1"));
        // New comments are appended, so the last one in the store is the one just posted.
        Store.Comment c = backend.store().comments.get(backend.store().comments.size() - 1);
        assertEquals("NOTIFICATION", c.bizType);
        assertEquals(1, c.bizId);
        assertEquals(1002, c.userId);
    }

    /** A comment with neither text nor photo is refused with the app's message, and nothing is sent. */
    @Test
    public void emptyCommentIsRefused() {
        MainActivity main = startLoggedIn(LI, LI_PWD);
        // The editor is opened directly for notice 2, so 发布 with an empty field is the first
        // action it sees.
        main.startActivity(new Intent(main, PublishedCommentActivity.class).putExtra("bizType", "NOTIFICATION")
                .putExtra("bizId", 2));
        waitFor(PublishedCommentActivity.class);
        assertTrue(device.tapText("发布"));
        assertEquals("请输入内容或选择照片", ShadowToast.getTextOfLatestToast());
        // The short run gives any request time to go out, so finding no biz/comment.do hit and
        // still two comments in the store shows nothing was sent.
        device.runFor(300);
        assertTrue(backend.hits("biz/comment.do").isEmpty());
        assertEquals(2, backend.store().comments.size());
    }

    /** The share button the page puts in the header hands the stand-in's share card to the share board. */
    @Test
    public void pageIsSharedWithTheStandInsCard() {
        startLoggedIn(LI, LI_PWD);
        waitForText("6月8日停水通知");
        assertTrue(device.tapText("6月8日停水通知"));
        waitFor(MainWebViewActivity.class);
        assertTrue(device.runUntil(() -> "分享".equals(header(R.id.header_right)), WAIT));
        assertTrue(device.tapText("分享"));
        // The 分享到 board is a dialog; choosing 微信 hands the card fetched from the backend to
        // ShareAction.
        assertTrue(device.runUntil(() -> shows("分享到"), WAIT));
        assertTrue(tapDialogItem("微信"));
        device.runFor(100);
        ShareAction share = ShareAction.getLastShare();
        assertNotNull(share);
        assertEquals("6月8日停水通知", share.getTitle());
        // The shared link is notice 2's page, and the description begins with the notice's text.
        assertEquals(backend.base() + "/h5/notice?id=2", share.getLink());
        assertTrue(share.getDescription().startsWith("因管网检修"));
    }

    /** The page's file input gets the photo picked in the gallery or taken; a cancelled choice gives it nothing. */
    @Test
    public void webFormGetsThePickedOrTakenPhoto() throws IOException {
        startLoggedIn(LI, LI_PWD);
        waitForText("装修申请");
        device.tapText("装修申请");
        MainWebViewActivity web = waitFor(MainWebViewActivity.class);
        ShadowPageWebView page = pageOf(web);

        // The app's WebChromeClient answers the file input with a 选择图片 dialog; stepping the looper
        // lets it show.
        assertTrue(page.tapFileInput());
        device.step();
        assertTrue(shows("选择图片"));
        assertTrue(tapDialogItem("相册"));
        // handedOn holds the intents the app started, the last being the gallery pick.
        Intent pick = device.handedOn().get(device.handedOn().size() - 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        Uri photo = Uri.parse("content://media/external/images/media/42");
        // Feeds a gallery result back to the web screen, whose client must pass the photo's URI to
        // the page callback.
        shadowOf(web).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        device.step();
        assertEquals(1, page.chosenFiles().size());
        assertEquals(photo, page.chosenFiles().get(0)[0]);

        // a photo taken with the camera, written where the app asked
        assertTrue(page.tapFileInput());
        device.step();
        assertTrue(tapDialogItem("拍照"));
        // The capture intent names its output in EXTRA_OUTPUT. The result carries no data, so the
        // page must receive that output URI instead.
        Intent capture = device.handedOn().get(device.handedOn().size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File shot = new File(Environment.getExternalStorageDirectory(), "pics/temp.jpg");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2});
        }
        shadowOf(web).receiveResult(capture, Activity.RESULT_OK, null);
        device.step();
        assertEquals(2, page.chosenFiles().size());
        assertEquals(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), page.chosenFiles().get(1)[0]);

        // Cancelling the dialog still answers the page, with null as the third entry.
        assertTrue(page.tapFileInput());
        device.step();
        ((AlertDialog) device.topDialog()).cancel();
        device.step();
        assertEquals(3, page.chosenFiles().size());
        assertNull(page.chosenFiles().get(2));
    }

    /** More announcements come a page (20) at a time. */
    @Test
    public void announcementsPageByTwenty() {
        // Twenty added notices plus the two the store already holds make 22. The added ones must
        // fill the first page of 20, so the two existing ones appear only after loading more.
        Store s = backend.store();
        for (int i = 0; i < 20; i++) {
            Store.Notice n = new Store.Notice();
            n.id = 100 + i;
            n.zoneId = 1;
            n.title = "第" + i + "期消防检查";
            n.content = "例行检查";
            n.tab = "";
            n.time = "06-06";
            n.sendTime = 1717650000L + i;
            n.photo = "";
            s.notices.add(n);
        }
        MainActivity main = startLoggedIn(LI, LI_PWD);
        waitForText("小区公告");
        tapMore(main, "小区公告");
        ZoneAnnouncementActivity list = waitFor(ZoneAnnouncementActivity.class);
        waitForText("第19期消防检查");
        ListView lv = list.findViewById(R.id.pts_list);
        assertEquals(20, lv.getAdapter().getCount());
        assertFalse(shows("5月电梯年检安排"));

        ((XRefreshView) list.findViewById(R.id.x_refresh_view)).startLoadMore();
        assertTrue(device.runUntil(() -> lv.getAdapter().getCount() == 22, WAIT));
        // 5月电梯年检安排 must be the last of the 22 rows.
        assertEquals(21, rowOf(list, "5月电梯年检安排"));
    }

    /** With the stand-in unreachable the share says so and nothing is shared. */
    @Test
    public void shareSaysWhenTheServerCannotBeReached() {
        startLoggedIn(LI, LI_PWD);
        waitForText("6月8日停水通知");
        device.tapText("6月8日停水通知");
        waitFor(MainWebViewActivity.class);
        assertTrue(device.runUntil(() -> "分享".equals(header(R.id.header_right)), WAIT));
        // The last share is kept so that an unchanged value proves no new share was made once the
        // backend stops.
        ShareAction before = ShareAction.getLastShare();
        backend.stop();
        device.tapText("分享");
        assertTrue(device.runUntil(() -> "服务器开小差".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        assertFalse(shows("分享到"));
        assertEquals(before, ShareAction.getLastShare());
    }

    // ---------------------------------------------------------------------------------------------------------

    /** The page the web screen shows, once it has loaded. */
    private ShadowPageWebView pageOf(MainWebViewActivity web) {
        // Only a page served with status 200 passes; an error page or a failed fetch makes the
        // wait fail.
        ShadowPageWebView page = ShadowPageWebView.of(web.findViewById(R.id.tianluo_webview));
        assertTrue(device.runUntil(() -> page.status() == 200, WAIT));
        return page;
    }

    /** The text of a view of the top activity. */
    private String header(int id) {
        View v = device.top().findViewById(id);
        // Missing and hidden views both give null, so comparing a value also proves the view is
        // visible.
        return v == null || v.getVisibility() != View.VISIBLE ? null : ((TextView) v).getText().toString();
    }

    /** Taps the "更多" of the home page's block with this title. */
    private void tapMore(MainActivity main, String block) {
        // Climbs from the block's title through its parents until one holds a 更多, then taps the
        // first 更多 inside it.
        View title = find(main.getWindow().getDecorView(), block);
        View box = title;
        while (!host.Device.texts(box).contains("更多")) {
            box = (View) box.getParent();
        }
        find(box, "更多").performClick();
        device.step();
    }

    /**
     * Searches depth first in child order and returns the first TextView whose whole text equals
     * the text, or null.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Position of the list row showing the title. */
    private int rowOf(Activity a, String title) {
        ListView lv = a.findViewById(R.id.pts_list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // getView with no view to reuse builds a fresh row for each position, so rows not on
            // screen are found too.
            View row = lv.getAdapter().getView(i, null, lv);
            if (title.equals(((TextView) row.findViewById(R.id.tv_notification_title)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private String rowText(Activity a, String title, int id) {
        ListView lv = a.findViewById(R.id.pts_list);
        return ((TextView) lv.getAdapter().getView(rowOf(a, title), null, lv).findViewById(id)).getText().toString();
    }

    private void tapRow(Activity a, String title) {
        ListView lv = a.findViewById(R.id.pts_list);
        int pos = rowOf(a, title);
        // performItemClick passes the row, position and id to the list's item listener as a real
        // tap would; stepping then runs the work it posts.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
        device.step();
    }

    /** Taps the item of the top dialog's list that shows the text. */
    private boolean tapDialogItem(String text) {
        ListView items = ((AlertDialog) device.topDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are compared by their string form, which fits dialogs built from lists of
            // text.
            if (text.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getAdapter().getItemId(i));
                device.step();
                return true;
            }
        }
        return false;
    }
}
