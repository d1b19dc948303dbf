/*
 * Displays a list of activity items, each with an image, a tagged title, the current price and a
 * struck-through original price, a countdown or ended label, order info and marketing label chips.
 * Tapping a row opens ActiviDetailActivity with the item id. setListData supplies or appends data,
 * and onBindViewHolder fills a holder and records it in myViewHolderList. notifyTime then walks
 * the recorded holders and pushes each item's calculateTime string into its end-time view. Each
 * holder's index keeps the position it was last bound to, which is how notifyTime finds the
 * matching item.
 */
package com.quadevio.aijiaxiaomei.ui.neib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.data.entitys.CheckLabel;
import com.quadevio.aijiaxiaomei.data.entitys.activi.ActiviListItemVO;
import com.quadevio.aijiaxiaomei.ui.activi.ActiviDetailActivity;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.flow.FlowLayout;
import com.quadevio.aijiaxiaomei.widget.flow.TagAdapter;
import com.quadevio.aijiaxiaomei.widget.flow.TagFlowLayout;
import com.quadevio.aijiaxiaomei.widget.text.TagTextView;

import java.util.ArrayList;
import java.util.List;

public class NeibActiviListAdapter extends RecyclerView.Adapter {
    private List<ActiviListItemVO> mListData;
    private LayoutInflater mInflater;
    /**
     * Holders are only added here, never removed, so every holder ever bound stays referenced for
     * the adapter's lifetime.
     */
    public List<ActiviViewHolder> myViewHolderList = new ArrayList<>();

    public NeibActiviListAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * The first call keeps the caller's list object itself. Later calls addAll into that same
     * list, so the caller's first list grows along with the adapter's data.
     */
    public void setListData(List<ActiviListItemVO> listData) {
        if (mListData == null) {
            this.mListData = listData;
        } else {
            this.mListData.addAll(listData);
        }
        this.notifyDataSetChanged();
    }

    public List<ActiviListItemVO> getListData() {
        return this.mListData;
    }

    /**
     * The index check skips holders still bound to a position beyond the current list end. Each
     * setTime call triggers a full notifyDataSetChanged, so a list of n recorded holders requests
     * n rebinds per tick.
     */
    public void notifyTime() {
        if (mListData != null && mListData.size() > 0) {
            for (int i = 0; i < myViewHolderList.size(); i++) {
                ActiviViewHolder holder = myViewHolderList.get(i);
                L.e("act_list_item", i + "holder:" + holder + "lsitSize:"+mListData.size());
                if (holder.index < mListData.size()) {
                    holder.setTime(mListData.get(holder.index).calculateTime);
                }
            }
        }
    }

    /**
     * Empties the list in place without notifying the view. Because mListData stays non-null, the
     * next setListData appends to this emptied list rather than replacing it.
     */
    public void clear() {
        if (mListData != null) {
            mListData.clear();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_activi_list_layout, parent, false);
        return new ActiviViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ActiviViewHolder activiViewHolder = (ActiviViewHolder) holder;
        activiViewHolder.bindData(position);
        // RecyclerView reuses holders across positions. The contains check, a linear scan, keeps
        // each holder in the list once.
        if (!myViewHolderList.contains(activiViewHolder)) {
            myViewHolderList.add(activiViewHolder);
        }
    }

