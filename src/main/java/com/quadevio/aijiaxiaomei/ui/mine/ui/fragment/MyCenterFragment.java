/*
 * Builds the "my" tab: a header with avatar, name and zone, counters for orders, parcels and
 * coupons, rows for house, car and payment, a bottom bar, and a grid of menu tabs sent by the
 * server. initView reads the cached verification status, sets up pull-to-refresh, starts the first
 * fetch and binds the adapter. That fetch and every pull refresh go through initData, and showData
 * pushes the parsed response into the views. The list beans is shared with the adapter and
 * refilled in place. Most navigation handlers first call isStatus, which blocks the action and
 * prompts the user while the status is 1 or below.
 */
package com.quadevio.aijiaxiaomei.ui.mine.ui.fragment;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.entitys.base.Result;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.activi.ActiviMyOrderListActivity;
import com.quadevio.aijiaxiaomei.ui.appraisal.AppraisalCenterActivity;
import com.quadevio.aijiaxiaomei.ui.coupon.CouponListActivity;
import com.quadevio.aijiaxiaomei.ui.main.MainActivity;
import com.quadevio.aijiaxiaomei.ui.mine.bean.MyCenterBean;
import com.quadevio.aijiaxiaomei.ui.mine.bean.UsersMenuForMyTabDTO;
import com.quadevio.aijiaxiaomei.ui.mine.ui.activity.MyCenterActivity;
import com.quadevio.aijiaxiaomei.ui.mine.ui.adapter.UsersMenuForMyTabDTOAdapter;
import com.quadevio.aijiaxiaomei.ui.neib.NeibCircleActivity;
import com.quadevio.aijiaxiaomei.ui.neib.NeibMsgActivity;
import com.quadevio.aijiaxiaomei.ui.other.CallActivity;
import com.quadevio.aijiaxiaomei.ui.payment.activity.HouseInfoActivity;
import com.quadevio.aijiaxiaomei.ui.payment.activity.PaymentRecordActivity;
import com.quadevio.aijiaxiaomei.ui.payment.fragment.BaseFragment;
import com.quadevio.aijiaxiaomei.ui.payment.view.RoundAngleImageView;
import com.quadevio.aijiaxiaomei.ui.privacy.PrivacyActivity;
import com.quadevio.aijiaxiaomei.ui.register.NewLoginActivity;
import com.quadevio.aijiaxiaomei.ui.register.bag.BagListActivity;
import com.quadevio.aijiaxiaomei.ui.release.ReleaseActivity;
import com.quadevio.aijiaxiaomei.ui.sunlight.SunlightActivity;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogConfirm;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the adapter's item listener, so taps on the tab grid arrive in
 * onItemViewClick.
 */
