/*
 * Shows a bottom-anchored dialog listing the comments on one item, identified by bizType and
 * bizId, which it fetches page by page from biz/commentList.do. The constructor inflates the
 * layout and wires the list and its load-more footer. It then starts the first-page request in
 * initData, shows the dialog and subscribes to an RxBus event that reruns initData. Later pages
 * come through the XRefreshView load-more listener and are appended to mData, which MyAdapter
 * draws with MyViewHolder rows. Tapping a row, the footer link or an avatar opens another screen,
 * and the like button posts to biz/like.do and flips that row's like state in place.
 */
package com.quadevio.aijiaxiaomei.widget.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.entitys.CommentListEntity;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.neib.NeibMsgActivity;
import com.quadevio.aijiaxiaomei.ui.publish.PublishedCommentActivity;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.widget.adapter.GetData;
import com.quadevio.aijiaxiaomei.widget.adapter.GetDataInterface;
import com.quadevio.aijiaxiaomei.widget.image.HqImageView;
import com.quadevio.aijiaxiaomei.widget.nineview.NineGridViewAdapter;
import com.quadevio.aijiaxiaomei.widget.nineview.NineImageLayout;
import com.quadevio.aijiaxiaomei.widget.nineview.NineImageLoader;
import com.quadevio.aijiaxiaomei.widget.weixinphotoview.ImageShowActivity;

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

public class DialogCommentList {
    private Activity cxt;
    private String bizType;
    private int bizId;
    private int fromId;
    private Dialog dialog;
    private final ImageView ivCancle;
    private final XRefreshView mRefreshView;
    private final ListView mListView;
    private final LinearLayout liEmpty;
    private final TextView tv_jump_pinglun;
    private final TextView mTitleCount;
    /**
     * Static, so every instance of this dialog passes the same value to restoreLastRefreshTime
     * when the footer view is set up.
     */
    public static long lastRefreshTime;
    private MyAdapter mAdapter;
    /**
     * Holds every loaded page in server order: initData replaces it and loadmore appends to it.
     * Row clicks index into it directly, so it must stay the same list the adapter was given.
     */
    private ArrayList<CommentListEntity> mData;
    /**
     * Number of the last page loaded, overwritten with the server's pageNum after each successful
     * response.
     */
    private int mCurrentNum;
    /**
     * Server flag. loadmore only requests another page while this equals 1, so nothing loads
     * before the first page arrives.
     */
    private int hasNextPage = 0;
    private Subscription mRefreshSubscription;

