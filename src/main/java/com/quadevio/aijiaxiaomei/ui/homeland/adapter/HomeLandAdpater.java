/*
 * Binds a JSONArray of feed posts to a list, drawing each JSONObject as one of three row layouts
 * picked from its "type" value. getItemViewType turns that value into a view-type code from 0 to
 * 2. getView uses the code to inflate a layout and cache its holder the first time, or to pull the
 * cached holder from a recycled view, and then fills that holder from the item's keys. Recycled
 * rows keep the previous item's state, so rows reset their hot icons and image views before
 * filling them. Tapping a row opens DiscloseDetailActivity with the item's id and type, and
 * tapping an image opens ImageShowActivity on the item's image URLs at that image's position.
 */
package com.quadevio.aijiaxiaomei.ui.homeland.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.homeland.DiscloseDetailActivity;
import com.quadevio.aijiaxiaomei.ui.homeland.adapter.holder.DiscloseHolder;
import com.quadevio.aijiaxiaomei.ui.homeland.adapter.holder.DiscussHolder;
import com.quadevio.aijiaxiaomei.ui.homeland.adapter.holder.SpecialHolder;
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

/**
 * 首页适配器
 */
public class HomeLandAdpater extends BaseAdapter {

    /**
     * Posts to display, held by reference as passed to the constructor. Each element is read as a
     * JSONObject through opt* calls, so a missing key gives "" or 0 rather than an exception.
     */
    private JSONArray mData = null;
    private LayoutInflater mInflater;
    /**
     * Used to start DiscloseDetailActivity and ImageShowActivity from click handlers, and as the
     * Context for sizing and creating image views.
     */
    private Activity mContext;
    private String one_img = "";
    private JSONArray discussImgs = null;

    //讨论区
    private static final int discuss = 0;
    /**
     * These values and discuss (0) equal the numbers that getItemViewType returns and that the
     * switches in getView match on.
     */
    private static final int spec = 1;
    private static final int decl = 2;
    //类型总数
    private static final int TypeSize = 3;

    /**
     * The context must be an Activity, because the cast to Activity throws ClassCastException for
     * any other Context.
     */
    public HomeLandAdpater(JSONArray mData, Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = mData;
        mContext = (Activity) context;
    }

    @Override
    public int getCount() {

        // For an empty array both branches give 0, so the result is always mData.length().
        return mData.length() == 0 ? 0 : mData.length();
    }

