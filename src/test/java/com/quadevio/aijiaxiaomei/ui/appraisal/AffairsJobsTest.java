/*
 * Checks end to end the publish hub, complaints and praise, the history lists, evaluations and the
 * work-order detail. Each test logs in, drives screens through the inherited helpers, and asserts
 * on toasts, on text shown and on the backend store's work orders. The tests rely on the store's
 * fixture data: work orders 1 to 4, staff ids 12 and 14, and users 1001 and 1002. These are the
 * ids the WANG and LI logins are asserted against. Steps inside a test must keep their order,
 * because each waitFor expects the screen that the previous tap opens.
 */
package com.quadevio.aijiaxiaomei.ui.appraisal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import backend.Affairs;
import backend.Store;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.homeland.DiscloseActivity;
import com.quadevio.aijiaxiaomei.ui.release.ReleaseActivity;
import com.quadevio.aijiaxiaomei.ui.release.ReleaseSuccessActivity;
import com.quadevio.aijiaxiaomei.ui.report.ReportActivity;
import com.quadevio.aijiaxiaomei.ui.selected.SelectedPersonActivity;
import com.quadevio.aijiaxiaomei.ui.task.TaskChooseActivity;

import org.junit.Test;

import java.util.Arrays;

/** The publish hub, complaints and praise, my affairs and a work order. */
public class AffairsJobsTest extends AffairsJobTest {

    /** The footer's 发布 shows the stand-in's entries and reaches each form. */
    @Test
    public void publishHubReachesEachForm() {
        startLoggedIn(LI, LI_PWD);
        // The home page has to be loaded before the footer's 发布 can be tapped.
        waitForText("邻里圈");
        assertTrue(device.tapText("发布"));
        waitFor(ReleaseActivity.class);
        waitForText("报修");
        // Once "报修" has shown, the other entries must be on screen at the same time; "邻里生活" is
        // only checked, never opened.
        for (String t : new String[] {"报事", "投诉", "表扬", "邻里生活", "爆料"}) {
            assertTrue(t, shows(t));
        }
        // Each pair maps an entry's text to the activity class it must open; 投诉 and 表扬 open the
        // same form.
        String[][] forms = {{"报事", ReportActivity.class.getName()}, {"报修", TaskChooseActivity.class.getName()},
                {"投诉", AcceptedComplaintActivity.class.getName()}, {"表扬", AcceptedComplaintActivity.class.getName()},
                {"爆料", DiscloseActivity.class.getName()}};
        for (String[] f : forms) {
            assertTrue(device.tapText(f[0]));
            // The wait is only for leaving the hub and not for a given class, so a wrong screen
            // fails on assertEquals with its class name instead of timing out.
            device.runUntil(() -> !(device.top() instanceof ReleaseActivity), WAIT);
            assertEquals(f[1], device.top().getClass().getName());
            // The praise heading is checked because praise and complaint share one activity, and
            // only the heading tells them apart.
            if (f[0].equals("表扬")) {
                waitForText("发布表扬");
            }
            // Back has to return to the hub before the next entry can be tapped.
            device.pressBack();
            waitFor(ReleaseActivity.class);
        }
    }

