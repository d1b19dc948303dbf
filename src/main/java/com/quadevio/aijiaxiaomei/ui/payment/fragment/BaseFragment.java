/*
 * Base for fragments that inflate a layout chosen by the subclass, bind its views with
 * ButterKnife, and then hand over to initView. Per instance, onAttach first stores the host
 * activity; onCreateView then inflates, binds and calls initView; startAnim is only usable after
 * attach.
 */
package com.quadevio.aijiaxiaomei.ui.payment.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quadevio.aijiaxiaomei.R;

import butterknife.ButterKnife;

/**
 * Fragment 的基类 (与 PaymentBaseActivity 相对应):
 * 子类给出布局 getContentViewId(), 视图由 ButterKnife 绑定后调用 initView()
 */
public abstract class BaseFragment extends Fragment {

    /**
     * 宿主 Activity, 在 onAttach 时设置
     */
    protected Activity mActivity;

    public abstract int getContentViewId();

    public abstract void initView();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the context is not an Activity, and mActivity
        // stays null until attach.
        mActivity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getContentViewId(), container, false);
        ButterKnife.bind(this, view);
        // This runs after binding, so @BindView fields are already set inside initView.
        initView();
        return view;
    }

    /**
     * 打开新界面后的进入动画
     */
    protected void startAnim() {
        mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
