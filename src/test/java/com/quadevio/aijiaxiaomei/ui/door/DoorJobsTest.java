/*
 * Tests door opening by phone through the door-key SDK, with the SDK's Bluetooth manager test
 * switch deciding whether a door is in range. openDoorScreen adds an accelerometer, enables the
 * Bluetooth adapter and logs in. It then opens the door screen and waits for the key request to
 * reach the backend and, when keys are expected, for the SDK's static key list to fill. A door
 * then opens by a tap or a simulated shake, and lastOpenRecord reads the SDK's locally cached
 * record to check what it logged. The after-hook restores the in-range switch because it is static
 * and would otherwise carry into later tests.
 */
package com.quadevio.aijiaxiaomei.ui.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.dalretec.miaodou.sdk.MiaodouKeyAgent;
import com.dalretec.miaodou.sdk.core.bluetooth.MDBluetoothManager;
import com.dalretec.miaodou.sdk.core.dao.FileHelper;
import com.dalretec.miaodou.sdk.core.dao.RecordsCache;
import com.quadevio.aijiaxiaomei.JobTest;
import com.quadevio.aijiaxiaomei.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;

/** Opening the door by phone through the door-key SDK (its stand-in simulates the door devices). */
public class DoorJobsTest extends JobTest {

    @After
    public void doorsBackInRange() {
        MDBluetoothManager.setDoorInRangeForTest(true);
    }

    /** The door screen gets my keys; a tap opens the zone gate, the success page shows, the SDK logs it. */
    @Test
    public void openTheDoorByPhone() {
        DoorActivity door = openDoorScreen(true);
        // Opening the screen must have recorded exactly one door visit, under uid 1002.
        assertEquals(1, backend.store().doorVisits.size());
        assertEquals(1002, backend.store().doorVisits.get(0).uid);

        door.findViewById(R.id.iv_shake).performClick();
        waitFor(OpenDoorSuccessActivity.class);
        assertTrue(shows("开门成功"));
        // The door screen finishes itself once the success page is up.
        assertTrue(door.isFinishing());
        String record = lastOpenRecord();
        // The record is JSON text; the door name and "status":0 are matched as substrings rather
        // than parsed, and the record is the failure message.
        assertTrue(record, record.contains("云栖花园东门") && record.contains("\"status\":0"));
    }

    /** Shaking the phone opens the door too. */
    @Test
    public void shakingThePhoneOpensTheDoor() {
        openDoorScreen(true);
        shake();
        waitFor(OpenDoorSuccessActivity.class);
    }

    /** With no door in range the app says so and stays; with Bluetooth off it asks to turn it on. */
    @Test
    public void noDoorInRangeOrBluetoothOff() {
        DoorActivity door = openDoorScreen(true);
        // The switch is turned off only after the keys are loaded, so only the opening attempt is
        // affected; the @After hook turns it back on.
        MDBluetoothManager.setDoorInRangeForTest(false);
        door.findViewById(R.id.iv_shake).performClick();
        toastSays("附近没有可开的门");
        assertTrue(device.top() == door);

        device.pressBack();
        // Bluetooth is turned off only after leaving the screen, so the check happens when the
        // screen is entered again.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertTrue(device.tapText("门禁"));
        waitFor(DoorActivity.class);
        List<Intent> asked = device.handedOn();
        // The app's request shows up as the last intent the device handed on, and it must be the
        // system's enable-Bluetooth request.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.get(asked.size() - 1).getAction());
    }

    /** A resident the server has no keys for is told to contact the service centre. */
    @Test
    public void noKeysTellsToContactService() {
        synchronized (backend.store()) {
            // Clearing the store's doors under its lock makes the key request answer with no keys.
            backend.store().doors.clear();
        }
        openDoorScreen(false);
        toastSays("当前账号存在问题，请联系客服");
        // The SDK's static key list may be left null or empty; either counts as no keys.
        assertTrue(MiaodouKeyAgent.keyList == null || MiaodouKeyAgent.keyList.isEmpty());
    }

    // ------------------------------------------------------------------------------------------------

    /** The phone has an accelerometer and Bluetooth on; home page → 门禁 (→ keys fetched when expected). */
    private DoorActivity openDoorScreen(boolean keysExpected) {
        SensorManager sm = (SensorManager) device.app().getSystemService(Context.SENSOR_SERVICE);
        // A default accelerometer must exist for shake detection; shake() later looks it up by
        // this type.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        startLoggedIn(LI, LI_PWD);
        waitForText("门禁");
        assertTrue(device.tapText("门禁"));
        DoorActivity door = waitFor(DoorActivity.class);
        // Exactly one key request must reach the backend, also in the no-keys case, before
        // anything else is checked.
        assertTrue(device.runUntil(() -> backend.hits("miaodou_get_keys").size() == 1, WAIT));
        if (keysExpected) {
            assertTrue(device.runUntil(() -> MiaodouKeyAgent.keyList != null && MiaodouKeyAgent.keyList.size() == 2, WAIT));
            assertEquals("云栖花园东门", MiaodouKeyAgent.keyList.get(0).name);
            assertEquals("2幢2单元", MiaodouKeyAgent.keyList.get(1).name);
        }
        return door;
    }

    /** The user shakes the phone hard. */
    private void shake() {
        SensorManager sm = (SensorManager) device.app().getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(acc).setValues(new float[] {25f, 3f, 9.8f}).setTimestamp(System.nanoTime()).build());
        // One step lets the listener's reaction run before the caller waits for the result.
        device.step();
    }

    /** The open-door record the SDK kept last (its log service is not reachable, so records stay on the phone). */
    private String lastOpenRecord() {
        // The last id in the SDK's record cache is taken as the newest record; an empty cache
        // fails the test.
        List<String> ids = new RecordsCache(device.app()).getAllRecordsList();
        assertFalse(ids.isEmpty());
        return new FileHelper(device.app(), ids.get(ids.size() - 1)).getJsonStringFromFile();
    }

    /** Runs until the latest toast says the text. */
    private void toastSays(String text) {
        assertTrue("toast \"" + text + "\", but " + ShadowToast.getTextOfLatestToast(),
                device.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), WAIT));
    }
}
