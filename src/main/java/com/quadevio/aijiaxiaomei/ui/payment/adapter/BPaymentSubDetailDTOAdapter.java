/*
 * Binds a list of payment sub-details. Each row shows its subject and entity and nests a second
 * RecyclerView, whose rows come from that entry's items through BSubDetailItemDTOAdapter. The
 * outer list reads the list given to the constructor directly, so what it shows is that list as it
 * stands at bind time.
 */
package com.quadevio.aijiaxiaomei.ui.payment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.payment.bean.BPaymentSubDetailDTO;

import java.util.List;

public class BPaymentSubDetailDTOAdapter extends RecyclerView.Adapter<BPaymentSubDetailDTOAdapter.ViewHolder> {
    private List<BPaymentSubDetailDTO> mData;

    public BPaymentSubDetailDTOAdapter(List<BPaymentSubDetailDTO> mData) {
        this.mData = mData;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_bpayment_sub_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv_address.setText(mData.get(position).getSubject());
        holder.payment_name.setText(mData.get(position).getEntity());
        // A fresh inner adapter is built on every bind, so a recycled holder never keeps the items
        // of the row it showed before.
        BSubDetailItemDTOAdapter BSubDetailItemDTOAdapter = new BSubDetailItemDTOAdapter(mData.get(position).getItems());
        holder.bsub_detail_list.setAdapter(BSubDetailItemDTOAdapter);
        BSubDetailItemDTOAdapter.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Counts straight from the shared list; whoever changes that list must notify this adapter
        // so the count and the rows agree.
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_address;
        private TextView payment_name;
        private RecyclerView bsub_detail_list;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_address = itemView.findViewById(R.id.tv_address);
            payment_name = itemView.findViewById(R.id.payment_name);
            bsub_detail_list = itemView.findViewById(R.id.bsub_detail_list);
        }
    }
}
