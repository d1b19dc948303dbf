/*
 * Binds each BillCommonDTO of a bill detail to a row with title and value, reading the
 * constructor's list directly. A null title or value becomes an empty string.
 */
package com.quadevio.aijiaxiaomei.ui.payment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.payment.bean.BillCommonDTO;

import java.util.List;

/**
 * 账单详情的明细行: 每行显示名称和值
 */
public class ChargeOrderDetailAdapter extends RecyclerView.Adapter<ChargeOrderDetailAdapter.ViewHolder> {
    private List<BillCommonDTO> mData;

    /**
     * The list must not be null, because getItemCount reads its size without a check.
     */
    public ChargeOrderDetailAdapter(List<BillCommonDTO> mData) {
        this.mData = mData;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_charge_order_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BillCommonDTO dto = mData.get(position);
        // Empty strings replace nulls so recycled rows never show an earlier bill's text.
        holder.tv_title.setText(dto.getTitle() != null ? dto.getTitle() : "");
        holder.tv_value.setText(dto.getValue() != null ? dto.getValue() : "");
    }

    @Override
    public int getItemCount() {
        // Throws if the adapter was built with a null list.
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private TextView tv_value;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_value = itemView.findViewById(R.id.tv_value);
        }
    }
}
