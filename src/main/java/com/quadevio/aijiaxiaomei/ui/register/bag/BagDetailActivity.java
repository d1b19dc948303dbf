/*
 * Shows one parcel record and lets the user act on it. onCreate reads expressId, booleanShowButton
 * and status from the launching Intent, then runs two Volley GET requests: init fills the detail
 * views and the action buttons, and initAdvertiseData fills the banner. The buttons come from the
 * server, and onClick dispatches on each entry's id. Id 0 asks for confirmation and id 1 acts at
 * once; both send the request without a date. Id 2 opens a day/time-slot picker whose data getData
 * loads once and caches, and the picker listener passes the chosen date and configId to
 * operateBag. operateBag POSTs the shared `type` field, so each branch sets `type` first; on
 * success it broadcasts "bag_list" and closes the screen.
 */
package com.quadevio.aijiaxiaomei.ui.register.bag;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.AppManager;
import com.quadevio.aijiaxiaomei.data.entitys.bag.BagDetailEntity;
import com.quadevio.aijiaxiaomei.data.entitys.bag.BagTimeEntity;
import com.quadevio.aijiaxiaomei.data.entitys.home.AllDataEntity;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.ui.main.adapter.AdvertisIngAdapter;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.banner.lmbanner.LMBanners;
import com.quadevio.aijiaxiaomei.widget.banner.lmbanner.transformer.TransitionEffect;
import com.quadevio.aijiaxiaomei.widget.banner.lmbanner.utils.ScreenUtils;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogCall;
import com.quadevio.aijiaxiaomei.widget.dialog.MyDialog;
import com.quadevio.aijiaxiaomei.widget.pickerview.OptionsPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BagDetailActivity extends BaseProgressActivity implements View.OnClickListener {
    @BindView(R.id.tv_status)
    TextView tv_status;
    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.tv_company)
    TextView tv_company;
    @BindView(R.id.tv_employee)
    TextView tv_employee;
    @BindView(R.id.tv_phone)
    TextView tv_phone;
    @BindView(R.id.tv_code)
    TextView tv_code;
    @BindView(R.id.tv_size)
    TextView tv_size;
    @BindView(R.id.tv_address)
    TextView tv_address;
    @BindView(R.id.tv_mobile)
    TextView tv_mobile;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.btn_first)
    Button btn_first;
    @BindView(R.id.btn_second)
    Button btn_second;
    /**
     * Holds the two action buttons and is visible only when the Intent's booleanShowButton equals
     * 1.
     */
    @BindView(R.id.li_bottom)LinearLayout li_bottom;
    @BindView(R.id.xbanner)
    LMBanners mAdBanner;
    /**
     * expressId identifies the parcel in every request. type is the operation code that operateBag
     * sends, and onClick assigns it just before each operateBag call.
     */
    private int expressId,booleanShowButton,type;
     /**
      * Optional status text from the Intent; when it is empty, init shows the server's statusStr
      * instead.
      */
     private String status;
     /**
      * Raw slot data from getData. It stays index-aligned with OptionDateListDay and
      * OptionDateListhours, and the picker listener depends on that alignment to look up configId.
      */
     private ArrayList<BagTimeEntity> mTimeData;
    /**
     * Server-supplied actions. onClick reads index 0 or 1, and init only attaches click listeners
     * after this list is assigned.
     */
    private List<BagDetailEntity.Buttontab> buttons;
    /**
     * 选择时间段
     */
    private OptionsPopupWindow popupWindow;
    /**
     * Day labels for the picker's first column. The list starts empty, and onClick uses that
     * emptiness to decide whether getData must fetch slots first.
     */
    private ArrayList<String> OptionDateListDay = new ArrayList<String>();
    /**
     * Hour labels for each day; outer index i holds the slots of OptionDateListDay.get(i).
     */
    private ArrayList<ArrayList<String>> OptionDateListhours = new ArrayList<>();

    /**
     * Static handle to the live screen: set in onCreate and reset to null in onDestroy.
     */
    public static BagDetailActivity instance = null;

    /**
     * Order matters here. Views are bound before li_bottom is touched, and cxt is set before any
     * request or dialog uses it. initDataPicker runs before init so that popupWindow exists by the
     * time a button can be clicked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bag_detail);
        ButterKnife.bind(this);
        cxt = this;
        instance = this;
        StatusBarUtils.setStatusBar(this);
        AppManager.getAppManager().addActivity(cxt);
        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing, and that 0 is still sent as the expressId query
        // value.
        expressId = intent.getIntExtra("expressId",0);
        booleanShowButton = intent.getIntExtra("booleanShowButton",0);
        status = intent.getStringExtra("status");
        // For example, booleanShowButton 1 shows the bottom bar, while 0 or a missing extra
        // (default 0) hides it.
        if (booleanShowButton == 1){
            li_bottom.setVisibility(View.VISIBLE);
        }else{
            li_bottom.setVisibility(View.GONE);
        }
        initTitle();
        //选择时间段
        initDataPicker();
        init();
        initAdvertiseData();
    }

    /**
     * Requests ads for the EXPRESS_DETAIL location with the stored mobile number, then Gson-parses
     * data.list into AllDataEntity items. A non-empty list shows the banner and builds it; an
     * empty or null list hides it. A non-OK code leaves the banner as it was.
     */
    private void initAdvertiseData() {
        if (AppController.getInstance().isNetworkConnected()) {
            String url =
                    StringUtils.urlMigrate("advertising/getAdvertisingNotFromHomeV2.do?location="
                            + "EXPRESS_DETAIL" + "&mobile=" + AppConfig.getInstance()
                            .getMobile());
            VolleyManager.RequestGet(url, "bag_detail", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        if (StringUtils.isResponseOK(code)) {
                            JSONObject object = jsonObject.optJSONObject("data");
                            String listString = object.optString("list");
                            Gson gson = new Gson();
                            ArrayList<AllDataEntity> advertList = gson.fromJson(listString,
                                    new TypeToken<List<AllDataEntity>>() {}.getType());
                            if (advertList != null && advertList.size() != 0) {
                                mAdBanner.setVisibility(View.VISIBLE);
                                initBanner(advertList);
                            } else {
                                mAdBanner.setVisibility(View.GONE);
                            }
                        }
                        // Reached for OK and non-OK codes alike; only a parsing exception goes to
                        // setFailed instead.
                        dismiss();
                    } catch (Exception e) {
                        setFailed();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    L.d("error", error.toString());
                    L.d(error.getMessage());
                    T.showShort("服务器开小差");
                }
            });
        } else {
            // Posts the offline message to the UI thread; no request is made.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }
    /**
     * Fixes the banner height at 80dp, scrolls horizontally with looping and auto-play (800 ms
     * transition, 4000 ms per image), and centres the dots at the bottom. A null or empty list
     * falls back to a single built-in drawable.
     */
    private void initBanner(final List<AllDataEntity> list) {
        mAdBanner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils
                .dip2px(this, 80)));
        mAdBanner.setIsGuide(false);
        mAdBanner.setAutoPlay(true); //设置是否需要自动滚动
        mAdBanner.setVertical(false);
        mAdBanner.setScrollDurtion(800); //设置滚动速度
        mAdBanner.setCanLoop(true);
        mAdBanner.setIndicatorBottomPadding(15); //设置距离底部多少距离
        mAdBanner.setIndicatorWidth(5); //设置导航点多大
        mAdBanner.setHoriZontalTransitionEffect(TransitionEffect.Default); //设置动画
        mAdBanner.setDurtion(4000); //设置图片停留时间
        // Dots are hidden when only one page can be shown. A one-item list hides them, and so does
        // null, since the fallback list then also has one item.
        if (list == null || list.size() == 1) {
            mAdBanner.hideIndicatorLayout();
        }
        //设置图片的点
        mAdBanner.setIndicatorPosition(LMBanners.IndicaTorPosition.BOTTOM_MID);
        if (list != null && list.size() > 0) {
            mAdBanner.setAdapter(new AdvertisIngAdapter(cxt), list);
        } else {
            List<AllDataEntity> defaultList = new ArrayList<>();
            AllDataEntity allDataEntity = new AllDataEntity();
            allDataEntity.resId = R.drawable.iv_banner_first;
            defaultList.add(allDataEntity);
             mAdBanner.setAdapter(new AdvertisIngAdapter(cxt), defaultList);
        }
    }

    private void initTitle() {
         setTitle("运单信息");
        setLeftBack();
    }

    /**
     * Maps the picker's first index to a day and the second to a slot within that day. For
     * example, options1=1 and options2=0 send the second day's label plus the configId of that
     * day's first slot. The result is correct only because getData builds OptionDateListDay and
     * mTimeData from the same list in the same order.
     */
    private void initDataPicker() {
        popupWindow = new OptionsPopupWindow(cxt);
        popupWindow.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, int which) {
                String daytime = OptionDateListDay.get(options1); //将日期传回
                BagTimeEntity time = mTimeData.get(options1);
                List<BagTimeEntity.TimesEntity> timesEntities = time.getTimes();
                BagTimeEntity.TimesEntity timesEntity = timesEntities.get(options2);
                int configId = timesEntity.getConfigId();
                operateBag(daytime,configId);
            }
        });
    }

    /**
     * Fetches the parcel detail. On an OK code it fills every text view and sets up the buttons.
     * dismiss runs after any parsed response, while a parsing exception or a network error calls
     * setFailed. When offline, only a message appears.
     */
    public void init() {
        if (AppController.getInstance().isNetworkConnected()) {
            String url = StringUtils.urlMigrate("v2/express/detail.do?expressId="+expressId);
            VolleyManager.RequestGet(url, "bag_detail", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        final JSONObject json = new JSONObject(result);
                        final String code = json.optString("code");
                        if (StringUtils.isResponseOK(code)) {
                            JSONObject data = json.optJSONObject("data");
                            Gson gson = new Gson();
                            final BagDetailEntity entity =gson.fromJson(data.toString(), BagDetailEntity.class);
                            tv_company.setText(entity.getExpressCompany());
                            tv_employee.setText(entity.getExpressUser());
                            tv_phone.setText(entity.getExpressMobile());
                            // The call dialog uses the courier number captured from this response,
                            // not the current text of the view.
                            tv_phone.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final DialogCall dialogCall = new DialogCall(cxt, "拨打快递员电话!", entity.getExpressMobile());
                                    dialogCall.show();
                                }
                            });
                            tv_code.setText(entity.getExpressNum());
                            tv_size.setText(entity.getExpressSize());
                            tv_address.setText(entity.getHouseCode());
                            tv_mobile.setText(entity.getOwnerMobile());
                            tv_name.setText(entity.getOwnerName());
                            // A non-empty status from the Intent takes priority over the server's
                            // status string.
                            tv_status.setText(StringUtils.isEmpty(status) ? entity.getStatusStr() : status);
                            tv_time.setText(entity.getArriveTime());

                            // Both buttons start hidden, so a null or empty buttons list leaves no
                            // action visible.
                            btn_first.setVisibility(View.GONE);
                            btn_second.setVisibility(View.GONE);

                            buttons = entity.getButtons();
                            if (buttons != null && buttons.size() > 0) {
                                btn_first.setVisibility(View.GONE);
                                btn_second.setVisibility(View.GONE);
                                // With one entry, btn_first gets a blue background and white text.
                                // With two or more, both buttons keep their layout style and
                                // entries after the second are ignored; for example, three entries
                                // show only the first two.
                                if (buttons.size() == 1) {
                                    btn_first.setVisibility(View.VISIBLE);
                                    btn_first.setText(buttons.get(0).getButtonName());
                                    btn_first.setOnClickListener(BagDetailActivity.this);
                                    btn_first.setTextColor(Color.parseColor("#ffffff"));
                                    btn_first.setBackgroundResource(R.drawable.click_style_blue);

                                } else {
                                    btn_first.setVisibility(View.VISIBLE);
                                    btn_first.setText(buttons.get(0).getButtonName());
                                    btn_first.setOnClickListener(BagDetailActivity.this);
                                    btn_second.setVisibility(View.VISIBLE);
                                    btn_second.setText(buttons.get(1).getButtonName());
                                    btn_second.setOnClickListener(BagDetailActivity.this);
                                }
                            }
                        }
                       dismiss();
                    } catch (Exception e) {
                        setFailed();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    L.d("error", error.toString());
                    L.d(error.getMessage());
                    T.showShort("服务器开小差");
                    setFailed();
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    /**
     * Sends the operation as form parameters: ids is expressId and type is the current field
     * value. configId is left out when it is -1, and date is left out when daytime is empty.
     * Actions 0 and 1 pass ("", -1), so they send only ids and type; action 2 passes the picked
     * date and slot.
     */
    private void operateBag(String daytime,int  configId) {
        if (AppController.getInstance().isNetworkConnected()) {
            String url = StringUtils.urlMigrate("v3/express/operator.do");
            Map<String, String> param = new HashMap<>();
            param.put("ids",expressId+"");
            param.put("type",type+"");
            if (configId != -1){
                param.put("configId",configId+"");
            }
            if (StringUtils.isNotEmpty(daytime)){
                param.put("date",daytime);
            }

            VolleyManager.RequestPost(url, "operrate_bag",param , new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        final JSONObject json = new JSONObject(result);
                        final String code = json.optString("code");
                        // On success it shows the server message, sends the "bag_list" broadcast
                        // and closes the screen with finishwithAnim.
                        if (StringUtils.isResponseOK(code)) {
                            String msg = json.optString("msg");
                            final MyDialog myDialog = new MyDialog(cxt, R.style.MyDialogNew);
                            myDialog.setTitle("提示");
                            myDialog.setMessage(msg);
                            myDialog.setYesOnclickListener("确定", new MyDialog.onYesOnclickListener() {
                                @Override
                                public void onYesOnclick() {
                                    myDialog.dismiss();
                                }
                            });
                            myDialog.show();
                            Utils.sendBroadcast(cxt,"bag_list");
                            finishwithAnim();

                        }else{
                            String msg = json.optString("msg");
                            final MyDialog myDialog = new MyDialog(cxt, R.style.MyDialogNew);
                            myDialog.setTitle("提示");
                            myDialog.setMessage(msg);
                            myDialog.setYesOnclickListener("确定", new MyDialog.onYesOnclickListener() {
                                @Override
                                public void onYesOnclick() {
                                    myDialog.dismiss();
                                }
                            });
                            myDialog.show();

                        }
                    } catch ( Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    T.showShort("服务器开小差");
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }

    }

    /**
     * Loads the selectable days and time slots. It rebuilds the two label lists from mTimeData,
     * loads them into the picker with the first day and slot preselected, and opens the picker at
     * the bottom of the window containing view. If the list comes back empty, a message appears
     * instead. A non-OK code does nothing.
     */
    private void getData(final View view) {
        if (AppController.getInstance().isNetworkConnected()) {
            String url = StringUtils.urlMigrate("v2/express/chooseDate.do?");
            VolleyManager.RequestGet(url, "bag_date", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        final JSONObject json = new JSONObject(result);
                        final String code = json.optString("code");
                        if (StringUtils.isResponseOK(code)) {
                            JSONArray data = json.optJSONArray("data");
                            Gson gson = new Gson();
                            mTimeData = gson.fromJson(data.toString(), new TypeToken<List<BagTimeEntity>>() {}.getType());
                            if (mTimeData != null && mTimeData.size()>0) {
                                // Clearing first keeps the label lists index-aligned with the
                                // newly assigned mTimeData and stops a second fetch from appending
                                // duplicates.
                                OptionDateListDay.clear();
                                OptionDateListhours.clear();
                                for (BagTimeEntity timeEntity:mTimeData){
                                    OptionDateListDay.add(timeEntity.getDate());
                                    ArrayList<String> hours = new ArrayList<String>();
                                    List<BagTimeEntity.TimesEntity> timesEntityList = timeEntity.getTimes();
                                    // Slot labels keep the server's order, so picker index
                                    // options2 matches getTimes().get(options2).
                                    for (BagTimeEntity.TimesEntity time:timesEntityList){
                                        hours.add(time.getTime());
                                    }
                                    OptionDateListhours.add(hours);
                                }
                                //选择时间段
                                popupWindow.setPicker(OptionDateListDay, OptionDateListhours, true);
                                // 设置默认选中的项目
                                popupWindow.setSelectOptions(0, 0);
                                // 显示
                                popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                            }else{
                                T.showShort("无法获取时间段信息");
                            }
                        }
                    } catch ( Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    T.showShort("服务器开小差");
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same page label is passed on resume and pause, so the two calls pair up.
        UMengUtils.setUMengActNameResume("运单信息",this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("运单信息",this);
    }

    /**
     * Undoes onCreate's registrations: it clears the static handle, removes the screen from
     * AppManager and drops cxt.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        AppManager.getAppManager().removeActivity(cxt);
        cxt = null;
    }

    /**
     * Back goes through the same animated finish used after a successful operation.
     */
    @Override
    public void onBackPressed() {
        finishwithAnim();
    }

    /**
     * Picks a button entry by position (btn_first is 0, btn_second is 1) and switches on that
     * entry's server id. For id 2, slots cached by an earlier getData reopen the picker without a
     * network call; otherwise getData fetches them and then shows the picker.
     */
    @Override
    public void onClick(View view) {
        BagDetailEntity.Buttontab buttontab = null;
        if (view.getId() == R.id.btn_first){
            buttontab = buttons.get(0);
        }else if (view.getId() == R.id.btn_second){
            buttontab = buttons.get(1);
        }
        int id = buttontab.getId();
        switch (id){
            case 0:
                final MyDialog myDialog = new MyDialog(cxt,R.style.MyDialogNew);
                myDialog.setTitle("提示");
                myDialog.setMessage("尊敬的业主，您确定要取消快递上门服务么？");
                myDialog.setYesOnclickListener("确定", new MyDialog.onYesOnclickListener() {
                    @Override
                    public void onYesOnclick() {
                        // type is set only after the user confirms, so tapping the other choice
                        // sends nothing.
                        type = 0;
                        operateBag("",-1);
                        myDialog.dismiss();
                    }
                });
                myDialog.setNoOnclickListener("取消", new MyDialog.onNoOnclickListener() {
                    @Override
                    public void onNoClick() {

                        myDialog.dismiss();
                    }
                });
                myDialog.show();
                break;
            case 1:
                    type = 1;
                    operateBag("",-1);
                break;
            case 2:
                type = 2;
                // Once filled, the cached slots are reused for the rest of this screen's life and
                // are never fetched again.
                if (OptionDateListDay.size() > 0) {
                    //选择时间段
                    popupWindow.setPicker(OptionDateListDay, OptionDateListhours, true);
                    // 设置默认选中的项目
                    popupWindow.setSelectOptions(0, 0);
                    // 显示
                    popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                }else{
                    getData(view);
                }
                break;
        }
    }
}
