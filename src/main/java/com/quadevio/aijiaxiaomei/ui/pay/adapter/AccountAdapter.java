/*
 * Lists account entries, using a fixed rule layout for entries of type 1 and a title-and-amount
 * row for every other entry. setData swaps in a new list and refreshes the view. getView reuses a
 * recycled row only when it carries a ViewHolder tag, and colors each row from the entity.
 */
package com.quadevio.aijiaxiaomei.ui.pay.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.data.entitys.pay.AccountEntity;

import java.util.List;

public class AccountAdapter extends BaseAdapter {

    private List<AccountEntity> mOrderList;
    private Context mContext;
    public AccountAdapter(Context context, List<AccountEntity> orderList){
        mOrderList = orderList;
        mContext = context;

    }

    public void setData(List<AccountEntity> orderList){
        mOrderList = orderList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {//返回数组的长度
        // A null list counts as empty, so the adapter can be used before data arrives.
        return mOrderList == null ? 0 : mOrderList.size();
    }

    @Override
    public AccountEntity getItem(int position) {//根据位子返回对象
        return mOrderList.get(position);
    }

    @Override
    public long getItemId(int position) {//返回对象的位置
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        AccountEntity entity = mOrderList.get(position);

        // Type 1 rows are inflated fresh each time and carry no ViewHolder, so they are never
        // reused and never bound to the entity.
        if (entity.type == 1) {
            return LayoutInflater.from(mContext).inflate(R.layout.user_bill_item_rule_layout, null);
        }

        ViewHolder holder;
        // No extra view types are declared, so a recycled view may be a rule row; the instanceof
        // test makes such a view get replaced rather than cast.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_myaccount, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bindView(entity);
        return convertView;
    }

    public class ViewHolder {

        TextView mTitle;
        TextView mMoney;

        public ViewHolder(View view) {
            // Tagging the row with its holder lets getView find the holder again when the row is
            // recycled.
            view.setTag(this);
            mTitle = (TextView) view.findViewById(R.id.tv_title);
            mMoney = (TextView) view.findViewById(R.id.tv_money);
        }

        public void bindView(AccountEntity item) {
            mTitle.setText(item.title);
            mMoney.setText(item.moneyText);
            // allTextColor must be a string that Color.parseColor accepts, such as #RRGGBB, or
            // this call throws.
            mMoney.setTextColor(Color.parseColor(item.allTextColor));
            mTitle.setTextColor(Color.parseColor(item.allTextColor));
        }

    }
}
