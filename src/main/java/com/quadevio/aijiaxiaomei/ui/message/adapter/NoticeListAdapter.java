/*
 * Lists single messages in a RecyclerView using the same item_notice_red_point row as the group
 * list. Instead of a count, each row shows a red dot while its MessageEntity is unread. setData
 * swaps in the list and redraws, and onBindViewHolder fills each row from mData by position. Taps
 * reach the OnItemClickListener as the row index, which the caller maps back to its own list. Set
 * the listener before rows are tapped.
 */
package com.quadevio.aijiaxiaomei.ui.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.data.entitys.message.MessageEntity;
import com.quadevio.aijiaxiaomei.util.GlideUtils;

import java.util.ArrayList;

public class NoticeListAdapter extends RecyclerView.Adapter {

    private Activity mContext;
    private ArrayList<MessageEntity> mData;

    /**
     * The context is cast to Activity, so a non-Activity context fails here with a
     * ClassCastException.
     */
    public NoticeListAdapter(Context context) {
        this.mContext = (Activity) context;
    }

    public void setData(ArrayList<MessageEntity> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_notice_red_point, parent, false);
        NoticeVeiwHolder holder = new NoticeVeiwHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        NoticeVeiwHolder noticeVeiwHolder = (NoticeVeiwHolder) holder;
        MessageEntity data = mData.get(position);
        GlideUtils.loadImage(data.icon, R.drawable.iv_reading, noticeVeiwHolder.ivIcon);
        noticeVeiwHolder.tvTitle.setText(data.title);
        noticeVeiwHolder.tvContent.setText(data.content);
        noticeVeiwHolder.tvTime.setText(data.time);
        // When beRead is true the dot is GONE, so read rows leave no space for it. Every bind sets
        // the visibility, so a recycled row never keeps a stale dot.
        noticeVeiwHolder.tv_red_point.setVisibility(data.beRead ? View.GONE : View.VISIBLE);
        // The divider is hidden only on the last row; for 3 items that is position 2. Other rows
        // turn it back on after recycling.
        if (position == mData.size() - 1) {
            noticeVeiwHolder.divider.setVisibility(View.GONE);
        } else {
            noticeVeiwHolder.divider.setVisibility(View.VISIBLE);
        }
        noticeVeiwHolder.mRlClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the index is reported, so the caller must index the same list it passed to
                // setData.
                onItemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        onItemClickListener = clickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public class NoticeVeiwHolder extends RecyclerView.ViewHolder {

        private ImageView ivIcon;
        private TextView tvTitle;
        private TextView tvContent;
        private TextView tvTime;
        private View divider;
        private RelativeLayout mRlClick;
        private TextView tv_red_point;

        /**
         * Uses the same view ids as NoticeAdapter's holder, with the tv_red_point dot in place of
         * the count badge.
         */
        public NoticeVeiwHolder(View view) {
            super(view);
            ivIcon = (ImageView) view.findViewById(R.id.iv_icon_votice);
            tvTitle = (TextView) view.findViewById(R.id.tv_title_notice);
            tvContent = (TextView) view.findViewById(R.id.tv_content_notive);
            tvTime = (TextView) view.findViewById(R.id.tv_time_notive);
            divider = view.findViewById(R.id.divider_notice);
            mRlClick = (RelativeLayout) view.findViewById(R.id.rl_click);
            tv_red_point = (TextView) view.findViewById(R.id.tv_red_point);
        }
    }

}
