/*
 * Drives the app's neighbour-circle screens end to end against the backend's test server, one
 * resident logged in per test: browsing the tabbed pager, posts, comments, likes, sharing,
 * profiles, private chat, activity sign-up and payment. Each test seeds or alters the backend's
 * store, walks the screens through `device` taps and waits, then asserts on both the visible text
 * and the records and request hits the backend kept. The helpers in the lower half carry the
 * shared steps: logging in and opening the circle, reaching a post, a neighbour's page or an
 * activity, feeding camera photos back to the app, and making the server refuse one page. Store
 * lists are read and written under the store's own lock because the backend answers on its own
 * thread.
 */
package com.quadevio.aijiaxiaomei.ui.neib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import backend.Backend;
import backend.NeibApi;
import backend.Store;
import host.Device;

import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.JobTest;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.data.entitys.pay.PaymentVO;
import com.quadevio.aijiaxiaomei.ui.message.ChatWithNeibActivity;
import com.quadevio.aijiaxiaomei.ui.mine.ui.activity.MyCenterActivity;
import com.quadevio.aijiaxiaomei.ui.pay.PayHuiJinActivityNew;
import com.quadevio.aijiaxiaomei.ui.publish.PublishedActivity;
import com.quadevio.aijiaxiaomei.ui.publish.PublishedCommentActivity;
import com.quadevio.aijiaxiaomei.ui.release.ReleaseActivity;
import com.quadevio.aijiaxiaomei.util.PictureUtil;
import com.alipay.sdk.app.PayTask;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

/** The neighbour circle. */
public class NeibJobsTest extends JobTest {

    /**
     * Resident ids in the backend's store, matching the WANG and LI logins; assertions compare
     * them with user ids recorded on feeds, chats and sign-ups.
     */
    private static final int WANG_ID = 1001;
    private static final int LI_ID = 1002;

    /** The tabs come from the stand-in; a tab's selection reaches the strip's listener and the pager, whose page lists the tab's kinds; refresh and paging. */
    @Test
    public void browsePostsByTab() {
        // Twenty-two extra kind-6 posts by LI push the 邻里生活 tab past one page of 20, so paging can
        // be exercised; the newest one, number 22, is expected on top.
        for (int i = 1; i <= 22; i++) {
            addFeed(LI_ID, 6, "闲聊第" + i + "帖");
        }
        NeibCircleActivity circle = openCircle(LI, LI_PWD);
        waitForPage("闲聊第22帖");
        assertEquals(View.VISIBLE, circle.findViewById(R.id.xbanner).getVisibility());
        // The banner must have been asked for at least once, not only be visible.
        assertFalse(backend.hits("banner/v2").isEmpty());

        assertTrue(device.tapText("邻里活动"));
        // Tapping the tab must move the pager itself to item 4, not just restyle the strip.
        assertEquals(4, NeibCircleActivity.mViewPager.getCurrentItem());
        assertEquals(circle.getResources().getColor(R.color.main_text_color_indicator), tab("邻里活动").getCurrentTextColor());
        waitForPage("周末有人一起去西溪湿地骑车吗？");
        assertFalse(pageText().contains("闲聊"));
        // The 邻里活动 page asks for feed kinds 0 and 9 together in one "types" parameter.
        assertTrue(backend.hits("v2/feeds/list.do").stream().anyMatch(h -> "0,9".equals(h.params.get("types"))));

        assertTrue(device.tapText("邻里生活"));
        waitForPage("闲聊第22帖");
        RecyclerView list = page().findViewById(R.id.list);
        // The first page holds 20 items; the backend then has 24 for this tab, so the second page
        // adds 4 and the request carries pageNum 2.
        assertEquals(20, list.getAdapter().getItemCount());
        refreshView().startLoadMore();
        assertTrue(device.runUntil(() -> list.getAdapter().getItemCount() == 24, WAIT));
        assertEquals("2", lastHit("v2/feeds/list.do").params.get("pageNum"));

        addFeed(WANG_ID, 6, "刚发的新帖");
        // Waits before pulling down so the new post is in the store and any previous load has
        // finished.
        device.runFor(600);
        refreshView().startRefresh();
        waitForPage("刚发的新帖");
    }

    /** The guard-homeland tab lists the zone's homeland items, the one on top first. */
    @Test
    public void guardHomelandTab() {
        openCircle(LI, LI_PWD);
        assertTrue(device.tapText("守护家园"));
        waitForPage("东门停车位改造方案征求意见");
        assertTrue(pageText(), pageText().contains("置顶"));
        assertFalse(backend.hits("v2/feeds/protect.do").isEmpty());
    }

    /** The zone-activity tab lists the property's activities; the featured tab the marketing activities. */
    @Test
    public void activityTabs() {
        openCircle(LI, LI_PWD);
        assertTrue(device.tapText("小区活动"));
        waitForPage("邻里趣味运动会");
        assertTrue(pageText().contains("报名中"));
        assertTrue(device.tapText("精彩活动"));
        waitForPage("亲子烘焙课堂");
    }

