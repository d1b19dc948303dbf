/*
 * Binds a list of neighbourhood-post entities into rows that all use one inflated layout. Each row
 * gets an avatar, name and house, then either an announcement block or a post body, then time,
 * comment and like counters. A post body can hold a reference card, labelled text and a nine-image
 * grid. setData swaps the backing list and forces a full rebind. Taps on the announcement,
 * reference card, like area and row go, with the bound position, to the one listener from
 * setOnItemClickListener, which must be set before such a tap.
 */
package com.quadevio.aijiaxiaomei.ui.neib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.data.entitys.neibcircle.NeibListEntity;
import com.quadevio.aijiaxiaomei.ui.neib.NeibMsgActivity;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.widget.image.HqImageView;
import com.quadevio.aijiaxiaomei.widget.nineview.NineGridViewAdapter;
import com.quadevio.aijiaxiaomei.widget.nineview.NineImageLayout;
import com.quadevio.aijiaxiaomei.widget.nineview.NineImageLoader;
import com.quadevio.aijiaxiaomei.widget.weixinphotoview.ImageShowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The raw RecyclerView.Adapter type is used, so every holder is cast back to MyViewHolder when it
 * is bound.
 */
public class NeibListThingsAdapter extends RecyclerView.Adapter {
    /**
     * The Activity given to the constructor, used for inflation, resources and starting screens,
     * and cast back to Activity for the image viewer.
     */
    private Context mContext;
    /**
     * The list is held by reference, not copied, and stays null until setData is called.
     */
    private ArrayList<NeibListEntity> mData;
    /**
     * The single receiver of row taps; no callback in this class checks it for null.
     */
    private OnNeibListItemClickListener onNeibListItemClickListener;

