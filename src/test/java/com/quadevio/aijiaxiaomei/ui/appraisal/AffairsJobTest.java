/*
 * Gives the job tests shared steps that drive the app on the simulated device as a person would,
 * and ways to read back what reached the backend store. takePhoto follows the add-photo grid
 * through the camera intent the app hands on, writes a JPEG where the app asked, answers the
 * intent and waits for the compressed copy. row, tapRow and scrollTo find list rows by a text they
 * contain. newestOrder and order read work orders while holding the store's lock. Every step waits
 * with device.runUntil up to WAIT rather than assuming that one step of the device is enough.
 */
package com.quadevio.aijiaxiaomei.ui.appraisal;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import backend.Store;

import com.quadevio.aijiaxiaomei.JobTest;
import com.quadevio.aijiaxiaomei.util.PictureUtil;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/** Helpers of the affairs and homeland job tests: photos from the camera, typing, the stand-in's work orders. */
public abstract class AffairsJobTest extends JobTest {

    /**
     * The person adds a photo to a publishing screen: taps the grid's add cell, allows the camera, picks
     * "拍照"; the camera app writes its picture where the app asked and returns; the app compresses it.
     */
    protected void takePhoto(GridView grid) throws IOException {
        // The add cell exists only after the grid has laid out its children, and it is taken to be
        // the last child.
        device.runUntil(() -> grid.getChildCount() > 0, WAIT);
        View add = grid.getChildAt(grid.getChildCount() - 1);
        // The cell may be a container whose click listener sits on a child, so clickable picks the
        // view that really reacts.
        clickable(add).performClick();
        assertTrue(device.describeScreen(), device.runUntil(() -> device.tapText("拍照"), WAIT));
        Intent camera = null;
        // All handed-on intents are scanned and the last image-capture one is kept, so the newest
        // camera request in a test wins over earlier ones.
        for (Intent i : device.handedOn()) {
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction())) {
                camera = i;
            }
        }
        assertNotNull("camera asked for", camera);
        // The last path segment of this Uri names the picture, and the same name is reused for the
        // camera file and for its "small_" copy.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        img.getGraphics().setColor(Color.ORANGE);
        img.getGraphics().fillRect(40, 40, 200, 120);
        // the app asked for the picture in its camera folder (shared through its file provider)
        File picture = new File(PictureUtil.getCameraDir(), out.getLastPathSegment());
        try (OutputStream o = new FileOutputStream(picture)) {
            ImageIO.write(img, "jpg", o);
        }
        // The result carries no data, so the app has to read the picture from the file it named
        // itself.
        device.answerHandedOn(camera, Activity.RESULT_OK, null);
        File small = new File(PictureUtil.getAlbumDir(), "small_" + out.getLastPathSegment());
        assertTrue("photo compressed", device.runUntil(small::exists, WAIT));
        device.runFor(200);
    }

    /**
     * Depth-first search: v is returned at once when it has a listener or is a leaf. Otherwise the
     * first child subtree that yields a view with a listener wins, and v itself is the fallback
     * when none does. Example: a layout with no listener wrapping an ImageView with one returns
     * the ImageView.
     */
    private static View clickable(View v) {
        if (v.hasOnClickListeners() || !(v instanceof ViewGroup)) {
            return v;
        }
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = clickable(g.getChildAt(i));
            if (c.hasOnClickListeners()) {
                return c;
            }
        }
        return v;
    }

    /** The person scrolls a list until a row with the text is on the screen. */
    protected void scrollTo(android.widget.AbsListView list, String text) {
        // Each poll walks the list from position 0 to the end, one row at a time with 50 ms per
        // row, and stops as soon as the text shows. runUntil repeats the whole walk until WAIT, so
        // rows that arrive later from a load are still reached.
        assertTrue("\"" + text + "\" in the list:\n" + device.describeScreen(), device.runUntil(() -> {
            for (int i = 0; i < list.getCount() && !shows(text); i++) {
                list.setSelection(i);
                device.runFor(50);
            }
            return shows(text);
        }, WAIT));
    }

    /** The row of a list on the screen on top that shows the text (within one of its texts), or null. */
    protected View row(String text) {
        return row(device.top().getWindow().getDecorView(), text);
    }

    /**
     * The first visible TextView containing the text is climbed to the view that sits directly
     * under an AdapterView. A match outside any list gives null for that branch only, so the
     * search goes on with later siblings.
     */
    private static View row(View v, String text) {
        // Hidden views and their whole subtrees are skipped, so rows on a page that is not shown
        // don't count.
        if (v == null || !v.isShown()) {
            return null;
        }
        if (v instanceof android.widget.TextView && String.valueOf(((android.widget.TextView) v).getText()).contains(text)) {
            View r = v;
            while (r.getParent() instanceof View && !(r.getParent() instanceof android.widget.AdapterView)) {
                r = (View) r.getParent();
            }
            return r.getParent() instanceof android.widget.AdapterView ? r : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = row(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The person taps the list row that shows the text. */
    protected void tapRow(String text) {
        assertTrue(device.describeScreen(), device.runUntil(() -> row(text) != null, WAIT));
        View r = row(text);
        // row only returns views whose parent is an AdapterView, so this cast holds.
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) r.getParent();
        int pos = list.getPositionForView(r);
        // The list's item click is fired with the row's own position and id, just as a tap would
        // fire it, and step lets the screen it opens start.
        list.performItemClick(r, pos, list.getItemIdAtPosition(pos));
        device.step();
    }

    /** The person taps an entry of the home page's menu once it is there. */
    protected void tapMenu(String name) {
        waitForText(name);
        assertTrue(device.tapText(name));
    }

    /** The person types into a field of the screen on top. */
    protected void type(int id, String text) {
        // The id must name an EditText on the top activity, or findViewById gives null and setText
        // throws.
        EditText e = device.top().findViewById(id);
        e.setText(text);
        device.step();
    }

    /** The confirmation dialog is answered "确定". */
    protected void confirm() {
        // tapText fails until the dialog is up, so it is retried until the dialog shows or WAIT
        // runs out.
        assertTrue(device.describeScreen(), device.runUntil(() -> device.tapText("确定"), WAIT));
    }

    /** The newest work order of the stand-in. */
    protected Store.WorkOrder newestOrder() {
        Store s = backend.store();
        // The list is read while holding the store's monitor. Its last element is taken as the
        // newest order, and an empty list throws IndexOutOfBoundsException.
        synchronized (s) {
            return s.workOrders.get(s.workOrders.size() - 1);
        }
    }

    /**
     * Linear search by id, under the same lock as newestOrder; gives null when no work order has
     * that id.
     */
    protected Store.WorkOrder order(int id) {
        Store s = backend.store();
        synchronized (s) {
            for (Store.WorkOrder w : s.workOrders) {
                if (w.id == id) {
                    return w;
                }
            }
        }
        return null;
    }

    /** The last toast the app showed. */
    protected String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }
}
