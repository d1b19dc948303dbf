package com.quadevio.aijiaxiaomei.ui.homeland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.GridView;

import backend.Affairs;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.canstant.HttpConstant;
import com.quadevio.aijiaxiaomei.ui.appraisal.AffairsJobTest;
import com.umeng.socialize.ShareAction;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The homeland ("守护家园") of the zone. */
public class HomelandJobsTest extends AffairsJobTest {

    private HomeLandListActivity openHomeland() {
        startLoggedIn(WANG, WANG_PWD);
        closeArrearsNotice();
        tapMenu("守护家园");
        HomeLandListActivity list = waitFor(HomeLandListActivity.class);
        waitForText("东门停车位改造方案征求意见");
        return list;
    }

    /** The person opens an item of the list (scrolling to it), and its detail comes up. */
    private DiscloseDetailActivity openItem(String title) {
        HomeLandListActivity list = (HomeLandListActivity) device.top();
        scrollTo(list.findViewById(R.id.rv_list), title);
        assertTrue(device.tapText(title));
        DiscloseDetailActivity detail = waitFor(DiscloseDetailActivity.class);
        // the item, its vote and its replies have come in (a later answer rebuilds the rows under the finger)
        quiet();
        return detail;
    }

    /** The discussion a reply under 南门垃圾桶满溢 points at, opened from that reply. */
    private DiscussDetailActivity openDiscussion() {
        openHomeland();
        openItem("南门垃圾桶满溢");
        scrollToReply("东门停车位改造方案征求意见");
        assertTrue(device.tapText("东门停车位改造方案征求意见"));
        return waitFor(DiscussDetailActivity.class);
    }

    /** The person scrolls the detail (the item, its vote, its replies) to the text. */
    private void scrollToReply(String text) {
        scrollTo(device.top().findViewById(R.id.pts_list), text);
    }

    private Affairs.HomelandItem item(int id) {
        synchronized (backend.store()) {
            return backend.store().affairs.item(id);
        }
    }

    /** All items, the pinned discussion first; then only the disclosures. */
    @Test
    public void itemsAreBrowsedByType() {
        HomeLandListActivity list = openHomeland();
        assertTrue(shows("置顶"));
        assertTrue(shows("物业服务中心"));
        scrollTo(list.findViewById(R.id.rv_list), "垃圾分类，从我做起");
        scrollTo(list.findViewById(R.id.rv_list), "南门垃圾桶满溢");
        assertTrue(shows("芳芳"));
        assertTrue(device.tapText("全部"));
        assertTrue(device.tapText("爆料"));
        waitForText("南门垃圾桶满溢");
        assertTrue(device.describeScreen(), device.runUntil(
                () -> !shows("东门停车位改造方案征求意见") && !shows("垃圾分类，从我做起"), WAIT));
    }

    /** A disclosure with a title, a text and a photo; a text is required. */
    @Test
    public void problemIsDisclosedWithPhoto() throws Exception {
        openHomeland();
        assertTrue(device.tapText("我要爆料"));
        DiscloseActivity form = waitFor(DiscloseActivity.class);
        type(R.id.et_disclose_title, "地库漏水");
        assertTrue(device.tapText("发布"));
        assertEquals("请输入内容", toast());
        type(R.id.content, "B2层地库顶部漏水，车上全是水渍");
        takePhoto((GridView) form.findViewById(R.id.gv_imgs));
        assertTrue(device.tapText("发布"));
        waitForText("确认提交您的爆料?");
        confirm();
        waitFor(HomeLandListActivity.class);
        assertEquals("发布成功!", toast());
        Affairs.HomelandItem i = item(4);
        assertEquals(3, i.type);
        assertEquals(1001, i.userId);
        assertEquals("地库漏水", i.title);
        assertEquals(1, i.images.size());
    }

    /** A disclosure with its replies; reading it counts a view. */
    @Test
    public void disclosureIsReadWithReplies() {
        openHomeland();
        openItem("南门垃圾桶满溢");
        waitForText("南门的垃圾桶两天没清理了，气味很大。");
        assertTrue(shows("爆料详情"));
        scrollToReply("确实，路过都要绕着走");
        assertTrue(shows("老王"));
        scrollToReply("东门停车位改造方案征求意见");
        assertEquals(22, item(3).browseCount);
    }

    /** A reply to a reply, with a photo, joins the item's replies. */
    @Test
    public void replyWithPhoto() throws Exception {
        openHomeland();
        openItem("南门垃圾桶满溢");
        scrollToReply("确实，路过都要绕着走");
        tapRow("确实，路过都要绕着走");
        ReplayDiscloseActivity form = waitFor(ReplayDiscloseActivity.class);
        assertTrue(device.tapText("提交"));
        assertEquals("请输入回复的内容", toast());
        type(R.id.content, "我家楼下也一样");
        takePhoto((GridView) form.findViewById(R.id.gv_imgs));
        assertTrue(device.tapText("提交"));
        waitForText("确认提交您的回复?");
        confirm();
        waitFor(DiscloseDetailActivity.class);
        scrollToReply("回复老王：我家楼下也一样");
        Affairs.HomelandComment c = item(3).comments.get(item(3).comments.size() - 1);
        assertEquals(3, c.toCommentId);
        assertEquals(1, c.images.size());
    }

