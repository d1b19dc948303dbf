/*
 * Shows a fixed confirmation screen reached from DoorActivity after the agent reports a successful
 * open; it only sets the layout, title, status bar and back button.
 */
package com.quadevio.aijiaxiaomei.ui.door;

import android.os.Bundle;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;

public class OpenDoorSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_door_success);
        cxt = this;
        setTitle("开门成功");
        StatusBarUtils.setStatusBar(this);
        setLeftBack();
    }
}
