/*
 * Lists fee items in two row styles: plain title rows, and fee rows that show an icon, title,
 * amount, time span and an optional fully-paid badge. Each row's style comes from the item's own
 * getItemType, which getItemViewType returns. onCreateViewHolder switches on that value to inflate
 * the matching layout, and onBindViewHolder then fills the holder according to its class. Taps on
 * fee rows go to an optional OnEstateClickListener that is set after construction.
 */
package com.quadevio.aijiaxiaomei.ui.payment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.payment.bean.FeeItemDTO;
import com.quadevio.aijiaxiaomei.util.GlideUtils;

import java.util.List;

public class EstateFeeBagDTOAdapter extends RecyclerView.Adapter{
    private List<FeeItemDTO> mList;
    private Context mContext;
    /**
     * These are the view type values, and each FeeItemDTO's getItemType must return one of them
     * for its row to get a holder.
     */
    public static final int TITLE = 1001;
    public static final int NORMAL = 1002;

    private OnEstateClickListener clickListener;



    /**
     * The field is read when a row is tapped, so rows bound before this call also use the new
     * listener.
     */
    public void setOnEstateClickListener(OnEstateClickListener listener){
        this.clickListener = listener;
    }


    public EstateFeeBagDTOAdapter(Context mContext,List<FeeItemDTO> mList) {
        this.mList = mList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Each type maps to its own layout and holder class: TITLE to the title-only layout,
        // NORMAL to the paid-record layout.
        switch (viewType) {
            case TITLE:
                View titleView = inflater.inflate(R.layout.layout_item_only_title, parent, false);
                holder = new TitleViewHolder(titleView);
                break;
            case NORMAL:
                View noramoView = inflater.inflate(R.layout.layout_item_paid_record, parent, false);
                holder = new FeeItemDTOViewHolder(noramoView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatch here goes by holder class rather than by view type, so it relies on
        // onCreateViewHolder pairing each type with its holder.
        if (holder instanceof TitleViewHolder) {
           TitleViewHolder viewholder = (TitleViewHolder) holder;
            viewholder.tvTitle.setText(mList.get(position).getTitle());
        }
        if (holder instanceof FeeItemDTOViewHolder) {
            FeeItemDTOViewHolder viewHolder = (FeeItemDTOViewHolder) holder;

            viewHolder.tv_title.setText(mList.get(position).getTitle());
            GlideUtils.loadImage(mContext,mList.get(position).getIcon(),viewHolder.iv_icon);
            // A fully paid item shows its badge and the real amount; otherwise the badge is hidden
            // and the owed amount is shown. Visibility is set in both branches so a recycled
            // holder never carries the badge over.
            if (mList.get(position).getFullPay()) {
                viewHolder.iv_full_pay.setVisibility(View.VISIBLE);
                GlideUtils.loadImage(mContext, mList.get(position).getFullPayImg(), viewHolder.iv_full_pay);
                viewHolder.tv_money.setText(mList.get(position).getRealAmount());
            } else {
                viewHolder.iv_full_pay.setVisibility(View.GONE);
                viewHolder.tv_money.setText(mList.get(position).getOweAmount());
            }
            viewHolder.tv_time.setText(mList.get(position).getDaySpan());
            viewHolder.layout_estate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((clickListener != null)) {
                        // position is the adapter position at bind time, as captured by the click
                        // handler.
                        clickListener.onEstateClick(v, position);
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        int itemType = 0;
        // When items are present, the row type is the item's own type, so an item returning 1001
        // gets a title row.
        if (mList.size() > 0) {
            itemType = mList.get(position).getItemType();
            return itemType;
        }else {
            return super.getItemViewType(position);
        }
    }


    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        public TitleViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);

        }
    }


    public static class FeeItemDTOViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_icon;
        private TextView tv_title;
        private TextView tv_money;
        private ImageView iv_full_pay;
        private RelativeLayout layout_estate;
        private TextView tv_time;

        public FeeItemDTOViewHolder(View view) {
            super(view);
            iv_icon = view.findViewById(R.id.iv_icon);
            tv_title = view.findViewById(R.id.tv_title);
            tv_money = view.findViewById(R.id.tv_money);
            iv_full_pay = view.findViewById(R.id.iv_full_pay);
            layout_estate = view.findViewById(R.id.layout_estate);
            tv_time = view.findViewById(R.id.tv_time);
        }
    }

    /**
     * Receives taps on fee rows with the tapped row's index in the full list, counting title rows.
     */
    public interface OnEstateClickListener{
        void onEstateClick(View v, int position);
    }



}
