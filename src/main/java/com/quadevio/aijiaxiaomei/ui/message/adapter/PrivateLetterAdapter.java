/*
 * Lists private-letter conversations with avatar, name, last message, time and an unread dot,
 * reusing the post row layout. setData swaps in the list and redraws. onBindViewHolder fills each
 * row from mData by position, and a tap passes the row index to the onJumpToChatListener so the
 * caller can open that chat. Set the listener with setOnJumpChatListener before any row is tapped.
 */
package com.quadevio.aijiaxiaomei.ui.message.adapter;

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

public class PrivateLetterAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private ArrayList<MessageEntity> mData;

    /**
     * Any Context works here because only LayoutInflater uses it, and there is no cast to
     * Activity.
     */
    public PrivateLetterAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(ArrayList<MessageEntity> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_post_and_private_letter, parent, false);
        PrivateLetterVeiwHolder holder = new PrivateLetterVeiwHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        PrivateLetterVeiwHolder noticeVeiwHolder = (PrivateLetterVeiwHolder) holder;
        MessageEntity data = mData.get(position);
        GlideUtils.loadImage(data.avatar, R.drawable.iv_head_default_new_gray, noticeVeiwHolder.ivIcon);
        noticeVeiwHolder.tvTitle.setText(data.name);
        noticeVeiwHolder.tvContent.setText(data.content);
        noticeVeiwHolder.tvTime.setText(data.time);
        // The dot appears for any positive unread count, such as 1 or 30, and is hidden for zero
        // or less. The count itself is never displayed.
        noticeVeiwHolder.tvRedPoint.setVisibility(data.noReadCount > 0 ? View.VISIBLE : View.GONE);
        // The last row hides its divider; for 2 items that is position 1. Other rows restore it
        // after recycling.
        if (position == mData.size() - 1) {
            noticeVeiwHolder.divider.setVisibility(View.GONE);
        } else {
            noticeVeiwHolder.divider.setVisibility(View.VISIBLE);
        }
        noticeVeiwHolder.rlClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the index is passed on, so the caller must look it up in the list it gave
                // to setData.
                onJumpToChatListener.onClickJump(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    private onJumpToChatListener onJumpToChatListener;

    public void setOnJumpChatListener(onJumpToChatListener listener) {
        onJumpToChatListener = listener;
    }

    public interface onJumpToChatListener {
        void onClickJump(int position);
    }

    public class PrivateLetterVeiwHolder extends RecyclerView.ViewHolder {

        private ImageView ivIcon;
        private TextView tvRedPoint;
        private TextView tvTitle;
        private TextView tvContent;
        private TextView tvTime;
        private View divider;
        private RelativeLayout rlClick;

        /**
         * Looks up only the views this adapter fills. The shared layout's image and like views are
         * never touched, so they keep the visibility the layout gives them.
         */
        public PrivateLetterVeiwHolder(View view) {
            super(view);
            ivIcon = (ImageView) view.findViewById(R.id.iv_icon_post);
            tvRedPoint = (TextView) view.findViewById(R.id.tv_red_post);
            tvTitle = (TextView) view.findViewById(R.id.tv_name_post);
            tvContent = (TextView) view.findViewById(R.id.tv_content_post);
            tvTime = (TextView) view.findViewById(R.id.tv_time_post);
            divider = view.findViewById(R.id.divider_post);
            rlClick = (RelativeLayout) view.findViewById(R.id.rl_click);
        }
    }
}
