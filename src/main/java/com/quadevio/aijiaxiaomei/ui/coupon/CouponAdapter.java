/*
 * Shows coupons as ListView rows, styling each row by its status string. setData stores the
 * caller's list and tells the ListView to rebuild. getView then reads one entity per position and
 * fills a row, reusing recycled rows through a holder kept in the row's tag. Rows fall into one of
 * four looks: EXPIRED, USED, NOT_START, or any other status, including null.
 */
package com.quadevio.aijiaxiaomei.ui.coupon;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.data.entitys.CouponEntity;

import java.util.ArrayList;

public class CouponAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Holds the caller's list itself, not a copy. The list activity appends to this same list and
     * then calls setData again to refresh the rows.
     */
    private ArrayList<CouponEntity> mData;

    public CouponAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Passing the same list after appending to it still works, because notifyDataSetChanged makes
     * the ListView ask getCount and getView again.
     */
    public void setData(ArrayList<CouponEntity> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns 0 until setData has been called, so the list stays empty rather than reading a
        // missing list.
        return mData == null ? 0 : mData.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder mHolder;
        // A fresh row is inflated without a parent, and the holder constructor tags the row with
        // itself. A recycled row carries that tag, so casting getTag back to the holder is valid
        // here.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_coupon_list_layout, null);
            mHolder = new MyViewHolder(convertView);
        } else {
            mHolder = (MyViewHolder) convertView.getTag();
        }

        // position runs from 0 to getCount() - 1, which matches the list last passed to setData.
        CouponEntity entity = mData.get(position);

        mHolder.tvCouPonMoney.setText(entity.amount);
        mHolder.tvCouPonRouler.setText(entity.thresholdText);
        mHolder.tvCouPonTitle.setText(entity.title);
        mHolder.tvCouPonTime.setText(entity.validPeriodText);

        // The constant-first equals means a null status matches no named case and falls to the
        // final else. Each branch sets the container background, the divider, both visibilities
        // and all four text colours. This way a recycled row never keeps those from its previous
        // status. ivCouponBg's image is set only in the EXPIRED and USED branches.
        if ("EXPIRED".equals(entity.status)){
            mHolder.llContainer.setBackgroundResource(R.drawable.ic_singlebar_used);
            mHolder.ivCouponBg.setImageResource(R.drawable.ic_coupon_overtime);
            mHolder.divider.setBackgroundResource(R.drawable.ic_grey_coupon_divider);
            mHolder.ivNoStart.setVisibility(View.GONE);
            mHolder.llBgImg.setVisibility(View.VISIBLE);

            mHolder.tvCouPonMoney.setTextColor(Color.parseColor("#C9C8CE"));
            mHolder.tvCouPonRouler.setTextColor(Color.parseColor("#C9C8CE"));
            mHolder.tvCouPonTitle.setTextColor(Color.parseColor("#C9C8CE"));
            mHolder.tvCouPonTime.setTextColor(Color.parseColor("#C9C8CE"));
        } else if ("USED".equals(entity.status)){
            mHolder.llContainer.setBackgroundResource(R.drawable.ic_singlebar_used);
            mHolder.ivCouponBg.setImageResource(R.drawable.iv_coupon_used);
            mHolder.divider.setBackgroundResource(R.drawable.ic_grey_coupon_divider);
            mHolder.ivNoStart.setVisibility(View.GONE);
            mHolder.llBgImg.setVisibility(View.VISIBLE);

            mHolder.tvCouPonMoney.setTextColor(Color.parseColor("#C9C8CE"));
            mHolder.tvCouPonRouler.setTextColor(Color.parseColor("#C9C8CE"));
            mHolder.tvCouPonTitle.setTextColor(Color.parseColor("#C9C8CE"));
            mHolder.tvCouPonTime.setTextColor(Color.parseColor("#C9C8CE"));
        } else if ("NOT_START".equals(entity.status)) {
            mHolder.llContainer.setBackgroundResource(R.drawable.ic_singlebar);
            mHolder.divider.setBackgroundResource(R.drawable.ic_blue_coupon_divider);
            mHolder.ivNoStart.setVisibility(View.VISIBLE);
            mHolder.llBgImg.setVisibility(View.GONE);

            mHolder.tvCouPonMoney.setTextColor(Color.parseColor("#56aefa"));
            mHolder.tvCouPonRouler.setTextColor(Color.parseColor("#56aefa"));
            mHolder.tvCouPonTitle.setTextColor(Color.parseColor("#333333"));
            mHolder.tvCouPonTime.setTextColor(Color.parseColor("#b3333333"));
        } else {
            mHolder.llContainer.setBackgroundResource(R.drawable.ic_singlebar);
            mHolder.divider.setBackgroundResource(R.drawable.ic_blue_coupon_divider);
            mHolder.ivNoStart.setVisibility(View.GONE);
            mHolder.llBgImg.setVisibility(View.GONE);

            mHolder.tvCouPonMoney.setTextColor(Color.parseColor("#56aefa"));
            mHolder.tvCouPonRouler.setTextColor(Color.parseColor("#56aefa"));
            mHolder.tvCouPonTitle.setTextColor(Color.parseColor("#333333"));
            mHolder.tvCouPonTime.setTextColor(Color.parseColor("#b3333333"));
        }

        return convertView;


    }

    /**
     * Looks up each row view once per inflated row, so recycled rows skip findViewById.
     */
    private class MyViewHolder {
        private TextView tvCouPonMoney,tvCouPonRouler,tvCouPonTitle ,tvCouPonTime;
        private LinearLayout llBgImg,llContainer;
        private View divider;
        private ImageView ivCouponBg,ivNoStart;

        public MyViewHolder(View view) {
            tvCouPonMoney = view.findViewById(R.id.tv_coupon_money);
            tvCouPonRouler = view.findViewById(R.id.tv_coupon_rouler);
            tvCouPonTitle = view.findViewById(R.id.tv_coupon_title);
            llBgImg = view.findViewById(R.id.ll_img_bg);
            llContainer = view.findViewById(R.id.ll_contain);
            tvCouPonTime = view.findViewById(R.id.tv_coupon_time);
            ivCouponBg = view.findViewById(R.id.iv_coupon_bg);
            ivNoStart = view.findViewById(R.id.iv_no_start);
            divider = view.findViewById(R.id.divider_coupon);
            // getView relies on this tag to get the holder back from a convertView.
            view.setTag(this);

        }
    }

}
