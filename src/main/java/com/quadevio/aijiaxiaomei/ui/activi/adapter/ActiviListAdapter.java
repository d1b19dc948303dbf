/*
 * Lists activities with an image, a tagged title, prices, sales info, an end-time line and
 * marketing tags. setListData appends pages and notifies. getView binds an ActiviViewHolder and
 * records it once in the public myViewHolderList. notifyTime walks that list and writes each
 * item's calculateTime into the holder whose index points at it, so a caller can refresh the
 * end-time text without rebinding rows. Every bind updates index, so it follows view recycling.
 */
package com.quadevio.aijiaxiaomei.ui.activi.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.data.entitys.CheckLabel;
import com.quadevio.aijiaxiaomei.data.entitys.activi.ActiviListItemVO;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.widget.flow.FlowLayout;
import com.quadevio.aijiaxiaomei.widget.flow.TagAdapter;
import com.quadevio.aijiaxiaomei.widget.flow.TagFlowLayout;
import com.quadevio.aijiaxiaomei.widget.text.TagTextView;

import java.util.ArrayList;
import java.util.List;

public class ActiviListAdapter extends BaseAdapter {

    /**
     * Gains one entry per distinct holder, so its size matches the number of rows ever inflated.
     * clear leaves it unchanged.
     */
    public List<ActiviViewHolder> myViewHolderList = new ArrayList<ActiviViewHolder>();
    private LayoutInflater mInflater;
    /**
     * Null until the first setListData call. The first list passed is kept, and later pages are
     * appended into that same object.
     */
    private List<ActiviListItemVO> mListData;

    public ActiviListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setListData(List<ActiviListItemVO> data) {
        if (mListData == null) {
            mListData = data;
        } else {
            mListData.addAll(data);
        }
        notifyDataSetChanged();
    }


    /**
     * Returns the backing list itself, so the caller's changes show up in getCount and getView.
     */
    public List<ActiviListItemVO> getListData() {
        return mListData;
    }

    /**
     * Writes each item's calculateTime into the row last bound to it, using holder.index. Holders
     * whose index is not below the list size are skipped. An empty or unset list skips the loop.
     */
    public void notifyTime() {
        if (mListData != null && mListData.size() > 0) {
            for (int i = 0; i < myViewHolderList.size(); i++) {
                ActiviViewHolder holder = myViewHolderList.get(i);
                L.e("act_list_item", i + "holder:" + holder + "lsitSize:" + mListData.size());
                if (holder.index >= mListData.size()) {
                    continue;
                }
                holder.setTime(mListData.get(holder.index).calculateTime);
            }
        }
    }

