/*
 * Success screen fragment whose only action, the commit button, closes the host activity with its
 * exit animation.
 */
package com.quadevio.aijiaxiaomei.ui.payment.fragment;

import android.view.View;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.payment.activity.PaymentForLifeActivity;

import butterknife.BindView;

/**
 * 付款成功: 点击完成关闭生活缴费界面
 */
public class PaidSuccessFragment extends BaseFragment {

    @BindView(R.id.tv_commit)
    TextView tvCommit;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_paid_success;
    }

    @Override
    public void initView() {
        // The handler casts the host to PaymentForLifeActivity, so this fragment only works inside
        // that activity; any other host throws ClassCastException on click.
        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PaymentForLifeActivity) mActivity).finishwithAnim();
            }
        });
    }
}