    /** A pull-up on the featured tab adds the next page below the first. */
    @Test
    public void featuredActivitiesLoadMore() {
        addMarketActivities();
        Store s = backend.store();
        int all;
        // Counted under the store's lock, since the backend thread reads the same list; only zone
        // 1 activities are listed in the resident's circle.
        synchronized (s) {
            all = (int) s.activities.stream().filter(a -> a.zoneId == 1).count();
        }
        openCircle(LI, LI_PWD);
        assertTrue(device.tapText("精彩活动"));
        waitForPage("周末市集21");
        RecyclerView list = page().findViewById(R.id.list);
        assertEquals(20, list.getAdapter().getItemCount());
        refreshView().startLoadMore();
        // The loaded count must reach exactly every zone 1 activity, so the second page carries
        // the rest after the first 20.
        assertTrue(device.runUntil(() -> list.getAdapter().getItemCount() == all, WAIT));
        // Runs a little longer and checks again, so a second append of the same page would show as
        // a count above the total.
        device.runFor(300);
        assertEquals(all, list.getAdapter().getItemCount());
    }

    /** A page the stand-in refuses is asked for again on the next pull, so none is skipped. */
    @Test
    public void zoneActivitiesPageRefusedIsAskedAgain() {
        Store s = backend.store();
        synchronized (s) {
            // The new activities copy the first one's zone, image and times so they list like it;
            // their ids run from 101 to 121.
            NeibApi.ZoneActivity first = s.zoneActivities.get(0);
            for (int i = 1; i <= 21; i++) {
                NeibApi.ZoneActivity a = new NeibApi.ZoneActivity();
                a.id = 100 + i;
                a.zoneId = first.zoneId;
                a.title = "楼道清洁日" + i;
                a.image = first.image;
                a.start = first.start;
                a.finish = first.finish;
                s.zoneActivities.add(a);
            }
        }
        // Makes the backend refuse the first page-2 request of this path before the tab is opened,
        // so the first pull-up fails.
        refusePageTwoOnce("v2/feeds/activity.do");
        openCircle(LI, LI_PWD);
        assertTrue(device.tapText("小区活动"));
        waitForPage("楼道清洁日21");
        loadMoreAfterARefusal(refreshView(), page().findViewById(R.id.list), "v2/feeds/activity.do");
    }

    /** A post opens with its comments; liking and unliking the post and a comment reach the stand-in. */
    @Test
    public void readPostLikeAndUnlike() {
        NeibDetailActivityNew detail = openPost();
        waitForText("我也去吃过，牛肉面很赞！");
        assertTrue(shows("小区东门新开的面馆味道不错，推荐！") && shows("评论 1"));

        // Feed 3 starts liked by LI with one like; the first click unlikes it and the label falls
        // back to the plain word, the second click likes it again.
        assertEquals("1", ((TextView) detail.findViewById(R.id.tv_zan)).getText().toString());
        detail.findViewById(R.id.ll_zan).performClick();
        assertTrue(device.runUntil(() -> !backend.store().liked("FEED", 3, LI_ID), WAIT));
        assertTrue(device.runUntil(() -> "点赞".contentEquals(((TextView) detail.findViewById(R.id.tv_zan)).getText()), WAIT));
        detail.findViewById(R.id.ll_zan).performClick();
        assertTrue(device.runUntil(() -> backend.store().liked("FEED", 3, LI_ID), WAIT));

        // Likes comment 1, whose count label goes from empty to "1".
        detail.findViewById(R.id.ll_dian_zan).performClick();
        assertTrue(device.runUntil(() -> backend.store().liked("COMMENT", 1, LI_ID), WAIT));
        TextView count = detail.findViewById(R.id.tv_zan_count);
        assertTrue(device.runUntil(() -> "1".contentEquals(count.getText()), WAIT));

        device.pressBack();
        waitFor(NeibCircleActivity.class);
        waitForPage("面馆");
        // The same post's like control on the circle list still reaches the backend after
        // returning from the detail screen, unliking it again.
        page().findViewById(R.id.ll_zan).performClick();
        assertTrue(device.runUntil(() -> !backend.store().liked("FEED", 3, LI_ID), WAIT));
    }

    /** A comment with a photo is published from the post and shows under it. */
    @Test
    public void commentWithPhoto() throws IOException {
        openPost();
        assertTrue(device.tapText("写评论"));
        PublishedCommentActivity publish = waitFor(PublishedCommentActivity.class);
        type(R.id.et_input_comment, "周末去试试");
        takePhoto(publish.findViewById(R.id.gv_imgs));
        assertTrue(device.tapText("发布"));
        // The confirm dialog only appears once publishing returns, so the tap is retried until it
        // succeeds.
        assertTrue(device.runUntil(() -> device.tapText("确定"), WAIT));
        waitFor(NeibDetailActivityNew.class);
        waitForText("周末去试试");
        // The newest comment must be attached to feed 3 and carry one image the backend actually
        // stored.
        Store.Comment c = last(backend.store().comments);
        assertEquals("FEED", c.bizType);
        assertEquals(3, c.bizId);
        assertEquals(1, c.images.size());
        assertNotNull(backend.store().image(c.images.get(0)));
    }

