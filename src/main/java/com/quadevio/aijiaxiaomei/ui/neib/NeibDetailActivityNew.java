/*
 * Shows one neighbourhood post with its comments. It reads feedId from the launching intent and
 * fetches the post detail. Only after that succeeds does it fetch the first comment page, so the
 * adapter receives the detail and the comments together. Pull-to-refresh, the "mission_update"
 * broadcast and the "rx_bus_refresh_comment_list" RxBus event all re-run that two-request chain;
 * pulling up appends later pages while the server reports hasNextPage as 1. Liking and commenting
 * first need a stored nickname: when it is empty, one shared dialog collects it, posts it, and on
 * success continues with the like or the comment screen.
 */
package com.quadevio.aijiaxiaomei.ui.neib;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.entitys.CommentListEntity;
import com.quadevio.aijiaxiaomei.data.entitys.neibcircle.NeibDetailNewEntity;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.receiver.MyReceive;
import com.quadevio.aijiaxiaomei.receiver.ReceiveInterface;
import com.quadevio.aijiaxiaomei.share.CustomShareListener;
import com.quadevio.aijiaxiaomei.ui.activi.ActiviDetailActivity;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.ui.neib.adapter.NeibDetailNewAdapter;
import com.quadevio.aijiaxiaomei.ui.other.NoteDetailActivity;
import com.quadevio.aijiaxiaomei.ui.publish.PublishedCommentActivity;
import com.quadevio.aijiaxiaomei.ui.sunlight.UnifiedDetailActivity;
import com.quadevio.aijiaxiaomei.ui.web.MainWebViewActivity;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.NoteUtil;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMShareUtils;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.adapter.GetData;
import com.quadevio.aijiaxiaomei.widget.adapter.GetDataInterface;
import com.quadevio.aijiaxiaomei.widget.dialog.NickSettingDialog;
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

/**
 * Inherits cxt, the title bar helpers and setSwipeBackEnable from BaseProgressActivity; cxt is set
 * to this activity in onCreate before any request uses it.
 */
public class NeibDetailActivityNew extends BaseProgressActivity {

    /**
     * Being static, the value outlives this instance: each new detail screen restores it into the
     * refresh header, and every pull-down overwrites it.
     */
    public static long lastRefreshTime;//用于记录上一次下拉刷新的时间

    /**
     * Receiver bound to the "mission_update" action; each receipt reloads the detail and the first
     * comment page.
     */
    private MyReceive myReceive;

    /**
     * Last page number the server reported; load-more asks for this plus one. Example: after the
     * first load pageNum is 1, so the next request asks for 2, and once the server answers 2 the
     * following one asks for 3.
     */
    private int mCurrentNum;
    private XRefreshView mRefreshView;
    private ListView mListView;
    private NeibDetailNewAdapter mAdapter;
    /**
     * Comments in display order, null until the first comment page arrives. getCommentList
     * replaces it and load-more appends to it; list position n maps to index n-1 because row 0 is
     * the post header.
     */
    private ArrayList<CommentListEntity> mData;

    /**
     * Hidden, with the refresh view shown, once any comment page loads successfully.
     */
    private LinearLayout li_empty;
    private TextView tv_empty_title;

    /**
     * Opens the comment composer for the post itself; iv_zan likes the post, and the adapter
     * callback onBooleanClickZan switches its icon.
     */
    private TextView tv_jump_pinglun;
    private ImageView iv_zan;

    /**
     * Created lazily and shared by all four nickname prompts. Each prompt replaces the save
     * listener before calling show, so saving always acts for the most recent trigger.
     */
    private NickSettingDialog nickDialog;

    /**
     * 1 means the server has another page; any other value, including the initial 0, makes
     * load-more do nothing.
     */
    private int hasNextPage = 0;

    /**
     * Taken from the "feedId" extra, 0 when absent. It is used in the detail, comment-list and
     * share URLs and in every composer intent.
     */
    private int feedId;

    /**
     * Detail from the latest successful initData, null before that; a post like with a null detail
     * returns early without a request.
     */
    private NeibDetailNewEntity detailEntity;

