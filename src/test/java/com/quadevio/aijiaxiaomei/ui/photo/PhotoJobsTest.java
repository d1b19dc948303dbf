/*
 * Tests photo flows on top of MineAreaTest. Album photos are picked for a post, and one is removed
 * in the preview before posting. Limits of two pickers are checked, images are viewed full screen
 * and saved, and an avatar is cropped and uploaded. gallery writes real JPEG files and registers
 * MediaStoreProvider, whose static photos list serves them as media-store rows, so it must run
 * before an album screen queries the store. Intents meant for other apps are read with handedOn
 * and answered with device.answerHandedOn, which stands in for the gallery and crop apps. find and
 * collect locate visible views by id, and shownPage tells when a ViewPager swipe has settled.
 */
package com.quadevio.aijiaxiaomei.ui.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import backend.Store;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.ui.main.MainActivity;
import com.quadevio.aijiaxiaomei.ui.mine.MineAreaTest;
import com.quadevio.aijiaxiaomei.ui.mine.ui.activity.MyCenterActivity;
import com.quadevio.aijiaxiaomei.ui.neib.NeibMsgActivity;
import com.quadevio.aijiaxiaomei.ui.neib.NeibMsgSetActivity;
import com.quadevio.aijiaxiaomei.ui.publish.PublishedActivity;
import com.quadevio.aijiaxiaomei.ui.sunlight.SunlightActivity;
import com.quadevio.aijiaxiaomei.util.PictureUtil;
import com.quadevio.aijiaxiaomei.widget.picpick.BimHelper;
import com.quadevio.aijiaxiaomei.widget.picpick.ImageGridActivity;
import com.quadevio.aijiaxiaomei.widget.picpick.ImagePicActivity;
import com.quadevio.aijiaxiaomei.widget.weixinphotoview.ImageShowActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Photos picked from the album for a post, some removed before sending; images full screen; an avatar cropped. */
public class PhotoJobsTest extends MineAreaTest {

    /** Three photos from the album, one removed in the preview; the post goes up with the other two. */
    @Test
    public void pickPhotosRemoveOneAndPost() throws IOException {
        // The photos must exist before the album opens, since the album lists what the media store
        // returns.
        List<File> photos = gallery(3);
        wangOnHome();
        tapText("发布");
        tapText("邻里生活");
        PublishedActivity publish = waitFor(PublishedActivity.class);
        ((android.widget.EditText) publish.findViewById(R.id.content)).setText("小区的花开了");
        GridView grid = publish.findViewById(R.id.gv_imgs);
        // With no photos chosen yet, cell 0 is the grid's add cell, which offers the album choice.
        cell(grid, 0).performClick();
        tapText("从相册选择");
        AlbumListActivity album = waitFor(AlbumListActivity.class);
        RecyclerView shown = album.findViewById(R.id.photo_recycler_view);
        // One row per photo the media store returned, so three rows.
        assertTrue(device.runUntil(() -> shown.getChildCount() == 3, WAIT));
        for (int i = 0; i < 3; i++) {
            shown.getChildAt(i).performClick();
        }
        device.step();
        // The button counts the chosen photos against the limit of 8, so three picks read 3/8.
        tapText("完成(3/8)");
        waitFor(PublishedActivity.class);
        assertTrue(device.runUntil(() -> grid.getChildCount() == 4, WAIT));     // three photos and the add cell
        for (File photo : photos) {                                              // the app compresses them
            File small = new File(PictureUtil.getAlbumDir(), "small_" + photo.getName());
            assertTrue("compressed", device.runUntil(small::exists, WAIT));
        }
        // Gives the compression work a further 200 ms before the preview is opened.
        device.runFor(200);

        // Cell 1 holds the second photo, so the preview opens on it and reads 2/3.
        cell(grid, 1).performClick();
        PhotoDelActivity preview = waitFor(PhotoDelActivity.class);
        assertEquals("2/3", text(preview, R.id.tv_del_indicator));
        tapText("删除");
        // After deleting the second of three photos, the preview shows the first of the two left,
        // so it reads 1/2.
        assertEquals("1/2", text(preview, R.id.tv_del_indicator));
        tapText("完成");
        waitFor(PublishedActivity.class);
        assertTrue(device.runUntil(() -> grid.getChildCount() == 3, WAIT));
        // Deleting the photo also deletes its compressed copy in the album dir.
        assertFalse(new File(PictureUtil.getAlbumDir(), "small_" + photos.get(1).getName()).exists());

        tapText("发布");
        // Retries the tap until the confirm dialog has appeared and the tap succeeds.
        assertTrue(device.runUntil(() -> device.tapText("确定"), WAIT));
        waitForToast("发布成功");
        // A single upload request carries both remaining images.
        assertEquals(1, backend.hits("upload/img").size());
        Store.Feed f = last(backend.store().feeds);
        assertEquals("小区的花开了", f.content);
        assertEquals(2, f.images.size());
        // Every image name stored with the post must resolve to image bytes in the store.
        for (String img : f.images) {
            assertNotNull(img, backend.store().image(img));
        }
    }

