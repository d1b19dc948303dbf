/*
 * Feeds a ListView that shows one discussion post. Row 0 is the post header, row 1 is its vote
 * panel or an empty placeholder, and each later row is one comment from mMommentData at index
 * position − 2. getView rereads the header fields from mData on every call, builds a row or reuses
 * it through its view-holder tag, and then binds it. The vote row clears its tag, so it is rebuilt
 * on every call. Vote selections live in optionIdList, which the option click handlers and
 * postVote share; postVote sends them and posts an RxBus event on success. The header also
 * subscribes to an RxBus comment-count event, which release() cancels.
 */
package com.quadevio.aijiaxiaomei.ui.homeland.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.homeland.DiscussDetailActivity;
import com.quadevio.aijiaxiaomei.ui.homeland.TaskActivity;
import com.quadevio.aijiaxiaomei.ui.homeland.adapter.holder.CommentHolder;
import com.quadevio.aijiaxiaomei.ui.homeland.adapter.holder.DiscussHolder;
import com.quadevio.aijiaxiaomei.ui.homeland.adapter.holder.VoteHolder;
import com.quadevio.aijiaxiaomei.ui.sunlight.UnifiedDetailActivity;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.widget.image.HqImageView;
import com.quadevio.aijiaxiaomei.widget.weixinphotoview.ImageShowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class DetailyAdpater extends BaseAdapter {
    /**
     * View-type ids returned by getItemViewType. ListView uses them to index its recycle bins, so
     * they must stay within 0..TypeSize-1.
     */
    private static final int title = 0;
    private static final int vote = 1;
    private static final int comment = 2;
    private static final int TypeSize = 3;
    private LayoutInflater mInflater;
    private Activity mContext;
    /**
     * Post JSON holding the header fields, imgs and protectVoteDTO. getView calls imgs.length()
     * whenever this is non-null, so a non-null post needs an imgs array.
     */
    private JSONObject mData = null;
    /**
     * Comment objects, one per row after the first two. getCount reads its length without a check,
     * so it must be non-null even when there are no comments.
     */
    private JSONArray mMommentData = null;
    /**
     * fromItem, mType and protectVoteDTO are copied from mData at the start of every getView call.
     */
    private String fromItem;
    private JSONObject protectVoteDTO;
    /**
     * Type 1, type 2 and any other value each pick a different header label icon; only type 1 can
     * show a real vote panel.
     */
    private int mType;//类型
    private int voteId;//投票id
    private Map<String, String> params;
    /**
     * Ids of the options the user has checked. The set is a field, so it outlives each rebuild of
     * the vote row, which re-checks these options. postVote sends it as a comma list.
     */
    private Set<Integer> optionIdList = new HashSet<>();
    private boolean isShow = true;
    /**
     * Header image URLs and their count, refreshed from mData in every getView call. Image i is
     * drawn in thumbnail slot i, which is one of eight.
     */
    private JSONArray imgs = null;
    private int imgs_length;
    /**
     * URLs handed to the image viewer for the header. The header's click listeners read this field
     * when tapped, so they see the list from the most recent header bind.
     */
    private ArrayList<String> img_url;
    /**
     * Index of the tapped header or comment thumbnail; it is set just before the viewer opens.
     */
    private int imgIndex,comimgIndex;
    private String one_img = "";
    /**
     * Holder of the most recently built vote row. Single-choice clicks walk its ll_base to uncheck
     * every option.
     */
    private  VoteHolder voteholder = null;
    /**
     * Current RxBus subscription that updates the header's comment count. It is replaced on each
     * header bind and cancelled by release().
     */
    private Subscription countSubscription;

    /**
     * context must be an Activity, because it is cast here and later used to start activities and
     * to read colors. The JSON objects are kept by reference, so changes the caller makes appear
     * after notifyDataSetChanged.
     */
    public DetailyAdpater(JSONObject jsonObject, JSONArray mMommentData, Context context) {

        mInflater = LayoutInflater.from(context);
        mData = jsonObject;
        this.mMommentData = mMommentData;
        this.mContext = (Activity) context;
    }

    @Override
    public int getCount() {
        // Two fixed rows (header and vote) plus one row per comment. An empty array gives 2, and 5
        // comments give 7; both branches compute length + 2.
        if (mMommentData.length() == 0) {
            return 2;
        } else {
            return mMommentData.length() + 2;
        }

    }

    @Override
    public Object getItem(int position) {
        // No row object or stable id is exposed; getItem and getItemId return fixed values.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return TypeSize;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header and position 1 is the vote panel. Every other position is a
        // comment at index position − 2, so position 2 shows comment 0.
        if (position == 0) {
            return title;
        } else if (position == 1) {
            return vote;
        }
        return comment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // The header fields are reread for every row type, not just the header. This lets the vote
        // row and the header both use the current mData.
        if (mData != null) {
            fromItem = mData.optString("fromItem");
            mType = mData.optInt("type");
            protectVoteDTO = mData.optJSONObject("protectVoteDTO");
            imgs = mData.optJSONArray("imgs");
            imgs_length = imgs.length();

        }
        DiscussHolder holder = null;
        CommentHolder commentHolder = null;
        JSONObject item = null;
        // For positions 0 and 1 the index is −2 or −1, and JSONArray.opt returns null out of
        // range. As a result, item is only non-null for comment rows.
        if (mMommentData != null || mMommentData.length() > 0)
            item = (JSONObject) mMommentData.opt(position - 2);
        // A recycled view is reused only when it still carries a holder tag. The vote row and the
        // empty vote placeholder carry no tag, so they are inflated again on every call.
        if (convertView == null || convertView.getTag() == null) {
            switch (type) {
                case title:
                    convertView = mInflater.inflate(R.layout.item_homeland_detail, null);
                    holder = new DiscussHolder();
                    holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.tv_zhiding = (TextView) convertView.findViewById(R.id.tv_zhiding);
                    holder.tv_ing = (TextView) convertView.findViewById(R.id.tv_ing);
                    holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                    holder.tv_title = (TextView) convertView.findViewById(R.id.yishi_title);
                    holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                    holder.tv_readCount = (TextView) convertView.findViewById(R.id.tv_readCount);
                    holder.tv_discussCount = (TextView) convertView.findViewById(R.id.tv_discussCount);
                    holder.iv_head = (HqImageView) convertView.findViewById(R.id.iv_head);
                    holder.iv_label = (ImageView) convertView.findViewById(R.id.iv_label);
                    holder.tv_comeUser = (TextView) convertView.findViewById(R.id.tv_comeUser);
                    holder.second_line = (LinearLayout) convertView.findViewById(R.id.second_line);
                    holder.first_line = (LinearLayout) convertView.findViewById(R.id.first_line);
                    holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
                    holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
                    holder.img3 = (ImageView) convertView.findViewById(R.id.img3);
                    holder.img4 = (ImageView) convertView.findViewById(R.id.img4);
                    holder.img5 = (ImageView) convertView.findViewById(R.id.img5);
                    holder.img6 = (ImageView) convertView.findViewById(R.id.img6);
                    holder.img7 = (ImageView) convertView.findViewById(R.id.img7);
                    holder.img8 = (ImageView) convertView.findViewById(R.id.img8);
                    holder.imageView1_discuss = (ImageView) convertView.findViewById(R.id.imageView1_discuss);
                    holder.imageView2_discuss = (ImageView) convertView.findViewById(R.id.imageView2_discuss);
                    holder.imageView3_discuss = (ImageView) convertView.findViewById(R.id.imageView3_discuss);
                    holder.imageView4_discuss = (ImageView) convertView.findViewById(R.id.imageView4_discuss);
                    holder.imageView5_discuss = (ImageView) convertView.findViewById(R.id.imageView5_discuss);
                    holder.ll_whole = (LinearLayout) convertView.findViewById(R.id.ll_whole);
                    convertView.setTag(holder);
                    // The label icon and badges are set only when the header is first inflated,
                    // not on reuse. Type 1 shows fromItem when it is non-empty, and type 2 only
                    // changes the icon. Any other type hides tv_zhiding and tv_ing, although the
                    // bind step below shows them again if isStick or status is non-empty.
                    if (mType == 1) {
                        holder.iv_label.setImageResource(R.drawable.ic_yishi2x);
                        if (!StringUtils.isEmpty(fromItem)) {
                            holder.tv_comeUser.setVisibility(View.VISIBLE);
                            holder.tv_comeUser.setText(fromItem);
                        }
                    } else if (mType == 2) {
                        holder.iv_label.setImageResource(R.drawable.ic_zhuanti2x);
                    } else {
                        holder.iv_label.setImageResource(R.drawable.ic_baoliao2x);
                        holder.tv_zhiding.setVisibility(View.GONE);
                        holder.tv_ing.setVisibility(View.GONE);
                    }


                    break;
                case vote:


                    // Only type-1 posts that have a protectVoteDTO get the real vote panel. All
                    // other posts get the empty placeholder layout, which has no holder and is not
                    // bound further.
                    if(mType == 1 && protectVoteDTO !=null&& !protectVoteDTO.equals("{}")){
                        convertView = mInflater.inflate(R.layout.item_homeland_vote, null);
                        // voteId is saved in the field so that postVote can send it when submit is
                        // tapped.
                        voteId = protectVoteDTO.optInt("voteId");
                        String voteTitle = protectVoteDTO.optString("title");
                        String voteStatus = protectVoteDTO.optString("status");
                        JSONArray options = protectVoteDTO.optJSONArray("options");
                        if (convertView != null) {
                            voteholder = new VoteHolder();
                            voteholder.ll_base = (LinearLayout) convertView.findViewById(R.id.ll_base);
                            voteholder.tv_vote_title = (TextView) convertView.findViewById(R.id.tv_vote_title);
                            voteholder.rl_vote_sumbit = (RelativeLayout) convertView.findViewById(R.id.rl_vote_sumbit);
                            voteholder.tv_vote_status = (TextView) convertView.findViewById(R.id.tv_vote_status);
                            voteholder.tv_vote_status = (TextView) convertView.findViewById(R.id.tv_vote_status);
                            voteholder.vote_line = convertView.findViewById(R.id.vote_line);
                            // A non-empty vote title shows both the title text and the divider
                            // line above the options.
                            if (!StringUtils.isEmpty(voteTitle)) {
                                voteholder.vote_line.setVisibility(View.VISIBLE);
                                voteholder.tv_vote_title.setVisibility(View.VISIBLE);
                                voteholder.tv_vote_title.setText(voteTitle);
                            }

                            // The status text shows the submit area and also controls behaviour:
                            // options and submit respond only when this text is exactly 投票.
                            if (!StringUtils.isEmpty(voteStatus)) {
                                voteholder.rl_vote_sumbit.setVisibility(View.VISIBLE);
                                voteholder.tv_vote_status.setText(voteStatus);
                            }

                            // Each option becomes one inflated row appended to ll_base. Its title
                            // is passed with a 1-based number in front, which generateSingleLayout
                            // strips off.
                            if (options != null && options.length() > 0 && protectVoteDTO!=null) {

                                for (int i = 0; i < options.length(); i++) {
                                    JSONObject option = (JSONObject) options.opt(i);
                                    String optionTitle = option.optString("title");
                                    LinearLayout optionLayout = generateSingleLayout(option, voteStatus, (i + 1) + optionTitle);
                                    final ImageView checkImg = (ImageView) optionLayout.findViewById(R.id.iv_vote_check);
                                    final LinearLayout progressView = (LinearLayout) optionLayout.findViewById(R.id.ll_progress_vote);
                                    final int optionId = option.optInt("optionId");
                                    // The vote type and status are captured per option because the
                                    // click handler runs later, after the loop variables have
                                    // moved on.
                                    final String mProType = protectVoteDTO.optString("type");
                                    final String status = voteStatus;
                                    // Because optionIdList survives the rebuild, options checked
                                    // earlier come back checked. In MULTIPLE mode their progress
                                    // row is shown again as well.
                                    if (optionIdList.contains(optionId)) {
                                        checkImg.setImageResource(R.drawable.iv_check);
                                        if ("MULTIPLE".equals(mProType)) {
                                            progressView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    optionLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Taps do nothing unless the status was exactly 投票
                                            // when this row was built.
                                            if ("投票".equals(status)) {
                                                if ("MULTIPLE".equals(mProType)) {
                                                    // each option toggles its own selection
                                                    if (!optionIdList.contains(optionId)) {
                                                        optionIdList.add(optionId);
                                                        progressView.setVisibility(View.VISIBLE);
                                                        // isShow records whether the last toggle added a
                                                        // selection (false) or removed one (true).
                                                        isShow = false;
                                                        checkImg.setImageResource(R.drawable.iv_check);

                                                    } else {

                                                        optionIdList.remove(optionId);
                                                        checkImg.setImageResource(R.drawable.iv_check_un);
                                                        progressView.setVisibility(View.GONE);
                                                        isShow = true;
                                                    }
                                                } else {
                                                    // Single-choice mode clears the set and unchecks
                                                    // every row in ll_base, then checks and records only
                                                    // the tapped option, so the set holds exactly one
                                                    // id. ll_base must hold only option rows, because
                                                    // each child is cast to LinearLayout and searched
                                                    // for iv_vote_check.
                                                    optionIdList.clear();
                                                    int childcount = voteholder.ll_base.getChildCount();
                                                    for (int i = 0; i < childcount; i++) {
                                                        LinearLayout child = (LinearLayout) voteholder.ll_base.getChildAt(i);
                                                        ImageView checkImgs = (ImageView) child.findViewById(R.id.iv_vote_check);
                                                        checkImgs.setImageResource(R.drawable.iv_check_un);
                                                    }
                                                    checkImg.setImageResource(R.drawable.iv_check);
                                                    optionIdList.add(optionId);
                                                }
                                            }
                                        }
                                    });
                                    final String statusForClick = voteStatus;
                                    voteholder.ll_base.addView(optionLayout);

                                    // The submit listener is set again for each option. Every copy
                                    // captures the same status, so the last assignment behaves
                                    // like the first. It posts only when the status was 投票.
                                    voteholder.rl_vote_sumbit.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (statusForClick.equals("投票")) {
                                                postVote();
                                            }
                                        }
                                    });
                                }

                            }
                            // Clearing the tag forces the next getView for this row to inflate and
                            // fill a fresh vote layout. Changes in protectVoteDTO or optionIdList
                            // are then drawn again, instead of a stale recycled panel being
                            // returned.
                            convertView.setTag(null);
                        }

                    }else{
                        convertView = mInflater.inflate(R.layout.item_homeland_vote_empty, null);

                    }


                    break;
                case comment:
                    // Comment rows get a CommentHolder with eight thumbnail slots and the
                    // task/item link area. The holder is stored as the tag so that recycled
                    // comment rows skip inflation.
                    convertView = mInflater.inflate(R.layout.item_comment_homeland, null);
                    if (convertView != null) {
                        commentHolder = new CommentHolder();
                        commentHolder.img1 = (ImageView) convertView.findViewById(R.id.comment_img1);
                        commentHolder.img2 = (ImageView) convertView.findViewById(R.id.comment_img2);
                        commentHolder.img3 = (ImageView) convertView.findViewById(R.id.comment_img3);
                        commentHolder.img4 = (ImageView) convertView.findViewById(R.id.comment_img4);
                        commentHolder.img5 = (ImageView) convertView.findViewById(R.id.comment_img5);
                        commentHolder.img6 = (ImageView) convertView.findViewById(R.id.comment_img6);
                        commentHolder.img7 = (ImageView) convertView.findViewById(R.id.comment_img7);
                        commentHolder.img8 = (ImageView) convertView.findViewById(R.id.comment_img8);
                        commentHolder.iv_head = (HqImageView) convertView.findViewById(R.id.iv_head);
                        commentHolder.tv_comment_content = (TextView) convertView.findViewById(R.id.tv_discussConent);
                        commentHolder.tv_comment_name = (TextView) convertView.findViewById(R.id.tv_Comment_name);
                        commentHolder.tv_comment_time = (TextView) convertView.findViewById(R.id.tv_Comment_time);
                        commentHolder.tv_zhiding = (TextView) convertView.findViewById(R.id.tv_zhiding);
                        commentHolder.first_line = (LinearLayout) convertView.findViewById(R.id.first_line);
                        commentHolder.second_line = (LinearLayout) convertView.findViewById(R.id.second_line);
                        commentHolder.ll_progress = (LinearLayout) convertView.findViewById(R.id.ll_progress);
                        commentHolder.tv_jump = (TextView) convertView.findViewById(R.id.tv_jump);
                        convertView.setTag(commentHolder);

                    }
                    break;
            }


        } else {
            switch (type) {
                case title:
                    holder = (DiscussHolder) convertView.getTag();
                    break;
                case vote:
                    voteholder = (VoteHolder) convertView.getTag();
                    break;
                case comment:
                    commentHolder = (CommentHolder) convertView.getTag();
                    break;
            }
        }

        // Second phase: fill the views of whichever holder the first phase produced or recovered.
        // The vote row needs nothing here, because its content was filled while it was built.
        switch (type) {
            case title:
                if (mData != null) {
                    String isStick = mData.optString("isStick");
                    // isStick and status are shown padded with one space on each side, so "top"
                    // becomes " top ". Empty values leave the badge as it is.
                    if (!StringUtils.isEmpty(isStick)) {
                        holder.tv_zhiding.setVisibility(View.VISIBLE);
                        holder.tv_zhiding.setText(" " + isStick + " ");
                    }
                    if (!StringUtils.isEmpty(mData.optString("status"))) {
                        holder.tv_ing.setVisibility(View.VISIBLE);
                        holder.tv_ing.setText(" " + mData.optString("status") + " ");
                    }


                    holder.tv_name.setText(mData.optString("nick"));
                    holder.tv_time.setText(mData.optString("publishDate"));
                    if (!StringUtils.isEmpty(mData.optString("title"))) {
                        holder.tv_title.setVisibility(View.VISIBLE);
                        holder.tv_title.setText(mData.optString("title"));
                    }
                    holder.tv_content.setText(mData.optString("content"));
                    holder.tv_readCount.setText(mData.optString("browseCount"));
                    holder.tv_discussCount.setText(mData.optString("commentCount"));
                    String avatar = mData.optString("avatar");
                    final DiscussHolder finalSpeciaholder = holder;
                    // The previous subscription is dropped and a new one made on each header bind.
                    // Whenever the event arrives, the count shown is mData's commentCount plus one,
                    // e.g. 7 becomes "8", however many events have fired.
                    if (countSubscription != null) {
                        countSubscription.unsubscribe();
                    }
                    countSubscription = RxBus.getDefault().registOnUiThread("rx_bus_commetn_suncess_count_add_event")
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Object>() {
                                @Override
                                public void call(Object o) {
                                    finalSpeciaholder.tv_discussCount.setText(String.valueOf(mData.optInt("commentCount") + 1));
                                }
                            });

                    if (!StringUtils.isEmpty(avatar)) {
                        holder.iv_head.setImageResource(avatar, 1);
                    } else {
                        holder.iv_head.setImageResource("drawable://2131165553", 1);
                    }

                    int hotCount = mData.optInt("hotCount");
                    // hotCount from 1 to 5 turns on that many indicator icons, so 3 shows
                    // imageView1 through imageView3. Zero, or any value outside 1..5, turns none
                    // on.
                    switch (hotCount) {
                        case 0:
                            break;
                        case 1:
                            holder.imageView1_discuss.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            holder.imageView1_discuss.setVisibility(View.VISIBLE);
                            holder.imageView2_discuss.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            holder.imageView1_discuss.setVisibility(View.VISIBLE);
                            holder.imageView2_discuss.setVisibility(View.VISIBLE);
                            holder.imageView3_discuss.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            holder.imageView1_discuss.setVisibility(View.VISIBLE);
                            holder.imageView2_discuss.setVisibility(View.VISIBLE);
                            holder.imageView3_discuss.setVisibility(View.VISIBLE);
                            holder.imageView4_discuss.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            holder.imageView1_discuss.setVisibility(View.VISIBLE);
                            holder.imageView2_discuss.setVisibility(View.VISIBLE);
                            holder.imageView3_discuss.setVisibility(View.VISIBLE);
                            holder.imageView4_discuss.setVisibility(View.VISIBLE);
                            holder.imageView5_discuss.setVisibility(View.VISIBLE);
                            break;
                    }


                    // More than four images shows both thumbnail rows, one to four images shows
                    // only the first row, and none hides both; 6 images, for example, shows both
                    // rows. img_url is recreated only when there is at least one image.
                    if (imgs_length > 4) {
                        img_url = new ArrayList<String>();
                        holder.first_line.setVisibility(View.VISIBLE);
                        holder.second_line.setVisibility(View.VISIBLE);
                    } else if (imgs_length > 0) {
                        img_url = new ArrayList<String>();
                        holder.first_line.setVisibility(View.VISIBLE);
                        holder.second_line.setVisibility(View.GONE);
                    } else {
                        holder.first_line.setVisibility(View.GONE);
                        holder.second_line.setVisibility(View.GONE);

                    }

                    // Slots in display order; image i goes into slot i, so img1 through img4 are
                    // filled before img5 through img8.
                    final List<ImageView> thumbImageIdList = new ArrayList<>();
                    thumbImageIdList.add(holder.img1);
                    thumbImageIdList.add(holder.img2);
                    thumbImageIdList.add(holder.img3);
                    thumbImageIdList.add(holder.img4);
                    thumbImageIdList.add(holder.img5);
                    thumbImageIdList.add(holder.img6);
                    thumbImageIdList.add(holder.img7);
                    thumbImageIdList.add(holder.img8);
                    final List<ImageView> thum_img = new ArrayList<>();

                    for (int i = 0; i < imgs_length; i++) {
                        final String url = imgs.optString(i);
                        if(i==0){
                            one_img = url;
                        }
                        final ImageView imageView = thumbImageIdList.get(i);
                        img_url.add(url);
                        imageView.setVisibility(View.VISIBLE);
                        GlideUtils.loadImage(url, R.drawable.iv_reading_index, imageView);
                        thum_img.add(imageView);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Maps the tapped view's id back to its slot index, so img3 gives
                                // 2. The viewer then opens at that index with all URLs and the
                                // thumbnail views.
                                switch (v.getId()) {
                                    case R.id.img1:
                                        imgIndex = 0;
                                        break;
                                    case R.id.img2:
                                        imgIndex = 1;
                                        break;
                                    case R.id.img3:
                                        imgIndex = 2;
                                        break;
                                    case R.id.img4:
                                        imgIndex = 3;
                                        break;
                                    case R.id.img5:
                                        imgIndex = 4;
                                        break;
                                    case R.id.img6:
                                        imgIndex = 5;
                                        break;
                                    case R.id.img7:
                                        imgIndex = 6;
                                        break;
                                    case R.id.img8:
                                        imgIndex = 7;
                                        break;
                                    default:
                                        imgIndex = 0;
                                }
                                // The URL list is copied into an array because startImageActivity
                                // is given a String[].
                                String array[] = new String[img_url.size()];
                                for (int k = 0; k < img_url.size(); k++) {
                                    array[k] = img_url.get(k);
                                }

                                ImageShowActivity.startImageActivity(mContext, thum_img, array, imgIndex);
                            }
                        });



                    }


                }
                break;
            case vote:
                break;
            case comment:
                // Only comment rows that have a JSON object at position − 2 are bound. Otherwise
                // the view is returned as it was inflated or recycled.
                if (item != null) {
                    String avatar = item.optString("avatar");
                    if (!StringUtils.isEmpty(avatar)) {
                        commentHolder.iv_head.setImageResource(avatar, 1);
                    } else {
                        commentHolder.iv_head.setImageResource("drawable://2131165553", 1);

                    }

                    String isStick = item.optString("isStick");
                    // isStick is set even when it is empty, which clears text left over from a
                    // recycled row.
                    commentHolder.tv_zhiding.setText(isStick);

                    String content = item.optString("content");
                    String nick = item.optString("nick");
                    String date = item.optString("date");
                    final String taskName = item.optString("taskName");
                    final String itemName = item.optString("itemName");
                    final String taskType = item.optString("taskType");
                    final int taskId = item.optInt("taskId");
                    final int itemId = item.optInt("itemId");

                    // The link area is reset first because the row may be recycled from a comment
                    // that had a link. Without this, its label and click target would carry over.
                    commentHolder.ll_progress.setVisibility(View.GONE);
                    commentHolder.ll_progress.setOnClickListener(null);
                    if (!StringUtils.isEmpty(taskName)) {
                        commentHolder.ll_progress.setVisibility(View.VISIBLE);
                        commentHolder.tv_jump.setText(taskName);
                    }

                    // When both names are set, itemName overwrites taskName in tv_jump, but the
                    // click below still routes by taskType.
                    if (!StringUtils.isEmpty(itemName)) {
                        commentHolder.ll_progress.setVisibility(View.VISIBLE);
                        commentHolder.tv_jump.setText(itemName);
                    }

                    if (!taskName.equals("") || !StringUtils.isEmpty(itemName)) {
                        commentHolder.ll_progress.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // taskType "task" opens TaskActivity and "repair" opens the repair
                                // detail screen, both with taskId. Any other value, including the
                                // empty string optString gives for a missing key, opens
                                // DiscussDetailActivity with itemId.
                                switch (taskType) {
                                    case "task":
                                        TaskActivity.navTo(mContext, taskId);
                                        break;
                                    case "repair":
                                        Intent intent = new Intent(mContext, UnifiedDetailActivity.class);
                                        intent.putExtra("type", "REPAIR");
                                        intent.putExtra("id", taskId);
                                        intent.putExtra("title", "报修详情");
                                        mContext.startActivity(intent);
                                        break;
                                    default:
                                        DiscussDetailActivity.navTo(mContext, itemId, 1, false);
                                }


                            }
                        });

                    }


                    // A reply such as "回复Tom:hello" is drawn in three colored parts: the 回复
                    // prefix, the name "Tom" taken from index 2 up to the first ':', and "：hello"
                    // with a full-width colon. The string starts with that two-character prefix,
                    // so the first ':' is at index 2 or later and substring(2, firstIndex) is
                    // never reversed.
                    if (content.contains(":") && content.startsWith("回复")) {
                        int firstIndex = content.indexOf(":");
                        String substring = content.substring(2, firstIndex);
                        String substring2 = content.substring(firstIndex + 1);

                        String first = "<font color='" + mContext.getResources().getColor(R.color.black_3) +
                                "'>回复</font>";
                        // The name and message are HTML-escaped, so markup inside them is shown
                        // literally instead of being parsed by Html.fromHtml.
                        String second = "<font color='" + mContext.getResources().getColor(R.color.blue_name) +
                                "'>" + TextUtils.htmlEncode(substring) + "</font>";
                        String third = "<font color='" + mContext.getResources().getColor(R.color.black_3) +
                                "'>：" + TextUtils.htmlEncode(substring2) + "</font>";
                        String finalContent = first + second + third;
                        commentHolder.tv_comment_content.setText(Html.fromHtml(finalContent));
                    } else {
                        commentHolder.tv_comment_content.setText(content);
                    }
                    commentHolder.tv_comment_name.setText(nick);
                    commentHolder.tv_comment_time.setText(date);

                    // Per-comment images are handled like the header's but with locals. img_url
                    // stays null when there are no images, which does no harm because the fill
                    // loop then never runs. The comment object must carry an imgs array.
                    final JSONArray imgs = item.optJSONArray("imgs");
                    int imgs_length = imgs.length();
                    final ArrayList<String> img_url;
                    if (imgs_length > 4) {
                        img_url = new ArrayList<String>();
                        commentHolder.first_line.setVisibility(View.VISIBLE);
                        commentHolder.second_line.setVisibility(View.VISIBLE);
                    } else if (imgs_length > 0) {
                        img_url = new ArrayList<String>();
                        commentHolder.first_line.setVisibility(View.VISIBLE);
                        commentHolder.second_line.setVisibility(View.GONE);
                    } else {
                        commentHolder.first_line.setVisibility(View.GONE);
                        commentHolder.second_line.setVisibility(View.GONE);
                        img_url = null;
                    }

                    final List<ImageView> thumbImageIdList = new ArrayList<>();
                    thumbImageIdList.add(commentHolder.img1);
                    thumbImageIdList.add(commentHolder.img2);
                    thumbImageIdList.add(commentHolder.img3);
                    thumbImageIdList.add(commentHolder.img4);
                    thumbImageIdList.add(commentHolder.img5);
                    thumbImageIdList.add(commentHolder.img6);
                    thumbImageIdList.add(commentHolder.img7);
                    thumbImageIdList.add(commentHolder.img8);
                    // Slots after the last image are made INVISIBLE, still taking space, so a
                    // recycled row does not keep showing another comment's pictures.
                    for (int k = imgs_length; k < thumbImageIdList.size(); k++) {
                        thumbImageIdList.get(k).setVisibility(View.INVISIBLE);
                    }
                    final List<ImageView> thum_img = new ArrayList<>();

                    for (int k = 0; k < imgs_length; k++) {
                        final String url = imgs.optString(k);
                        final ImageView imageView = thumbImageIdList.get(k);
                        img_url.add(url);
                        imageView.setVisibility(View.VISIBLE);
                        GlideUtils.loadImage(url, R.drawable.iv_reading_index, imageView);
                        thum_img.add(imageView);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Same id-to-index mapping as the header, using the comment_img
                                // ids. Each listener here captures its own row's URL list and
                                // thumbnails, unlike the header, which reads the img_url field.
                                switch (v.getId()) {
                                    case R.id.comment_img1:
                                        comimgIndex = 0;
                                        break;
                                    case R.id.comment_img2:
                                        comimgIndex = 1;
                                        break;
                                    case R.id.comment_img3:
                                        comimgIndex = 2;
                                        break;
                                    case R.id.comment_img4:
                                        comimgIndex = 3;
                                        break;
                                    case R.id.comment_img5:
                                        comimgIndex = 4;
                                        break;
                                    case R.id.comment_img6:
                                        comimgIndex = 5;
                                        break;
                                    case R.id.comment_img7:
                                        comimgIndex = 6;
                                        break;
                                    case R.id.comment_img8:
                                        comimgIndex = 7;
                                        break;
                                    default:
                                        comimgIndex = 0;
                                }
                                String array[] = new String[img_url.size()];
                                for (int k = 0; k < img_url.size(); k++) {
                                    array[k] = img_url.get(k);
                                }
                                ImageShowActivity.startImageActivity(mContext, thum_img, array, comimgIndex);
                            }
                        });

                    }

                }
                break;
        }


        return convertView;
    }

    /**
     * Drops the comment-count subscription. The screen calls this when it replaces this adapter or
     * is destroyed.
     */
    public void release() {
        // Unsubscribing stops further count updates to the header. A later header bind would
        // subscribe again.
        if (countSubscription != null) {
            countSubscription.unsubscribe();
        }
    }

    /**
     * Joins the selected ids with commas: {3, 7} builds "3,7," and is trimmed to "3,7". The order
     * follows HashSet iteration. On an empty set lastIndexOf returns −1 and substring throws, so
     * callers check for a selection first, as postVote does.
     */
    private String getCheckIds() {
        StringBuilder builder = new StringBuilder();
        for (Integer i : optionIdList) {
            builder.append(i);
            builder.append(',');
        }
        String s = builder.toString();
        String s1 = s.substring(0, s.lastIndexOf(","));
        return s1;
    }

    private void postVote() {
        // Nothing is sent unless at least one option is selected.
        if (optionIdList != null && optionIdList.size() > 0) {

            // params is rebuilt for each request from the stored voteId and the joined option ids.
            params = new HashMap<>();
            params.put("voteId", String.valueOf(voteId));
            params.put("optionIds", getCheckIds());
            String urlKey = "protect/vote.do";
            String url = StringUtils.urlMigrate(urlKey);

            // The POST is tagged "post_vote". On success only the rx_bus_post_vote event is
            // posted; an error is ignored here.
            VolleyManager.RequestPost(url, "post_vote", params, new VolleyInterface(mContext) {

                @Override
                public void onMySuccess(String result) {
                    RxBus.getDefault().postEvent("rx_bus_post_vote");

                }

                @Override
                public void onMyError(VolleyError error) {

                }
            });
        }

    }

    /**
     * Builds one option row from the option's voteCount and voteRate and from the shared vote
     * status. The caller adds click handling and appends the row to ll_base.
     */
    private LinearLayout generateSingleLayout(JSONObject option, String status, String titleStr) {
        LinearLayout optionLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.vote_toupiao_item_view, null);
        TextView title = (TextView) optionLayout.findViewById(R.id.tv_vote_title);
        TextView count = (TextView) optionLayout.findViewById(R.id.tv_voteCount);
        ImageView checkImg = (ImageView) optionLayout.findViewById(R.id.iv_vote_check);
        TextView rate = (TextView) optionLayout.findViewById(R.id.tv_voteRate);
        LinearLayout progressView = (LinearLayout) optionLayout.findViewById(R.id.ll_progress_vote);
        NumberProgressBar bar = (NumberProgressBar) optionLayout.findViewById(R.id.seekbar);

        String voteCount = option.optString("voteCount");
        String voteRate = option.optString("voteRate");

        // The caller puts a 1-based number in front of the title, and substring(1) drops the first
        // character, so "1Yes" shows "Yes".
        title.setText(titleStr.substring(1));
        count.setText(voteCount);
        rate.setText(voteRate);

        // After the user has voted, or once voting has ended, the checkbox is hidden and the
        // results row is shown. Other statuses keep the layout's defaults.
        if (status.equals("你已投票") || status.equals("投票已结束")) {
            checkImg.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
        }

        // voteRate must be a number string, and only its integer part feeds the bar: "42.5" gives
        // progress 42 and is shown as "42.5%". A non-numeric value makes parseInt throw. An empty
        // rate leaves the bar untouched and the rate text empty.
        if (!voteRate.isEmpty()) {
            int progress = 0;
            if (voteRate.contains(".")) {
                int pos = voteRate.indexOf(".");
                progress = Integer.parseInt(voteRate.substring(0, pos));
            } else {
                progress = Integer.parseInt(voteRate);
            }

            bar.setProgress(progress);
            bar.setMax(100);

            if (!StringUtils.isEmpty(voteRate)) {
                rate.setText(voteRate + "%");
            }
        }

        return optionLayout;

    }

}
