/*
 * Lists the coupons of one activity and lets the user claim one by tapping it, using a
 * presenter/view split. onCreate reads the activity id from the act_detail_id extra and creates
 * the presenter with this screen as its view. initView attaches the adapter before asking the
 * presenter for the list. The ActiviCouponListView callbacks bring the results back: the list
 * fills the adapter, a claim result marks the tapped coupon, and the loading and error callbacks
 * stop the refresh view. onDestroy releases the presenter before the activity is torn down.
 */
package com.quadevio.aijiaxiaomei.ui.activi;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.data.entitys.CouponEntity;
import com.quadevio.aijiaxiaomei.ui.activi.adapter.ActCouponListAdapter;
import com.quadevio.aijiaxiaomei.ui.activi.mvp.ActiviCouponListPersenter;
import com.quadevio.aijiaxiaomei.ui.activi.mvp.view.ActiviCouponListView;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;

import java.util.List;

/**
 * 类描述：优惠劵列表
 */
public class ActiviCouponListActivity extends BaseActivity implements ActiviCouponListView {
    @BindView(R.id.x_refresh_view)
    XRefreshView mRefreshView;
    @BindView(R.id.list_view)
    ListView mListView;
    private List<CouponEntity> mdata;
    private ActiviCouponListPersenter mCouponListPersenter;
    private ActCouponListAdapter mCouponAdapter;
    private int mDetailId;//活动Id
    /**
     * Remembered at tap time so that receiveCouponResult knows which item to mark. If two taps
     * happen before a reply, the later item is the one marked.
     */
    private CouponEntity alreadyReceiveitme;//点击领取优惠券的item项

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activi_coupon_list);
        cxt = this;
        ButterKnife.bind(this);
        StatusBarUtils.setStatusBar(this);
        setSwipeBackEnable(true);
        setTitle("领取优惠券");
        setLeftBack();
        // A missing extra gives id 0, which is still passed to the presenter.
        mDetailId = getIntent().getIntExtra("act_detail_id", 0);
        mCouponListPersenter = new ActiviCouponListPersenter(this, this);
        initView();
    }

    private void initView() {
        mCouponAdapter = new ActCouponListAdapter(this);
        mListView.setAdapter(mCouponAdapter);
        // The first load starts only after the adapter is attached, so the list callback has an
        // adapter to fill.
        mCouponListPersenter.getActiviCouponList(mDetailId);
        // Pull-down refresh is disabled, yet the listener still routes any refresh to a new list
        // request for the same id.
        mRefreshView.setPullRefreshEnable(false);
        mRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                //刷新数据
                mCouponListPersenter.getActiviCouponList(mDetailId);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                alreadyReceiveitme = mCouponAdapter.getItem(position);
                // Only a non-null item is claimed, using its id.
                if (alreadyReceiveitme != null) {
                    mCouponListPersenter.receiveCoupon(alreadyReceiveitme.id);
                }
            }
        });
    }

    @Override
    public void getActiviCouponList(List<CouponEntity> list) {
        mdata = list;
        mCouponAdapter.setListData(list);
    }

    @Override
    public void receiveCouponResult(String result) {
        // The local status becomes USED and the adapter redraws without reloading the list; the
        // result string is not read.
        alreadyReceiveitme.status = "USED";
        mCouponAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading() {
        // Stores the refresh view's last refresh time each time loading starts.
        lastRefreshTime = mRefreshView.getLastRefreshTime();
    }

    @Override
    public void hideLoading() {
        // Both the refresh and the load-more indicators are stopped, so whichever one is showing
        // is dismissed.
        mRefreshView.stopRefresh();
        mRefreshView.stopLoadMore();
    }

    @Override
    public void showError(String message) {
        mRefreshView.stopRefresh();
        mRefreshView.stopLoadMore();
        L.e(message);
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before super.onDestroy, while this view still exists.
        if (mCouponListPersenter != null)
            mCouponListPersenter.onDestroy();
        super.onDestroy();
    }
}
