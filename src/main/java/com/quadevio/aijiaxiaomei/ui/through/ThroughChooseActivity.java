/*
 * Entry screen for access requests that routes to three places: the right title action opens
 * AppraisalCenterActivity as the history list, one button opens ThroughActivity, and the other
 * opens TaskPostActivity with type 0. Each click first logs its own MobclickAgent event, then
 * starts the target and applies the right-to-left slide transition.
 */
package com.quadevio.aijiaxiaomei.ui.through;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.ui.appraisal.AppraisalCenterActivity;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.ui.task.TaskPostActivity;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.umeng.analytics.MobclickAgent;

public class ThroughChooseActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared before super.onDestroy, so it refers to this screen only while
     * it exists.
     */
    public static ThroughChooseActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_through_choose);
        cxt = this;
        instance = this;
        setTitle("出入申请");
        setLeftBack();
        StatusBarUtils.setStatusBar(this);
        // The history entry passes type 0 and the global AppController.uid as its only extras, not
        // a value from this screen's intent.
        setRight("历史记录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(cxt, "index_func_guest_history_click");
                Intent inte = new Intent(cxt, AppraisalCenterActivity.class);
                inte.putExtra("uid", AppController.uid);
                inte.putExtra("type", 0);
                startActivity(inte);
                cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        // 访客申请
        findViewById(R.id.btn_fangke).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(cxt, "index_func_guest_guest_click");
                // ThroughActivity reads this extra with getIntExtra and a fallback of 0, so only
                // an int value arrives there.
                Intent intent = new Intent(cxt, ThroughActivity.class);
                intent.putExtra("uid", AppController.uid);
                startActivity(intent);
                cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        // 物品申请
        findViewById(R.id.btn_wupin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(cxt, "index_func_guest_thing_click");
                Intent intent = new Intent(cxt, TaskPostActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause under the same page name for UMengUtils.
        UMengUtils.setUMengActNameResume("出入申请", this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("出入申请", this);
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }
}
