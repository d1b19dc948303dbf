/*
 * Exercises the repair flows: the new repair form reached from the home menu, and older task
 * screens started directly by intent with the ids they read from extras. The form tests check the
 * charge-standard link, the time picker, the photo, the required-field toasts and the work order
 * stored by the backend. The intent-started tests check that the backend's orders are listed,
 * opened and rated. Activities are started from the application context, so each intent carries
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.quadevio.aijiaxiaomei.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.Store;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.appraisal.AffairsJobTest;
import com.quadevio.aijiaxiaomei.ui.appraisal.ApprDetailActivity;
import com.quadevio.aijiaxiaomei.ui.release.ReleaseSuccessActivity;
import com.quadevio.aijiaxiaomei.ui.sunlight.UnifiedDetailActivity;
import com.quadevio.aijiaxiaomei.ui.web.MainWebViewActivity;

import org.junit.Test;
import org.robolectric.Shadows;

/** Reporting a repair, the charge standard, and the older task screens, opened by intent. */
public class TaskJobsTest extends AffairsJobTest {

    /** Home 维修报修 → an indoor repair type: the charge standard, a time, a text and a photo reach the stand-in. */
    private TaskPostActivity openIndoorRepair() {
        // LI is logged in; a later check finds no arrears line for this house.
        startLoggedIn(LI, LI_PWD);
        tapMenu("维修报修");
        waitFor(TaskChooseActivity.class);
        waitForText("厨房卫浴");
        // 公共照明 is checked as well, so the full type list is shown before 厨房卫浴 is tapped.
        assertTrue(shows("公共照明"));
        assertTrue(device.tapText("厨房卫浴"));
        return waitFor(TaskPostActivity.class);
    }

    /** An indoor repair with the charge standard, a time, a text and a photo. */
    @Test
    public void indoorRepairIsReported() throws Exception {
        TaskPostActivity form = openIndoorRepair();
        waitForText("室内维修收取上门费20元，材料费按实结算。查看收费标准>>");
        TextView tip = form.findViewById(R.id.tv_tip);
        Spanned text = (Spanned) tip.getText();
        // The link is a ClickableSpan inside the tip text, so the first span's onClick is called
        // directly instead of tapping the view.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(tip);
        MainWebViewActivity page = waitFor(MainWebViewActivity.class);
        // The charge-standard page is opened with its URL in the "url" extra, which must point at
        // page 3 of zone 1.
        assertTrue(page.getIntent().getStringExtra("url").contains("/h5/page?id=3&zoneId=1"));
        device.pressBack();
        // Back returns to the same form, so the fields filled below belong to the form that was
        // already open.
        waitFor(TaskPostActivity.class);

        form.findViewById(R.id.li_time).performClick();
        PopupWindow picker = Shadows.shadowOf(device.app()).getLatestPopupWindow();
        // Submitting the picker unchanged selects its first choice, shown as 尽快维修 and stored as
        // the appointment.
        picker.getContentView().findViewById(R.id.btnSubmit).performClick();
        waitForText("尽快维修");
        type(R.id.content, "阳台水管接口渗水");
        takePhoto((GridView) form.findViewById(R.id.gv_imgs));
        assertTrue(device.tapText("发布"));
        confirm();
        waitFor(ReleaseSuccessActivity.class);

        Store.WorkOrder w = newestOrder();
        assertEquals("REPAIR", w.kind);
        // The order belongs to 1002, the user logged in here, and its title is the typed text.
        assertEquals(1002, w.userId);
        assertEquals("阳台水管接口渗水", w.title);
        assertEquals("HOME_WATER", w.detail.code);
        assertEquals("尽快维修", w.detail.appointment);
        assertEquals(1, w.detail.images.size());
        // Publishing removes the type list from the back stack.
        assertTrue(device.activities().stream().noneMatch(a -> a instanceof TaskChooseActivity));

        // nothing to pay in this house: no arrears line; the repair is among my repairs
        device.runFor(500);
        assertTrue(!shows("去缴费"));
        assertTrue(device.tapText("返回首页"));
        waitFor(com.quadevio.aijiaxiaomei.ui.main.MainActivity.class);
        tapMenu("维修报修");
        waitFor(TaskChooseActivity.class);
        assertTrue(device.tapText("历史记录"));
        waitFor(com.quadevio.aijiaxiaomei.ui.appraisal.AppraisalCenterActivity.class);
        assertTrue(device.tapText("报修"));
        waitForText("#厨房卫浴# 阳台水管接口渗水");
    }

