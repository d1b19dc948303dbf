/*
 * Shows payment records grouped by day, each row having a day, a money text and a nested list of
 * that day's payments. On bind it creates a RecordChildAdapter over the day's payment list and
 * passes it the row index and the listener this adapter was given. A tap on a payment therefore
 * reports both the payment index and the day's row index.
 */
package com.quadevio.aijiaxiaomei.ui.payment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.payment.bean.PaymentDataBean;
import com.quadevio.aijiaxiaomei.ui.payment.view.RecyclerViewItemDecoration;

import java.util.List;

public class PaymentRecordAdapter extends RecyclerView.Adapter<PaymentRecordAdapter.ViewHolder>{
    private Context mContext;
    private List<PaymentDataBean> paymentDataBeans;
    private RecordChildAdapter.OnChildClickListener mListener;


    public PaymentRecordAdapter(Context mContext, List<PaymentDataBean> paymentDataBeans, RecordChildAdapter.OnChildClickListener listener) {
        this.mContext = mContext;
        this.paymentDataBeans = paymentDataBeans;
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_record,parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tv_time.setText(paymentDataBeans.get(position).getDay());
        // Day and money texts are shown exactly as the bean returns them, with no formatting.
        holder.tv_money.setText(paymentDataBeans.get(position).getMoney());

        // A new child adapter on each bind replaces whatever a recycled holder showed before, and
        // the row index becomes the child's parent position.
        RecordChildAdapter adapter = new RecordChildAdapter(paymentDataBeans.get(position).getPaymentList(), mContext,position);
        adapter.setOnChildClickListener(mListener);
        holder.recycler_view.setAdapter(adapter);
        holder.recycler_view.addItemDecoration(new RecyclerViewItemDecoration(1));
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return paymentDataBeans.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView recycler_view;
        private TextView tv_time;
        private TextView tv_money;

        public ViewHolder(View view) {
            super(view);
            recycler_view = view.findViewById(R.id.recycler_view);
            tv_time = view.findViewById(R.id.tv_time);
            tv_money = view.findViewById(R.id.tv_money);
        }
    }

}
