/*
 * Shows a main personal-center page and a settings page in one container, switching by hiding one
 * fragment and showing the other instead of replacing it. The inherited fields mFragment and
 * mFragmentTag track the visible page: initFragment sets them first, changeFragment updates them
 * on each switch, and changeToolBar reads the tag to choose the status bar style. Back from
 * settings returns to the main page.
 */
package com.quadevio.aijiaxiaomei.ui.mine.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.mine.ui.fragment.MyCenterFragment;
import com.quadevio.aijiaxiaomei.ui.mine.ui.fragment.MyCenterSettingFragment;
import com.quadevio.aijiaxiaomei.ui.payment.activity.PaymentBaseActivity;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;

public class MyCenterActivity extends PaymentBaseActivity {

    private MyCenterFragment myCenterFragment;
    private MyCenterSettingFragment myCenterSettingFragment;

    private int uid;
    @Override
    protected int getContentViewId() {
        return R.layout.activity_my_center;
    }

    @Override
    protected void initView() {
        uid=getIntent().getIntExtra("uid",0);
    }

    public void change2MycenterSetting(){
        // Created lazily on first use and reused afterwards, so the settings page keeps its state
        // between visits.
        if (null == myCenterSettingFragment) {
            myCenterSettingFragment = new MyCenterSettingFragment();
        }
        changeFragment(myCenterSettingFragment,"MyCenterSettingFragment");
    }

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        FragmentManager fragmentManager=getSupportFragmentManager();

        if (savedInstanceState != null) {
            // After a restore the FragmentManager has already recreated the fragments, so they are
            // looked up by their tags instead of being built again, which would add duplicates.
            myCenterFragment=(MyCenterFragment) fragmentManager.findFragmentByTag("MyCenterFragment");
            myCenterSettingFragment=(MyCenterSettingFragment)fragmentManager.findFragmentByTag("MyCenterSettingFragment");
        }else {
            if (myCenterFragment==null){
                myCenterFragment=new MyCenterFragment();
            }
            mFragment=myCenterFragment;
            mFragmentTag="MyCenterFragment";
        }

        //相同页面保存之前添加的fragment，防止重新被添加入menu
        if (!mFragment.isAdded()) {
            fragmentManager.beginTransaction()
                    .add(R.id.layout_fragment, mFragment, mFragmentTag).commit();
        }
        fragmentManager.beginTransaction().show(mFragment).commit();
        changeToolBar();
    }

    /**
     *
     * @param fragment 新的fragment
     * @param tag 新fragment的tag号
     */
    private void changeFragment(Fragment fragment,String tag) {
        mFragmentTag = tag;

        //相同页面保存之前添加的fragment，防止重新被添加入menu
        if (!fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_fragment, fragment, tag).commitAllowingStateLoss();
        }
        // Hiding must run while mFragment still names the old page, which is why mFragment is only
        // reassigned after this line; commitAllowingStateLoss lets the switch happen even after
        // the state has been saved.
        getSupportFragmentManager().beginTransaction().hide(mFragment).show(fragment).commitAllowingStateLoss();
        mFragment = fragment;
        changeToolBar();
    }


    private void changeToolBar() {
        // A tag matching neither case leaves the status bar as it is.
        switch (mFragmentTag) {
            case "MyCenterFragment":
                StatusBarUtils.setStatusBarBlue(this);
                break;
            case "MyCenterSettingFragment":
                StatusBarUtils.setStatusBar(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on regardless of request code, but only once the settings
        // fragment has been created.
        if (myCenterSettingFragment!=null){
            myCenterSettingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        //在MyCenterFragment()返回则结束页面，在MyCenterSettingFragment()返回则只跳转到MyCenterFragment()
        if (mFragment==myCenterFragment){
            finishwithAnim();
        }else if (mFragment==myCenterSettingFragment){
            changeFragment(myCenterFragment,"MyCenterFragment");
        }
    }

}
