/*
 * Shows the detail screen of one marketing activity, loaded by the id passed in the intent.
 * ActiviDetailPersenter fetches the detail and the pages of evaluations and calls back into
 * getActiviDetail and getActiviEvalList, which fill the banner, prices, countdown, tags, group-buy
 * heads, the H5 detail page, like and comment counts, and the buy button. Two tabs share
 * fl_detail_container: the first holds the one WebView instance and the second holds evaluation
 * rows loaded page by page through XRefreshView's load-more. The countdown runs on a ThreadUtil
 * worker that decrements mDetailVO.distanceOverTime and posts an RxBus event, and a UI-thread
 * subscription redraws the text. The buy button asks the server whether ordering is allowed before
 * opening the payment screen, and a "pay_success" event closes this screen.
 */
package com.quadevio.aijiaxiaomei.ui.activi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.entitys.activi.ActDetailEvalItemVO;
import com.quadevio.aijiaxiaomei.data.entitys.activi.ActiviDetailVO;
import com.quadevio.aijiaxiaomei.data.entitys.base.Page;
import com.quadevio.aijiaxiaomei.data.entitys.home.AllDataEntity;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.share.CustomShareListener;
import com.quadevio.aijiaxiaomei.ui.activi.mvp.ActiviDetailPersenter;
import com.quadevio.aijiaxiaomei.ui.activi.mvp.view.ActiviDetailView;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.ui.main.adapter.AdvertisIngAdapter;
import com.quadevio.aijiaxiaomei.ui.main.adapter.StringBannerAdapter;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.ThreadUtil;
import com.quadevio.aijiaxiaomei.util.UMShareUtils;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.VerticalMarqueue.TextBannerView;
import com.quadevio.aijiaxiaomei.widget.banner.lmbanner.LMBanners;
import com.quadevio.aijiaxiaomei.widget.banner.lmbanner.transformer.TransitionEffect;
import com.quadevio.aijiaxiaomei.widget.image.head.CircleImageView;
import com.quadevio.aijiaxiaomei.widget.image.linehead.LineHeadLayout;
import com.quadevio.aijiaxiaomei.widget.nineview.NineGridViewAdapter;
import com.quadevio.aijiaxiaomei.widget.nineview.NineImageLayout;
import com.quadevio.aijiaxiaomei.widget.nineview.NineImageLoader;
import com.quadevio.aijiaxiaomei.widget.scroll.Api23ScrollView;
import com.quadevio.aijiaxiaomei.widget.tablayout.CommonTabLayout;
import com.quadevio.aijiaxiaomei.widget.tablayout.listener.BaseTabTitle;
import com.quadevio.aijiaxiaomei.widget.tablayout.listener.OnTabSelectListener;
import com.quadevio.aijiaxiaomei.widget.tablayout.widget.MsgView;
import com.quadevio.aijiaxiaomei.widget.text.TagTextView;
import com.quadevio.aijiaxiaomei.widget.view.DialogCommentList;
import com.quadevio.aijiaxiaomei.widget.weixinphotoview.ImageShowActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class ActiviDetailActivity extends BaseActivity implements ActiviDetailView {

    private LMBanners mTopBanners;
    private TextBannerView tvMarqueue;
    private TextView tvCommPrice;
    private TextView tvOldCommPrice;
    private TextView tvEndTime;
    private TextView tvVolume;

    private TagTextView tvCommTitle;
    private TextView tvCommSubTitle;

    private LinearLayout mTagLayout;

    private RelativeLayout mCouponLayout;
    private TextView tvCouponName;

    private FrameLayout mCardView;
    private TextView tvGroupBuyTitle;
    private LineHeadLayout mBuyHeadsLayout;

    private CommonTabLayout mTabLayout;
    private LinearLayout fl_detail_container;
    @BindView(R.id.xs_scrollview)
    Api23ScrollView mScrollView;

    private WebView mWebView;
    @BindView(R.id.x_refresh_view)
    XRefreshView mRefreshView;
    @BindView(R.id.img_goto_top)
    ImageView imgGo2Top;
    @BindView(R.id.tv_users_msg)
    TextView mUsersMsg;
    @BindView(R.id.btn_buy_or_price)
    Button btnBuyOrPrice;
    @BindView(R.id.tv_zan_count)
    TextView tvZanCount;
    @BindView(R.id.tv_discuss_count)
    TextView tvPingLunCount;

    /**
     * Page number of the evaluations last received, taken from the server's reply rather than
     * counted locally; onLoadMore asks for pageNum + 1.
     */
    private int pageNum = 1;
    /**
     * Set from the server's hasNextPage flag, where 1 means another page exists; while false,
     * onLoadMore stops the footer instead of sending a request.
     */
    private boolean hasNextPage = false;
    /**
     * Activity id from the "act_detail_id" extra, with 0 meaning none was given; it is used for
     * the detail, evaluation, coupon, order-check and share requests.
     */
    private int mDetailId;
    /**
     * Evaluations shown so far: page 1 replaces the list and later pages append to it. The items
     * are the same objects the row like buttons change.
     */
    private ArrayList<ActDetailEvalItemVO> mData;
    private ActiviDetailPersenter mDetailPersenter;
    /**
     * Last detail received; it stays null until the first reply, and the comment, like and
     * countdown code checks for that. The countdown worker changes its distanceOverTime field in
     * place.
     */
    private ActiviDetailVO mDetailVO;
    private String detailUrl;
    /**
     * Bus subscriptions made in bindEvent, kept so onDestroy can unsubscribe each one.
     */
    private List<Subscription> eventList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activi_detail);
        cxt = this;
        // Binding must come before initViews, which configures mRefreshView and other bound views.
        ButterKnife.bind(this);
        // The WebView is inflated from its own layout with no parent, so it only appears once
        // added to fl_detail_container; this lets the tab switch and getActiviDetail detach and
        // reattach the same instance.
        View viewWebInflater = View.inflate(cxt, R.layout.web_view_layout, null);
        mWebView = (WebView) (viewWebInflater.findViewById(R.id.web_view));
        initWebView();
        StatusBarUtils.setStatusBar(this);
        setSwipeBackEnable(false);
        setTitle("活动详情");
        setLeftBack();
        // The right title-bar action fetches share data from the server and opens sharing only if
        // that request succeeds.
        setRight("分享", (view) -> {
            getShareContent();
        });
        initViews();
        // Must follow initViews, which assigns mTabLayout and fl_detail_container.
        initTablayout();
        bindEvent();
    }

    /**
     * Configures the detail WebView: zoom allowed without on-screen controls, single-column
     * wide-viewport layout, JavaScript, DOM storage and database on, no HTTP cache, and mixed
     * http/https content allowed.
     */
    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(true);
        settings.setAllowFileAccess(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        //单列布局
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        //去除webAppCache
        Class<? extends WebSettings> webSettingsClass = settings.getClass();
        // The app cache setter is called through reflection, so where the method does not exist
        // getMethod throws and the empty catch skips the step instead of failing setup.
        try {
            Method method = webSettingsClass.getMethod("setAppCacheEnabled", boolean.class);
            method.invoke(settings, false);
        } catch (Exception e) {
        }
        settings.setDomStorageEnabled(true); // 开启本地DOM存储
        settings.setDatabaseEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setLoadsImagesAutomatically(true);
        mWebView.setWebViewClient(webViewClient);
        // Decides per gesture whether the scrolling parent may steal touches. On DOWN the parent
        // is blocked; on MOVE the larger offset wins. For example, dx 30 and dy 10 keep the
        // gesture in the WebView, while dx 5 and dy 40 let the parent scroll vertically.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            private float startx;
            private float offsetx;
            private float starty;
            private float offsety;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    //点击
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true); //让父容器不拦截点击事件
                        startx = event.getX();
                        starty = event.getY();
                        break;
                    //移动
                    case MotionEvent.ACTION_MOVE:
                        offsetx = Math.abs(event.getX() - startx);
                        offsety = Math.abs(event.getY() - starty);
                        if (offsetx > offsety) { //偏向对WebView拖动
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        } else { //偏向ViewPage拖动
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                }
                // Returning false leaves the event to the WebView's own handling; the listener
                // only changes what the parent may intercept.
                return false;
            }
        });

    }

    private void initViews() {
        mTopBanners = (LMBanners)findViewById(R.id.lb_top_banner);
        tvMarqueue = (TextBannerView)findViewById(R.id.tv_vertical_marqueue);
        tvCommPrice = (TextView)findViewById(R.id.tv_comm_actual_price);
        tvOldCommPrice = (TextView)findViewById(R.id.tv_comm_old_price);
        tvEndTime = (TextView)findViewById(R.id.tv_end_time);
        tvVolume = (TextView)findViewById(R.id.tv_volume);

        tvCommTitle = (TagTextView)findViewById(R.id.tv_comm_title);
        tvCommSubTitle = (TextView)findViewById(R.id.tv_comm_sub_title);

        mTagLayout = (LinearLayout) findViewById(R.id.flow_tag_layout);

        tvCouponName = (TextView)findViewById(R.id.tv_coupon_name);
        mCardView = (FrameLayout)findViewById(R.id.card_group_buy);
        tvGroupBuyTitle = (TextView)findViewById(R.id.tv_group_buy_title);
        mBuyHeadsLayout = (LineHeadLayout)findViewById(R.id.ll_group_buy_heads);

        mCouponLayout = (RelativeLayout) findViewById(R.id.rl_coupon_layout);


        mTabLayout = (CommonTabLayout)findViewById(R.id.ctl_tab_layout);
        fl_detail_container = (LinearLayout)findViewById(R.id.fl_detail_container);

        mDetailPersenter = new ActiviDetailPersenter(this, this);
        // With no id, no detail request is sent and the views keep their layout defaults.
        mDetailId = getIntent().getIntExtra("act_detail_id", 0);
        if (mDetailId != 0) {
            // 获取详情
            mDetailPersenter.getActiviDetail(mDetailId);
        }

        // Pull-to-refresh and load-more both start off; load-more is turned on only when the
        // evaluation tab is selected and then follows hasNextPage.
        mRefreshView.setMoveForHorizontal(true);
        mRefreshView.setPullRefreshEnable(false);
        // lastRefreshTime is a base-class field that showLoading updates, so the refresh header
        // keeps its last time across loads.
        mRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mRefreshView.setMoveHeadWhenDisablePullRefresh(false);
        mRefreshView.setAutoLoadMore(false);
        mRefreshView.setPullLoadEnable(false);
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onLoadMore(boolean isSilence) {
                // Without a next page the footer is stopped at once so it does not keep showing a
                // loading state.
                if (hasNextPage) {
                    mDetailPersenter.getActiviEvaluateLisgByPage(mDetailId, pageNum + 1);
                } else {
                    mRefreshView.stopLoadMore();
                }
            }
        });
        initClickListener();

    }


    private void initClickListener() {
        mCouponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coupon list is opened with the same "act_detail_id" extra key this screen
                // reads.
                Intent intent = new Intent(ActiviDetailActivity.this, ActiviCouponListActivity.class);
                intent.putExtra("act_detail_id", mDetailId);
                Utils.gotoActWithAni(ActiviDetailActivity.this, intent);
            }
        });
    }

    /**
     * Registers the two bus subscriptions this screen needs and stores them for onDestroy.
     */
    private void bindEvent() {
        // 注册一个接受支付成功的消息, 支付成功后关闭本界面
        Subscription subscriptionPaySuccess = RxBus.getDefault().registOnUiThread("pay_success")
                .filter(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object o) {
                        // Only String payloads pass, so other objects posted under "pay_success"
                        // do not close the screen.
                        return o instanceof String;
                    }
                })

                .cast(String.class)
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                })

                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // A successful payment elsewhere closes this detail screen.
                        finish();
                    }
                });


        eventList = new ArrayList<>(1);
        eventList.add(subscriptionPaySuccess);
        Subscription SubscriptionRefreshActiviMessage = RxBus.getDefault()
                .registOnUiThread("rx_bus_refresh_titck_activi_detail")
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // 刷新倒计时
                        setTime();
                    }
                });
        eventList.add(SubscriptionRefreshActiviMessage);

    }

    /**
     * Builds two tabs, details at index 0 and evaluations at index 1, and swaps the container
     * content on selection.
     */
    private void initTablayout() {
        ArrayList tabLists = new ArrayList<>(2);
        BaseTabTitle baseTabTitle_1 = new BaseTabTitle("详情");
        BaseTabTitle baseTabTitle_2 = new BaseTabTitle("评价");
        tabLists.add(baseTabTitle_1);
        tabLists.add(baseTabTitle_2);
        mTabLayout.setTabData(tabLists);
        mTabLayout.setCurrentTab(0);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                if (position == 0) {
                    // The container is emptied first because it holds either the WebView or
                    // evaluation rows, never both.
                    fl_detail_container.removeAllViews();
                    fl_detail_container.addView(mWebView);

                } else {
                    fl_detail_container.removeAllViews();
                    // Always asks for page 1, so each return to the evaluation tab reloads from
                    // the start; the rows are added later when getActiviEvalList receives the
                    // page.
                    mDetailPersenter.getActiviEvaluateLisgByPage(mDetailId, 1);

                }

                // The go-to-top button is shown only on the details tab.
                imgGo2Top.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                mRefreshView.setAutoLoadMore(position != 0);
                // Load-more is on only for evaluations; getActiviEvalList narrows it again to
                // whether a next page exists.
                mRefreshView.setPullLoadEnable(position == 0 ? false : true);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    /**
     * Presenter callback with the loaded detail. It stores the detail for later clicks and the
     * countdown, then fills each section, hiding the ones whose data is empty or null.
     */
    @Override
    public void getActiviDetail(ActiviDetailVO detailVO) {
        mDetailVO = detailVO;
        // banner
        initBanner(detailVO.mainImageList);

        // 滚动公告
        if (detailVO.activeList != null && detailVO.activeList.size() > 0) {
            tvMarqueue.setDatas(detailVO.activeList);
            tvMarqueue.setVisibility(View.VISIBLE);
        } else {
            tvMarqueue.setVisibility(View.GONE);
        }

        // The amount follows the prefix from StringUtils.stringFormat and the whole string goes
        // through Html.fromHtml, so markup in the prefix is rendered instead of shown as text.
        StringBuilder sb = new StringBuilder(StringUtils.stringFormat("#FE2938", 2, "¥"));
        sb.append(detailVO.amount);
        tvCommPrice.setText(Html.fromHtml(sb.toString()));

        // A literal "null" string is treated like a missing original price, and then the old price
        // is made invisible but still takes its space.
        if (StringUtils.isNotEmpty(detailVO.originalPrice) && !"null".equals(detailVO.originalPrice)) {
            StringBuilder sb_1 = new StringBuilder(StringUtils.stringFormat("#ffd2d7", 1, "¥"));
            sb_1.append(detailVO.originalPrice);
            tvOldCommPrice.setText(Html.fromHtml(sb_1.toString()));
            // Draws the old price with a line through it.
            tvOldCommPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            tvOldCommPrice.setVisibility(View.INVISIBLE);
        }

        tvVolume.setText(detailVO.orderInfo);

        // When a countdown is needed, setTime draws the starting value at once and a worker then
        // ticks it down each second. Otherwise an ended activity shows "已结束" and one still running
        // hides the line.
        if (detailVO.needShowDistanceOverTime) {
            setTime();
            ThreadUtil.executeMore(new DownDetailRunnable());
            tvEndTime.setVisibility(View.VISIBLE);
        } else {
            if (detailVO.ended) {
                tvEndTime.setText("已结束");
            } else {
                tvEndTime.setVisibility(View.GONE);
            }
        }

        List<String> titleContent = new ArrayList<>(1);
        // The type text is the single tag shown with the title.
        titleContent.add(detailVO.typeText);
        tvCommTitle.setContentAndTag(detailVO.title, titleContent);

        tvCommSubTitle.setText(detailVO.subtitle);

        if (StringUtils.isEmpty(detailVO.couponText)) {
            mCouponLayout.setVisibility(View.GONE);
        } else {
            mCouponLayout.setVisibility(View.VISIBLE);
            tvCouponName.setText(detailVO.couponText);
        }

        if (detailVO.marketingLabelList != null && detailVO.marketingLabelList.size() > 0) {
            // Old tags are removed so a repeated callback does not duplicate them. One
            // LayoutParams instance with a 4 px right margin is shared by every tag view.
            mTagLayout.removeAllViews();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = 4;
            for (String tag: detailVO.marketingLabelList) {
                MsgView tagView = new MsgView(ActiviDetailActivity.this);
                // Each tag is shown with a leading "·", so a label "A" appears as "·A".
                tagView.setText("·" + tag);
                tagView.setBackgroundColor(Color.parseColor("#ffe5e9"));
                tagView.setTextColor(Color.parseColor("#ff606f"));
                tagView.setPadding(6, 0, 6, 2);
                tagView.setCornerRadius(2);
                tagView.setLayoutParams(layoutParams);
                mTagLayout.addView(tagView);
            }
        }

        // The group-buy card appears only when there are buyer head images.
        if (detailVO.orderPersonImageList != null && detailVO.orderPersonImageList.size() > 0) {
            mCardView.setVisibility(View.VISIBLE);
            tvGroupBuyTitle.setText(detailVO.orderPersonText);
            mBuyHeadsLayout.setImageUrls(detailVO.orderPersonImageList);
        } else {
            mCardView.setVisibility(View.GONE);
        }

        // The WebView is loaded and placed in the container only when an H5 URL is given;
        // otherwise the container keeps its previous content.
        if (StringUtils.isNotEmpty(detailVO.detailH5Url)) {
            detailUrl = detailVO.detailH5Url;
            mWebView.loadUrl(detailUrl);
            fl_detail_container.removeAllViews();
            fl_detail_container.addView(mWebView);
        }

        // The count is capped for display: 0 or less shows "评论", 42 shows "42", and 120 shows
        // "99+".
        tvPingLunCount.setText((detailVO.commentCount <= 0 ? "评论" : detailVO.commentCount > 99 ? "99+" : detailVO.commentCount + ""));
        setLike(detailVO.liked, detailVO.likeCount);

        // 加入规则
        mUsersMsg.setText(detailVO.joinRule);
        // 底部按钮
        StringBuilder btnText = new StringBuilder(("JOIN_GROUP".equals(detailVO.type) ? "参团报名" : "立即购买")).append("<br/>").append(StringUtils.stringFormat("", 1, "¥")).append(detailVO.amount);
        // The button has two lines joined by <br/>: the action, chosen by type ("JOIN_GROUP" gives
        // "参团报名", any other type "立即购买"), then the price prefix and amount.
        btnBuyOrPrice.setText(Html.fromHtml(btnText.toString()));

        // For an ended activity the button is made unclickable and grey; otherwise clickable with
        // the highlight color.
        if (detailVO.ended) {
            btnBuyOrPrice.setClickable(false);
            btnBuyOrPrice.setBackgroundColor(cxt.getResources().getColor(R.color.gray_7));
        } else {
            btnBuyOrPrice.setClickable(true);
            btnBuyOrPrice.setBackgroundColor(cxt.getResources().getColor(R.color.mark_high));
        }

        mTabLayout.setCurrentTab(0);
    }

    @Override
    public void getActiviEvalList(Page<ActDetailEvalItemVO> page) {
        // The server's page number replaces the local one, so a failed load-more asks for the
        // same page again. Page 1 replaces both the rows and mData. Later pages append to both. An
        // empty or null page changes neither, so an empty first page leaves the container as the
        // tab switch cleared it.
        pageNum = page.pageNum;
        hasNextPage = page.hasNextPage == 1;
        mRefreshView.setAutoLoadMore(hasNextPage);
        mRefreshView.setPullLoadEnable(hasNextPage);

        if (page.data != null && page.data.size() > 0) {
            if (pageNum == 1) {
                fl_detail_container.removeAllViews();
                mData = (ArrayList<ActDetailEvalItemVO>)page.data;
                addEvalute((ArrayList<ActDetailEvalItemVO>)page.data);
            } else {
                addEvalute((ArrayList<ActDetailEvalItemVO>)page.data);
                mData.addAll(page.data);
            }
        }
    }

    /**
     * Appends one inflated row per evaluation to fl_detail_container in list order; it does not
     * clear the container, so getActiviEvalList clears it for page 1.
     */
    public void addEvalute(ArrayList<ActDetailEvalItemVO> moreData) {
        for (int i = 0; i < moreData.size(); i++) {
            View view = View.inflate(cxt, R.layout.item_act_detail_comm_list, null);
            CircleImageView ivHead = (CircleImageView)view.findViewById(R.id.iv_item_head);
            TextView tvName = (TextView)view.findViewById(R.id.tv_item_name);
            TextView tvHouse = (TextView)view.findViewById(R.id.tv_item_house_name);
            TextView tvContent = (TextView)view.findViewById(R.id.tv_item_content);
            TextView tvCreateTime = (TextView)view.findViewById(R.id.tv_item_time);
            TextView mLike = (TextView)view.findViewById(R.id.btn_item_like);
            NineImageLayout imgLayout = (NineImageLayout)view.findViewById(R.id.nil_item_images);
            // Created with no images; setImageInfoList fills it later, and only for rows that have
            // images.
            NineGridViewAdapter nineGridViewAdapter = new NineGridViewAdapter(view.getContext(), null) {
                @Override
                public void onImageItemClick(Context context, NineImageLayout nineImageLayout, int index, List<String> urlList,
                                                     List<ImageView> imageViews) {

                    // Copies the tapped row's URLs into an array and opens the image viewer at the
                    // tapped index with the source image views.
                    ArrayList<String> iList = new ArrayList<String>(urlList.size());
                    for (String s : urlList) {
                        iList.add(s);
                    }
                    String[] imgUrlArr = new String[iList.size()];
                    for(int m=0;m<iList.size();m++){
                        imgUrlArr[m] = iList.get(m);
                    }
                    ImageShowActivity.startImageActivity(ActiviDetailActivity.this, imageViews,
                            imgUrlArr, index);
                }
            };

            // The loader is set on NineImageLayout through a static setter, once per row.
            NineImageLayout.setImageLoader(new NineImageLoader());
            final ActDetailEvalItemVO item = moreData.get(i);
            GlideUtils.loadImage(item.headPortrait,R.drawable.iv_head_default_new_gray, ivHead);
            tvName.setText(item.name);
            tvHouse.setText(item.privacyHouse);
            StringBuilder sb = new StringBuilder();
            // When a rating text exists, it is formatted with its own color value and placed
            // before the content, and the result is parsed as HTML.
            if (item.evaLevelText != null) {
                sb.append(StringUtils.stringFormat(item.evaLevelText.colorValue, 0, item.evaLevelText.text));
            }
            sb.append(item.content);

            tvContent.setText(Html.fromHtml(sb.toString()));
            tvCreateTime.setText(item.createTime);
            if (item.imageList != null && item.imageList.size() > 0) {
                imgLayout.setVisibility(View.VISIBLE);
                nineGridViewAdapter.setImageInfoList(item.imageList);
                imgLayout.setAdapter(nineGridViewAdapter);
            } else {
                imgLayout.setVisibility(View.GONE);
            }

            setListLike(mLike, item.liked, item.likeCount);
            // Updates the row at once, then sends the toggle to the server. The captured item is
            // changed in place, so the state stays in mData too. For example, liked with count 1
            // becomes not liked with count 0 and shows "有用" with no icon.
            mLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.liked) {
                        item.likeCount--;
                        // The count never goes below 0 when a like is removed.
                        if (item.likeCount < 0) {
                            item.likeCount = 0;
                        }
                    } else {
                        item.likeCount++;
                    }

                    item.liked = !item.liked;
                    setListLike(mLike, item.liked, item.likeCount);
                    // The request is sent regardless of the server reply; the row is not reverted
                    // if it fails.
                    mDetailPersenter.postRequestOrCancelZan("EVALUATE", item.id);
                }
            });
            fl_detail_container.addView(view);
        }

    }

    /**
     * Draws an evaluation like button in one of four states. Liked uses red border and text, and
     * not liked uses grey. A positive count shows the number with an icon at 4 px padding, and a
     * zero or negative count shows "有用" with no icon.
     */
    private void setListLike(TextView mLike, boolean like, int likeCount) {
        if (like) {
            mLike.setBackgroundResource(R.drawable.boder_fa5675_radius_10);
            mLike.setTextColor(Color.parseColor("#fa5675"));
            if (likeCount > 0) {
                mLike.setText(likeCount + "");
                Drawable drawableLike = cxt.getResources().getDrawable(R.drawable.ic_upon_red);
                mLike.setCompoundDrawablesWithIntrinsicBounds(drawableLike, null, null, null);
                mLike.setCompoundDrawablePadding(4);
            } else {
                mLike.setText("有用");
                mLike.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                mLike.setCompoundDrawablePadding(0);
            }
        } else {
            mLike.setTextColor(cxt.getResources().getColor(R.color.gray_boder));
            mLike.setBackgroundResource(R.drawable.boder_adadad_radius_10);
            if (likeCount > 0) {
                mLike.setText(likeCount + "");
                Drawable drawableUnLike = cxt.getResources().getDrawable(R.drawable.ic_upoff_gray);
                mLike.setCompoundDrawablesWithIntrinsicBounds(drawableUnLike, null, null, null);
                mLike.setCompoundDrawablePadding(4);
            } else {
                mLike.setText("有用");
                mLike.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                mLike.setCompoundDrawablePadding(0);
            }
        }
    }

    /**
     * Fills the top banner from image URLs. With a null or empty list, it shows a single local
     * drawable through a different adapter so the banner is never empty.
     */
    private void initBanner(List<String> listImgs) {
        FrameLayout.LayoutParams topParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mTopBanners.setLayoutParams(topParams);
        mTopBanners.setIndicatorBottomPadding(14);
        mTopBanners.setIndicatorWidth(4);
        mTopBanners.setHoriZontalTransitionEffect(TransitionEffect.Default);

        if (listImgs != null && listImgs.size() > 0) {
            mTopBanners.setAdapter(new StringBannerAdapter(), listImgs);
        } else {
            List<AllDataEntity> mTopBannerList = new ArrayList<>();
            AllDataEntity e4 = new AllDataEntity();
            e4.resId = R.drawable.iv_lottery2;
            mTopBannerList.add(e4);
            mTopBanners.setAdapter(new AdvertisIngAdapter(cxt), mTopBannerList);
        }
    }

    /**
     * Formats the remaining seconds as hours, minutes and seconds, or "活动结束" when there is no
     * detail or the value is 0 or less.
     */
    private void setTime() {
        StringBuilder timeContent = new StringBuilder();
        if (mDetailVO != null && mDetailVO.distanceOverTime > 0) {
            // Hours come from whole 3600-second blocks and the remainder is split into minutes and
            // seconds; for example, 3725 gives 1 hour, (125 / 60) = 2 minutes and (125 % 60) = 5
            // seconds.
            timeContent.append("距离结束:")
                    .append(mDetailVO.distanceOverTime / 3600)
                    .append("小时")
                    .append((mDetailVO.distanceOverTime % 3600) / 60)
                    .append("分钟")
                    .append((mDetailVO.distanceOverTime % 3600) % 60)
                    .append("秒");
        } else {
            timeContent.append("活动结束");
        }
        tvEndTime.setText(timeContent.toString());
    }

    /**
     * Draws the bottom like counter with the icon above the text: red and the liked icon when
     * liked, grey otherwise. The count shows "点赞" at 0 or less and "99+" above 99.
     */
    private void setLike(boolean isLike, int likeCount) {
        tvZanCount.setTextColor(Color.parseColor(isLike ? "#fa5675" : "#adadad"));
        final Drawable rightDrawable = getResources().getDrawable(isLike ? R.drawable.ic_hasliked_yezhu : R.drawable.ic_like_yezhu);
        tvZanCount.setCompoundDrawablesWithIntrinsicBounds(null, rightDrawable, null, null);
        tvZanCount.setCompoundDrawablePadding(4);
        tvZanCount.setText(likeCount <= 0 ? "点赞" : likeCount > 99 ? "99+" : likeCount + "");
    }



    @OnClick(R.id.img_goto_top)
    public void clickScrollTop(View iv) {
        mScrollView.smoothScrollTo(0, 0);
    }

    @OnClick(R.id.tv_enter_pinglun)
    public void clickPingLunBtn(View tv) {
        // Ignored until the detail has loaded, since the dialog needs its bizType and id.
        if (mDetailVO == null) {
            return;
        }
        new DialogCommentList(cxt, mDetailVO.bizType, mDetailVO.id, 0).show();
    }

    @OnClick(R.id.tv_zan_count)
    public void clickZanyBtn(View tv) {
        if (mDetailVO == null) {
            return;
        }
        // Flips the like state and adjusts the count locally before the server request, so the
        // counter changes at once; for example, 5 not liked becomes 6 liked.
        mDetailVO.liked = !mDetailVO.liked;
        if (mDetailVO.liked) {
            mDetailVO.likeCount++;
        } else {
            mDetailVO.likeCount--;
        }
        setLike(mDetailVO.liked, mDetailVO.likeCount);
        mDetailPersenter.postRequestOrCancelZan(mDetailVO.bizType, mDetailVO.id);
    }

    @OnClick(R.id.btn_buy_or_price)
    public void clickBuyButton(View tv) {
        verifyInfo();
    }

    /**
     * Buying is a two-step check: offline shows a toast; online, a GET to checkCanOrder with
     * mDetailId must return an OK code before the payment screen opens.
     */
    private void verifyInfo() {
        if (AppController.getInstance().isNetworkConnected()) {

            String url = StringUtils.urlMigrate("marketingActivity/checkCanOrder.do?marketingActivityId=" + mDetailId);

            VolleyManager.RequestGet(url, "sunlight", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (StringUtils.isResponseOK(json.optString("code"))) {
                            // The payment screen gets the loaded detail's id as "detail_id". A
                            // failed check shows the server's "msg" instead, and a parse exception
                            // is only printed.
                            Intent intent = new Intent(cxt, ActiviOrderPayActivity.class);
                            intent.putExtra("detail_id", mDetailVO.id);
                            Utils.gotoActWithAni(cxt, intent);
                        } else {
                            T.showShort(json.optString("msg"));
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
            // The offline toast is posted through runOnUiThread, which runs it at once when
            // already on the UI thread.
            cxt.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });

        }
    }

    @Override
    public void showLoading() {
        // Saves the header's last refresh time into the base-class field that initViews restores.
        lastRefreshTime = mRefreshView.getLastRefreshTime();
    }

    @Override
    public void hideLoading() {
        // Both header and footer are stopped, since a reply may end either a refresh or a
        // load-more.
        mRefreshView.stopRefresh();
        mRefreshView.stopLoadMore();
    }

    @Override
    public void showError(String msg) {
        // Errors stop both loading states, like hideLoading, then show and log the message.
        mRefreshView.stopRefresh();
        mRefreshView.stopLoadMore();
        T.showShort(msg);
        L.e(msg);
    }

    @Override
    protected void onDestroy() {
        if (mDetailPersenter != null) {
            mDetailPersenter.onDestroy();
        }

        // Unsubscribing stops pay-success and countdown events from reaching this screen after it
        // is destroyed.
        if (eventList != null && eventList.size() > 0) {
            for (Subscription s: eventList) {
                s.unsubscribe();
            }
        }

        ThreadUtil.close();

        cxt = null;
        super.onDestroy();
    }

    /**
     * Fetches share data for this activity (bizType EVENT and mDetailId) and passes its h5Url,
     * title, info and picture to UMShareUtils.share. Missing keys read as empty strings through
     * optString; a missing "data" object makes the exception branch print the error.
     */
    private void getShareContent() {
        if (AppController.getInstance().isNetworkConnected()) {

            String url = StringUtils.urlMigrate("share/infoByBizTypeAndId?bizType=EVENT&bizId=" + mDetailId);
            VolleyManager.RequestGet(url, "sunlight", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (StringUtils.isResponseOK(json.optString("code"))) {
                            JSONObject dataObj = json.optJSONObject("data");
                            String shareUrl = dataObj.optString("h5Url");
                            String shareImg = dataObj.optString("picture");
                            String shareInfo = dataObj.optString("info");
                            String shareTitle = dataObj.optString("title");
                            UMShareUtils.share(cxt, shareUrl, shareTitle, shareInfo, shareImg);
                        } else {
                            T.showShort(json.optString("msg"));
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
            cxt.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });

        }
    }

    /**
     * Builds a web share item from URL, title, description and thumbnail image, then opens a share
     * board limited to three platforms. Choosing a platform starts a second ShareAction for that
     * platform with CustomShareListener as the callback.
     */
    private void share(String shareUrl, String shareTitle, String shareContent, String shareImg) {
        L.e("umengsocial", "友盟分享版本: 7.2.1");
        UMImage image = new UMImage(cxt, shareImg);//网络图片
        final UMWeb web = new UMWeb(shareUrl);

        web.setTitle(shareTitle);//标题
        web.setThumb(image);  //缩略图
        web.setDescription(shareContent);//描述

        final UMShareListener mShareListener = new CustomShareListener(cxt);

        ShareAction shareAction = new ShareAction(cxt)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        new ShareAction(cxt).withMedia(web)
                                .setPlatform(share_media)
                                .setCallback(mShareListener)
                                .share();
                    }
                });
        shareAction.open();
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Measuring with UNSPECIFIED specs lets the WebView size itself to its content instead
            // of the container's limits.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            mWebView.measure(w, h);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            L.e("web_view", "started: " + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            L.e("web_view", "loading: " + url);
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    /**
     * 倒计时线程, 每秒减少剩余时间并通知刷新
     */
    public class DownDetailRunnable implements Runnable {
        @Override
        public void run() {
            // Runs on a ThreadUtil worker, not the UI thread. Each second it decrements the shared
            // distanceOverTime and posts a tick. setTime runs only on the UI thread, through the
            // subscription in bindEvent. The loop ends once the value reaches 0. An interrupt is
            // logged and ends the loop.
            while (mDetailVO.distanceOverTime > 0) {
                try {
                    Thread.sleep(1000);
                    // The decrement follows the sleep, so the first tick comes one second after
                    // setTime has drawn the starting value.
                    mDetailVO.distanceOverTime--;
                    RxBus.getDefault().postEvent("rx_bus_refresh_titck_activi_detail");
                } catch (InterruptedException e) {
                    L.e("倒计时线程出错:" + e.getMessage());
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