    public DialogCommentList(Context cxt, String bizType, int bizId, int fromId) {
        // The context must be an Activity, or this cast throws ClassCastException. The Activity is
        // needed for runOnUiThread and for starting screens.
        this.cxt = (Activity) cxt;
        this.bizType = bizType;
        this.bizId = bizId;
        this.fromId = fromId;

        dialog = new Dialog(this.cxt, R.style.mask_dialog);
        // Inflated with a null parent, so the layout params are supplied later at setContentView.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this.cxt).inflate(R.layout.dialog_comment_list, null);

        // Tapping black_view dismisses the dialog, the same as the cancel icon.
        layout.findViewById(R.id.black_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        mTitleCount = (TextView) layout.findViewById(R.id.tv_comment_count);
        ivCancle = (ImageView) layout.findViewById(R.id.iv_cancle);
        ivCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        mRefreshView = layout.findViewById(R.id.x_refresh_view);
        mListView = (ListView) layout.findViewById(R.id.pts_list);
        liEmpty = (LinearLayout) layout.findViewById(R.id.li_empty);
        tv_jump_pinglun = (TextView) layout.findViewById(R.id.tv_jump_pinglun);
        // Opens the composer without toCommentId, so the new comment is posted against the item
        // itself and not as a reply to a row.
        tv_jump_pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DialogCommentList.this.cxt, PublishedCommentActivity.class);
                intent.putExtra("bizType", bizType);
                intent.putExtra("bizId", bizId);
                DialogCommentList.this.cxt.startActivity(intent);
            }
        });
        // The list and footer are wired before the request starts, and the adapter itself is
        // created only when the first response arrives.
        initListView();
        initData();

        // At this point mRefreshSubscription is still null, so show() does not subscribe. The
        // subscription is made below instead.
        show();

        // -1 is MATCH_PARENT for both width and height.
        dialog.setContentView(layout, new LinearLayout.LayoutParams(-1, -1));
        dialog.setCanceledOnTouchOutside(true);
        // Released on dismiss; show() subscribes again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (mRefreshSubscription != null) {
                    mRefreshSubscription.unsubscribe();
                }
            }
        });
        // First subscription. Later ones come from show() after a dismiss has unsubscribed this
        // one.
        subscribeRefresh();
        // A nonzero fromId opens the composer immediately, on top of the freshly shown list.
        if (fromId != 0) {
            Intent intent = new Intent(this.cxt, PublishedCommentActivity.class);
            intent.putExtra("bizType", bizType);
            intent.putExtra("bizId", bizId);
            this.cxt.startActivity(intent);
        }
    }

    private void initListView() {
        GetDataInterface getdata = new GetDataInterface() {
            @Override
            public void loadmore() {
                if (AppController.getInstance().isNetworkConnected()) {
                    // Example: after page 1 returned hasNextPage 1, this bumps mCurrentNum to 2
                    // and requests pageNum=2 with 20 per page.
                    if (hasNextPage == 1) {
                        mCurrentNum++;
                        VolleyManager.RequestGet(StringUtils.urlMigrate("biz/commentList.do?pageNum=" + mCurrentNum + "&bizType=" + bizType + "&bizId=" + bizId + "&pageSize=" + 20), "bag_list_more", new VolleyInterface(cxt) {
                            @Override
                            public void onMySuccess(String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (StringUtils.isResponseOK(jsonObject.optString("code"))) {
                                        JSONObject data = jsonObject.optJSONObject("data");
                                        JSONArray jsonArray = data.optJSONArray("data");
                                        ArrayList<CommentListEntity> tempList = new Gson().fromJson(jsonArray.toString(),
                                                new TypeToken<List<CommentListEntity>>() {
                                                }.getType());
                                        // The server's values replace the local ones, so a reply
                                        // with hasNextPage 0 makes later load-more calls do
                                        // nothing.
                                        hasNextPage = data.optInt("hasNextPage");
                                        mCurrentNum = data.optInt("pageNum");

                                        // An empty page leaves mData untouched. Otherwise setData
                                        // hands over the same list again and triggers a redraw.
                                        if (tempList != null && tempList.size() > 0) {
                                            mData.addAll(tempList);
                                            mAdapter.setData(mData);
                                        }
                                    } else {
                                        T.showShort(jsonObject.optString("msg"));
                                    }
                                } catch (Exception e) {
                                    // A parse failure rolls back the increment so that the next
                                    // load-more asks for the same page again.
                                    mCurrentNum--;
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onMyError(VolleyError error) {
                                // A network error rolls back the page number in the same way.
                                mCurrentNum--;
                                T.showShort("服务器开小差");
                            }
                        });
                    }
                } else {
                    // Going through runOnUiThread lets this branch show its message even when
                    // loadmore is not called on the main thread.
                    cxt.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            T.showShort("网络不给力");
                        }
                    });
                }
            }

            // Left empty because pull-down refresh is disabled below. Reloading happens only
            // through the RxBus event.
            @Override
            public void refresh() {

            }
        };
        // Only pull-up loading is enabled, with no auto refresh and no header movement.
        mRefreshView.setPullRefreshEnable(false);
        mRefreshView.setPullLoadEnable(true);
        mRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mRefreshView.setMoveHeadWhenDisablePullRefresh(false);
        mRefreshView.setAutoRefresh(false);
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onLoadMore(boolean isSilence) {
                // Each load-more gesture builds a new GetData around the refresh view and the
                // getdata callbacks.
                new GetData(mRefreshView, false, getdata).execute();
            }

            @Override
            public void onRefresh(boolean isPullDown) {

            }
        });

        // Opens the composer as a reply to the tapped comment, passing its commentId as
        // toCommentId. The position i is used directly as the index into mData.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CommentListEntity entity = mData.get(i);
                Intent intent = new Intent(cxt, PublishedCommentActivity.class);
                intent.putExtra("bizType", bizType);
                intent.putExtra("bizId", bizId);
                intent.putExtra("toCommentId", entity.commentId);
                cxt.startActivity(intent);
            }
        });
    }

    /**
     * Always requests page 1 and replaces mData, so an RxBus refresh resets the list to its first
     * page and drops any pages loaded later.
     */
    private void initData() {
        if (AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestGet(StringUtils.urlMigrate("biz/commentList.do?bizType=" + bizType + "&bizId=" + bizId + "&pageNum=1&pageSize=20"), "commentList", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (StringUtils.isResponseOK(jsonObject.optString("code"))) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            // Example: a count of 5 gives the title "评论 5". A count of 0 or less
                            // shows the bare label.
                            int count = data.optInt("count");
                            if (count > 0) {
                                mTitleCount.setText("评论 " + count);
                            } else {
                                mTitleCount.setText("评论");
                            }
                            JSONArray jsonArray = data.optJSONArray("data");
                            // Gson turns an empty JSON array into an empty list. A missing "data"
                            // array throws inside the try block, and the catch below swallows it.
                            mData = new Gson().fromJson(jsonArray.toString(),
                                    new TypeToken<List<CommentListEntity>>() {
                                    }.getType());
                            hasNextPage = data.optInt("hasNextPage");
                            mCurrentNum = data.optInt("pageNum");

                            // An empty list shows the empty-state layout in place of the list. A
                            // null list falls into the else branch, which shows the list area but
                            // leaves the adapter unchanged.
                            if (mData != null && mData.size() <= 0) {//无数据
                                liEmpty.setVisibility(View.VISIBLE);
                                mRefreshView.setVisibility(View.GONE);
                            } else {
                                liEmpty.setVisibility(View.GONE);
                                mRefreshView.setVisibility(View.VISIBLE);
                                if (mData != null && mData.size() > 0) {
                                    // The adapter is created once and reused by every later
                                    // refresh, and setData then points it at the new list.
                                    if (mAdapter == null) {
                                        mAdapter = new MyAdapter(cxt);
                                        mListView.setAdapter(mAdapter);
                                    }
                                    mAdapter.setData(mData);
                                }
                            }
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
            cxt.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    /**
     * Draws rows from its own reference to the comment list. setData swaps that reference and
     * triggers a redraw.
     */
    public class MyAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<CommentListEntity> mData;

        public MyAdapter(Context mContext) {
            this.mContext = mContext;
        }

        public void setData(ArrayList<CommentListEntity> mData) {
            this.mData = mData;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Returns 0 before the first setData, so the list stays empty until data arrives.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View itemView, ViewGroup parent) {
            MyViewHolder mviewHolder = null;
            // A new row creates a holder, whose constructor stores itself as the view's tag. A
            // recycled row reads that tag back.
            if (itemView == null) {
                itemView = View.inflate(mContext, R.layout.comment_list_item_dialog, null);
                mviewHolder = new MyViewHolder(itemView);
            } else {
                mviewHolder = (MyViewHolder) itemView.getTag();
            }
            final CommentListEntity entity = mData.get(position);
            mviewHolder.hqImageView.setImageResource(entity.avatar, 1);
            mviewHolder.hqImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The avatar opens the neighbour's page only when userId is non-null and
                    // positive.
                    if (entity.userId != null && entity.userId > 0) {
                        Intent intent = new Intent(cxt, NeibMsgActivity.class);
                        intent.putExtra("uid", entity.userId);
                        cxt.startActivity(intent);
                    }
                }
            });
            mviewHolder.tv_name.setText(entity.name);
            mviewHolder.tv_address.setText(entity.houseName);
            mviewHolder.tv_content.setText(entity.content);
            mviewHolder.iv_owner.setVisibility(entity.isOwner ? View.VISIBLE : View.GONE);
            // Both branches set the grid's visibility, because a recycled row would otherwise keep
            // the state of its previous comment.
            if (entity.images.size() > 0) {
                mviewHolder.nine_grid_view.setVisibility(View.VISIBLE);
                mviewHolder.mAdapter.setImageInfoList(entity.images);
                mviewHolder.nine_grid_view.setAdapter(mviewHolder.mAdapter);
            } else {
                mviewHolder.nine_grid_view.setVisibility(View.GONE);
            }
            mviewHolder.tv_time.setText(entity.time);
            // Liked and unliked comments get a different icon and count colour.
            if (entity.hasLike) {
                mviewHolder.iv_zan.setImageResource(R.drawable.ic_hasliked_yezhu);
                mviewHolder.tv_zan_count.setTextColor(Color.parseColor("#FF3950"));
            } else {
                mviewHolder.iv_zan.setImageResource(R.drawable.ic_like_yezhu);
                mviewHolder.tv_zan_count.setTextColor(Color.parseColor("#898A91"));
            }
            // Example: 150 likes shows "99+", 42 shows "42", and 0 hides the count.
            if (entity.likeCount > 0) {
                mviewHolder.tv_zan_count.setVisibility(View.VISIBLE);
                if (entity.likeCount > 99) {
                    mviewHolder.tv_zan_count.setText("99+");
                } else {
                    mviewHolder.tv_zan_count.setText(entity.likeCount + "");
                }
            } else {
                // INVISIBLE rather than GONE, so the row layout keeps the count's space.
                mviewHolder.tv_zan_count.setVisibility(View.INVISIBLE);
            }
            // Rebound on every bind so the listener acts on the entity this row currently shows.
            mviewHolder.ll_dian_zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dealWithZan(view, entity);
                }
            });
            // When the comment replies to another one, the quoted line reads name, full-width
            // colon, content. For example, name "Ann" and content "hi" give "Ann：hi".
            if (entity.hasToComment) {
                mviewHolder.ll_yuan_content.setVisibility(View.VISIBLE);
                String content = entity.toCommentDTO.name + "：" + entity.toCommentDTO.content;
                SpannableString mSpannableString = new SpannableString(content);
                // Both spans cover only the name, index 0 to name.length(), so it alone is drawn
                // black at 16dip (the true argument makes the size dip).
                mSpannableString.setSpan(new ForegroundColorSpan(cxt.getResources().getColor(R.color.black)), 0, entity.toCommentDTO.name.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mSpannableString.setSpan(new AbsoluteSizeSpan(16, true), 0, entity.toCommentDTO.name.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mviewHolder.tv_yuan_content.setText(mSpannableString);
            } else {
                mviewHolder.ll_yuan_content.setVisibility(View.GONE);
            }
            return itemView;
        }
    }

    public class MyViewHolder {
        private final HqImageView hqImageView;
        public TextView tv_name;
        public TextView tv_address;
        private ImageView iv_zan;
        private TextView tv_zan_count;
        public TextView tv_content;
        private TextView tv_yuan_content;
        private TextView tv_time;
        private LinearLayout ll_yuan_content;
        private LinearLayout ll_dian_zan;
        private ImageView iv_owner;
        public NineImageLayout nine_grid_view;
        public NineGridViewAdapter mAdapter;

        public MyViewHolder(View itemView) {
            hqImageView = (HqImageView) itemView.findViewById(R.id.iv_head);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            iv_zan = (ImageView) itemView.findViewById(R.id.iv_zan);
            tv_zan_count = (TextView) itemView.findViewById(R.id.tv_zan_count);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_yuan_content = (TextView) itemView.findViewById(R.id.tv_yuan_content);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            ll_yuan_content = (LinearLayout) itemView.findViewById(R.id.ll_yuan_content);
            ll_dian_zan = (LinearLayout) itemView.findViewById(R.id.ll_dian_zan);
            iv_owner = (ImageView) itemView.findViewById(R.id.iv_owner);
            nine_grid_view = itemView.findViewById(R.id.nine_grid_view);
            // Each row holder gets its own nine-grid adapter. A tap copies the photo URLs into an
            // array and opens the image viewer at the tapped index.
            mAdapter = new NineGridViewAdapter(cxt, null) {
                @Override
                protected void onImageItemClick(Context context, NineImageLayout nineImageLayout, int index,
                                                List<String> photoList, List<ImageView> imageList) {
                    ArrayList<String> urlList = new ArrayList<>(photoList.size());
                    for (String item : photoList) {
                        urlList.add(item);
                    }
                    String[] arrPost = new String[urlList.size()];
                    for (int a = 0; a < urlList.size(); a++) {
                        arrPost[a] = urlList.get(a);
                    }
                    ImageShowActivity.startImageActivity(cxt, imageList, arrPost, index);
                }
            };
            // A static loader that is set again every time a holder is created.
            NineImageLayout.setImageLoader(new NineImageLoader());
            itemView.setTag(this);
        }
    }

    /**
     * Toggles the like on one comment through biz/like.do and, on success, updates the entity in
     * place instead of reloading the list.
     */
    private void dealWithZan(final View view, CommentListEntity entity) {
        if (AppController.getInstance().isNetworkConnected()) {
            // The like button stays unclickable until a response or error arrives, which blocks
            // repeated posts from quick taps.
            view.setClickable(false);
            Map<String, String> params = new HashMap<>();
            params.put("bizType", "COMMENT");
            params.put("bizId", entity.commentId + "");
            VolleyManager.RequestPost(StringUtils.urlMigrate("biz/like.do"), "like", params, new VolleyInterface(cxt) {

                @Override
                public void onMySuccess(String result) {
                    view.setClickable(true);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (StringUtils.isResponseOK(jsonObject.optString("code"))) {
                            // A data value of 1 means the toggle went through. Any other value
                            // leaves the row unchanged.
                            int code = jsonObject.optInt("data");
                            if (code == 1) {
                                // Example: an unliked comment with 3 likes becomes liked with 4,
                                // and tapping it again returns it to unliked with 3.
                                entity.hasLike = !entity.hasLike;
                                if (entity.hasLike) {
                                    entity.likeCount += 1;
                                } else {
                                    entity.likeCount -= 1;
                                }
                                // mAdapter is null only if the first page never loaded, so no rows
                                // exist to redraw.
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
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
     * 隐藏
     */
    public void hide() {
        // Dismissing fires the listener set in the constructor, which unsubscribes from the
        // refresh event.
        dialog.dismiss();
    }

    /**
     * 展示底部栏
     */
    public void show() {
        dialog.show();
        // Resubscribes only after a dismiss has unsubscribed. The first call from the constructor
        // finds null and skips this.
        if (mRefreshSubscription != null && mRefreshSubscription.isUnsubscribed()) {
            subscribeRefresh();
        }
        // Anchors the window to the bottom, centred, with its width taken from AppConfig.
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = AppConfig.getInstance().getAndroid_Width();
        dialog.getWindow().setAttributes(lp);
    }

    private void subscribeRefresh() {
        // Listens for "rx_bus_refresh_comment_list" and reloads the first page on the main thread
        // each time it fires.
        mRefreshSubscription = RxBus.getDefault()
                .registOnUiThread("rx_bus_refresh_comment_list")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        initData();
                    }
                });
    }
}
