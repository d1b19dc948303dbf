/*
 * Binds each item of a payment sub-detail group to a row with title and amount. The list comes
 * from the constructor and is read directly on every bind. Null text becomes an empty string and a
 * null list gives zero rows.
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
import com.quadevio.aijiaxiaomei.ui.payment.view.NumberUtils;

import java.util.List;

/**
 * 缴费详情一组分项里的每一笔 (嵌在 BPaymentSubDetailDTOAdapter 的行内): 名称和金额
 */
public class BSubDetailItemDTOAdapter extends RecyclerView.Adapter<BSubDetailItemDTOAdapter.ViewHolder> {
    /**
     * Kept by reference and never replaced, so rows change only if the caller mutates this list
     * and notifies the adapter.
     */
    private List<BPaymentSubDetailDTO.BSubDetailItemDTO> mData;

    public BSubDetailItemDTOAdapter(List<BPaymentSubDetailDTO.BSubDetailItemDTO> mData) {
        this.mData = mData;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_bsub_detail_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Position is always below getItemCount, so mData is non-null here.
        BPaymentSubDetailDTO.BSubDetailItemDTO item = mData.get(position);
        // Null is shown as an empty string so a recycled row does not keep the previous item's
        // text.
        holder.tv_title.setText(item.getTitle() != null ? item.getTitle() : "");
        // Non-null amounts are formatted through NumberUtils.saveNumbser; a null amount leaves the
        // field blank.
        holder.tv_amount.setText(item.getAmount() != null ? NumberUtils.saveNumbser(item.getAmount()) : "");
    }

    /**
     * 服务器没有返回 items 时为 null, 显示为空
     */
    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private TextView tv_amount;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_amount = itemView.findViewById(R.id.tv_amount);
        }
    }
}