    /** A complaint about a member of staff, with a photo, reaches the stand-in. */
    @Test
    public void complainAboutStaffWithPhoto() throws Exception {
        startLoggedIn(LI, LI_PWD);
        tapMenu("投诉表扬");
        waitFor(ApprpostChoose.class);
        assertTrue(device.tapText("投诉"));
        // The form is kept so its photo grid can be reached later.
        AcceptedComplaintActivity form = waitFor(AcceptedComplaintActivity.class);
        waitForText("秩序部");
        assertTrue(device.tapText("投诉个人"));
        SelectedPersonActivity picker = waitFor(SelectedPersonActivity.class);
        // The person may lie below the fold of the picker's list, so the list is scrolled until
        // the name shows.
        scrollTo(picker.findViewById(R.id.lv_list), "刘队长");
        assertTrue(!shows("王会计"));        // staff who can't be named are not offered
        assertTrue(device.tapText("刘队长"));
        assertTrue(device.tapText("确定"));
        waitFor(AcceptedComplaintActivity.class);
        waitForText("刘队长");
        type(R.id.tv_address, "2幢电梯口");
        type(R.id.et_content, "保安夜里在岗睡觉");
        takePhoto((GridView) form.findViewById(R.id.gv_imgs));
        assertTrue(device.tapText("发布"));
        // 发布 only opens a confirmation, and nothing is sent until it is answered.
        confirm();
        waitFor(ReleaseSuccessActivity.class);

        // The store's newest order is compared with the form: kind, the LI user 1002, the content
        // as title, staff id 14 for the picked person, the address, and one image that the store
        // can look up.
        Store.WorkOrder w = newestOrder();
        assertEquals("COMPLAINT", w.kind);
        assertEquals(1002, w.userId);
        assertEquals("保安夜里在岗睡觉", w.title);
        assertEquals(Arrays.asList(14), w.detail.staffIds);
        assertEquals("2幢电梯口", w.detail.address);
        assertEquals(1, w.detail.images.size());
        assertNotNull(backend.store().image(w.detail.images.get(0)));

        // It is among my complaints
        device.pressBack();
        // Back from the success screen leads to the main screen, where the history can be opened.
        waitFor(com.quadevio.aijiaxiaomei.ui.main.MainActivity.class);
        tapMenu("投诉表扬");
        waitFor(ApprpostChoose.class);
        assertTrue(device.tapText("历史记录"));
        waitFor(AppraisalCenterActivity.class);
        // A history row shows the department between # signs before the content.
        waitForText("#秩序部# 保安夜里在岗睡觉");
    }

    /** Rules: a department or a person, and a reason or a photo, before anything is sent. */
    @Test
    public void complaintNeedsTargetAndReason() {
        startLoggedIn(LI, LI_PWD);
        tapMenu("投诉表扬");
        waitFor(ApprpostChoose.class);
        assertTrue(device.tapText("表扬"));
        waitFor(AcceptedComplaintActivity.class);
        waitForText("工程部");
        // The first 发布 has no department and the second has a department but no reason or photo,
        // so the toasts show the department is checked first.
        assertTrue(device.tapText("发布"));
        assertEquals("请选择表扬部门", toast());
        assertTrue(device.tapText("工程部"));
        assertTrue(device.tapText("发布"));
        assertEquals("请填写表扬原因或者上传图片", toast());
        // No call to appraisal/postAppraisal.do was made, so both rules are enforced in the app
        // before sending.
        assertTrue(backend.hits("appraisal/postAppraisal.do").isEmpty());
    }

    /** A list that can't reach the server says so. */
    @Test
    public void listReportsAFailedRequest() {
        startLoggedIn(LI, LI_PWD);
        tapMenu("投诉表扬");
        waitFor(ApprpostChoose.class);
        // The backend is stopped only after login and the menu, so only the list's own request
        // fails.
        backend.stop();
        assertTrue(device.tapText("历史记录"));
        waitFor(AppraisalCenterActivity.class);
        // The failure toast arrives only once the request fails, so it is polled for.
        assertTrue(device.runUntil(() -> "服务器开小差".equals(toast()), WAIT));
    }

    /** My complaints and praise, my reports and repairs, each with its latest progress. */
    @Test
    public void myAffairsAreListedByKind() {
        startLoggedIn(WANG, WANG_PWD);
        closeArrearsNotice();
        tapMenu("投诉表扬");
        waitFor(ApprpostChoose.class);
        assertTrue(device.tapText("历史记录"));
        waitFor(AppraisalCenterActivity.class);
        waitForText("#秩序部# 夜间装修噪音");
        assertTrue(shows("已上门提醒施工方晚上8点后停止施工"));
        assertTrue(device.tapText("表扬"));
        // Tapping 表扬 moves the static pager to page 1, with complaints on page 0.
        assertEquals(1, AppraisalCenterActivity.pager.getCurrentItem());
        // WANG has no praise, so the empty text shows.
        waitForText("没有相关事务");
        // Two backs are needed: from the history to the hub, then from the hub to main.
        device.pressBack();
        device.pressBack();
        waitFor(com.quadevio.aijiaxiaomei.ui.main.MainActivity.class);

        tapMenu("维修报修");
        waitFor(TaskChooseActivity.class);
        assertTrue(device.tapText("历史记录"));
        waitFor(AppraisalCenterActivity.class);
        waitForText("#公共设施# 3幢电梯按钮失灵");
        assertTrue(device.tapText("报修"));
        waitForText("#厨房卫浴# 厨房水龙头漏水");
        assertTrue(shows("#厨房卫浴# 卫生间下水道堵塞"));
        // This row is another user's repair and must not be in WANG's list.
        assertTrue(!shows("楼道灯不亮"));         // a neighbour's repair
    }