public class MyCenterFragment extends BaseFragment implements UsersMenuForMyTabDTOAdapter.OnItemViewClickListener{
    @BindView(R.id.pts_list)
    RecyclerView ptsList;
    @BindView(R.id.layout_payment)
    RelativeLayout layoutPayment;
    @BindView(R.id.layout_order)
    RelativeLayout layoutOrder;
    @BindView(R.id.layout_kuaidi)
    RelativeLayout layoutKuaidi;
    @BindView(R.id.layout_coupon)
    RelativeLayout layoutCoupon;
    @BindView(R.id.layout_car_info)
    RelativeLayout layoutCarInfo;
    @BindView(R.id.layout_house_info)
    RelativeLayout layoutHouseInfo;
    @BindView(R.id.btn_test)
    TextView btnTest;
    @BindView(R.id.tv_payment)
    TextView tvPayment;
    @BindView(R.id.tv_order)
    TextView tvOrder;
    @BindView(R.id.tv_kuaidi)
    TextView tvKuaidi;
    @BindView(R.id.tv_coupon)
    TextView tvCoupon;
    @BindView(R.id.tv_car_info)
    TextView tvCarInfo;
    @BindView(R.id.tv_house_into)
    TextView tvHouseInto;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_village_name)
    TextView tvVillageName;
    @BindView(R.id.tv_order_num)
    TextView tvOrderNum;
    @BindView(R.id.tv_kuaidi_num)
    TextView tvKuaidiNum;
    @BindView(R.id.tv_coupon_num)
    TextView tvCouponNum;
    @BindView(R.id.iv_car_info)
    ImageView ivCarInfo;
    @BindView(R.id.iv_payment)
    ImageView ivPayment;
    @BindView(R.id.iv_house_info)
    ImageView ivHouseInfo;
    @BindView(R.id.layout_my_info)
    RelativeLayout layoutMyInfo;
    @BindView(R.id.user_avtar)
    RoundAngleImageView userAvtar;
    @BindView(R.id.x_refresh_view)
    XRefreshView xRefreshView;
    @BindView(R.id.line_modify)
    RelativeLayout lineModify;
    @BindView(R.id.line_index)
    LinearLayout lineIndex;
    @BindView(R.id.rl_sunlight_property)
    LinearLayout rlSunlightProperty;
    @BindView(R.id.rl_release)
    LinearLayout rlRelease;
    @BindView(R.id.line_circle)
    LinearLayout lineCircle;
    @BindView(R.id.line_home)
    LinearLayout lineHome;
    @BindView(R.id.layout_three) LinearLayout layoutThree;

    /**
     * Handed to the adapter at construction; showData clears and refills this same instance
     * instead of replacing it, so notifyDataSetChanged is enough for the adapter to see new tabs.
     */
    private List<UsersMenuForMyTabDTO> beans = new ArrayList<>();
    /**
     * Created in initView after initData has already been started; showData relies on it to redraw
     * the grid.
     */
    private UsersMenuForMyTabDTOAdapter mAdapter;
    /**
     * Static, so the value outlives a single fragment instance: restored into the refresh header
     * in initXRefreshView and updated after each pull refresh.
     */
    protected static long lastRefreshTime;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_my_center;
    }

    /**

     * 初始化布局

     */

    @Override
    public void initView() {
        // Must be read before initData and before any click, because isStatus gates on this cached
        // copy; it is read only here, so a status change is seen only after initView runs again.
        status = AppConfig.getInstance().getStatus();
        //下拉刷新组件
        initXRefreshView();
        // The first load starts here because auto refresh is turned off in initXRefreshView; for a
        // user with status 1 or below this call shows the gate's dialog or toast right away.
        initData();
        mAdapter = new UsersMenuForMyTabDTOAdapter(beans, mActivity);
        mAdapter.setOnItemViewClickListener(this);
        ptsList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // One listener serves all five bottom-bar items and dispatches on the view id.
        lineIndex.setOnClickListener(homeclick);
        rlSunlightProperty.setOnClickListener(homeclick);
        rlRelease.setOnClickListener(homeclick);
        lineCircle.setOnClickListener(homeclick);
        lineHome.setOnClickListener(homeclick);
        // With this tag, the circle entry, the order, coupon and parcel rows and layoutThree are
        // hidden; any other tag makes all of them visible.
        if(AppConfig.getInstance().getUserTag().equals("yincangugc")){
            lineCircle.setVisibility(View.GONE);
            layoutOrder.setVisibility(View.GONE);
            layoutCoupon.setVisibility(View.GONE);
            layoutKuaidi.setVisibility(View.GONE);
            layoutThree.setVisibility(View.GONE);
        }else{
            lineCircle.setVisibility(View.VISIBLE);
            layoutOrder.setVisibility(View.VISIBLE);
            layoutCoupon.setVisibility(View.VISIBLE);
            layoutKuaidi.setVisibility(View.VISIBLE);
            layoutThree.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Bottom-bar handler; the sunlight, release and circle cases call isStatus first and return
     * without navigating when it blocks.
     */
    View.OnClickListener homeclick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.line_index:
                    // Brings an existing MainActivity to the front instead of stacking a new one,
                    // then opens it through Utils.gotoActWithAniZero.
                    Intent intent = new Intent(mActivity, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    Utils.gotoActWithAniZero(mActivity, intent);
                    break;
                case R.id.rl_sunlight_property:
                    if (isStatus()) {
                        return;
                    }
                    Intent in = new Intent(mActivity, SunlightActivity.class);
                    mActivity.startActivity(in);
                    break;
                case R.id.rl_release:
                    if (isStatus()) {
                        return;
                    }
                    Intent inn = new Intent(mActivity, ReleaseActivity.class);
                    mActivity.startActivity(inn);
                    break;
                case R.id.line_circle:
                    if (isStatus()) {
                        return;
                    }
                    // Passes the user id and the stored zone_id so the circle screen opens for the
                    // current user's zone, again reordering an existing instance to the front.
                    Intent inna = new Intent(mActivity, NeibCircleActivity.class);
                    inna.putExtra("uid", AppConfig.getInstance().getUid());
                    inna.putExtra("zid", AppConfig.getInstance().getKeyInt("zone_id"));
                    inna.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    Utils.gotoActWithAniZero(mActivity, inna);
                    break;
                 case R.id.line_modify:  //跳转修改住户信息框界面
                     startActivity(new Intent(mActivity, HouseInfoActivity.class));
                     startAnim();
                break;
            }

        }
    };

    /**
     * 停止刷新事件
     */
    private void stopLoading() {
        // Ends both the load-more and the refresh states; every branch of initData that sends a
        // request or finds no network calls this, so the pull header does not stay in its
        // refreshing state.
        xRefreshView.stopLoadMore();
        xRefreshView.stopRefresh(true);
    }
    /**
     * Copies one parsed response into the views. Texts fall back to an empty string and counters
     * to "0" when a field is null: an orders block with name "订单" and no corner mark shows "订单"
     * and "0". When a whole block such as orders is null, its views keep what they showed before.
     */
    private void showData(MyCenterBean bean){
        //头像显示
        GlideUtils.loadImage(mActivity, bean.getAvatar(), userAvtar);
        tvName.setText(bean.getName() != null ? bean.getName() : "");
        tvVillageName.setText(bean.getZoneName() != null ? bean.getZoneName() : "");
        if (bean.getOrders() != null) {
            tvOrderNum.setText(bean.getOrders().getCornerMark() != null ? String.valueOf(bean.getOrders().getCornerMark()) : "0");
            tvOrder.setText(bean.getOrders().getName() != null ? bean.getOrders().getName() : "");
        }
        if (bean.getExpress() != null){
            tvKuaidiNum.setText(bean.getExpress().getCornerMark() != null ? String.valueOf(bean.getExpress().getCornerMark()) : "0");
            tvKuaidi.setText(bean.getExpress().getName() != null ? bean.getExpress().getName() : "");
        }
        if (bean.getCoupon() != null){
            tvCouponNum.setText(bean.getCoupon().getCornerMark() != null ? String.valueOf(bean.getCoupon().getCornerMark()) : "0");
            tvCoupon.setText(bean.getCoupon().getName() != null ? bean.getCoupon().getName() : "");
        }
        if (bean.getHouseInfo() != null){
           //住户信息
            tvHouseInto.setText(bean.getHouseInfo().getName() != null ? bean.getHouseInfo().getName() : "");
            GlideUtils.loadImage(mActivity, bean.getHouseInfo().getIconUrl(), ivHouseInfo);
        }
        // A missing car block hides the whole car row instead of leaving it blank.
        if (bean.getCarInfo() != null){
            tvCarInfo.setText(bean.getCarInfo().getName() != null ? bean.getCarInfo().getName() : "");
            GlideUtils.loadImage(mActivity, bean.getCarInfo().getIconUrl(), ivCarInfo);
        }else {
            layoutCarInfo.setVisibility(View.GONE);
        }
        if (bean.getPayment() != null){
            tvPayment.setText(bean.getPayment().getName() != null ? bean.getPayment().getName() : "");
            GlideUtils.loadImage(mActivity, bean.getPayment().getIconUrl(), ivPayment);
        }
        // The list is cleared before it is refilled, so a null or empty tab list from the server
        // empties the grid instead of keeping the old tabs.
        beans.clear();
        if (bean.getTabs()!=null && bean.getTabs().size()!=0){
            if(AppConfig.getInstance().getUserTag().equals("yincangugc")){
                List<UsersMenuForMyTabDTO> datas=bean.getTabs();
                // removeIf needs API level 24, so on older devices the "我的帖子" tab stays even for
                // this tag. The removal also changes the list held by the parsed bean.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    datas.removeIf(dto->dto.getName().equals("我的帖子"));
                }
                beans.addAll(datas);
            }else{
                beans.addAll(bean.getTabs());
            }
        }
        // Runs even when nothing was added, so a cleared list is redrawn empty.
        mAdapter.notifyDataSetChanged();
    }

    /**

     * 初始化XRefreshView设置

     */

    private void initXRefreshView() {
        //设置是否可以下拉刷新
        xRefreshView.setPullRefreshEnable(true);
        //设置是否可以上拉加载
        xRefreshView.setPullLoadEnable(false);
        // Loads the time kept in the static field, so the header can show the previous refresh
        // time after the fragment is rebuilt.
        xRefreshView.restoreLastRefreshTime(lastRefreshTime);
        xRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        // No automatic refresh on attach; initView's own call to initData provides the first load.
        xRefreshView.setAutoRefresh(false);
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            //下拉刷新
            @Override
            public void onRefresh(boolean isPullDown) {
                // A pull repeats the full request; the request callbacks then call stopLoading to
                // end the refresh animation.
                initData();
                // Saved into the static field so the next instance can restore it in
                // initXRefreshView.
                lastRefreshTime = xRefreshView.getLastRefreshTime();
            }
        });
    }

    /**
     * 设置数据
     */
    private void initData() {
        // A blocked user gets the gate's dialog or toast and no request is sent; this return also
        // skips stopLoading.
        if (isStatus()){
            return;
        }
        // Without a network connection no request is made; the toast and stopLoading are posted
        // with runOnUiThread.
        if (AppController.getInstance().isNetworkConnected()) {
            String url = StringUtils.urlMigrate("consumerHome/myTabMenuV2.do");
            VolleyManager.RequestGet(url, "my_center", new VolleyInterface(mActivity) {
                @Override
                public void onMySuccess(String result) {
                    // The TypeToken keeps the generic argument, so Gson builds a Result whose data
                    // field is a MyCenterBean and not a generic map.
                    Type type = new TypeToken<Result<MyCenterBean>>() {}.getType();
                    Result<MyCenterBean> bean = new Gson().fromJson(result, type);
                    // Only this exact code is handled as success; any other code shows the
                    // server's msg and leaves the views unchanged.
                    if (bean.code.equals("111111")) {
                        MyCenterBean data = bean.data;
                        showData(data);
                    } else {
                        T.showShort(bean.msg);
                    }
                    // Reached only after a response is parsed. The error callback below makes its
                    // own call.
                    stopLoading();
                }
                @Override
                public void onMyError(VolleyError error) {
                    // Network or server failure: a generic toast, with no retry, and the views
                    // stay as they were.
                    T.showShort("服务器开小差了");
                    stopLoading();
                }
            });
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                    stopLoading();
                }
            });
        }
    }

    /**
     * ButterKnife binds these seven rows to onClickView.
     */
    @OnClick({
            R.id.layout_payment,
            R.id.layout_order,
            R.id.layout_coupon,
            R.id.layout_kuaidi,
            R.id.layout_my_info,
            R.id.layout_house_info,
            R.id.layout_car_info
    })
    public void onClickView(View view) {
        // Order, coupon and parcel go through the isStatus gate; payment, my info, house info and
        // car info do not.
        switch (view.getId()) {
            //按钮组转跳
            case R.id.layout_payment:
            {   //缴费记录
                startActivity(new Intent(mActivity, PaymentRecordActivity.class));
                mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
            break;
            case R.id.layout_order:
            {   //我的订单
                if (isStatus()){
                    return;
                }
                startActivity(new Intent(mActivity, ActiviMyOrderListActivity.class));
                mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
            break;
            case R.id.layout_coupon:{
                if (isStatus()){
                    return;
                }
                //优惠券
                startActivity(new Intent(mActivity, CouponListActivity.class));
                mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
            break;
            case R.id.layout_kuaidi:{
                // The analytics event is logged before the gate, so taps by blocked users are
                // counted too.
                MobclickAgent.onEvent(mActivity, "mine_func_post_click");
                if (isStatus()){
                    return;
                }
                //快递包裹
                startActivity(new Intent(mActivity, BagListActivity.class).putExtra("uid",AppConfig.getInstance().getUid()));
                mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
            break;
            case R.id.layout_my_info:
                //个人设置
                ((MyCenterActivity)mActivity).change2MycenterSetting();
                break;
                case R.id.layout_house_info: //跳转住房信息编辑界面
                    startActivity(new Intent(mActivity,HouseInfoActivity.class));
                    startAnim();
                    break;
                case R.id.layout_car_info:
                    // The car row opens nothing; it only shows an under-construction toast.
                    T.showShort("建设中，敬请期待");
                    break;
        }
    }


    /**
     * Starts at 0 but is overwritten in initView with the value from AppConfig before any handler
     * uses it.
     */
    private int status = 0;

    // 0: 未认证，弹出认证对话框；1: 认证中
    private boolean isStatus(){
        // Any value of 1 or below blocks the caller: 0 opens the confirm dialog for the current
        // uid, and every other such value, including negatives, shows the pending toast. A value
        // of 2 or more returns false and lets the action continue.
        if (status <= 1){
            if (status == 0){
                new DialogConfirm(mActivity, AppConfig.getInstance().getUid()).show();
            } else {
                T.showShort("认证中，请耐心等待");
            }
            return true;
        }
        return false;
    }

    @Override
    public void onItemViewClick(View view, int position) {
        // Dispatches on the tab's server id, not its position, so a new tab order from the server
        // keeps each tab's action; ids without a case do nothing.
        switch (beans.get(position).getId()) {
            case 9:{
                //事件统计
                MobclickAgent.onEvent(mActivity, "mine_func_inandout_click");
                if (isStatus()){
                    return;
                }
                Intent intent = new Intent(mActivity, AppraisalCenterActivity.class);
                intent.putExtra("uid", AppConfig.getInstance().getUid());
                // Ids 9 and 8 open the same screen and differ only in this type extra, 0 here and
                // 2 below; id 7 sends no type at all.
                intent.putExtra("type", 0);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
            break;
            case 8:
            {
                MobclickAgent.onEvent(mActivity, "mine_func_thing_click");
                // Unlike ids 9 and 7, this entry is not gated by isStatus.
                Intent intent = new Intent(mActivity, AppraisalCenterActivity.class);
                intent.putExtra("uid", AppConfig.getInstance().getUid());
                intent.putExtra("type", 2);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
            break;
            case 7: //我要评价
            {
                MobclickAgent.onEvent(mActivity, "mine_func_complain_click");
                if (isStatus()){
                    return;
                }
                Intent intent = new Intent(mActivity, AppraisalCenterActivity.class);
                intent.putExtra("uid", AppConfig.getInstance().getUid());
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
                   break;
            case 10:
            {
                MobclickAgent.onEvent(mActivity, "mine_func_mine_head_click");
                // Not gated; the user id is passed so the message screen opens for the current
                // user.
                Intent intent = new Intent(mActivity, NeibMsgActivity.class);
                intent.putExtra("uid", AppConfig.getInstance().getUid());
                mActivity.startActivity(intent);
            }
                   break;
            case 11: { //未登录时跳转登录界面

                if (isStatus()){
                    return;
                }

                // Once past the gate, a positive uid opens the call screen and any other uid opens
                // the login screen.
                if (AppConfig.getInstance().getUid()>0) {
                    Intent intenta = new Intent(mActivity, CallActivity.class);
                    Utils.gotoActWithAni(mActivity, intenta);
                }
                else {
                    Intent intent = new Intent(mActivity, NewLoginActivity.class);
                    Utils.gotoActWithAni(mActivity, intent);
                }
            }
                break;

            case 12: { //隐私政策
            // Ungated, and it uses getActivity() instead of the mActivity field used everywhere
            // else.
            MobclickAgent.onEvent(getActivity(), "mine_func_privite_click");
            startActivity(new Intent(getActivity(), PrivacyActivity.class));
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);}
            break;

        }
    }
}
