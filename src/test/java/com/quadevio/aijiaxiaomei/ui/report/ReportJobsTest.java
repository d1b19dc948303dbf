/*
 * Reports a public event through the UI and checks both the published page and the work order
 * stored by the backend. openReport logs in as WANG, dismisses the arrears notice and opens the
 * form for one event type, checking that the form's hint carries that type. Each test then submits
 * through 发布 and a confirm dialog. newestOrder() gives the order just created, so the assertions
 * on kind, code, title and images refer to this submission.
 */
package com.quadevio.aijiaxiaomei.ui.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import backend.Store;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.appraisal.AffairsJobTest;
import com.quadevio.aijiaxiaomei.ui.appraisal.AppraisalCenterActivity;
import com.quadevio.aijiaxiaomei.ui.main.MainActivity;
import com.quadevio.aijiaxiaomei.ui.pay.PaymentLifeActivityNew;
import com.quadevio.aijiaxiaomei.ui.release.ReleaseSuccessActivity;
import com.quadevio.aijiaxiaomei.ui.task.TaskChooseActivity;

import org.junit.Test;

/** Report a public event (type, text, photos), and what the "published" page then shows. */
public class ReportJobsTest extends AffairsJobTest {

    /**
     * Besides the chosen type, 安全隐患 is also checked so that the type list is known to be fully
     * shown before a type is tapped.
     */
    private ReleaseReportActivity openReport(String type) {
        startLoggedIn(WANG, WANG_PWD);
        closeArrearsNotice();
        tapMenu("事件上报");
        waitFor(ReportActivity.class);
        waitForText(type);
        assertTrue(shows("安全隐患"));
        assertTrue(device.tapText(type));
        ReleaseReportActivity form = waitFor(ReleaseReportActivity.class);
        // The hint embeds the chosen type between '#' signs, e.g. 环境卫生 gives
        // "#环境卫生#请描述你要报事的内容...".
        assertEquals("#" + type + "#请描述你要报事的内容...",
                ((android.widget.EditText) form.findViewById(R.id.content)).getHint().toString());
        return form;
    }

    /** A report with a text and a photo; the published page shows the arrears line; it is among my reports. */
    @Test
    public void eventIsReportedWithPhoto() throws Exception {
        ReleaseReportActivity form = openReport("环境卫生");
        type(R.id.content, "3幢楼下有人乱扔建筑垃圾");
        takePhoto((GridView) form.findViewById(R.id.gv_imgs));
        assertTrue(device.tapText("发布"));
        waitForText("确认发布报事?");
        confirm();
        waitFor(ReleaseSuccessActivity.class);
        // WANG's house owes two bills, so the published page shows the arrears line with their
        // count and total.
        waitForText("您家有2笔费用待缴，共366.50元，请及时缴纳");
        // Publishing removes the type list from the back stack, so back does not return to it.
        assertTrue(device.activities().stream().noneMatch(a -> a instanceof ReportActivity));

        Store.WorkOrder w = newestOrder();
        // A public event is stored as kind THING; the type 环境卫生 maps to the code ENVIRONMENT.
        assertEquals("THING", w.kind);
        assertEquals("ENVIRONMENT", w.detail.code);
        assertEquals(1, w.detail.images.size());

        assertTrue(device.tapText("返回首页"));
        waitFor(MainActivity.class);
        tapMenu("维修报修");
        waitFor(TaskChooseActivity.class);
        assertTrue(device.tapText("历史记录"));
        waitFor(AppraisalCenterActivity.class);
        waitForText("#环境卫生# 3幢楼下有人乱扔建筑垃圾");
    }

    /** Rules: text or photo needed (a photo alone will do); the arrears line leads to the bills. */
    @Test
    public void reportNeedsTextOrPhoto() throws Exception {
        ReleaseReportActivity form = openReport("安全隐患");
        assertTrue(device.tapText("发布"));
        // An empty text and no photo are refused with a toast before anything is sent.
        assertEquals("请输入内容或选择照片", toast());
        takePhoto((GridView) form.findViewById(R.id.gv_imgs));
        assertTrue(device.tapText("发布"));
        confirm();
        waitFor(ReleaseSuccessActivity.class);
        // With a photo alone the stored title is empty, and 安全隐患 maps to SAFETY.
        assertEquals("", newestOrder().title);
        assertEquals("SAFETY", newestOrder().detail.code);
        waitForText("您家有2笔费用待缴");
        // The arrears line's 去缴费 leads to the bills screen.
        assertTrue(device.tapText("去缴费"));
        waitFor(PaymentLifeActivityNew.class);
    }
}
