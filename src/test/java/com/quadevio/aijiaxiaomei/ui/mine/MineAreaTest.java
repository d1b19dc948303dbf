/*
 * Base for the screen-level tests of the resident features. It starts a logged-in resident on the
 * home page, taps views by text or id, reads a TextView's text and waits for a toast. Every tap by
 * id is followed by a device step, so queued work runs before the caller checks anything.
 */
package com.quadevio.aijiaxiaomei.ui.mine;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.JobTest;
import com.quadevio.aijiaxiaomei.ui.main.MainActivity;

import org.robolectric.shadows.ShadowToast;

/** What the tests of votes, parcels, public finances, "mine", photos and push do on the screens. */
public abstract class MineAreaTest extends JobTest {

    /** The resident with unpaid bills (1001) on the home page, the arrears notice closed. */
    protected MainActivity wangOnHome() {
        startLoggedIn(WANG, WANG_PWD);
        MainActivity main = closeArrearsNotice();
        waitForText("云栖花园");
        return main;
    }

    /** Taps the text once it shows. */
    protected void tapText(String text) {
        waitForText(text);
        assertTrue(text, device.tapText(text));
    }

    protected void tap(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        // The step lets the work the click posted run before the caller asserts.
        v.performClick();
        device.step();
    }

    protected String text(Activity a, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs until the latest toast says this. */
    protected void waitForToast(String text) {
        // On timeout the message carries the latest toast and the screen description, so the
        // failure shows what appeared instead.
        assertTrue("toast \"" + text + "\", last: " + ShadowToast.getTextOfLatestToast() + "\n" + device.describeScreen(),
                device.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), WAIT));
    }
}
