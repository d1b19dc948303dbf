/*
 * Shows the user's parcel list and lets them act on each parcel. initData loads page 1 and
 * replaces mData. loadmore appends later pages while the server reports hasNextPage as 1. Each row
 * callback from the adapter stores the parcel id in mExpressId and an operation code in type, then
 * calls operateBag. The Song callback first asks for a date and slot through a two-level picker
 * built from the chooseDate response. Every completed operation, a MyReceive broadcast tagged
 * "bag_list" and a BagDialogAll response all reload page 1. The receiver and the two RxBus
 * subscriptions made in onCreate are released in onDestroy.
 */
package com.quadevio.aijiaxiaomei.ui.register.bag;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.entitys.bag.BagEntity;
import com.quadevio.aijiaxiaomei.data.entitys.bag.BagTimeEntity;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.receiver.MyReceive;
import com.quadevio.aijiaxiaomei.receiver.ReceiveInterface;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.ui.register.bag.adapter.BagAdapter;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.widget.adapter.GetData;
import com.quadevio.aijiaxiaomei.widget.adapter.GetDataInterface;
import com.quadevio.aijiaxiaomei.widget.dialog.BagDialogAll;
import com.quadevio.aijiaxiaomei.widget.dialog.MyDialog;
import com.quadevio.aijiaxiaomei.widget.pickerview.OptionsPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The views bound here drive three visible states: the empty panel, or the refreshable list with
 * the sign-all tip.
 */
public class BagListActivity extends BaseProgressActivity {
    /**
     * Set in onCreate and reset to null in onDestroy, so it holds the live activity only between
     * those two calls.
     */
    public static BagListActivity instance;

    @BindView(R.id.x_refresh_view)
    XRefreshView mRefreshView;
    @BindView(R.id.li_empty)
    LinearLayout liEmpty;
    @BindView(R.id.tv_empty_title)
    TextView tvEmptyTitle;
    @BindView(R.id.pts_list)
    ListView mListView;
    @BindView(R.id.tv_sign_all)
    TextView tvSignAll;
    @BindView(R.id.rl_sign_tip)
    RelativeLayout rlSignTip;

    private BagAdapter mAdapter;
    /**
     * initData replaces this list, loadmore appends to it, and SignAllExpress reads every entry.
     * It stays null until the first successful load.
     */
    private ArrayList<BagEntity> mData;
    /**
     * The pageNum the server returned in the last successful response. loadmore asks for this
     * value plus one.
     */
    private int mCurrentNum;
    /**
     * Static, so the time survives this activity. A new instance passes it to
     * restoreLastRefreshTime.
     */
    public static long lastRefreshTime;
    /**
     * Only 1 lets loadmore send a request. It starts at 0, and optInt also gives 0 when the field
     * is missing, so no page is loaded before or after such responses.
     */
    private int hasNextPage = 0;


    private MyReceive myReceive;
    private Subscription mDisableSubscription;
    private Subscription mEnableSubscription;
    /**
     * mExpressId and type are written by the row callbacks just before operateBag reads them. A
     * later press overwrites both, so the last pressed row wins.
     */
    private int mExpressId;
    private int type;
    /**
     * Holds the same days in the same order as OptionDateListDay, because both are filled in one
     * loop. The picker's day index is therefore valid in both lists.
     */
    private ArrayList<BagTimeEntity> mTimeData;

