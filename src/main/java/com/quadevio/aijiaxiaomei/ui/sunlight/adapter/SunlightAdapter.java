/*
 * Fills a BaseAdapter list with SunLightEntity rows. Each row shows the prefixed content, an
 * optional nine-image grid, the handling time, the latest progress, like and comment counts capped
 * at 99+, and an evaluate icon for items not yet evaluated. setData replaces the list and
 * refreshes it. getView reuses rows through a ViewHolder stored as the row's tag. Tapping the
 * evaluate icon first calls the registered OnClickPingJiaListener and then opens
 * AppraiseOwnerActivity with the item's bizType and bizId, so the listener must be set before any
 * icon is tapped. Tapping an image opens ImageShowActivity at that image's index.
 */
package com.quadevio.aijiaxiaomei.ui.sunlight.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.data.entitys.sunlight.SunLightEntity;
import com.quadevio.aijiaxiaomei.ui.publish.AppraiseOwnerActivity;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.widget.nineview.NineGridViewAdapter;
import com.quadevio.aijiaxiaomei.widget.nineview.NineImageLayout;
import com.quadevio.aijiaxiaomei.widget.nineview.NineImageLoader;
import com.quadevio.aijiaxiaomei.widget.weixinphotoview.ImageShowActivity;

import java.util.ArrayList;
import java.util.List;

public class SunlightAdapter extends BaseAdapter {
    private Activity mContext;
    /**
     * Stays null until setData runs; getCount reports zero in that state.
     */
    private ArrayList<SunLightEntity> lists;
    private OnClickPingJiaListener onClickPingJiaListener;

    public SunlightAdapter(Activity mContext) {
        this.mContext = mContext;

    }

