/*
 * Feeds a ListView that shows one neighbourhood post and its comments. Position 0 is a header
 * built from the post entity. Each later position is one comment, or a single placeholder row when
 * the comment list is null. setData stores both and refreshes the list. The header is inflated
 * fresh on every call, while comment rows are recycled through MyViewHolder. Like, reference and
 * announcement taps go to the OnDetailClickZanListener, and avatar taps open NeibMsgActivity with
 * the user id. The inner FaceAdapter fills the header's grid of liker avatars and adds an
 * expand/collapse toggle cell.
 */
package com.quadevio.aijiaxiaomei.ui.neib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.data.entitys.CommentListEntity;
import com.quadevio.aijiaxiaomei.data.entitys.neibcircle.NeibDetailNewEntity;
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
 * ListView头试图
 */
public class NeibDetailNewAdapter extends BaseAdapter {
    /**
     * Used for inflation, resources and starting activities. Image taps cast it to Activity, so it
     * must be an Activity context.
     */
    private Context mContext;
    /**
     * Post shown in the header row. It must be set through setData before the list draws position
     * 0, because the header reads it without a null check.
     */
    private NeibDetailNewEntity entity;
    /**
     * Adapter for the header's image grid. It is replaced with a new instance each time the header
     * is bound.
     */
    public NineGridViewAdapter mAdapter;
    /**
     * Comments; the comment at index i is shown at list position i + 1.
     */
    private ArrayList<CommentListEntity> mData;
    public NeibDetailNewAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The position argument is the list position: 0 for the header, and comment index + 1 for
     * comment rows.
     */
    public interface OnDetailClickZanListener{
        void onClickZan(View v,int positon);
        void onClickRefer(View v,int positon);
        /**
         * Invoked while the header is being bound, to report the current like state, not in
         * response to a click.
         */
        void onBooleanClickZan(boolean isLive);
        void onClickGonggao(View v,int position);
    }
    /**
     * Post and comments are replaced together before the refresh. A null comment list yields the
     * placeholder row.
     */
    public void setData(NeibDetailNewEntity entity,ArrayList<CommentListEntity> data){
        this.mData = data;
        this.entity = entity;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Header plus one row per comment. A null list gives 2 (header and placeholder), five
        // comments give 6, and an empty list gives 1 (header only).
        return mData==null?2:mData.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // Rows are never looked up through getItem or getItemId, so these return fixed values.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        MyViewHolder holder = null;
        // The header view is never recycled; it is inflated again on every bind.
        if (position == 0) {
            // 头Item视图
            view = View.inflate(mContext, R.layout.item_neib_detail_new_top, null);
            HqImageView hqImageView = view.findViewById(R.id.iv_head);
            hqImageView.setImageResource(entity.avatar, 1);
            hqImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a positive user id opens the message screen; other values ignore the
                    // tap.
                    if(entity.userId>0){
                        Intent intent = new Intent(mContext, NeibMsgActivity.class);
                        intent.putExtra("uid", entity.userId);
                        mContext.startActivity(intent);
                    }
                }
            });
            TextView tv_name = view.findViewById(R.id.tv_name);
            tv_name.setText(entity.name);
            TextView tv_address = view.findViewById(R.id.tv_address);
            tv_address.setText(entity.houseName);
            TextView tv_time = view.findViewById(R.id.tv_time);
            tv_time.setText(entity.time);
            TextView tv_content = view.findViewById(R.id.tv_content);
            if (StringUtils.isNotEmpty(entity.content)) {
                tv_content.setVisibility(View.VISIBLE);
                // Type 0 shows plain text. Any other type marks the first four characters as a
                // label with white text: type 1 on red, others on base_black. setSpan throws if
                // the content is shorter than four characters.
                if(entity.type==0){
                    tv_content.setText(entity.content);
                }else{
                    String title = entity.content;
                    if(entity.type==1){
                        SpannableStringBuilder topicTitle = new SpannableStringBuilder(title);
                        topicTitle.setSpan(new BackgroundColorSpan(Color.RED), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        topicTitle.setSpan(new ForegroundColorSpan(0xffffffff), 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        tv_content.setText(topicTitle);
                    }else{
                        SpannableStringBuilder topicTitle = new SpannableStringBuilder(title);
                        topicTitle.setSpan(new BackgroundColorSpan(mContext.getResources().getColor(R.color.base_black)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        topicTitle.setSpan(new ForegroundColorSpan(0xffffffff), 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        tv_content.setText(topicTitle);
                    }
                }
            } else {
                tv_content.setVisibility(View.GONE);
            }
            final NineImageLayout nine_grid_view = view.findViewById(R.id.nine_grid_view);
            // The images list must be non-null; an empty list hides the grid.
            if(entity.images.size()>0){
                nine_grid_view.setVisibility(View.VISIBLE);
                // The click handler copies the photo URLs into an array and opens
                // ImageShowActivity at the tapped index, passing along the image views.
                mAdapter = new NineGridViewAdapter(mContext,null) {
                    @Override
                    protected void onImageItemClick(Context context, NineImageLayout nineGridView, int index, List<String> photoList, List<ImageView> imageViews) {
                        ArrayList<String> photosList = new ArrayList<>(photoList.size());
                        for (String photoUrl : photoList) {
                            photosList.add(photoUrl);
                        }
                        String[] strings = new String[photosList.size()];
                        for(int i=0;i<photosList.size();i++){
                            strings[i] = photosList.get(i);
                        }
                        ImageShowActivity.startImageActivity((Activity) NeibDetailNewAdapter.this.mContext,imageViews, strings, index);
                    }
                };
                // The loader is a static setting on NineImageLayout and is set before the adapter
                // is attached.
                NineImageLayout.setImageLoader(new NineImageLoader());

                mAdapter.setImageInfoList(entity.images);
                nine_grid_view.setAdapter(mAdapter);
            }else{
                nine_grid_view.setVisibility(View.GONE);
            }

            final TextView tv_zan = view.findViewById(R.id.tv_zan);//赞的个数
            final ImageView iv_zan = view.findViewById(R.id.iv_zan);//赞的图标
            if(entity.hasLike){
                iv_zan.setImageResource(R.drawable.ic_hasliked_yezhu);
                tv_zan.setTextColor(Color.parseColor("#FF3950"));
            }else{
                iv_zan.setImageResource(R.drawable.ic_like_yezhu);
                tv_zan.setTextColor(Color.parseColor("#898A91"));
            }
            // setOnDetailClickZanListener must be called before the first bind, since this call is
            // not null-checked.
            onDetailClickZanListener.onBooleanClickZan(entity.hasLike);
            // Counts above 99 are capped, so 150 shows "99+" and 42 shows "42". Zero shows the
            // fixed label instead of a number.
            if(entity.likeCount>0){
                if(entity.likeCount>99){
                    tv_zan.setText("99+");
                }else {
                    tv_zan.setText(entity.likeCount+"");
                }
            }else{
                tv_zan.setText("点赞");
            }
            LinearLayout ll_zan = view.findViewById(R.id.ll_zan);
            ll_zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Header like taps always report position 0.
                    onDetailClickZanListener.onClickZan(v,position);
                }
            });
            GridView ziKong = view.findViewById(R.id.gv_faces);
            // The liker grid appears only for a non-empty list. The cast below requires likeOwners
            // to be an ArrayList at runtime.
            if (entity.likeOwners!=null&&entity.likeOwners.size()>0){
                ziKong.setVisibility(View.VISIBLE);
                FaceAdapter myAdapter = new FaceAdapter(mContext);
                ziKong.setAdapter(myAdapter);
                myAdapter.setData((ArrayList<NeibDetailNewEntity.FeedLikeOwnerDTO>) entity.likeOwners);
            }else{
                ziKong.setVisibility(View.GONE);
            }
            TextView tv_comment_count = view.findViewById(R.id.tv_comment_count);//评论个数
            // A positive count is appended to the label, so 3 becomes "评论 3"; zero leaves the bare
            // label.
            if(entity.commentCount>0){
                tv_comment_count.setText("评论 "+entity.commentCount);
            }else{
                tv_comment_count.setText("评论");
            }

            LinearLayout li_gonggao = view.findViewById(R.id.li_gonggao);
            LinearLayout li_jump_type = view.findViewById(R.id.li_jump_type);
            final ImageView iv_gonggao_img = view.findViewById(R.id.iv_gonggao_img);
            TextView tv_gonggao_content = view.findViewById(R.id.tv_gonggao_content);
            final ImageView tv_jump_type_img = view.findViewById(R.id.tv_jump_type_img);
            TextView tv_jump_des = view.findViewById(R.id.tv_jump_des);
            TextView tv_jump_comment = view.findViewById(R.id.tv_jump_comment);
            // This runs after content and images are bound, so its visibility settings win. An
            // announcement hides them and shows its own block, using the post content as its text.
            if(entity.announcement!=null){
                //公告
                li_gonggao.setVisibility(View.VISIBLE);
                li_jump_type.setVisibility(View.GONE);
                tv_content.setVisibility(View.GONE);
                nine_grid_view.setVisibility(View.GONE);

                GlideUtils.loadImage(entity.announcement.photo,R.drawable.iv_reading_index,iv_gonggao_img);
                tv_gonggao_content.setText(entity.content);
                li_gonggao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDetailClickZanListener.onClickGonggao(v,position);
                    }
                });

            }else{
                li_gonggao.setVisibility(View.GONE);
                li_jump_type.setVisibility(View.VISIBLE);
                tv_content.setVisibility(View.VISIBLE);
                nine_grid_view.setVisibility(View.VISIBLE);

                // referDTO is read only when hasRefer is true. JOIN_GROUP selects a different
                // background drawable from other detail types.
                if(entity.hasRefer){
                    li_jump_type.setVisibility(View.VISIBLE);
                    GlideUtils.loadImage(entity.referDTO.icon,R.drawable.iv_reading_index,tv_jump_type_img);
                    tv_jump_des.setText(entity.referDTO.title);
                    if(StringUtils.isNotEmpty(entity.referDTO.desc)){
                        tv_jump_comment.setVisibility(View.VISIBLE);
                        tv_jump_comment.setText(entity.referDTO.desc);
                    }else{
                        tv_jump_comment.setVisibility(View.GONE);
                    }
                    if("JOIN_GROUP".equals(entity.referDTO.detailType)){
                        li_jump_type.setBackgroundResource(R.drawable.shape_grey_reac_bg_red);
                    }else{
                        li_jump_type.setBackgroundResource(R.drawable.shape_grey_reac_bg);
                    }
                }else{
                    li_jump_type.setVisibility(View.GONE);
                }
                // The listener is attached even when the reference block is hidden; a hidden view
                // receives no taps.
                li_jump_type.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDetailClickZanListener.onClickRefer(v,position);
                    }
                });
            }
        } else {// 普通Item视图
            // A non-empty list is handled here. The placeholder branch is reached only with a null
            // list, where position 1 is the only non-header row.
            if(mData!=null&&mData.size()>0){
                // Only views marked by MyViewHolder's id are reused. A recycled header or
                // placeholder view is never bound as a comment row.
                if (convertView != null && convertView.getId() == R.id.layout_id2) {
                    view = convertView;
                    holder = (MyViewHolder) view.getTag();

                } else {
                    view = View.inflate(mContext, R.layout.comment_list_item_dialog, null);
                    holder = new MyViewHolder(view);
                }
                // This local shadows the post field; list position minus one gives the comment
                // index.
                final CommentListEntity entity = mData.get(position - 1);
                holder.hqImageView.setImageResource(entity.avatar, 1);
                holder.hqImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // userId here is nullable, so null is checked before the range test.
                        if(entity.userId!=null&&entity.userId>0){
                            Intent intent = new Intent(mContext, NeibMsgActivity.class);
                            intent.putExtra("uid", entity.userId);
                            mContext.startActivity(intent);
                        }
                    }
                });
                holder.tv_name.setText(entity.name);
                holder.iv_owner.setVisibility(entity.isOwner?View.VISIBLE:View.GONE);
                holder.tv_address.setText(entity.houseName);
                if(StringUtils.isNotEmpty(entity.content)){
                    holder.tv_content.setText(entity.content);
                    holder.tv_content.setVisibility(View.VISIBLE);
                }else {
                    holder.tv_content.setVisibility(View.GONE);
                }
                // The holder's single grid adapter receives the new image list on each bind. The
                // images list must be non-null.
                if(entity.images.size()>0){
                    holder.nine_grid_view.setVisibility(View.VISIBLE);
                    holder.mAdapter.setImageInfoList(entity.images);
                    holder.nine_grid_view.setAdapter(holder.mAdapter);
                }else{
                    holder.nine_grid_view.setVisibility(View.GONE);
                }
                holder.tv_time.setText(entity.time);
                if(entity.hasLike){
                    holder.iv_zan.setImageResource(R.drawable.ic_hasliked_yezhu);
                    holder.tv_zan_count.setTextColor(Color.parseColor("#FF3950"));
                }else{
                    holder.iv_zan.setImageResource(R.drawable.ic_like_yezhu);
                    holder.tv_zan_count.setTextColor(Color.parseColor("#898A91"));
                }
                // Same capping as in the header: over 99 shows "99+", and zero shows the label.
                if(entity.likeCount>0){
                    if(entity.likeCount>99){
                        holder.tv_zan_count.setText("99+");
                    }else {
                        holder.tv_zan_count.setText(entity.likeCount+"");
                    }
                }else{
                    holder.tv_zan_count.setText("点赞");
                }
                holder.ll_dian_zan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the list position, so the listener subtracts one to find the
                        // comment.
                        onDetailClickZanListener.onClickZan(v,position);
                    }
                });
                // Builds "name：content" and styles only the name, black at 16dp. For name "Li" and
                // content "hi", the text is "Li：hi" with the span covering 0..2.
                if(entity.hasToComment){
                    holder.ll_yuan_content.setVisibility(View.VISIBLE);
                    String toComment = entity.toCommentDTO.name+"："+entity.toCommentDTO.content;
                    SpannableString spannableString = new SpannableString(toComment);
                    ForegroundColorSpan spanColor = new ForegroundColorSpan(mContext.getResources().getColor(R.color.black));
                    spannableString.setSpan(spanColor, 0, entity.toCommentDTO.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    AbsoluteSizeSpan ass = new AbsoluteSizeSpan(16,true);
                    spannableString.setSpan(ass, 0, entity.toCommentDTO.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tv_yuan_content.setText(spannableString);

                }else{
                    holder.ll_yuan_content.setVisibility(View.GONE);
                }
            }else{
                // The placeholder row is inflated fresh and carries no holder.
                view = View.inflate(mContext, R.layout.item_comment_empty, null);
            }
        }
        // 返回View供ListView显示
        return view;
    }

    /**
     * Caches a comment row's views along with one image-grid adapter, so recycled rows skip the
     * lookups.
     */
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
        private final ImageView iv_owner;
        public NineGridViewAdapter mAdapter;
        public NineImageLayout nine_grid_view;

        public MyViewHolder(View view) {
            hqImageView = (HqImageView) view.findViewById(R.id.iv_head);//用户头像
            tv_name = (TextView) view.findViewById(R.id.tv_name);//用户昵称
            tv_address = (TextView) view.findViewById(R.id.tv_address);//归属地
            iv_zan = (ImageView) view.findViewById(R.id.iv_zan);//赞的图标
            tv_zan_count = (TextView) view.findViewById(R.id.tv_zan_count);//赞的个数
            tv_content = (TextView) view.findViewById(R.id.tv_content);//评论的内容
            tv_yuan_content = (TextView) view.findViewById(R.id.tv_yuan_content);//原消息内容
            tv_time = (TextView) view.findViewById(R.id.tv_time);//创建评论的时间
            ll_yuan_content = (LinearLayout)view.findViewById(R.id.ll_yuan_content);//原消息的显示框
            ll_dian_zan = (LinearLayout)view.findViewById(R.id.ll_dian_zan);//点赞

            iv_owner = (ImageView) view.findViewById(R.id.iv_owner);
            nine_grid_view = (NineImageLayout) view.findViewById(R.id.nine_grid_view);//图片
            // Created once per holder and reused on every bind of this row. The click handler
            // behaves like the header's: it copies the URLs and opens the viewer at the tapped
            // index.
            mAdapter = new NineGridViewAdapter(NeibDetailNewAdapter.this.mContext,null) {
                @Override
                protected void onImageItemClick(Context context, NineImageLayout nineGridView, int index, List<String> photoList, List<ImageView> imageViews) {
                    ArrayList<String> photosList = new ArrayList<>(photoList.size());
                    for (String photoUrl : photoList) {
                        photosList.add(photoUrl);
                    }

                    String[] strings = new String[photosList.size()];
                    for(int i=0;i<photosList.size();i++){
                        strings[i] = photosList.get(i);
                    }
                    ImageShowActivity.startImageActivity((Activity) NeibDetailNewAdapter.this.mContext,imageViews, strings, index);
                }
            };
            NineImageLayout.setImageLoader(new NineImageLoader());
            // The tag and the id together let getView recognise and reuse this row as a comment
            // row.
            view.setTag(this);
            view.setId(R.id.layout_id2);
        }
    }
    /**
     * Binds liker avatars into the header grid. When there are more than eight likers it shows the
     * first eight plus a toggle cell that expands to all of them or collapses back.
     */
    public class FaceAdapter extends BaseAdapter {
        /**
         * At most 17 likers are kept.
         */
        private ArrayList<NeibDetailNewEntity.FeedLikeOwnerDTO> mData;
        /**
         * Avatars currently displayed: eight while collapsed, or all of mData while expanded.
         */
        private ArrayList<NeibDetailNewEntity.FeedLikeOwnerDTO> showData = new ArrayList<>();
        private Context mContext;
        public FaceAdapter(Context mContext) {
            this.mContext = mContext;
        }

        public void setData(ArrayList<NeibDetailNewEntity.FeedLikeOwnerDTO> data){
            // More than 17 entries are truncated to the first 17; smaller lists are used as given.
            if(data!=null&&data.size()>17){
                mData = new ArrayList<>();
                for(int i=0;i<17;i++){
                    mData.add(data.get(i));
                }
            }else{
                mData = data;
            }
            showData.clear();
            // Starts collapsed at eight when there are more than eight entries.
            if(data!=null&&mData.size()>8){
                for(int i=0;i<8;i++){
                    showData.add(mData.get(i));
                }
            }else{
                showData.addAll(mData);
            }
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            // Adds one toggle cell when there are more than eight likers. With 12 likers,
            // collapsed shows 8 + 1 = 9 cells and expanded shows 12 + 1 = 13; with 5 likers it
            // shows 5.
            return (showData==null||mData==null)?0: mData.size()>8?showData.size()+1:showData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Holds a cell's avatar view and tags the cell with itself; getView inflates each cell
         * fresh without reading it.
         */
        public class MyGridHolder {
            private HqImageView hqImageView;
            public MyGridHolder(View view) {
                hqImageView = (HqImageView) view.findViewById(R.id.iv_head);
                view.setTag(this);
            }
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each cell is inflated fresh on every bind.
            View view = View.inflate(mContext, R.layout.item_grid_face, null);
            HqImageView hqImageView = view.findViewById(R.id.iv_head);
            // A count above 8 means a toggle cell exists, and it is always the last position.
            if(getCount()>8) {
                // A count of exactly 9 occurs only in the collapsed state. Expanded, the count is
                // mData.size() + 1, which is at least 10.
                if (getCount() == 9) {
                    if (position < getCount() - 1) {
                        hqImageView.setImageResource(showData.get(position).avatar, 1);
                        hqImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NeibDetailNewEntity.FeedLikeOwnerDTO bean = showData.get(position);
                                if(bean.userId>0){
                                    Intent intent = new Intent(mContext, NeibMsgActivity.class);
                                    intent.putExtra("uid", bean.userId);
                                    mContext.startActivity(intent);
                                }
                            }
                        });
                    } else {
                        hqImageView.setIntImageResoure(R.drawable.ic_head_show_more,1);
                        hqImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Expands to show every stored liker; the refreshed count then
                                // adds the hide cell.
                                showData.clear();
                                showData.addAll(mData);
                                notifyDataSetChanged();
                            }
                        });
                    }
                }else {
                    if (position < getCount() - 1) {
                        hqImageView.setImageResource(showData.get(position).avatar, 1);
                        hqImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NeibDetailNewEntity.FeedLikeOwnerDTO bean = showData.get(position);
                                if(bean.userId>0){
                                    Intent intent = new Intent(mContext, NeibMsgActivity.class);
                                    intent.putExtra("uid", bean.userId);
                                    mContext.startActivity(intent);
                                }
                            }
                        });
                    } else {
                        hqImageView.setIntImageResoure(R.drawable.ic_head_hide,1);
                        hqImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Collapses back to the first eight. mData has more than eight
                                // entries here, so every index exists.
                                showData.clear();
                                for(int i=0;i<8;i++){
                                    showData.add(mData.get(i));
                                }
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            }else{
                // With no toggle cell, every position is an avatar.
                hqImageView.setImageResource(showData.get(position).avatar,1);
                hqImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NeibDetailNewEntity.FeedLikeOwnerDTO bean = showData.get(position);
                        if(bean.userId>0){
                            Intent intent = new Intent(mContext, NeibMsgActivity.class);
                            intent.putExtra("uid", bean.userId);
                            mContext.startActivity(intent);
                        }
                    }
                });
            }
            return view;
        }
    }
    /**
     * Receives header and comment callbacks. It is dereferenced during binding and on taps, so it
     * must be set before the list draws.
     */
    private OnDetailClickZanListener onDetailClickZanListener;
    public void setOnDetailClickZanListener(OnDetailClickZanListener onDetailClickZanListener){
        this.onDetailClickZanListener = onDetailClickZanListener;
    }
}
