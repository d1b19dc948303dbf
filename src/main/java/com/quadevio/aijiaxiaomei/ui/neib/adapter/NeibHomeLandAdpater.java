/*
 * Displays the elements of a JSONArray in a RecyclerView, rendering each element with one of three
 * row layouts chosen from its integer "type" field. getItemViewType maps that field to a view-type
 * constant. onCreateViewHolder inflates the matching layout into one of the three holder classes.
 * onBindViewHolder recomputes the same view type to cast the holder and fill its views from the
 * element's fields. Tapping a row opens DiscloseDetailActivity with the element's id and type, and
 * tapping a thumbnail opens ImageShowActivity at that picture; the array and Activity given to the
 * constructor are read on every bind.
 */
package com.quadevio.aijiaxiaomei.ui.neib.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.homeland.DiscloseDetailActivity;
import com.quadevio.aijiaxiaomei.util.DensityUtil;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.ScreenUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.ViewUtil;
import com.quadevio.aijiaxiaomei.widget.image.HqImageView;
import com.quadevio.aijiaxiaomei.widget.weixinphotoview.ImageShowActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NeibHomeLandAdpater extends RecyclerView.Adapter {

    /**
     * View-type constants returned by getItemViewType and matched in both onCreateViewHolder and
     * onBindViewHolder; they are adapter-local ids, not the JSON "type" values 2 and 3 that select
     * them.
     */
    private static final int discuss = 0;
    private static final int special = 1;
    private static final int disclose = 2;
    /**
     * Built once from the constructor's context and reused for every row inflation.
     */
    private LayoutInflater mInflater;
    /**
     * Read by position on every count, type lookup and bind, so element i of this array is always
     * row i; the adapter never modifies it.
     */
    private JSONArray mData = null;
    /**
     * Held as an Activity because both DiscloseDetailActivity.navTo and
     * ImageShowActivity.startImageActivity receive it when a row or image is tapped.
     */
    private Activity mContext;
    private String one_img = "";
    private JSONArray discussImgs = null;

    /**
     * The context must be an Activity, or the cast below throws ClassCastException when the
     * adapter is constructed.
     */
    public NeibHomeLandAdpater(JSONArray list, Context cont) {
        mInflater = LayoutInflater.from(cont);
        mData = list;
        mContext = (Activity) cont;
    }

    /**
     * mData must be non-null, since length() is called on it directly; an empty array yields zero
     * rows, and otherwise the count equals the array length.
     */
    @Override
    public int getItemCount() {
        if (mData.length() == 0) {
            return 0;
        }
        return mData.length();
    }

    /**
     * Because getItemViewType only ever returns discuss, special or disclose, one of the three
     * cases always runs and holder is never left null for types produced by this adapter.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case discuss:
                View v = mInflater.inflate(R.layout.item_homeland_discuss, parent, false);
                holder = new NeibDiscussHolder(v);
                break;
            case special:
                // Each layout is inflated with attachToRoot false so that RecyclerView, not the
                // inflater, adds the row to the parent.
                v = mInflater.inflate(R.layout.item_homeland_specia, parent, false);
                holder = new NeibSpecialHolder(v);
                break;
            case disclose:
                v = mInflater.inflate(R.layout.item_homeland_disclose, parent, false);
                holder = new NeibDiscloseHolder(v);
                break;
        }

        return holder;
    }

    /**
     * Recomputing the view type from the same position guarantees the cast below matches the
     * holder that onCreateViewHolder built for it. Each branch both sets and clears every view it
     * touches, because holders are recycled and would otherwise keep the visibility, text or
     * images of the row they last showed.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        // The element is captured as final so the click listeners below navigate with this row's
        // own id and type, even after later binds reuse other holders.
        final JSONObject opt = (JSONObject) mData.opt(position);
        JSONArray imgs = null;
        // imgs stays null when the element has no "imgs" array, which each branch treats as having
        // no pictures.
        if (opt != null)
            imgs = opt.optJSONArray("imgs");
        switch (itemType) {
            case discuss:
                final NeibDiscussHolder discussHolder = (NeibDiscussHolder) holder;
                // A new listener replaces whatever listener a recycled holder carried, so a tap
                // always refers to the element bound last.
                discussHolder.ll_whole.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DiscloseDetailActivity.navTo(mContext, opt.optInt("id"), opt.optInt("type"), true);
                    }
                });
                discussHolder.tv_name.setText(opt.optString("nick"));
                // optString returns an empty string for a missing key, so an absent "isStick"
                // falls into the else branch and hides the label.
                String isStick = opt.optString("isStick");
                if (!StringUtils.isEmpty(isStick)) {
                    discussHolder.tv_zhiding.setVisibility(View.VISIBLE);
                    // The label text is padded with one space on each side, so a value such as
                    // "top" shows as " top ".
                    discussHolder.tv_zhiding.setText(" " + isStick + " ");
                } else {
                    discussHolder.tv_zhiding.setVisibility(View.GONE);
                }
                String status = opt.optString("status");
                if (!StringUtils.isEmpty(status)) {
                    discussHolder.tv_ing.setVisibility(View.VISIBLE);
                    discussHolder.tv_ing.setText(" " + opt.optString("status") + " ");
                } else {
                    discussHolder.tv_ing.setVisibility(View.GONE);
                }
                discussHolder.tv_time.setText(opt.optString("publishDate"));
                // The title view is collapsed with GONE rather than INVISIBLE, so an item without
                // a title takes no vertical space for it.
                if (!StringUtils.isEmpty(opt.optString("title"))) {
                    discussHolder.tv_title.setVisibility(View.VISIBLE);
                    discussHolder.tv_title.setText(opt.optString("title"));
                } else {
                    discussHolder.tv_title.setVisibility(View.GONE);
                }

                discussHolder.tv_content.setText(opt.optString("content"));
                discussHolder.tv_readCount.setText(opt.optString("browseCount"));
                discussHolder.tv_discussCount.setText(opt.optString("commentCount"));
                // The source line is shown only when "fromItem" has text, and is hidden again for
                // recycled rows whose element lacks it.
                String fromItem = opt.optString("fromItem");
                if (!StringUtils.isEmpty(fromItem)) {
                    discussHolder.tv_comeUser.setVisibility(View.VISIBLE);
                    discussHolder.tv_comeUser.setText(fromItem);
                } else {
                    discussHolder.tv_comeUser.setVisibility(View.GONE);
                }
                String avatar = opt.optString("avatar");
                // An empty or missing avatar falls back to a fixed drawable URI string, so the
                // head image never keeps a previous row's picture.
                if (!StringUtils.isEmpty(avatar)) {
                    discussHolder.iv_head.setImageResource(avatar, 1);
                } else {
                    discussHolder.iv_head.setImageResource("drawable://2131165553", 1);
                }
                // optInt returns 0 when "hotCount" is missing or not numeric, and 0 matches no
                // case below, so all five indicators stay hidden.
                int count = opt.optInt("hotCount");
                discussHolder.imageView1_discuss.setVisibility(View.GONE);
                discussHolder.imageView2_discuss.setVisibility(View.GONE);
                discussHolder.imageView3_discuss.setVisibility(View.GONE);
                discussHolder.imageView4_discuss.setVisibility(View.GONE);
                discussHolder.imageView5_discuss.setVisibility(View.GONE);
                // All five indicators are hidden first, then cases fill from the first one up to
                // the count; for hotCount 3 only indicators 1 to 3 become visible, and any value
                // outside 1 to 5, such as 7 or -1, leaves all hidden.
                switch (count) {
                    case 5:
                        discussHolder.imageView1_discuss.setVisibility(View.VISIBLE);
                        discussHolder.imageView2_discuss.setVisibility(View.VISIBLE);
                        discussHolder.imageView3_discuss.setVisibility(View.VISIBLE);
                        discussHolder.imageView4_discuss.setVisibility(View.VISIBLE);
                        discussHolder.imageView5_discuss.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        discussHolder.imageView1_discuss.setVisibility(View.VISIBLE);
                        discussHolder.imageView2_discuss.setVisibility(View.VISIBLE);
                        discussHolder.imageView3_discuss.setVisibility(View.VISIBLE);
                        discussHolder.imageView4_discuss.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        discussHolder.imageView1_discuss.setVisibility(View.VISIBLE);
                        discussHolder.imageView2_discuss.setVisibility(View.VISIBLE);
                        discussHolder.imageView3_discuss.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        discussHolder.imageView1_discuss.setVisibility(View.VISIBLE);
                        discussHolder.imageView2_discuss.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        discussHolder.imageView1_discuss.setVisibility(View.VISIBLE);
                        break;
                }
                // Clearing the grid is required before adding thumbnails, because a recycled
                // holder still contains the image views built for its previous element.
                discussHolder.mGridLayout.removeAllViews();
                if (imgs != null && imgs.length() > 0) {
                    // The width handed to each thumbnail is the screen width minus 98dp in pixels;
                    // for example, if 98dp converts to 294px on a 1080px-wide screen, 786 is
                    // passed on.
                    int screenWidth = ScreenUtils.getScreenWidth(mContext) - DensityUtil.dip2px(mContext, 98);
                    final int num = imgs.length();
                    // proImgs and ivs grow in lockstep, so index i in both lists refers to the
                    // same picture; this lets the viewer match each URL to the view it was shown
                    // in.
                    final List<String> proImgs = new ArrayList<>(num);
                    final List<ImageView> ivs = new ArrayList<>();
                    for (int i = 0; i < num; i++) {
                        final String image = imgs.optString(i);
                        // Since i equals the list's current size on every pass, add(i, image)
                        // appends in order; optString(i) yields an empty string for a null slot
                        // rather than throwing.
                        proImgs.add(i, image);
                        ImageView imageView = ViewUtil.createImageView(mContext, screenWidth, 4);
                        // Glide loads the URL asynchronously and shows the iv_reading drawable
                        // while waiting or on failure, so the grid is filled immediately even
                        // before images arrive.
                        GlideUtils.loadImage(image, R.drawable.iv_reading, imageView);
                        discussHolder.mGridLayout.addView(imageView);
                        ivs.add(imageView);
                        // index is a per-iteration final copy of i, so each listener remembers its
                        // own position instead of the loop's final value.
                        final int index = i;
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The URL list is copied into a fresh array on every tap; tapping
                                // the third of five thumbnails passes all five URLs and index 2 to
                                // the viewer.
                                String[] pb = new String[proImgs.size()];
                                for (int j = 0; j < proImgs.size(); j++) {
                                    pb[j] = proImgs.get(j);
                                }
                                ImageShowActivity.startImageActivity(mContext, ivs, pb, index);
                            }
                        });
                    }
                }
                break;
            case special:
                final NeibSpecialHolder specialHolder = (NeibSpecialHolder) holder;
                // Special rows use the same navigation as discussion rows, sending this element's
                // id and type to DiscloseDetailActivity.
                specialHolder.ll_special_whole.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DiscloseDetailActivity.navTo(mContext, opt.optInt("id"), opt.optInt("type"), true);
                    }
                });
                // isStick, status, avatar and count reuse the local variables declared in the
                // discuss case, which share the switch's scope; each is reassigned here before
                // use.
                isStick = opt.optString("isStick");
                if (!StringUtils.isEmpty(isStick)) {
                    specialHolder.tv_zhiding.setVisibility(View.VISIBLE);
                    specialHolder.tv_zhiding.setText(" " + isStick + " ");
                } else {
                    specialHolder.tv_zhiding.setVisibility(View.GONE);
                }
                status = opt.optString("status");
                if (!StringUtils.isEmpty(status)) {
                    specialHolder.tv_ing.setVisibility(View.VISIBLE);
                    specialHolder.tv_ing.setText(" " + opt.optString("status") + " ");
                } else {
                    specialHolder.tv_ing.setVisibility(View.GONE);
                }
                specialHolder.tv_time.setText(opt.optString("publishDate"));
                // Unlike the discuss branch, the title is set without an emptiness check, so an
                // absent title leaves an empty but visible text view.
                specialHolder.tv_title.setText(opt.optString("title"));
                specialHolder.tv_content.setText(opt.optString("content"));
                specialHolder.tv_readCount.setText(opt.optString("browseCount"));
                specialHolder.tv_discussCount.setText(opt.optString("commentCount"));
                avatar = opt.optString("avatar");
                if (!StringUtils.isEmpty(avatar)) {
                    specialHolder.iv_head.setImageResource(avatar, 1);
                } else {
                    specialHolder.iv_head.setImageResource("drawable://2131165553", 1);
                }
                // The cover container is hidden first and reopened only when the first image URL
                // is non-empty, so a recycled row never shows an earlier cover.
                specialHolder.li_coverImg.setVisibility(View.GONE);
                if (imgs != null) {
                    try {
                        // JSONArray.get throws JSONException when the array is empty, which the
                        // catch below handles by printing the trace and leaving the cover hidden.
                        final String url = (String) imgs.get(0);
                        if (!StringUtils.isEmpty(url)) {
                            specialHolder.li_coverImg.setVisibility(View.VISIBLE);
                        }
                        // The image is requested even when the URL is empty, in which case the
                        // container remains GONE and the load result is not visible.
                        GlideUtils.loadImage(url, R.drawable.iv_reading_index, specialHolder.iv_coverImg);
                        final List<ImageView> ivs = new ArrayList<>();
                        ivs.add(specialHolder.iv_coverImg);

                        // The viewer is opened with a one-element URL array and the single cover
                        // view, always at index 0.
                        specialHolder.li_coverImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String[] pb = new String[1];
                                pb[0] = url;
                                ImageShowActivity.startImageActivity(mContext, ivs, pb, 0);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Same star rule as for discussion rows: hide all five, then show the first
                // hotCount of them for values 1 to 5.
                count = opt.optInt("hotCount");
                specialHolder.imageView1_special.setVisibility(View.GONE);
                specialHolder.imageView2_special.setVisibility(View.GONE);
                specialHolder.imageView3_special.setVisibility(View.GONE);
                specialHolder.imageView4_special.setVisibility(View.GONE);
                specialHolder.imageView5_special.setVisibility(View.GONE);
                switch (count) {
                    case 5:
                        specialHolder.imageView1_special.setVisibility(View.VISIBLE);
                        specialHolder.imageView2_special.setVisibility(View.VISIBLE);
                        specialHolder.imageView3_special.setVisibility(View.VISIBLE);
                        specialHolder.imageView4_special.setVisibility(View.VISIBLE);
                        specialHolder.imageView5_special.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        specialHolder.imageView1_special.setVisibility(View.VISIBLE);
                        specialHolder.imageView2_special.setVisibility(View.VISIBLE);
                        specialHolder.imageView3_special.setVisibility(View.VISIBLE);
                        specialHolder.imageView4_special.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        specialHolder.imageView1_special.setVisibility(View.VISIBLE);
                        specialHolder.imageView2_special.setVisibility(View.VISIBLE);
                        specialHolder.imageView3_special.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        specialHolder.imageView1_special.setVisibility(View.VISIBLE);
                        specialHolder.imageView2_special.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        specialHolder.imageView1_special.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            case disclose:
                final NeibDiscloseHolder discloseHolder = (NeibDiscloseHolder) holder;
                discloseHolder.ll_disclose_whole.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DiscloseDetailActivity.navTo(mContext, opt.optInt("id"), opt.optInt("type"), true);
                    }
                });
                // Disclose rows have no sticky, status or source labels, so only name, time,
                // title, content and the two counters are filled here.
                discloseHolder.tv_name.setText(opt.optString("nick"));
                discloseHolder.tv_time_disclose.setText(opt.optString("publishDate"));
                if (!StringUtils.isEmpty(opt.optString("title"))) {
                    discloseHolder.tv_title_disclose.setVisibility(View.VISIBLE);
                    discloseHolder.tv_title_disclose.setText(opt.optString("title"));
                } else {
                    discloseHolder.tv_title_disclose.setVisibility(View.GONE);
                }
                discloseHolder.tv_content_disclose.setText(opt.optString("content"));
                discloseHolder.tv_readCount_disclose.setText(opt.optString("browseCount"));
                discloseHolder.tv_discussCount_disclose.setText(opt.optString("commentCount"));
                // The avatar is read here but applied after the stars; the order has no effect
                // because the two touch different views.
                avatar = opt.optString("avatar");
                // A hotCount of 2 leaves only the first two disclose indicators visible; 0 or any
                // value above 5 leaves all five hidden.
                count = opt.optInt("hotCount");
                discloseHolder.imageView1_disclose.setVisibility(View.GONE);
                discloseHolder.imageView2_disclose.setVisibility(View.GONE);
                discloseHolder.imageView3_disclose.setVisibility(View.GONE);
                discloseHolder.imageView4_disclose.setVisibility(View.GONE);
                discloseHolder.imageView5_disclose.setVisibility(View.GONE);
                switch (count) {
                    case 5:
                        discloseHolder.imageView1_disclose.setVisibility(View.VISIBLE);
                        discloseHolder.imageView2_disclose.setVisibility(View.VISIBLE);
                        discloseHolder.imageView3_disclose.setVisibility(View.VISIBLE);
                        discloseHolder.imageView4_disclose.setVisibility(View.VISIBLE);
                        discloseHolder.imageView5_disclose.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        discloseHolder.imageView1_disclose.setVisibility(View.VISIBLE);
                        discloseHolder.imageView2_disclose.setVisibility(View.VISIBLE);
                        discloseHolder.imageView3_disclose.setVisibility(View.VISIBLE);
                        discloseHolder.imageView4_disclose.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        discloseHolder.imageView1_disclose.setVisibility(View.VISIBLE);
                        discloseHolder.imageView2_disclose.setVisibility(View.VISIBLE);
                        discloseHolder.imageView3_disclose.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        discloseHolder.imageView1_disclose.setVisibility(View.VISIBLE);
                        discloseHolder.imageView2_disclose.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        discloseHolder.imageView1_disclose.setVisibility(View.VISIBLE);
                        break;
                }
                if (!StringUtils.isEmpty(avatar)) {
                    discloseHolder.iv_head.setImageResource(avatar, 1);
                } else {
                    discloseHolder.iv_head.setImageResource("drawable://2131165553", 1);
                }
                // The thumbnail grid is rebuilt exactly as for discussion rows: cleared first,
                // then one tappable image per URL, all sharing one URL list and one view list.
                discloseHolder.mGridLayout.removeAllViews();
                if (imgs != null && imgs.length() > 0) {
                    int screenWidth = ScreenUtils.getScreenWidth(mContext) - DensityUtil.dip2px(mContext, 98);
                    final int num = imgs.length();
                    final List<String> proImgs = new ArrayList<>(num);
                    final List<ImageView> ivs = new ArrayList<>();
                    for (int i = 0; i < num; i++) {
                        // Missing or null slots yield an empty URL, which is still added so
                        // positions in proImgs and ivs stay aligned with the JSON array.
                        final String image = imgs.optString(i);
                        proImgs.add(i, image);
                        ImageView imageView = ViewUtil.createImageView(mContext, screenWidth, 4);
                        GlideUtils.loadImage(image, R.drawable.iv_reading, imageView);
                        discloseHolder.mGridLayout.addView(imageView);
                        ivs.add(imageView);
                        final int index = i;
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String[] pb = new String[proImgs.size()];
                                for (int j = 0; j < proImgs.size(); j++) {
                                    pb[j] = proImgs.get(j);
                                }
                                // The viewer receives every URL of this element and the position
                                // of the thumbnail that was tapped.
                                ImageShowActivity.startImageActivity(mContext, ivs, pb, index);
                            }
                        });
                    }
                }
                break;
        }

    }

    /**
     * Maps the element's JSON "type" to a layout: 2 becomes special, 3 becomes disclose, and any
     * other value, including a missing one (which optInt reads as 0), becomes discuss. The same
     * raw "type" is also what the row click passes to DiscloseDetailActivity.
     */
    @Override
    public int getItemViewType(int position) {
        JSONObject item = (JSONObject) mData.opt(position);
        int type = item.optInt("type");
        switch (type) {
            case 2:
                return special;
            case 3:
                return disclose;
            default:
                return discuss;
        }
    }

    /**
     * Every position reports the same id, 0.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Holds the views of the discussion row layout; the constructor looks each bound view up once,
     * so onBindViewHolder never calls findViewById on recycled rows.
     */
    public class NeibDiscussHolder extends RecyclerView.ViewHolder {

        public TextView tv_name;
        public TextView tv_zhiding;
        public TextView tv_ing;
        public TextView tv_time;
        public TextView tv_title;
        public TextView tv_content;
        public ImageView iv_label;
        public TextView tv_readCount;
        public TextView tv_discussCount;
        public HqImageView iv_head;

        public TextView tv_comeUser;

        public ImageView iv_img;
        public ImageView iv_top;
        public ImageView iv_zan;
        public TextView tv_address;
        public TextView tv_comment;
        public LinearLayout li_zan;
        public LinearLayout li_comment;
        public LinearLayout li_img;

        public LinearLayout first_line;
        public LinearLayout second_line;
        public LinearLayout li_img1;
        public LinearLayout li_img2;
        public GridLayout mGridLayout;
        public ImageView imageView1_discuss;
        public ImageView imageView2_discuss;
        public ImageView imageView3_discuss;
        public ImageView imageView4_discuss;
        public ImageView imageView5_discuss;
        public ImageView img1;
        public ImageView img2;
        public ImageView img3;
        public ImageView img4;
        public ImageView img5;
        public ImageView img6;
        public ImageView img7;
        public ImageView img8;
        public LinearLayout ll_whole;

        public NeibDiscussHolder(View v) {
            super(v);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_zhiding = (TextView) v.findViewById(R.id.tv_zhiding);
            tv_ing = (TextView) v.findViewById(R.id.tv_ing);
            tv_time = (TextView) v.findViewById(R.id.tv_time);
            // The title field is bound to the yishi_title id in this layout rather than an id
            // named after the field.
            tv_title = (TextView) v.findViewById(R.id.yishi_title);
            tv_content = (TextView) v.findViewById(R.id.tv_content);
            tv_readCount = (TextView) v.findViewById(R.id.tv_readCount);
            tv_discussCount = (TextView) v.findViewById(R.id.tv_discussCount);
            iv_head = (HqImageView) v.findViewById(R.id.iv_head);
            tv_comeUser = (TextView) v.findViewById(R.id.tv_comeUser);
            // The grid that onBindViewHolder empties and refills with one thumbnail per image URL
            // on every bind.
            mGridLayout = v.findViewById(R.id.gv_imgs);
            // Five indicator images whose visibility onBindViewHolder sets from hotCount, showing
            // the first N of them.
            imageView1_discuss = v.findViewById(R.id.imageView1_discuss);
            imageView2_discuss = v.findViewById(R.id.imageView2_discuss);
            imageView3_discuss = v.findViewById(R.id.imageView3_discuss);
            imageView4_discuss = v.findViewById(R.id.imageView4_discuss);
            imageView5_discuss = v.findViewById(R.id.imageView5_discuss);
            // The outer container that receives the row-wide click listener on each bind.
            ll_whole = v.findViewById(R.id.ll_whole);
        }
    }

    /**
     * Holds the views of the special row layout, which uses "_special" suffixed ids for most of
     * its text views and a single cover image in place of a thumbnail grid.
     */
    public class NeibSpecialHolder extends RecyclerView.ViewHolder {

        public TextView tv_name;
        public TextView tv_zhiding;
        public TextView tv_ing;
        public TextView tv_time;
        public TextView tv_title;
        public TextView tv_content;
        public TextView tv_readCount;
        public TextView tv_discussCount;
        public HqImageView iv_head;
        public ImageView imageView1_special;
        public ImageView imageView2_special;
        public ImageView imageView3_special;
        public ImageView imageView4_special;
        public ImageView imageView5_special;
        public LinearLayout ll_special_whole;
        public ImageView iv_coverImg;
        public LinearLayout li_coverImg;

        public NeibSpecialHolder(View v) {
            super(v);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_zhiding = (TextView) v.findViewById(R.id.tv_zhiding_special);
            tv_ing = (TextView) v.findViewById(R.id.tv_ing_special);
            tv_time = (TextView) v.findViewById(R.id.tv_time_special);
            tv_title = (TextView) v.findViewById(R.id.tv_title_special);
            tv_content = (TextView) v.findViewById(R.id.tv_content_special);
            tv_readCount = (TextView) v.findViewById(R.id.tv_readCount_special);
            tv_discussCount = (TextView) v.findViewById(R.id.tv_discussCount_special);
            // iv_head uses the same id as in the other two layouts, each looked up within its own
            // inflated row.
            iv_head = (HqImageView) v.findViewById(R.id.iv_head);
            imageView1_special = v.findViewById(R.id.imageView1_special);
            imageView2_special = v.findViewById(R.id.imageView2_special);
            imageView3_special = v.findViewById(R.id.imageView3_special);
            imageView4_special = v.findViewById(R.id.imageView4_special);
            imageView5_special = v.findViewById(R.id.imageView5_special);
            ll_special_whole = v.findViewById(R.id.ll_special_whole);
            // iv_coverImg receives the first image URL, and li_coverImg is the container whose
            // visibility and click listener onBindViewHolder controls.
            iv_coverImg = v.findViewById(R.id.iv_coverImg);
            li_coverImg = v.findViewById(R.id.li_coverImg);
        }
    }

    /**
     * Holds the views of the disclose row layout, whose text ids carry a "_disclose" suffix; its
     * thumbnail grid shares the gv_imgs id with the discussion layout.
     */
    public class NeibDiscloseHolder extends RecyclerView.ViewHolder {
        public ImageView iv_img;
        public TextView tv_name;
        public ImageView iv_top;
        public ImageView iv_zan;
        public TextView tv_address;
        public TextView tv_comment;
        public TextView tv_content;
        public TextView tv_time;
        public TextView tv_content_disclose;
        public TextView tv_readCount_disclose;
        public TextView tv_discussCount_disclose;
        public TextView tv_time_disclose;
        public TextView tv_zan;
        public LinearLayout li_zan;
        public TextView tv_From_disclose;
        public TextView tv_title_disclose;
        public LinearLayout li_comment;
        public LinearLayout li_img;
        public HqImageView iv_head;
        public GridLayout mGridLayout;
        public ImageView imageView1_disclose;
        public ImageView imageView2_disclose;
        public ImageView imageView3_disclose;
        public ImageView imageView4_disclose;
        public ImageView imageView5_disclose;
        public LinearLayout ll_disclose_whole;
        public LinearLayout li_img1;
        public LinearLayout li_img2;

        public NeibDiscloseHolder(View v) {
            super(v);

            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_discussCount_disclose = (TextView) v.findViewById(R.id.tv_discussCount_disclose);
            tv_time_disclose = (TextView) v.findViewById(R.id.tv_time_disclose);
            tv_From_disclose = (TextView) v.findViewById(R.id.tv_From_disclose);
            tv_readCount_disclose = (TextView) v.findViewById(R.id.tv_readCount_disclose);
            tv_content_disclose = (TextView) v.findViewById(R.id.tv_content_disclose);
            tv_title_disclose = (TextView) v.findViewById(R.id.tv_title_disclose);
            iv_head = (HqImageView) v.findViewById(R.id.iv_head);
            // Refilled on every bind with one image view per URL, exactly as in the discussion
            // holder.
            mGridLayout = v.findViewById(R.id.gv_imgs);
            imageView1_disclose = v.findViewById(R.id.imageView1_disclose);
            imageView2_disclose = v.findViewById(R.id.imageView2_disclose);
            imageView3_disclose = v.findViewById(R.id.imageView3_disclose);
            imageView4_disclose = v.findViewById(R.id.imageView4_disclose);
            imageView5_disclose = v.findViewById(R.id.imageView5_disclose);
            // The row container whose click opens DiscloseDetailActivity for the bound element.
            ll_disclose_whole = v.findViewById(R.id.ll_disclose_whole);

        }
    }

}