    /** Finished repairs waiting for my evaluation are evaluated from the repair page. */
    @Test
    public void finishedRepairIsEvaluated() {
        startLoggedIn(WANG, WANG_PWD);
        closeArrearsNotice();
        tapMenu("维修报修");
        waitFor(TaskChooseActivity.class);
        waitForText("去评价");
        assertTrue(device.tapText("去评价"));
        waitFor(AllEvaluteActivity.class);
        waitForText("卫生间下水道堵塞");
        // Order 1 is not finished, so it is not offered for evaluation.
        assertTrue(!shows("厨房水龙头漏水"));      // not finished yet
        evaluate("卫生间下水道堵塞", 5, "师傅很专业，半小时就疏通了");
        waitFor(com.quadevio.aijiaxiaomei.ui.publish.PublishSuccessActivity.class);
        // The evaluated row is work order 4, and its rating and text must reach the store.
        assertEquals(5, order(4).detail.evaluation.star);
        assertEquals("师傅很专业，半小时就疏通了", order(4).detail.evaluation.content);
        device.pressBack();
        waitFor(AllEvaluteActivity.class);
        // The list gets time to reload before the evaluated row is checked to be gone.
        device.runFor(300);
        assertTrue(!shows("卫生间下水道堵塞"));
    }

    /** The evaluate button of a list row, a rating, a text, 发布 and 确定. */
    private void evaluate(String rowText, int stars, String text) {
        // The row must be on screen; its iv_pingjia button is clicked directly rather than by
        // text.
        assertTrue(device.runUntil(() -> row(rowText) != null, WAIT));
        row(rowText).findViewById(R.id.iv_pingjia).performClick();
        com.quadevio.aijiaxiaomei.ui.publish.AppraiseOwnerActivity form =
                waitFor(com.quadevio.aijiaxiaomei.ui.publish.AppraiseOwnerActivity.class);
        ((android.widget.RatingBar) form.findViewById(R.id.rb_ratings)).setRating(stars);
        type(R.id.content, text);
        assertTrue(device.tapText("发布"));
        confirm();
    }

    /** Rules: a rating is needed, and a work order still in hand is refused by the server with its reason. */
    @Test
    public void unfinishedWorkOrderIsNotEvaluated() {
        // Order 1 is still being handled, so the server must refuse its evaluation.
        openMyList("维修报修", "报修");
        assertTrue(device.runUntil(() -> row("厨房水龙头漏水") != null, WAIT));
        row("厨房水龙头漏水").findViewById(R.id.iv_pingjia).performClick();
        waitFor(com.quadevio.aijiaxiaomei.ui.publish.AppraiseOwnerActivity.class);
        type(R.id.content, "还没修好");
        assertTrue(device.tapText("发布"));
        // With no rating set, the app refuses with a toast before anything is sent.
        assertEquals("请进行评价...", toast());
        ((android.widget.RatingBar) device.top().findViewById(R.id.rb_ratings)).setRating(2);
        assertTrue(device.tapText("发布"));
        confirm();
        // The server's reason is shown as a toast, the form stays on top and order 1 keeps no
        // evaluation.
        assertTrue(device.runUntil(() -> "事务处理完成后才能评价".equals(toast()), WAIT));
        assertTrue(device.top() instanceof com.quadevio.aijiaxiaomei.ui.publish.AppraiseOwnerActivity);
        assertEquals(null, order(1).detail.evaluation);
    }

