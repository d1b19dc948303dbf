/*
 * Lists the subject and charge-object pairs being submitted for payment, one row each with the
 * subject name, the charge object text and the owed amount. It is display-only: no listener is
 * attached, and the list is read as given.
 */
package com.quadevio.aijiaxiaomei.ui.payment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.payment.bean.ConfirmToPaySubjectXObjectDTO;

import java.util.List;

public class SubmitChangeAdpter  extends RecyclerView.Adapter<SubmitChangeAdpter.ViewHolder>{
    private Context mContext;
    private List<ConfirmToPaySubjectXObjectDTO> mData;

    public SubmitChangeAdpter(List<ConfirmToPaySubjectXObjectDTO> mData, Context mContext) {
        this.mData = mData;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_charge_type,parent ,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.charge_type.setText(mData.get(position).getSubjectName());
        holder.charge_address.setText(mData.get(position).getChargeObjectText());
        // The owed amount appears twice: bare in charge_number, and after the label 小计: in
        // tv_total_small. Unlike the other adapters here, it is not passed through NumberUtils and
        // gets no ¥ sign.
        holder.charge_number.setText(mData.get(position).getOweAmount());
        holder.tv_total_small.setText("小计:"+mData.get(position).getOweAmount());

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView charge_type;
        private TextView charge_number;
        private TextView charge_address;
        private RelativeLayout layout_coupon;
        private RelativeLayout relative_balance;
        private CheckBox cb_balance;
        private TextView tv_total_small;

        /**
         * Each id must exist in layout_item_charge_type, because findViewById returns null for a
         * missing one and binding that view would then fail.
         */
        public ViewHolder(View view) {
            super(view);
            charge_type = view.findViewById(R.id.charge_type);
            charge_number = view.findViewById(R.id.charge_number);
            charge_address = view.findViewById(R.id.charge_address);
            layout_coupon = view.findViewById(R.id.layout_coupon);
            relative_balance = view.findViewById(R.id.relative_balance);
            cb_balance = view.findViewById(R.id.cb_balance);
            tv_total_small = view.findViewById(R.id.tv_total_small);
        }
    }

}