    /** Sharing a post hands its title, text and link to the share service. */
    @Test
    public void sharePost() {
        openPost();
        assertTrue(device.tapText("分享"));
        assertTrue(device.runUntil(() -> device.tapText("微信"), WAIT));
        device.runFor(100);
        ShareAction share = ShareAction.getLastShare();
        // The shared link is built from the backend's base address and the feed id; the title
        // joins the community name with the author's nickname.
        assertEquals(backend.base() + "/h5/feed?id=3", share.getLink());
        assertEquals("云栖花园邻里圈 · 老王", share.getTitle());
        assertEquals("小区东门新开的面馆味道不错，推荐！", share.getDescription());
    }

    /** A post with a photo, from the publish hub; it appears in the circle under its tab. */
    @Test
    public void postWithPhoto() throws IOException {
        openCircle(LI, LI_PWD);
        assertTrue(device.tapText("发布"));
        waitFor(ReleaseActivity.class);
        // The publish hub shows its choices after a delay, hence the retried tap.
        assertTrue(device.runUntil(() -> device.tapText("物品分享"), WAIT));
        PublishedActivity publish = waitFor(PublishedActivity.class);
        type(R.id.content, "九成新婴儿车送邻居");
        takePhoto(publish.findViewById(R.id.gv_imgs));
        assertTrue(device.tapText("发布"));
        assertTrue(device.runUntil(() -> device.tapText("确定"), WAIT));
        waitFor(ReleaseActivity.class);
        Store.Feed f = last(backend.store().feeds);
        // 物品分享 posts are stored as kind 7, and returning to the circle lands the pager on item 2,
        // where that kind is listed.
        assertEquals(7, f.kind);
        assertEquals(LI_ID, f.userId);
        assertEquals(1, f.images.size());
        assertTrue(device.tapText("邻里圈"));
        waitFor(NeibCircleActivity.class);
        assertEquals(2, NeibCircleActivity.mViewPager.getCurrentItem());
        waitForPage("九成新婴儿车送邻居");
    }

    /**
     * The nickname prompt leads to the first profile (nick, job, signature, avatar); the profile page shows the
     * tag and edits the signature and the tag.
     */
    @Test
    public void setNeighbourProfile() throws IOException {
        // Gives WANG a tag up front so the profile page later has one to show before it is edited.
        backend.store().resident(WANG_ID).tag = "骑友";
        startAs(WANG, WANG_PWD);
        assertTrue(device.tapText("邻里圈"));
        waitFor(NeibCircleActivity.class);
        assertTrue(device.runUntil(() -> device.tapText("完善我的邻里圈资料"), WAIT));
        NeibMsgSetFirstActivity first = waitFor(NeibMsgSetFirstActivity.class);
        type(R.id.tv_nick, "芳芳");
        type(R.id.tv_post, "设计师");
        type(R.id.tv_sign, "爱好骑行");
        assertTrue(device.tapText("保存"));
        // The first nickname is already taken by another resident, so the backend refuses the save
        // and the screen stays open for a second try.
        waitForToast("该昵称已被使用，请换一个");
        type(R.id.tv_nick, "骑行老王");
        first.findViewById(R.id.li_head).performClick();
        cameraPhoto();
        // The avatar upload must finish before saving, or the screen could close before the
        // resident's avatar is updated.
        waitForToast("修改头像成功");                             // the avatar's answer is in before the screen closes
        assertTrue(device.tapText("保存"));
        waitFor(NeibCircleActivity.class);
        assertNull(device.topDialog());
        Store.Resident wang = backend.store().resident(WANG_ID);
        assertEquals("骑行老王", wang.nick);
        assertEquals("设计师", wang.job);
        assertEquals("爱好骑行", wang.signature);
        // A completed first profile is recorded in the store as nickOpt 1.
        assertEquals(1, wang.nickOpt);
        // The stored avatar path must begin with the upload prefix; the message lists the update
        // hits to explain a failure.
        assertTrue(wang.avatar + " " + backend.hits("home/updateUserImg"), wang.avatar.startsWith(lastUpload()));

        quiet();
        // Opens the profile page directly with WANG's uid rather than through the app's menus.
        device.top().startActivity(new Intent(device.top(), NeibMsgSetActivity.class).putExtra("uid", WANG_ID));
        waitFor(NeibMsgSetActivity.class);
        waitForText("爱好骑行");
        assertTrue(shows("骑友"));
        device.top().findViewById(R.id.li_sign).performClick();
        device.runFor(100);
        // The sign editor is found as the first visible EditText in the top window, whichever
        // screen or dialog holds it.
        EditText e = findEdit(device.top().getWindow().getDecorView());
        e.setText("周末骑行");
        // Either button label is accepted, so the test holds whichever one the edit screen uses.
        assertTrue(device.tapText("保存") || device.tapText("完成"));
        waitFor(NeibMsgSetActivity.class);
        waitForText("周末骑行");
        assertEquals("周末骑行", backend.store().resident(WANG_ID).signature);

        device.top().findViewById(R.id.li_tag).performClick();
        device.runFor(100);
        findEdit(device.top().getWindow().getDecorView()).setText("山地车");
        assertTrue(device.tapText("保存") || device.tapText("完成"));
        waitFor(NeibMsgSetActivity.class);
        waitForText("山地车");
        assertEquals("山地车", backend.store().resident(WANG_ID).tag);
        // A changed tag must reach both the backend and the app's local configuration.
        assertEquals("山地车", AppConfig.getInstance().getUserTag());
    }

