/*
 * Hosts the bill-payment flow as six fragments in one container, showing one and hiding the rest
 * instead of replacing them. Each change2/chang2 method creates its fragment on first use, or
 * passes new arguments to the existing one. changeFragment then adds the fragment if needed, swaps
 * visibility, records it as mFragment/mFragmentTag, and updates the header via changeToolBar.
 * onBackPressed follows a fixed back map between these fragments, and initFragment rebuilds the
 * field references from fragment tags after recreation.
 */
package com.quadevio.aijiaxiaomei.ui.payment.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.payment.PaymentConstant;
import com.quadevio.aijiaxiaomei.ui.payment.bean.ChargePayResultBean;
import com.quadevio.aijiaxiaomei.ui.payment.fragment.BillByHouseFragment;
import com.quadevio.aijiaxiaomei.ui.payment.fragment.PaidSuccessFragment;
import com.quadevio.aijiaxiaomei.ui.payment.fragment.PaymentChargeDetailFragment;
import com.quadevio.aijiaxiaomei.ui.payment.fragment.PaymentDetailFragment;
import com.quadevio.aijiaxiaomei.ui.payment.fragment.PaymentPaidRecordFragment;
import com.quadevio.aijiaxiaomei.ui.payment.fragment.SubmitChargeFragment;

/**
 * 生活缴费
 */
public class PaymentForLifeActivity extends PaymentBaseActivity {

    /**
     * One instance per screen, null until first opened, or filled from the FragmentManager by tag
     * after recreation.
     */
    private BillByHouseFragment billByHouseFragment;
    private PaymentPaidRecordFragment paymentPaidRecordFragment;
    private PaymentDetailFragment paymentDetailFragment;
    private PaymentChargeDetailFragment paymentChargeDetailFragment;
    private SubmitChargeFragment submitChargeFragment;
    private PaidSuccessFragment paidSuccessFragment;

    @Override
    protected void initView() {
        initTitle("生活缴费");
    }

    /**
     * Public way to set the header title from outside. The detail tag is the one case where
     * changeToolBar sets no title. Each call also rebinds the back listener.
     */
    public void newTitle(String title) {
        initTitle(title);
    }

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // After recreation the manager still holds the added fragments, so they are looked up by
        // tag instead of creating duplicates.
        if (savedInstanceState != null){
            billByHouseFragment = (BillByHouseFragment) supportFragmentManager.findFragmentByTag(PaymentConstant.BILL_BY_HOUSE_FRAGMENT_TAG);
            paymentPaidRecordFragment = (PaymentPaidRecordFragment) supportFragmentManager.findFragmentByTag(PaymentConstant.PAYMENT_PAID_RECORD_FRAGMENT_TAG);
            paymentDetailFragment = (PaymentDetailFragment) supportFragmentManager.findFragmentByTag(PaymentConstant.PAYMENT_DETAIL_FRAGMENT_TAG);
            paymentChargeDetailFragment = (PaymentChargeDetailFragment) supportFragmentManager.findFragmentByTag(PaymentConstant.PAYMENT_CHARGE_DETAIL_FRAGMENT_TAG);
            submitChargeFragment = (SubmitChargeFragment) supportFragmentManager.findFragmentByTag(PaymentConstant.SUBMIT_CHARGE_FRAGMENT_TAG);
            paidSuccessFragment = (PaidSuccessFragment) supportFragmentManager.findFragmentByTag(PaymentConstant.PAID_SUCCESS_FRAGMENT_TAG);
            Fragment[] restoredFragments = {billByHouseFragment, paymentPaidRecordFragment, paymentDetailFragment,
                    paymentChargeDetailFragment, submitChargeFragment, paidSuccessFragment};
            // The first restored fragment that is not hidden, in this array order, becomes
            // current. changeFragment hides the previous one, so normally only one is visible.
            for (Fragment fragment : restoredFragments) {
                if (fragment != null && !fragment.isHidden()) {
                    mFragment = fragment;
                    mFragmentTag = fragment.getTag();
                    break;
                }
            }
            // When no visible fragment was found, fall back to the bill list, reusing a restored
            // instance if there is one.
            if (mFragment == null) {
                if (billByHouseFragment == null){
                    billByHouseFragment = new BillByHouseFragment();
                }
                mFragment = billByHouseFragment;
                mFragmentTag = PaymentConstant.BILL_BY_HOUSE_FRAGMENT_TAG;
            }
        }else {
            if (billByHouseFragment == null){
                billByHouseFragment = new BillByHouseFragment();
            }
            mFragment = billByHouseFragment;
            mFragmentTag = PaymentConstant.BILL_BY_HOUSE_FRAGMENT_TAG;
        }

