/*
 * Gives the account tests a shared set of user actions on a Robolectric-driven app: finding the
 * visible view for an id, typing, ticking, tapping, reading text, waiting for toasts, and reading
 * SMS codes from the backend's store. A request-queue listener is registered before each test and
 * keeps a set of Volley requests that are in flight. settle() waits for that set to stay empty, so
 * answers and whatever they start have run. The login helpers chain these steps from launch to a
 * logged-in home page. pick() drives the wheel picker popup with synthetic touch drags until each
 * wheel rests on the wanted index, then confirms.
 */
package com.quadevio.aijiaxiaomei.ui.register;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.quadevio.aijiaxiaomei.JobTest;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.ui.main.MainActivity;
import com.quadevio.aijiaxiaomei.widget.pickerview.WheelView;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** What the account jobs' tests do on the screens: type, tick, tap, pick on the wheels, read toasts and SMS codes. */
public abstract class AccountJobTest extends JobTest {

    /** The pending resident (1003) and the one whose certification was refused (1004) of the seed. */
    protected static final String ZHAO = "13800000003";
    protected static final String ZHAO_PWD = "zhao1003";
    protected static final String SUN = "13800000004";
    protected static final String SUN_PWD = "sun1004";

    /** The app's requests that are on their way or not yet answered on the main thread. */
    private final Set<Request<?>> inFlight = ConcurrentHashMap.newKeySet();

