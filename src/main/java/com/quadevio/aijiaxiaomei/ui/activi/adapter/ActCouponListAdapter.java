/*
 * Renders a list of coupons as list rows. setListData swaps in a new list and triggers a redraw.
 * getView inflates a row once, keeps an ActCouponHolder in the row's tag, and on each call rebinds
 * that holder to the coupon at the position. The holder picks text colors, backgrounds and the
 * visibility of the receive label and the received image from the coupon's status string.
 */
package com.quadevio.aijiaxiaomei.ui.activi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.data.entitys.CouponEntity;
import com.quadevio.aijiaxiaomei.util.GlideUtils;

import java.util.List;

public class ActCouponListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Replaced, not appended, by setListData. It is null until the first call, which getCount
     * reports as zero rows.
     */
    private List<CouponEntity> mListData;


    public ActCouponListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setListData(List<CouponEntity> list) {
        mListData = list;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public CouponEntity getItem(int position) {
        // Assumes a list is set and that position is below getCount, which are the only positions
        // the list asks for.
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ActCouponHolder holder;
        // A recycled row already carries its holder in the tag set by the holder's constructor, so
        // findViewById runs only on first inflation.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_act_coupon_list_layout, null);
            holder = new ActCouponHolder(convertView);
        } else {
            holder = (ActCouponHolder) convertView.getTag();
        }
        holder.bindData(getItem(position));
        return convertView;
    }

    public class ActCouponHolder {
        private TextView tvMoney;
        private TextView tvRouler;
        private TextView tvTitle;
        private TextView tvTime;
        private TextView tvReceive;
        private ImageView iv_received;
        private FrameLayout mFrameLayout;
        private View divider;

        public ActCouponHolder(View view) {
            tvMoney = (TextView) view.findViewById(R.id.tv_coupon_money);
            tvRouler = (TextView) view.findViewById(R.id.tv_coupon_rouler);
            tvTitle = (TextView) view.findViewById(R.id.tv_coupon_title);
            tvTime = (TextView) view.findViewById(R.id.tv_coupon_time);
            tvReceive = (TextView) view.findViewById(R.id.tv_coupon_receive);
            mFrameLayout = (FrameLayout) view.findViewById(R.id.ll_contain);
            divider = view.findViewById(R.id.divider_coupon);
            iv_received = (ImageView) view.findViewById(R.id.iv_received);
            // getView reads this tag back when the row is recycled, so it must be set here before
            // the holder is reused.
            view.setTag(this);
        }


        /**
         * Every branch sets the same views' visibility, background and colors, because a recycled
         * row keeps whatever the previous coupon left. Dropping a setter from one branch would
         * leak the old style. For example, a row that showed a USED coupon and is rebound to an
         * EXPIRED one must hide iv_received again.
         */
        public void bindData(CouponEntity vo) {
            tvMoney.setText(vo.amount);
            tvRouler.setText(vo.thresholdText);
            tvTitle.setText(vo.title);
            tvTime.setText(vo.validPeriodText);
            // The constant is compared first, so a null status throws nothing and falls through to
            // the last branch.
            if ("EXPIRED".equals(vo.status)) {
                iv_received.setVisibility(View.GONE);
                tvReceive.setVisibility(View.GONE);
                mFrameLayout.setBackgroundResource(R.drawable.ic_singlebar_used);
                divider.setBackgroundResource(R.drawable.ic_grey_coupon_divider);
                tvMoney.setTextColor(Color.parseColor("#C9C8CE"));
                tvRouler.setTextColor(Color.parseColor("#C9C8CE"));
                tvTitle.setTextColor(Color.parseColor("#C9C8CE"));
                tvTime.setTextColor(Color.parseColor("#C9C8CE"));
            } else if ("USED".equals(vo.status)) {
                iv_received.setVisibility(View.VISIBLE);
                tvReceive.setVisibility(View.GONE);
                // Only USED shows iv_received, loading imageAfterGet with iv_reading as the
                // placeholder.
                GlideUtils.loadImage(vo.imageAfterGet, R.drawable.iv_reading, iv_received);
                mFrameLayout.setBackgroundResource(R.drawable.ic_singlebar_used);
                divider.setBackgroundResource(R.drawable.ic_grey_coupon_divider);
                tvMoney.setTextColor(Color.parseColor("#C9C8CE"));
                tvRouler.setTextColor(Color.parseColor("#C9C8CE"));
                tvTitle.setTextColor(Color.parseColor("#C9C8CE"));
                tvTime.setTextColor(Color.parseColor("#C9C8CE"));
            } else if ("NOT_START".equals(vo.status)) {
                mFrameLayout.setBackgroundResource(R.drawable.ic_singlebar);
                divider.setBackgroundResource(R.drawable.ic_blue_coupon_divider);
                iv_received.setVisibility(View.GONE);
                tvReceive.setVisibility(View.VISIBLE);
                tvMoney.setTextColor(Color.parseColor("#56aefa"));
                tvRouler.setTextColor(Color.parseColor("#56aefa"));
                tvTitle.setTextColor(Color.parseColor("#333333"));
                tvTime.setTextColor(Color.parseColor("#b3333333"));
            } else {
                iv_received.setVisibility(View.GONE);
                tvReceive.setVisibility(View.VISIBLE);
                mFrameLayout.setBackgroundResource(R.drawable.ic_singlebar);
                divider.setBackgroundResource(R.drawable.ic_blue_coupon_divider);
                tvMoney.setTextColor(Color.parseColor("#56aefa"));
                tvRouler.setTextColor(Color.parseColor("#56aefa"));
                tvTitle.setTextColor(Color.parseColor("#333333"));
                tvTime.setTextColor(Color.parseColor("#b3333333"));
            }
        }
    }
}
