/*
 * Feeds a ListView with three kinds of row. Position 0 shows one amount string, position 1 shows a
 * notice text, and each later position shows one PrePayment record as a time/value pair. Callers
 * pass all three inputs together through setData, which triggers a redraw. getItemViewType maps a
 * position to its row kind, and getView uses that kind both to choose the layout for a new view
 * and to know which holder class sits in a recycled view's tag.
 */
package com.quadevio.aijiaxiaomei.ui.pay.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.data.entitys.pay.PrePayment;

import java.util.ArrayList;

public class PrePaymentAdapter extends BaseAdapter {

    /**
     * Row-kind ids returned by getItemViewType; ListView recycling needs them to stay within 0 to
     * getViewTypeCount() - 1, which is 0 to 2 here.
     */
    private static final int typeAmuont = 0;
    private static final int typeTip = 1;
    private static final int typeData = 2;
    private String amount;
    private String logText;
    private ArrayList<PrePayment> mData;
    private Context mContext;

    public PrePaymentAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the list and both header strings in one call, then notifies the view so getCount
     * and getView run again with the new values.
     */
    public void setData(ArrayList<PrePayment> data, String amount, String text) {
        this.mData = data;
        this.amount = amount;
        this.logText = text;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Two header rows come before the records, so 3 records give 5 rows, and position 4 reads
        // mData.get(2). With no list yet, only the amount row is counted.
        return mData == null ? 1 : mData.size()+2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return typeAmuont;
        }else  if(position == 1){
            return typeTip;
        }else {
            return typeData;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AmountHolder holderAmount = null;
        LoginTextHolder holderLogText = null;
        ListHolder holder = null;
        // The same type both picks the layout for a fresh view and picks the cast of a recycled
        // view's tag; ListView only passes back a convertView built for the same type, so each
        // cast matches.
        int itemViewType = getItemViewType(position);
        if (convertView == null) {
            if (itemViewType == typeAmuont) {
                convertView = View.inflate(mContext, R.layout.item_prepayment_amount, null);
                holderAmount = new AmountHolder();
                holderAmount.mTvAmount = (TextView) convertView.findViewById(R.id.tv_amount);
                convertView.setTag(holderAmount);
            } else if(itemViewType == typeTip){
                convertView = View.inflate(mContext, R.layout.item_prepayment_tip, null);
                holderLogText = new LoginTextHolder();
                holderLogText.loginText = (TextView) convertView.findViewById(R.id.tv_notice);
                convertView.setTag(holderLogText);
            }else if(itemViewType == typeData){
                convertView = View.inflate(mContext, R.layout.kv_list_item_view_money, null);
                // ListHolder tags the view with itself inside its constructor, while the other two
                // holders are tagged here.
                holder = new ListHolder(convertView);
            }

        } else {
            if (itemViewType == typeAmuont) {
                holderAmount = (AmountHolder) convertView.getTag();
            }else if(itemViewType == typeTip ){
                holderLogText = (LoginTextHolder) convertView.getTag();
            }else if(itemViewType == typeData){
                holder = (ListHolder) convertView.getTag();
            }
        }

        switch (itemViewType){
            case typeAmuont:
                holderAmount.mTvAmount.setText(amount);
                break;
            case typeTip:
                holderLogText.loginText.setText(logText);
                break;
            case typeData:
                // Subtracts the two header rows to turn the list position into a record index.
                PrePayment prePayment = mData.get(position - 2);
                holder.mTvKey.setText(prePayment.getTime());
                holder.mTvKey.setTextColor(Color.parseColor("#C3C3C3"));
                holder.mTvValue.setText(prePayment.getAmount());
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * Holds the key and value TextViews of a record row so getView does not repeat findViewById on
     * recycled rows.
     */
    public class ListHolder {
        private final TextView mTvKey;
        private final TextView mTvValue;

        public ListHolder(View convertView) {
            mTvKey = (TextView) convertView.findViewById(R.id.tv_key);
            mTvValue = (TextView) convertView.findViewById(R.id.tv_value);
            convertView.setTag(this);
        }
    }
    
    public class AmountHolder{
        TextView mTvAmount;
    }
    public class LoginTextHolder{
        TextView loginText;
    }
}