    @Override
    public int getItemCount() {
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ActiviViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImageView;
        private TagTextView mTitle;
        private TextView tvActualPrice;
        private TextView tvOldPrice;
        private TextView tvVolume;
        private TextView tvEndTime;
        private TagFlowLayout tfTagLayout;
        /**
         * Adapter position from the last bindData call, read by notifyTime to pick this holder's
         * item.
         */
        public int index;
        public LinearLayout ll_container;
        private Context mCxt;

        public ActiviViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.img_item_act);
            mTitle = itemView.findViewById(R.id.tv_comm_title);
            tvActualPrice = itemView.findViewById(R.id.tv_comm_actual_price);
            tvOldPrice = itemView.findViewById(R.id.tv_comm_old_price);
            tvVolume = itemView.findViewById(R.id.tv_volume);
            tvEndTime = itemView.findViewById(R.id.tv_end_time);
            tfTagLayout = itemView.findViewById(R.id.flow_layout);
            ll_container = itemView.findViewById(R.id.ll_container);
            mCxt = itemView.getContext();
        }

        public void bindData(int index) {
            this.index = index;
            // Relies on mListData being non-null and index being below its size. This holds when
            // called from onBindViewHolder, since getItemCount bounds the positions.
            final ActiviListItemVO item = mListData.get(index);
            GlideUtils.loadImage(item.firstImage, R.drawable.iv_reading, mImageView);
            List<String> scopeList = new ArrayList<>(1);
            scopeList.add(item.typeText);
            mTitle.setContentAndTag(item.title, scopeList);
            StringBuilder builder = new StringBuilder();
            // The currency sign is wrapped by StringUtils.stringFormat, and the whole string is
            // parsed by Html.fromHtml, so the amount is rendered as HTML text.
            builder.append(StringUtils.stringFormat("#F43531", 2, "￥"));
            builder.append(item.amount);
            tvActualPrice.setText(Html.fromHtml(builder.toString()));
            // The original price is hidden, with its layout space kept, when it is empty or the
            // literal text "null".
            if (!StringUtils.isNotEmpty(item.originalPrice) || "null".equals(item.originalPrice)) {
                tvOldPrice.setVisibility(View.INVISIBLE);
            } else {
                builder = new StringBuilder();
                builder.append(StringUtils.stringFormat("#858585", 1, "￥"));
                builder.append(item.originalPrice);
                tvOldPrice.setText(Html.fromHtml(builder.toString()));
                // setFlags replaces the paint's whole flag set rather than adding strike-through
                // to the existing flags.
                tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                tvOldPrice.setVisibility(View.VISIBLE);
            }
            // A new listener is set on each bind so that it captures this position's item. The
            // cast requires the item view's context to be an Activity.
            ll_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item != null) {
                        Intent intent = new Intent(mCxt, ActiviDetailActivity.class);
                        intent.putExtra("act_detail_id", item.id);
                        Utils.gotoActWithAni((Activity) mCxt, intent);
                    }
                }
            });
            // distanceOverTime is split into hours, minutes and seconds. For example, 3725 gives
            // 1, then (3725 % 3600) / 60 = 2, then 125 % 60 = 5.
            if (item.needShowDistanceOverTime) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("距离结束:");
                stringBuilder.append(item.distanceOverTime / 3600).append("小时");
                stringBuilder.append((item.distanceOverTime % 3600) / 60).append("分钟");
                stringBuilder.append((item.distanceOverTime % 3600) % 60).append("秒");
                tvEndTime.setText(stringBuilder.toString());
                tvEndTime.setVisibility(View.VISIBLE);
            } else if (item.ended) {
                tvEndTime.setText("已结束");
                tvEndTime.setVisibility(View.VISIBLE);
            } else {
                tvEndTime.setVisibility(View.GONE);
            }
            tvVolume.setText(item.orderInfo);
            List<CheckLabel> tagList = new ArrayList<>();
            // marketingLabelList must be non-null. Each label is wrapped in a CheckLabel, and its
            // isChecked is never set here.
            for (int i = 0; i < item.marketingLabelList.size(); i++) {
                String labelName = item.marketingLabelList.get(i);
                CheckLabel label = new CheckLabel();
                label.text = labelName;
                tagList.add(label);
            }
            // A fresh TagAdapter is built on every bind, so the chips always match the item
            // currently bound.
            tfTagLayout.setAdapter(new TagAdapter<CheckLabel>(tagList) {

                @Override
                public View getView(FlowLayout parent, int position, CheckLabel label) {
                    TextView tvAdress = (TextView) mInflater.inflate(R.layout.item_tag_text_view, tfTagLayout, false);
                    tvAdress.setText(label.text);
                    return tvAdress;
                }

                @Override
                public boolean setSelected(int position, CheckLabel t) {
                    // A chip shows as selected only when isChecked equals 1.
                    return t.isChecked == 1 ? true : false;
                }
            });
        }

        /**
         * The text set here lasts only until the rebind that notifyDataSetChanged requests. At
         * that point bindData rewrites or hides tvEndTime based on needShowDistanceOverTime and
         * ended.
         */
        public void setTime(String time) {
            tvEndTime.setText(time);
            NeibActiviListAdapter.this.notifyDataSetChanged();
        }
    }

}
