/*
 * Lists the fee items for one estate, each with a checkbox, title, day span, owed amount and, when
 * it has sub-entries, a nested list built by SubjectXEstateAdapter. Check state lives in
 * booleanlist, one Boolean per row indexed by position, and starts all true. The checkbox writes
 * into that list, selectAll and unSelectAll overwrite it, and the click callback reports the row's
 * state plus whether every row is now checked. Construction also marks every to-pay unit as
 * selected, both those directly on each item and those under each sub-entry.
 */
package com.quadevio.aijiaxiaomei.ui.payment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.payment.bean.BillInfoDTO;
import com.quadevio.aijiaxiaomei.ui.payment.bean.BillXubXeBean;
import com.quadevio.aijiaxiaomei.ui.payment.bean.FeeItemDTO;
import com.quadevio.aijiaxiaomei.ui.payment.view.NumberUtils;
import com.quadevio.aijiaxiaomei.ui.payment.view.RecyclerViewItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * @des 一个小区一账单
 */
public class BillByEstateAdapter extends RecyclerView.Adapter<BillByEstateAdapter.ViewHolder> {

    /**
     * True when every entry of booleanlist was checked at the last checkbox click; it is
     * recomputed just before each click callback.
     */
    private boolean isAll = true;
    private List<FeeItemDTO> mData;
    private Context mContext;
    private CheckItemClick mListener;
    private BillByEstateAdapter.TitleItemClickListener titleItemClickListener;
    /**
     * Parallel to mData: entry i is the checked state of row i, so it must hold at least
     * mData.size() entries for initCheck and binding to index it.
     */
    private List<Boolean> booleanlist = new ArrayList<>();

    public List<FeeItemDTO> getmData() {
        return mData;
    }

    public void setTitleItemClickListener(BillByEstateAdapter.TitleItemClickListener titleItemClickListener) {
        this.titleItemClickListener = titleItemClickListener;
    }

    public void setMListener(BillByEstateAdapter.CheckItemClick mListener) {
        this.mListener = mListener;
    }

    public List<Boolean> getBooleanlist() {
        return booleanlist;
    }

    /**
     * Overwrites entries in place rather than rebuilding the list, so booleanlist must already
     * hold an entry for every row; addBoolist is what resizes it.
     */
    public void initCheck(boolean isCheck) {
        for (int i = 0; i < mData.size(); i++) {
            booleanlist.set(i, isCheck);
        }
    }

    public BillByEstateAdapter(List<FeeItemDTO> mData, Context mContext) {
        this.mData = mData;
        this.mContext = mContext;
        for (int i = 0; i < mData.size(); i++) {
            booleanlist.add(true);
        }
        // Every to-pay unit, first those on each item and then those under each of its
        // sub-entries, is flagged selected, in step with the all-true check list.
        for (int i = 0; i < mData.size(); i++) {
            for (int j = 0; j < mData.get(i).getToPayUnitList().size(); j++) {
                mData.get(i).getToPayUnitList().get(j).setSelected(true);
            }
        }

        for (int i = 0; i < mData.size(); i++) {
            for (int j = 0; j < mData.get(i).getSubXe().size(); j++) {
                for (int k = 0; k < mData.get(i).getSubXe().get(j).getToPayUnitList().size(); k++) {
                    mData.get(i).getSubXe().get(j).getToPayUnitList().get(k).setSelected(true);
                }
            }

        }

    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_select_charge, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Rebuilds the check list as j true entries whatever it held before. For example,
     * addBoolist(3) gives [true, true, true], so three rows read as checked.
     */
    public void addBoolist(int j) {
        booleanlist.clear();
        for (int i = 0; i < j; i++) {
            booleanlist.add(true);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.charge_type.setText(mData.get(position).getTitle());
        holder.charge_time.setText(mData.get(position).getDaySpan() != null ? mData.get(position).getDaySpan() : "");
        holder.tv_total.setText("¥" + NumberUtils.saveNumbser(mData.get(position).getOweAmount()));
        // The nested list is shown only for a non-null, non-empty subXe and is hidden otherwise,
        // so a recycled holder does not keep showing another row's sub-entries.
        holder.charge_list.setVisibility(mData.get(position).getSubXe() != null && mData.get(position).getSubXe().size() != 0 ? View.VISIBLE : View.GONE);
        if (mData.get(position).getSubXe() != null && mData.get(position).getSubXe().size() != 0) {
            SubjectXEstateAdapter subjectXEstateAdapter = new SubjectXEstateAdapter(mData.get(position).getSubXe(), mContext);
            // recycled holders already carry the decoration
            if (holder.charge_list.getItemDecorationCount() == 0) {
                holder.charge_list.addItemDecoration(new RecyclerViewItemDecoration(1));
            }
            holder.charge_list.setAdapter(subjectXEstateAdapter);
            subjectXEstateAdapter.notifyDataSetChanged();
        }
        // The listener is replaced before setChecked below, so syncing a recycled holder's box
        // writes into this row's slot and not into the slot of the row it showed before.
        holder.cb_item_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                booleanlist.set(position, isChecked);
            }
        });
        // A CheckBox toggles itself and fires onCheckedChanged before its click listener runs, so
        // booleanlist already holds the new state here. The scan stops at the first unchecked
        // entry: [true, false, true] ends with isAll false, while [true, true] ends with it true.
        holder.cb_item_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    for (int i = 0; i < booleanlist.size(); i++) {
                        if (!booleanlist.get(i)) {
                            isAll = false;
                            break;
                        } else {
                            isAll = true;
                        }
                    }
                    mListener.onItemCheckClick(view, position, booleanlist.get(position), isAll);
                }
            }
        });

        holder.cb_item_select.setChecked(booleanlist.get(position));

        holder.layout_charge_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called without a null check, so a title listener has to be set before any title
                // can be tapped.
                titleItemClickListener.onTitleItemClick(v, position);
            }
        });

    }

    /**
     * Every row's check state changes at once, so the whole list is rebound to refresh the boxes.
     */
    public void selectAll() {
        initCheck(true);
        notifyDataSetChanged();
    }

    public void unSelectAll() {
        initCheck(false);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layout_check_box;
        private CheckBox cb_item_select;
        private TextView charge_type;
        private TextView charge_time;
        private TextView tv_total;
        private RecyclerView charge_list;
        private RelativeLayout layout_charge_title;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            layout_check_box = itemView.findViewById(R.id.layout_check_box);
            cb_item_select = itemView.findViewById(R.id.cb_item_select);
            charge_type = itemView.findViewById(R.id.charge_type);
            charge_time = itemView.findViewById(R.id.charge_time);
            tv_total = itemView.findViewById(R.id.tv_total);
            charge_list = itemView.findViewById(R.id.charge_list);
            layout_charge_title = itemView.findViewById(R.id.layout_charge_title);
        }


    }

    public interface CheckItemClick {
        /**
         * CheckBox 被点击
         *
         * @param view      itemView
         * @param position  当前位置
         * @param isChecked 是否被选中
         * @param isAll     是否全部选中
         */
        void onItemCheckClick(View view, int position, boolean isChecked, boolean isAll);
    }

    public interface TitleItemClickListener {
        void onTitleItemClick(View view, int position);
    }

}
