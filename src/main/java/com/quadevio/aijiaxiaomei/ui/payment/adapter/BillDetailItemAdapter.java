/*
 * Shows the to-pay units of one bill group as a grid of cells, each with a title, an amount and,
 * for fully paid units, a badge image. One instance is built for each parent row and is given that
 * row's index. A tap on a cell therefore reports both the cell index and the parent index to a
 * shared OnBillClickListener.
 */
package com.quadevio.aijiaxiaomei.ui.payment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.payment.bean.ItemDTO;
import com.quadevio.aijiaxiaomei.ui.payment.view.NumberUtils;
import com.quadevio.aijiaxiaomei.util.GlideUtils;

import java.util.List;

public class BillDetailItemAdapter extends RecyclerView.Adapter<BillDetailItemAdapter.ViewHolder>{
    private Context mContext;
    private List<ItemDTO> mData;

    private OnBillClickListener mListener;
    /**
     * Index of the parent row this list belongs to. It is handed back unchanged as c_position on
     * every click so the listener can find the cell's group.
     */
    private int mPosition;
    public BillDetailItemAdapter(List<ItemDTO> mData, Context mContext, OnBillClickListener listener,int position) {
        this.mData = mData;
        this.mContext = mContext;
        this.mListener = listener;
        this.mPosition = position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_payment_itemdto,parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tv_day_pan.setText(mData.get(position).getTitle());
        // The amount string goes through NumberUtils.saveNumbser before display, and no currency
        // sign is added here.
        holder.tv_amount.setText(NumberUtils.saveNumbser(mData.get(position).getPayAmount()));

        Boolean fullPay = mData.get(position).isFullPay();
        // Both branches set the text colour and the badge because holders are reused. If the else
        // branch did not clear the image, a cell reused for a unit that is not fully paid would
        // keep the previous unit's badge.
        if (fullPay){
            holder.tv_amount.setTextColor(mContext.getResources().getColor(R.color.gray_base));
            String fullPayImg = mData.get(position).getFullPayImg();
            GlideUtils.loadImage(mContext,fullPayImg,holder.iv_full_pay);
        }else {
            holder.tv_amount.setTextColor(mContext.getResources().getColor(R.color.base_blue));
            holder.iv_full_pay.setImageDrawable(null);
        }

        holder.layout_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener, taps do nothing.
                if (mListener != null) {
                    mListener.onBillClick(view,position,mPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_day_pan;
        private TextView tv_amount;
        private ImageView iv_full_pay;
        private RelativeLayout layout_item;

        public ViewHolder(View view) {
            super(view);
            tv_amount = view.findViewById(R.id.tv_amount);
            tv_day_pan = view.findViewById(R.id.tv_day_pan);
            iv_full_pay = view.findViewById(R.id.iv_full_pay);
            layout_item = view.findViewById(R.id.layout_item);
        }
    }

    /**
     * Callback for taps on a cell: position is the cell index within the group, and c_position is
     * the parent row index given to the constructor.
     */
    public interface OnBillClickListener {
        void onBillClick(View v, int position, int c_position);
    }


}