    /**
     * Replaces the list and calls notifyDataSetChanged so every visible row rebinds; passing null
     * makes getItemCount return zero.
     */
    public void setData(ArrayList<NeibListEntity> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * Taking an Activity guarantees the cast to Activity that the image viewer launch needs.
     */
    public NeibListThingsAdapter(Activity context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row inflates the same layout; attachToRoot is false
        // because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_neib_list_thing_layout, parent, false);
        MyViewHolder holder = new MyViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        MyViewHolder holder = (MyViewHolder) holder1;
        // position is captured as final by the click listeners below, so each callback reports the
        // index at bind time.
        final NeibListEntity entity=mData.get(position);
        // A null or empty avatar falls back to a bundled drawable URI.
        if (StringUtils.isNotEmpty(entity.avatar)) {
            holder.hqImageView.setImageResource(entity.avatar, 1);
        } else {
            // default avatar drawable
            String uri= "drawable://2131165553";
            holder.hqImageView.setImageResource(uri, 1);
        }

        holder.hqImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a positive userId opens NeibMsgActivity, and it is passed under the "uid"
                // extra.
                if(entity.userId>0) {
                    Intent intent = new Intent(mContext, NeibMsgActivity.class);
                    intent.putExtra("uid",entity.userId);
                    mContext.startActivity(intent);
                }
            }
        });
        holder.tv_name.setText(entity.name);
        holder.tv_address.setText(entity.houseName);
        // Announcement rows show the announcement block and hide the reference card, body text and
        // image grid; other rows do the reverse. Both branches set all four visibilities because a
        // recycled holder would otherwise keep the previous row's layout.
        if(entity.announcement!=null){
            holder.li_gonggao.setVisibility(View.VISIBLE);
            holder.li_jump_type.setVisibility(View.GONE);
            holder.tv_content.setVisibility(View.GONE);
            holder.nine_grid_view.setVisibility(View.GONE);
            // The announcement photo comes from entity.announcement, but the text shown beside it
            // is entity.content.
            GlideUtils.loadImage(entity.announcement.photo,R.drawable.iv_reading_index ,holder.iv_gonggao_img);
            holder.tv_gonggao_content.setText(entity.content);
            holder.li_gonggao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onNeibListItemClickListener.onClickGonggao(view,position);
                }
            });
        }else {
            holder.li_gonggao.setVisibility(View.GONE);
            // This is made visible first, then hidden again below when hasRefer is false.
            holder.li_jump_type.setVisibility(View.VISIBLE);
            holder.tv_content.setVisibility(View.VISIBLE);
            holder.nine_grid_view.setVisibility(View.VISIBLE);
            // referDTO is read without a null check, so hasRefer must only be true when referDTO
            // is set.
            if(entity.hasRefer){
                holder.li_jump_type.setVisibility(View.VISIBLE);
                GlideUtils.loadImage(entity.referDTO.icon,R.drawable.iv_reading_index,holder.tv_jump_type_img);
                holder.tv_jump_des.setText(entity.referDTO.title);
                // The description line collapses when the desc is null or empty.
                if(StringUtils.isNotEmpty(entity.referDTO.desc)){
                    holder.tv_jump_comment.setVisibility(View.VISIBLE);
                    holder.tv_jump_comment.setText(entity.referDTO.desc);
                }else {
                    holder.tv_jump_comment.setVisibility(View.GONE);
                }
                // Calling equals on the constant means a null detailType falls to the default
                // background; only "JOIN_GROUP" gets the red one.
                if("JOIN_GROUP".equals(entity.referDTO.detailType)){
                    holder.li_jump_type.setBackgroundResource(R.drawable.shape_grey_reac_bg_red);
                }else {
                    holder.li_jump_type.setBackgroundResource(R.drawable.shape_grey_reac_bg);
                }
            }else {
                holder.li_jump_type.setVisibility(View.GONE);
            }

            if (StringUtils.isNotEmpty(entity.content)) {
                holder.tv_content.setVisibility(View.VISIBLE);
                // Type 0 shows plain text. Type 1 puts a red background under the first four
                // characters. Any other non-zero type uses the base_black colour there. Both
                // labelled cases make those four characters white. For example, with type 3,
                // characters 0 to 3 get the base_black background and white text.
                if(entity.type!=0){
                    String str=entity.content;
                    if(entity.type==1) {
                        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(str);
                        spanBuilder.setSpan(new BackgroundColorSpan(Color.RED),0,4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // With EXCLUSIVE_INCLUSIVE, text inserted at index 4 would also turn
                        // white; the text is not edited afterwards, so the flags differ in name
                        // only.
                        spanBuilder.setSpan(new ForegroundColorSpan(Color.WHITE),0,4,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        holder.tv_content.setText(spanBuilder);
                    }else{
                        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(str);
                        spanBuilder.setSpan(new BackgroundColorSpan(mContext.getResources().getColor(R.color.base_black)),0,4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spanBuilder.setSpan(new ForegroundColorSpan(Color.WHITE),0,4,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        holder.tv_content.setText(spanBuilder);
                    }
                }else{
                    holder.tv_content.setText(entity.content);
                }
            } else {
                holder.tv_content.setVisibility(View.GONE);
            }
            // The holder's grid adapter is reused: each bind swaps its image list and sets it on
            // the grid again.
            holder.mAdapter.setImageInfoList(entity.images);
            holder.nine_grid_view.setAdapter(holder.mAdapter);
            // This forwards a reference-card tap with the bound position.
            holder.li_jump_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onNeibListItemClickListener.onClickRefer(view,position);
                }
            });
        }

        holder.tv_time.setText(entity.time);
        // Counts above 99 show "99+", counts from 1 to 99 show the number, and zero or less shows
        // the label. For example, 150 shows "99+" and 7 shows "7".
        if(entity.commentCount>0){
            if(entity.commentCount>99){
                holder.tv_pinglun.setText("99+");
            }else {
                holder.tv_pinglun.setText(""+entity.commentCount);
            }
        }else{
            holder.tv_pinglun.setText("评论");
        }
        if(entity.likeCount>0){
            if(entity.likeCount>99){
                holder.tv_zan.setText("99+");
            }else {
                holder.tv_zan.setText(""+entity.likeCount);
            }
        }else{
            holder.tv_zan.setText("点赞");
        }
        // Both branches set the icon and the text colour so that a recycled row never keeps the
        // other state's look.
        if(entity.hasLike){
            holder.iv_zan.setImageResource(R.drawable.ic_hasliked_yezhu);
            holder.tv_zan.setTextColor(Color.parseColor("#FF3950"));
        }else {
            holder.iv_zan.setImageResource(R.drawable.ic_like_yezhu);
            holder.tv_zan.setTextColor(Color.parseColor("#898A91"));
        }

        holder.ll_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNeibListItemClickListener.onClickZan(view,position);
            }
        });
        // A tap anywhere in the clickable row area is forwarded as an item click.
        holder.ll_click_neib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNeibListItemClickListener.onClickItem(v,position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public void setOnItemClickListener(OnNeibListItemClickListener onItemClickListener) {
        this.onNeibListItemClickListener=onItemClickListener;
    }

    /**
     * Each callback receives the tapped view and the position captured when the row was bound.
     */
    public interface  OnNeibListItemClickListener{
        void onClickZan(View v, int position);
        void onClickItem(View v, int position);
        void onClickGonggao(View v, int position);
        void onClickRefer(View v, int position);
    }

    /**
     * The holder is an inner class, not static, so its grid adapter can reach the outer mContext.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public HqImageView hqImageView;
        public TextView tv_name;
        public TextView tv_address;
        private final LinearLayout li_jump_type;
        private final ImageView tv_jump_type_img;
        private final TextView tv_jump_des;
        private final TextView tv_jump_comment;
        public TextView tv_content;
        /**
         * 中间的局
         */
        public NineImageLayout nine_grid_view;
        /**
         * Each holder creates its own adapter with a null list, which onBindViewHolder fills.
         */
        public NineGridViewAdapter mAdapter;
        /**
         * 发布时间
         */
        private final TextView tv_time;
        /**
         * 评论
         */
        private final TextView tv_pinglun;
        /**
         * 赞
         */
        private final ImageView iv_zan;
        private final TextView tv_zan;

        private final LinearLayout ll_zan;
        private final LinearLayout li_gonggao;
        private final ImageView iv_gonggao_img;
        private final TextView tv_gonggao_content;
        private LinearLayout ll_click_neib;

        public MyViewHolder(View v) {
            super(v);
            hqImageView=(HqImageView)v.findViewById(R.id.iv_head);
            tv_name=(TextView)v.findViewById(R.id.tv_name);
            tv_address=(TextView)v.findViewById(R.id.tv_address);
            li_jump_type=(LinearLayout)v.findViewById(R.id.li_jump_type);
            tv_jump_type_img=(ImageView)v.findViewById(R.id.tv_jump_type_img);
            tv_jump_des=(TextView)v.findViewById(R.id.tv_jump_des);
            tv_jump_comment=(TextView)v.findViewById(R.id.tv_jump_comment);
            tv_content=(TextView)v.findViewById(R.id.tv_content);
            nine_grid_view=(NineImageLayout)v.findViewById(R.id.nine_grid_view);
            mAdapter = new NineGridViewAdapter(mContext, null) {
                @Override
                protected void onImageItemClick(Context context, NineImageLayout nineGridView, int index, List<String> imageUrls,List<ImageView> imageViews) {
                    // The URLs are copied into an array so ImageShowActivity gets every image URL
                    // plus the index of the tapped one.
                    List<String>urlList=new ArrayList<>(imageUrls.size());
                    for(String str:imageUrls){
                        urlList.add(str);
                    }
                    String[]urls=new String[urlList.size()];
                    for(int i=0;i<urlList.size();i++){
                        urls[i]=urlList.get(i);
                    }
                    // This cast relies on mContext being an Activity, which the constructor's
                    // parameter type ensures.
                    ImageShowActivity.startImageActivity((Activity) NeibListThingsAdapter.this.mContext, imageViews,urls,index);
                }
            };
            // This is a static setter on NeibImageLayout, so every new holder reinstalls a shared
            // NineImageLoader and replaces the previous one.
            NineImageLayout.setImageLoader(new NineImageLoader());
            tv_time=(TextView)v.findViewById(R.id.tv_time);
            tv_pinglun=(TextView)v.findViewById(R.id.tv_pinglun);
            iv_zan=(ImageView) v.findViewById(R.id.iv_zan);
            tv_zan=(TextView)v.findViewById(R.id.tv_zan);
            ll_zan=(LinearLayout)v.findViewById(R.id.ll_zan);
            li_gonggao=(LinearLayout)v.findViewById(R.id.li_gonggao);
            iv_gonggao_img=(ImageView)v.findViewById(R.id.iv_gonggao_img);
            tv_gonggao_content=(TextView)v.findViewById(R.id.tv_gonggao_content);
            ll_click_neib=(LinearLayout)v.findViewById(R.id.ll_click_neib);
        }
    }
}