    /** Rules: a repair needs a text, and an indoor one a time; nothing is sent before. */
    @Test
    public void repairNeedsTextAndTime() {
        openIndoorRepair();
        assertTrue(device.tapText("发布"));
        // Checks run in order: the text first, then the time; each tap stops at the first missing
        // field.
        assertEquals("请填写维修内容", toast());
        type(R.id.content, "插座冒火花");
        assertTrue(device.tapText("发布"));
        assertEquals("请选择预约维修时间", toast());
        // No publish request reached the backend, so both refusals happened before sending.
        assertTrue(backend.hits("repair/household/publishRepair.do").isEmpty());
    }

    /** The older repair centre lists my repairs, by state, and opens one. */
    @Test
    public void oldTaskCentreListsMyRepairs() {
        startLoggedIn(WANG, WANG_PWD);
        closeArrearsNotice();
        device.app().startActivity(new Intent(device.app(), TaskCenterActivity.class)
                .putExtra("uid", 1001).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        waitFor(TaskCenterActivity.class);
        waitForText("#室内维修 厨房卫浴#厨房水龙头漏水");
        assertTrue(shows("维修中"));
        scrollTo(device.top().findViewById(R.id.list), "#室内维修 厨房卫浴#卫生间下水道堵塞");
        assertTrue(device.tapText("待完成"));
        // The tab is read from TaskCenterActivity's static pager; 待完成 is the second page, index 1.
        assertEquals(1, TaskCenterActivity.pager.getCurrentItem());
        tapRow("#室内维修 厨房卫浴#厨房水龙头漏水");
        waitFor(UnifiedDetailActivity.class);
        waitForText("已派工给张师傅，师傅将于明天上午上门");
    }

    /** An unrated finished repair is listed, rated 好/一般/差 with a note, and the rating shown. */
    @Test
    public void unratedRepairIsRated() {
        startLoggedIn(WANG, WANG_PWD);
        closeArrearsNotice();
        device.app().startActivity(new Intent(device.app(), TaskUnApprActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        TaskUnApprActivity unrated = waitFor(TaskUnApprActivity.class);
        // init() is called directly to load the list as a pull-down would.
        unrated.init();                                   // the list's pull-down
        waitForText("#室内维修 厨房卫浴#卫生间下水道堵塞");
        // Only unrated finished repairs are listed, so the repair still in progress is absent.
        assertTrue(!shows("厨房水龙头漏水"));

        // Order 4 is the 卫生间下水道堵塞 repair listed above; the screen reads it from the "tid" extra.
        device.app().startActivity(new Intent(device.app(), TaskAppraisalActivity.class)
                .putExtra("tid", 4).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        TaskAppraisalActivity rate = waitFor(TaskAppraisalActivity.class);
        rate.findViewById(R.id.li_yiban).performClick();
        type(R.id.etx_content1, "来得有点晚");
        rate.findViewById(R.id.confirm_button).performClick();
        waitForText("确认提交您的评价");
        confirm();
        // The rating is saved only after the confirm's request is answered, so the stored
        // evaluation is polled.
        assertTrue(device.runUntil(() -> order(4).detail.evaluation != null, WAIT));
        // Choosing 一般 stores a rating of 3 stars.
        assertEquals(3, order(4).detail.evaluation.star);

        // The older detail screen for the same order must show the note and the chosen level.
        device.app().startActivity(new Intent(device.app(), TaskApprDetailActivity.class)
                .putExtra("tid", 4).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        waitFor(TaskApprDetailActivity.class);
        waitForText("来得有点晚");
        assertTrue(shows("一般"));
    }

    /** The older complaint detail shows what was complained about, of whom, and its progress. */
    @Test
    public void oldAppraisalDetailShowsProgress() {
        startLoggedIn(WANG, WANG_PWD);
        closeArrearsNotice();
        // The screen reads the item's id, the user's id and the type from the extras.
        device.app().startActivity(new Intent(device.app(), ApprDetailActivity.class)
                .putExtra("id", 2).putExtra("uid", 1001).putExtra("type", 2).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        waitFor(ApprDetailActivity.class);
        waitForText("#投诉：刘队长(秩序队长)# 夜间装修噪音");
        assertTrue(shows("已上门提醒施工方晚上8点后停止施工"));
    }
}