    @Override
    public Object getItem(int arg0) {

        // Returns null for every position; getView reads its row straight from mData with opt
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {

        // Every row reports id 0; the post id used for navigation comes from the item's "id" key
        // inside the click handlers.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        // The code picks both the layout to inflate and which of the three holder branches below
        // runs.
        int type = getItemViewType(position);
        // JSONArray.opt returns null for an index outside the array, so item is null only if
        // position is out of range.
        final JSONObject item = (JSONObject) mData.opt(position);
        // Filled only by the type 0 branch with the grid images, in the same order as their URLs,
        // and handed to the image viewer on tap.
        final List<ImageView> imageViews = new ArrayList<>();//gridview图片列表
        //获取图片链接
        final JSONArray discussImgs;
        if (item != null) {
            // optJSONArray gives null when "imgs" is missing or is not an array, and the grid and
            // cover code below skip their images in that case.
            discussImgs = item.optJSONArray("imgs");

        } else {
            discussImgs = null;
        }

        // Only the holder that matches type is set; the other two stay null for the rest of this
        // call.
        DiscussHolder discussHolder = null;
        SpecialHolder spec = null;
        DiscloseHolder decl = null;
        // A new row inflates its layout, looks up every child view once, and stores the holder
        // with setTag so later binds can skip the findViewById calls.
        if (view == null) {
            switch (type) {
                case 0:
                    view = mInflater.inflate(R.layout.item_homeland_discuss, null);//讨论区
                    discussHolder = new DiscussHolder();
                    discussHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);//名字
                    discussHolder.tv_zhiding = (TextView) view.findViewById(R.id.tv_zhiding);//标签
                    discussHolder.tv_ing = (TextView) view.findViewById(R.id.tv_ing);//状态-发布
                    discussHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);//时间
                    discussHolder.tv_title = (TextView) view.findViewById(R.id.yishi_title);//标题
                    discussHolder.tv_content = (TextView) view.findViewById(R.id.tv_content);//内容
                    discussHolder.tv_readCount = (TextView) view.findViewById(R.id.tv_readCount);//浏览数
                    discussHolder.tv_discussCount = (TextView) view.findViewById(R.id.tv_discussCount);//评论人数
                    discussHolder.iv_head = (HqImageView) view.findViewById(R.id.iv_head);//头像
                    discussHolder.tv_comeUser = (TextView) view.findViewById(R.id.tv_comeUser);//来自小X
                    discussHolder.mGridLayout = (GridLayout) view.findViewById(R.id.gv_imgs);//图片
                    discussHolder.imageView1_discuss = (ImageView) view.findViewById(R.id.imageView1_discuss);
                    discussHolder.imageView2_discuss = (ImageView) view.findViewById(R.id.imageView2_discuss);
                    discussHolder.imageView3_discuss = (ImageView) view.findViewById(R.id.imageView3_discuss);
                    discussHolder.imageView4_discuss = (ImageView) view.findViewById(R.id.imageView4_discuss);
                    discussHolder.imageView5_discuss = (ImageView) view.findViewById(R.id.imageView5_discuss);
                    discussHolder.ll_whole = (LinearLayout) view.findViewById(R.id.ll_whole);//讨论区整个布局
                    view.setTag(discussHolder);
                    break;
                case 1:
                    view = mInflater.inflate(R.layout.item_homeland_specia, null);//专家专述
                    spec = new SpecialHolder();
                    spec.tv_name = (TextView) view.findViewById(R.id.tv_name);//名字
                    spec.tv_zhiding = (TextView) view.findViewById(R.id.tv_zhiding_special);//标签
                    spec.tv_ing = (TextView) view.findViewById(R.id.tv_ing_special);//状态-发布
                    spec.tv_time = (TextView) view.findViewById(R.id.tv_time_special);//时间
                    spec.tv_title = (TextView) view.findViewById(R.id.tv_title_special);//标题
                    spec.tv_content = (TextView) view.findViewById(R.id.tv_content_special);//内容
                    spec.tv_readCount = (TextView) view.findViewById(R.id.tv_readCount_special);//浏览数
                    spec.tv_discussCount = (TextView) view.findViewById(R.id.tv_discussCount_special);//评论人数
                    spec.iv_head = (HqImageView) view.findViewById(R.id.iv_head);//头像
                    spec.imageView1_special = (ImageView) view.findViewById(R.id.imageView1_special);
                    spec.imageView2_special = (ImageView) view.findViewById(R.id.imageView2_special);
                    spec.imageView3_special = (ImageView) view.findViewById(R.id.imageView3_special);
                    spec.imageView4_special = (ImageView) view.findViewById(R.id.imageView4_special);
                    spec.imageView5_special = (ImageView) view.findViewById(R.id.imageView5_special);
                    spec.ll_special_whole = (LinearLayout) view.findViewById(R.id.ll_special_whole);//专家专述整个布局
                    spec.iv_coverImg = (ImageView) view.findViewById(R.id.iv_coverImg);
                    spec.li_coverImg = (LinearLayout) view.findViewById(R.id.li_coverImg);
                    view.setTag(spec);
                    break;
                case 2:
                    view = mInflater.inflate(R.layout.item_homeland_disclose, null);//披露
                    decl = new DiscloseHolder();
                    decl.tv_name = (TextView) view.findViewById(R.id.tv_name);
                    decl.tv_discussCount_disclose = (TextView) view.findViewById(R.id.tv_discussCount_disclose);
                    decl.tv_time_disclose = (TextView) view.findViewById(R.id.tv_time_disclose);
                    decl.tv_From_disclose = (TextView) view.findViewById(R.id.tv_From_disclose);
                    decl.tv_readCount_disclose = (TextView) view.findViewById(R.id.tv_readCount_disclose);
                    decl.tv_content_disclose = (TextView) view.findViewById(R.id.tv_content_disclose);
                    decl.tv_title_disclose = (TextView) view.findViewById(R.id.tv_title_disclose);
                    decl.iv_head = (HqImageView) view.findViewById(R.id.iv_head);
                    decl.mGridLayout = (GridLayout) view.findViewById(R.id.gv_imgs);
                    decl.imageView1_disclose = (ImageView) view.findViewById(R.id.imageView1_disclose);
                    decl.imageView2_disclose = (ImageView) view.findViewById(R.id.imageView2_disclose);
                    decl.imageView3_disclose = (ImageView) view.findViewById(R.id.imageView3_disclose);
                    decl.imageView4_disclose = (ImageView) view.findViewById(R.id.imageView4_disclose);
                    decl.imageView5_disclose = (ImageView) view.findViewById(R.id.imageView5_disclose);
                    decl.ll_disclose_whole = (LinearLayout) view.findViewById(R.id.ll_disclose_whole);
                    view.setTag(decl);
                    break;
            }
        } else {
            // ListView hands back a recycled view only for the same view type, because
            // getItemViewType and getViewTypeCount are overridden. So the holder in the tag has
            // the class this branch casts to.
            switch (type) {
                case 0:
                    discussHolder = (DiscussHolder) view.getTag();
                    break;
                case 1:
                    spec = (SpecialHolder) view.getTag();
                    break;
                case 2:
                    decl = (DiscloseHolder) view.getTag();
                    break;
            }
        }
        // Final aliases of the holders; the fill code below reads the matching one through them.
        final DiscloseHolder finalDecl = decl;
        final SpecialHolder finalSpec = spec;
        final DiscussHolder finalDiscussHolder = discussHolder;
        switch (type) {

            case 0:
                // The listener is set again on every bind, which replaces the one from the row's
                // previous item. It captures this call's item, so a tap opens the post now shown.
                discussHolder.ll_whole.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        DiscloseDetailActivity.navTo(mContext, item.optInt("id"), item.optInt("type"), true);
                    }
                });/*点击事件*/
                finalDiscussHolder.tv_name.setText(item.optString("nick"));// 名称
                // A non-empty value is shown padded with one space on each side. An empty value
                // hides the label, so a recycled row does not keep the last item's tag.
                String isStick = item.optString("isStick");//是否置顶
                if (!StringUtils.isEmpty(isStick)) {
                    finalDiscussHolder.tv_zhiding.setVisibility(View.VISIBLE);
                    finalDiscussHolder.tv_zhiding.setText(" " + isStick + " ");
                } else {
                    finalDiscussHolder.tv_zhiding.setVisibility(View.GONE);
                }
                // Same rule for "status": shown padded with spaces when non-empty, hidden
                // otherwise.
                if (!StringUtils.isEmpty(item.optString("status"))) {
                    finalDiscussHolder.tv_ing.setVisibility(View.VISIBLE);
                    finalDiscussHolder.tv_ing.setText(" " + item.optString("status") + " ");
                } else {
                    finalDiscussHolder.tv_ing.setVisibility(View.GONE);
                }
                finalDiscussHolder.tv_time.setText(item.optString("publishDate"));//发布时间
                // The title view is hidden instead of left blank when the item has no title.
                if (!StringUtils.isEmpty(item.optString("title"))) {
                    finalDiscussHolder.tv_title.setVisibility(View.VISIBLE);
                    finalDiscussHolder.tv_title.setText(item.optString("title"));
                } else {
                    finalDiscussHolder.tv_title.setVisibility(View.GONE);
                }
                finalDiscussHolder.tv_content.setText(item.optString("content"));
                finalDiscussHolder.tv_readCount.setText(item.optString("browseCount"));//浏览
                finalDiscussHolder.tv_discussCount.setText(item.optString("commentCount"));//评论
                // The "fromItem" text is shown only when present. Otherwise the view is set to
                // GONE so it takes no space.
                String fromItem = item.optString("fromItem");
                if (!StringUtils.isEmpty(fromItem)) {
                    finalDiscussHolder.tv_comeUser.setVisibility(View.VISIBLE);
                    finalDiscussHolder.tv_comeUser.setText(fromItem);
                } else {
                    finalDiscussHolder.tv_comeUser.setVisibility(View.GONE);
                }
                // An empty "avatar" falls back to a fixed drawable-scheme string, so the head view
                // is always given a source and never shows a recycled row's picture.
                String avatar = item.optString("avatar");
                if (!StringUtils.isEmpty(avatar)) {
                    finalDiscussHolder.iv_head.setImageResource(avatar, 1);
                } else {
                    finalDiscussHolder.iv_head.setImageResource("drawable://2131165553", 1);
                }
                //图片控制
                int hot = item.optInt("hotCount");
                // A hotCount of 1 to 5 makes the first that many icons visible. All five are hidden
                // first, so any other value, such as 0 or more than 5, shows none of them.
                finalDiscussHolder.imageView1_discuss.setVisibility(View.GONE);
                finalDiscussHolder.imageView2_discuss.setVisibility(View.GONE);
                finalDiscussHolder.imageView3_discuss.setVisibility(View.GONE);
                finalDiscussHolder.imageView4_discuss.setVisibility(View.GONE);
                finalDiscussHolder.imageView5_discuss.setVisibility(View.GONE);
                switch (hot) {
                    case 1:
                        finalDiscussHolder.imageView1_discuss.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        finalDiscussHolder.imageView1_discuss.setVisibility(View.VISIBLE);
                        finalDiscussHolder.imageView2_discuss.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        finalDiscussHolder.imageView1_discuss.setVisibility(View.VISIBLE);
                        finalDiscussHolder.imageView2_discuss.setVisibility(View.VISIBLE);
                        finalDiscussHolder.imageView3_discuss.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        finalDiscussHolder.imageView1_discuss.setVisibility(View.VISIBLE);
                        finalDiscussHolder.imageView2_discuss.setVisibility(View.VISIBLE);
                        finalDiscussHolder.imageView3_discuss.setVisibility(View.VISIBLE);
                        finalDiscussHolder.imageView4_discuss.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        finalDiscussHolder.imageView1_discuss.setVisibility(View.VISIBLE);
                        finalDiscussHolder.imageView2_discuss.setVisibility(View.VISIBLE);
                        finalDiscussHolder.imageView3_discuss.setVisibility(View.VISIBLE);
                        finalDiscussHolder.imageView4_discuss.setVisibility(View.VISIBLE);
                        finalDiscussHolder.imageView5_discuss.setVisibility(View.VISIBLE);
                        break;
                }
                //--------------动态添加图片-----------------
                finalDiscussHolder.mGridLayout.removeAllViews();
                if (discussImgs != null) {
                    if (discussImgs.length() > 0) {

                        // Computes the same width for every image: the screen width minus 98dp
                        // converted to pixels. For example, if dip2px gives 294 on a
                        // 1080-pixel-wide screen, perWidth is 786. That width is passed with 4 to
                        // ViewUtil.createImageView.
                        int size = ScreenUtils.getScreenWidth(mContext);
                        int perWidth = size - DensityUtil.dip2px(mContext, 98);// 图片大小

                        int len = discussImgs.length();
                        // Because index always equals the list's current size, add(index, …)
                        // appends, so proImgs keeps the URLs in array order. optString turns a
                        // non-string element into its string form.
                        final ArrayList<String> proImgs = new ArrayList<String>(len);
                        for (int index = 0; index < len; index++) {
                            String filePath = discussImgs.optString(index);//遍历获得图片地址
                            // Each pass captures its own final copy of the loop index, so each
                            // image's listener opens the viewer at its own position. With three
                            // images, tapping the second passes 1.
                            final int idx = index;
                            proImgs.add(index, filePath);

                            ImageView mImageView = ViewUtil.createImageView(mContext, perWidth, 4);
                            GlideUtils.loadImage(filePath, R.drawable.iv_reading, mImageView);

                            finalDiscussHolder.mGridLayout.addView(mImageView);

                            // Adding views in the same order as proImgs keeps list position i tied
                            // to URL i in the viewer.
                            imageViews.add(mImageView);

                            mImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The URL list is copied into an array only at tap time, after
                                    // the loop has filled it, so every image passes the full set
                                    // of URLs.
                                    String[] imgs = new String[proImgs.size()];
                                    for (int i = 0; i < proImgs.size(); i++) {
                                        imgs[i] = proImgs.get(i);
                                    }
                                    ImageShowActivity.startImageActivity(mContext, imageViews, imgs, idx);
                                }
                            });
                        }
                    }
                }
                break;
            case 1:
                // Row tap for type 1 goes to the same detail screen with the item's id and type,
                // as in the other branches.
                spec.ll_special_whole.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        DiscloseDetailActivity.navTo(mContext, item.optInt("id"), item.optInt("type"), true);
                    }
                });/*点击事件*/
                // The stick and status labels follow the same show-when-non-empty rule as the type
                // 0 row, on this layout's own views.
                String isStick2 = item.optString("isStick");//是否置顶
                if (!StringUtils.isEmpty(isStick2)) {
                    finalSpec.tv_zhiding.setVisibility(View.VISIBLE);
                    finalSpec.tv_zhiding.setText(" " + isStick2 + " ");
                } else {
                    finalSpec.tv_zhiding.setVisibility(View.GONE);
                }
                if (!StringUtils.isEmpty(item.optString("status"))) {
                    finalSpec.tv_ing.setVisibility(View.VISIBLE);
                    finalSpec.tv_ing.setText(" " + item.optString("status") + " ");
                } else {
                    finalSpec.tv_ing.setVisibility(View.GONE);
                }
                finalSpec.tv_time.setText(item.optString("publishDate"));//发布时间
                // Title and content are set without a visibility check, so an empty title leaves a
                // blank title view here.
                finalSpec.tv_title.setText(item.optString("title"));
                finalSpec.tv_content.setText(item.optString("content"));
                finalSpec.tv_readCount.setText(item.optString("browseCount"));//浏览
                finalSpec.tv_discussCount.setText(item.optString("commentCount"));//评论
                // Same avatar fallback as the other rows.
                String avatar2 = item.optString("avatar");
                if (!StringUtils.isEmpty(avatar2)) {
                    finalSpec.iv_head.setImageResource(avatar2, 1);
                } else {
                    finalSpec.iv_head.setImageResource("drawable://2131165553", 1);
                }

                // The cover box starts hidden on every bind and is shown only when the first URL
                // is non-empty. So a recycled row whose new item has no images shows no cover.
                finalSpec.li_coverImg.setVisibility(View.GONE);
                if (discussImgs != null) {
                    try {
                        // Only the first entry of "imgs" is used here. JSONArray.get throws
                        // JSONException when the array is empty, and that is caught below.
                        final String url = (String) discussImgs.get(0);

                        if (!StringUtils.isEmpty(url)) {
                            finalSpec.li_coverImg.setVisibility(View.VISIBLE);
                        }

                        // The load runs whenever the first entry was read, even for an empty URL;
                        // in that case the cover box simply stays hidden.
                        GlideUtils.loadImage(url, R.drawable.iv_reading_index, finalSpec.iv_coverImg);


                        // A one-element list holding the cover view, paired with the one-URL array
                        // below, so the viewer opens at index 0.
                        final List<ImageView> imageViews3 = new ArrayList<>();
                        imageViews3.add(finalSpec.iv_coverImg);

                        finalSpec.li_coverImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String[] proimgs = new String[]{url};
                                ImageShowActivity.startImageActivity(mContext, imageViews3, proimgs, 0);
                            }
                        });

                    } catch (JSONException e) {
                        // With an empty "imgs" array the exception lands here, and the cover box
                        // stays hidden from the earlier reset.
                        e.printStackTrace();
                    }
                }

                //图片控制
                int hot2 = item.optInt("hotCount");
                // All five icons are reset before the switch because a recycled row keeps the
                // earlier item's visibility. With hotCount 3, icons one to three are shown and
                // four and five stay GONE.
                finalSpec.imageView1_special.setVisibility(View.GONE);
                finalSpec.imageView2_special.setVisibility(View.GONE);
                finalSpec.imageView3_special.setVisibility(View.GONE);
                finalSpec.imageView4_special.setVisibility(View.GONE);
                finalSpec.imageView5_special.setVisibility(View.GONE);
                switch (hot2) {
                    case 1:
                        finalSpec.imageView1_special.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        finalSpec.imageView1_special.setVisibility(View.VISIBLE);
                        finalSpec.imageView2_special.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        finalSpec.imageView1_special.setVisibility(View.VISIBLE);
                        finalSpec.imageView2_special.setVisibility(View.VISIBLE);
                        finalSpec.imageView3_special.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        finalSpec.imageView1_special.setVisibility(View.VISIBLE);
                        finalSpec.imageView2_special.setVisibility(View.VISIBLE);
                        finalSpec.imageView3_special.setVisibility(View.VISIBLE);
                        finalSpec.imageView4_special.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        finalSpec.imageView1_special.setVisibility(View.VISIBLE);
                        finalSpec.imageView2_special.setVisibility(View.VISIBLE);
                        finalSpec.imageView3_special.setVisibility(View.VISIBLE);
                        finalSpec.imageView4_special.setVisibility(View.VISIBLE);
                        finalSpec.imageView5_special.setVisibility(View.VISIBLE);
                        break;
                }

                break;
            case 2:

                // Row tap for type 2 opens the detail screen with this item's id and type.
                finalDecl.ll_disclose_whole.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DiscloseDetailActivity.navTo(mContext, item.optInt("id"), item.optInt("type"), true);
                    }
                });/*点击事件*/
                // This layout has no stick or status labels; only name, time, title, content and
                // counts are filled.
                finalDecl.tv_name.setText(item.optString("nick"));// 名称
                finalDecl.tv_time_disclose.setText(item.optString("publishDate"));//发布时间
                // As in the type 0 row, an empty title hides the view instead of showing a blank
                // line.
                if (!StringUtils.isEmpty(item.optString("title"))) {
                    finalDecl.tv_title_disclose.setVisibility(View.VISIBLE);
                    finalDecl.tv_title_disclose.setText(item.optString("title"));
                } else {
                    finalDecl.tv_title_disclose.setVisibility(View.GONE);
                }
                finalDecl.tv_content_disclose.setText(item.optString("content"));
                finalDecl.tv_readCount_disclose.setText(item.optString("browseCount"));//浏览
                finalDecl.tv_discussCount_disclose.setText(item.optString("commentCount"));//评论
                // Read here but applied after the hot icons, with the same fallback string when
                // empty.
                String avatar3 = item.optString("avatar");
                //图片控制
                int hot3 = item.optInt("hotCount");
                // Same reset-then-show rule as the other rows. A hotCount of 2 shows the first two
                // icons, and 0 or 6 shows none.
                finalDecl.imageView1_disclose.setVisibility(View.GONE);
                finalDecl.imageView2_disclose.setVisibility(View.GONE);
                finalDecl.imageView3_disclose.setVisibility(View.GONE);
                finalDecl.imageView4_disclose.setVisibility(View.GONE);
                finalDecl.imageView5_disclose.setVisibility(View.GONE);
                switch (hot3) {
                    case 1:
                        finalDecl.imageView1_disclose.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        finalDecl.imageView1_disclose.setVisibility(View.VISIBLE);
                        finalDecl.imageView2_disclose.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        finalDecl.imageView1_disclose.setVisibility(View.VISIBLE);
                        finalDecl.imageView2_disclose.setVisibility(View.VISIBLE);
                        finalDecl.imageView3_disclose.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        finalDecl.imageView1_disclose.setVisibility(View.VISIBLE);
                        finalDecl.imageView2_disclose.setVisibility(View.VISIBLE);
                        finalDecl.imageView3_disclose.setVisibility(View.VISIBLE);
                        finalDecl.imageView4_disclose.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        finalDecl.imageView1_disclose.setVisibility(View.VISIBLE);
                        finalDecl.imageView2_disclose.setVisibility(View.VISIBLE);
                        finalDecl.imageView3_disclose.setVisibility(View.VISIBLE);
                        finalDecl.imageView4_disclose.setVisibility(View.VISIBLE);
                        finalDecl.imageView5_disclose.setVisibility(View.VISIBLE);
                        break;
                }
                if (!StringUtils.isEmpty(avatar3)) {
                    finalDecl.iv_head.setImageResource(avatar3, 1);
                } else {
                    finalDecl.iv_head.setImageResource("drawable://2131165553", 1);
                }
                //--------------动态添加图片-----------------
                finalDecl.mGridLayout.removeAllViews();
                if (discussImgs != null) {
                    if (discussImgs.length() > 0) {

                        int size = ScreenUtils.getScreenWidth(mContext);
                        // The width rule is the same as in the type 0 grid: screen width less
                        // 98dp, applied to every image.
                        int perWidth = size - DensityUtil.dip2px(mContext, 98);// 图片大小

                        int len = discussImgs.length();
                        final ArrayList<String> proimgs = new ArrayList<>(len);
                        // A local list for this branch, kept in the same order as proimgs so
                        // viewer position i shows URL i.
                        final List<ImageView> imageViews2 = new ArrayList<>();
                        for (int index = 0; index < len; index++) {
                            String filePath = discussImgs.optString(index);//遍历获得图片地址
                            // Each listener captures its own index, so a tap opens the viewer at
                            // the tapped image.
                            final int idx = index;
                            proimgs.add(index, filePath);

                            ImageView mImageView = ViewUtil.createImageView(mContext, perWidth, 4);
                            GlideUtils.loadImage(filePath, R.drawable.iv_reading, mImageView);

                            finalDecl.mGridLayout.addView(mImageView);
                            imageViews2.add(mImageView);

                            mImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Copied at tap time so the viewer always gets every URL of
                                    // this item.
                                    String[] imgs = new String[proimgs.size()];
                                    for (int i = 0; i < proimgs.size(); i++) {
                                        imgs[i] = proimgs.get(i);
                                    }
                                    ImageShowActivity.startImageActivity(mContext, imageViews2, imgs, idx);
                                }
                            });
                        }
                    }
                }
                break;
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {//获取列表类型
        // Maps the item's "type" key to a view-type code. Type 2 gives 1, type 3 gives 2, and
        // anything else, including 1 or a missing key (optInt gives 0), gives 0. For example, an
        // item with type 3 inflates the layout filled by the case 2 branch.
        JSONObject item = (JSONObject) mData.opt(position);
        // For type 2 the first test is true, since 2 differs from 1; the != 1 test never changes
        // the result on its own.
        if (item.optInt("type") != 1 && item.optInt("type") == 2) {
            return 1;
        }
        if (item.optInt("type") != 1 && item.optInt("type") == 3) {

            return 2;
        }
        // The default covers type 1, a missing type, and any other value.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every code from getItemViewType to lie from 0 to this count minus 1.
        // The codes 0, 1 and 2 fit a count of 3.
        return TypeSize;
    }
}
