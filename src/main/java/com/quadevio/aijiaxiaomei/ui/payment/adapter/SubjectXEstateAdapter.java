/*
 * Lists bill entries for display only, one row per BillXubXeBean showing its title, its owed
 * amount and its estate name. It has no click handling and keeps no state beyond the list and
 * context it is given.
 */
package com.quadevio.aijiaxiaomei.ui.payment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.payment.bean.BillXubXeBean;
import com.quadevio.aijiaxiaomei.ui.payment.view.NumberUtils;

import java.util.List;

public class SubjectXEstateAdapter extends RecyclerView.Adapter<SubjectXEstateAdapter.ViewHolder>{
    private Context mContext;
    private List<BillXubXeBean> mData;

    public SubjectXEstateAdapter(List<BillXubXeBean> mData, Context mContext) {
        this.mData = mData;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_charge_select,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tv_charge_type.setText(mData.get(position).getTitle());
        // The owed amount string goes through NumberUtils.saveNumbser, and the result is prefixed
        // with ¥.
        holder.tv_total_charge.setText("¥"+ NumberUtils.saveNumbser(mData.get(position).getOweAmount()));
        holder.tv_time_charge.setText(mData.get(position).getEstateName());

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Holds the three text views found in layout_item_charge_select, looked up once per inflated
     * row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {


        private TextView tv_charge_type;
        private TextView tv_total_charge;
        private TextView tv_time_charge;

        public ViewHolder(View view) {
            super(view);
            tv_charge_type = view.findViewById(R.id.tv_charge_type);
            tv_total_charge = view.findViewById(R.id.tv_total_charge);
            tv_time_charge = view.findViewById(R.id.tv_time_charge);

        }
    }
}
