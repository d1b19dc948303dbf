/*
 * Shows one house's bill as a flat list that mixes three row kinds, chosen by each bean's item
 * type. Estate title rows carry a select-all box; fee rows carry an icon, title, amount, day span
 * and checkbox; "more" rows reveal extra fee rows. A tap toggles the checked flag on the bean
 * itself and reports it through OnBillByHouseListener. The adapter triggers no refresh of its own,
 * so the listener is what carries a change to other rows. Rows are hidden by shrinking their
 * layout params rather than being removed, so positions in mList never shift.
 */
package com.quadevio.aijiaxiaomei.ui.payment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.payment.bean.BaseCheckBean;
import com.quadevio.aijiaxiaomei.ui.payment.bean.CheckTitleBean;
import com.quadevio.aijiaxiaomei.ui.payment.bean.FeeItemDTO;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.ScreenUtils;

import java.util.List;

/**
 * @des 一个房屋订单
 */
public class BillByHouseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<BaseCheckBean> mList;
    private Context mContext;
    private OnBillByHouseListener onBillByHouseListener;

    public void setOnCheckChangeListener(OnBillByHouseListener onCheckChangeListener) {
        this.onBillByHouseListener = onCheckChangeListener;
    }

    public BillByHouseAdapter(List<BaseCheckBean> mList, Context mContext) {
        this.mList = mList;
        this.mContext = mContext;
    }

    public List<BaseCheckBean> getmList() {
        return mList;
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's item type doubles as the view type, so onCreateViewHolder inflates the layout
        // matching TYPE_TITLE, TYPE_NORMAL or TYPE_MORE.
        return mList.get(position).getItemType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case BaseCheckBean.TYPE_TITLE:
                view = layoutInflater.inflate(R.layout.layout_item_check_title, parent, false);
                return new BillByHouseAdapter.TitleViewHolder(view);
            case BaseCheckBean.TYPE_NORMAL:
                view = layoutInflater.inflate(R.layout.layout_item_fee_dto, parent, false);
                return new BillByHouseAdapter.NormalViewHolder(view);
            case BaseCheckBean.TYPE_MORE:
                view = layoutInflater.inflate(R.layout.layout_item_check_more, parent, false);
                return new BillByHouseAdapter.MoreViewHolder(view);
        }

        return null;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof BillByHouseAdapter.TitleViewHolder) {
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            if (mList.get(position).getItemType() == BaseCheckBean.TYPE_TITLE) {
                titleViewHolder.tv_estate_name.setText(((CheckTitleBean) mList.get(position)).getName());
            }
            // The bean is toggled from its own flag rather than read from the view. Because the
            // box is set from the bean on every bind, the two flip together and stay equal. The
            // callback passes 0 as the type of a title row.
            titleViewHolder.cb_select_item_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mList.get(position).setChecked(!mList.get(position).isChecked());
                    if (onBillByHouseListener != null) {
                        onBillByHouseListener.onCheckChange(position, 0, mList.get(position).isChecked());
                    }
                }
            });
            // Brings a recycled box in line with this row's bean.
            titleViewHolder.cb_select_item_all.setChecked(mList.get(position).isChecked());

        }
        if (holder instanceof BillByHouseAdapter.NormalViewHolder) {
            NormalViewHolder normalViewHolder = (NormalViewHolder) holder;
            if (mList.get(position).getItemType() == BaseCheckBean.TYPE_NORMAL) {
                normalViewHolder.tv_title.setText(((FeeItemDTO) mList.get(position)).getTitle());
                normalViewHolder.tv_money.setText(((FeeItemDTO) mList.get(position)).getOweAmount());
                GlideUtils.loadImage(mContext, ((FeeItemDTO) mList.get(position)).getIcon(), normalViewHolder.iv_icon);
            }
            // Rows flagged advanced get the suffix after the day span; for example, a span S shows
            // as "S(预缴)".
            if (!mList.get(position).isAdvanced()) {
                normalViewHolder.tv_time.setText(((FeeItemDTO) mList.get(position)).getDaySpan());
            } else {
                normalViewHolder.tv_time.setText(((FeeItemDTO) mList.get(position)).getDaySpan() + "(预缴)");
            }
            // Toggles the bean the same way as the title box, and the callback passes 1 as the
            // type of a fee row.
            normalViewHolder.cb_select_fee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mList.get(position).setChecked(!mList.get(position).isChecked());
                    if (onBillByHouseListener != null) {
                        onBillByHouseListener.onNormalCheckChange(position, 1, mList.get(position).isChecked());
                    }
                }
            });
            // Tapping the row body rather than the box reports a bill click with the row view and
            // its position.
            normalViewHolder.layout_fee_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onBillByHouseListener != null) {
                        onBillByHouseListener.onBillClick(view, position);
                    }
                }
            });
            normalViewHolder.cb_select_fee.setChecked(mList.get(position).isChecked());

            // A fee row is visible unless it belongs to the collapsed overflow: it shows when it
            // is not a more-item, or when it is one and showMore is set. For example, isMore true
            // with showMore false hides it, while isMore false shows it whatever showMore holds.
            if ((mList.get(position).isMore() && mList.get(position).isShowMore()) || !mList.get(position).isMore()) {
                setVisibility(true, normalViewHolder.layout_fee_item, 1);
            } else {
                setVisibility(false, normalViewHolder.layout_fee_item, 1);
            }

        }
        if (holder instanceof BillByHouseAdapter.MoreViewHolder) {
            MoreViewHolder moreViewHolder = (MoreViewHolder) holder;
            // Only the tapped more row's bean gets showMore. The fee rows it stands for are
            // untouched here and stay collapsed until the listener updates their beans and
            // refreshes the list.
            moreViewHolder.layout_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mList.get(position).setShowMore(true);
                    if (onBillByHouseListener != null) {
                        onBillByHouseListener.changeShowMore(true, position);
                    }
                }
            });
            // The more row hides itself once its own bean has showMore set.
            if (!mList.get(position).isShowMore()) {
                setVisibility(true, moreViewHolder.layout_more, 2);
            } else {
                setVisibility(false, moreViewHolder.layout_more, 2);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        private CheckBox cb_select_item_all;
        private TextView tv_estate_name;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            cb_select_item_all = itemView.findViewById(R.id.cb_select_item_all);
            tv_estate_name = itemView.findViewById(R.id.tv_estate_name);
        }
    }

    /**
     * Hides or shows an item through its layout params as well as its visibility, so a hidden item
     * takes no space in the list. A shown fee row (type 1) gets 60dp, a shown more row (type 2)
     * gets 40dp, and any other type keeps its current height; a hidden item gets 0 by 0. The
     * params are cast to RecyclerView.LayoutParams, so the view passed must be the item's root
     * view.
     */
    public void setVisibility(boolean visible, View view, int type) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        if (visible) {
            if (type == 1) {
                params.height = ScreenUtils.dip2px(mContext, 60);
            } else if (type == 2) {
                params.height = ScreenUtils.dip2px(mContext, 40);
            }
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
            params.height = 0;
            params.width = 0;
        }
        view.setLayoutParams(params);
    }

    public static class NormalViewHolder extends RecyclerView.ViewHolder {
        private CheckBox cb_select_fee;
        private ImageView iv_icon;
        private TextView tv_title;
        private TextView tv_money;
        private TextView tv_time;
        private RelativeLayout layout_fee_item;

        public NormalViewHolder(@NonNull View itemView) {
            super(itemView);
            cb_select_fee = itemView.findViewById(R.id.cb_select_fee);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_money = itemView.findViewById(R.id.tv_money);
            layout_fee_item = itemView.findViewById(R.id.layout_fee_item);
            tv_time = itemView.findViewById(R.id.tv_time);
        }
    }

    public static class MoreViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layout_more;

        public MoreViewHolder(@NonNull View itemView) {
            super(itemView);
            layout_more = itemView.findViewById(R.id.layout_more);
        }
    }

    /**
     * Callbacks for the adapter's taps. In onCheckChange and onNormalCheckChange the type argument
     * is 0 for a title row and 1 for a fee row, and the flag is the bean's new checked state.
     */
    public interface OnBillByHouseListener {

        void onCheckChange(int position, int type, boolean isCheck);

        void onNormalCheckChange(int position, int type, boolean isCheck);

        void changeShowMore(boolean isMore, int position);

        void onBillClick(View view, int position);
    }


}
