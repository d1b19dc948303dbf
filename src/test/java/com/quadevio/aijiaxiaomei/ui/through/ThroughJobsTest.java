/*
 * Tests visitor passes and goods-out passes: creating them through ThroughChooseActivity, the
 * validation rules, the history tabs and each pass's detail. Each test logs in as LI and starts
 * from the 访客申请 entry through openChoose and its three variants. The checks compare the screen
 * with the last pass in the backend store, read by last(), so each creating test relies on its own
 * pass being appended last. pickDate drives the platform DatePickerDialog, and toastSays polls for
 * toasts that appear only after a reply.
 */
package com.quadevio.aijiaxiaomei.ui.through;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import backend.PassApi;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.appraisal.AffairsJobTest;
import com.quadevio.aijiaxiaomei.ui.appraisal.AppraisalCenterActivity;
import com.quadevio.aijiaxiaomei.ui.task.TaskPostActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

/** Visitor passes, goods-out passes, my passes and a pass's detail. */
public class ThroughJobsTest extends AffairsJobTest {

    /** A visitor pass for tomorrow gets a code and a QR image, which is sent to the visitor by SMS. */
    @Test
    public void createAVisitorPassAndSendItsCode() {
        ThroughActivity form = openVisitorForm();
        type(form, R.id.et_name, "王先生");
        // The count is typed directly, so the resulting line reads "王先生 等2人".
        type(form, R.id.et_pnum, "2");
        // The resulting line reads "有车辆", so this tap marks the visitor as coming with a car.
        form.findViewById(R.id.tv_you).performClick();
        pickDate(form, R.id.btn_day, LocalDate.now().plusDays(1));
        assertTrue(device.tapText("提交"));

        ThroughCodeActivity pass = waitFor(ThroughCodeActivity.class);
        waitForText("王先生 等2人 有车辆");
        PassApi.Pass stored = last();
        assertEquals(PassApi.GUEST, stored.kind);
        // The stored day is the ISO date with '-' replaced by '/', so yyyy-MM-dd becomes
        // yyyy/MM/dd.
        assertEquals(LocalDate.now().plusDays(1).toString().replace('-', '/'), stored.day);
        assertTrue(shows(stored.code));
        // A non-null drawable shows that the QR image was built for the code.
        assertNotNull(((ImageView) pass.findViewById(R.id.iv_code)).getDrawable());

        assertTrue(device.tapText("发送给访客"));
        assertTrue(device.tapText("短信"));
        // Sending by SMS hands an intent on to another app; the last intent handed on is the SMS
        // one.
        assertTrue(device.runUntil(() -> !device.handedOn().isEmpty(), WAIT));
        Intent sms = device.handedOn().get(device.handedOn().size() - 1);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS body must contain the pass's stored code after "通行码为:".
        assertTrue(sms.getStringExtra("sms_body").contains("通行码为:" + stored.code));
    }

    /** The visitor's name, the day and at least one visitor are needed, and the day may not be past. */
    @Test
    public void visitorPassNeedsNameAndAFutureDay() {
        ThroughActivity form = openVisitorForm();
        assertTrue(device.tapText("提交"));
        assertEquals("请输入称呼", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_name, "王先生");
        assertTrue(device.tapText("提交"));
        // Name is checked before date; with a name and no date the date toast comes next.
        assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());

