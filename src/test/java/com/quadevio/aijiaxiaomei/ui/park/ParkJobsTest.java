/*
 * Drives the parking screens end to end: each test logs in through startLoggedIn, taps its way
 * from the home page, then checks both what the screens show and what the backend logged in its
 * hits and kept in its store. The helpers build on one another. openMap returns only once the map
 * view holds its bitmap, and openSettingsOfMySpace goes through openMap to reach the rent/sale
 * form. tapSpace turns a stored space polygon into a tap at screen coordinates, using the map's
 * current pan and zoom. Dates go in through the real DatePickerDialog and the rent switch through
 * its own toggle, so the form's listeners run as they would for a user.
 */
package com.quadevio.aijiaxiaomei.ui.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import backend.ParkApi;

import com.quadevio.aijiaxiaomei.JobTest;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.widget.view.MapView;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The zone's parking map, my spaces, a space's detail, putting my space up for rent or sale. */
public class ParkJobsTest extends JobTest {

    /** The map shows the counts of the kinds of spaces; a tap on a public space opens its detail. */
    @Test
    public void parkingMapShowsCountsAndOpensATappedSpace() {
        ParkInfoMapActivity map = openMap();
        waitForText("公共车位");
        // The counters are compared as raw TextView text, so any formatting the activity adds to a
        // count breaks these equalities.
        assertEquals("2", text(map, R.id.tv_stop));
        assertEquals("1", text(map, R.id.tv_rent));
        assertEquals("1", text(map, R.id.tv_sale));

        // Space 3 is found by its id in the backend store, not by its label, and is tapped at the
        // centre of its stored outline.
        tapSpace(map, 3);
        waitFor(OtherParkDetailActivity.class);
        waitForText("A-003");
        assertTrue(shows("小区公共车位"));
    }

    /** My spaces: the one I own opens its detail, the one I rent shows its lease and has no detail. */
    @Test
    public void mySpacesListOwnedAndRented() {
        openMap();
        assertTrue(device.tapText("我的车位"));
        waitFor(MyParkActivity.class);
        waitForText("A-001");
        assertTrue(shows("B-002"));
        assertTrue(shows("2026.01.01-2026.12.31"));

        assertTrue(device.tapText("B-002"));
        // A tap on the rented space leaves MyParkActivity on top, and this toast is the only sign
        // the tap was handled.
        assertEquals("没有下一步拉!!!!!", ShadowToast.getTextOfLatestToast());
        assertTrue(device.top() instanceof MyParkActivity);
        assertTrue(device.tapText("A-001"));
        waitFor(ParkDetailActivity.class);
        waitForText("业主产权车位");
    }

    /** My space's detail shows owner and contact; another's space (on the rent tab) shows its offer. */
    @Test
    public void spaceDetailsMineAndAnothers() {
        ParkInfoMapActivity map = openMap();
        assertTrue(device.tapText("我的车位"));
        waitFor(MyParkActivity.class);
        waitForText("A-001");
        assertTrue(device.tapText("A-001"));
        waitFor(ParkDetailActivity.class);
        waitForText("2幢2单元301");
        assertTrue(shows("李芳"));
        assertTrue(shows(LI));

        // The two backs pop ParkDetailActivity and then MyParkActivity, so the same map instance
        // is on top again and its request history carries over.
        device.pressBack();
        device.pressBack();
        assertTrue(device.top() == map);
        assertTrue(device.tapText("可租车位"));
        // Switching to the rent tab makes a second parking/parkingMap.do request; index 1 below is
        // that second hit, and its type parameter is "1".
        assertTrue(device.runUntil(() -> backend.hits("parking/parkingMap.do").size() == 2, WAIT));
        assertEquals("1", backend.hits("parking/parkingMap.do").get(1).params.get("type"));
        // tapSpace only waits for at least one map hit, which is already true here; the wait above
        // makes sure the rent tab's response has arrived first.
        tapSpace(map, 2);
        waitFor(OtherParkDetailActivity.class);
        waitForText("近电梯口，月租600元");
        assertTrue(shows("A-002"));
        assertTrue(shows("2027.01.01"));
    }

