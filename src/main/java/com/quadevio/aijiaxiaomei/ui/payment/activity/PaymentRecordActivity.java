/*
 * Shows a list of payment records and, on request, the detail of one record in a single container,
 * switching between the two fragments by hiding one and showing the other rather than replacing
 * it. change2PaymentRecordDetail opens the detail and onBackPressed goes back to the list. Both go
 * through changeFragment, which keeps the inherited current-fragment and tag fields in step and
 * then retitles the toolbar from the tag.
 */
package com.quadevio.aijiaxiaomei.ui.payment.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.payment.fragment.PaymentRecordDetailFragment;
import com.quadevio.aijiaxiaomei.ui.payment.fragment.PaymentRecordFragment;

public class PaymentRecordActivity extends PaymentBaseActivity {
    private PaymentRecordFragment paymentRecordFragment;
    private PaymentRecordDetailFragment paymentRecordDetailFragment;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_payment_record;
    }

    @Override
    protected void initView() {
        initTitle("缴费记录");
    }

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        FragmentManager manager = getSupportFragmentManager();
        // After a restore, the FragmentManager has already recreated the fragments under these
        // tags, so they are looked up by tag rather than built again, which would stack duplicates
        // in the container.
        if (savedInstanceState != null) {
            paymentRecordFragment = (PaymentRecordFragment) manager.findFragmentByTag("PaymentRecordFragment");
            paymentRecordDetailFragment = (PaymentRecordDetailFragment) manager.findFragmentByTag("PaymentRecordDetailFragment");
        } else {
            if (paymentRecordFragment == null) {
                paymentRecordFragment = new PaymentRecordFragment();
            }
            mFragment = paymentRecordFragment;
            mFragmentTag = "PaymentRecordFragment";
        }
        // The add is skipped for a fragment that is already attached, but show runs either way, so
        // a restored fragment that was hidden becomes visible again.
        if (!mFragment.isAdded()) {
            manager.beginTransaction().add(R.id.layout_fragment, mFragment, mFragmentTag).commit();
        }
        manager.beginTransaction().show(mFragment).commit();
        changeToolBar();
    }

    public void change2PaymentRecordDetail(Integer id) {
        // Only one detail fragment is ever created; later calls hand the new id to the same
        // instance through setNewInstance instead of adding another fragment.
        if (paymentRecordDetailFragment == null) {
            paymentRecordDetailFragment = PaymentRecordDetailFragment.getInstance(id);
        } else {
            paymentRecordDetailFragment.setNewInstance(id);
        }
        changeFragment(paymentRecordDetailFragment, "PaymentRecordDetailFragment");
    }

    private void changeFragment(Fragment fragment, String tag) {
        mFragmentTag = tag;
        if (!fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_fragment, fragment, tag)
                    .commitAllowingStateLoss();
        }
        // hide has to act on the old mFragment, so the field is reassigned only after this
        // transaction. commitAllowingStateLoss lets the switch go through even after the activity
        // state has been saved.
        getSupportFragmentManager().beginTransaction()
                .hide(mFragment)
                .show(fragment)
                .commitAllowingStateLoss();
        mFragment = fragment;
        changeToolBar();
    }

    private void changeToolBar() {
        // A tag matching neither case leaves the toolbar title unchanged.
        switch (mFragmentTag) {
            case "PaymentRecordFragment":
                setTitle("缴费记录");
                break;
            case "PaymentRecordDetailFragment":
                setTitle("缴费详情");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called. From the list, the activity closes through finishwithAnim; from the
        // detail, it returns to the list; with any other current fragment, back does nothing.
        if (mFragment == paymentRecordFragment) {
            finishwithAnim();
        } else if (mFragment == paymentRecordDetailFragment) {
            changeFragment(paymentRecordFragment, "PaymentRecordFragment");
        }
    }

}