        int before = backend.store().passes.size();
        pickDate(form, R.id.btn_day, LocalDate.now().minusDays(1));
        assertTrue(device.tapText("提交"));
        // With a date set but the count empty, the count rule fires before the past-date rule.
        toastSays("访客人数至少1人");
        // The plus button raises an empty count to "1".
        form.findViewById(R.id.iv_jia).performClick();
        assertEquals("1", ((EditText) form.findViewById(R.id.et_pnum)).getText().toString());
        assertTrue(device.tapText("提交"));
        // With a count of 1, the past date is now refused.
        toastSays("来访日期不能早于今天");
        assertTrue(device.top() == form);
        // The form stays on top and no pass was added, so every refusal happened before anything
        // was stored.
        assertEquals(before, backend.store().passes.size());
    }

    /** A goods-out pass with a photo is applied for and then waits for the service centre, as its detail says. */
    @Test
    public void applyForAGoodsOutPass() throws Exception {
        TaskPostActivity form = openGoodsForm();
        type(form, R.id.content, "旧书柜一个");
        takePhoto((GridView) form.findViewById(R.id.gv_imgs));
        // Today is accepted for a goods-out pass.
        pickDate(form, R.id.li_time, LocalDate.now());
        assertTrue(device.tapText("发布"));
        // 确定 answers the confirm dialog that 发布 opens.
        assertTrue(device.tapText("确定"));

        ThroughDetailActivity detail = waitFor(ThroughDetailActivity.class);
        waitForText("等待服务中心确认");
        assertTrue(shows("旧书柜一个"));
        PassApi.Pass stored = last();
        assertEquals(PassApi.THING, stored.kind);
        assertEquals(PassApi.WAITING, stored.state);
        // The detail joins the release line and the query code with a newline; the code must be
        // the stored pass's code.
        assertTrue(shows("确认后凭通行证放行\n查询码：" + stored.code));
        assertEquals(1, stored.images.size());
        // The uploaded photo is kept in the store under the id that the pass lists.
        assertNotNull(backend.store().image(stored.images.get(0)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.img1).getVisibility());
    }

    /** The form needs a description or a photo, and the day. */
    @Test
    public void goodsOutPassNeedsContentAndDay() {
        TaskPostActivity form = openGoodsForm();
        assertTrue(device.tapText("发布"));
        // A missing description and photo are reported in a dialog, not a toast; it is dismissed
        // so that the next tap reaches the form.
        waitForText("请输入内容或选择照片");
        device.topDialog().dismiss();
        type(form, R.id.content, "旧书柜一个");
        assertTrue(device.tapText("发布"));
        assertEquals("请选择放行时间", ShadowToast.getTextOfLatestToast());
        // No create request reached the backend during either refusal.
        assertTrue(backend.hits("accessManage/thing/create.do").isEmpty());
    }

    /** My passes, visitor passes and goods-out passes on their tabs. */
    @Test
    public void myPassesByKind() {
        openHistory();
        waitForText("访客 张三 2人 有车辆");
        // The history shows the visitor pass's day in the slash form that the store uses.
        assertTrue(shows("2026/11/28"));
        assertTrue(device.tapText("物品放行"));
        waitForText("空调外机两台");
        assertTrue(shows("旧沙发一张"));
    }

    /** A goods-out pass's detail with its state, and a visitor pass's code. */
    @Test
    public void aPassDetailAndItsCode() {
        openHistory();
        assertTrue(device.tapText("物品放行"));
        waitForText("空调外机两台");
        assertTrue(device.tapText("空调外机两台"));
        waitFor(ThroughDetailActivity.class);
        waitForText("不予放行");
        // A refused pass shows its reason together with its query code.
        assertTrue(shows("原因：未经业主本人确认\n查询码：604433"));
        device.pressBack();

        assertTrue(device.tapText("旧沙发一张"));
        waitFor(ThroughDetailActivity.class);
        // A used pass shows its 通行码 and the state 已使用.
        waitForText("通行码：552917");
        assertTrue(shows("已使用"));
        device.pressBack();

        assertTrue(device.tapText("访客通行"));
        assertTrue(device.tapText("访客 张三 2人 有车辆"));
        waitFor(ThroughCodeActivity.class);
        // A visitor pass from the history opens the code screen with its stored code and visitor
        // line.
        waitForText("381204");
        assertTrue(shows("张三 等2人 有车辆"));
    }

    // ------------------------------------------------------------------------------------------------

    /** Home page → 访客申请 (出入申请). */
    private ThroughChooseActivity openChoose() {
        startLoggedIn(LI, LI_PWD);
        waitForText("访客申请");
        assertTrue(device.tapText("访客申请"));
        return waitFor(ThroughChooseActivity.class);
    }

    private ThroughActivity openVisitorForm() {
        openChoose();
        assertTrue(device.tapText("访客通行"));
        return waitFor(ThroughActivity.class);
    }

    private TaskPostActivity openGoodsForm() {
        openChoose();
        assertTrue(device.tapText("物品放行"));
        return waitFor(TaskPostActivity.class);
    }

    private void openHistory() {
        openChoose();
        assertTrue(device.tapText("历史记录"));
        waitFor(AppraisalCenterActivity.class);
    }

    /**
     * Sets the text directly on the given activity's field, without key events.
     */
    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the view, then sets the date in the date picker it opens. */
    private void pickDate(Activity a, int id, LocalDate day) {
        // Each step() lets the dialog open and lets the positive button's result be handled before
        // the test continues. DatePickerDialog months start at 0 while LocalDate months start at
        // 1, hence the minus one, e.g. November (11) is passed as 10.
        a.findViewById(id).performClick();
        device.step();
        DatePickerDialog picker = (DatePickerDialog) device.topDialog();
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.step();
    }

    /**
     * The newest pass is the store's last entry; an empty store makes get(-1) throw.
     */
    private PassApi.Pass last() {
        List<PassApi.Pass> all = backend.store().passes;
        return all.get(all.size() - 1);
    }

    /** Runs until the latest toast says the text. */
    private void toastSays(String text) {
        // Polls instead of reading once, because the toast comes only after the request is
        // answered; on timeout the message shows the toast seen instead.
        assertTrue("toast \"" + text + "\", but " + ShadowToast.getTextOfLatestToast(),
                device.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), WAIT));
    }
}
