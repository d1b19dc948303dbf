/*
 * Checks the zone's public pages (阳光物业): the income, expense and balance figures, the work items
 * shown on tabs, a like counted by the backend store, and the detailed finance page opened in a
 * web view. sunlight() opens the screen and waits for its heading. row() finds a shown row on one
 * tab's list by its text so that a test can click inside that row or inspect its views. The
 * web-view test needs ShadowPageWebView so that the loaded page's status, URL and text can be
 * read.
 */
package com.quadevio.aijiaxiaomei.ui.sunlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.ui.mine.MineAreaTest;
import com.quadevio.aijiaxiaomei.ui.web.MainWebViewActivity;
import com.quadevio.aijiaxiaomei.ui.web.ShadowPageWebView;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The zone's public finances and the property's work items, open to all residents. */
public class SunlightJobsTest extends MineAreaTest {

    /** Footer 阳光物业 shows the zone's public income, expense and balance. */
    private SunlightActivity sunlight() {
        wangOnHome();
        tapText("阳光物业");
        SunlightActivity sun = waitFor(SunlightActivity.class);
        waitForText("云栖花园公共收益收支");
        return sun;
    }

    @Test
    public void publicBalance() {
        SunlightActivity sun = sunlight();
        // The three figures are consistent: 18860.00 income minus 11620.50 expense leaves the
        // 7239.50 balance asserted below.
        assertEquals("18860.00", text(sun, R.id.tv_in_money));
        assertEquals("11620.50", text(sun, R.id.tv_out_money));
        assertEquals("7239.50", text(sun, R.id.tv_left_money));
        // The 收支明细 entry must be visible because detailedFinancePage taps it.
        assertEquals(View.VISIBLE, sun.findViewById(R.id.rl_clilc_shou_zhi).getVisibility());
    }

    /** The zone's repairs, newest first, whoever reported them; a like is counted by the stand-in. */
    @Test
    public void workItemsAndLike() {
        SunlightActivity sun = sunlight();
        waitForText("#公共照明# 楼道灯不亮");
        String screen = String.join("|", device.visibleTexts());
        // The other resident's newer item comes before WANG's own, so the list is ordered by time
        // and not grouped by reporter.
        assertTrue(screen, screen.indexOf("卫生间下水道堵塞") < screen.indexOf("楼道灯不亮"));    // another resident's

        View row = row(sun, 0, "楼道灯不亮");
        row.findViewById(R.id.ll_zan).performClick();
        // The count changes only after the like request is answered, so the text is polled until
        // it reads "1".
        assertTrue(device.runUntil(() -> "1".equals(((android.widget.TextView) row.findViewById(R.id.tv_zan)).getText().toString()), WAIT));
        // The like must also be recorded in the store for user 1001, not only shown on screen.
        assertTrue(backend.store().liked("REPAIR", 3, 1001));
    }

    /** Another kind of item (表扬) of another resident, with its photos. */
    @Test
    public void praiseOfANeighbour() {
        SunlightActivity sun = sunlight();
        tapText("表扬");
        waitForText("#保洁部# 周阿姨把楼道打扫得干干净净");
        assertTrue(shows("感谢您的表扬，已转达保洁部周阿姨"));
        // The praise list is tab 3. The photo grid fills its children as images arrive, so the
        // count of two is polled.
        ViewGroup grid = row(sun, 3, "周阿姨").findViewById(R.id.nine_grid_view);
        assertTrue(device.runUntil(() -> grid.getChildCount() == 2, WAIT));
    }

    /** 收支明细 opens the zone's detailed public-finance page with the resident's credentials. */
    @Test
    @Config(shadows = ShadowPageWebView.class)
    public void detailedFinancePage() {
        SunlightActivity sun = sunlight();
        tap(sun, R.id.rl_clilc_shou_zhi);
        MainWebViewActivity web = waitFor(MainWebViewActivity.class);
        ShadowPageWebView page = ShadowPageWebView.of(web.findViewById(R.id.tianluo_webview));
        // A status of 200 means the page loaded, so the URL and text checked below belong to a
        // finished load.
        assertTrue(device.runUntil(() -> page.status() == 200, WAIT));
        // The URL must carry the zone, house and user ids and the token currently held by
        // AppConfig; startsWith allows anything after the token.
        assertTrue(page.pageUrl(), page.pageUrl().startsWith(backend.base() + "/h5/publicFinance?zone=1&zoneId=1&houseId=101&userId=1001&token="
                + AppConfig.getInstance().getToken()));
        assertTrue(page.text(), page.text().contains("3幢电梯维修"));
        assertTrue(page.text().contains("电梯广告位租金"));
    }

    /** The row of a tab's list that shows the text. */
    private View row(SunlightActivity sun, int tab, String text) {
        // Waits until the pager shows the wanted tab, then scans the pager's attached pages for a
        // list with an adapter whose texts contain the wanted text; if several match, the last one
        // wins. The row is then taken from the list's attached children, so only rows laid out on
        // screen can be found. If no list or no row matches, the test fails with the text.
        ViewPager pager = sun.findViewById(R.id.pager);
        assertTrue(device.runUntil(() -> pager.getCurrentItem() == tab, WAIT));
        RecyclerView list = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView l = pager.getChildAt(i).findViewById(R.id.list);
            if (l != null && l.getAdapter() != null && String.join("", host.Device.texts(l)).contains(text)) {
                list = l;
            }
        }
        assertTrue(text, list != null);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (String.join("", host.Device.texts(list.getChildAt(i))).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text);
    }
}
