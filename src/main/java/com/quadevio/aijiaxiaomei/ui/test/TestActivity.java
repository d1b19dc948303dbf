/*
 * A test screen whose two handlers open ReleaseActivity and ActiviListActivity, and which answers
 * the TestView loading callbacks with the inherited progress dialog. onCreate builds the
 * TestPresenter with this activity as its view, and onDestroy passes the onDestroy call on to it,
 * so the presenter lives exactly as long as the screen.
 */
package com.quadevio.aijiaxiaomei.ui.test;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.activi.ActiviListActivity;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.ui.release.ReleaseActivity;
import com.quadevio.aijiaxiaomei.ui.test.mvp.TestPresenter;
import com.quadevio.aijiaxiaomei.ui.test.mvp.TestView;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.T;

public class TestActivity extends BaseProgressActivity implements TestView {

    private TestPresenter mTestPresenter;

    private TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        StatusBarUtils.setStatusBar(this);
        setTitle("测试");
        setLeftBack();

        cxt = this;
        mTestPresenter = new TestPresenter(this);
        mTextView = (TextView) findViewById(R.id.tv_test);
        dismiss();
    }

    /**
     * Public with a single View parameter, the signature an android:onClick layout attribute
     * needs; each handler starts its target from cxt, which onCreate sets.
     */
    public void clickTest(View view) {
        startActivity(new Intent(cxt, ReleaseActivity.class));
    }

    public void clickTest2(View view) {
        startActivity(new Intent(cxt, ActiviListActivity.class));
    }

    public void clickTest3(View view) {
    }

    public void clickTest4(View view) {
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, while the activity is still intact.
        mTestPresenter.onDestroy();
        super.onDestroy();
    }

    /**
     * Opens this screen from any caller with only a Context and no extras.
     */
    public static void navTo(Context context) {
        Intent intent = new Intent(context, TestActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void showLoading() {
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        dismiss();
    }

    @Override
    public void showError(String msg) {
        T.showShort(msg);
    }
}
