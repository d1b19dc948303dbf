/*
 * Shows and changes two privacy settings on one screen. initData fetches a list of setting
 * entries: entry 0 fills the private-letter row, and entry 1, when the list has exactly two
 * entries, fills and reveals the bag row. Each entry's button labels are copied into a string list
 * that feeds one shared bottom picker. The click handlers set isBag before opening the picker, so
 * the selection callback knows which button list to index and whether to post "CHAT" or "EXPRESS"
 * to postSetting. onCreate builds the label lists and the picker before the request starts,
 * because the response and the clicks both use them.
 */
package com.quadevio.aijiaxiaomei.ui.privacy;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.entitys.PrivacyEntity;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.widget.pickerview.OptionsPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivacyActivity extends BaseActivity {

    /**
     * Parsed server entries; only index 0 and index 1 are read.
     */
    private ArrayList<PrivacyEntity> mData;
    /**
     * Button lists and their label lists are kept in the same order, so a picker index maps
     * straight back to the button whose id is posted.
     */
    private List<PrivacyEntity.ButtonsEntity> privacyButtons;
    private List<PrivacyEntity.ButtonsEntity> bagButtons;
    private ArrayList<String> privacyData;
    private ArrayList<String> bagData;
    /**
     * A single picker serves both rows; isBag records which row opened it.
     */
    private OptionsPopupWindow popupWindow;

    @BindView(R.id.tv_private_content)
    TextView tvPrivateLetter;
    @BindView(R.id.tv_private_title)
    TextView tvPrivateTitle;
    @BindView(R.id.rl_private_letter)
    RelativeLayout rlPrivateLetter;

    @BindView(R.id.tv_bag_content)
    TextView tvBagSetting;
    @BindView(R.id.rl_bag_click)
    RelativeLayout rlBagClick;
    @BindView(R.id.tv_bag_title)
    TextView tvBagTitle;
    /**
     * Written by the two click handlers just before the picker is shown, and read when an option
     * is chosen.
     */
    private boolean isBag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        ButterKnife.bind(this);
        StatusBarUtils.setStatusBar(this);

        setSwipeBackEnable(false);
        // Assigned before initDataPicker and initData because both pass cxt to the objects they
        // create.
        cxt = this;
        // Created before initData because the response callback appends to these lists; if the
        // request fails they stay empty.
        privacyData = new ArrayList<>();
        bagData = new ArrayList<>();
        initTitle();
        initDataPicker();
        initData();

    }

    /**
     * 获取数据
     */
    private void initData() {
        // With no connection, only a toast is shown and nothing is requested.
        if (AppController.getInstance().isNetworkConnected()) {
            // 隐私设置 EXPRESS 是否接收快递提醒  CHAT 是否接收私信
            String url = StringUtils.urlMigrate("security/current.do?");
            VolleyManager.RequestGet(url, "security", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        String code = object.optString("code");
                        if (StringUtils.isResponseOK(code)) {
                            JSONArray array = object.optJSONArray("data");
                            Gson gson = new Gson();
                            mData = gson.fromJson(array.toString(), new TypeToken<List<PrivacyEntity>>() {
                            }.getType());
                            // A null or empty list leaves both rows as the layout defines them.
                            if (mData != null && mData.size() > 0) {
                                // The bag row is hidden first and shown again only when size is
                                // exactly 2; for example, one entry or three entries both leave it
                                // hidden.
                                rlBagClick.setVisibility(View.GONE);//接收快递不存在

                                PrivacyEntity entity = mData.get(0);
                                tvPrivateTitle.setText(entity.getText());
                                tvPrivateLetter.setText(entity.getValue());
                                //选择器项目
                                privacyButtons = entity.getButtons();
                                // Labels are added in button order, so label i in the picker is
                                // privacyButtons.get(i).
                                for (int i = 0; i < privacyButtons.size(); i++) {
                                    privacyData.add(privacyButtons.get(i).getValue());
                                }
                                //接收快递存在 判断是否需要显示
                                if (mData.size() == 2) {
                                    rlBagClick.setVisibility(View.VISIBLE);
                                    PrivacyEntity bagEntity = mData.get(1);
                                    tvBagTitle.setText(bagEntity.getText());
                                    tvBagSetting.setText(bagEntity.getValue());
                                    bagButtons = bagEntity.getButtons();
                                    for (int i = 0; i < bagButtons.size(); i++) {
                                        bagData.add(bagButtons.get(i).getValue());
                                    }
                                }

                            }
                        }
                    } catch (Exception e) {
                        // A missing "data" array makes array.toString() throw, which lands here,
                        // as does malformed JSON; the screen then keeps its layout text.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onMyError(VolleyError error) {
                    T.showShort("服务器开小差");
                }
            });
        } else {
            T.showShort("网络不给力");
        }
    }

    private void initTitle() {
        setLeftBack();
        setTitle("隐私设置");
    }

    /**
     * 处理选择器
     */
    private void initDataPicker() {
        popupWindow = new OptionsPopupWindow(cxt);
        popupWindow.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, int id) {
                // options1 is the index into whichever label list was last passed to setPicker;
                // picking the second bag label gives 1, so the id of bagButtons.get(1) is posted
                // as EXPRESS.
                if (isBag) {
                    PrivacyEntity.ButtonsEntity entity = bagButtons.get(options1);
                    tvBagSetting.setText(entity.getValue());
                    postSetting("EXPRESS", entity.getId());
                } else {
                    PrivacyEntity.ButtonsEntity entity = privacyButtons.get(options1);
                    // The row text changes right away and is not reverted if the server later
                    // reports failure.
                    postSetting("CHAT", entity.getId());
                    tvPrivateLetter.setText(entity.getValue());
                }
            }
        });
    }

    /**
     * 请求设置结果
     *
     * @param type 设置类型
     * @param id   选中的值
     */
    private void postSetting(String type, Integer id) {
        if (AppController.getInstance().isNetworkConnected()) {
            Map<String, String> params = new HashMap<>();
            params.put("type", type);
            params.put("id", String.valueOf(id));
            VolleyManager.RequestPost(StringUtils.urlMigrate("security/set.do?"),
                    "security_set", params, new VolleyInterface(cxt) {
                        @Override
                        public void onMySuccess(String result) {
                            try {
                                JSONObject object = new JSONObject(result);
                                String code = object.optString("code");
                                if (StringUtils.isResponseOK(code)) {
                                    // Only data == 1 counts as success; any other value, including
                                    // a missing field (optInt gives 0), shows the failure toast,
                                    // and a non-OK code shows nothing.
                                    if (object.optInt("data") == 1) {
                                        T.showShort("设置成功");
                                    } else {
                                        T.showShort("设置失败");
                                    }
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            T.showShort("服务器开小差");
                        }
                    });
        } else {
            T.showShort("网络不给力");
        }
    }


    @OnClick(R.id.rl_private_letter)
    public void clickChoosePeivacy(View view) {
        // Cleared so the selection callback indexes privacyButtons rather than bagButtons.
        isBag = false;
        popupWindow.setPicker(privacyData);
        // The picker always starts on the first option, not on the current setting.
        popupWindow.setSelectOptions(0);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

    }

    @OnClick(R.id.rl_bag_click)
    public void clickChooseBag(View view) {
        // The bag picker opens only after entry 1 has supplied its options.
        if (bagData.size() > 0) {
            isBag = true;
            popupWindow.setPicker(bagData);
            popupWindow.setSelectOptions(0);
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the pause call below so the analytics library records this screen's visible
        // time under one name.
        UMengUtils.setUMengActNameResume("隐私设置", PrivacyActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("隐私设置", PrivacyActivity.this);
    }
}