    /** In a discussion, the 评论 button answers the discussion itself, also after a reply was opened. */
    @Test
    public void commentButtonAnswersTheDiscussion() {
        openDiscussion();
        quiet();
        scrollToReply("物业已立项，进展请看任务");
        tapRow("物业已立项，进展请看任务");
        waitFor(ReplayDiscloseActivity.class);
        device.pressBack();
        waitFor(DiscussDetailActivity.class).findViewById(R.id.submit).performClick();
        waitFor(ReplayDiscloseActivity.class);
        type(R.id.content, "同意改造");
        assertTrue(device.tapText("提交"));
        waitForText("确认提交您的回复?");
        confirm();
        waitFor(DiscussDetailActivity.class);
        Affairs.HomelandComment c = item(1).comments.get(item(1).comments.size() - 1);
        assertEquals("同意改造", c.content);
        assertEquals(0, c.toCommentId);
    }

    /** In a discussion, a tap on its first comment answers that comment, named in the form. */
    @Test
    public void replyToADiscussionsFirstComment() {
        openDiscussion();
        quiet();
        scrollToReply("支持，晚上停车太难了");
        tapRow("支持，晚上停车太难了");
        ReplayDiscloseActivity form = waitFor(ReplayDiscloseActivity.class);
        assertEquals("回复" + backend.store().resident(1002).nick + "的评论：",
                ((EditText) form.findViewById(R.id.content)).getHint().toString());
        type(R.id.content, "我也支持");
        assertTrue(device.tapText("提交"));
        waitForText("确认提交您的回复?");
        confirm();
        waitFor(DiscussDetailActivity.class);
        Affairs.HomelandComment c = item(1).comments.get(item(1).comments.size() - 1);
        assertEquals(1, c.toCommentId);
    }

    /** A vote in the discussion, its result, and the task the discussion led to. */
    @Test
    public void voteInDiscussionAndSeeTheTask() {
        openHomeland();
        openItem("东门停车位改造方案征求意见");
        assertTrue(shows("议事详情"));
        scrollToReply("是否同意东门停车位改造？");
        assertTrue(device.tapText("不同意"));
        assertTrue(device.tapText("投票"));
        scrollToReply("你已投票");
        assertTrue(shows("50.0%"));
        assertEquals(Arrays.asList(1001), item(1).vote.options.get(1).voters);

        scrollToReply("东门停车位改造施工");
        assertTrue(device.tapText("东门停车位改造施工"));
        waitFor(TaskActivity.class);
        waitForText("完成12个车位划线并通过业委会验收");
        assertTrue(shows("施工队已进场"));
        assertTrue(shows("李工（维修主管）"));
    }

    /**
     * The vote's answer comes late, after the person went back and opened another item whose detail and
     * replies are still on their way: that item's page comes up when they arrive, and the app does not crash
     * (an exception the main thread leaves uncaught ends the app on a device).
     */
    @Test
    public void lateVoteAnswerWhileAnotherItemOpens() {
        List<Throwable> crashes = new ArrayList<>();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            voteAnsweredLate();
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    private void voteAnsweredLate() {
        openHomeland();
        openItem("东门停车位改造方案征求意见");
        scrollToReply("是否同意东门停车位改造？");
        CountDownLatch vote = hold("protect/vote.do");
        assertTrue(device.tapText("不同意"));
        assertTrue(device.tapText("投票"));
        device.pressBack();
        waitFor(HomeLandListActivity.class);
        CountDownLatch detail = hold("protect/detail.do");
        CountDownLatch replies = hold("protect/commentList.do");
        scrollTo(device.top().findViewById(R.id.rv_list), "南门垃圾桶满溢");
        assertTrue(device.tapText("南门垃圾桶满溢"));
        waitFor(DiscloseDetailActivity.class);
        vote.countDown();
        assertTrue(device.runUntil(() -> item(1).vote.options.get(1).voters.contains(1001), WAIT));
        device.runFor(500);
        detail.countDown();
        replies.countDown();
        waitForText("南门的垃圾桶两天没清理了，气味很大。");
    }

    /** Rule: an ended vote shows its result and takes no vote. */
    @Test
    public void endedVoteTakesNoVote() {
        synchronized (backend.store()) {
            item(1).vote.ended = true;
        }
        openHomeland();
        openItem("东门停车位改造方案征求意见");
        scrollToReply("投票已结束");
        assertTrue(shows("100.0%"));
        device.tapText("不同意");
        device.tapText("投票已结束");
        device.runFor(300);
        assertTrue(backend.hits("protect/vote.do").isEmpty());
    }

    /** The discussion a reply points at is shared with its link. */
    @Test
    public void discussionIsShared() {
        DiscussDetailActivity discussion = openDiscussion();
        waitForText("物业拟将东门绿化带改造为12个临时停车位，请业主发表意见并投票。");
        ShareAction before = ShareAction.getLastShare();
        discussion.findViewById(R.id.header_right).performClick();
        assertTrue(device.runUntil(() -> shows("分享到"), WAIT));
        assertTrue(device.runUntil(() -> device.tapText("微信"), WAIT));
        assertTrue(device.runUntil(() -> ShareAction.getLastShare() != before, WAIT));
        ShareAction share = ShareAction.getLastShare();
        assertNotNull(share.getWeb());
        assertEquals(HttpConstant.host_dis_share + "/yishi?id=1&type=yishi", share.getLink());
        assertEquals("东门停车位改造方案征求意见", share.getTitle());
    }
}
