/*
 * Exercises QR scanning from the home page by feeding a generated camera frame to the real scanner
 * activity, then checking where the app goes and what the backend received. scan() opens the
 * scanner and fires the preview surface's callbacks so the activity opens its camera. It then
 * reads that camera by reflection and hands it a frame built by frameShowing. Pickup tests first
 * add a parcel to the shared store. Device-code tests reuse DEVICE_CODE, whose query carries the
 * spot, zone and biztype the app parses.
 */
package com.quadevio.aijiaxiaomei.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import backend.Store;
import host.Device;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quadevio.aijiaxiaomei.JobTest;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.main.MainActivity;
import com.quadevio.aijiaxiaomei.ui.scan.MipcaActivityCapture;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** Scanning a QR code from the home page; the devices at a spot and a device's log. */
public class ScanJobsTest extends JobTest {

    /**
     * Shared device code; one test changes only its zoneId to make it belong to another zone, so
     * every other part must stay valid.
     */
    private static final String DEVICE_CODE =
            "aj://equipment?biztype=device&qrId=QR-1-B1&qrTitle=地下一层水泵房&zoneName=云栖花园&zoneId=1";

    /** The post office's pickup code hands my waiting parcel over. */
    @Test
    public void scanningThePickupCodeHandsMyParcelsOver() {
        Store.Parcel parcel = parcelArrivesForLi();
        // The pickup code is three underscore-separated parts with the current time in
        // milliseconds in the middle, so it is fresh at the moment of scanning.
        scan("1_" + System.currentTimeMillis() + "_1");
        assertTrue(device.runUntil(() -> parcel.taken, WAIT));
        assertTrue(device.top() instanceof MainActivity);
    }

    /** An expired pickup code, a code of another zone and an unknown code are refused with the reason. */
    @Test
    public void badPickupCodesAreRefused() {
        Store.Parcel parcel = parcelArrivesForLi();
        // Going back 10 × 60 × 1000 = 600000 ms makes the timestamp ten minutes old, which the app
        // must refuse as expired; the next scans change the first part or give no code format at
        // all.
        scan("1_" + (System.currentTimeMillis() - 10 * 60 * 1000) + "_1");
        toastSays("取件码已过期，请刷新后重新扫码");
        scan("2_" + System.currentTimeMillis() + "_1");
        toastSays("您不是该小区住户");
        scan("hello");
        toastSays("无效二维码");
        assertFalse(parcel.taken);
        // Exactly one of the three scans may reach the pickup endpoint; the other two must be
        // refused without a request.
        assertEquals(1, backend.hits("postOffice/scan.do").size());
    }

    /** A device code lists the devices at that spot. */
    @Test
    public void deviceCodeListsTheDevicesThere() {
        scan(DEVICE_CODE);
        waitFor(DeviceListActivity.class);
        waitForText("给水设备-1号生活水泵");
        assertTrue(shows("消防设备-消防喷淋泵"));
        assertTrue(shows("[云栖花园][地下一层水泵房]"));
        assertTrue(shows("故障"));
    }

    /** A device code whose biztype comes last lists the devices there too. */
    @Test
    public void deviceCodeEndingInBiztypeListsTheDevices() {
        scan("aj://equipment?v=1&qrId=QR-1-B1&qrTitle=地下一层水泵房&zoneName=云栖花园&zoneId=1&biztype=device");
        waitFor(DeviceListActivity.class);
        waitForText("给水设备-1号生活水泵");
    }

    /** A device's operation log, newest first. */
    @Test
    public void deviceShowsItsOperationLog() {
        scan(DEVICE_CODE);
        waitFor(DeviceListActivity.class);
        waitForText("给水设备-1号生活水泵");
        assertTrue(device.tapText("给水设备-1号生活水泵"));
        DeviceDetailActivity detail = waitFor(DeviceDetailActivity.class);
        waitForText("已更换密封圈");
        assertTrue(shows("南方泵业"));
        assertTrue(shows("张师傅"));
        ViewGroup logs = detail.findViewById(R.id.ll_use_record_list);
        assertEquals(2, logs.getChildCount());
        assertTrue(Device.texts(logs.getChildAt(0)).contains("2026-12-01"));
    }

