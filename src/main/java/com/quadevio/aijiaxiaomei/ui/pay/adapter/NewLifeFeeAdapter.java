/*
 * Shows a bill list of header, item and separator rows, where headers and items carry check boxes
 * for choosing what to pay. getItemViewType maps each entity's type to one of three layouts.
 * getView inflates or reuses a row of that type and binds it through a holder stored in the view
 * tag. A click never changes the data itself: it reports the wanted state to the
 * OnClickSelectedListener, which must update the entities and call setData for the rows to redraw.
 * Tapping an item row opens PaymentLifeDetailActivity with that entity.
 */
package com.quadevio.aijiaxiaomei.ui.pay.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.data.entitys.pay.BillPackOfProductListEntity;
import com.quadevio.aijiaxiaomei.ui.pay.PaymentLifeDetailActivity;
import com.quadevio.aijiaxiaomei.util.MoneyUtils;

import java.util.List;

public class NewLifeFeeAdapter extends BaseAdapter {

    private List<BillPackOfProductListEntity> mDataList;
    private Context mContext;
    /**
     * Must be set through setOnChooseListener before any check box is tapped, because the click
     * handlers call it directly.
     */
    private OnClickSelectedListener mListener;

    /**
     * View type codes equal to the entity type values 1, 0 and 2. They must stay within 0 to 2
     * because getViewTypeCount returns 3.
     */
    int type_head = 1;
    int type_body = 0;
    int type_bottom = 2;

    public NewLifeFeeAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<BillPackOfProductListEntity> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    public void setOnChooseListener(OnClickSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {//返回数组的长度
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
        // Declaring three types makes the ListView hand getView only recycled views of the same
        // type, which the tag casts in getView depend on.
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
            // Unknown entity types fall back to a body row; for example, type 5 is drawn like type
            // 0.
            return type_body;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        final BillPackOfProductListEntity entity = mDataList.get(position);
        // A new row has its holder created, bound and stored as the tag; separator rows (case 2)
        // get no holder and no content.
        if (convertView == null) {
            switch (type) {
                case 0:
                    convertView = View.inflate(mContext, R.layout.charge_item_body_layout, null);
                    ViewHolderBody viewHolderBody = new ViewHolderBody(convertView);
                    viewHolderBody.bindView(entity);
                    convertView.setTag(viewHolderBody);
                    break;
                case 1:
                    convertView = View.inflate(mContext, R.layout.charge_item_title_layout, null);
                    ViewHolderHeader viewHolderHeader = new ViewHolderHeader(convertView);
                    viewHolderHeader.bindView(entity);
                    convertView.setTag(viewHolderHeader);
                    break;
                case 2:
                    convertView = View.inflate(mContext, R.layout.layout_10dp_line, null);
                    break;
            }
        } else {
            // A reused row already has the right layout and holder, so only the current entity's
            // data is bound again.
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

        private final CheckBox cb;
        private final TextView tvMoney;
        private final RelativeLayout rlbody;

        public ViewHolderBody(View convertView) {
            cb = (CheckBox) convertView.findViewById(R.id.cb_body_item);
            tvMoney = (TextView) convertView.findViewById(R.id.tv_body_money);
            rlbody = (RelativeLayout) convertView.findViewById(R.id.rl_life_fee_body);
        }

        public void bindView(final BillPackOfProductListEntity entity) {
            cb.setText(entity.getTitle());
            tvMoney.setText(MoneyUtils.convert2Money(entity.getMoney()));
            // A collection flag of 1 draws the title and amount in red, and anything else in the
            // normal dark color. Both branches set a color because the row may be recycled from
            // the other case.
            if (entity.getCollectionFlag() == 1) {
                cb.setTextColor(mContext.getResources().getColor(R.color.red));
                tvMoney.setTextColor(mContext.getResources().getColor(R.color.red));
            } else {
                cb.setTextColor(mContext.getResources().getColor(R.color.black_3));
                tvMoney.setTextColor(mContext.getResources().getColor(R.color.black_3));
            }
            // The checked state is read from the entity on every bind, so a recycled row never
            // keeps another entity's tick.
            if (entity.isSelected()) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
            // A new listener is set on every bind so it always refers to the entity now shown. It
            // passes the inverse of the stored selection as the wanted state.
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onSelectedItem(entity, !entity.isSelected());
                }
            });
            // Tapping the body row opens the detail screen, passing this entity as the extra named
            // entity.
            rlbody.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PaymentLifeDetailActivity.class);
                    intent.putExtra("entity", entity);
                    mContext.startActivity(intent);
                }
            });
        }

    }

    public class ViewHolderHeader {


        private final CheckBox cb;

        public ViewHolderHeader(View convertView) {
            cb = (CheckBox) convertView.findViewById(R.id.cb_check_all_item);
        }

        public void bindView(final BillPackOfProductListEntity entity) {
            // Header rows show the parent title, not the item title.
            cb.setText(entity.getParentTitle());
            if (entity.isSelected()) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks to select or clear every item of this header's fee type; the wanted
                    // state is the inverse of the header's own selection.
                    mListener.onSelectedAll(entity.getFeeType(), !entity.isSelected());
                }
            });
        }

    }

    /**
     * Callback for check box clicks. Implementers receive the requested state and are responsible
     * for applying it to the data.
     */
    public interface OnClickSelectedListener {
        public void onSelectedItem(BillPackOfProductListEntity entity, boolean check);

        public void onSelectedAll(int feeType, boolean check);
    }

}