    /** A work order's progress, executor and evaluation; like it, "cai" its evaluation and take it back. */
    @Test
    public void workOrderIsReadLikedAndDeclared() {
        startLoggedIn(LI, LI_PWD);
        tapMenu("维修报修");
        waitFor(TaskChooseActivity.class);
        assertTrue(device.tapText("历史记录"));
        waitFor(AppraisalCenterActivity.class);
        assertTrue(device.tapText("报修"));
        // This is work order 3 of user 1002, already evaluated, with one ding from user 1001.
        tapRow("楼道灯不亮");
        com.quadevio.aijiaxiaomei.ui.sunlight.UnifiedDetailActivity detail =
                waitFor(com.quadevio.aijiaxiaomei.ui.sunlight.UnifiedDetailActivity.class);
        waitForText("修得很快，点赞");
        for (String t : new String[] {"已完成", "张师傅", "(工程部)", "已更换2幢3楼楼道灯，维修完成", "报修详情"}) {
            assertTrue(t, shows(t));
        }
        android.widget.TextView ding = detail.findViewById(R.id.tv_ding);
        android.widget.TextView cai = detail.findViewById(R.id.tv_cai);
        android.widget.TextView zan = detail.findViewById(R.id.tv_zan);
        assertEquals("1", ding.getText().toString());     // a neighbour's "ding"

        assertTrue(device.tapText("点赞"));
        assertTrue(device.runUntil(() -> "1".equals(zan.getText().toString()), WAIT));
        // The like is recorded in the store against kind REPAIR, order 3 and user 1002.
        assertTrue(backend.store().liked("REPAIR", 3, 1002));

        // cai toggles: the first click adds user 1002 to the list, and the second takes it out.
        // The label then shows "踩" instead of a count, while the ding list is left unchanged.
        detail.findViewById(R.id.ll_cai).performClick();
        assertTrue(device.runUntil(() -> "1".equals(cai.getText().toString()), WAIT));
        assertEquals(Arrays.asList(1002), order(3).detail.evaluation.cai);
        detail.findViewById(R.id.ll_cai).performClick();
        assertTrue(device.runUntil(() -> "踩".equals(cai.getText().toString()), WAIT));
        assertTrue(order(3).detail.evaluation.cai.isEmpty());
        assertEquals(Arrays.asList(1001), order(3).detail.evaluation.ding);
    }

    /** Opens one of WANG's work orders from his lists (投诉表扬 or 维修报修 → 历史记录). */
    private com.quadevio.aijiaxiaomei.ui.sunlight.UnifiedDetailActivity openMine(String menu, String tab, String text) {
        openMyList(menu, tab);
        tapRow(text);
        return waitFor(com.quadevio.aijiaxiaomei.ui.sunlight.UnifiedDetailActivity.class);
    }

    /**
     * The menus open different hubs, so the wait is only for leaving the main screen. A null tab
     * keeps the first tab, complaints.
     */
    private void openMyList(String menu, String tab) {
        startLoggedIn(WANG, WANG_PWD);
        closeArrearsNotice();
        tapMenu(menu);
        device.runUntil(() -> !(device.top() instanceof com.quadevio.aijiaxiaomei.ui.main.MainActivity), WAIT);
        assertTrue(device.tapText("历史记录"));
        waitFor(AppraisalCenterActivity.class);
        if (tab != null) {
            assertTrue(device.tapText(tab));
        }
    }

    /** A follow-up note on my repair joins its progress. */
    @Test
    public void followUpNoteJoinsTheProgress() {
        openMine("维修报修", "报修", "厨房水龙头漏水");
        waitForText("已派工给张师傅，师傅将于明天上午上门");
        assertTrue(device.tapText("我要留言"));
        waitFor(ApprFeedBackActivity.class);
        type(R.id.content, "师傅明天几点到？");
        assertTrue(device.tapText("提交"));
        confirm();
        waitFor(com.quadevio.aijiaxiaomei.ui.sunlight.UnifiedDetailActivity.class);
        waitForText("业主留言：师傅明天几点到？");
        java.util.List<Affairs.Step> steps = order(1).detail.steps;
        // The newest progress step must be authored by user 1001, the WANG login.
        assertEquals(1001, steps.get(steps.size() - 1).userId);
    }