    private OptionsPopupWindow popupWindow;
    /**
     * Picker columns. Entry i of OptionDateListhours holds the time labels for day i. Both stay
     * empty until getData succeeds, which decides whether a Song press fetches or reuses them.
     */
    private ArrayList<String> OptionDateListDay = new ArrayList<>();
    private ArrayList<ArrayList<String>> OptionDateListhours = new ArrayList<>();
    /**
     * The view passed by the last Song press. operateBag disables it while a request is in flight.
     */
    private View songView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bag_list2);
        // Binding must come before initListView and initData, because both use the bound views.
        ButterKnife.bind(this);
        // cxt is set before any init call, because the popup, dialogs and requests are all created
        // with it.
        cxt = this;
        StatusBarUtils.setStatusBar(this);
        setSwipeBackEnable(true);
        instance = this;
        initTitle();
        // The popup must exist before initData installs the row callbacks, because the Song
        // callback shows it.
        initDataPicker();
        initListView();
        initReceiver();
        initData();
    }


    /**
     * Creates the picker once. Its selection turns the chosen indices into the date string and
     * configId that operateBag sends.
     */
    private void initDataPicker() {
        //时间选择
        popupWindow = new OptionsPopupWindow(cxt);

        popupWindow.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, int options4) {
                // options1 picks the day and option2 picks the slot within it. For example,
                // choosing the second day and third slot sends OptionDateListDay.get(1) and the
                // configId of mTimeData.get(1).getTimes().get(2).
                String date = OptionDateListDay.get(options1);
                List<BagTimeEntity.TimesEntity> times = mTimeData.get(options1).getTimes();
                int configId = times.get(option2).getConfigId();
                operateBag(date, configId);
            }
        });
    }

    /**
     * Posts ids and type to the operator endpoint. configId is omitted when it is -1 and date is
     * omitted when it is empty. The cancel and sign callbacks pass "" and -1, so only ids and type
     * are sent for them.
     */
    private void operateBag(String date, int configId) {

        if (AppController.getInstance().isNetworkConnected()) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("ids", mExpressId + "");
            data.put("type", type + "");
            if (configId != -1) {
                data.put("configId", configId + "");
            }
            if (StringUtils.isNotEmpty(date)) {
                data.put("date", date);
            }
            // Turns off clicks on the last Song view so a second tap cannot send another request
            // while this one is pending.
            if (songView!=null){
                songView.setClickable(false);
            }

            VolleyManager.RequestPost(StringUtils.urlMigrate("v3/express/operator.do"), "operrate_bag", data, new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    // Clicks are restored on success here and on failure in onMyError.
                    if (songView!=null){
                        songView.setClickable(true);
                    }
                    try {
                        JSONObject jasonObject = new JSONObject(result);
                        String code = jasonObject.optString("code");
                        // Both branches show the server's msg in a one-button dialog and reload
                        // page 1, so the list follows the server whatever the result.
                        if (StringUtils.isResponseOK(code)) {
                            String msg = jasonObject.optString("msg");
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
                            initData();
                        } else {
                            String msg = jasonObject.optString("msg");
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
                            initData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    if (songView!=null){
                        songView.setClickable(true);
                    }
                    T.showShort("服务器开小差");
                }
            });
        } else {
            // The toast is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    /**
     * Always asks for pageNum=1 with pageSize=20. It replaces mData and resets the paging state
     * from the response, so a refresh drops any pages loaded earlier.
     */
    public void initData() {
        if (AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestGet(StringUtils.urlMigrate("v2/express/myExpress.do?pageNum=1&pageSize=20"), "my_express", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject jasonObject = new JSONObject(result);
                        String code = jasonObject.optString("code");
                        if (StringUtils.isResponseOK(code)) {
                            JSONObject jb = jasonObject.optJSONObject("data");
                            // If data or its inner array is missing, the exception is caught below
                            // and only logged.
                            JSONArray ja = jb.optJSONArray("data");
                            String jsonStr = ja.toString();
                            Gson mGson = new Gson();
                            mData = mGson.fromJson(jsonStr,
                                    new TypeToken<List<BagEntity>>() {
                                    }.getType());
                            // The paging state is overwritten from the response. It is read later
                            // by loadmore.
                            hasNextPage = jb.optInt("hasNextPage");
                            mCurrentNum = jb.optInt("pageNum");
                            // An empty array shows the empty panel and hides the list and the
                            // sign-all tip. The progress indicator is dismissed here, because the
                            // early return skips the dismiss further down.
                            if (mData != null && mData.size() <= 0) {
                                liEmpty.setVisibility(View.VISIBLE);
                                mRefreshView.setVisibility(View.GONE);
                                tvEmptyTitle.setText("没有未签收快递");
                                rlSignTip.setVisibility(View.GONE);
                                dismiss();
                                return;
                            }
                            rlSignTip.setVisibility(View.VISIBLE);
                            liEmpty.setVisibility(View.GONE);
                            mRefreshView.setVisibility(View.VISIBLE);
                            if (mData != null && mData.size() > 0) {
                                // The adapter and its listener are created on the first non-empty
                                // load only. Later reloads just pass the new list through setData.
                                if (mAdapter == null) {
                                    mAdapter = new BagAdapter(cxt);
                                    mListView.setAdapter(mAdapter);
                                    mAdapter.setOnPressBagListener(new BagAdapter.OnPressBagListener() {
                                        @Override
                                        public void onPressCancle(int expressId, View v) {
                                            // Cancel asks for confirmation first. type 0 is sent
                                            // only if the user taps the confirm button.
                                            mExpressId = expressId;
                                            type = 0;

                                            final MyDialog myDialog = new MyDialog(cxt, R.style.MyDialogNew);
                                            myDialog.setTitle("提示");
                                            myDialog.setMessage("尊敬的业主，您确定要取消快递上门服务么？");
                                            myDialog.setYesOnclickListener("确定", new MyDialog.onYesOnclickListener() {
                                                @Override
                                                public void onYesOnclick() {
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

                                        }

                                        @Override
                                        public void onPressSign(int expressId, View v) {
                                            // Sign sends type 1 at once, with no confirmation.
                                            mExpressId = expressId;
                                            type = 1;
                                            operateBag("",-1);

                                        }

                                        @Override
                                        public void onPressSong(int expressId, View v) {
                                            // The pressed view is kept so operateBag can disable
                                            // it during the request.
                                            songView = v;
                                            mExpressId = expressId;
                                            type = 2;

                                            // The day and time lists are kept after the first
                                            // successful getData. For example, the first Song
                                            // press fetches them, and later presses show the
                                            // picker straight away.
                                            if (OptionDateListDay.size() > 0) {
                                                popupWindow.setPicker(OptionDateListDay, OptionDateListhours, true);
                                                popupWindow.setSelectOptions(0, 0);
                                                popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                                            } else {
                                                getData(v);
                                            }
                                        }
                                    });

                                }
                                mAdapter.setData(mData);
                            }
                        } else {
                            // A non-OK code only shows the server's msg. The current list stays as
                            // it is.
                            T.showShort(jasonObject.optString("msg"));
                        }
                        // Dismisses the progress indicator after both the non-empty and the non-OK
                        // paths.
                        dismiss();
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
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    /**
     * 获取服务时间
     */

    private void getData(final View v) {
        // Fetches the available dates and slots and rebuilds both picker columns from them. It
        // then shows the picker at the bottom, anchored on v.
        if (AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestGet(StringUtils.urlMigrate("v2/express/chooseDate.do?"), "bag_date", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject jasonObject = new JSONObject(result);
                        String code = jasonObject.optString("code");
                        if (StringUtils.isResponseOK(code)) {
                            JSONArray ja = jasonObject.optJSONArray("data");
                            String jsonStr = ja.toString();
                            Gson mGson = new Gson();
                            mTimeData = mGson.fromJson(jsonStr,
                                    new TypeToken<List<BagTimeEntity>>() {
                                    }.getType());
                            // Clearing before the rebuild keeps a repeated fetch from adding the
                            // same days twice.
                            if (mTimeData != null && mTimeData.size() > 0) {
                                OptionDateListDay.clear();
                                OptionDateListhours.clear();
                                for (BagTimeEntity t : mTimeData) {
                                    OptionDateListDay.add(t.getDate());
                                    ArrayList<String> list = new ArrayList<>();
                                    List<BagTimeEntity.TimesEntity> times = t.getTimes();
                                    // Each day's time labels become one column list, kept at the
                                    // same index as the day.
                                    for (BagTimeEntity.TimesEntity s : times) {
                                        list.add(s.getTime());
                                    }
                                    OptionDateListhours.add(list);
                                }
                                popupWindow.setPicker(OptionDateListDay, OptionDateListhours, true);
                                popupWindow.setSelectOptions(0, 0);
                                popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                            } else {
                                T.showShort("无法获取时间段信息");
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
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }


    /**
     * The receiver reloads page 1 when it fires. The two RxBus events switch the refresh view's
     * touch interception off and back on, so touches reach its children instead of starting
     * pull-to-refresh.
     */
    private void initReceiver() {
        myReceive = new MyReceive(cxt,
                "bag_list", new ReceiveInterface() {
            @Override
            public void onReceive(int from) {
                initData();
            }

        });
        // Both subscriptions observe on the main thread because they change a view. They are kept
        // so onDestroy can unsubscribe them.
        mDisableSubscription = RxBus.getDefault().registOnUiThread("rx_bus_bag_resresh_disable").observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                mRefreshView.disallowInterceptTouchEvent(true);
            }
        });
        mEnableSubscription = RxBus.getDefault().registOnUiThread("rx_bus_bag_resresh_enable").observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                mRefreshView.disallowInterceptTouchEvent(false);
            }
        });
    }

    /**
     * The right button records an analytics event, then opens BagHistoryActivity with a slide
     * transition.
     */
    private void initTitle() {
        setTitle("我的快递");
        setLeftBack();
        setRight("历史签收", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(cxt, "index_func_historyt_click");
                startActivity(new Intent(cxt, BagHistoryActivity.class));
                cxt.overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });

    }

    /**
     * refresh reloads page 1. loadmore requests the page after mCurrentNum. Both are run through
     * GetData by the refresh view's listener.
     */
    private void initListView() {
        GetDataInterface getdata = new GetDataInterface() {

            @Override
            public void refresh() {
                initData();
            }

            @Override
            public void loadmore() {
                if (AppController.getInstance().isNetworkConnected()) {
                    // When no next page is reported, no request is sent.
                    if (hasNextPage == 1) {
                        // Request the next page, e.g. 1 after initData gives pageNum=2. The
                        // server's pageNum then overwrites the value on success.
                        final int nextPage = mCurrentNum + 1;
                        VolleyManager.RequestGet(StringUtils.urlMigrate("v2/express/myExpress.do?pageNum=" + nextPage + "&pageSize=20"), "bag_list_more", new VolleyInterface(cxt) {
                            @Override
                            public void onMySuccess(String result) {
                                try {
                                    JSONObject jasonObject = new JSONObject(result);
                                    String code = jasonObject.optString("code");
                                    if (StringUtils.isResponseOK(code)) {
                                        JSONObject jb = jasonObject.optJSONObject("data");
                                        JSONArray ja = jb.optJSONArray("data");
                                        String jsonStr = ja.toString();
                                        Gson mGson = new Gson();
                                        ArrayList<BagEntity> data = mGson.fromJson(jsonStr,
                                                new TypeToken<List<BagEntity>>() {
                                                }.getType());
                                        hasNextPage = jb.optInt("hasNextPage");
                                        mCurrentNum = jb.optInt("pageNum");
                                        // New rows are appended to mData, and the whole list is
                                        // passed to setData again.
                                        if (data != null && data.size() > 0) {
                                            mData.addAll(data);
                                            mAdapter.setData(mData);
                                        }
                                    } else {
                                        T.showShort(jasonObject.optString("msg"));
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
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            T.showShort("网络不给力");
                        }
                    });
                }
            }
        };
        mRefreshView.setPullRefreshEnable(true);
        mRefreshView.setPullLoadEnable(true);
        // Restores the refresh time saved in the static field by an earlier instance.
        mRefreshView.restoreLastRefreshTime(BagListActivity.lastRefreshTime);
        mRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        // Auto refresh is off, so the first load comes only from initData in onCreate.
        mRefreshView.setAutoRefresh(false);
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                new GetData(mRefreshView, true, getdata).execute();
                // The time is saved to the static field so a later instance can restore it.
                BagListActivity.lastRefreshTime = mRefreshView.getLastRefreshTime();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // false marks this GetData run as a load-more rather than a refresh.
                new GetData(mRefreshView, false, getdata).execute();
            }
        });

    }

    /**
     * Joins the expressId of every row loaded so far with commas, so ids 3, 7 and 9 become
     * "3,7,9". It hands them to BagDialogAll with type 1 and an empty date. Rows on pages not yet
     * loaded are not included.
     */
    @OnClick(R.id.tv_sign_all)
    public void SignAllExpress(View v) {
        MobclickAgent.onEvent(cxt, "index_func_post_all_click");
        // With no rows loaded, the dialog is not shown.
        if (mData != null && mData.size() > 0) {
            ArrayList<Integer> temp = new ArrayList<>();
            for (int i = 0; i < mData.size(); i++) {
                temp.add(mData.get(i).getExpressId());
            }
            String ids = StringUtils.ListToString(temp, ",");
            Map<String, String> data = new HashMap<String, String>();
            data.put("type", "1");
            data.put("date", "");
            data.put("ids", ids);

            new BagDialogAll(cxt, "v3/express/operator.do", 9, data, bagInterface).show();
        }
    }

    /**
     * 需要刷新當前页面的時候调用的接口
     */
    BagDialogAll.BagInterface bagInterface = new BagDialogAll.BagInterface() {

        // Any response reloads page 1. The response text itself is not read.
        @Override
        public void dealResponse(String responseStr) {
            initData();
        }

        @Override
        public void dealFail() {
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // The pause call below uses the same page name, so the two calls stay paired.
        UMengUtils.setUMengActNameResume("我的快递", this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("我的快递", this);
    }

    @Override
    protected void onDestroy() {
        // instance is cleared first. Then the receiver and both subscriptions are released, so no
        // callback reaches this activity's views after it is destroyed.
        instance = null;
        myReceive.unregisterReceiver(cxt);
        if (mDisableSubscription != null) {
            mDisableSubscription.unsubscribe();
        }
        if (mEnableSubscription != null) {
            mEnableSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
