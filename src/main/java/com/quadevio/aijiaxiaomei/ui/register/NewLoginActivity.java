/*
 * Hosts two login fragments in one container and switches between them by hiding and showing, so
 * each keeps its input. isAccountLogin tracks which one is visible and drives the switch label;
 * after recreation, it is rebuilt from the fragment manager. A login-success event on RxBus closes
 * the activity, and back navigation brings MainActivity forward before closing.
 */
package com.quadevio.aijiaxiaomei.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.ui.main.MainActivity;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 登录页: fl_login 里放账号密码登录 (AccountLoginFragment) 或验证码体验登录 (ExperienceLoginFragment),
 * 点 ll_account 在两者之间切换. 任一方式登录成功 ("rx_bus_login_success") 后关闭本页.
 */
public class NewLoginActivity extends BaseActivity {

    @BindView(R.id.iv_background)
    ImageView ivBackground;
    @BindView(R.id.tv_account)
    TextView tvAccount;
    @BindView(R.id.arrow_left)
    ImageView arrowLeft;
    @BindView(R.id.ll_account)
    LinearLayout llAccount;
    @BindView(R.id.fl_login)
    FrameLayout flLogin;

    /**
     * The tags let onCreate find fragments restored after recreation instead of adding duplicates.
     */
    private static final String TAG_ACCOUNT = "account";
    private static final String TAG_EXPERIENCE = "experience";

    private AccountLoginFragment mAccountFragment;
    private ExperienceLoginFragment mExperienceFragment;
    /**
     * true 时显示账号密码登录, false 时显示验证码体验登录
     */
    private boolean isAccountLogin = true;
    /**
     * Kept so onDestroy can unsubscribe, which ends bus delivery to this activity.
     */
    private Subscription mLoginEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);
        ButterKnife.bind(this);
        // cxt is an inherited field, and goBack uses it as the intent context.
        cxt = this;
        StatusBarUtils.setStatusBar(this);
        setSwipeBackEnable(false);

        // 登录成功后关闭当前页面
        mLoginEvent = RxBus.getDefault().registOnUiThread("rx_bus_login_success")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Any login success closes this page, whichever fragment triggered it.
                        finish();
                    }
                });

        // 重建时沿用已有的两个登录页
        FragmentManager fm = getSupportFragmentManager();
        mAccountFragment = (AccountLoginFragment) fm.findFragmentByTag(TAG_ACCOUNT);
        mExperienceFragment = (ExperienceLoginFragment) fm.findFragmentByTag(TAG_EXPERIENCE);
        // The fragment is created only when the fragment manager holds no restored instance under
        // the tag.
        if (mAccountFragment == null) {
            // 带过来的手机号 (体验登录失败等) 填进账号登录页
            String mobile = getIntent().getStringExtra("mobile");
            mAccountFragment = AccountLoginFragment.newInstance(mobile);
            fm.beginTransaction().add(R.id.fl_login, mAccountFragment, TAG_ACCOUNT).commit();
        }
        // Experience mode is restored only when its fragment exists and is visible; a restored but
        // hidden fragment gives account mode.
        isAccountLogin = mExperienceFragment == null || mExperienceFragment.isHidden();
        showMode();
    }

    @OnClick(R.id.ll_account)
    public void onViewClicked(View view) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment show;
        Fragment hide;
        if (isAccountLogin) {
            // The experience fragment is created lazily on the first switch and added in the same
            // transaction that shows it.
            if (mExperienceFragment == null) {
                mExperienceFragment = ExperienceLoginFragment.newInstance();
                transaction.add(R.id.fl_login, mExperienceFragment, TAG_EXPERIENCE);
            }
            show = mExperienceFragment;
            hide = mAccountFragment;
        } else {
            show = mAccountFragment;
            hide = mExperienceFragment;
        }
        // hide is never null here, because the account fragment always exists and the experience
        // fragment exists whenever isAccountLogin is false.
        transaction.hide(hide).show(show).commit();
        // commit is asynchronous, so the flag and label change before the fragments actually swap.
        isAccountLogin = !isAccountLogin;
        showMode();
    }

    /**
     * ll_account 上写的是另一种登录方式
     */
    private void showMode() {
        tvAccount.setText(isAccountLogin ? "新用户体验" : "账号密码登录");
    }

    @Override
    public void onBackPressed() {
        // Back never returns directly to the previous screen; it always goes through goBack.
        goBack();
    }

    /**
     * 返回时回到首页 (已在运行的首页提到前面), 再关闭本页
     */
    private void goBack() {
        Intent intent = new Intent(cxt, MainActivity.class);
        // REORDER_TO_FRONT brings an existing MainActivity forward instead of creating a second
        // one, and creates one only when none is in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mLoginEvent != null) {
            mLoginEvent.unsubscribe();
        }
        super.onDestroy();
    }
}
