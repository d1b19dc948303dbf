/*
 * Collects a registrant's community, house number, name and identity through picker popups, then
 * hands them back to the calling screen as an activity result. onCreate reads the caller's
 * "mobile" extra and asks the presenter for the community list and the identity types. The two
 * list callbacks fill the pickers and install their selection listeners. Picking a community
 * clears the house, name and identity, then opens the house popup. Picking a house clears the name
 * and identity. Save checks the fields in a fixed order before returning them, and the back key is
 * swallowed.
 */
package com.quadevio.aijiaxiaomei.ui.activi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.data.entitys.activi.ActZoneItemVO;
import com.quadevio.aijiaxiaomei.data.entitys.pay.TV;
import com.quadevio.aijiaxiaomei.ui.activi.mvp.ActiviContactInfoPersenter;
import com.quadevio.aijiaxiaomei.ui.activi.mvp.view.ActiviContactView;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.pickerview.HousePopupWindow;
import com.quadevio.aijiaxiaomei.widget.pickerview.OptionsPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 完善报名者联系人信息
 */
public class PerfectContactInfoActivity extends BaseActivity implements ActiviContactView {
    @BindView(R.id.tv_zone_name)
    TextView tvZoneName;
    @BindView(R.id.tv_house_name)
    TextView tvHouseName;//房号
    @BindView(R.id.et_user_name)
    EditText etUserName;//姓名
    @BindView(R.id.tv_user_identity)
    TextView tvUserIdentity;//身份
    /**
     * Built lazily in getActZoneListOfRegister and reused when that method runs again.
     */
    private OptionsPopupWindow pwZoneOptionsWindow;//小区选择弹窗
    private OptionsPopupWindow pwHouseTypeWindow;//身份类型选择弹窗
    private HousePopupWindow mHousePopupWindow;//小区下房号
    private ActiviContactInfoPersenter mContactInfoPersenter;
    /**
     * Kept so the community picker's row index and clickChooseZone can use the last loaded list;
     * null until the first load.
     */
    private List<ActZoneItemVO> mZoneList;
    private List<TV> mHouseTypeList;//客户身份关系
    /**
     * Holds the chosen identity's value, not its display text; null before any pick and "" after a
     * reset, and save rejects both.
     */
    private String houseType;
    private String mMobile;
    /**
     * 0 means no house chosen; save requires a value above 0.
     */
    private int mHouseId;
    /**
     * 0 means no community chosen; clickChooseHouse and save both test for a value above 0.
     */
    private int mZoneId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_contact_info);
        cxt = this;
        ButterKnife.bind(this);
        StatusBarUtils.setStatusBar(this);
        setSwipeBackEnable(false);
        mContactInfoPersenter = new ActiviContactInfoPersenter(this, this);
        // Kept in a field so clickChooseZone can repeat the same request if the list never
        // arrived.
        mMobile = getIntent().getStringExtra("mobile");
        mContactInfoPersenter.getActZoneListOfRegister(mMobile);
        mContactInfoPersenter.getActHouseInfoOfType();
        mHousePopupWindow = new HousePopupWindow(this);
        // A new house invalidates the name and identity entered for the old one, so both are
        // cleared along with houseType.
        mHousePopupWindow.setOnoptionsSelectListener(new HousePopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(String houseText, int houseId) {
                tvHouseName.setText(houseText);
                mHouseId = houseId;
                //重新选择房号要清空相关数据
                etUserName.setText("");
                tvUserIdentity.setText("");
                houseType = "";
            }
        });
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showError(String msg) {
        L.e(msg);
    }

    @Override
    public void getActZoneListOfRegister(List<ActZoneItemVO> zoneList) {
        mZoneList = zoneList;
        // Only the picker rows and listener are replaced on a repeat load, so the same popup
        // object is shown each time.
        if (pwZoneOptionsWindow == null) {
            pwZoneOptionsWindow = new OptionsPopupWindow(this);
        }
        ArrayList<String> zoneNames = new ArrayList<>();
        for (ActZoneItemVO zoneItem : zoneList) {
            zoneNames.add(zoneItem.name);
        }
        pwZoneOptionsWindow.setPicker(zoneNames);
        // Preselects the first row, so confirming without scrolling picks index 0.
        pwZoneOptionsWindow.setSelectOptions(0);
        pwZoneOptionsWindow.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, int options4) {
                // options1 is a row index into mZoneList; confirming the third row reads
                // mZoneList.get(2).
                if (mZoneList != null) {
                    ActZoneItemVO item = mZoneList.get(options1);
                    mZoneId = item.id;
                    tvZoneName.setText(item.name);
                    //重新选择小区要清空房号、名字相关数据
                    tvHouseName.setText("");
                    etUserName.setText("");
                    tvUserIdentity.setText("");
                    houseType = "";
                    // Resetting to 0 makes save refuse until a house in the new community is
                    // picked.
                    mHouseId = 0;
                    if (mHousePopupWindow != null) {
                        mHousePopupWindow.setZoneId(mZoneId);
                        // Opens the house popup at once, so choosing a community leads straight
                        // into choosing a house.
                        mHousePopupWindow.showAtLocation(tvHouseName, Gravity.BOTTOM, 0, 0);
                    }
                }
            }
        });
    }

    @Override
    public void getActHouseInfoOfType(List<TV> houseTypes) {
        mHouseTypeList = houseTypes;
        if (pwHouseTypeWindow == null) {
            pwHouseTypeWindow = new OptionsPopupWindow(this);
        }
        ArrayList<String> houseTypeNames = new ArrayList<>();
        for (TV houseType : houseTypes) {
            houseTypeNames.add(houseType.text);
        }
        pwHouseTypeWindow.setPicker(houseTypeNames);
        pwHouseTypeWindow.setSelectOptions(0);
        pwHouseTypeWindow.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, int options4) {
                TV houseTypeItem = houseTypes.get(options1);
                if (houseTypeItem != null) {
                    houseType = houseTypeItem.value;
                    tvUserIdentity.setText(houseTypeItem.text);
                }
            }
        });
    }

    @OnClick(R.id.tv_zone_name)
    public void clickChooseZone(View view) {
        Utils.hideKeyBoard(this, view);
        // If the list has not arrived, this tap only re-requests it; the popup opens on a later
        // tap once the callback has run.
        if (mZoneList != null && pwZoneOptionsWindow != null) {
            pwZoneOptionsWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        } else {
            mContactInfoPersenter.getActZoneListOfRegister(mMobile);
        }
    }

    @OnClick(R.id.tv_house_name)
    public void clickChooseHouse(View view) {
        Utils.hideKeyBoard(this, view);
        // The house popup is scoped by community id, so without one the user is told to pick a
        // community first.
        if (mZoneId > 0) {
            mHousePopupWindow.setZoneId(mZoneId);
            mHousePopupWindow.showAtLocation(tvHouseName, Gravity.BOTTOM, 0, 0);
        } else {
            T.showShort("请先选择小区");
        }
    }

    @OnClick(R.id.tv_user_identity)
    public void clickChooseUserIdentity(View view) {
        Utils.hideKeyBoard(this, view);
        // The popup exists only after the identity types have loaded; until then a tap requests
        // them again.
        if (pwHouseTypeWindow != null) {
            pwHouseTypeWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        } else {
            mContactInfoPersenter.getActHouseInfoOfType();
        }
    }

    @OnClick(R.id.btn_save)
    public void clickSaveButton(View view) {
        // Checks run in order (community, house, name, identity), and the first failure shows a
        // toast and stops.
        if (mZoneId <= 0) {
            T.showShort("请先选择小区");
        } else if (mHouseId <= 0) {
            T.showShort("请先选择房号");
        } else {
            // Trimmed, so a name of only spaces counts as empty.
            String name = etUserName.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                T.showShort("请填写姓名");
            } else if (TextUtils.isEmpty(houseType)) {
                T.showShort("请选择身份");
            } else {
                Intent it = new Intent();
                it.putExtra("zone_id", mZoneId);
                it.putExtra("house_id", mHouseId);
                it.putExtra("name", name);
                it.putExtra("house_type", houseType);
                // Joins community and house with no separator, then a space and the name;
                // "Garden", "3-101" and "Wang" give "Garden3-101 Wang".
                it.putExtra("address", tvZoneName.getText().toString().trim() +
                        tvHouseName.getText().toString().trim() + " " +
                        etUserName.getText().toString().trim());
                setResult(RESULT_OK, it);
                finishwithAnim();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back; with swipe-back turned off in onCreate, saving is the exit
        // path shown here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter and closes any open popup before the activity is torn down.
        if (mContactInfoPersenter != null) {
            mContactInfoPersenter.onDestroy();
        }
        if (pwZoneOptionsWindow != null) {
            pwZoneOptionsWindow.dismiss();
        }
        if (pwHouseTypeWindow != null) {
            pwHouseTypeWindow.dismiss();
        }
        if (mHousePopupWindow != null) {
            mHousePopupWindow.dismiss();
        }
        super.onDestroy();
    }
}
