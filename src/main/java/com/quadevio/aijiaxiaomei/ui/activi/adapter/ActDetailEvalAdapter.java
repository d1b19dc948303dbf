/*
 * Shows evaluation entries, each with avatar, name, house, rich-text content, time, an image grid
 * and a like button. getView inflates rows and reuses a DetailEvalHolder kept in the row tag, and
 * bindData fills it from an ActDetailEvalItemVO. Tapping an image opens ImageShowActivity with all
 * of the entry's image URLs. Tapping like flips the item's liked flag and count in place, redraws
 * the button through setLike, and tells the OnLikeBtnClickListener only when the item becomes
 * liked.
 */
package com.quadevio.aijiaxiaomei.ui.activi.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.data.entitys.activi.ActDetailEvalItemVO;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.widget.image.head.CircleImageView;
import com.quadevio.aijiaxiaomei.widget.nineview.NineGridViewAdapter;
import com.quadevio.aijiaxiaomei.widget.nineview.NineImageLayout;
import com.quadevio.aijiaxiaomei.widget.nineview.NineImageLoader;
import com.quadevio.aijiaxiaomei.widget.weixinphotoview.ImageShowActivity;

import java.util.ArrayList;
import java.util.List;

public class ActDetailEvalAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Used for resources in setLike and cast to Activity when an image is tapped, so the adapter
     * must be built with an Activity context.
     */
    private Context mCxt;
    /**
     * Null until the first setListData call, which getCount reports as zero rows.
     */
    private List<ActDetailEvalItemVO> mListData;

    private OnLikeBtnClickListener mLikeBtnClickListener;
    /**
     * 图片加载引擎
     */
    private NineImageLoader mImageLoader;


    public ActDetailEvalAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mCxt = context;
        mImageLoader = new NineImageLoader();
    }

    /**
     * The first list passed becomes the backing list itself. Later calls append into that same
     * list object, so pages accumulate and nothing is replaced.
     */
    public void setListData(List<ActDetailEvalItemVO> list) {
        if (mListData == null) {
            mListData = list;
        } else {
            mListData.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public ActDetailEvalItemVO getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DetailEvalHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_act_detail_comm_list, null);
            holder = new DetailEvalHolder(convertView);
        } else {
            holder = (DetailEvalHolder) convertView.getTag();
        }

        // A recycled view without a tag yields a null holder. In that case a fresh row is
        // inflated, so bindData always has views to fill.
        if (holder == null) {
            convertView = mInflater.inflate(R.layout.item_act_detail_comm_list, null);
            holder = new DetailEvalHolder(convertView);
        }

        holder.bindData(getItem(position));
        return convertView;
    }

    public class DetailEvalHolder {
        private CircleImageView mHeadImage;
        private TextView mName;
        private TextView mHouseNmae;
        private TextView mContent;
        private TextView mTime;
        private NineImageLayout mImageLayout;
        private NineGridViewAdapter mImageAdapter;
        private TextView mLike;

        public DetailEvalHolder(View view) {
            mHeadImage = (CircleImageView) view.findViewById(R.id.iv_item_head);
            mName = (TextView) view.findViewById(R.id.tv_item_name);
            mHouseNmae = (TextView) view.findViewById(R.id.tv_item_house_name);
            mContent = (TextView) view.findViewById(R.id.tv_item_content);
            mTime = (TextView) view.findViewById(R.id.tv_item_time);
            mLike = (TextView) view.findViewById(R.id.btn_item_like);

            mImageLayout = (NineImageLayout) view.findViewById(R.id.nil_item_images);
            mImageAdapter = new NineGridViewAdapter(view.getContext(), null) {
                @Override
                public void onImageItemClick(Context context, NineImageLayout nineGridLayout, int index, List<String> imageInfo, List<ImageView> mImageViews) {
                    // Copies the tapped grid's URLs into an array, because ImageShowActivity takes
                    // a String array together with the grid's image views and the tapped index.
                    List<String> data = new ArrayList<>(imageInfo.size());
                    for (String info : imageInfo) {
                        data.add(info);
                    }
                    String[] urls = new String[data.size()];
                    for (int i = 0; i < data.size(); i++) {
                        urls[i] = data.get(i);
                    }
                    ImageShowActivity.startImageActivity((Activity) mCxt, mImageViews, urls, index);
                }
            };
            // This is a static setter, so the loader is shared by every NineImageLayout, and each
            // new holder sets it again.
            NineImageLayout.setImageLoader(mImageLoader);
            view.setTag(this);
        }

        /**
         * Runs on every getView, recycled rows included, so each field and the like listener are
         * replaced for the new item.
         */
        public void bindData(final ActDetailEvalItemVO item) {
            GlideUtils.loadImage(item.headPortrait, R.drawable.iv_head_default_new_gray, mHeadImage);
            mName.setText(item.name);
            mHouseNmae.setText(item.privacyHouse);
            // When evaLevelText is present, its text is formatted by StringUtils.stringFormat with
            // its colorValue and placed before the content. The joined string is parsed by
            // Html.fromHtml, so the content is read as HTML as well.
            StringBuilder mBuilder = new StringBuilder();
            if (item.evaLevelText != null) {
                mBuilder.append(StringUtils.stringFormat(item.evaLevelText.colorValue, 0, item.evaLevelText.text));
            }
            mBuilder.append(item.content);

            mContent.setText(Html.fromHtml(mBuilder.toString()));
            mTime.setText(item.createTime);
            // A null or empty image list hides the grid. The grid adapter's list is only replaced
            // when there are images.
            if (item.imageList != null && item.imageList.size() > 0) {
                mImageLayout.setVisibility(View.VISIBLE);
                mImageAdapter.setImageInfoList(item.imageList);
                mImageLayout.setAdapter(mImageAdapter);
            } else {
                mImageLayout.setVisibility(View.GONE);
            }
            setLike(item.liked, item.likeCount);
            // A new listener per bind captures this item, so taps on a recycled row change the
            // item now shown. For example, liked with likeCount 3 becomes unliked with 2. Unliked
            // with 0 becomes liked with 1.
            mLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.liked) {
                        item.likeCount--;
                        // Keeps the count from going below zero when unliking an item whose count
                        // is already 0.
                        if (item.likeCount < 0) {
                            item.likeCount = 0;
                        }
                    } else {
                        item.likeCount++;
                    }
                    item.liked = !item.liked;
                    setLike(item.liked, item.likeCount);
                    // Only the switch to liked reaches the listener, with item.id. Unliking
                    // changes only the local item.
                    if (item.liked && mLikeBtnClickListener != null) {
                        mLikeBtnClickListener.clickLikeBtn(item.id);
                    }
                }
            });
        }

        /**
         * 设置点赞按钮的状态
         */
        private void setLike(boolean islike, int count) {
            // A positive count shows the number with the ic_upon_red or ic_upoff_gray drawable and
            // 4 pixels of padding. Zero or less shows the text 有用 with no drawable. Liked rows use
            // the fa5675 border and text color; rows not liked use the gray border and color.
            if (islike) {
                mLike.setBackgroundResource(R.drawable.boder_fa5675_radius_10);
                mLike.setTextColor(Color.parseColor("#fa5675"));
                if (count > 0) {
                    mLike.setText(count + "");
                    Drawable drawable = mCxt.getResources().getDrawable(R.drawable.ic_upon_red);
                    mLike.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    mLike.setCompoundDrawablePadding(4);
                } else {
                    mLike.setText("有用");
                    mLike.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    mLike.setCompoundDrawablePadding(0);
                }
            } else {
                mLike.setTextColor(mCxt.getResources().getColor(R.color.gray_boder));
                mLike.setBackgroundResource(R.drawable.boder_adadad_radius_10);
                if (count > 0) {
                    mLike.setText(count + "");
                    Drawable drawable = mCxt.getResources().getDrawable(R.drawable.ic_upoff_gray);
                    mLike.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    mLike.setCompoundDrawablePadding(4);
                } else {
                    mLike.setText("有用");
                    mLike.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    mLike.setCompoundDrawablePadding(0);
                }
            }
        }
    }

    /**
     * May be set after rows are bound, since the click handler reads the field at tap time.
     */
    public void setOnLikeBtnClickListener(OnLikeBtnClickListener clickListener) {
        mLikeBtnClickListener = clickListener;
    }

    public interface OnLikeBtnClickListener {
        /**
         * 评论点赞
         *
         * @param questionCommId 需要点赞的评论
         */
        void clickLikeBtn(int questionCommId);
    }
}