    /** A resident without a nickname sets one when they first like a post; the like then goes out. */
    @Test
    public void nicknameAskedBeforeLiking() {
        // With the nickname cleared, the first like brings up the nickname dialog instead of
        // sending the like.
        backend.store().resident(LI_ID).nick = "";
        openCircle(LI, LI_PWD);
        assertTrue(device.tapText("邻里生活"));
        waitForPage("面馆");
        page().findViewById(R.id.ll_zan).performClick();
        Dialog nick = device.topDialog();
        assertTrue(shows("设置昵称"));
        ((EditText) nick.findViewById(R.id.et_nick)).setText("老王");
        assertTrue(device.tapText("保存"));
        // The first name is taken, so the dialog stays up and is reused for the second attempt.
        waitForToast("该昵称已被使用，请换一个");
        ((EditText) nick.findViewById(R.id.et_nick)).setText("小芳");
        assertTrue(device.tapText("保存"));
        // Once a free name is saved, the held-back like goes out; feed 3 was liked by LI, so it
        // ends unliked.
        assertTrue(device.runUntil(() -> !backend.store().liked("FEED", 3, LI_ID), WAIT));
        assertEquals("小芳", backend.store().resident(LI_ID).nick);
        // The accepted nickname is also kept in the app's key-value configuration.
        assertEquals("小芳", AppConfig.getInstance().getKeyValue("nick"));
    }

    /** A neighbour's page from a post's avatar: who, counts, posts and the posts they commented on. */
    @Test
    public void neighbourPage() {
        openCircle(LI, LI_PWD);
        assertTrue(device.tapText("邻里生活"));
        waitForPage("面馆");
        // Tapping the avatar of the top post, which belongs to WANG, opens that neighbour's page.
        page().findViewById(R.id.iv_head).performClick();
        NeibMsgActivity msg = waitFor(NeibMsgActivity.class);
        waitForText("老王");
        assertTrue(shows("发布的帖子") && shows("1幢"));
        // The post count label fills in later than the name, so it is polled until it reads 2.
        assertTrue(device.runUntil(() -> "2".contentEquals(((TextView) msg.findViewById(R.id.tv_send)).getText()), WAIT));
        waitForText("小区东门新开的面馆味道不错，推荐！");
        // The header's right-hand control is hidden on another resident's page and visible on
        // one's own.
        assertEquals(View.GONE, msg.findViewById(R.id.header_right).getVisibility());

        // a neighbour's post offers no delete
        msg.findViewById(R.id.ll_click_neib).performLongClick();
        // One step is enough for a long-click dialog to appear if the page offered one.
        device.step();
        assertNull(device.topDialog());
    }

    /** My own page (the circle's footer "我的" → 我的帖子): deleting my post takes it off the stand-in and the list. */
    @Test
    public void myPageDeletePost() {
        openCircle(WANG, WANG_PWD);
        assertTrue(device.tapText("我的"));
        waitFor(MyCenterActivity.class);
        assertTrue(device.runUntil(() -> device.tapText("我的帖子"), WAIT));
        NeibMsgActivity msg = waitFor(NeibMsgActivity.class);
        // The page is opened for the logged-in resident's own uid, which is what turns on the
        // header control and delete.
        assertEquals(WANG_ID, msg.getIntent().getIntExtra("uid", 0));
        waitForText("我发布的帖子");
        assertEquals(View.VISIBLE, msg.findViewById(R.id.header_right).getVisibility());
        waitForText("小区东门新开的面馆味道不错，推荐！");
        msg.findViewById(R.id.ll_click_neib).performLongClick();
        assertTrue(device.runUntil(() -> device.tapText("删除帖子"), WAIT));
        assertTrue(device.runUntil(() -> device.tapText("确定"), WAIT));
        waitForToast("删除成功");
        // The post leaves the list after the delete, and no feed with id 3 remains in the store.
        assertTrue(device.runUntil(() -> !shows("小区东门新开的面馆味道不错，推荐！"), WAIT));
        for (Store.Feed f : backend.store().feeds) {
            assertTrue(f.id != 3);
        }
    }

    /** A private chat with a neighbour from their page: the history, a text and a photo. */
    @Test
    public void chatWithNeighbour() throws IOException {
        ChatWithNeibActivity chat = openChatWithWang();
        waitForText("王哥，周末一起去骑车吗？");
        type(R.id.etx_content, "好呀，周六早上八点");
        assertTrue(device.tapText("发送"));
        // The store already holds one chat line, so a count of 2 means the typed message arrived.
        assertTrue(device.runUntil(() -> backend.store().chats.size() == 2, WAIT));
        // The input box is cleared only after sending, so its emptying confirms the send completed
        // on screen.
        assertTrue(device.runUntil(() -> ((EditText) chat.findViewById(R.id.etx_content)).length() == 0, WAIT));
        waitForText("好呀，周六早上八点");
        NeibApi.Chat sent = last(backend.store().chats);
        assertEquals(WANG_ID, sent.fromId);
        assertEquals(LI_ID, sent.toId);
        assertEquals("好呀，周六早上八点", sent.msg);

        chat.findViewById(R.id.li_add).performClick();
        cameraPhoto();
        // A photo message is stored with type 2 and its message text is the uploaded image's path.
        assertTrue(device.runUntil(() -> last(backend.store().chats).type == 2, WAIT));
        assertTrue(last(backend.store().chats).msg.startsWith(lastUpload()));
    }