    /** I put my space up for rent with a period and a remark; the summary and then the detail show it. */
    @Test
    public void putMySpaceUpForRent() {
        ParkSetingActivity form = openSettingsOfMySpace();
        // Lets the freshly opened form run its pending work for 300 ms before the switch is
        // touched.
        device.runFor(300);
        flipRentSwitch(form);
        // DatePicker months are 0-based, so month 2 and month 7 come out as 03 and 08 in the
        // checks below.
        pickDate(form, R.id.li_starttime, 2027, 2, 1);
        pickDate(form, R.id.li_endtime, 2027, 7, 31);
        ((EditText) form.findViewById(R.id.et_content)).setText("限停小型车");
        assertTrue(device.tapText("完成"));

        waitFor(ParkSettingFinshActivity.class);
        // The summary shows the period with dashes, while the store keeps dots and the detail page
        // shows the dotted form.
        assertTrue(shows("2027-03-01"));
        assertTrue(shows("2027-08-31"));
        assertTrue(shows("限停小型车"));
        ParkApi.Space space = backend.store().parkingSpaces.get(0);
        assertTrue(space.canRent);
        assertEquals("2027.03.01", space.rentStart);
        assertEquals("2027.08.31", space.rentEnd);

        // The second 完成 lands on ParkDetailActivity; back then returns to the list, and A-001 is
        // tapped again so the detail reloads the saved period.
        assertTrue(device.tapText("完成"));
        waitFor(ParkDetailActivity.class);
        device.pressBack();
        assertTrue(device.tapText("A-001"));
        waitFor(ParkDetailActivity.class);
        waitForText("2027.08.31");
        assertTrue(shows("限停小型车"));
    }

    /** Renting out needs a period that does not end before it starts; the form stays and nothing is saved. */
    @Test
    public void rentingOutNeedsAValidPeriod() {
        ParkSetingActivity form = openSettingsOfMySpace();
        device.runFor(300);
        flipRentSwitch(form);
        assertTrue(device.tapText("完成"));
        // The request is still sent with no dates picked; only the form staying on top shows it
        // was refused.
        assertTrue(device.runUntil(() -> backend.hits("parking/rentSellSaveAJ.do").size() == 1, WAIT));
        // The 500 ms gives any navigation triggered by the response time to happen, so the top
        // check that follows is meaningful.
        device.runFor(500);
        assertTrue(device.top() == form);

        // This time the start comes after the end.
        pickDate(form, R.id.li_starttime, 2027, 7, 31);
        pickDate(form, R.id.li_endtime, 2027, 2, 1);
        assertTrue(device.tapText("完成"));
        assertTrue(device.runUntil(() -> backend.hits("parking/rentSellSaveAJ.do").size() == 2, WAIT));
        device.runFor(500);
        assertTrue(device.top() == form);
        // canRent is still false, so neither of the two rejected attempts saved anything.
        assertFalse(backend.store().parkingSpaces.get(0).canRent);
    }

    /** With the server unreachable the map says so. */
    @Test
    public void mapSaysSoWhenTheServerIsDown() {
        startLoggedIn(LI, LI_PWD);
        waitForText("停车");
        // The backend stops only after the home page has loaded, so only the map request fails.
        backend.stop();
        assertTrue(device.tapText("停车"));
        waitFor(ParkInfoMapActivity.class);
        toastSays("服务器开小差");
    }

    // ------------------------------------------------------------------------------------------------

    /** Home page → 停车, the map with its image loaded. */
    private ParkInfoMapActivity openMap() {
        startLoggedIn(LI, LI_PWD);
        waitForText("停车");
        assertTrue(device.tapText("停车"));
        ParkInfoMapActivity map = waitFor(ParkInfoMapActivity.class);
        MapView view = map.findViewById(R.id.mv_map);
        // Waits on the map's private bitmap through picture(), because the counters can arrive
        // before the image does.
        assertTrue("map image shown", device.runUntil(() -> picture(view) != null, WAIT));
        return map;
    }