    /**
     * Empties the list in place and notifies. Registered holders stay in myViewHolderList.
     */
    public void clear() {
        if (mListData != null) {
            mListData.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public ActiviListItemVO getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ActiviViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_activi_list_layout, null);
            holder = new ActiviViewHolder(convertView);
        } else {
            holder = (ActiviViewHolder) convertView.getTag();
        }
        // Binding before registering means a holder's index is already set when notifyTime first
        // sees it.
        holder.bindData(position);
        // The contains check keeps each holder listed once, even though getView runs for it many
        // times.
        if (!myViewHolderList.contains(holder)) {
            myViewHolderList.add(holder);
        }
        return convertView;
    }

    public class ActiviViewHolder {

        private ImageView mImageView;
        private TagTextView mTitle;
        private TextView tvActualPrice;
        private TextView tvOldPrice;
        private TextView tvVolume;
        private TextView tvEndTime;
        private TagFlowLayout tfTagLayout;
        private Context mCxt;
        public int index;

        public ActiviViewHolder(View view) {
            mImageView = (ImageView) view.findViewById(R.id.img_item_act);
            mTitle = (TagTextView) view.findViewById(R.id.tv_comm_title);
            tvActualPrice = (TextView) view.findViewById(R.id.tv_comm_actual_price);
            tvOldPrice = (TextView) view.findViewById(R.id.tv_comm_old_price);
            tvVolume = (TextView) view.findViewById(R.id.tv_volume);
            tvEndTime = (TextView) view.findViewById(R.id.tv_end_time);
            tfTagLayout = (TagFlowLayout) view.findViewById(R.id.flow_layout);
            mCxt = view.getContext();
            view.setTag(this);
        }


        /**
         * Reads the item through the adapter's getItem, so position must be below getCount.
         */
        public void bindData(int position) {
            this.index = position;
            ActiviListItemVO vo = getItem(position);
            GlideUtils.loadImage(vo.firstImage, R.drawable.iv_reading, mImageView);
            // The type text is the single tag shown with the title.
            List<String> stringList = new ArrayList<String>(1);
            stringList.add(vo.typeText);
            mTitle.setContentAndTag(vo.title, stringList);

            StringBuilder builder1 = new StringBuilder();
            // The currency sign, passed through StringUtils.stringFormat with a color and a
            // number, precedes the amount, and the result is parsed as HTML.
            String str = builder1.append(StringUtils.stringFormat("#F43531", 2, "￥"))
                    .append(vo.amount).toString();
            tvActualPrice.setText(Html.fromHtml(str));
            // The old price is hidden for an empty value or the literal text null. INVISIBLE keeps
            // its space, so the row layout does not shift.
            if (StringUtils.isNotEmpty(vo.originalPrice)&&!"null".equals(vo.originalPrice)) {
                StringBuilder builder = new StringBuilder();
                String str1 = builder.append(StringUtils.stringFormat("#858585", 1, "￥")).append(vo.originalPrice).toString();
                tvOldPrice.setText(Html.fromHtml(str1));
                tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                tvOldPrice.setVisibility(View.VISIBLE);
            } else {
                tvOldPrice.setVisibility(View.INVISIBLE);
            }


            // The countdown takes precedence over ended. distanceOverTime is split as seconds:
            // 3725 gives 3725 / 3600 = 1 hour, then 125 / 60 = 2 minutes and 125 % 60 = 5 seconds,
            // so the text reads 距离结束:1小时2分钟5秒.
            if (vo.needShowDistanceOverTime) {
                StringBuilder sb = new StringBuilder();
                sb.append("距离结束:");
                sb.append(vo.distanceOverTime / 3600);
                sb.append("小时");
                sb.append(vo.distanceOverTime % 3600 / 60);
                sb.append("分钟");
                sb.append(vo.distanceOverTime % 3600 % 60);
                sb.append("秒");
                tvEndTime.setText(sb.toString());
                tvEndTime.setVisibility(View.VISIBLE);
            } else if (vo.ended) {
                tvEndTime.setText("已结束");
                tvEndTime.setVisibility(View.VISIBLE);
            } else {
                tvEndTime.setVisibility(View.INVISIBLE);
            }
            tvVolume.setText(vo.orderInfo);

            // marketingLabelList must not be null. Each label string is wrapped in a new
            // CheckLabel for the tag adapter.
            final List<CheckLabel> checkLabelArrayList = new ArrayList<>();
            for (int i = 0; i < vo.marketingLabelList.size(); i++) {
                String mLabelStr = vo.marketingLabelList.get(i);
                CheckLabel mLabel = new CheckLabel();
                mLabel.text = mLabelStr;
                checkLabelArrayList.add(mLabel);
            }
            // A new TagAdapter per bind replaces the previous item's tags on a recycled row.
            tfTagLayout.setAdapter(new TagAdapter<CheckLabel>(checkLabelArrayList) {
                @Override
                public View getView(FlowLayout parent, int position, CheckLabel checkLabel) {
                    TextView tv = (TextView) mInflater.inflate(R.layout.item_tag_text_view,
                            tfTagLayout, false);
                    tv.setText(checkLabel.text);
                    return tv;
                }

                @Override
                public boolean setSelected(int position, CheckLabel t) {
                    return t.isChecked == 1;
                }
            });
        }

        /**
         * Only the text changes. Visibility stays as bindData left it, so an end time set
         * INVISIBLE stays hidden after notifyTime.
         */
        public void setTime(String time) {
            tvEndTime.setText(time);
        }
    }
}
