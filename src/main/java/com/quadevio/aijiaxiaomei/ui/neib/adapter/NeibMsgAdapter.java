/*
 * Binds neighbourhood-post entities into identical rows that show an avatar, name, house,
 * counters, and either an announcement block or a post with an optional reference card and a
 * nine-image grid. setData replaces the list and rebinds everything. Short taps and long presses
 * are forwarded with the bound position to the listener from setOnItemClickListener, which must be
 * set before any such tap. Avatar taps open NeibMsgActivity directly, and grid image taps open
 * ImageShowActivity through each holder's own grid adapter.
 */
package com.quadevio.aijiaxiaomei.ui.neib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
 * The adapter is raw, so holders are cast to MyViewHolder in onBindViewHolder.
 */
public class NeibMsgAdapter extends RecyclerView.Adapter {
    /**
     * This holds the constructor's Activity and is cast back to Activity when the image viewer
     * starts.
     */
    private Context mContext;
    /**
     * The list is stored by reference and is null until setData, and getItemCount treats null as
     * empty.
     */
    private ArrayList<NeibListEntity> mData;
    private OnNeibListItemClickListener onNeibListItemClickListener;

    /**
     * Swaps the list and calls notifyDataSetChanged, which redraws all visible rows.
     */
    public void setData(ArrayList<NeibListEntity> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public NeibMsgAdapter(Activity context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses one layout whatever the viewType; RecyclerView does the attaching, hence
        // attachToRoot false.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_neib_list_thing_layout, parent, false);
        MyViewHolder holder = new MyViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        MyViewHolder holder = (MyViewHolder) holder1;
        // The final position is captured by the click listeners below, so callbacks report the
        // index this row had when bound.
        final NeibListEntity entity=mData.get(position);
        // With no avatar URL, the row shows a bundled default drawable URI.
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
                // The message screen opens only for userId above zero, passed as the "uid" extra.
                if(entity.userId>0) {
                    Intent intent = new Intent(mContext, NeibMsgActivity.class);
                    intent.putExtra("uid",entity.userId);
                    mContext.startActivity(intent);
                }
            }
        });
        holder.tv_name.setText(entity.name);
        holder.tv_address.setText(entity.houseName);
        // An announcement shows only its block; other rows show the reference card, body and grid
        // instead. Every visibility is set in both branches so a recycled holder never keeps the
        // layout of the row it showed before.
        if(entity.announcement!=null){
            holder.li_gonggao.setVisibility(View.VISIBLE);
            holder.li_jump_type.setVisibility(View.GONE);
            holder.tv_content.setVisibility(View.GONE);
            holder.nine_grid_view.setVisibility(View.GONE);
            // The photo is from the announcement, but the caption is the entity's own content.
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
            holder.li_jump_type.setVisibility(View.VISIBLE);
            holder.tv_content.setVisibility(View.VISIBLE);
            holder.nine_grid_view.setVisibility(View.VISIBLE);
            // hasRefer gates the card, and referDTO is then read unchecked, so the two must agree.
            if(entity.hasRefer){
                holder.li_jump_type.setVisibility(View.VISIBLE);
                GlideUtils.loadImage(entity.referDTO.icon,R.drawable.iv_reading_index,holder.tv_jump_type_img);
                holder.tv_jump_des.setText(entity.referDTO.title);
                // When desc is empty, the comment line is removed from the layout.
                if(StringUtils.isNotEmpty(entity.referDTO.desc)){
                    holder.tv_jump_comment.setVisibility(View.VISIBLE);
                    holder.tv_jump_comment.setText(entity.referDTO.desc);
                }else {
                    holder.tv_jump_comment.setVisibility(View.GONE);
                }
                // A null detailType is safe here because equals is called on the literal; only
                // "JOIN_GROUP" picks the red background.
                if("JOIN_GROUP".equals(entity.referDTO.detailType)){
                    holder.li_jump_type.setBackgroundResource(R.drawable.shape_grey_reac_bg_red);
                }else {
                    holder.li_jump_type.setBackgroundResource(R.drawable.shape_grey_reac_bg);
                }
            }else {
                holder.li_jump_type.setVisibility(View.GONE);
            }

            // Content is shown as plain text with no labelling; an empty body hides the view.
            if (StringUtils.isNotEmpty(entity.content)) {
                holder.tv_content.setVisibility(View.VISIBLE);
                holder.tv_content.setText(entity.content);
            } else {
                holder.tv_content.setVisibility(View.GONE);
            }
            // The holder's single grid adapter gets this row's images on every bind and is set on
            // the grid again.
            holder.mAdapter.setImageInfoList(entity.images);
            holder.nine_grid_view.setAdapter(holder.mAdapter);
            holder.li_jump_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onNeibListItemClickListener.onClickRefer(view,position);
                }
            });
        }

        holder.tv_time.setText(entity.time);
        // 0 or below shows the label, 1 to 99 show the number, and above 99 shows "99+"; for
        // example, 120 displays "99+".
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
        // The icon and text colour are both set in each branch so a reused row cannot keep the
        // opposite like state.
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
        holder.ll_click_neib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNeibListItemClickListener.onClickItem(v,position);
            }
        });
        // Returning true consumes the long press, so no ordinary click is delivered after it.
        holder.ll_click_neib.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onNeibListItemClickListener.onItemLongClickListener(v,position);
                return true;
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
     * Every callback gets the view that was touched and the position bound with it.
     */
    public interface  OnNeibListItemClickListener{
        void onClickZan(View v, int position);
        void onClickItem(View v, int position);
        void onClickGonggao(View v, int position);
        void onClickRefer(View v, int position);
        void onItemLongClickListener(View v, int position);
    }

    /**
     * The class is non-static so the grid adapter inside it can use the outer mContext.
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
         * This adapter is built with a null image list and filled by onBindViewHolder.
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
                    // The tapped grid's URLs are turned into an array and passed with the tapped
                    // index to the image viewer.
                    List<String>urlList=new ArrayList<>(imageUrls.size());
                    for(String str:imageUrls){
                        urlList.add(str);
                    }
                    String[]urls=new String[urlList.size()];
                    for(int i=0;i<urlList.size();i++){
                        urls[i]=urlList.get(i);
                    }
                    // The Activity cast holds because the constructor only accepts an Activity.
                    ImageShowActivity.startImageActivity((Activity) NeibMsgAdapter.this.mContext, imageViews,urls,index);
                }
            };
            // Each holder construction calls this static setter, so the shared loader is replaced
            // by a new NineImageLoader every time.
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