    /**
     * The caller's list is stored by reference, so later changes to it appear after the next
     * refresh.
     */
    public void setData(ArrayList<SunLightEntity> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {


        return lists == null ? 0 : lists.size();


    }

    @Override
    public Object getItem(int i) {
        return lists.get(i);

    }

    @Override
    public long getItemId(int i) {
        return 0;

    }

    @Override
    public View getView(final int position, View contentView, ViewGroup viewGroup) {

        // A new row is inflated and tagged by the ViewHolder constructor. A reused row returns its
        // holder from the tag instead of looking up its views again.
        ViewHolder holder = null;

        if (contentView == null) {

            contentView = LayoutInflater.from(mContext).inflate(R.layout.item_sun_light_my_list, viewGroup, false);
            holder = new ViewHolder(contentView);

        } else {
            holder = (ViewHolder) contentView.getTag();

        }
        final SunLightEntity Entity = lists.get(position);
        final String content = Entity.getContent();
        String contentDate = Entity.getPrefixContent() + content;
        holder.tv_sun_content.setText(contentDate);

        if (Entity.getImages() != null && Entity.getImages().size() > 0) {
            holder.mImageLayout.setVisibility(View.VISIBLE);
            int number = Entity.getImages().size();

            // The image URLs are copied into a new list for the grid adapter, keeping their order
            // by index.
            ArrayList<String> positionArray = new ArrayList<String>(number);
            for (int k = 0; k < number; k++) {
                positionArray.add(k, Entity.getImages().get(k));
            }

            holder.mAdapter.setImageInfoList(positionArray);
            // The adapter is set again on every bind so the grid redraws with this item's images
            // and not the reused row's.
            holder.mImageLayout.setAdapter(holder.mAdapter);

        } else {
            holder.mImageLayout.setVisibility(View.GONE);

        }
        // The progress line is shown only for non-empty text. The time row below is hidden when
        // the handling time is empty.
        holder.tv_last_infomation.setVisibility(StringUtils.isNotEmpty(Entity.getLastProgressInfo()) ? View.VISIBLE : View.GONE);
        holder.tv_sun_time.setText(Entity.getHandleTime());

        holder.ll_sun_light.setVisibility(StringUtils.isEmpty(Entity.getHandleTime()) ? View.GONE : View.VISIBLE);
        holder.tv_last_infomation.setText(Entity.getLastProgressInfo());

        // The displayed count is capped. For example, a like count of 150 shows the label with
        // 99+, 5 shows the label with 5, and 0 or less shows the label with 0. The comment count
        // below follows the same rule.
        if (Entity.getLikeCount() > 0) {
            if (Entity.getLikeCount() > 99) {
                holder.tv_zan_count.setText("点赞 99+");
            } else {
                holder.tv_zan_count.setText("点赞 " + Entity.getLikeCount());
            }


        } else {
            holder.tv_zan_count.setText("点赞 0");
        }

        if (Entity.getCommentCount() > 0) {

            if (Entity.getCommentCount() > 99) {
                holder.tv_pinglun_count.setText("评论 99+");
            } else {
                holder.tv_pinglun_count.setText("评论 " + Entity.getCommentCount());
            }


        } else {
            holder.tv_pinglun_count.setText("评论 0");
        }
        // Rows are reused, so the evaluate icon's visibility and listener are set in both
        // branches. A row that was previously unevaluated keeps no stale click handler.
        if (Entity.isHasEvaluate()) {
            holder.iv_pingjia.setVisibility(View.GONE);
            holder.iv_pingjia.setOnClickListener(null);
        } else {
            holder.iv_pingjia.setVisibility(View.VISIBLE);
            holder.iv_pingjia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickPingJiaListener.onClickPingJia(view, position);
                    // Entity is captured as final, so the intent carries this row's bizType and
                    // bizId even if the row is later reused.
                    Intent intent = new Intent(mContext, AppraiseOwnerActivity.class);
                    intent.putExtra("bizType", Entity.getBizType());
                    intent.putExtra("bizId", Entity.getBizId());
                    mContext.startActivity(intent);


                }
            });
        }


        return contentView;


    }


    public void setOnClickPingJiaListener(OnClickPingJiaListener onClickPingJiaListener) {
        this.onClickPingJiaListener = onClickPingJiaListener;

    }

    public interface OnClickPingJiaListener {
        void onClickPingJia(View view, int position);


    }

    /**
     * An inner class, so it can reach the adapter's mContext for the grid adapter and the image
     * viewer.
     */
    public class ViewHolder {
        TextView tv_sun_content;
        NineImageLayout mImageLayout;
        TextView tv_sun_time;
        public NineGridViewAdapter mAdapter;
        RelativeLayout rl_time_and_rate;
        View divider_sun;
        TextView tv_last_infomation;
        ImageView iv_pingjia;
        TextView tv_pinglun_count, tv_zan_count;

        private final LinearLayout ll_sun_light;

        public ViewHolder(View contentView) {
            tv_sun_content = (TextView) contentView.findViewById(R.id.tv_sun_content);
            mImageLayout = (NineImageLayout) contentView.findViewById(R.id.nine_grid_view);
            tv_sun_time = (TextView) contentView.findViewById(R.id.tv_sun_time);
            ll_sun_light = (LinearLayout) contentView.findViewById(R.id.ll_sun_light);

            tv_last_infomation = (TextView) contentView.findViewById(R.id.tv_last_infomation);
            rl_time_and_rate = (RelativeLayout) contentView.findViewById(R.id.rl_time_and_rate);
            divider_sun = contentView.findViewById(R.id.divider_sun);
            iv_pingjia = (ImageView) contentView.findViewById(R.id.iv_pingjia);
            tv_pinglun_count = (TextView) contentView.findViewById(R.id.tv_pinglun_count);
            tv_zan_count = (TextView) contentView.findViewById(R.id.tv_zan_count);
            // Each holder has its own grid adapter with no initial list. setImageInfoList supplies
            // the images when the row is bound.
            mAdapter = new NineGridViewAdapter(mContext, null) {

                @Override
                protected void onImageItemClick(Context context, NineImageLayout nineGridLayout, int index, List<String> infoList, List<ImageView> imageViewList) {
                    // The clicked grid's URLs are copied into a String array for
                    // ImageShowActivity, with the tapped index and the image views passed along.
                    ArrayList<String> positionArray = new ArrayList<String>(infoList.size());
                    for (String info : infoList) {
                        positionArray.add(info);
                    }

                    String[] strings = new String[positionArray.size()];
                    for (int i = 0; i < positionArray.size(); i++) {
                        strings[i] = positionArray.get(i);

                    }
                    ImageShowActivity.startImageActivity(mContext, imageViewList, strings, index);
                }
            };
            // A static setter, so it sets the loader for every NineImageLayout; it runs again each
            // time a holder is created.
            NineImageLayout.setImageLoader(new NineImageLoader());


            // Tagging the row with its holder is what lets getView reuse it.
            contentView.setTag(this);
        }
    }


}
