/*
 * Shows a bill list read-only as detail rows: headers with a title and a formatted total, body
 * rows as title-and-amount pairs, and blank separators. Entity types map to the three layouts the
 * same way as in the selectable fee list. getView inflates or reuses a row of the matching type
 * and binds it through a holder stored in the view tag. None of these rows reacts to clicks.
 */
package com.quadevio.aijiaxiaomei.ui.pay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.data.entitys.pay.BillPackOfProductListEntity;
import com.quadevio.aijiaxiaomei.util.MoneyUtils;

import java.util.List;

public class NewLifeFeeDetailAdapter extends BaseAdapter {

    private List<BillPackOfProductListEntity> mDataList;
    private Context mContext;

    /**
     * The codes equal the entity type values and must stay below the 3 returned by
     * getViewTypeCount.
     */
    int type_head = 1;
    int type_body = 0;
    int type_bottom = 2;

    public NewLifeFeeDetailAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<BillPackOfProductListEntity> data) {
        mDataList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {//返回数组的长度
        // A null list counts as empty until setData supplies one.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public BillPackOfProductListEntity getItem(int position) {//根据位子返回对象
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {//返回对象的位置
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Three types keep recycled views matched to their layout, so the tag casts in getView
        // hold.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int type = mDataList.get(position).getType();
        if (type == 0) {
            return type_body;
        } else if (type == 1) {
            return type_head;
        } else if (type == 2) {
            return type_bottom;
        } else {
            // Any other entity type is shown as a body row.
            return type_body;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        final BillPackOfProductListEntity entity = mDataList.get(position);
        // New rows are inflated, bound and tagged with their holder; the separator (case 2) gets
        // neither a holder nor a binding.
        if (convertView == null) {
            switch (type) {
                case 0:
                    convertView = View.inflate(mContext, R.layout.kv_list_item_view, null);
                    ViewHolderBody viewHolderBody = new ViewHolderBody(convertView);
                    viewHolderBody.bindView(entity);
                    convertView.setTag(viewHolderBody);
                    break;
                case 1:
                    convertView = View.inflate(mContext, R.layout.charge_detail_item_title_layout, null);
                    ViewHolderHeader viewHolderHeader = new ViewHolderHeader(convertView);
                    viewHolderHeader.bindView(entity);
                    convertView.setTag(viewHolderHeader);
                    break;
                case 2:
                    convertView = View.inflate(mContext, R.layout.layout_10dp_line, null);
                    break;
            }
        } else {
            // Reused rows keep their holder and only have the current entity's values bound again.
            switch (type) {
                case 0:
                    ViewHolderBody viewHolderBody = (ViewHolderBody) convertView.getTag();
                    viewHolderBody.bindView(entity);
                    break;
                case 1:
                    ViewHolderHeader viewHolderHeader = (ViewHolderHeader) convertView.getTag();
                    viewHolderHeader.bindView(entity);
                    break;
                case 2:
                    break;
            }
        }
        return convertView;
    }


    public class ViewHolderBody {


        private final TextView tv_key;
        private final TextView tv_value;

        public ViewHolderBody(View convertView) {
            tv_key = (TextView) convertView.findViewById(R.id.tv_key);
            tv_value = (TextView) convertView.findViewById(R.id.tv_value);
        }

        public void bindView(final BillPackOfProductListEntity entity) {
            tv_key.setText(entity.getTitle());
            tv_value.setText(MoneyUtils.convert2Money(entity.getMoney()));
            // A flag of 1 turns both key and value red. The else branch resets the color, because
            // the row may be recycled from a red one.
            if (entity.getCollectionFlag() == 1) {
                tv_key.setTextColor(mContext.getResources().getColor(R.color.red));
                tv_value.setTextColor(mContext.getResources().getColor(R.color.red));
            } else {
                tv_key.setTextColor(mContext.getResources().getColor(R.color.black_3));
                tv_value.setTextColor(mContext.getResources().getColor(R.color.black_3));
            }
        }

    }

    public class ViewHolderHeader {


        private final TextView tvTitle;
        private final TextView tvMoney;

        public ViewHolderHeader(View convertView) {
            tvTitle = (TextView) convertView.findViewById(R.id.tv_detail_title);
            tvMoney = (TextView) convertView.findViewById(R.id.tv_detail_total_money);
        }

        public void bindView(final BillPackOfProductListEntity entity) {
            tvTitle.setText(entity.getTitle());
            // The amount is formatted first and then substituted into the string_total_money
            // resource as its format argument.
            tvMoney.setText(String.format(mContext.getResources().getString(R.string.string_total_money),MoneyUtils.convert2Money(entity.getMoney())));
        }

    }


}