    /** Map → 我的车位 → A-001 → 出租/出售. */
    private ParkSetingActivity openSettingsOfMySpace() {
        openMap();
        assertTrue(device.tapText("我的车位"));
        waitFor(MyParkActivity.class);
        waitForText("A-001");
        assertTrue(device.tapText("A-001"));
        waitFor(ParkDetailActivity.class);
        assertTrue(device.tapText("出租/出售"));
        return waitFor(ParkSetingActivity.class);
    }

    /** Taps the middle of a space (as the stand-in places it on the map image) where the map shows it now. */
    private void tapSpace(ParkInfoMapActivity map, int spaceId) {
        // The map needs at least one response before its spaces are placed; the 300 ms lets the
        // view apply it.
        assertTrue(device.runUntil(() -> backend.hits("parking/parkingMap.do").size() > 0, WAIT));
        device.runFor(300);
        ParkApi.Space space = null;
        // The last matching id wins; if none matches, space stays null and the loop below throws a
        // NullPointerException.
        for (ParkApi.Space p : backend.store().parkingSpaces) {
            if (p.id == spaceId) {
                space = p;
            }
        }
        float x = 0;
        float y = 0;
        // The centre is the mean of the vertices, each term divided as a float: points (0,0),
        // (10,0), (10,20), (0,20) give (5,10).
        for (int[] pt : space.points) {
            x += pt[0] / (float) space.points.size();
            y += pt[1] / (float) space.points.size();
        }
        MapView view = map.findViewById(R.id.mv_map);
        float[] move = view.getCurrentMoveXY();
        float scale = view.getCurrentScale();
        long t = SystemClock.uptimeMillis();
        // Image coordinates become view coordinates by scaling and then shifting: with move
        // (100,40) and scale 2, the point (5,10) maps to (110,60).
        float sx = move[0] + x * scale;
        float sy = move[1] + y * scale;
        // A down and an up at the same spot 50 ms apart make a tap; device.step then runs what the
        // view posts.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sx, sy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, sx, sy, 0));
        device.step();
    }

    /** Taps the row, then sets the date (month 0-based) in the date picker it opens. */
    private void pickDate(ParkSetingActivity form, int row, int year, int month, int day) {
        tap(form, row);
        DatePickerDialog picker = (DatePickerDialog) device.topDialog();
        picker.updateDate(year, month, day);
        // Clicking the positive button fires the dialog's date-set listener the way a user's
        // confirmation would; updateDate alone only moves the picker.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.step();
    }

    /** The user flips the rent switch (it animates, then reports the change). */
    private void flipRentSwitch(ParkSetingActivity form) {
        ((SwitchButton) form.findViewById(R.id.switch_button_rent)).toggle();
        device.runFor(500);
    }

    private void tap(ParkSetingActivity form, int id) {
        form.findViewById(id).performClick();
        device.step();
    }

    /** The picture the map view draws (null before its image is loaded). */
    private static Object picture(MapView view) {
        try {
            // Reads MapView's private mSourceBitmap; if the field is renamed, the lookup fails as
            // an AssertionError instead of passing silently.
            Field f = MapView.class.getDeclaredField("mSourceBitmap");
            f.setAccessible(true);
            return f.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(ParkInfoMapActivity map, int id) {
        // String.valueOf turns the CharSequence into a String, so assertEquals compares text
        // rather than span objects.
        return String.valueOf(((TextView) map.findViewById(id)).getText());
    }

    /** Runs until the latest toast says the text. */
    private void toastSays(String text) {
        // The failure message carries the latest toast, so a mismatch shows what was actually
        // said.
        assertTrue("toast \"" + text + "\", but " + ShadowToast.getTextOfLatestToast(),
                device.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), WAIT));
    }
}