    /**
     * Runs before every test, so each request the app queues during the test is counted from its
     * start; a request queued before the listener is attached never enters the set, and settle()
     * could not wait for it.
     */
    @Before
    public void watchTheRequests() {
        // Only the QUEUED and FINISHED events change the set, so a request counts as in flight
        // from queueing until Volley finishes it, whether it was answered, failed or cancelled;
        // other events leave the set as it is.
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                inFlight.add(request);
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                inFlight.remove(request);
            }
        });
    }

    /** Runs until every request of the app is answered (what an answer starts, too). */
    protected void settle() {
        // The condition reports done only when the set is empty after a further 100 ms run. A
        // request queued while an answer is handled is therefore still caught: for example, a
        // login answer that starts a home refresh refills the set during runFor, the check returns
        // false, and runUntil tries again until WAIT runs out.
        assertTrue("requests answered", device.runUntil(() -> {
            if (!inFlight.isEmpty()) {
                return false;
            }
            device.runFor(100);
            return inFlight.isEmpty();
        }, WAIT));
    }

    /** The code the stand-in sent to the mobile by SMS (what the person reads on the phone). */
    protected String smsCode(String mobile, String template) {
        // Codes are kept under the mobile and the template joined by a slash; if none is stored
        // for that pair the test fails and the message names the mobile.
        String code = backend.store().smsCodes.get(mobile + "/" + template);
        assertNotNull("an SMS code for " + mobile, code);
        return code;
    }

    /** The view with the id that shows on the screen (two fragments of a page may both have one). */
    protected View view(Activity a, int id) {
        // The search starts at the window's decor view, so views of every fragment in that window
        // count; on failure the message gives the id's resource name and a description of the
        // screen.
        View v = shown(a.getWindow().getDecorView(), id);
        assertNotNull(a.getResources().getResourceEntryName(id) + " shown:\n" + device.describeScreen(), v);
        return v;
    }

    private static View shown(View v, int id) {
        // A view that is not VISIBLE cuts off its whole subtree, so its children are never
        // searched; this is how a hidden fragment's view with the same id is skipped.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The search is depth-first in child order and the first match wins, so of two visible
        // views with one id the earlier one in the tree is returned.
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = shown(((ViewGroup) v).getChildAt(i), id);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Sets the text directly, with no key events and without stepping the device; the field's text
     * watchers see one change.
     */
    protected void type(Activity a, int id, String text) {
        ((TextView) view(a, id)).setText(text);
    }

    /**
     * setChecked changes the state without a click, so a checked-change listener runs but a click
     * listener does not.
     */
    protected void tick(Activity a, int id) {
        ((CheckBox) view(a, id)).setChecked(true);
    }

    /**
     * performClick runs the click handler at once and step() runs what it posted; a new activity
     * or a network answer still needs waitFor or runUntil.
     */
    protected void tap(Activity a, int id) {
        view(a, id).performClick();
        device.step();
    }

    protected String text(Activity a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /** Runs until the latest toast says this. */
    protected void waitForToast(String text) {
        // Only the most recent toast is compared, and a toast already showing the text satisfies
        // the wait at once, so two steps in a row that expect the same text cannot be told apart.
        assertTrue("toast \"" + text + "\", last: " + ShadowToast.getTextOfLatestToast() + "\n" + device.describeScreen(),
                device.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), WAIT));
    }

    /** A visitor on the home page taps "我的", which needs a login: the login page. */
    protected NewLoginActivity visitorToLogin() {
        // The agreement is accepted before the app is launched; from the home page, tapping
        // line_home leads to the login page.
        agreementAccepted();
        device.launch();
        MainActivity main = waitFor(MainActivity.class);
        tap(main, R.id.line_home);
        return waitFor(NewLoginActivity.class);
    }

    /** The resident logs in from the home page's login and is back on the home page. */
    protected MainActivity loggedInOnHome(String mobile, String pwd) {
        NewLoginActivity login = visitorToLogin();
        type(login, R.id.ext_reg_mobile, mobile);
        type(login, R.id.etx_reg_pwd, pwd);
        tick(login, R.id.cb_privacy_agreement);
        tap(login, R.id.login_button);
        // A uid above zero in AppConfig shows that the login answer has been handled; only after
        // that is the home page awaited, and settle() lets its refresh finish.
        assertTrue(device.runUntil(() -> AppConfig.getInstance().getUid() > 0, WAIT));
        MainActivity main = waitFor(MainActivity.class);
        // the home page refreshes for the resident (and logs in again when the certification state changed)
        settle();
        return main;
    }

    // ---- the wheel picker (OptionsPopupWindow) -----------------------------------------------------------

    /** The picker popup showing now. */
    protected PopupWindow picker() {
        // Polls the application's latest popup until it is showing and holds optionspicker, so
        // another popup does not count; the popup is read again afterwards because runUntil
        // returns only a boolean.
        assertTrue("a picker shows:\n" + device.describeScreen(), device.runUntil(() -> {
            PopupWindow p = shadowOf(device.app()).getLatestPopupWindow();
            return p != null && p.isShowing() && p.getContentView().findViewById(R.id.optionspicker) != null;
        }, WAIT));
        return shadowOf(device.app()).getLatestPopupWindow();
    }

    /** The wheels of the picker in use, left to right. */
    protected List<WheelView> wheels(PopupWindow p) {
        // Only visible WheelView children count, so a picker with fewer levels gives fewer wheels:
        // three for a zone without a 苑 level instead of four.
        ViewGroup row = p.getContentView().findViewById(R.id.optionspicker);
        List<WheelView> out = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof WheelView && row.getChildAt(i).getVisibility() == View.VISIBLE) {
                out.add((WheelView) row.getChildAt(i));
            }
        }
        return out;
    }

    /** The person turns each wheel of the picker to the index (a finger drags it up), then taps 确定. */
    protected void pick(int... indices) {
        picker();
        // a second answer that refills the picker (the app may ask twice) has come before the person starts
        quiet();
        // The popup is read again after the quiet spell, because a refill may have shown a newer
        // popup.
        PopupWindow p = picker();
        List<WheelView> wheels = wheels(p);
        // There must be exactly one index per visible wheel; for example, pick(1, 0, 1, 0) needs
        // four wheels.
        assertTrue(wheels.size() + " wheels for " + indices.length + " choices", wheels.size() == indices.length);
        // a late answer that refills the picker puts the wheels back; the person then turns them again
        for (int round = 0; round < 3 && !at(wheels, indices); round++) {
            for (int i = 0; i < indices.length; i++) {
                drag(wheels.get(i), indices[i]);
            }
            device.runFor(500);
        }
        for (int i = 0; i < indices.length; i++) {
            assertTrue("wheel " + i + " at " + indices[i] + ", is at " + wheels.get(i).getCurrentItem(),
                    wheels.get(i).getCurrentItem() == indices[i]);
        }
        // The confirm button of the popup content is clicked directly, and one step runs what the
        // confirmation posted.
        p.getContentView().findViewById(R.id.btnSubmit).performClick();
        device.step();
    }

    /** Drags the wheel slowly upward until it shows the item, then lets go (it settles on the item); a wheel
     *  on the item already is left alone. */
    private void drag(WheelView wheel, int index) {
        if (wheel.getCurrentItem() == index) {
            return;
        }
        // All events share one downTime. Each move comes 200 ms after the last and 3 px higher, so
        // the finger drags upward slowly and the wheel turns toward higher indices. The drag stops
        // when the current item reaches the index or after 1000 moves, which is 3000 px.
        long down = SystemClock.uptimeMillis();
        long t = down;
        float y = wheel.getHeight() / 2f;
        wheel.onTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int step = 0; step < 1000 && wheel.getCurrentItem() < index; step++) {
            t += 200;
            y -= 3;
            wheel.onTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        // A last move 1000 ms later at the same spot leaves the release with no speed from the
        // drag, so the wheel is not flung past the item when ACTION_UP comes 10 ms later; the 500
        // ms run then lets it settle.
        t += 1000;
        wheel.onTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        wheel.onTouchEvent(MotionEvent.obtain(down, t + 10, MotionEvent.ACTION_UP, 50, y, 0));
        device.runFor(500);
    }

    /**
     * Compares wheel i with indices[i] for every index; the caller has already asserted that there
     * are as many wheels as indices.
     */
    private static boolean at(List<WheelView> wheels, int[] indices) {
        for (int i = 0; i < indices.length; i++) {
            if (wheels.get(i).getCurrentItem() != indices[i]) {
                return false;
            }
        }
        return true;
    }
}
