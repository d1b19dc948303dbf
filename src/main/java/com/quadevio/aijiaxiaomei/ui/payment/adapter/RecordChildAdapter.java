/*
 * Shows the payments of one record group, each with a title, a payment name, money, a pay-way
 * icon, up to two tag icons, and an optional fully-paid image that also dims the row background.
 * One instance is created for each parent row with that row's index, and its click listener is set
 * afterwards through setOnChildClickListener. A tap passes the payment index and the parent index.
 */
package com.quadevio.aijiaxiaomei.ui.payment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.payment.bean.PaymentItemBean;
import com.quadevio.aijiaxiaomei.util.GlideUtils;

import java.util.List;

public class RecordChildAdapter extends RecyclerView.Adapter<RecordChildAdapter.ViewHolder> {
    /**
     * This field is optional and is read when a row is tapped, so setting it after binding still
     * takes effect.
     */
    private OnChildClickListener mListenter;
    private List<PaymentItemBean> mData;
    private Context mContext;
    /**
     * Parent row index, returned as c_position on every click.
     */
    private int mPosition;
    public void setOnChildClickListener(OnChildClickListener listener){
        this.mListenter = listener;
    }

    public RecordChildAdapter(List<PaymentItemBean> mData, Context mContext,int position) {
        this.mData = mData;
        this.mContext = mContext;
        this.mPosition = position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_record_child,parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder,final int position) {
        holder.tv_type.setText(mData.get(position).getTitle());
        holder.tv_type_value.setText(mData.get(position).getPaymentPaidName());
        holder.tv_money.setText(mData.get(position).getMoney());

        // Up to two tag icons: receipt first, acquittance second
        String[] info = mData.get(position).getInfoIcon();
        // A null or empty array hides both tags. One entry shows only the receipt tag and hides
        // the acquittance tag. Two entries load index 0 into the receipt tag and index 1 into the
        // acquittance tag.
        if (info != null && info.length != 0) {
            if (mData.get(position).getInfoIcon().length==1){
                holder.iv_tag_receipt.setVisibility(View.VISIBLE);
                GlideUtils.loadImage(mContext,mData.get(position).getInfoIcon()[0],holder.iv_tag_receipt);
                holder.iv_tag_acquittance.setVisibility(View.GONE);

            }else if (mData.get(position).getInfoIcon().length==2){
                holder.iv_tag_receipt.setVisibility(View.VISIBLE);
                GlideUtils.loadImage(mContext,mData.get(position).getInfoIcon()[0],holder.iv_tag_receipt);
                holder.iv_tag_acquittance.setVisibility(View.VISIBLE);
                GlideUtils.loadImage(mContext,mData.get(position).getInfoIcon()[1],holder.iv_tag_acquittance);
            }
        } else {
            holder.iv_tag_receipt.setVisibility(View.GONE);
            holder.iv_tag_acquittance.setVisibility(View.GONE);
        }

        // The pay-way icon is loaded for every row, and its visibility is never changed.
        GlideUtils.loadImage(mContext,mData.get(position).getPayWayNameIcon(),holder.iv_pay_type);

        // A non-empty img string is shown as a badge and switches the row background to black_20.
        // Otherwise the badge is hidden and the background reset to white. Both branches set both
        // values because holders are reused across rows.
        if (mData.get(position).getImg() != null && !TextUtils.isEmpty(mData.get(position).getImg())) {
            holder.iv_full_pay.setVisibility(View.VISIBLE);
            GlideUtils.loadImage(mContext, mData.get(position).getImg(), holder.iv_full_pay);
            holder.layout_record_child.setBackgroundColor(mContext.getResources().getColor(R.color.black_20));
        } else {
            holder.iv_full_pay.setVisibility(View.GONE);
            holder.layout_record_child.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }

        holder.layout_record_child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListenter != null) {
                    mListenter.onChildClick(view,position,mPosition);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_type_value;
        private TextView tv_type;
        private TextView tv_money;
        private ImageView iv_pay_type;
        private ImageView iv_tag_receipt;
        private ImageView iv_tag_acquittance;
        private ImageView iv_full_pay;
        private RelativeLayout layout_record_child;


        public ViewHolder(View view) {
            super(view);
            tv_type_value = view.findViewById(R.id.tv_type_value);
            tv_type = view.findViewById(R.id.tv_type);
            tv_money = view.findViewById(R.id.tv_money);
            iv_pay_type = view.findViewById(R.id.iv_pay_type);
            iv_tag_receipt = view.findViewById(R.id.iv_tag_receipt);
            iv_tag_acquittance = view.findViewById(R.id.iv_tag_acquittance);
            iv_full_pay = view.findViewById(R.id.iv_full_pay);
            layout_record_child = view.findViewById(R.id.layout_record_child);
        }
    }

    /**
     * Callback for a tapped payment: position is its index in this child list, and c_position is
     * the parent row index.
     */
    public interface OnChildClickListener {
        void onChildClick(View v, int position, int c_position);
    }
}