    /**
     * Kept so onDestroy can unsubscribe from the RxBus event.
     */
    private Subscription refreshCommentSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neib_detail_new2);
        cxt = this;
        StatusBarUtils.setStatusBar(this);
        setSwipeBackEnable(false);
        if (getIntent()!=null){
            // Read once here; the screen never changes post afterwards.
            feedId = getIntent().getIntExtra("feedId",0);
        }
        mRefreshView = (XRefreshView) findViewById(R.id.x_refresh_view);
        mListView = (ListView) findViewById(R.id.pts_list);
        li_empty = (LinearLayout) findViewById(R.id.li_empty);
        tv_empty_title = (TextView) findViewById(R.id.tv_empty_title);
        tv_jump_pinglun = (TextView) findViewById(R.id.tv_jump_pinglun);
        iv_zan = (ImageView) findViewById(R.id.iv_zan);

        // Liking the post: with no stored nickname the dialog appears, and saving posts the nick
        // and then likes with pos 0. Otherwise the like goes out at once. detailEntity is read
        // when the request starts, so it carries the latest loaded detail.
        iv_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String nick_str = AppConfig.getInstance().getKeyValue("nick");

                // "".equals(null) is false, so a null nick counts as set and skips the prompt.
                if (("").equals(nick_str)){
                    if (nickDialog == null) {
                        nickDialog = new NickSettingDialog(cxt);
                    }
                    nickDialog.setYesOnclickListener("保存", new NickSettingDialog.onYesOnclickListener() {
                        @Override
                        public void onYesClick(String edit_str) {
                            postDetailZan(v,edit_str,0 ,detailEntity);
                        }
                    });
                    nickDialog.show();
                }else{
                    dealWithZan(v,0,null ,detailEntity);
                }
            }
        });

        // Commenting on the post: fromId 1 with no toCommentId marks a top-level comment. If the
        // nick is empty, postDetail2 receives toCommentId 0 and fromId 1 and opens the same screen
        // once the nick is saved.
        tv_jump_pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nick_str = AppConfig.getInstance().getKeyValue("nick");
                if (("").equals(nick_str)){
                    if (nickDialog == null) {
                        nickDialog = new NickSettingDialog(cxt);
                    }
                    nickDialog.setYesOnclickListener("保存", new NickSettingDialog.onYesOnclickListener() {
                        @Override
                        public void onYesClick(String edit_str) {
                            postDetail2(edit_str, 0 ,1);
                        }
                    });
                    nickDialog.show();
                }else{
                    Intent intent = new Intent(cxt, PublishedCommentActivity.class);
                    intent.putExtra("bizType", "FEED");
                    intent.putExtra("bizId", feedId);
                    intent.putExtra("fromId", 1);
                    cxt.startActivity(intent);
                }
            }
        });

        // The title and list listeners are wired before the first load starts, so a response
        // arriving early finds the views and the adapter hookup ready.
        initTitle();
        initListView();
        initData();

        //创建监听对象执行方法
        myReceive = new MyReceive(cxt, "mission_update", new ReceiveInterface() {
            @Override
            public void onReceive(int Id) {
                initData();
            }
        });


        // When another screen posts "rx_bus_refresh_comment_list", this reloads the post and
        // comments. It then re-posts "rx_bus_refresh_jump_to_detail" so that event's subscribers
        // are notified as well.
        refreshCommentSubscription = RxBus.getDefault().registOnUiThread("rx_bus_refresh_comment_list")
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
     * Connects XRefreshView to two actions: pull-down restarts from page 1 and pull-up appends the
     * next page. It also turns a tap on a comment row into a reply.
     */
    private void initListView() {

        // refresh maps to initData, so a pull-down discards loaded pages and rebuilds the list
        // from page 1.
        final GetDataInterface getdata = new GetDataInterface() {

            @Override
            public void refresh() {
                initData();
            }

            @Override
            public void loadmore() {
                // Does nothing when hasNextPage is not 1, so pulling up past the last page sends
                // no request.
                if (AppController.getInstance().isNetworkConnected()) {
                    if (hasNextPage ==1) {
                        // The next page is requested. On success the page number is
                        // overwritten with the pageNum the server reports.
                        VolleyManager.RequestGet(StringUtils.urlMigrate("biz/commentList.do?bizType=FEED&bizId="+feedId+"&pageNum=" + (mCurrentNum + 1) +"&pageSize=20"), "bag_list_more", new VolleyInterface(cxt) {


                            // A response whose code is not OK shows the server's msg and leaves
                            // mData and the paging state unchanged.
                            @Override
                            public void onMySuccess(String response) {
                                try {
                                    JSONObject headjson = new JSONObject(response);
                                    JSONObject bodyjson;
                                    String code = headjson.optString("code");
                                    if (StringUtils.isResponseOK(code)) {
                                        bodyjson = headjson.optJSONObject("data");
                                        JSONArray dataJSONArray = bodyjson.optJSONArray("data");
                                        ArrayList<CommentListEntity> list = new ArrayList<CommentListEntity>();
                                        Gson gson = new Gson();
                                        // The empty list created above is replaced by Gson's
                                        // result; only the parsed page is used.
                                        list = gson.fromJson(dataJSONArray.toString(),
                                                new TypeToken<List<CommentListEntity>>() {
                                                }.getType());

                                        // Both values come from the response, not from the
                                        // requested number, so the server decides where paging
                                        // resumes.
                                        hasNextPage = bodyjson.optInt("hasNextPage");
                                        mCurrentNum = bodyjson.optInt("pageNum");

                                        // An empty page adds nothing and leaves the adapter
                                        // untouched, although hasNextPage and mCurrentNum have
                                        // already been updated from the response.
                                        if (list != null && list.size() > 0) {
                                            mData.addAll(list);
                                            // The grown list is passed with the current detail, so
                                            // the header row keeps showing the post.
                                            mAdapter.setData(detailEntity,mData);
                                        }
                                    }else {
                                        T.showShort(headjson.optString("msg"));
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
                }else {
                    // Offline: only a message, posted on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            T.showShort("网络不给力");
                        }
                    });
                }
            }
        };
        // Both pull directions are on. Auto-refresh is off, so the first load comes only from
        // initData in onCreate.
        mRefreshView.setPullRefreshEnable(true);
        mRefreshView.setPullLoadEnable(true);
        mRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        mRefreshView.setAutoRefresh(false);
        // Pull-down passes true and pull-up passes false to GetData, with getdata supplying the
        // two actions it runs.
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh(boolean isPullDown) {
                new GetData(mRefreshView, true,getdata).execute();
                // Saved into the static field so the next detail screen shows the same
                // last-refresh time.
                lastRefreshTime = mRefreshView.getLastRefreshTime();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new GetData(mRefreshView, false,getdata).execute();
            }
        });
        // Replying to a comment: position p maps to mData.get(p-1). Example: position 3 is the
        // third comment, index 2. fromId 2 together with toCommentId marks a reply.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // With no comments loaded, every tap is ignored, including one on the header row.
                if (mData.size()>0){

                    // the first row is the header, comments start at position 1
                    if (position>0){
                        String nick_str = AppConfig.getInstance().getKeyValue("nick");
                        final CommentListEntity entity = mData.get(position-1);
                        // An empty nick prompts first; postDetail2 then opens the composer with
                        // this comment's id and fromId 2.
                        if (("").equals(nick_str)){
                            if (nickDialog == null) {
                                nickDialog = new NickSettingDialog(cxt);
                            }
                            nickDialog.setYesOnclickListener("保存", new NickSettingDialog.onYesOnclickListener() {
                                @Override
                                public void onYesClick(String edit_str) {
                                    postDetail2(edit_str, entity.commentId, 2);
                                }
                            });
                            nickDialog.show();
                        }else{
                            Intent intent = new Intent(cxt, PublishedCommentActivity.class);
                            intent.putExtra("bizType", "FEED");
                            intent.putExtra("bizId", feedId);
                            intent.putExtra("toCommentId", entity.commentId);
                            intent.putExtra("fromId", 2);
                            cxt.startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * The right-hand "分享" button starts the share-info request.
     */
    private void initTitle() {
        setTitle("帖子详情");
        setLeftBack();
        setRight("分享", v -> getShareContent());
    }

    /**
     * Loads the post detail, stores it in detailEntity and only then requests the comments, so the
     * adapter never receives comments without their post. A code that is not OK shows msg and
     * skips the comment request.
     */
    private void initData() {
        if (AppController.getInstance().isNetworkConnected()) {
            // The page and size parameters here are fixed; comment paging is handled by the
            // comment-list requests.
            VolleyManager.RequestGet(StringUtils.urlMigrate("v2/feeds/detail.do?pageNum="+1+"&pageSize=20&feedId="+feedId), "neib_circle_list", new VolleyInterface(cxt) {

                @Override
                public void onMySuccess(String response) {
                    try {
                        JSONObject headjson = new JSONObject(response);
                        JSONObject bodyjson;
                        String code = headjson.optString("code");
                        if (StringUtils.isResponseOK(code)) {
                            bodyjson = headjson.optJSONObject("data");

                            NeibDetailNewEntity entity = new Gson().fromJson(bodyjson.toString(), NeibDetailNewEntity.class);
                            // Set before the comment request starts, so later likes and load-more
                            // pages pick up this detail.
                            detailEntity = entity;
                            getCommentList(entity);
                        } else {
                            T.showShort(headjson.optString("msg"));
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
        }else{
            cxt.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    /**
     * Fetches comment page 1 and replaces mData rather than appending, so pages loaded earlier are
     * dropped. It resets paging from the response, reveals the list, and hands the post and
     * comments to the adapter.
     */
    private void getCommentList(final NeibDetailNewEntity entity) {
        if (AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestGet(StringUtils.urlMigrate("biz/commentList.do?bizType=FEED&bizId="+feedId+"&pageNum=" + 1 +"&pageSize=20"), "commentList", new VolleyInterface(cxt) {

                @Override
                public void onMySuccess(String response) {
                    try {
                        JSONObject headjson = new JSONObject(response);
                        JSONObject bodyjson;
                        String code = headjson.optString("code");
                        if (StringUtils.isResponseOK(code)) {
                            bodyjson = headjson.optJSONObject("data");
                            JSONArray dataJSONArray = bodyjson.optJSONArray("data");
                            Gson gson = new Gson();
                            mData = gson.fromJson(dataJSONArray.toString(),
                                    new TypeToken<List<CommentListEntity>>() {
                                    }.getType());

                            // Example: a first page with hasNextPage 1 and pageNum 1 lets the next
                            // pull-up ask for page 2.
                            hasNextPage = bodyjson.optInt("hasNextPage");
                            mCurrentNum = bodyjson.optInt("pageNum");

                            li_empty.setVisibility(View.GONE);
                            mRefreshView.setVisibility(View.VISIBLE);

                            // The adapter and its callbacks are created only on the first
                            // successful load; later loads reuse them and only push new data.
                            if (mAdapter == null) {
                                mAdapter = new NeibDetailNewAdapter(cxt);
                                mListView.setAdapter(mAdapter);

                                mAdapter.setOnDetailClickZanListener(new NeibDetailNewAdapter.OnDetailClickZanListener() {
                                    @Override
                                    public void onClickZan(final View v, final int pos) {
                                        String nick_str = AppConfig.getInstance().getKeyValue("nick");

                                        if (("").equals(nick_str)){
                                            if (nickDialog == null) {
                                                nickDialog = new NickSettingDialog(cxt);
                                            }
                                            nickDialog.setYesOnclickListener("保存", new NickSettingDialog.onYesOnclickListener() {
                                                @Override
                                                public void onYesClick(String edit_str) {
                                                    postDetailZan(v,edit_str,pos ,entity);
                                                }
                                            });
                                            nickDialog.show();
                                        }else{
                                            if (pos == 0){
                                                dealWithZan(v,0,null ,entity);
                                            }else{
                                                final CommentListEntity entity1 = mData.get(pos-1);
                                                dealWithZan(v,pos,entity1,null);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onBooleanClickZan(boolean hasLiked) {
                                        if (hasLiked) {
                                            iv_zan.setImageResource(R.drawable.ic_hasliked_yezhu);
                                        } else {
                                            iv_zan.setImageResource(R.drawable.ic_like_yezhu);
                                        }
                                    }

                                    @Override
                                    public void onClickGonggao(View v,int pos) {
                                        String gonggao_Url = entity.announcement.url;
                                        final int gonggaoId = entity.announcement.id;
                                        Intent i;
                                        if (StringUtils.isEmpty(gonggao_Url)) {
                                            i = new Intent(cxt, NoteDetailActivity.class);
                                            i.putExtra("id", gonggaoId);
                                        } else {
                                            i = new Intent(cxt, MainWebViewActivity.class);
                                            // The appended part begins with "&", so it extends an
                                            // existing query string with the zone, user, house and
                                            // token values from AppConfig.
                                            if (StringUtils.needAddParam(gonggao_Url)) {
                                                gonggao_Url += "&zoneId=" + AppConfig.getInstance().getKeyInt("zone_id")
                                                        + "&zoneName=" + AppConfig.getInstance().getZoneName()
                                                        + "&userId=" + AppConfig.getInstance().getUid()+ "&houseInfoId="
                                                        + AppConfig.getInstance().getKeyInt("house_id") + "&token="
                                                        + AppConfig.getInstance().getToken();

                                            }
                                            i.putExtra("url", gonggao_Url);
                                            i.putExtra("title", "公告详情");
                                            i.putExtra("canShare", true);
                                            i.putExtra("canComment",true);
                                            i.putExtra("bizId", gonggaoId);
                                            i.putExtra("bizType", "NOTIFICATION");
                                            NoteUtil.setNoteReaded(cxt, gonggaoId, AppConfig.getInstance().getUid());
                                        }
                                        startActivity(i);
                                        cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                    }

                                    // Opens the referenced item by detailType. Four types go to
                                    // UnifiedDetailActivity with their own type and title;
                                    // JOIN_GROUP and ORDINARY both go to ActiviDetailActivity. Any
                                    // other detailType matches no case, and nothing opens.
                                    @Override
                                    public void onClickRefer(View v,int pos) {
                                            String detailType = entity.referDTO.detailType;
                                            int id = entity.referDTO.bizId;
                                            Intent i = null;
                                            switch (detailType) {
                                                case "POST_THING":
                                                    i = new Intent(cxt, UnifiedDetailActivity.class);
                                                    i.putExtra("type", "POST_THING");
                                                    i.putExtra("id", id);
                                                    i.putExtra("title", "报事详情");
                                                    cxt.startActivity(i);
                                                    cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                                    break;
                                                case "JOIN_GROUP":
                                                    i = new Intent(cxt, ActiviDetailActivity.class);
                                                    i.putExtra("act_detail_id", id);
                                                    Utils.gotoActWithAni(cxt, i);
                                                    break;
                                                case "ORDINARY":
                                                    i = new Intent(cxt, ActiviDetailActivity.class);
                                                    i.putExtra("act_detail_id", id);
                                                    Utils.gotoActWithAni(cxt, i);
                                                    break;
                                                case "PRAISE":
                                                    i = new Intent(cxt, UnifiedDetailActivity.class);
                                                    i.putExtra("type", "PRAISE");
                                                    i.putExtra("id", id);
                                                    i.putExtra("title", "表扬详情");
                                                    cxt.startActivity(i);
                                                    cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                                    break;
                                                case "COMPLAIN":
                                                    i = new Intent(cxt, UnifiedDetailActivity.class);
                                                    i.putExtra("type", "COMPLAIN");
                                                    i.putExtra("id", id);
                                                    i.putExtra("title", "投诉详情");
                                                    cxt.startActivity(i);
                                                    cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                                    break;
                                                case "REPAIR":
                                                    i = new Intent(cxt, UnifiedDetailActivity.class);
                                                    i.putExtra("type", "REPAIR");
                                                    i.putExtra("id", id);
                                                    i.putExtra("title", "报修详情");
                                                    cxt.startActivity(i);
                                                    cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                                    break;
                                            }
                                    }
                                });
                            }
                            // Runs on every successful load, first or repeated, with the detail
                            // passed in and the freshly replaced list.
                            mAdapter.setData(entity,mData);

                        } else {
                            T.showShort(headjson.optString("msg"));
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
        }else{
            cxt.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    /**
     * Toggles a like: a comment when pos is nonzero, the post when pos is 0. The view is
     * unclickable while a request is in flight, to block repeat taps. It is re-enabled on success,
     * on error and on the early return.
     */
    private void dealWithZan(final View v, final int pos, final CommentListEntity entity ,final NeibDetailNewEntity feedEntity){

        if (AppController.getInstance().isNetworkConnected()) {
            v.setClickable(false);
            Map<String, String> map = new HashMap<String, String>();
            String bizType = "";
            int bizId = 0;
            // position 0 is the feed itself, other positions are comments
            if (pos != 0) {
                bizType = "COMMENT";
                bizId = entity.commentId;
            } else {
                // A post like before any detail has loaded sends nothing and restores the view.
                if (feedEntity == null) {
                    v.setClickable(true);
                    return;
                }
                bizType = "FEED";
                bizId = feedEntity.feedId;
            }

            map.put("bizType", bizType);
            // The id is sent as a decimal string form field.
            map.put("bizId", bizId + "");

            VolleyManager.RequestPost(StringUtils.urlMigrate("biz/like.do"), "like", map, new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String response) {
                    // Posted before the body is parsed, so it fires for any successful HTTP reply,
                    // even when the code is not OK.
                    RxBus.getDefault().postEvent("rx_bus_refresh_jump_to_detail");
                    v.setClickable(true);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.optString("code");
                        if (StringUtils.isResponseOK(code)) {
                            int data = jsonObject.optInt("data");
                            // Only data 1 changes local state. A comment flips hasLike and adjusts
                            // its count in place, for example false with 4 likes becomes true with
                            // 5; a post like reloads everything instead.
                            if (data == 1) {
                                if (pos != 0) {
                                    entity.hasLike = !entity.hasLike;
                                    if (entity.hasLike) {
                                        entity.likeCount ++;
                                    } else {
                                        entity.likeCount --;
                                    }
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // Reloading the post also resets comment paging to page 1.
                                    initData();
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    v.setClickable(true);
                    T.showShort("服务器开小差");
                }
            });
        }else{
            // Offline: the view was never disabled, so it stays clickable.
            T.showShort("网络不给力");
        }

    }

    /**
     * Saves the nickname, then opens the composer with toCommentId and fromId as given. An empty
     * entry shows a message and leaves the dialog open. A reply exactly equal to {"status":0}
     * counts as rejected and shows the tip; any other body counts as success.
     */
    private void postDetail2(String edit_str, final int toCommentId,final int fromId) {
        if (AppController.getInstance().isNetworkConnected()) {
            if (edit_str.equals("")) {
                T.showShort("内容不能为空");
                return;
            }
            Map<String, String> requestParam = new ArrayMap<>();
            requestParam.put("uid", String.valueOf(AppConfig.getInstance().getUid()));
            requestParam.put("nick", edit_str);

            VolleyManager.RequestPost(StringUtils.url("feed_my_brief"), "modfiy",
                    requestParam, new VolleyInterface(cxt, true) {

                        @Override
                        public void onMySuccess(String result) {
                            if (result.equals("{\"status\":0}")) {
                                T.showShort(getString(R.string.txt_nick_tip));
                            } else {
                                T.showShort("昵称设置成功");
                                if (nickDialog != null){
                                    nickDialog.dismiss();
                                }
                                // The nick is stored locally, so later taps skip the prompt. An
                                // open NeibMsgActivity is updated too.
                                AppConfig.getInstance().setNick(edit_str);
                                if (NeibMsgActivity.instance != null) {
                                    NeibMsgActivity.instance.setName(edit_str);
                                }

                                // The composer opens only after the nick has been saved, carrying
                                // the target chosen by the original tap.
                                Intent intent = new Intent(cxt, PublishedCommentActivity.class);
                                intent.putExtra("bizType", "FEED");
                                intent.putExtra("bizId", feedId);
                                intent.putExtra("toCommentId", toCommentId);
                                intent.putExtra("fromId", fromId);
                                cxt.startActivity(intent);

                            }
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            T.showShort("服务器开小差");
                            L.d("err=" + error.getMessage());
                        }
                    }
            );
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
     * Same nickname save as postDetail2, but on success it continues with the like. pos 0 likes
     * the passed post detail, and pos n likes comment mData.get(n-1).
     */
    private void postDetailZan(final View v,String edit_str,final int pos,final NeibDetailNewEntity neibDetailNewEntity) {
        if (AppController.getInstance().isNetworkConnected()) {
            if (edit_str.equals("")) {
                T.showShort("内容不能为空");
                return;
            }
            Map<String, String> requestParam = new ArrayMap<>();
            requestParam.put("uid", String.valueOf(AppConfig.getInstance().getUid()));
            requestParam.put("nick", edit_str);

            VolleyManager.RequestPost(StringUtils.url("feed_my_brief"), "modfiy",
                    requestParam, new VolleyInterface(cxt, true) {

                        @Override
                        public void onMySuccess(String result) {
                            if (result.equals("{\"status\":0}")) {
                                T.showShort(getString(R.string.txt_nick_tip));
                            } else {
                                T.showShort("昵称设置成功");
                                if (nickDialog != null){
                                    nickDialog.dismiss();
                                }
                                AppConfig.getInstance().setNick(edit_str);
                                if (NeibMsgActivity.instance != null) {
                                    NeibMsgActivity.instance.setName(edit_str);
                                }

                                if (pos == 0){
                                    dealWithZan(v,0,null ,neibDetailNewEntity);
                                }else{
                                    final CommentListEntity entity1 = mData.get(pos-1);
                                    dealWithZan(v,pos,entity1,null);
                                }

                            }
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            T.showShort("服务器开小差");
                            L.d("err=" + error.getMessage());
                        }
                    }
            );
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
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Unsubscribing before super stops later RxBus events from reloading a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        if (refreshCommentSubscription != null) {
            refreshCommentSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Fetches the post's share info and passes its page url, picture, text and title to
     * UMShareUtils. Missing fields arrive as empty strings through optString.
     */
    private void getShareContent(){
        if (AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestGet(StringUtils.urlMigrate("share/infoByBizTypeAndId?bizType=FEED&bizId="+feedId), "sunlight", new VolleyInterface(cxt) {

                @Override
                public void onMySuccess(String response) {
                    try {
                        JSONObject headjson = new JSONObject(response);
                        JSONObject bodyjson;
                        String code = headjson.optString("code");
                        if (StringUtils.isResponseOK(code)) {

                            bodyjson = headjson.optJSONObject("data");
                            String url = bodyjson.optString("h5Url");
                            String path = bodyjson.optString("picture");
                            String content = bodyjson.optString("info");
                            String title = bodyjson.optString("title");
                            UMShareUtils.share(cxt,url,title,content,path);
                        } else {
                            T.showShort(headjson.optString("msg"));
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
        }else{
            cxt.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    /**
     * Builds a web share card with a thumbnail from path and opens the share board with the three
     * platforms listed. Picking one shares the card to it, with CustomShareListener receiving the
     * result.
     */
    private void share(final String url ,final String title,final String content,final String path){
        L.e("umengsocial", "友盟分享版本: 7.2.1");

        UMImage image = new UMImage(cxt, path);

        final UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(image);
        web.setDescription(content);

        UMShareListener mShareListener = new CustomShareListener(cxt);

        new ShareAction(cxt).setDisplayList(SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // A fresh ShareAction is built for the chosen platform; the board's own
                        // action only handles the choice.
                        new ShareAction(cxt).withMedia(web)
                                .setPlatform(share_media)
                                .setCallback(mShareListener)
                                .share();
                    }
                }).open();
    }

}
