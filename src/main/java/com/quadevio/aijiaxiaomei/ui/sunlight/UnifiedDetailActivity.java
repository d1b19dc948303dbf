/*
 * Shows the detail screen for one work item, chosen by a type string and a numeric id taken from
 * the launching intent, and lets the user react to it. onCreate reads the extras and binds the
 * views, then initData fetches the detail JSON and fills the screen: executor avatars, coloured
 * content, images, time and place rows, the quoted item, the appraisal with its ding and cai
 * counters, the progress timeline, the comment and like counts, and the title-bar operate buttons.
 * Pull-to-refresh, two MyReceive broadcasts and one RxBus event all call initData, so each reload
 * rebuilds the views from the latest response. Ding, cai and like clicks post to the server and,
 * on success, update the local counters and the dingOrCai and hasLike state without a reload.
 */
package com.quadevio.aijiaxiaomei.ui.sunlight;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.receiver.MyReceive;
import com.quadevio.aijiaxiaomei.receiver.ReceiveInterface;
import com.quadevio.aijiaxiaomei.share.CustomShareListener;
import com.quadevio.aijiaxiaomei.ui.appraisal.ApprFeedBackActivity;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.ui.publish.PublishChangeActivity;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMShareUtils;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.widget.adapter.GetData;
import com.quadevio.aijiaxiaomei.widget.adapter.GetDataInterface;
import com.quadevio.aijiaxiaomei.widget.image.head.CoverAdapter;
import com.quadevio.aijiaxiaomei.widget.image.head.CoverView;
import com.quadevio.aijiaxiaomei.widget.nineview.NineGridViewAdapter;
import com.quadevio.aijiaxiaomei.widget.nineview.NineImageLayout;
import com.quadevio.aijiaxiaomei.widget.nineview.NineImageLoader;
import com.quadevio.aijiaxiaomei.widget.view.DialogCommentList;
import com.quadevio.aijiaxiaomei.widget.view.EvalTagTextView;
import com.quadevio.aijiaxiaomei.widget.weixinphotoview.ImageShowActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class UnifiedDetailActivity extends BaseProgressActivity {

    @BindView(R.id.tv_position_name)
    TextView tvPositionName;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.tv_content)
    TextView tvContent;

    @BindView(R.id.tv_occur_time_address)
    TextView tvOccurTimeAddress;
    @BindView(R.id.tv_create_info)
    TextView tvCreateInfo;
    @BindView(R.id.tv_happen_place)
    TextView tvHappenPlace;
    @BindView(R.id.tv_task_type)
    TextView tvTaskType;
    @BindView(R.id.tv_task_body)
    TextView tvTaskBody;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.cv_heads)
    CoverView cvHeads;
    @BindView(R.id.ll_name_layout)
    LinearLayout ll_name_layout;
    @BindView(R.id.ll_task_layout)
    LinearLayout llTaskLayout;
    @BindView(R.id.ll_task_progress)
    LinearLayout llTaskProgress;
    @BindView(R.id.rv_task_detail_refresh_view)
    XRefreshView mXRefreshView;
    @BindView(R.id.tv_msg_update_progress)
    TextView tvMsgUpdateProgress;
    @BindView(R.id.tv_yuyue_visit_time)
    TextView tvYuyueVisitTime;

    @BindView(R.id.nine_grid_view)
    NineImageLayout nine_grid_view;
    @BindView(R.id.divier_occur)
    View divier_occur;
    @BindView(R.id.divier_yuyue)
    View divier_yuyue;

    /**
     * Declared but not assigned anywhere in this class; initData gives cvHeads a fresh anonymous
     * CoverAdapter on each load instead.
     */
    private CoverAdapter<String> mCoverAdapter;
    /**
     * Detail id from the intent extra "id", defaulting to -1 when it is absent. It goes into the
     * detail, share and feedback requests and into the extras of the screens opened from here.
     */
    private int id;
    /**
     * type and title come from the intent. statusName, prefixContent and content are filled by
     * initData and reused by the praise and popup click handlers. titleReal is built from the
     * quoted item's kind text and is passed on when opening that item.
     */
    private String type, statusName, title, titleReal ,content,prefixContent;
    /**
     * quoteBizId is set from the response's quoteContent and used as the id when opening the
     * quoted item. departID comes from the intent, defaults to 0, and is only forwarded to
     * PublishChangeActivity.
     */
    private int quoteBizId,departID;
    private String quoteKind;
    /**
     * mAdapter drives the main image grid. mAdapter2 is reassigned for each progress row that has
     * images, so after a load it refers only to the last such row's adapter; each row's layout
     * keeps its own adapter through setAdapter.
     */
    private NineGridViewAdapter mAdapter,mAdapter2;
    private ArrayList<String> list = new ArrayList<>();

    /**
     * Created lazily on the first showRightPopup call and reused after that. Only its content
     * layout is rebuilt on each showing.
     */
    private PopupWindow mHeadRightPopup;
    private LinearLayout mHeadPopupLayout;

    private LinearLayout llFooterUgcTools;
    private LinearLayout ll_appraise_detail;
    private RatingBar rb_ratings;
    private TextView tv_cai;
    private TextView tv_ding;
    private EvalTagTextView tv_appraise_show;
    private LinearLayout ll_ding;
    private LinearLayout ll_cai;
    private LinearLayout ll_zan;
    private LinearLayout ll_pinglun;
    private TextView tv_jump_release;
    private ImageView iv_down_san_jiao, iv_up_san_jiao;

    private ImageView iv_zan;
    private TextView tv_zan;
    private TextView tv_pinglun;
    /**
     * hasLike and likeCount mirror the server's like state after each initData. dealWithZan then
     * toggles and adjusts them locally, so the label stays in step without another fetch.
     */
    private boolean hasLike;
    private int likeCount;
    private ImageView iv_share;
    /**
     * dingCount and notLikeCount are the appraisal's like and not-like totals from the server.
     * dealDingOrCai adjusts them locally after each successful vote.
     */
    private int dingCount;
    /**
     * evaluateId of the current appraisal. The ding and cai click handlers read it at click time
     * and send it as the evaluateId parameter.
     */
    private int evaluate;
    /**
     * Local vote state for the appraisal: -1 means no choice, 0 means cai is chosen and 1 means
     * ding is chosen. initData sets it from the server's declare type, and dealDingOrCai uses it
     * to decide each click's transition.
     */
    private int dingOrCai = -1;
    private int notLikeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unified_detail);
        // Binds the @BindView fields. The remaining views are looked up by hand below, so both
        // sets exist before any listener or load touches them.
        ButterKnife.bind(this);

        ll_appraise_detail = (LinearLayout) findViewById(R.id.ll_appraise_detail);
        rb_ratings = (RatingBar) findViewById(R.id.rb_ratings);
        tv_cai = (TextView) findViewById(R.id.tv_cai);
        tv_ding = (TextView) findViewById(R.id.tv_ding);
        tv_appraise_show = (EvalTagTextView) findViewById(R.id.tv_appraise_show);
        ll_ding = (LinearLayout) findViewById(R.id.ll_ding);
        ll_cai = (LinearLayout) findViewById(R.id.ll_cai);
        tv_pinglun = (TextView) findViewById(R.id.tv_pinglun);
        ll_zan = (LinearLayout) findViewById(R.id.ll_zan);
        tv_zan = (TextView) findViewById(R.id.tv_zan);
        iv_zan = (ImageView) findViewById(R.id.iv_zan);
        ll_pinglun = (LinearLayout) findViewById(R.id.ll_pinglun);
        iv_down_san_jiao = (ImageView) findViewById(R.id.iv_down_san_jiao);
        iv_up_san_jiao = (ImageView) findViewById(R.id.iv_up_san_jiao);
        tv_jump_release = (TextView) findViewById(R.id.tv_jump_release);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        // The share icon starts hidden; the click listener that initListener attaches to it only
        // fires once something makes it visible.
        iv_share.setVisibility(View.GONE);
        llFooterUgcTools = (LinearLayout) findViewById(R.id.ll_footer_ugc_tools);
        // Compares the user tag held by AppConfig with a fixed tag string; on a match the footer
        // tool bar (like, comment, ding and cai) is hidden, otherwise it is shown.
        if (AppConfig.getInstance().getUserTag().equals(new String("yincangugc"))) {
            llFooterUgcTools.setVisibility(View.GONE);
        } else {
            llFooterUgcTools.setVisibility(View.VISIBLE);

        }

        // cxt must be set before the calls below, because initData, the listeners and both
        // receivers pass it to requests, dialogs and intents.
        cxt = this;
        StatusBarUtils.setStatusBar(this);//设置状态栏
        setSwipeBackEnable(false);//禁止侧滑
        // Order matters here. getExtraData fills type, id and title first, because initTitle reads
        // title and initData builds its URL from type and id.
        getExtraData();
        initTitle();
        initListView();
        initData();
        initListener();
        // Each MyReceive is built with an action name and a callback that ignores the receive code
        // and reloads the whole screen. Both receivers are unregistered in onDestroy.
        myReceive = new MyReceive(cxt,"apprdetail_update", new ReceiveInterface(){

            @Override
            public void onReceive(int receiveCode) {
                initData();
            }

        });
        myReceive2 = new MyReceive(cxt,"taskdetail_update", new ReceiveInterface(){

            @Override
            public void onReceive(int receiveCode) {
                initData();
            }

        });

        // Reloads when the comment-list event arrives, then posts a follow-up event to the same
        // bus. The subscription is kept in a field so onDestroy can end it.
        mRefreshSubscription = RxBus.getDefault().registOnUiThread("rx_bus_refresh_comment_list")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        initData();
                        RxBus.getDefault().postEvent("rx_bus_refresh_jump_to_detail");
                    }
                });

     }


    /**
     * Each listener reads evaluate, type and id when it is clicked rather than when it is
     * attached. A click after a reload therefore uses the newest values.
     */
    private void initListener() {

        ll_cai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Third argument 0 asks dealDingOrCai for a cai vote on the current evaluate id.
                dealDingOrCai(view, evaluate, 0);
            }
        });


        ll_ding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Third argument 1 asks dealDingOrCai for a ding vote.
                dealDingOrCai(view, evaluate, 1);
            }
        });

        ll_pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the comment list dialog for this item with mode 0; the release button
                // below opens the same dialog with mode 1.
                new DialogCommentList(cxt,type,id,0);
            }
        });

        tv_jump_release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCommentList(cxt,type,id,1);
            }
        });

        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getShareContent();
            }
        });

    }

    /**
     * Reads the launch extras. An absent "id" gives -1 and an absent "departID" gives 0, while
     * absent type and title stay null.
     */
    private void getExtraData() {
        Intent intent = getIntent();
        id = intent.getIntExtra("id", -1);
        type = intent.getStringExtra("type");
        title = intent.getStringExtra("title");
        departID = intent.getIntExtra("departID",0);
    }

    /**
     * Loads the detail over the network and rebuilds the screen from the response. Views are set
     * again on every call, and the progress rows are cleared before they are rebuilt, so repeated
     * calls from refresh, broadcasts or the bus replace earlier content rather than adding to it.
     */
    private void initData() {
        if (AppController.getInstance().isNetworkConnected()) {
            // type and id are joined straight into the query string, for example type "REPAIR" and
            // id 12 give detailType=REPAIR&detailId=12, before StringUtils.urlMigrate forms the
            // full URL.
            String url = StringUtils.urlMigrate("v2/work/workDetail.do?detailType=" + type + "&detailId=" + id);
            VolleyManager.RequestGet(url, "worl_detail", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        // Work happens only when the code passes StringUtils.isResponseOK. A
                        // JSONException from parsing the body is caught below and nothing else
                        // happens, so the screen keeps its previous content.
                        if (StringUtils.isResponseOK(code)) {
                            JSONObject jsonObject2 = jsonObject.optJSONObject("data");
                            // workDetailMain holds the item itself. workEvaluateDTO holds the
                            // appraisal and is read only when hasEvaluate is true.
                            JSONObject jsonObjectDetail = jsonObject2.optJSONObject("workDetailMain");
                            JSONObject jsonObjectApprise = jsonObject2.optJSONObject("workEvaluateDTO");

                            JSONArray jsonArrMan = jsonObjectDetail.optJSONArray("executorList");
                            boolean youIsPublish = jsonObject2.optBoolean("youIsPublish");
                            // The progress-update entry is hidden for PRAISE items and whenever
                            // the response says the viewer is not the publisher; it shows only
                            // when both checks fail.
                            if ("PRAISE".equals(type) || !youIsPublish ) {//	赞赏单  隐藏
                                tvMsgUpdateProgress.setVisibility(View.GONE);
                            }else {
                                tvMsgUpdateProgress.setVisibility(View.VISIBLE);
                            }

                            // Pre-sizes the avatar list to the executor count when there are
                            // executors. This local list shadows the field of the same name.
                            List<String> list = (jsonArrMan != null && jsonArrMan.length() > 0) ? new ArrayList<String>(jsonArrMan.length()) : new ArrayList<String>();
                            if (jsonArrMan != null && jsonArrMan.length() > 0) {
                                // The single name and position row shows only when there is
                                // exactly one executor; with two or more only the avatar stack
                                // remains. Name and category always come from the first entry.
                                ll_name_layout.setVisibility(jsonArrMan.length() > 1?View.GONE:View.VISIBLE);
                                JSONObject man = jsonArrMan.optJSONObject(0);
                                tvName.setText(man.optString("userName"));

                                //设置部位
                                tvPositionName.setText("(" + man.optString("categoryName") + ")");

                                int length = jsonArrMan.length();
                                // Collects one avatar URL per executor in response order, for
                                // example three executors give three URLs for the cover view.
                                for (int i = 0; i < length; i++) {
                                    list.add(jsonArrMan.optJSONObject(i).optString("avatarUrl"));
                                }

                            } else {//假数据
                                // With no executors the name row is hidden and one placeholder
                                // entry is added, so the cover view still gets one item to draw.
                                ll_name_layout.setVisibility(View.GONE);
                                list.add("ititian://test");
                            }

                            cvHeads.setAdapter(new CoverAdapter() {
                                @Override
                                public void onLoadImage(Context context, ImageView imageView, String url) {
                                    // Any URL that StringUtils.isHttp rejects, such as the
                                    // placeholder entry above, falls back to the default gray head
                                    // drawable instead of a network load.
                                    if (imageView != null) {
                                        if (StringUtils.isHttp(url)) {
                                            GlideUtils.loadImage(url, imageView);
                                        } else {
                                            GlideUtils.loadImage(R.drawable.iv_head_default_new_gray, imageView);
                                        }
                                    }
                                }
                            });

                            cvHeads.setData(list, "#ffffff");

                            statusName = jsonObjectDetail.optString("statusName");
                            tvStatus.setText(statusName == null ? "" : statusName);

                            // content and prefixContent are kept in fields because the praise
                            // button and the popup option send them to PublishChangeActivity as
                            // "left" and "right".
                            content = jsonObjectDetail.optString("content");
                            prefixContent = jsonObjectDetail.optString("prefixContent");
                            String strcontent = prefixContent + content;
                            Spannable s = Spannable.Factory.getInstance().newSpannable(strcontent);
                            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#56aefa"));
                            // Only the prefix is coloured. For example a 4-character prefix and a
                            // 10-character content give a 14-character text with the span over
                            // indices 0 to 4. An empty prefix gives a zero-length span.
                            s.setSpan(foregroundColorSpan, 0, prefixContent.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                            tvContent.setText(s);

                            JSONArray grid_image_list = jsonObjectDetail.optJSONArray("imageList");

                            // The main image grid shows only when imageList has at least one
                            // entry; otherwise it is hidden, so a reload without images clears the
                            // old grid.
                            if (grid_image_list != null && grid_image_list.length() > 0) {
                                nine_grid_view.setVisibility(View.VISIBLE);
                                int lengthImg = grid_image_list.length();
                                ArrayList<String> mPtImageInfos = new ArrayList<>(lengthImg);
                                for (int i = 0; i < lengthImg; i++) {
                                    // Copies each entry as a string at the same index, so the grid
                                    // keeps the server's image order.
                                    mPtImageInfos.add(i, grid_image_list.optString(i));
                                }

                                // Builds a new adapter on each load so the click handler and image
                                // list match the latest response.
                                mAdapter = new NineGridViewAdapter(cxt, null) {
                                    @Override
                                    protected void onImageItemClick(Context context, NineImageLayout nineGrid, int index, List<String> tahiti, List<ImageView> imageList) {

                                        // Copies the clicked grid's URLs into an array in the same
                                        // order. ImageShowActivity then gets the image views, the
                                        // URLs and the tapped index, so it can open at the picture
                                        // the user tapped.
                                        List<String> tahitiList = new ArrayList<>(tahiti.size());
                                        for (String tur1 : tahiti) {
                                            tahitiList.add(tur1);
                                        }

                                        String[] tNames = new String[tahitiList.size()];
                                        for (int j = 0; j < tahitiList.size(); j++) {
                                            tNames[j] = tahitiList.get(j);
                                        }
                                        ImageShowActivity.startImageActivity(UnifiedDetailActivity.this, imageList, tNames, index);
                                    }
                                };
                                // The image loader is set through a static setter, so it applies
                                // to every NineImageLayout. It is set before the adapter is
                                // attached.
                                NineImageLayout.setImageLoader(new NineImageLoader());
                                mAdapter.setImageInfoList(mPtImageInfos);
                                nine_grid_view.setAdapter(mAdapter);

                            } else {
                                nine_grid_view.setVisibility(View.GONE);
                            }

                            String happenInfoCreateTime = jsonObjectDetail.optString("happenInfoCreateTime");
                            tvOccurTimeAddress.setText("发生时间:" + happenInfoCreateTime);
                            // The occurrence time row and its divider share one test, so both show
                            // or both hide. The same pairing is used for the visit-time row just
                            // below.
                            tvOccurTimeAddress.setVisibility(StringUtils.isNotEmpty(happenInfoCreateTime) ? View.VISIBLE : View.GONE);
                            divier_occur.setVisibility(StringUtils.isNotEmpty(happenInfoCreateTime) ? View.VISIBLE : View.GONE);
                            String happenInfoOrderTime = jsonObjectDetail.optString("happenInfoOrderTime");

                            tvYuyueVisitTime.setVisibility(StringUtils.isNotEmpty(happenInfoOrderTime) ? View.VISIBLE : View.GONE);
                            divier_yuyue.setVisibility(StringUtils.isNotEmpty(happenInfoOrderTime) ? View.VISIBLE : View.GONE);

                            // The text is set even when the row is hidden, so the TextView still
                            // holds the label with an empty value.
                            tvYuyueVisitTime.setText("预约上门时间:" + happenInfoOrderTime);

                            String happenInfoCreateAddress = jsonObjectDetail.optString("happenInfoCreateAddress");
                            // The place row has no divider of its own and depends only on whether
                            // the address is non-empty.
                            tvHappenPlace.setVisibility(StringUtils.isNotEmpty(happenInfoCreateAddress) ? View.VISIBLE : View.GONE);
                            tvHappenPlace.setText("发生地点:" + happenInfoCreateAddress);

                            JSONObject jsonQuoteContent = jsonObjectDetail.optJSONObject("quoteContent");

                            // A quoted item shows its block and records what clickCastToOriginal
                            // needs: kind, biz id and a title made from the kind text plus a fixed
                            // suffix. Without quoteContent the block is hidden and those fields
                            // keep any earlier values.
                            if (jsonQuoteContent != null) {
                                llTaskLayout.setVisibility(View.VISIBLE);
                                String quoteKindText = jsonQuoteContent.optString("quoteKindText");
                                titleReal = quoteKindText + "详情";
                                // This local content shadows the content field, so the quoted
                                // item's text never overwrites the main content sent to
                                // PublishChangeActivity.
                                String content = jsonQuoteContent.optString("content");
                                quoteBizId = jsonQuoteContent.optInt("quoteBizId");
                                quoteKind = jsonQuoteContent.optString("quoteKind");
                                tvTaskType.setText(quoteKindText);
                                tvTaskBody.setText(content);
                            } else {
                                llTaskLayout.setVisibility(View.GONE);
                            }

                            String publishInfo = jsonObjectDetail.optString("publishInfo");
                            tvCreateInfo.setText(publishInfo);
                            tvCreateInfo.setVisibility(StringUtils.isEmpty(publishInfo) ? View.GONE : View.VISIBLE);

                            // The appraisal block fills only when hasEvaluate is true;
                            // workEvaluateDTO is read only on this path.
                            if (jsonObject2.optBoolean("hasEvaluate")) {
                                ll_appraise_detail.setVisibility(View.VISIBLE);
                                // Ratings above zero are used as given; zero or a negative star
                                // value shows as 0.
                                rb_ratings.setRating(jsonObjectApprise.optInt("star") > 0 ? jsonObjectApprise.optInt("star") : 0);
                                evaluate = jsonObjectApprise.optInt("evaluateId");
                                tv_ding.setText(jsonObjectApprise.optInt("likeCount") > 0 ? "" + jsonObjectApprise.optInt("likeCount") : "顶");
                                notLikeCount = jsonObjectApprise.optInt("notLikeCount");
                                dingCount = jsonObjectApprise.optInt("likeCount");
                                // Counter labels are capped: 150 shows "99+", 7 shows "7", and 0
                                // or less shows the fixed ding label. The cai counter below
                                // follows the same rule.
                                if (dingCount > 0) {
                                    if (dingCount > 99) {
                                        tv_ding.setText("99+");
                                    } else {
                                        tv_ding.setText("" + dingCount);
                                    }
                                } else {
                                    tv_ding.setText("顶");
                                }

                                if (notLikeCount > 0) {
                                    if (notLikeCount > 99) {
                                        tv_cai.setText("99+");
                                    } else {
                                        tv_cai.setText("" + notLikeCount);
                                    }
                                } else {
                                    tv_cai.setText("踩");
                                }

                                tv_appraise_show.setContent(jsonObjectApprise.optString("content"));
                                boolean hasDeclare = jsonObjectApprise.optBoolean("hasDeclare");
                                String declareType = jsonObjectApprise.optString("type");
                                // The server's declare type picks the highlighted side. "1"
                                // highlights ding and sets dingOrCai to 1, while "0" highlights
                                // cai and sets it to 0. Any other value with hasDeclare true
                                // leaves both styles and dingOrCai as they were.
                                if (hasDeclare) {
                                    if (StringUtils.isNotEmpty(declareType) && "1".equals(declareType)) {
                                        ll_ding.setBackgroundResource(R.drawable.shape_left_rect_right_round_red);
                                        iv_up_san_jiao.setImageResource(R.drawable.ic_upon_red);
                                        tv_ding.setTextColor(Color.parseColor("#FE7E8B"));
                                        ll_cai.setBackgroundResource(R.drawable.shape_left_round_right_rect);
                                        iv_down_san_jiao.setImageResource(R.drawable.ic_down_gray);
                                        tv_cai.setTextColor(Color.parseColor("#EDEFF2"));
                                        dingOrCai = 1;
                                    } else if (StringUtils.isNotEmpty(declareType) && "0".equals(declareType)) {
                                        ll_cai.setBackgroundResource(R.drawable.shape_left_round_right_rect_red);
                                        iv_down_san_jiao.setImageResource(R.drawable.ic_downon_red);
                                        tv_cai.setTextColor(Color.parseColor("#FE7E8B"));
                                        ll_ding.setBackgroundResource(R.drawable.shape_left_react_right_round);
                                        iv_up_san_jiao.setImageResource(R.drawable.ic_upoff_gray);
                                        tv_ding.setTextColor(Color.parseColor("#EDEFF2"));
                                        dingOrCai = 0;
                                    }
                                } else {//没点过顶踩
                                    ll_cai.setBackgroundResource(R.drawable.shape_left_round_right_rect);
                                    iv_down_san_jiao.setImageResource(R.drawable.ic_down_gray);
                                    tv_cai.setTextColor(Color.parseColor("#EDEFF2"));
                                    ll_ding.setBackgroundResource(R.drawable.shape_left_react_right_round);
                                    iv_up_san_jiao.setImageResource(R.drawable.ic_upoff_gray);
                                    tv_ding.setTextColor(Color.parseColor("#EDEFF2"));
                                }


                            } else {//没有评价
                                ll_appraise_detail.setVisibility(View.GONE);
                            }

                            JSONArray msgInfoList = jsonObject2.optJSONArray("msgInfoList");
                            // A missing msgInfoList counts as zero entries. In that case the
                            // existing progress rows are left in place, because removeAllViews
                            // runs only when there is something to add.
                            int process_length = msgInfoList != null ? msgInfoList.length() : 0;
                            if (process_length > 0) {
                                llTaskProgress.removeAllViews();
                                for (int i = 0; i < process_length; i++) {
                                    JSONObject jsonObjectTemp = msgInfoList.optJSONObject(i);
                                    View view;
                                    // The row layout depends on position. A single entry uses the
                                    // only layout with its divider hidden. With three entries,
                                    // index 0 uses the top layout, index 1 the middle layout, and
                                    // index 2 the bottom layout with its divider hidden.
                                    if (process_length == 1) {
                                        view = LayoutInflater.from(cxt).inflate(R.layout.task_detail_process_only_layout, null);
                                        view.findViewById(R.id.divider_task_process).setVisibility(View.GONE);
                                    } else if (i == 0) {
                                        view = LayoutInflater.from(cxt).inflate(R.layout.task_detail_process_top_layout, null);
                                    } else if (i == process_length - 1) {
                                        view = LayoutInflater.from(cxt).inflate(R.layout.task_detail_process_bottom_layout, null);
                                        view.findViewById(R.id.divider_task_process).setVisibility(View.GONE);
                                    } else {
                                        view = LayoutInflater.from(cxt).inflate(R.layout.task_detail_process_layout, null);
                                    }
                                    TextView tvTaskContent = (TextView) view.findViewById(R.id.tv_task_content);
                                    TextView tvTaskTime = (TextView) view.findViewById(R.id.tv_task_time);
                                    tvTaskContent.setText(jsonObjectTemp.optString("msg"));
                                    // Only the first entry's text uses black_3; every later entry
                                    // uses gray_3, so the first entry stands out.
                                    if (i == 0) {
                                        tvTaskContent.setTextColor(getResources().getColor(R.color.black_3));
                                    } else {
                                        tvTaskContent.setTextColor(getResources().getColor(R.color.gray_3));
                                    }

                                    tvTaskTime.setText(jsonObjectTemp.optString("createdTime"));
                                    // Time is hidden when createdTime is empty, and the same
                                    // optString call is made again for the test.
                                    tvTaskTime.setVisibility(StringUtils.isEmpty(jsonObjectTemp.optString("createdTime")) ? View.GONE : View.VISIBLE);

                                    // This local grid is the one inside the inflated row; it
                                    // shadows the nine_grid_view field, which is the main image
                                    // grid.
                                    NineImageLayout nine_grid_view = (NineImageLayout) view.findViewById(R.id.nine_grid_view);
                                    JSONArray array = jsonObjectTemp.optJSONArray("imageList");

                                    if (array != null && array.length() > 0) {
                                        nine_grid_view.setVisibility(View.VISIBLE);
                                        int len = array.length();
                                        ArrayList<String> mInfos = new ArrayList<>(len);
                                        for (int j = 0; j < len; j++) {
                                            mInfos.add(j, array.optString(j));
                                        }
                                        // Each row with images gets its own adapter and click
                                        // handler, which open the image viewer on that row's URLs
                                        // only.
                                        mAdapter2 = new NineGridViewAdapter(cxt, null) {
                                            @Override
                                            protected void onImageItemClick(Context context, NineImageLayout nineGrid, int index, List<String> tahiti, List<ImageView> imageList) {
                                                List<String> tahitiList = new ArrayList<>(tahiti.size());
                                                for (String tur : tahiti) {
                                                    tahitiList.add(tur);
                                                }
                                                String[] tNames = new String[tahitiList.size()];
                                                for (int j = 0; j < tahitiList.size(); j++) {
                                                    tNames[j] = tahitiList.get(j);
                                                }
                                                ImageShowActivity.startImageActivity(UnifiedDetailActivity.this, imageList, tNames, index);
                                            }
                                        };
                                        NineImageLayout.setImageLoader(new NineImageLoader());
                                        mAdapter2.setImageInfoList(mInfos);
                                        nine_grid_view.setAdapter(mAdapter2);

                                    } else {
                                        nine_grid_view.setVisibility(View.GONE);
                                    }
                                    // Rows are appended in response order, so the first
                                    // msgInfoList entry sits at the top of llTaskProgress.
                                    llTaskProgress.addView(view);
                                }
                            }

                            int commentCount = jsonObjectDetail.optInt("commentCount");
                            // Comment count uses the same cap as the others: over 99 shows "99+",
                            // 1 to 99 shows the number, and 0 shows the fixed comment label.
                            if (commentCount > 0) {
                                if (commentCount > 99) {
                                    tv_pinglun.setText("99+");
                                } else {
                                    tv_pinglun.setText("" + commentCount);
                                }
                            } else {
                                tv_pinglun.setText("评论");
                            }
                            // likeCount is stored in the field so dealWithZan can adjust it later.
                            // For example 120 shows "99+" and 0 shows the fixed like label.
                            likeCount = jsonObjectDetail.optInt("likeCount");
                            if (likeCount > 0) {
                                if (likeCount > 99) {
                                    tv_zan.setText("99+");
                                } else {
                                    tv_zan.setText("" + likeCount);
                                }
                            } else {
                                tv_zan.setText("点赞");
                            }

                            hasLike = jsonObjectDetail.optBoolean("hasLike");

                            // The icon and text colour reflect hasLike; dealWithZan switches them
                            // the same way after a successful toggle.
                            if (hasLike) {
                                iv_zan.setImageResource(R.drawable.ic_hasliked_yezhu);
                                tv_zan.setTextColor(Color.parseColor("#FF3950"));
                            } else {
                                iv_zan.setImageResource(R.drawable.ic_like_yezhu);
                                tv_zan.setTextColor(Color.parseColor("#AEB4BB"));
                            }

                            // The like listener is attached again on every load. It sends
                            // detailType and detailId taken from the response rather than the
                            // intent's type and id.
                            ll_zan.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dealWithZan(view, jsonObject2.optString("detailType"), jsonObject2.optInt("detailId"));
                                }
                            });

                            JSONArray operateButtonList = jsonObject2.optJSONArray("operateButtonList");
                            // Each tagId adds one title-bar control: 35 adds a text button that
                            // opens PublishChangeActivity in mode 1, and 36 adds a more-icon that
                            // opens the popup with the entry's text. Other tagIds are ignored.
                            if (operateButtonList != null && operateButtonList.length() > 0) {
                                for (int i = 0; i < operateButtonList.length(); i++) {
                                    JSONObject jsonObjectTempChild = operateButtonList.optJSONObject(i);
                                    int tagId = jsonObjectTempChild.optInt("tagId");
                                    final String text = jsonObjectTempChild.optString("text");
                                    if (tagId == 35) {//表扬
                                        setRight("表扬", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent mIntent = new Intent(cxt, PublishChangeActivity.class);
                                                // Mode 1 sends the current id under "referId", "aid"
                                                // and "id", plus departID. Null prefix and content
                                                // become empty strings.
                                                mIntent.putExtra("type", 1);
                                                mIntent.putExtra("referId", id);
                                                mIntent.putExtra("aid", id);
                                                mIntent.putExtra("left", prefixContent == null ? "" : prefixContent);
                                                mIntent.putExtra("right", content == null ? "" : content);
                                                mIntent.putExtra("id", id);
                                                mIntent.putExtra("progress", statusName);
                                                mIntent.putExtra("img", "");
                                                mIntent.putExtra("departID", departID);
                                                startActivity(mIntent);
                                            }
                                        });
                                    } else if (tagId == 36) {
                                        setRightImg(R.drawable.right_more_img, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // text is captured from this button entry, so the
                                                // popup shows that entry's label.
                                                showRightPopup(view, text);
                                            }
                                        });
                                    }

                                }
                            }
                        }
                    } catch (JSONException e1) {
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    // Any Volley error only sends the fixed message to T.showShort and leaves the
                    // screen as it was.
                    T.showShort("服务器开小差");
                }
            });
        } else {
            // runOnUiThread runs the call straight away when already on the UI thread and posts it
            // otherwise.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }

    }


    /**
     * A null text shows nothing. A non-empty text replaces the popup content with one option row.
     * An empty text skips the rebuild and shows whatever the layout already holds.
     */
    private void showRightPopup(View view, String text) {
        if (text != null) {
            if (mHeadRightPopup == null) {
                mHeadPopupLayout = (LinearLayout) LayoutInflater.from(UnifiedDetailActivity.this).inflate(R.layout.task_detail_right_popup_layout, null);
                // The fourth constructor argument makes the popup focusable. Together with
                // outside-touchable and a non-null background, a tap outside closes it.
                mHeadRightPopup = new PopupWindow(mHeadPopupLayout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                // The popup gets an empty BitmapDrawable background so it has a non-null
                // background.
                mHeadRightPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
                mHeadRightPopup.setTouchable(true);
                mHeadRightPopup.setOutsideTouchable(true);
                mHeadRightPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            if (text != null && text.length() > 0) {
                // Clears the earlier option before adding the new one, so repeated showings never
                // stack rows.
                mHeadPopupLayout.removeAllViews();
                View optionView = LayoutInflater.from(cxt).inflate(R.layout.item_work_options_list, null);
                TextView tvOptionText = (TextView) optionView.findViewById(R.id.tv_option_txt);
                tvOptionText.setText(text);
                tvOptionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismisses first, then opens PublishChangeActivity in mode 2. Unlike the
                        // mode-1 praise button, it sends no "referId", "id" or "departID".
                        mHeadRightPopup.dismiss();
                        Intent mIntent = new Intent(cxt, PublishChangeActivity.class);
                        mIntent.putExtra("type", 2);
                        mIntent.putExtra("aid", id);
                        mIntent.putExtra("left", prefixContent == null ? "" : prefixContent);
                        mIntent.putExtra("right", content == null ? "" : content);
                        mIntent.putExtra("progress", statusName);
                        mIntent.putExtra("img", "");
                        startActivity(mIntent);

                    }
                });
                mHeadPopupLayout.addView(optionView);

            }
            // The x offset lines up the popup's right side with the anchor's right side, then
            // shifts 30 px right. For example a 100 px anchor and an 80 px popup give 100 - 80 +
            // 30 = 50.
            mHeadRightPopup.showAsDropDown(view, view.getWidth() - mHeadPopupLayout.getMeasuredWidth() + 30, 0);
        }
    }

    /**
     * Sends a ding (type 1) or cai (type 0) vote for evaluate id partID. The view is disabled
     * until the request finishes, so a second tap cannot send a second vote. When offline nothing
     * is sent and only the fixed message is passed to T.showShort.
     */
    private void dealDingOrCai(final View view, int partID, final int type) {
        if (AppController.getInstance().isNetworkConnected()) {
            view.setClickable(false);
            Map<String, String> map = new HashMap<>();
            map.put("evaluateId", "" + partID);
            map.put("type", "" + type);
            VolleyManager.RequestPost(StringUtils.urlMigrate("biz/declare.do"), "like", map, new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    // Re-enables the view before parsing, so it becomes clickable again even if
                    // parsing throws.
                    view.setClickable(true);

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        if (StringUtils.isResponseOK(code)) {
                            // The UI changes only when data is 1. Any other data value with an OK
                            // code leaves counters, styles and dingOrCai unchanged.
                            if (jsonObject.optInt("data") == 1) {//执行成功
                                // With no current vote the clicked side is highlighted and its
                                // counter goes up by one. For example cai with notLikeCount 2
                                // becomes 3 and dingOrCai becomes 0.
                                if (dingOrCai == -1) {
                                    if (type == 0) {//踩 0
                                        ll_cai.setBackgroundResource(R.drawable.shape_left_round_right_rect_red);
                                        iv_down_san_jiao.setImageResource(R.drawable.ic_downon_red);
                                        tv_cai.setTextColor(Color.parseColor("#FE7E8B"));
                                        notLikeCount = notLikeCount + 1;
                                        if (notLikeCount > 99) {
                                            tv_cai.setText("99+");
                                        } else {
                                            tv_cai.setText("" + notLikeCount);
                                        }
                                        dingOrCai = 0;
                                    } else if (type == 1) {//顶
                                        ll_ding.setBackgroundResource(R.drawable.shape_left_rect_right_round_red);
                                        iv_up_san_jiao.setImageResource(R.drawable.ic_upon_red);
                                        tv_ding.setTextColor(Color.parseColor("#FE7E8B"));
                                        dingCount = dingCount + 1;
                                        if (dingCount > 99) {
                                            tv_ding.setText("99+");
                                        } else {
                                            tv_ding.setText("" + dingCount);
                                        }
                                        dingOrCai = 1;
                                    }
                                } else if (dingOrCai == 0) {
                                    if (type == 0) {//踩 0
                                        ll_cai.setBackgroundResource(R.drawable.shape_left_round_right_rect);
                                        iv_down_san_jiao.setImageResource(R.drawable.ic_down_gray);
                                        tv_cai.setTextColor(Color.parseColor("#EDEFF2"));
                                        notLikeCount = notLikeCount - 1;
                                        if (notLikeCount > 0) {
                                            if (notLikeCount > 99) {
                                                tv_cai.setText("99+");
                                            } else {
                                                tv_cai.setText("" + notLikeCount);
                                            }
                                        } else {
                                            tv_cai.setText("踩");
                                        }

                                        dingOrCai = -1;
                                    } else if (type == 1) {//顶
                                        ll_cai.setBackgroundResource(R.drawable.shape_left_round_right_rect);
                                        iv_down_san_jiao.setImageResource(R.drawable.ic_down_gray);
                                        tv_cai.setTextColor(Color.parseColor("#EDEFF2"));
                                        ll_ding.setBackgroundResource(R.drawable.shape_left_rect_right_round_red);
                                        iv_up_san_jiao.setImageResource(R.drawable.ic_upon_red);
                                        tv_ding.setTextColor(Color.parseColor("#FE7E8B"));

                                        // Switching from cai to ding moves one count across. For
                                        // example ding 4 and cai 3 become ding 5 and cai 2, and
                                        // dingOrCai becomes 1.
                                        notLikeCount = notLikeCount - 1;
                                        dingCount = dingCount + 1;
                                        if (dingCount > 0) {
                                            if (dingCount > 99) {
                                                tv_ding.setText("99+");
                                            } else {
                                                tv_ding.setText("" + dingCount);
                                            }
                                        } else {
                                            tv_ding.setText("顶");
                                        }

                                        if (notLikeCount > 0) {
                                            if (notLikeCount > 99) {
                                                tv_cai.setText("99+");
                                            } else {
                                                tv_cai.setText("" + notLikeCount);
                                            }
                                        } else {
                                            tv_cai.setText("踩");
                                        }

                                        dingOrCai = 1;
                                    }
                                } else if (dingOrCai == 1) {//1
                                    if (type == 0) {//踩 0
                                        ll_cai.setBackgroundResource(R.drawable.shape_left_round_right_rect_red);
                                        iv_down_san_jiao.setImageResource(R.drawable.ic_downon_red);
                                        tv_cai.setTextColor(Color.parseColor("#FE7E8B"));
                                        ll_ding.setBackgroundResource(R.drawable.shape_left_react_right_round);
                                        iv_up_san_jiao.setImageResource(R.drawable.ic_upoff_gray);
                                        tv_ding.setTextColor(Color.parseColor("#EDEFF2"));

                                        notLikeCount = notLikeCount + 1;
                                        // Switching from ding to cai: with dingCount 5 and
                                        // notLikeCount 2 this gives ding 4 and cai 3 and sets
                                        // dingOrCai to 0. A count that falls to 0 shows the fixed
                                        // label again.
                                        dingCount = dingCount - 1;
                                        if (dingCount > 0) {
                                            if (dingCount > 99) {
                                                tv_ding.setText("99+");
                                            } else {
                                                tv_ding.setText("" + dingCount);
                                            }
                                        } else {
                                            tv_ding.setText("顶");
                                        }

                                        if (notLikeCount > 0) {
                                            if (notLikeCount > 99) {
                                                tv_cai.setText("99+");
                                            } else {
                                                tv_cai.setText("" + notLikeCount);
                                            }
                                        } else {
                                            tv_cai.setText("踩");
                                        }


                                        dingOrCai = 0;
                                    } else if (type == 1) {//顶
                                        ll_cai.setBackgroundResource(R.drawable.shape_left_round_right_rect);
                                        iv_down_san_jiao.setImageResource(R.drawable.ic_down_gray);
                                        tv_cai.setTextColor(Color.parseColor("#EDEFF2"));
                                        ll_ding.setBackgroundResource(R.drawable.shape_left_react_right_round);
                                        iv_up_san_jiao.setImageResource(R.drawable.ic_upoff_gray);
                                        tv_ding.setTextColor(Color.parseColor("#EDEFF2"));

                                        // Removing a ding vote: dingCount 1 goes to 0, the label
                                        // returns to the fixed ding text and dingOrCai goes back
                                        // to -1.
                                        dingCount = dingCount - 1;
                                        if (dingCount > 0) {
                                            if (dingCount > 99) {
                                                tv_ding.setText("99+");
                                            } else {
                                                tv_ding.setText("" + dingCount);
                                            }
                                        } else {
                                            tv_ding.setText("顶");
                                        }

                                        dingOrCai = -1;
                                    }
                                }

                            }
                        } else {
                            // When the code is not OK, the server's own "msg" text goes to
                            // T.showShort and the local state is left alone.
                            T.showShort(jsonObject.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    // The error path also re-enables the view, so a failed request does not leave
                    // the button stuck.
                    view.setClickable(true);
                    T.showShort("服务器开小差");
                }
            });
        } else {
            T.showShort("网络不给力");
        }
    }

    //点赞
    private void dealWithZan(final View view, String type, int id) {
        // Toggles the like on the item given by type and id. These parameters shadow the fields of
        // the same names and come from the latest detail response. The view is disabled while the
        // request is in flight.
        if (AppController.getInstance().isNetworkConnected()) {
            view.setClickable(false);
            Map<String, String> map = new HashMap<>();
            map.put("bizType", type);
            map.put("bizId", "" + id);
            VolleyManager.RequestPost(StringUtils.urlMigrate("biz/like.do"), "like", map, new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    view.setClickable(true);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        if (StringUtils.isResponseOK(code)) {
                            if (jsonObject.optInt("data") == 1) {//执行成功
                                // The local flag flips only when the server returns data 1. The
                                // counter and style then follow the new value.
                                hasLike = !hasLike;
                                if (hasLike) {
                                    // Liking adds one: 99 becomes 100 and shows "99+".
                                    likeCount = likeCount + 1;
                                    if (likeCount > 99) {
                                        tv_zan.setText("99+");
                                    } else {
                                        tv_zan.setText("" + likeCount);
                                    }
                                    iv_zan.setImageResource(R.drawable.ic_hasliked_yezhu);
                                    tv_zan.setTextColor(Color.parseColor("#FF3950"));
                                } else {
                                    // Unliking subtracts one: 100 becomes 99 and shows "99", while
                                    // 1 becomes 0 and shows the fixed like label.
                                    likeCount = likeCount - 1;
                                    if (likeCount > 99) {
                                        tv_zan.setText("99+");
                                    } else if (likeCount > 0) {
                                        tv_zan.setText("" + likeCount);
                                    } else {
                                        tv_zan.setText("点赞");
                                    }
                                    iv_zan.setImageResource(R.drawable.ic_like_yezhu);
                                    tv_zan.setTextColor(Color.parseColor("#AEB4BB"));
                                }

                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    view.setClickable(true);
                    T.showShort("服务器开小差");
                }
            });
        } else {
            T.showShort("网络不给力");
        }
    }

    /**
     * Sets up pull-to-refresh only. Load-more is disabled and its callback is empty, while
     * refresh() calls initData.
     */
    private void initListView() {
        //获取数据接口
        final GetDataInterface getdata = new GetDataInterface() {
            @Override
            public void refresh() {
                initData();
            }

            @Override
            public void loadmore() {
            }
        };

        // 下拉刷新的设置
        mXRefreshView.setPullRefreshEnable(true);
        mXRefreshView.setPullLoadEnable(false);
        // lastRefreshTime is static, so every instance of this screen shares the last refresh
        // time; a new instance shows the time recorded by an earlier one.
        mXRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mXRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        mXRefreshView.setAutoRefresh(false);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(final boolean isPullDown) {
                // Both refresh paths go through GetData with a flag for pull-down or load-more and
                // the callbacks above.
                new GetData(mXRefreshView, true, getdata).execute();
                // Saves the view's refresh time in the static field so the next instance can
                // restore it.
                lastRefreshTime = mXRefreshView.getLastRefreshTime();
            }

            @Override
            public void onLoadMore(final boolean isSilence) {
                new GetData(mXRefreshView, false, getdata).execute();
            }
        });
    }


    private void initTitle() {
        // A null or empty title extra falls back to the default title text.
        setTitle(StringUtils.isNotEmpty(title) ? title : "详情");
        setLeftBack();
    }

    /**
     * Maps the detail type to the numeric type that ApprFeedBackActivity expects: REPAIR is 3,
     * POST_THING is 4 and COMPLAIN is 2. Any other type sends 0.
     */
    @OnClick(R.id.leave_message)
    public void leaveMessage(View view) {
        int partid = 0;
        switch (type) {
            case "REPAIR":
                partid = 3;
                break;
            case "POST_THING":
                partid = 4;
                break;
            case "COMPLAIN":
                partid = 2;
                break;
            default:
                break;
        }

        Intent intent = new Intent(cxt, ApprFeedBackActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", partid);
        startActivity(intent);
        // The slide transition is applied right after startActivity so it affects that launch.
        cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

    }

    /**
     * Opens another instance of this activity for the quoted item. It uses quoteKind, quoteBizId
     * and titleReal, which initData sets only when the response had quoteContent.
     */
    @OnClick(R.id.ll_cast_to_original)
    public void clickCastToOriginal(View view) {
        Intent intent = new Intent(cxt, UnifiedDetailActivity.class);
        intent.putExtra("type", quoteKind);
        intent.putExtra("id", quoteBizId);
        intent.putExtra("title", titleReal);
        startActivity(intent);
        cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public static long lastRefreshTime;
    private MyReceive myReceive;
    private MyReceive myReceive2;
    private Subscription mRefreshSubscription;
    @Override
    protected void onResume() {
        super.onResume();
        // The page name given here uses the same title-or-default rule as onPause, so each resume
        // and pause pair reports one name.
        UMengUtils.setUMengActNameResume(StringUtils.isNotEmpty(title) ? title : "详情", this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause(StringUtils.isNotEmpty(title) ? title : "详情", this);
    }

    /**
     * Both receivers and the bus subscription were created in onCreate and are released before
     * super.onDestroy, so later broadcasts or bus events do not call initData on a destroyed
     * screen.
     */
    @Override
    protected void onDestroy() {

        myReceive.unregisterReceiver(cxt);
        myReceive2.unregisterReceiver(cxt);
        mRefreshSubscription.unsubscribe();
        super.onDestroy();
    }


    /**
     * Fetches share data for this type and id, then passes the page URL, title, info text and
     * picture to UMShareUtils.share. A non-OK code passes the server's msg to T.showShort.
     */
    private  void getShareContent() {
        if (AppController.getInstance().isNetworkConnected()) {
            String url = StringUtils.urlMigrate("share/infoByBizTypeAndId?bizType="+ type +"&bizId="+ id);
            VolleyManager.RequestGet(url, "sunlight", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        if (StringUtils.isResponseOK(code)) {
                               // Catching Exception here, not only JSONException, also absorbs a
                               // response without a data object.
                               JSONObject data = jsonObject.optJSONObject("data");
                               String h5Url = data.optString("h5Url");
                               String picture = data.optString("picture");
                               String info = data.optString("info");
                               String shareTitle= data.optString("title");

                               UMShareUtils.share(cxt,h5Url,shareTitle,info, picture);
                        } else {
                            T.showShort(jsonObject.optString("msg"));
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
            // The offline message goes through runOnUiThread, as it does in initData.
            cxt.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    /**
     * Builds a web share card from the URL, title, description and icon, then opens a share board
     * with three platforms. Choosing a platform shares the same card to it, with
     * CustomShareListener receiving the result.
     */
    private  void share(String umWebUrlStr, String umtitle, String umdescription, String umIcon) {
        L.e("umengsocial", "友盟分享版本: 7.2.1");
        UMImage image = new UMImage(cxt, umIcon);
        UMWeb umWeb = new UMWeb(umWebUrlStr);
        umWeb.setTitle(umtitle);
        umWeb.setThumb(image);
        umWeb.setDescription(umdescription);
        UMShareListener mShareListener = new CustomShareListener(cxt);
        new ShareAction(cxt).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // Each board click builds a fresh ShareAction aimed at the chosen
                        // platform, reusing the same card and listener.
                        new ShareAction(cxt).withMedia(umWeb)
                                .setPlatform(share_media)
                                .setCallback(mShareListener)
                                .share();
                    }
                })
                .open();
    }
}
