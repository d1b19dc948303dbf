/*
 * Loads one praise or complaint record and shows it as a list. onCreate reads the record id,
 * viewer uid, type and department from the intent, and init fetches the detail with a Volley GET.
 * On an OK response code, the "data" object goes into a new noteAdapter. Its row 0 is the original
 * post, row 1 is an adjustment card when "adjust" is present, and each remaining row renders one
 * "progress" entry through setProgress. The adapter constructor writes activity fields (status,
 * referId, needStar) that the feedback button, setProgress and the progress-row button read later,
 * so those fields reflect the last successful load. Pull-to-refresh and the "apprdetail_update"
 * broadcast both call init again.
 */
package com.quadevio.aijiaxiaomei.ui.appraisal;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.entitys.house.HouseInfoVo;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.receiver.MyReceive;
import com.quadevio.aijiaxiaomei.receiver.ReceiveInterface;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.ui.publish.PublishChangeActivity;
import com.quadevio.aijiaxiaomei.ui.sunlight.UnifiedDetailActivity;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.ITianLuoUtil;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.adapter.HqViewHolder;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogCircle;
import com.quadevio.aijiaxiaomei.widget.image.CircleImageView;
import com.quadevio.aijiaxiaomei.widget.image.HqImageView;
import com.quadevio.aijiaxiaomei.widget.weixinphotoview.ImageShowActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApprDetailActivity extends BaseProgressActivity {

    // 进展条目的样式：第一条、中间、最后一条、既是第一条又是最后一条
    private static final int PROGRESS_FIRST = 0;
    /**
     * setProgress has explicit cases only for PROGRESS_ONLY, PROGRESS_LAST and PROGRESS_FIRST, so
     * this value is styled by its default branch: a small gray dot with both the top and bottom
     * connectors visible.
     */
    private static final int PROGRESS_MIDDLE = 1;
    private static final int PROGRESS_LAST = 2;
    /**
     * Passed when the first progress row is also the last row of the list. setProgress then gives
     * it the large green dot and status label of a first row, but hides the bottom connector and
     * the lower line and never shows the row's own button.
     */
    private static final int PROGRESS_ONLY = 4;

    /**
     * Static, so it outlives this screen: onRefresh stores the refresh view's last refresh time
     * here, and the next instance hands it back to the refresh view in onCreate.
     */
    public static long lastRefreshTime;
    /**
     * id is the appraisal id sent in the detail URL and forwarded to the feedback and publish
     * screens. Type 2 selects complaint wording and behavior, and every other value, including the
     * default 0, is treated as praise. status holds the "realState" of the last load and is
     * written only by the adapter constructor. departID comes from the intent and is only
     * forwarded to PublishChangeActivity.
     */
    private int id, type, status, AppraisalId, departID;
    /**
     * Header row view, inflated and filled once per adapter and returned for position 0 regardless
     * of convertView. init sets it back to null before creating a new adapter, so fresh data gets
     * a freshly built header.
     */
    private View li_first = null;
    /**
     * typestr is the praise or complaint label placed in the header's "#label：names# " prefix.
     * left and right keep that prefix and the post text once the header has been built with
     * departments, and both are forwarded to PublishChangeActivity.
     */
    private String typestr, left, right;
    private XRefreshView mRefreshView;
    private ListView list;
    private MyReceive myReceive;
    /**
     * Replaced by a new instance on every successful load rather than updated in place.
     */
    private noteAdapter _note;
    private int uid = 0;
    /**
     * Set in onCreate only when the record is a complaint and the uid extra equals
     * AppController.uid. It gates both the bottom feedback button and the button on a first-style
     * progress row.
     */
    private boolean isSelf = false;
    private Button btn_appr;
    /**
     * Last "data" object from an OK response; stays null until the first load succeeds.
     */
    private JSONObject data = null;
    /**
     * Image URLs of the header post, in server order. A new list is created only when the header
     * has at least one image, and the header's image click listener reads it at tap time.
     */
    private ArrayList<String> img_url;
    /**
     * First header image URL, forwarded to PublishChangeActivity as "img"; stays empty when the
     * post has no images.
     */
    private String one_img = "";
    private int referId = 0;
    /**
     * True when the appraisal's "needstar" equals 1. Set by the adapter constructor and passed to
     * ApprFeedBackActivity when the feedback button is tapped.
     */
    private boolean needStar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appr_detail);
        StatusBarUtils.setStatusBar(this);
        // cxt serves as the Context for intents, resources and dialogs throughout, and as the
        // activity for overridePendingTransition in the click handlers.
        cxt = this;
        Intent intent = getIntent();
        // Missing extras fall back to 0, so a missing id still sends a request with appraisalId=0.
        id = intent.getIntExtra("id", 0);
        uid = intent.getIntExtra("uid", 0);
        type = intent.getIntExtra("type", 0);
        departID = intent.getIntExtra("departID", 0);
        btn_appr = (Button) findViewById(R.id.btn_appr);
        typestr = "表扬";
        // Only type 2 switches the label and title to complaint; any other type, including a
        // missing extra, keeps the praise wording.
        if (type == 2) {
            typestr = "投诉";
            setTitle("投诉详情");
        } else {
            setTitle("表扬详情");
        }
        // The listener is attached here only for the complainant's own record. Whether the button
        // is actually visible is decided later in the noteAdapter constructor, from the loaded
        // status.
        if (type == 2 && uid == AppController.uid) {
            isSelf = true;
            btn_appr.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(cxt, ApprFeedBackActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("type", 2);
                    // status and needStar are read when the button is tapped, so they carry the
                    // values from the most recent successful load rather than the values present
                    // at onCreate.
                    intent.putExtra("state", status);
                    intent.putExtra("needStar", needStar);
                    startActivity(intent);
                    cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            });
        }
        setLeftBack();
        list = (ListView) findViewById(R.id.pts_list);
        mRefreshView = (XRefreshView) findViewById(R.id.x_refresh_view);
        // The request completes later through its callbacks, so the list stays empty until
        // onMySuccess sets the adapter; meanwhile the refresh view is configured below.
        init();
        // Only pull-down refresh is enabled; pull-up load-more is turned off for this screen.
        mRefreshView.setPullRefreshEnable(true);
        mRefreshView.setPullLoadEnable(false);
        mRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        mRefreshView.setMoveFootWhenDisablePullLoadMore(false);
        mRefreshView.setAutoRefresh(false);
        // refreshview的监听
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh(boolean isPullDown) {
                // GetDataTask waits about 500 ms, calls init, then stops the refresh animation.
                // The header therefore closes after the delay, and the request's result is applied
                // separately by init's callbacks.
                new GetDataTask().execute();
                lastRefreshTime = mRefreshView.getLastRefreshTime();
            }
        });
        list.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Only ACTION_DOWN hides the keyboard. Returning false leaves the event
                // unconsumed, so the list still scrolls and delivers clicks.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    Utils.hideKeyBoard(cxt, v);
                }
                return false;
            }
        });
        // Any broadcast on "apprdetail_update" reloads the whole detail, and the int value it
        // carries is ignored. The receiver is unregistered in onDestroy.
        myReceive = new MyReceive(cxt, "apprdetail_update", new ReceiveInterface() {

            @Override
            public void onReceive(int value) {
                init();
            }

        });
    }

    /**
     * Requests the detail when a network is available; offline it only shows a toast. The toast is
     * posted through runOnUiThread because GetDataTask calls this method from its background
     * thread.
     */
    private void init() {
        if (AppController.getInstance().isNetworkConnected()) {
            // 发送请求
            String url = StringUtils.urlMigrate("appraisal/appraisalDetail.do?appraisalId=" + id);
            VolleyInterface anInterface = new VolleyInterface(cxt) {

                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        String code = obj.optString("code");
                        // On an OK code, the progress view is dismissed, the header cache is
                        // cleared and a new adapter is set. Any exception is caught below and ends
                        // in setFailed, for example a response without an "appraisal" object,
                        // which makes the adapter constructor throw.
                        if (StringUtils.isResponseOK(code)) {
                            ApprDetailActivity.this.dismiss();
                            data = obj.optJSONObject("data");
                            // Clearing the cached header before building the adapter is what makes
                            // position 0 show the new data; otherwise getView would keep returning
                            // the old header view.
                            li_first = null;
                            _note = new noteAdapter(ApprDetailActivity.this.cxt, data);
                            list.setAdapter(_note);
                        } else {
                            // A non-OK code shows the server message and marks the load as failed.
                            com.quadevio.aijiaxiaomei.util.T.showShort(obj.optString("msg"));
                            ApprDetailActivity.this.setFailed();
                        }
                    } catch (Exception e) {
                        // Parse errors and exceptions from building the adapter are logged and end
                        // in setFailed, the same as a non-OK code.
                        L.e("error", e.toString());
                        ApprDetailActivity.this.setFailed();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    // Volley errors also end in setFailed, with a generic toast instead of a
                    // server message.
                    ApprDetailActivity.this.setFailed();
                    com.quadevio.aijiaxiaomei.util.T.showShort("服务器开小差");
                }
            };
            VolleyManager.RequestGet(url, "get_appr_detail", anInterface);
        } else {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    com.quadevio.aijiaxiaomei.util.T.showShort("网络不给力");
                }
            });
        }
    }

    public final class ViewHolder {
        public CircleImageView iv_head; // 头像
        public TextView tv_name; // 姓名
        public TextView tv_address;// 地址
        public TextView tv_time;// 时间
        public TextView tv_content;// 内容
        public ImageView iv_img;// 图片
        public View line; // 分割线
    }

    /**
     * Turns the "data" object into rows: one header, one row per "progress" entry, plus one more
     * when "adjust" exists. Example: 3 progress entries and an adjust object give 5 rows. Position
     * 0 is the header, 1 is the adjustment card, and 2 to 4 show progress entries 0 to 2.
     */
    private class noteAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        /**
         * The constructor reads appraisal fields without a null check, while progress and
         * adjustnav are each checked and may be null.
         */
        private JSONObject appraisal;
        private JSONArray progress;
        private JSONObject adjustnav;

        /**
         * hasAdjust is fixed at construction. It decides whether position 1 is the adjustment
         * card, and whether later progress rows are offset by two or by one.
         */
        private boolean hasAdjust;
        private int count;

        /**
         * Separate HqViewHolder instances are used for the adjustment card and for progress rows;
         * each is passed as get(view, id) to find child views.
         */
        private HqViewHolder holder_adjust, holder_pro;

        public noteAdapter(Context cxt, JSONObject data) {
            mInflater = LayoutInflater.from(cxt);
            holder_adjust = new HqViewHolder();
            holder_pro = new HqViewHolder();
            appraisal = data.optJSONObject("appraisal");
            progress = data.optJSONArray("progress");
            adjustnav = data.optJSONObject("adjust");
            // These assignments write activity fields, so constructing the adapter is also what
            // updates the state read by the buttons and by setProgress.
            AppraisalId = appraisal.optInt("id");
            status = appraisal.optInt("realState");
            referId = appraisal.optInt("referId");
            // Example: no "progress" array gives count 1 (header only); a 2-entry array gives 3,
            // and then 4 if "adjust" is present.
            count = 1;
            if (progress != null) {
                count = progress.length() + 1;
            }
            needStar = appraisal.optInt("needstar") == 1;
            if (adjustnav != null) {
                count++;
                hasAdjust = true;
            } else {
                hasAdjust = false;
            }

            // 根据能否处理以及状态来判断处理按钮显示或者隐藏
            boolean isShowBtn = isSelf && type == 2 && (status == 1 || status == 2 || status == 3 || status == 4);
            if (isShowBtn) {
                btn_appr.setVisibility(View.VISIBLE);
            } else {
                btn_appr.setVisibility(View.GONE);
            }
        }

        @Override
        public int getCount() {
            // Fixed in the constructor; a reload replaces the adapter rather than changing this
            // count.
            return count;
        }

        @Override
        public long getItemId(int position) {
            // Rows are built only in getView, straight from the JSON fields, so no item object or
            // distinct id is provided.
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        /**
         * Chooses the row by position. Position 0 is the cached header, and 1 is the adjustment
         * card if present, otherwise the first progress row. Every later position is a progress
         * row whose style and entry index depend on hasAdjust and on whether it is the last row.
         * Any exception while binding is printed, and whatever lin_api holds at that moment is
         * returned.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View lin_api = convertView;
            try {
                if (position == 0) {
                    // The header is built only once per adapter; later calls for position 0 skip
                    // all of this and return the same view.
                    if (li_first == null) {
                        li_first = mInflater.inflate(R.layout.item_app_first, null);
                        TextView tv_name = (TextView) li_first.findViewById(R.id.tv_name);
                        TextView tv_address = (TextView) li_first.findViewById(R.id.tv_address);
                        TextView tv_time = (TextView) li_first.findViewById(R.id.tv_time);
                        final TextView tv_content = (TextView) li_first.findViewById(R.id.tv_content);
                        LinearLayout li_create = (LinearLayout) li_first.findViewById(R.id.li_create);
                        LinearLayout li_img1 = (LinearLayout) li_first.findViewById(R.id.li_img1);
                        final LinearLayout li_img2 = (LinearLayout) li_first.findViewById(R.id.li_img2);
                        TextView tv_appr_msg = (TextView) li_first.findViewById(R.id.tv_appr_msg);
                        HqImageView civ_head = (HqImageView) li_first.findViewById(R.id.iv_head);
                        String uurl = appraisal.optString("avatar");
                        // Without an avatar URL, the head view gets a fixed drawable URI string
                        // instead; the second argument 1 is passed in both cases.
                        if (StringUtils.isNotEmpty(uurl)) {
                            civ_head.setImageResource(uurl, 1);
                        } else {
                            civ_head.setImageResource("drawable://2131165553", 1);
                        }
                        tv_name.setText(appraisal.optString("nick"));
                        // The address line comes from the "houseInfo" object, wrapped in
                        // HouseInfoVo and formatted by ITianLuoUtil.getAddress.
                        tv_address.setText(ITianLuoUtil.getAddress(new HouseInfoVo(appraisal.optJSONObject("houseInfo"))
                                .getAddress_dong()));
                        // This local type shadows the activity field and holds the referenced
                        // record's kind. 2 links to a complaint detail, 1 to a repair detail, and
                        // any other value leaves li_goto as inflated.
                        int type = appraisal.optInt("referType");
                        if (type == 2) {
                            TextView tv_goto_title = (TextView) li_first.findViewById(R.id.tv_goto_title);
                            tv_goto_title.setText("点击查看投诉详情");
                            View li_goto = li_first.findViewById(R.id.li_goto);
                            li_goto.setVisibility(View.VISIBLE);
                            li_goto.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(cxt, UnifiedDetailActivity.class);
                                    intent.putExtra("type", "COMPLAIN");
                                    // The target id is read from appraisal when the link is
                                    // tapped.
                                    intent.putExtra("id", appraisal.optInt("referId"));
                                    intent.putExtra("title", "投诉详情");
                                    startActivity(intent);
                                    cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                }
                            });
                        } else if (type == 1) {
                            TextView tv_goto_title = (TextView) li_first.findViewById(R.id.tv_goto_title);
                            tv_goto_title.setText("点击查看报修详情");
                            View li_goto = li_first.findViewById(R.id.li_goto);
                            li_goto.setVisibility(View.VISIBLE);
                            li_goto.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(cxt, UnifiedDetailActivity.class);
                                    intent.putExtra("type", "REPAIR");
                                    intent.putExtra("id", appraisal.optInt("referId"));
                                    intent.putExtra("title", "报修详情");
                                    startActivity(intent);
                                    cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                }
                            });
                        }

                        String ttime = appraisal.optString("createAt");
                        if (StringUtils.isNotEmpty(ttime)) {
                            tv_time.setText(StringUtils.getPlanTimeDetail(ttime));
                        }
                        String address = appraisal.optString("location");
                        String date = appraisal.optString("date");
                        String date_str = "";
                        boolean flag = false;
                        // A "date" of "0" counts as no date. Combined with the location, the cases
                        // are: neither hides li_create, date only gives "发生于" plus the date,
                        // location only gives "发生于" plus the location, and both give the date, a
                        // space, then the location.
                        if (!"0".equals(date)) {
                            date_str = StringUtils.getPlanTimeDetail(date);
                        } else {
                            flag = true;
                        }

                        if (StringUtils.isEmpty(address)) {
                            if (flag) {
                                li_create.setVisibility(View.GONE);
                            } else {
                                tv_appr_msg.setText("发生于" + date_str);
                            }
                        } else {
                            if (flag) {
                                tv_appr_msg.setText("发生于" + address);
                            } else {
                                tv_appr_msg.setText("发生于" + date_str + " " + address);
                            }
                        }

                        final String content = appraisal.optString("content");

                        JSONArray dep = appraisal.optJSONArray("departments");

                        // Each department entry becomes its category name when it has no user,
                        // otherwise user(title), or user(category) when the title is empty.
                        // Entries are joined with "、". Example: [{categoryName:"A"},
                        // {userName:"B", jobTitleName:"C"}] gives "A、B(C)".
                        if (dep != null && dep.length() > 0) {
                            String all = "";
                            for (int i = 0; i < dep.length(); i++) {
                                JSONObject object = (JSONObject) dep.opt(i);
                                String depart = object.optString("categoryName");
                                String user_name = object.optString("userName");
                                String title = object.optString("jobTitleName");
                                if (i > 0) {
                                    all += "、";
                                }
                                if (StringUtils.isEmpty(user_name)) {
                                    all += depart;
                                } else {
                                    if (StringUtils.isEmpty(title)) {
                                        all += user_name + "(" + depart + ")";
                                    } else {
                                        all += user_name + "(" + title + ")";
                                    }
                                }
                            }

                            // left and right are kept for PublishChangeActivity. The two colors
                            // are written into the font tags as the int values returned by
                            // getColor.
                            left = "#" + typestr + "：" + all + "# ";
                            right = content;
                            tv_content.setText(Html.fromHtml("<font color='"
                                            + cxt.getResources().getColor(R.color.blue_name) + "'>" + left
                                            + "</font>" + "<font color='"
                                            + cxt.getResources().getColor(R.color.black_3) + "'>" + content
                                            + "</font>"));
                        } else {
                            // Without departments, the content is shown as plain text, and this
                            // row leaves left and right unset.
                            tv_content.setText(content);
                        }
                        // A long press hands the full content text to alertCopy; returning false
                        // leaves the long click unconsumed.
                        tv_content.setOnLongClickListener(new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {
                                // 添加长按复制功能
                                alertCopy(content);
                                return false;
                            }
                        });

                        JSONArray pics = appraisal.optJSONArray("images");
                        int piclen = pics == null ? 0 : pics.length();
                        // More than four images shows both image rows, one to four shows only the
                        // first row, and none hides both. img_url is replaced only when there is
                        // at least one image.
                        if (piclen > 4) {
                            img_url = new ArrayList<String>();
                            li_img1.setVisibility(View.VISIBLE);
                            li_img2.setVisibility(View.VISIBLE);
                        } else if (piclen > 0) {
                            img_url = new ArrayList<String>();
                            li_img1.setVisibility(View.VISIBLE);
                            li_img2.setVisibility(View.GONE);
                        } else {
                            li_img1.setVisibility(View.GONE);
                            li_img2.setVisibility(View.GONE);
                        }

                        // The eight slots are matched to images by index, so image i goes into
                        // slot i+1.
                        ImageView img1 = (ImageView) li_first.findViewById(R.id.img1);
                        ImageView img2 = (ImageView) li_first.findViewById(R.id.img2);
                        ImageView img3 = (ImageView) li_first.findViewById(R.id.img3);
                        ImageView img4 = (ImageView) li_first.findViewById(R.id.img4);
                        ImageView img5 = (ImageView) li_first.findViewById(R.id.img5);
                        ImageView img6 = (ImageView) li_first.findViewById(R.id.img6);
                        ImageView img7 = (ImageView) li_first.findViewById(R.id.img7);
                        ImageView img8 = (ImageView) li_first.findViewById(R.id.img8);

                        List<ImageView> list = new ArrayList<ImageView>();
                        list.add(img1);
                        list.add(img2);
                        list.add(img3);
                        list.add(img4);
                        list.add(img5);
                        list.add(img6);
                        list.add(img7);
                        list.add(img8);

                        final List<View> listImg = new ArrayList<View>();

                        // One listener serves all header slots. At tap time it copies img_url into
                        // an array and opens ImageShowActivity at the tapped slot's index, with
                        // listImg holding the slot views that received an image. Example: tapping
                        // img3 opens the viewer at index 2.
                        View.OnClickListener onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String[] picts = new String[img_url.size()];
                                for (int i = 0; i < img_url.size(); i++) {
                                    picts[i] = img_url.get(i);
                                }
                                switch (v.getId()) {
                                    case R.id.img1:
                                        ImageShowActivity.startImageActivity(ApprDetailActivity.this, listImg, picts, 0);
                                        break;
                                    case R.id.img2:
                                        ImageShowActivity.startImageActivity(ApprDetailActivity.this, listImg, picts, 1);
                                        break;
                                    case R.id.img3:
                                        ImageShowActivity.startImageActivity(ApprDetailActivity.this, listImg, picts, 2);
                                        break;
                                    case R.id.img4:
                                        ImageShowActivity.startImageActivity(ApprDetailActivity.this, listImg, picts, 3);
                                        break;
                                    case R.id.img5:
                                        ImageShowActivity.startImageActivity(ApprDetailActivity.this, listImg, picts, 4);
                                        break;
                                    case R.id.img6:
                                        ImageShowActivity.startImageActivity(ApprDetailActivity.this, listImg, picts, 5);
                                        break;
                                    case R.id.img7:
                                        ImageShowActivity.startImageActivity(ApprDetailActivity.this, listImg, picts, 6);
                                        break;
                                    case R.id.img8:
                                        ImageShowActivity.startImageActivity(ApprDetailActivity.this, listImg, picts, 7);
                                        break;
                                }
                            }
                        };

                        for (int i = 0; i < piclen; i++) {
                            String url_photo = pics.optString(i);
                            if (i == 0) {
                                // The first header image is remembered for PublishChangeActivity.
                                one_img = url_photo;
                            }
                            ImageView img = list.get(i);
                            img_url.add(url_photo);
                            img.setVisibility(View.VISIBLE);
                            GlideUtils.loadImage(url_photo, R.drawable.iv_reading_index, img);
                            img.setOnClickListener(onClickListener);
                            listImg.add(img);
                        }

                        // layout_id1 marks this view as the header layout.
                        li_first.setId(R.id.layout_id1);
                    }
                    lin_api = li_first;
                } else {
                    // isLast picks between the first/only styles and the middle/last styles for
                    // progress rows.
                    boolean isLast = position == getCount() - 1;
                    if (position == 1) {
                        if (hasAdjust) {
                            // Row views are marked by view id: layout_id1 for the header,
                            // layout_id2 for the adjustment card and layout_id3 for progress rows.
                            // A recycled view is reused only when its id matches; otherwise the
                            // adjustment layout is inflated fresh.
                            if (lin_api == null || lin_api.getId() != R.id.layout_id2) {
                                lin_api = mInflater.inflate(R.layout.item_adjust, null);
                                lin_api.setId(R.id.layout_id2);
                            }
                            if (adjustnav == null)
                                return lin_api;
                            TextView tv_time = (TextView) holder_adjust.get(lin_api, R.id.tv_time);
                            String time = adjustnav.optString("createAt");
                            if (!StringUtils.isEmpty(time)) {
                                tv_time.setText(StringUtils.getPlanTimeDetail(time));
                            }
                            // The "departs" strings are appended with no separator, so ["A","B"]
                            // shows "AB" after the label.
                            JSONArray da = adjustnav.optJSONArray("departs");
                            if (da != null && da.length() > 0) {
                                holder_adjust.get(lin_api, R.id.line_depart).setVisibility(View.VISIBLE);
                                TextView tv_depart = (TextView) holder_adjust.get(lin_api, R.id.tv_depart);
                                String str = "调整表扬部门";
                                // In this branch type is the activity field, since the local type
                                // exists only inside the header block.
                                if (type == 2) {
                                    str = "调整投诉部门";
                                }
                                String depart = "";
                                for (int i = 0; i < da.length(); i++) {
                                    depart += da.optString(i);
                                }
                                String depart_content = "<font color='"
                                        + cxt.getResources().getColor(R.color.black_3) + "'>"
                                        + str + "</font>"
                                        + "<font color='"
                                        + cxt.getResources().getColor(R.color.blue_name) + "'>"
                                        + depart + "</font>";
                                tv_depart.setText(Html.fromHtml(depart_content));
                            }

                            View line_object = holder_adjust.get(lin_api, R.id.line_object);
                            // Unlike "departs", "depart" holds objects, formatted with the same
                            // name rules and "、" separator as the header's departments.
                            JSONArray da_user = adjustnav.optJSONArray("depart");
                            if (da_user != null && da_user.length() > 0) {
                                line_object.setVisibility(View.VISIBLE);
                                TextView tv_depart = (TextView) holder_adjust.get(lin_api, R.id.tv_object);
                                String str = "";
                                if (type == 2) {
                                    str = "调整投诉对象：";
                                } else {
                                    str = "调整表扬对象：";
                                }
                                String depart = "";

                                for (int i = 0; i < da_user.length(); i++) {
                                    JSONObject obj = (JSONObject) da_user.opt(i);
                                    String depart_category = obj.optString("categoryName");
                                    String user = obj.optString("userName");
                                    String title = obj.optString("jobTitleName");
                                    if (i > 0) {
                                        depart += "、";
                                    }
                                    if (StringUtils.isEmpty(user)) {
                                        depart += depart_category;
                                    } else {
                                        if (StringUtils.isEmpty(title)) {
                                            depart += user + "(" + depart_category + ")";
                                        } else {
                                            depart += user + "(" + title + ")";
                                        }
                                    }
                                }
                                String depart_content = "<font color='"
                                        + cxt.getResources().getColor(R.color.black_3) + "'>"
                                        + str + "</font>"
                                        + "<font color='"
                                        + cxt.getResources().getColor(R.color.blue_name) + "'>"
                                        + depart + "</font>";
                                tv_depart.setText(Html.fromHtml(depart_content));
                            } else {
                                line_object.setVisibility(View.GONE);
                            }

                            String date = adjustnav.optString("date");
                            View line_date = holder_adjust.get(lin_api, R.id.line_date);

                            // A "date" of "0" hides the date line; any other value is formatted
                            // with getPlanTimeDetail.
                            if (!date.equals("0")) {
                                line_date.setVisibility(View.VISIBLE);
                                TextView tv_date = (TextView) holder_adjust.get(lin_api, R.id.tv_date);
                                tv_date.setText(StringUtils.getPlanTimeDetail(date));
                            } else {
                                line_date.setVisibility(View.GONE);
                            }

                            String location = adjustnav.optString("location");
                            View line_locaiton = holder_adjust.get(lin_api, R.id.line_locaiton);
                            // The location and supplementary-content lines are each shown only
                            // when their field is non-empty, and hidden otherwise.
                            if (!StringUtils.isEmpty(location)) {
                                line_locaiton.setVisibility(View.VISIBLE);
                                TextView tv_locaiton = (TextView) holder_adjust.get(lin_api, R.id.tv_location);
                                tv_locaiton.setText(location);
                            } else {
                                line_locaiton.setVisibility(View.GONE);
                            }

                            String content = adjustnav.optString("content");
                            View line_content = holder_adjust.get(lin_api, R.id.line_content);
                            if (!StringUtils.isEmpty(content)) {
                                line_content.setVisibility(View.VISIBLE);
                                TextView tv_content = (TextView) holder_adjust.get(lin_api, R.id.tv_content);
                                tv_content.setText("补充内容：" + content);
                            } else {
                                line_content.setVisibility(View.GONE);
                            }

                            JSONArray pics = adjustnav.optJSONArray("images");
                            int piclen = pics.length();
                            if (piclen > 0) {
                                View li_img1 = holder_adjust.get(lin_api, R.id.li_img1);
                                // This local list shadows the img_url field, so the adjustment
                                // card's viewer uses its own images and the header's list is
                                // untouched.
                                final List<String> img_url;
                                // More than four images also shows the second image row; both
                                // branches create an empty list and show the first row.
                                if (piclen > 4) {
                                    img_url = new ArrayList<String>();
                                    li_img1.setVisibility(View.VISIBLE);
                                    holder_adjust.get(lin_api, R.id.li_img2).setVisibility(View.VISIBLE);
                                } else {
                                    img_url = new ArrayList<String>();
                                    li_img1.setVisibility(View.VISIBLE);
                                }

                                ImageView img1 = (ImageView) holder_adjust.get(lin_api, R.id.img1);
                                ImageView img2 = (ImageView) holder_adjust.get(lin_api, R.id.img2);
                                ImageView img3 = (ImageView) holder_adjust.get(lin_api, R.id.img3);
                                ImageView img4 = (ImageView) holder_adjust.get(lin_api, R.id.img4);
                                ImageView img5 = (ImageView) holder_adjust.get(lin_api, R.id.img5);
                                ImageView img6 = (ImageView) holder_adjust.get(lin_api, R.id.img6);
                                ImageView img7 = (ImageView) holder_adjust.get(lin_api, R.id.img7);
                                ImageView img8 = (ImageView) holder_adjust.get(lin_api, R.id.img8);

                                List<ImageView> list = new ArrayList<ImageView>();
                                list.add(img1);
                                list.add(img2);
                                list.add(img3);
                                list.add(img4);
                                list.add(img5);
                                list.add(img6);
                                list.add(img7);
                                list.add(img8);

                                final List<View> listImg = new ArrayList<View>();

                                View.OnClickListener onClickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String[] picts = new String[img_url.size()];
                                        for (int i = 0; i < img_url.size(); i++) {
                                            picts[i] = img_url.get(i);
                                        }
                                        switch (v.getId()) {
                                            case R.id.img1:
                                                ImageShowActivity.startImageActivity(ApprDetailActivity.this, listImg, picts, 0);
                                                break;
                                            case R.id.img2:
                                                ImageShowActivity.startImageActivity(ApprDetailActivity.this, listImg, picts, 1);
                                                break;
                                            case R.id.img3:
                                                ImageShowActivity.startImageActivity(ApprDetailActivity.this, listImg, picts, 2);
                                                break;
                                            case R.id.img4:
                                                ImageShowActivity.startImageActivity(ApprDetailActivity.this, listImg, picts, 3);
                                                break;
                                            case R.id.img5:
                                                ImageShowActivity.startImageActivity(ApprDetailActivity.this, listImg, picts, 4);
                                                break;
                                            case R.id.img6:
                                                ImageShowActivity.startImageActivity(ApprDetailActivity.this, listImg, picts, 5);
                                                break;
                                            case R.id.img7:
                                                ImageShowActivity.startImageActivity(ApprDetailActivity.this, listImg, picts, 6);
                                                break;
                                            case R.id.img8:
                                                ImageShowActivity.startImageActivity(ApprDetailActivity.this, listImg, picts, 7);
                                                break;
                                        }
                                    }
                                };

                                // Images fill the slots in order from img1, and each slot gets the
                                // shared click listener.
                                for (int i = 0; i < piclen; i++) {
                                    String url_photo = pics.optString(i);
                                    ImageView img = list.get(i);
                                    img_url.add(url_photo);
                                    img.setVisibility(View.VISIBLE);
                                    GlideUtils.loadImage(url_photo, R.drawable.iv_reading_index, img);
                                    img.setOnClickListener(onClickListener);
                                    listImg.add(img);
                                }
                            }
                        } else {
                            // Without an adjustment card, position 1 is progress entry 0 (flag
                            // false); when it is also the last row, it gets the only style.
                            lin_api = setProgress(isLast ? PROGRESS_ONLY : PROGRESS_FIRST, convertView, mInflater,
                                    false, progress, position, holder_pro);
                        }
                    } else if (position == 2) {
                        // With an adjustment card, position 2 is progress entry 0 (flag true) and
                        // styled as first or only. Without one, it is entry 1 and styled as middle
                        // or last.
                        if (hasAdjust) {
                            lin_api = setProgress(isLast ? PROGRESS_ONLY : PROGRESS_FIRST, convertView, mInflater,
                                    true, progress, position, holder_pro);
                        } else {
                            lin_api = setProgress(isLast ? PROGRESS_LAST : PROGRESS_MIDDLE, convertView, mInflater,
                                    false, progress, position, holder_pro);
                        }
                    } else {
                        // From position 3 on, flag equals hasAdjust, so the entry index is
                        // position minus 2 with an adjustment card and position minus 1 without.
                        // Example: with hasAdjust, position 4 reads progress entry 2.
                        lin_api = setProgress(isLast ? PROGRESS_LAST : PROGRESS_MIDDLE, convertView, mInflater,
                                hasAdjust, progress, position, holder_pro);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return lin_api;
        }
    }

    /**
     * Builds or rebinds one progress row. The status parameter is the row style (a PROGRESS_
     * value), while this.status is the record state; flag true shifts the entry index by one more
     * to skip the adjustment card. The style sets the dot, connectors, text color and status
     * label, and then the entry fills the time, text and images.
     */
    private View setProgress(int status, View convertView, LayoutInflater Inflater, boolean flag,
                             JSONArray progress, int position, HqViewHolder holder) {
        View la_kind;
        // Only a recycled view marked layout_id3 is rebound; anything else gets a fresh progress
        // layout.
        if (convertView == null || convertView.getId() != R.id.layout_id3) {
            la_kind = Inflater.inflate(R.layout.layout_jinzhan, null);
            la_kind.setId(R.id.layout_id3);
        } else {
            la_kind = convertView;
        }
        View line = holder.get(la_kind, R.id.line_jinzhan);
        ImageView img_dot = (ImageView) holder.get(la_kind, R.id.iv_dot);
        TextView tv_status = (TextView) holder.get(la_kind, R.id.txt_status);
        TextView tv_time = (TextView) holder.get(la_kind, R.id.txt_time);
        TextView tv_content = (TextView) holder.get(la_kind, R.id.txt_content);
        // The row button starts hidden on every bind so a recycled view does not keep it; only the
        // first-style branch may show it again.
        holder.get(la_kind, R.id.btn_appr).setVisibility(View.GONE);
        int font_color;

        switch (status) {
            // Only-style row: the top connector is kept invisible but sized 15 through dip2px to
            // push the 20-sized green dot down. The status label is shown, and the bottom
            // connector and the line view below are removed or hidden.
            case PROGRESS_ONLY: {
                line.setVisibility(View.VISIBLE);
                font_color = cxt.getResources().getColor(R.color.black_3);
                View dot_top1 = holder.get(la_kind, R.id.dot_top);
                int height = ITianLuoUtil.dip2px(cxt, 15.0F);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ITianLuoUtil.dip2px(cxt, 1.0F), height);
                dot_top1.setLayoutParams(params1);
                dot_top1.setVisibility(View.INVISIBLE);
                int size = ITianLuoUtil.dip2px(cxt, 20.0F);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
                params.setMargins(0, height, 0, 0);
                img_dot.setLayoutParams(params);
                img_dot.setImageResource(R.drawable.iv_pro_dot_green);
                // Here type is still the activity field; the local type declared after the switch
                // shadows it only from that point on.
                if (type == 2) {
                    TextView tv_title = (TextView) holder.get(la_kind, R.id.txt_title);
                    tv_title.setText("投诉进展：");
                }
                tv_status.setVisibility(View.VISIBLE);

                String zang_str2 = "";
                // 处理状态 1：待处理 2：处理 3：已完成 4：二次处理
                switch (this.status) {
                    case 1:
                        zang_str2 = "待处理";
                        break;
                    case 2: {
                        if (type == 1) {
                            zang_str2 = "已完成";
                        } else {
                            zang_str2 = "处理中";
                        }
                        break;
                    }
                    case 4:
                        zang_str2 = "二次处理中";
                        break;
                    default:
                        zang_str2 = "已完成";
                        break;
                }
                tv_status.setText(zang_str2);
                // A completed status label is drawn in gray.
                if (zang_str2.equals("已完成")) {
                    tv_status.setTextColor(getResources().getColor(R.color.gray_9));
                }

                holder.get(la_kind, R.id.dot_bottom).setVisibility(View.GONE);
                holder.get(la_kind, R.id.line).setVisibility(View.INVISIBLE);
                break;
            }

            // Last-style row: a gray 10-sized dot, centered with an 11 top margin. The top
            // connector is shown, the bottom connector and lower line are removed, the status
            // label is hidden, and text is gray.
            case PROGRESS_LAST: {
                line.setVisibility(View.GONE);
                tv_status.setVisibility(View.GONE);
                font_color = cxt.getResources().getColor(R.color.gray_9);
                int size1 = ITianLuoUtil.dip2px(cxt, 10.0F);
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(size1, size1);
                params2.setMargins(0, ITianLuoUtil.dip2px(cxt, 11.0F), 0, 0);
                params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                img_dot.setLayoutParams(params2);
                img_dot.setImageResource(R.drawable.iv_pro_dot_gray);
                holder.get(la_kind, R.id.dot_top).setVisibility(View.VISIBLE);
                holder.get(la_kind, R.id.dot_bottom).setVisibility(View.GONE);
                holder.get(la_kind, R.id.line).setVisibility(View.INVISIBLE);
                break;
            }

            // First-style row: the same large green dot and status label as the only style, but
            // the bottom connector and lower line are not touched; this is the only style that may
            // show the row button.
            case PROGRESS_FIRST: {
                line.setVisibility(View.VISIBLE);
                font_color = cxt.getResources().getColor(R.color.black_3);
                View dot_top = holder.get(la_kind, R.id.dot_top);
                int height1 = ITianLuoUtil.dip2px(cxt, 15.0F);
                LinearLayout.LayoutParams params_test = new LinearLayout.LayoutParams(ITianLuoUtil.dip2px(cxt, 1.0F), height1);
                dot_top.setLayoutParams(params_test);
                dot_top.setVisibility(View.INVISIBLE);
                int size2 = ITianLuoUtil.dip2px(cxt, 20.0F);
                RelativeLayout.LayoutParams params_end = new RelativeLayout.LayoutParams(size2, size2);
                params_end.setMargins(0, height1, 0, 0);
                img_dot.setLayoutParams(params_end);
                img_dot.setImageResource(R.drawable.iv_pro_dot_green);
                tv_status.setVisibility(View.VISIBLE);
                String zang_str3 = "";
                switch (this.status) {
                    case 1:
                        zang_str3 = "待处理";
                        break;
                    case 2:
                        if (type == 1) {
                            zang_str3 = "已完成";
                        } else {
                            zang_str3 = "处理中";
                        }
                        break;
                    case 4:
                        zang_str3 = "二次处理中";
                        break;
                    default:
                        zang_str3 = "已完成";
                        break;
                }
                tv_status.setText(zang_str3);
                if (zang_str3.equals("已完成")) {
                    tv_status.setTextColor(getResources().getColor(R.color.gray_9));
                }
                // For complaints the title changes, and the complainant gets the button once the
                // record state is above 1 (past pending).
                if (type == 2) {
                    TextView tv_title = (TextView) holder.get(la_kind, R.id.txt_title);
                    tv_title.setText("投诉进展：");
                    if (this.isSelf && this.status > 1) {
                        Button btn_appr = (Button) holder.get(la_kind, R.id.btn_appr);
                        btn_appr.setVisibility(View.VISIBLE);
                        // The status text is captured now, so the publish screen receives the
                        // label shown on this row.
                        final String status_str = zang_str3;
                        btn_appr.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // left, right and one_img are set when the header row is built,
                                // and they are read here at tap time.
                                Intent publish_intent = new Intent(cxt, PublishChangeActivity.class);
                                publish_intent.putExtra("type", 1);
                                publish_intent.putExtra("referId", referId);
                                publish_intent.putExtra("aid", id);
                                publish_intent.putExtra("left", left);
                                publish_intent.putExtra("right", right);
                                publish_intent.putExtra("id", id);
                                publish_intent.putExtra("progress", status_str);
                                publish_intent.putExtra("img", one_img);
                                publish_intent.putExtra("departID", departID);
                                startActivity(publish_intent);
                            }
                        });
                    }
                }
                break;
            }

            // Middle-style row (any style value not matched above): a small gray dot like the last
            // style, but with both connectors visible.
            default: {
                line.setVisibility(View.GONE);
                tv_status.setVisibility(View.GONE);
                font_color = cxt.getResources().getColor(R.color.gray_9);
                int size3 = ITianLuoUtil.dip2px(cxt, 10.0F);
                RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(size3, size3);
                params3.setMargins(0, ITianLuoUtil.dip2px(cxt, 11.0F), 0, 0);
                params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
                img_dot.setLayoutParams(params3);
                img_dot.setImageResource(R.drawable.iv_pro_dot_gray);
                holder.get(la_kind, R.id.dot_top).setVisibility(View.VISIBLE);
                holder.get(la_kind, R.id.dot_bottom).setVisibility(View.VISIBLE);
                break;
            }
        }

        JSONObject pro;
        // Example: with an adjustment card, position 3 reads entry 1; without one, position 3
        // reads entry 2.
        if (flag) {
            pro = (JSONObject) progress.opt(position - 2);
        } else {
            pro = (JSONObject) progress.opt(position - 1);
        }
        // The local type here is the entry's type and shadows the field for the rest of the
        // method.
        int type = pro.optInt("type");
        String content = "";
        String createAt = pro.optString("createAt");
        String commenter = pro.optString("commenter");
        String comment = pro.optString("comment");
        JSONArray people = pro.optJSONArray("assignee");
        String ass = "";
        // Assignees are joined with "、", each as the name alone or as name(job title). Example: an
        // untitled X and a titled Y give "X、Y(title)".
        if (people != null && people.length() > 0) {
            for (int i = 0; i < people.length(); i++) {
                JSONObject per = (JSONObject) people.opt(i);
                String name = per.optString("userName");
                String job_title = per.optString("jobTitleName");
                if (i > 0) {
                    ass += "、";
                }
                if (StringUtils.isEmpty(job_title)) {
                    ass += name;
                } else {
                    ass += name + "(" + job_title + ")";
                }
            }
        }

        // The time is drawn in the style's font color; when createAt is empty, the time text is
        // not set.
        if (!StringUtils.isEmpty(createAt)) {
            tv_time.setText(Html.fromHtml("<font color='" + font_color + "'>"
                    + StringUtils.getPlanTimeDetail(createAt) + "</font>"));
        }

        if (type == 4) {// 点评
            // A positive rate inserts the star count in yellow between commenter and comment, so
            // rate 5 gives the commenter, "5颗星 ", then the comment. A rate of 0, or a missing
            // rate, shows the commenter and comment only.
            int start = pro.optInt("rate");
            if (start > 0) {
                content = "<font color='" + font_color + "'>" + commenter + "</font>"
                        + "<font color='" + cxt.getResources().getColor(R.color.btn_yellow) + "'>"
                        + start + "颗星 " + "</font>" + "<font color='" + font_color
                        + "'>" + comment + "</font>";
                tv_content.setText(Html.fromHtml(content));
            } else {
                content = "<font color='" + font_color + "'>" + commenter + comment + "</font>";
                tv_content.setText(Html.fromHtml(content));
            }
        } else {
            // Other entry types show the commenter and comment, followed in blue by the assignee
            // names when there are any.
            if (StringUtils.isEmpty(ass)) {
                content = "<font color='" + font_color + "'>" + commenter + comment + "</font>";
                tv_content.setText(Html.fromHtml(content));
            } else {
                content = "<font color='" + font_color + "'>" + commenter + comment + "</font>"
                        + "<font color='" + cxt.getResources().getColor(R.color.blue_name) + "'>"
                        + ass + "</font>";
                tv_content.setText(Html.fromHtml(content));
            }
        }

        JSONArray pics = pro.optJSONArray("images");
        View li_img1 = holder.get(la_kind, R.id.li_img1);
        final View li_img2 = holder.get(la_kind, R.id.li_img2);

        // URLs are gathered first, then all eight slots are walked. Slots with a URL become
        // visible and load and take clicks only when the URL is non-empty; the rest are made
        // invisible. Example: 6 images show both rows with slots 7 and 8 invisible, and a ninth
        // URL still goes into the viewer's array but has no slot.
        if (pics != null && pics.length() > 0) {
            final List<String> img_url = new ArrayList<String>();
            ImageView img1 = (ImageView) holder.get(la_kind, R.id.img1);
            ImageView img2 = (ImageView) holder.get(la_kind, R.id.img2);
            ImageView img3 = (ImageView) holder.get(la_kind, R.id.img3);
            ImageView img4 = (ImageView) holder.get(la_kind, R.id.img4);
            ImageView img5 = (ImageView) holder.get(la_kind, R.id.img5);
            ImageView img6 = (ImageView) holder.get(la_kind, R.id.img6);
            ImageView img7 = (ImageView) holder.get(la_kind, R.id.img7);
            ImageView img8 = (ImageView) holder.get(la_kind, R.id.img8);
            List<ImageView> list = new ArrayList<ImageView>();
            list.add(img1);
            list.add(img2);
            list.add(img3);
            list.add(img4);
            list.add(img5);
            list.add(img6);
            list.add(img7);
            list.add(img8);
            li_img1.setVisibility(View.VISIBLE);
            for (int i = 0; i < pics.length(); i++) {
                String url = pics.optString(i);
                img_url.add(url);
            }
            // More than four images needs the second row.
            if (img_url.size() > 4) {
                li_img2.setVisibility(View.VISIBLE);
            } else {
                li_img2.setVisibility(View.GONE);
            }
            final List<View> listImg = new ArrayList<View>();
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] picts = new String[img_url.size()];
                    for (int i = 0; i < img_url.size(); i++) {
                        picts[i] = img_url.get(i);
                    }
                    switch (v.getId()) {
                        case R.id.img1:
                            ImageShowActivity.startImageActivity(ApprDetailActivity.this, listImg, picts, 0);
                            break;
                        case R.id.img2:
                            ImageShowActivity.startImageActivity(ApprDetailActivity.this, listImg, picts, 1);
                            break;
                        case R.id.img3:
                            ImageShowActivity.startImageActivity(ApprDetailActivity.this, listImg, picts, 2);
                            break;
                        case R.id.img4:
                            ImageShowActivity.startImageActivity(ApprDetailActivity.this, listImg, picts, 3);
                            break;
                        case R.id.img5:
                            ImageShowActivity.startImageActivity(ApprDetailActivity.this, listImg, picts, 4);
                            break;
                        case R.id.img6:
                            ImageShowActivity.startImageActivity(ApprDetailActivity.this, listImg, picts, 5);
                            break;
                        case R.id.img7:
                            ImageShowActivity.startImageActivity(ApprDetailActivity.this, listImg, picts, 6);
                            break;
                        case R.id.img8:
                            ImageShowActivity.startImageActivity(ApprDetailActivity.this, listImg, picts, 7);
                            break;
                    }
                }
            };

            for (int i = 0; i < list.size(); i++) {
                ImageView img = list.get(i);
                if (i < img_url.size()) {
                    String url = img_url.get(i);
                    img.setVisibility(View.VISIBLE);
                    if (StringUtils.isNotEmpty(url)) {
                        GlideUtils.loadImage(url, R.drawable.iv_reading_index, img);
                        img.setOnClickListener(onClickListener);
                    }
                    listImg.add(img);
                } else {
                    img.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // With no images, both rows are hidden, including any left visible on a recycled view.
            li_img1.setVisibility(View.GONE);
            li_img2.setVisibility(View.GONE);
        }
        return la_kind;
    }

    @Override
    protected void onDestroy() {
        // The broadcast receiver is unregistered before the activity is destroyed, ending the
        // reloads it triggers.
        myReceive.unregisterReceiver(cxt);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (type == 2) {
            // The page name reported on resume matches the one reported on pause below.
            UMengUtils.setUMengActNameResume("投诉详情", this);
        } else {
            UMengUtils.setUMengActNameResume("表扬详情", this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (type == 2) {
            UMengUtils.setUMengActNamePause("投诉详情", this);
        } else {
            UMengUtils.setUMengActNamePause("表扬详情", this);
        }
    }

    /**
     * Shows a DialogCircle built with the given text and a null third argument.
     */
    private void alertCopy(String str) {
        DialogCircle dia = new DialogCircle(cxt, str, null);
        dia.show();
    }

    /**
     * Runs the refresh: doInBackground sleeps 500 ms off the main thread, ignoring an
     * interruption, then calls init, and onPostExecute stops the refresh on the main thread.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            init();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mRefreshView.stopRefresh();
        }
    }

}