    /** Rules: done with nothing chosen is refused; no more than the post still takes can be chosen. */
    @Test
    public void albumLimits() throws IOException {
        gallery(2);
        MainActivity main = wangOnHome();
        // pic_size 7 of max_pic_size 8 leaves room for one more photo, so the counter reads 0/1.
        main.startActivity(new Intent(main, AlbumListActivity.class).putExtra("max_pic_size", 8).putExtra("pic_size", 7));
        AlbumListActivity album = waitFor(AlbumListActivity.class);
        waitForText("完成(0/1)");
        tapText("完成(0/1)");
        waitForToast("请先选择照片");
        RecyclerView shown = album.findViewById(R.id.photo_recycler_view);
        assertTrue(device.runUntil(() -> shown.getChildCount() == 2, WAIT));
        shown.getChildAt(0).performClick();
        // The second pick goes over the remaining limit of 1. It is refused with a toast, and the
        // counter stays at 1/1.
        shown.getChildAt(1).performClick();
        device.step();
        waitForToast("最多只能选择1张图片");
        assertTrue(shows("完成(1/1)"));
    }

    /** The older picker (its only caller, BasePicActivity, has no screen): an album, then up to its limit of photos. */
    @Test
    public void olderPickerChoosesUpToItsLimit() throws IOException {
        List<File> photos = gallery(3);
        MainActivity main = wangOnHome();
        // Sets the static screen the older picker returns to once photos are chosen.
        ImagePicActivity.from = MainActivity.class;
        main.startActivity(new Intent(main, ImagePicActivity.class).putExtra("maxcount", 2));
        waitFor(ImagePicActivity.class);
        // "Camera" is the bucket name MediaStoreProvider gives every photo, so this opens the only
        // album.
        tapText("Camera");
        ImageGridActivity grid = waitFor(ImageGridActivity.class);
        GridView cells = grid.findViewById(R.id.gridview);
        assertTrue(device.runUntil(() -> cells.getChildCount() == 3, WAIT));
        for (int i = 0; i < 3; i++) {
            cells.getChildAt(i).findViewById(R.id.image).performClick();
        }
        // maxcount 2 makes the third pick refused with a toast, leaving the first two chosen.
        waitForToast("最多选择2张图片");
        tapText("完成(2)");
        // Both picker screens must be gone, and two MainActivity instances must exist: the first
        // and the one the picker started on returning.
        assertTrue(device.runUntil(() -> device.activities().stream()                // the caller's screen again
                .noneMatch(a -> a instanceof ImagePicActivity || a instanceof ImageGridActivity)
                && device.activities().stream().filter(a -> a instanceof MainActivity).count() == 2, WAIT));
        // drr holds the chosen paths in click order: the first two gallery files.
        assertEquals(java.util.Arrays.asList(photos.get(0).getPath(), photos.get(1).getPath()),
                BimHelper.getInstance().getBimp().drr);
    }

