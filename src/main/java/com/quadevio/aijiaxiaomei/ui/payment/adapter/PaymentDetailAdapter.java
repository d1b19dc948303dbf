/*
 * Shows one card per bill group, with an icon, title, estate name, the total of the group's to-pay
 * units, and a nested two-column grid of those units. Each bind sums the unit amounts and builds a
 * fresh BillDetailItemAdapter for the grid. That adapter gets the card's index and the shared
 * OnBillClickListener, so a tap on a unit reports both the unit index and the card index.
 */
package com.quadevio.aijiaxiaomei.ui.payment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.payment.bean.BillByPayCostRuleDTO;
import com.quadevio.aijiaxiaomei.ui.payment.view.NumberUtils;
import com.quadevio.aijiaxiaomei.util.GlideUtils;

import java.util.List;

public class PaymentDetailAdapter extends RecyclerView.Adapter<PaymentDetailAdapter.ViewHolder>{
    private Context mContext;
    private List<BillByPayCostRuleDTO> mData;

    private BillDetailItemAdapter.OnBillClickListener listener;

    public PaymentDetailAdapter(List<BillByPayCostRuleDTO> mData, Context mContext,BillDetailItemAdapter.OnBillClickListener listener) {
        this.mData = mData;
        this.mContext = mContext;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_payment_detail,parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        GlideUtils.loadImage(mContext,mData.get(position).getSubjectIcon(),holder.iv_icon);
        holder.tv_address.setText(mData.get(position).getTitle());
        holder.tv_time.setText(mData.get(position).getEstateName());

        // Sum the amounts of all units still to be paid
        double amount = 0.0;
        // Each unit's payAmount is a string parsed with Double.valueOf, and a non-numeric value
        // throws NumberFormatException. For example, units "12.50" and "30" sum to 42.5, which is
        // shown as ¥ followed by saveNumbser("42.5").
        for (int i = 0; i < mData.get(position).getToPayUnitList().size(); i++) {
           String money = mData.get(position).getToPayUnitList().get(i).getPayAmount();
           amount += Double.valueOf(money);
        }
        holder.tv_total.setText("¥"+ NumberUtils.saveNumbser(String.valueOf(amount)));

        // A new layout manager and child adapter are set on every bind, since a recycled holder
        // may have shown another card's units before.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext,2);
        holder.detail_list.setLayoutManager(gridLayoutManager);
        // The card index is passed as the child adapter's parent position, and it comes back as
        // c_position in the click callback.
        BillDetailItemAdapter adapter = new BillDetailItemAdapter(mData.get(position).getToPayUnitList(),mContext,listener,position);

        holder.detail_list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_icon;
        private TextView tv_address;
        private TextView tv_time;
        private RecyclerView detail_list;
        private TextView tv_total;

        public ViewHolder(View view) {
            super(view);
            iv_icon = view.findViewById(R.id.iv_icon);
            tv_address = view.findViewById(R.id.tv_address);
            tv_time = view.findViewById(R.id.tv_time);
            detail_list = view.findViewById(R.id.detail_list);
            tv_total = view.findViewById(R.id.tv_total);
        }
    }

}
