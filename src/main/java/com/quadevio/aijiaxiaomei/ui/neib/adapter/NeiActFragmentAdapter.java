/*
 * Shows neighbourhood activities in a RecyclerView, one card per entity with an image, title, date
 * and status. setData swaps in a new list and redraws everything. Tapping a card opens
 * NeibActActivity with the activity id, title and a URL extended with the user's uid and the
 * platform.
 */
package com.quadevio.aijiaxiaomei.ui.neib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.data.entitys.neibcircle.NeiActEntity;
import com.quadevio.aijiaxiaomei.ui.neib.NeibActActivity;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.image.TwoRoundAngleImageView;

import java.util.ArrayList;

public class NeiActFragmentAdapter extends RecyclerView.Adapter {

    private ArrayList<NeiActEntity> mlists;
    private Context mContext;

    public NeiActFragmentAdapter(Context context) {
        mContext = context;
    }

    public void setData(ArrayList<NeiActEntity> listdata){
        // Only the reference is kept, so later changes to the passed list show up after the next
        // notify.
        mlists = listdata;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Before setData is called, or after it is given null, the list shows no rows.
        return mlists == null ? 0 : mlists.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_nei_communite_layout, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        // The entity is final so the click listener captures the row bound at this moment. A
        // recycled holder gets a new listener on each bind.
        final NeiActEntity entity = mlists.get(position);
        GlideUtils.loadImage(entity.getImage(), R.drawable.iv_reading,
                viewHolder.roundAngleImageView);
        viewHolder.tv_nei_communite_title.setText(entity.getTitle());
        viewHolder.mTvTime.setText(entity.getDate());
        viewHolder.mTvStatus.setText(entity.getStatus());
        viewHolder.mClickAct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NeibActActivity.class);
                intent.putExtra("id", entity.getActivityId());
                intent.putExtra("title", entity.getTitle());
                // Example: a url ending in "?id=5" with uid 12 becomes
                // "?id=5&uid=12&apptype=android". The suffix starts with '&', so it extends
                // whatever query the url already has.
                intent.putExtra("url", entity.getUrl() + "&uid="
                        + AppConfig.getInstance().getUid() + "&apptype=android");
                // The cast requires the adapter's context to be an Activity.
                Utils.gotoActWithAni((Activity) mContext, intent);
            }
        });
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id, 0.
        return 0;
    }

    /**
     * Looks up the card's child views once per holder so binding only sets their contents.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_nei_communite_title,mTvTime,mTvStatus;
        private LinearLayout mClickAct;
        private TwoRoundAngleImageView roundAngleImageView;
        public MyViewHolder(View itemView) {
            super(itemView);
            roundAngleImageView = (TwoRoundAngleImageView)itemView.findViewById(R.id.round_img_view);
            tv_nei_communite_title = (TextView) itemView.findViewById(R.id.tv_nei_communite_title);
            mTvTime = (TextView) itemView.findViewById(R.id.tv_nei_communite_time);
            mTvStatus = (TextView)itemView.findViewById(R.id.tv_neibact_status);
            mClickAct = (LinearLayout)itemView.findViewById(R.id.ll_click_act);
        }
    }
}
