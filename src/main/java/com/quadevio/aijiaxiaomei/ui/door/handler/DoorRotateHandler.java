/*
 * Reacts to door-opening messages posted by DoorActivity on the looper of the thread that created
 * it: ROTATE_START shows the opening-in-progress message and ROTATE_STOP clears the activity's
 * opening flag. It holds the activity only through a WeakReference, so once the activity has been
 * collected, pending messages are ignored rather than keeping it in memory.
 */
package com.quadevio.aijiaxiaomei.ui.door.handler;

import android.os.Handler;
import android.os.Message;

import com.quadevio.aijiaxiaomei.ui.door.DoorActivity;
import com.quadevio.aijiaxiaomei.util.T;

import java.lang.ref.WeakReference;

public class DoorRotateHandler extends Handler {
    public static final int ROTATE_START = 100;
    public static final int ROTATE_STOP = 200;
    private final WeakReference<DoorActivity> doorFragmentReference;

    public DoorRotateHandler(DoorActivity doorFragment) {
        doorFragmentReference = new WeakReference<>(doorFragment);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        DoorActivity doorFragment = doorFragmentReference.get();
        if (doorFragment != null) {
            // Any other what value is ignored.
            switch (msg.what) {
                case ROTATE_START:
                    T.showShort("正在开门...");
                    break;
                case ROTATE_STOP:
                    doorFragment.setOpening(false);
                    break;
            }
        }
    }
}
