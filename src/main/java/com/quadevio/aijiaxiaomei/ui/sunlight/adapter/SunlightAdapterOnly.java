/*
 * RecyclerView adapter for a feed of SunLightEntity rows. Each row shows the prefixed content, an
 * optional nine-image grid, the handling time and latest progress, plus like and comment counts
 * with a liked or unliked look. setData sets both the list and one type string that applies to
 * every row. That type decides which analytics event, intent type and title a row tap sends to
 * UnifiedDetailActivity. A like tap only reports the view and position to OnClickZanListener; the
 * adapter itself never changes counts or like state.
 */
package com.quadevio.aijiaxiaomei.ui.sunlight.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.data.entitys.sunlight.SunLightEntity;
import com.quadevio.aijiaxiaomei.ui.sunlight.UnifiedDetailActivity;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.widget.nineview.NineGridViewAdapter;
import com.quadevio.aijiaxiaomei.widget.nineview.NineImageLayout;
import com.quadevio.aijiaxiaomei.widget.nineview.NineImageLoader;
import com.quadevio.aijiaxiaomei.widget.weixinphotoview.ImageShowActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SunlightAdapterOnly extends RecyclerView.Adapter {
    private Activity mContext;
    private ArrayList<SunLightEntity> lists;
    private OnClickZanListener onClickZanListener;
    /**
     * One category for the whole list; the row click handler switches on it.
     */
    private String type;

    public SunlightAdapterOnly(Activity mContext) {
        this.mContext = mContext;

    }

    public void setData(ArrayList<SunLightEntity> lists, String type) {
        this.lists = lists;
        this.type = type;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every position uses the same row layout, whatever the view type.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_sun_light, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        ViewHolder itemHolder = (ViewHolder) holder;
        final SunLightEntity s = lists.get(position);
        final String content = s.getContent();
        String contentDate = s.getPrefixContent() + content;
        itemHolder.tv_sun_content.setText(contentDate);
        // Image handling matches the list adapter. The URLs are copied and the grid adapter is set
        // again on each bind, so reused holders show the current item's images.
        if (s.getImages() != null && s.getImages().size() > 0) {
            itemHolder.mImageLayout.setVisibility(View.VISIBLE);
            int number = s.getImages().size();

            ArrayList<String> positionArray = new ArrayList<String>(number);
            for (int k = 0; k < number; k++) {
                positionArray.add(k, s.getImages().get(k));
            }

            itemHolder.mAdapter.setImageInfoList(positionArray);
            itemHolder.mImageLayout.setAdapter(itemHolder.mAdapter);

        } else {
            itemHolder.mImageLayout.setVisibility(View.GONE);

        }
        itemHolder.tv_last_infomation.setVisibility(StringUtils.isNotEmpty(s.getLastProgressInfo()) ? View.VISIBLE : View.GONE);
        itemHolder.tv_sun_time.setText(s.getHandleTime());
        itemHolder.ll_sun_light.setVisibility(StringUtils.isEmpty(s.getHandleTime()) ? View.GONE : View.VISIBLE);

        // Above 99 shows 99+ and 1 to 99 shows the bare number. Zero or less shows a word label
        // instead of a number. For example, 120 comments shows 99+ and 7 shows 7. Likes below use
        // the same rule.
        if (s.getCommentCount() > 0) {
            if (s.getCommentCount() > 99) {
                itemHolder.tv_pinglun.setText("99+");
            } else {
                itemHolder.tv_pinglun.setText("" + s.getCommentCount());
            }

        } else {
            itemHolder.tv_pinglun.setText("评论");
        }
        if (s.getLikeCount() > 0) {

            if (s.getLikeCount() > 99) {
                itemHolder.tv_zan.setText("99+");
            } else {
                itemHolder.tv_zan.setText("" + s.getLikeCount());
            }

        } else {
            itemHolder.tv_zan.setText("点赞");
        }

        // The listener is rebuilt on every bind because it captures this bind's position. Calling
        // it requires setOnClickZanListener to have run first.
        itemHolder.ll_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickZanListener.onClickZan(view, position);

            }
        });

        // isHasLike picks both the icon and the count color. Both branches set both values, so a
        // reused holder never keeps the previous row's look.
        if (s.isHasLike()) {

            itemHolder.iv_zan.setImageResource(R.drawable.ic_hasliked_yezhu);
            itemHolder.tv_zan.setTextColor(Color.parseColor("#FF3950"));
        } else {
            itemHolder.iv_zan.setImageResource(R.drawable.ic_like_list);
            itemHolder.tv_zan.setTextColor(Color.parseColor("#898A91"));

        }
        // When the configured user tag equals this fixed value, the whole comment and like row is
        // hidden; otherwise it is shown. equals compares the contents, so the separate String
        // instance does not matter.
        if (AppConfig.getInstance().getUserTag().equals(new String("yincangugc"))) {
            itemHolder.ll_pinglun_zan.setVisibility(View.GONE);

        } else {
            itemHolder.ll_pinglun_zan.setVisibility(View.VISIBLE);

        }

        itemHolder.tv_last_infomation.setText(s.getLastProgressInfo());
        // A new listener is set on every bind so the tap uses this row's entity s.
        itemHolder.ll_click_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the four listed types react. Any other type string makes the row tap do
                // nothing. For example, type COMPLAIN logs its event, then starts
                // UnifiedDetailActivity with type COMPLAIN, id set to s.getBizId(), and its own
                // title.
                switch (type) {
                    case "REPAIR":
                        MobclickAgent.onEvent(mContext, "sunshine_fix_more_click");
                        Intent intent = new Intent(mContext, UnifiedDetailActivity.class);
                        intent.putExtra("type", "REPAIR");
                        intent.putExtra("id", s.getBizId());
                        intent.putExtra("title", "报修详情");

                        mContext.startActivity(intent);
                        // The slide animation is applied right after startActivity so it replaces
                        // the default transition to the detail screen.
                        mContext.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

                        break;
                    case "POST_THING":
                        MobclickAgent.onEvent(mContext, "sunshine_thing_more_click");
                        Intent intent1 = new Intent(mContext, UnifiedDetailActivity.class);
                        intent1.putExtra("type", "POST_THING");
                        intent1.putExtra("id", s.getBizId());
                        intent1.putExtra("title", "报事详情");
                        mContext.startActivity(intent1);
                        mContext.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

                        break;
                    case "COMPLAIN":
                        MobclickAgent.onEvent(mContext, "sunshine_complain_more_click");
                        Intent intent2 = new Intent(mContext, UnifiedDetailActivity.class);
                        intent2.putExtra("type", "COMPLAIN");
                        intent2.putExtra("id", s.getBizId());
                        intent2.putExtra("title", "投诉详情");
                        mContext.startActivity(intent2);
                        mContext.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

                        break;
                    case "PRAISE":
                        MobclickAgent.onEvent(mContext, "sunshine_praise_more_click");
                        Intent intent3 = new Intent(mContext, UnifiedDetailActivity.class);
                        intent3.putExtra("type", "PRAISE");
                        intent3.putExtra("id", s.getBizId());
                        intent3.putExtra("title", "表扬详情");
                        mContext.startActivity(intent3);
                        mContext.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

                        break;
                }


            }
        });

    }

    @Override
    public int getItemCount() {
        return lists == null ? 0 : lists.size();

    }


    public void setOnClickZanListener(OnClickZanListener onClickZanListener) {
        this.onClickZanListener = onClickZanListener;

    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Receives the view and the adapter position of the tapped like area.
     */
    public interface OnClickZanListener {
        void onClickZan(View view, int postion);


    }


    /**
     * Looks up each row view once, when RecyclerView creates the holder. RecyclerView keeps the
     * holder itself, so no view tag is needed here.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_sun_content;
        NineImageLayout mImageLayout;
        TextView tv_sun_time;
        public NineGridViewAdapter mAdapter;
        RelativeLayout rl_time_and_rate;
        View divider_sun;
        LinearLayout ll_click_parent;
        TextView tv_pinglun, tv_zan;
        LinearLayout ll_zan;
        ImageView iv_zan;
        TextView tv_last_infomation;
        LinearLayout ll_pinglun_zan;
        LinearLayout ll_sun_light;

        public ViewHolder(View contentView) {
            super(contentView);
            tv_sun_content = (TextView) contentView.findViewById(R.id.tv_sun_content);
            mImageLayout = (NineImageLayout) contentView.findViewById(R.id.nine_grid_view);
            tv_sun_time = (TextView) contentView.findViewById(R.id.tv_sun_time);
            ll_sun_light = (LinearLayout) contentView.findViewById(R.id.ll_sun_light);

            tv_last_infomation = (TextView) contentView.findViewById(R.id.tv_last_infomation);
            rl_time_and_rate = (RelativeLayout) contentView.findViewById(R.id.rl_time_and_rate);
            divider_sun = contentView.findViewById(R.id.divider_sun);

            ll_click_parent = (LinearLayout) contentView.findViewById(R.id.ll_click_parent);
            tv_pinglun = (TextView) contentView.findViewById(R.id.tv_pinglun);
            tv_zan = (TextView) contentView.findViewById(R.id.tv_zan);

            ll_zan = (LinearLayout) contentView.findViewById(R.id.ll_zan);
            iv_zan = (ImageView) contentView.findViewById(R.id.iv_zan);
            ll_pinglun_zan = (LinearLayout) contentView.findViewById(R.id.ll_pinglun_zan);


            // Tapping an image copies the grid's URLs into an array and opens ImageShowActivity at
            // the tapped index, as the list adapter does.
            mAdapter = new NineGridViewAdapter(mContext, null) {

                @Override
                protected void onImageItemClick(Context context, NineImageLayout nineGridLayout, int index, List<String> infoList, List<ImageView> imageViewList) {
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
            // This static call sets the loader used by all NineImageLayouts and runs on every
            // holder creation.
            NineImageLayout.setImageLoader(new NineImageLoader());

        }
    }
}