    /** My handled complaint turns into praise of the staff who handled it. */
    @Test
    public void complaintTurnsIntoPraise() {
        openMine("投诉表扬", null, "夜间装修噪音");
        waitForText("已回复");
        assertTrue(device.tapText("表扬"));
        waitFor(com.quadevio.aijiaxiaomei.ui.publish.PublishChangeActivity.class);
        waitForText("刘队长");
        type(R.id.content, "刘队长处理很及时，谢谢");
        assertTrue(device.tapText("发布"));
        confirm();
        waitForText("表扬详情");
        waitForText("夜间装修噪音");                      // the complaint it came from
        Store.WorkOrder w = newestOrder();
        assertEquals("PRAISE", w.kind);
        // The praise refers to order 2, the complaint it came from, and carries that complaint's
        // staff id 14.
        assertEquals(2, w.detail.referId);
        assertEquals(Arrays.asList(14), w.detail.staffIds);
    }

    /** A complaint about the executor of my finished repair, picked from the repair's executors. */
    @Test
    public void complaintAboutRepairExecutor() {
        com.quadevio.aijiaxiaomei.ui.sunlight.UnifiedDetailActivity detail = openMine("维修报修", "报修", "卫生间下水道堵塞");
        // The header's right button becomes visible only once the detail has loaded.
        assertTrue(device.runUntil(() -> detail.findViewById(R.id.header_right_img).getVisibility() == android.view.View.VISIBLE, WAIT));
        detail.findViewById(R.id.header_right_img).performClick();
        device.step();
        // The options popup is not an activity, so it is reached through Robolectric's shadow of
        // the application.
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(device.app()).getLatestPopupWindow();
        android.widget.TextView option = popup.getContentView().findViewById(R.id.tv_option_txt);
        assertEquals("投诉维修人员", option.getText().toString());
        option.performClick();
        com.quadevio.aijiaxiaomei.ui.publish.PublishChangeActivity change =
                waitFor(com.quadevio.aijiaxiaomei.ui.publish.PublishChangeActivity.class);
        // line_people opens the picker of the repair's executors.
        change.findViewById(R.id.line_people).performClick();
        waitFor(TousuToBiaoyangActivity.class);
        waitForText("张师傅");
        assertTrue(device.tapText("张师傅"));
        assertTrue(device.tapText("确定"));
        waitFor(com.quadevio.aijiaxiaomei.ui.publish.PublishChangeActivity.class);
        waitForText("张师傅");
        type(R.id.content, "疏通后没有清理现场");
        assertTrue(device.tapText("发布"));
        confirm();
        waitForText("投诉详情");
        waitForText("卫生间下水道堵塞");
        Store.WorkOrder w = newestOrder();
        assertEquals("COMPLAINT", w.kind);
        // The complaint refers to order 4, the repair, and names staff id 12, its executor.
        assertEquals(4, w.detail.referId);
        assertEquals(Arrays.asList(12), w.detail.staffIds);
    }

    /** A handled complaint of mine is evaluated from my list, and then shows no evaluate button. */
    @Test
    public void workOrderIsEvaluatedFromMyList() {
        startLoggedIn(WANG, WANG_PWD);
        closeArrearsNotice();
        tapMenu("投诉表扬");
        waitFor(ApprpostChoose.class);
        assertTrue(device.tapText("历史记录"));
        waitFor(AppraisalCenterActivity.class);
        evaluate("夜间装修噪音", 4, "处理及时");
        waitFor(com.quadevio.aijiaxiaomei.ui.publish.PublishSuccessActivity.class);
        assertEquals(4, order(2).detail.evaluation.star);
        device.pressBack();
        waitFor(AppraisalCenterActivity.class);
        // After evaluation the row's evaluate button must no longer be visible once the list
        // reloads.
        assertTrue(device.runUntil(() -> row("夜间装修噪音").findViewById(R.id.iv_pingjia).getVisibility() != android.view.View.VISIBLE, WAIT));
    }
}
