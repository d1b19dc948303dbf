/*
 * Chooser screen with three actions. The header's right button opens AppraisalCenterActivity with
 * only the app-wide uid, so that screen falls back to its default type 1 pages. The two other
 * buttons open AcceptedComplaintActivity with type 2 or type 1 and then finish this screen. The
 * public static instance points at the live screen from onCreate until onDestroy, and onResume and
 * onPause report the page name to UMeng in matching pairs.
 */
package com.quadevio.aijiaxiaomei.ui.appraisal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.umeng.analytics.MobclickAgent;

public class ApprpostChoose extends BaseActivity {
    /**
     * Set in onCreate and cleared in onDestroy, so any code reading it must handle null.
     */
    public static ApprpostChoose instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apprpost_choose);
        StatusBarUtils.setStatusBar(this);
        cxt = this;
        instance=this;
        setTitle("投诉表扬");
        setLeftBack();
        setRight("历史记录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(cxt, "index_complain_history_click");
                Intent intent = new Intent(cxt, AppraisalCenterActivity.class);
                intent.putExtra("uid", AppController.uid);
                startActivity(intent);
                // Unlike the other two buttons, this one keeps the chooser open, so going back
                // from the history list returns here.
                cxt.overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });

        findViewById(R.id.btn_tousu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(cxt, "index_complain_complain_click");
                Intent intent = new Intent(cxt, AcceptedComplaintActivity.class);
                // btn_tousu sends type 2 and btn_biaoyang sends type 1; AcceptedComplaintActivity
                // decides what each value means.
                intent.putExtra("type", 2);
                startActivity(intent);
                cxt.overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
                finish();
            }
        });


        findViewById(R.id.btn_biaoyang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(cxt, "index_complain_appreciate_click");
                Intent intent = new Intent(cxt, AcceptedComplaintActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                cxt.overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        instance=null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // umeng统计
        UMengUtils.setUMengActNameResume("投诉表扬", this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // umeng统计
        UMengUtils.setUMengActNamePause("投诉表扬", this);
    }

}