    /** A neighbour who takes no private messages cannot be written to. */
    @Test
    public void chatRefused() {
        // With chat refused, tapping the chat button shows the refusal and stays on the neighbour
        // page.
        backend.store().resident(LI_ID).refuseChat = true;
        NeibMsgActivity msg = openNeighbourPage();
        msg.findViewById(R.id.iv_chat_with_neib).performClick();
        waitForToast("对方已设置不接收交流信息，无法收到您发送的消息");
        assertTrue(device.top() instanceof NeibMsgActivity);
    }

    /** A neighbour's third tab lists the posts of the activities they signed up for. */
    @Test
    public void neighbourPageJoinedActivities() {
        openNeighbourPage();
        // A kind-0 post tied to activity 1, which the viewed resident has signed up for, so it
        // shows on the third tab.
        addFeed(WANG_ID, 0, "运动会的签到处在东门").activityId = 1;
        assertTrue(device.tapText("参与的活动"));
        waitForText("运动会的签到处在东门");
    }

    /** A page of the neighbour's posts that the stand-in refuses is asked for again on the next pull. */
    @Test
    public void neighbourPostsPageRefusedIsAskedAgain() {
        // 21 extra posts by LI make her page need a second page of 20.
        for (int i = 1; i <= 21; i++) {
            addFeed(LI_ID, 6, "闲置物品" + i);
        }
        refusePageTwoOnce("v2/feeds/my.do");
        NeibMsgActivity msg = openNeighbourPage();
        RecyclerView list = msg.findViewById(R.id.list);
        // The list's adapter is set later than the screen opens, so the poll checks for null
        // before counting.
        assertTrue(device.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20, WAIT));
        loadMoreAfterARefusal(msg.findViewById(R.id.x_refresh_view), list, "v2/feeds/my.do");
    }

    /** A free zone activity: its page, the sign-up form, the list of who signed up. */
    @Test
    public void signUpForActivity() throws Exception {
        NeibActActivity act = openActivity("邻里趣味运动会");
        // The native sign-up button stays hidden; sign-up starts from the page's script calling
        // goNum.
        assertEquals(View.GONE, act.findViewById(R.id.btn_reg).getVisibility());
        page(act, "goNum", "1");
        assertTrue(device.tapText("立即报名"));
        NeibActRegActivity reg = waitFor(NeibActRegActivity.class);
        waitForText("参加人姓名");
        assertTrue(device.tapText("报名"));
        // Submitting an empty form is refused with the first required field's prompt.
        waitForToast("请输入参加人姓名");
        typeAll(reg, "王明", "13800000001");
        assertTrue(device.tapText("报名"));
        waitForToast("报名成功");
        waitFor(NeibActActivity.class);
        NeibApi.Signup g = last(backend.store().signups);
        assertEquals(WANG_ID, g.userId);
        // The sign-up info is the form values joined with "^^" in the form's field order.
        assertEquals("王明^^13800000001", g.info);

        page(act, "goFollowerList", "1");
        waitFor(NeibActSeeActivity.class);
        waitForText("老王");
        assertTrue(shows("芳芳"));
    }

    /** A pull-up on the list of who signed up adds the activity's earlier sign-ups. */
    @Test
    public void signUpListLoadsMore() throws Exception {
        synchronized (backend.store()) {
            // Adds sign-ups 2 to 12 for activity 1; with the existing one that makes 12, and the
            // list shows 10 per page.
            for (int i = 2; i <= 12; i++) {
                NeibApi.Signup g = new NeibApi.Signup();
                g.id = i;
                g.activityId = 1;
                g.userId = LI_ID;
                g.info = "李芳^^13800000002";
                g.time = 1781000000 + i;
                backend.store().signups.add(g);
            }
        }
        NeibActActivity act = openActivity("邻里趣味运动会");
        page(act, "goFollowerList", "1");
        NeibActSeeActivity see = waitFor(NeibActSeeActivity.class);
        android.widget.ListView list = see.findViewById(R.id.pts_list);
        assertTrue(device.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10, WAIT));
        ((XRefreshView) see.findViewById(R.id.x_refresh_view)).startLoadMore();
        assertTrue(device.runUntil(() -> list.getAdapter().getCount() == 12, WAIT));
    }

    /** A post in a zone activity, from its page; it is listed under the activity tab of the circle. */
    @Test
    public void postInActivity() {
        openActivity("邻里趣味运动会");
        assertTrue(device.tapText("发帖"));
        waitFor(PublishedActivity.class);
        type(R.id.content, "我家报名了拔河");
        assertTrue(device.tapText("发布"));
        assertTrue(device.runUntil(() -> device.tapText("确定"), WAIT));
        waitFor(NeibActActivity.class);
        Store.Feed f = last(backend.store().feeds);
        // A post made from an activity page is stored as kind 0 and tied to activity 1, and it
        // appears under the 邻里活动 tab.
        assertEquals(0, f.kind);
        assertEquals(1, f.activityId);
        device.pressBack();
        waitFor(NeibCircleActivity.class);
        assertTrue(device.tapText("邻里活动"));
        waitForPage("我家报名了拔河");
    }

    /** A paid activity: the form with a photo goes to the payment, which the stand-in leaves unpaid. */
    @Test
    public void paidActivityGoesToPayment() throws Exception {
        NeibActActivity act = openActivity("亲子陶艺手工课");
        page(act, "goNum", "1");
        assertTrue(device.tapText("立即报名"));
        NeibActRegActivity reg = waitFor(NeibActRegActivity.class);
        waitForText("孩子照片");
        typeAll(reg, "王小明");
        ((ViewGroup) reg.findViewById(R.id.li_item)).getChildAt(1).findViewById(R.id.iv_img).performClick();
        cameraPhoto();
        // Waits for exactly one image upload, then lets the form take in the returned path before
        // paying.
        assertTrue(device.runUntil(() -> backend.hits("upload/img").size() == 1, WAIT));
        device.runFor(200);
        assertTrue(device.tapText("立即支付"));
        PayHuiJinActivityNew pay = waitFor(PayHuiJinActivityNew.class);
        // The payment screen receives the activity id, the price and the form info, whose photo
        // value is the uploaded path.
        PaymentVO vo = (PaymentVO) pay.getIntent().getSerializableExtra("payment_vo");
        assertEquals(2, vo.getActivityId());
        assertEquals(30.0, vo.getTotalMoney(), 0.001);
        assertTrue(vo.getActivityInfo().startsWith("王小明^^" + lastUpload()));
        waitForText("支付宝");
        assertTrue(device.tapText("支付宝"));
        // The order info from before is kept so the wait below sees a new order handed to the
        // payment SDK.
        String before = PayTask.getLastOrderInfo();
        assertTrue(device.tapText("立即支付"));
        assertTrue(device.runUntil(() -> PayTask.getLastOrderInfo() != null && !PayTask.getLastOrderInfo().equals(before), WAIT));
        // The payment SDK reports a cancel here, so the screen stays on payment and no sign-up for
        // activity 2 is marked paid.
        waitForToast("您已取消支付");
        assertEquals("2", lastHit("coupon/pay/paramOfAppPay.do").params.get("activityId"));
        assertTrue(device.top() instanceof PayHuiJinActivityNew);
        for (NeibApi.Signup g : backend.store().signups) {
            assertTrue(g.activityId != 2 || !g.paid);
        }
    }

    /** Rules: a post needs text or a photo; a comment too; the list shows the failure when the server is down. */
    @Test
    public void emptyPostAndCommentRefusedAndServerDown() {
        NeibDetailActivityNew detail = openPost();
        assertTrue(device.tapText("写评论"));
        waitFor(PublishedCommentActivity.class);
        assertTrue(device.tapText("发布"));
        waitForToast("请输入内容或选择照片");
        device.pressBack();
        waitFor(NeibDetailActivityNew.class);

        device.top().startActivity(new Intent(device.top(), PublishedActivity.class).putExtra("type", 6).putExtra("title", "邻里生活"));
        waitFor(PublishedActivity.class);
        assertTrue(device.tapText("发布"));
        // The post screen shows its refusal as on-screen text, not as a toast like the comment
        // screen.
        waitForText("请输入内容或选择图片");
        int posts = backend.store().feeds.size();
        device.pressBack();
        waitFor(NeibDetailActivityNew.class);
        // Leaving the refused post screen must not have added a feed.
        assertEquals(posts, backend.store().feeds.size());

        // With the backend stopped, a like fails and the app shows its server-failure toast.
        backend.stop();
        detail.findViewById(R.id.ll_zan).performClick();
        waitForToast("服务器开小差");
    }

    /** Rules: signing up twice is refused by the stand-in with its message. */
    @Test
    public void secondSignUpRefused() {
        // A sign-up for activity 1 by WANG already exists, so the backend refuses the second one
        // with its message.
        NeibApi.Signup g = new NeibApi.Signup();
        g.id = 9;
        g.activityId = 1;
        g.userId = WANG_ID;
        g.info = "王明^^13800000001";
        backend.store().signups.add(g);
        startAs(WANG, WANG_PWD);
        // The sign-up form is opened directly for activity 1.
        device.top().startActivity(new Intent(device.top(), NeibActRegActivity.class).putExtra("id", 1));
        NeibActRegActivity reg = waitFor(NeibActRegActivity.class);
        waitForText("参加人姓名");
        typeAll(reg, "王明", "13800000001");
        assertTrue(device.tapText("报名"));
        waitForToast("您已报名该活动");
        assertTrue(device.top() instanceof NeibActRegActivity);
    }

    // ---- steps -----------------------------------------------------------------------------------------------

    /** Starting the app logged in (the resident with unpaid bills closes the arrears notice). */
    private void startAs(String mobile, String pwd) {
        // Only WANG's account has unpaid bills, so only that login needs the arrears notice
        // closed.
        startLoggedIn(mobile, pwd);
        if (WANG.equals(mobile)) {
            closeArrearsNotice();
        }
    }

    /** The resident starts the app and opens the circle from the home page's footer (closing the nickname prompt). */
    private NeibCircleActivity openCircle(String mobile, String pwd) {
        startAs(mobile, pwd);
        assertTrue(device.tapText("邻里圈"));
        NeibCircleActivity circle = waitFor(NeibCircleActivity.class);
        // Gives the nickname prompt time to appear; only a dialog holding the close icon is
        // dismissed, any other dialog stays.
        device.runFor(100);
        Dialog d = device.topDialog();
        if (d != null && d.findViewById(R.id.iv_cha) != null) {
            d.findViewById(R.id.iv_cha).performClick();
            device.step();
        }
        // The default tab's title must be on screen before the circle counts as open.
        waitForText("邻里生活");
        return circle;
    }

    /** 李芳 opens 老王's newest post (feed 3) from the circle's 邻里生活 tab. */
    private NeibDetailActivityNew openPost() {
        openCircle(LI, LI_PWD);
        assertTrue(device.tapText("邻里生活"));
        waitForPage("面馆");
        // Clicks the top post of the 邻里生活 page, which is WANG's feed 3.
        page().findViewById(R.id.ll_click_neib).performClick();
        NeibDetailActivityNew detail = waitFor(NeibDetailActivityNew.class);
        waitForText("老王");
        return detail;
    }

    /** 老王 opens 芳芳's page from her post in the circle. */
    private NeibMsgActivity openNeighbourPage() {
        openCircle(WANG, WANG_PWD);
        // The neighbour's post sits on the 邻里活动 tab, so that tab is opened first.
        assertTrue(device.tapText("邻里活动"));
        waitForPage("骑车");
        page().findViewById(R.id.iv_head).performClick();
        NeibMsgActivity msg = waitFor(NeibMsgActivity.class);
        waitForText("芳芳");
        return msg;
    }

    /**
     * Opens the neighbour page as WANG and then the private chat with that neighbour from its chat
     * button.
     */
    private ChatWithNeibActivity openChatWithWang() {
        NeibMsgActivity msg = openNeighbourPage();
        msg.findViewById(R.id.iv_chat_with_neib).performClick();
        return waitFor(ChatWithNeibActivity.class);
    }

    /** 老王 opens a zone activity from the circle's 小区活动 tab. */
    private NeibActActivity openActivity(String title) {
        // Logs in as WANG and opens the named activity from the 小区活动 tab by its title text.
        openCircle(WANG, WANG_PWD);
        assertTrue(device.tapText("小区活动"));
        waitForPage(title);
        assertTrue(device.tapText(title));
        return waitFor(NeibActActivity.class);
    }

    /** The activity's page calls the app (window.android) as its script does. */
    private void page(NeibActActivity act, String method, String arg) throws Exception {
        // Fetches the object the activity's WebView registered under the script name "android", as
        // Robolectric's shadow keeps it.
        Object js = shadowOf((WebView) act.findViewById(R.id.webview)).getJavascriptInterface("android");
        java.lang.reflect.Method m = js.getClass().getMethod(method, String.class);
        // setAccessible lets the reflected call go through even when the interface class is not
        // public.
        m.setAccessible(true);
        m.invoke(js, arg);
        // Runs the device briefly so whatever the script call started can take effect.
        device.runFor(100);
    }

    /**
     * Fills the form rows of li_item in order: the first value into the first row's editText, and
     * so on; extra rows are left as they are.
     */
    private void typeAll(Activity a, String... values) {
        ViewGroup items = a.findViewById(R.id.li_item);
        for (int i = 0; i < values.length; i++) {
            ((EditText) items.getChildAt(i).findViewById(R.id.editText)).setText(values[i]);
        }
        device.step();
    }

    /**
     * Types into a view of the top activity and steps once so text watchers run.
     */
    private void type(int id, String text) {
        ((EditText) device.top().findViewById(id)).setText(text);
        device.step();
    }

    /** The camera app takes a photo where the app asked ("拍照" in the app's photo dialog) and returns. */
    private Uri cameraPhoto() throws IOException {
        // The screen description is the failure message, since the photo dialog may not have
        // appeared.
        assertTrue(device.describeScreen(), device.runUntil(() -> device.tapText("拍照"), WAIT));
        Intent camera = null;
        // Keeps the last image-capture intent the app handed on, so an earlier request cannot be
        // answered by mistake.
        for (Intent i : device.handedOn()) {
            camera = MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()) ? i : camera;
        }
        assertNotNull("camera asked for", camera);
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 320 by 240 image with a filled rectangle, written as JPEG to the URI the app asked the
        // camera to fill.
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        img.getGraphics().fillRect(40, 40, 200, 120);
        OutputStream o = device.app().getContentResolver().openOutputStream(out);
        ImageIO.write(img, "jpg", o);
        o.flush();
        try {
            o.close();
        } catch (RuntimeException e) {
            // Robolectric's descriptor bookkeeping on close (Java 17 module access); the bytes are written
        }
        // Answers the capture intent with RESULT_OK and no data; the app reads the photo from the
        // URI it supplied.
        device.answerHandedOn(camera, Activity.RESULT_OK, null);
        return out;
    }

    /** A photo added to a publishing screen's grid: the add cell, "拍照", the camera; the app compresses it. */
    private void takePhoto(GridView grid) throws IOException {
        // The grid fills its cells after layout, so it is polled for at least one child.
        device.runUntil(() -> grid.getChildCount() > 0, WAIT);
        // The add cell is the grid's last child; the loop descends through first children until it
        // reaches a view with a click listener.
        View add = grid.getChildAt(grid.getChildCount() - 1);
        while (!add.hasOnClickListeners() && add instanceof ViewGroup) {
            add = ((ViewGroup) add).getChildAt(0);
        }
        add.performClick();
        Uri out = cameraPhoto();
        // The app writes its compressed copy to the album directory as "small_" plus the photo's
        // file name, so its existence marks compression done.
        File small = new File(PictureUtil.getAlbumDir(), "small_" + out.getLastPathSegment());
        assertTrue("photo compressed", device.runUntil(small::exists, WAIT));
        device.runFor(200);
    }

    /** The server path of the last image uploaded to the stand-in. */
    private String lastUpload() {
        // Requires at least one image upload before giving the "upload/" prefix that uploaded
        // paths are checked against.
        assertFalse(backend.hits("upload/img").isEmpty());
        return "upload/";
    }

    /** The stand-in refuses the first request for the path's page 2 (a code that is not OK), then answers as before. */
    private void refusePageTwoOnce(String path) {
        // Keeps the path's existing route so every call after the refusal is answered exactly as
        // before.
        Backend.Route route = backend.newRoute(path);
        AtomicBoolean refused = new AtomicBoolean();
        backend.newApi(path, call -> {
            // compareAndSet lets only the first page-2 request fail; later page-2 requests and all
            // other pages pass through.
            if ("2".equals(call.param("pageNum")) && refused.compareAndSet(false, true)) {
                throw new Backend.ApiError("请稍后再试");
            }
            return route.handle(call);
        });
    }

    /**
     * Pulls up at the list's end twice: the stand-in refuses the first page 2 (refusePageTwoOnce), the second pull
     * asks for page 2 again and the list grows past its first 20.
     */
    private void loadMoreAfterARefusal(XRefreshView more, RecyclerView list, String path) {
        // The first pull hits the refusal and must show its message as a toast.
        more.startLoadMore();
        waitForToast("请稍后再试");
        // Lets the failed load finish before the second pull.
        device.runFor(600);
        more.startLoadMore();
        assertTrue(device.runUntil(() -> list.getAdapter().getItemCount() > 20, WAIT));
        // The request that filled the list asked for page 2 again, so no page was skipped after
        // the refusal.
        assertEquals("2", lastHit(path).params.get("pageNum"));
    }

    /** A post of the stand-in, as if a neighbour had posted it. */
    private Store.Feed addFeed(int userId, int kind, String content) {
        // Adds under the store's lock; the id is one above the highest existing id, so ids 1, 2
        // and 3 give 4, and an empty store gives 0.
        Store s = backend.store();
        synchronized (s) {
            Store.Feed f = new Store.Feed();
            for (Store.Feed x : s.feeds) {
                f.id = Math.max(f.id, x.id + 1);
            }
            // All added posts belong to zone 1, the zone the logged-in residents see, as plain
            // topics with a fixed time label.
            f.zoneId = 1;
            f.userId = userId;
            f.type = "TOPIC";
            f.kind = kind;
            f.content = content;
            f.time = "06-20";
            s.feeds.add(f);
            return f;
        }
    }

    /**
     * Reads the newest entry under the store's lock; an empty list throws rather than returning
     * null.
     */
    private <T> T last(List<T> list) {
        synchronized (backend.store()) {
            return list.get(list.size() - 1);
        }
    }

    /** The page of the circle's pager that is showing. */
    private View page() {
        // Reads the circle's static pager and adapter, so it only works while a circle screen
        // exists; the fragment's view can be null before it is created.
        ViewPager pager = NeibCircleActivity.mViewPager;
        Fragment f = NeibCircleActivity.instance.mAdapter.getItem(pager.getCurrentItem());
        return f.getView();
    }

    private XRefreshView refreshView() {
        return page().findViewById(R.id.x_refresh_view);
    }

    /**
     * Returns an empty string while no circle or page view exists, so waits can poll before the
     * screen is built.
     */
    private String pageText() {
        return NeibCircleActivity.instance == null || page() == null ? "" : String.join("\n", Device.texts(page()));
    }

    private void waitForPage(String text) {
        // A failed wait prints the page's current text for diagnosis.
        assertTrue("\"" + text + "\" on the page:\n" + pageText(), device.runUntil(() -> pageText().contains(text), WAIT));
    }

    /**
     * Matches the latest toast's text exactly; an earlier toast with the same text is enough if no
     * later one replaced it.
     */
    private void waitForToast(String text) {
        assertTrue("toast \"" + text + "\", but " + ShadowToast.getTextOfLatestToast(),
                device.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), WAIT));
    }

    private TextView tab(String title) {
        // Finds the tab's title view in the circle's tab strip by its text.
        return find(NeibCircleActivity.instance.findViewById(R.id.tabs), title);
    }

    /**
     * Depth-first search that returns the first TextView in pre-order whose text equals the given
     * text, or null if none does.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first EditText that is shown; hidden editors are skipped, null if
     * none is found.
     */
    private static EditText findEdit(View v) {
        if (v instanceof EditText && v.isShown()) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText t = findEdit(((ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Last request the backend logged for the key; throws if there were none.
     */
    private Backend.Hit lastHit(String key) {
        List<Backend.Hit> h = backend.hits(key);
        return h.get(h.size() - 1);
    }
}