    /** A device code of another zone is refused. */
    @Test
    public void deviceCodeOfAnotherZoneIsRefused() {
        scan(DEVICE_CODE.replace("zoneId=1", "zoneId=2"));
        toastSays("不在同一个小区");
        assertTrue(device.top() instanceof MainActivity);
        // The zone check must happen before the device list is requested: no call to the equipment
        // list endpoint is allowed.
        assertTrue(backend.hits("equipment/equipmentList.do").isEmpty());
    }

    // ------------------------------------------------------------------------------------------------

    private Store.Parcel parcelArrivesForLi() {
        Store.Parcel p = new Store.Parcel();
        p.id = 99;
        p.houseId = 201;
        p.company = "韵达快递";
        p.arrived = "06-05 10:00";
        // The store is shared with the backend answering requests, so the parcel is added under
        // the store's lock, as other reads and writes of it are.
        synchronized (backend.store()) {
            backend.store().parcels.add(p);
        }
        return p;
    }

    /** From the home page (started once): the scanner opens, its camera sees a QR code with the text, it returns the text. */
    private void scan(String text) {
        // The current home page is reused when it is on top, so several scans in one test stay in
        // one session and only the first call logs in.
        MainActivity main = device.top() instanceof MainActivity ? (MainActivity) device.top() : startLoggedIn(LI, LI_PWD);
        main.findViewById(R.id.iv_to_scan).performClick();
        device.step();
        MipcaActivityCapture scanner = waitFor(MipcaActivityCapture.class);
        SurfaceView preview = scanner.findViewById(R.id.preview_view);
        SurfaceHolder holder = preview.getHolder();
        // surfaceCreated is invoked by hand on every registered callback, which is what lets the
        // scanner open its camera; iterating over a copy keeps the loop valid if a callback
        // changes the list.
        for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            cb.surfaceCreated(holder);
        }
        device.step();
        Camera camera = camera(scanner);
        assertNotNull("camera open", camera);
        // The frame is sized from the camera's own preview size, so its length matches what the
        // scanner decodes for that preview.
        shadowOf(camera).invokePreviewCallback(frameShowing(text, camera.getParameters().getPreviewSize()));
        // The scanner finishes after it decodes a code, so its destruction shows that the text was
        // handed back.
        assertTrue("the scanner returns", device.runUntil(scanner::isDestroyed, WAIT));
    }

    /** An NV21 preview frame whose luminance shows the QR code of the text. */
    private static byte[] frameShowing(String text, Camera.Size size) {
        int w = size.width;
        int h = size.height;
        // NV21 is a full-size luminance plane followed by a half-size interleaved chroma plane, so
        // w*h*3/2 bytes; a 640×480 preview gives 460800.
        byte[] frame = new byte[w * h * 3 / 2];
        // Everything starts at 0xFF, a white luminance plane; only the first w*h luminance bytes
        // are drawn on below.
        Arrays.fill(frame, (byte) 0xFF);
        try {
            // The code takes three quarters of the shorter side and is centred: with 640×480, side
            // = 360, left = 140, top = 60.
            int side = Math.min(w, h) * 3 / 4;
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            int left = (w - side) / 2;
            int top = (h - side) / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    // Row-major luminance index; dark modules become 0 and light ones 0xFF.
                    frame[(top + y) * w + left + x] = m.get(x, y) ? 0 : (byte) 0xFF;
                }
            }
        } catch (WriterException e) {
            throw new AssertionError(e);
        }
        return frame;
    }

    private static Camera camera(MipcaActivityCapture scanner) {
        try {
            // The scanner keeps its camera in the private field mCamera; if that field is renamed
            // this throws, and the test fails with an AssertionError.
            Field f = MipcaActivityCapture.class.getDeclaredField("mCamera");
            f.setAccessible(true);
            return (Camera) f.get(scanner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs until the latest toast says the text. */
    private void toastSays(String text) {
        // The failure message includes the latest toast, so a wrong message shows what came
        // instead.
        assertTrue("toast \"" + text + "\", but " + ShadowToast.getTextOfLatestToast(),
                device.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), WAIT));
    }
}