        // Adds only when not yet added, since FragmentManager rejects adding the same instance
        // twice; showing is a separate transaction so a restored hidden fragment becomes visible.
        if (!mFragment.isAdded()){
            supportFragmentManager.beginTransaction().add(R.id.layout_fragment, mFragment, mFragmentTag).commit();
        }
        supportFragmentManager.beginTransaction().show(mFragment).commit();
        changeToolBar();
    }

    public void chang2PaidSuccess(){
        if (paidSuccessFragment == null){
            paidSuccessFragment = new PaidSuccessFragment();
        }
        changeFragment(paidSuccessFragment, PaymentConstant.PAID_SUCCESS_FRAGMENT_TAG);
    }

    public void change2SubmitCharge(ChargePayResultBean chargePayResultBean){
        if (submitChargeFragment == null){
            // The first call builds the fragment from the bean; later calls reuse the same
            // instance through setNewInstance, so only one is ever added under this tag.
            submitChargeFragment = SubmitChargeFragment.getInstance(chargePayResultBean);
        }else {
            submitChargeFragment.setNewInstance(chargePayResultBean);
        }
        changeFragment(submitChargeFragment, PaymentConstant.SUBMIT_CHARGE_FRAGMENT_TAG);
    }

    public void change2PaymentChargeDetail(Integer chargeId){
        if (paymentChargeDetailFragment == null){
            paymentChargeDetailFragment = PaymentChargeDetailFragment.getInstance(chargeId);
        }else {
            paymentChargeDetailFragment.setNewInstance(chargeId);
        }

        changeFragment(paymentChargeDetailFragment, PaymentConstant.PAYMENT_CHARGE_DETAIL_FRAGMENT_TAG);
    }

    public void change2PaymentDetail(Integer id, String address, Integer isLivePayAll,int from){
        if (paymentDetailFragment == null){
            paymentDetailFragment = PaymentDetailFragment.getInstance(id, address, isLivePayAll, from);
        }else {
            paymentDetailFragment.setNewInstance(id, address, isLivePayAll, from);
        }

        changeFragment(paymentDetailFragment, PaymentConstant.PAYMENT_DETAIL_FRAGMENT_TAG);
    }

    public void change2PaymentPaidRecord() {
        if (paymentPaidRecordFragment == null){
            paymentPaidRecordFragment = new PaymentPaidRecordFragment();
        }
        changeFragment(paymentPaidRecordFragment, PaymentConstant.PAYMENT_PAID_RECORD_FRAGMENT_TAG);
    }

    /**
     * The tag is set first so that add uses it and changeToolBar reads the new screen's tag.
     * commitAllowingStateLoss lets a switch run even after state was saved, at the cost of the
     * switch being lost on restore.
     */
    private void changeFragment(Fragment fragment, String tag) {
        mFragmentTag = tag;
        if (!fragment.isAdded()){
            getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment, fragment, mFragmentTag).commitAllowingStateLoss();
        }
        // Hides the old current fragment before mFragment is reassigned on the next line; swapping
        // the order would hide the new one.
        getSupportFragmentManager().beginTransaction().hide(mFragment).show(fragment).commitAllowingStateLoss();
        mFragment = fragment;

        changeToolBar();

    }

    /**
     * Sets the header per tag. Only the bill list gets a right button, which opens the paid
     * records. Tags without setNoright leave the right button as the previous screen left it.
     */
    private void changeToolBar() {
        switch (mFragmentTag){
            case PaymentConstant.BILL_BY_HOUSE_FRAGMENT_TAG:
                setTitle("生活缴费");
                setRightText("已缴账单", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        change2PaymentPaidRecord();
                    }
                });
                break;
            case PaymentConstant.PAYMENT_PAID_RECORD_FRAGMENT_TAG:
                setTitle("已缴账单");
                setNoright();
                break;
            // The detail screen keeps whatever title is already shown, or the one set through
            // newTitle.
            case PaymentConstant.PAYMENT_DETAIL_FRAGMENT_TAG:
                setNoright();
                break;
            case PaymentConstant.PAYMENT_CHARGE_DETAIL_FRAGMENT_TAG:
                setTitle("账单详情");
                break;
            case PaymentConstant.SUBMIT_CHARGE_FRAGMENT_TAG:
                setTitle("确认缴费");
                break;
            case PaymentConstant.PAID_SUCCESS_FRAGMENT_TAG:
                setTitle("付款成功");
                break;
            default:
                break;

        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_payment_for_life;
    }

    @Override
    public void onBackPressed() {
        // Back map: the bill list closes the activity. Paid records and submit charge go to the
        // bill list. Detail returns to the bill list when getmFrom() is 1, and otherwise to paid
        // records. Charge detail goes back to detail. Paid success has no case, so back does
        // nothing there.
        if (mFragment == billByHouseFragment) {
            finishwithAnim();
        } else if (mFragment == paymentPaidRecordFragment) {
            changeFragment(billByHouseFragment, PaymentConstant.BILL_BY_HOUSE_FRAGMENT_TAG);
        } else if (mFragment == paymentDetailFragment) {
            if (paymentDetailFragment.getmFrom() == 1){
                changeFragment(billByHouseFragment, PaymentConstant.BILL_BY_HOUSE_FRAGMENT_TAG);
            }else {
                changeFragment(paymentPaidRecordFragment, PaymentConstant.PAYMENT_PAID_RECORD_FRAGMENT_TAG);
            }
        } else if (mFragment == paymentChargeDetailFragment) {
            changeFragment(paymentDetailFragment, PaymentConstant.PAYMENT_DETAIL_FRAGMENT_TAG);
        } else if (mFragment == submitChargeFragment) {
            changeFragment(billByHouseFragment, PaymentConstant.BILL_BY_HOUSE_FRAGMENT_TAG);
        }
    }
}