    /** A neighbour's photos full screen from the public work items: swiped, and one saved to the phone. */
    @Test
    public void viewImagesSwipeAndSave() {
        wangOnHome();
        tapText("阳光物业");
        SunlightActivity sun = waitFor(SunlightActivity.class);
        tapText("表扬");
        waitForText("#保洁部# 周阿姨把楼道打扫得干干净净");
        ViewGroup nine = find(sun.getWindow().getDecorView(), R.id.nine_grid_view);
        // The praise item carries two images, so the nine-grid shows two children before the first
        // is clicked.
        assertTrue(device.runUntil(() -> nine.getChildCount() == 2, WAIT));
        nine.getChildAt(0).performClick();
        ImageShowActivity show = waitFor(ImageShowActivity.class);
        waitForText("1/2");
        ViewPager pager = show.findViewById(R.id.pager);
        pager.setCurrentItem(1, true);                                   // the finger swipes left
        waitForText("2/2");

        assertTrue(device.runUntil(() -> shownPage(pager) != null, WAIT));        // the swipe has settled
        android.widget.ImageView image = shownPage(pager).findViewById(R.id.image);
        assertTrue(device.runUntil(() -> image.getDrawable() != null, WAIT));
        long down = SystemClock.uptimeMillis();
        // Down and up share the down time, with 800 ms of held time between them, so the viewer
        // sees one press long enough to open its menu.
        image.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        device.runFor(800);                                              // held down: a long press
        image.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 100, 0));
        tapText("保存到手机");
        waitForToast("保存图片成功");
        // Expects the DCIM/chome folder under AppConfig.root to hold exactly one file, so it must
        // hold none before the save.
        File[] saved = new File(AppConfig.root + "/DCIM/chome/").listFiles();
        assertTrue(saved != null && saved.length == 1);
    }

    /** The neighbour profile's avatar: picked in the gallery, cropped by the crop app, uploaded and kept. */
    @Test
    public void cropAnAvatar() throws IOException {
        wangOnHome();
        tap(home(), R.id.line_home);
        waitFor(MyCenterActivity.class);
        tapText("我的帖子");
        NeibMsgActivity neib = waitFor(NeibMsgActivity.class);
        assertTrue(device.runUntil(() -> neib.findViewById(R.id.header_right).getVisibility() == View.VISIBLE, WAIT));
        tap(neib, R.id.header_right);
        NeibMsgSetActivity set = waitFor(NeibMsgSetActivity.class);
        tap(set, R.id.li_head);
        tapText("从相册选择");
        // The avatar pick goes out as a GET_CONTENT intent to a gallery app, answered here with a
        // file URI to a fresh JPEG.
        Intent gallery = handedOn(Intent.ACTION_GET_CONTENT);
        File photo = jpg(new File(device.app().getExternalCacheDir(), "pick.jpg"), 0xff3366cc);
        device.answerHandedOn(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent crop = handedOn("com.android.camera.action.CROP");
        // The crop request asks for a 200-pixel-wide output.
        assertEquals(200, crop.getIntExtra("outputX", 0));
        // The crop app is expected to write its result to the EXTRA_OUTPUT URI, so the test writes
        // the cropped bytes there itself.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File cropped = jpg(new File(device.app().getCacheDir(), "cropped.jpg"), 0xff22aa44);
        try (OutputStream o = device.app().getContentResolver().openOutputStream(out)) {
            o.write(Files.readAllBytes(cropped.toPath()));
        } catch (RuntimeException e) {
            // Robolectric's descriptor bookkeeping on close; the bytes are written
        }
        // The crop answer carries no data. The app takes the image from the output URI, as the
        // byte comparison below proves.
        device.answerHandedOn(crop, Activity.RESULT_OK, new Intent());

        waitForToast("修改头像成功");
        // Resident 1001's avatar must now name an uploaded image whose bytes are exactly the
        // cropped file's.
        String avatar = backend.store().resident(1001).avatar;
        assertTrue(avatar, avatar.startsWith("upload/"));
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), backend.store().image(avatar));
    }

    // ---------------------------------------------------------------------------------------------------------

    /** The phone's gallery holds n photos (files under DCIM/Camera, listed by its media store). */
    private List<File> gallery(int n) throws IOException {
        // Photos go under the external storage root in DCIM/Camera, and the directory is created
        // if absent.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        List<File> photos = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Shift binds tighter than OR, so the first photo's color is 0xff000000 | 0x4000 =
            // 0xff004000. The next two are 0xff008000 and 0xff00c000, which gives each file
            // different bytes.
            photos.add(jpg(new File(dir, "IMG_" + (i + 1) + ".jpg"), 0xff000000 | (0x40 * (i + 1)) << 8));
        }
        // Registers the provider under the media store authority, so the app's media queries reach
        // it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The list is set on the static field the provider reads on each query, so it must be set
        // before any album screen queries.
        MediaStoreProvider.photos = photos;
        return photos;
    }

    /** The media store of the phone: its photos, in the columns asked for (one album, "Camera"). */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Shared by every instance and replaced by each gallery call. It starts empty, so queries
         * return no rows until gallery runs.
         */
        static List<File> photos = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            // URIs without "/media" in the path get an empty cursor with the requested columns.
            if (!uri.getPath().contains("/media")) {
                return c;                                      // no thumbnails made yet
            }
            for (int i = 0; i < photos.size(); i++) {
                Object[] row = new Object[projection.length];
                for (int k = 0; k < projection.length; k++) {
                    String col = projection[k];
                    row[k] = col.equals(MediaStore.Images.Media.DATA) ? photos.get(i).getPath()
                            : col.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? "Camera"
                            : col.equals(MediaStore.Images.Media.BUCKET_ID) ? "1" : String.valueOf(i + 1);
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as JPEG, which matches the files gallery writes.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts, deletes and updates change nothing: the photos come only from the static
            // list.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Writes a 320×240 image of one solid color as a JPEG file, creating the parent folders first,
     * and returns the same file.
     */
    private static File jpg(File f, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new java.awt.Color(rgb));
        g.fillRect(0, 0, 320, 240);
        f.getParentFile().mkdirs();
        ImageIO.write(img, "jpg", f);
        return f;
    }

    /** The clickable image of a cell of the publishing grid. */
    private View cell(GridView grid, int i) {
        // Waits until the grid has built cell i, then returns that cell's image view, which takes
        // the clicks.
        assertTrue(device.runUntil(() -> grid.getChildCount() > i, WAIT));
        return grid.getChildAt(i).findViewById(R.id.iv_grid_image);
    }

    private Intent handedOn(String action) {
        // Waits until the latest intent handed to another app has the action. The failure message
        // carries a description of the screen.
        assertTrue(action + " handed on:\n" + device.describeScreen(), device.runUntil(() -> {
            List<Intent> all = device.handedOn();
            return !all.isEmpty() && action.equals(all.get(all.size() - 1).getAction());
        }, WAIT));
        return device.handedOn().get(device.handedOn().size() - 1);
    }

    /** The page of the pager in full view, or null while it moves. */
    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A page is in full view when its left edge equals the pager's scroll. The scrollX > 0
            // check means the first page never counts, which suits the swipe to page 2 in
            // viewImagesSwipeAndSave.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX() && pager.getScrollX() > 0) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, int id) {
        // The unchecked cast gives the caller whatever view type it asks for, and a wrong type
        // fails at the caller's assignment.
        return (T) find(root, id, 0);
    }

    /** The n-th shown view with the id under root (in drawing order). */
    private static View find(View root, int id, int n) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        // Fails the test when fewer than n + 1 visible views carry the id.
        assertTrue(found.size() > n);
        return found.get(n);
    }

    private static void collect(View v, int id, List<View> out) {
        // A view that is not VISIBLE is skipped with its whole subtree, so views inside hidden
        // parents are never found.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }
}
