/*
 * Feeds a ListView-style widget with activity order rows. setListData supplies or extends the
 * backing list. getView inflates or recycles a row and hands the order at that position to a
 * MyOrderHolder, which fills the row's image, tagged title, quantity, status, extra info and time.
 * Cancel, evaluate and pay buttons appear only when the order's matching flag is set. Their clicks
 * go to the one OnItemBtnClickListener registered on the adapter, carrying the order id and, for
 * payment, the pay details.
 */
package com.quadevio.aijiaxiaomei.ui.activi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.data.entitys.activi.ActOrderVO;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.widget.text.TagTextView;

import java.util.ArrayList;
import java.util.List;

public class MyActOrderAdapter extends BaseAdapter {
    /**
     * Null until the first setListData call; that call keeps the given list object itself, and
     * every later call appends into it.
     */
    private List<ActOrderVO> mListData;
    private LayoutInflater mInflater;

    public MyActOrderAdapter(Context cxt) {
        mInflater = LayoutInflater.from(cxt);
    }

    /**
     * Serves as both initial load and paging: a first call with [A,B] and then a call with [C]
     * leaves A,B,C in that order. Passing null first leaves the adapter empty with getCount of 0.
     */
    public void setListData(List<ActOrderVO> listData) {
        if (mListData == null) {
            mListData = listData;
        } else {
            mListData.addAll(listData);
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the list but keeps the same object, so the next setListData appends to an empty list
     * instead of replacing it.
     */
    public void clear() {
        if (mListData != null)
            mListData.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public ActOrderVO getItem(int position) {
        // Expects a position below getCount, which is the range getView is asked for.
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyOrderHolder holder;
        // A recycled row already carries its holder as a tag, set in the MyOrderHolder
        // constructor, so the findViewById lookups run once per inflated row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_activi_order_list_layout, null);
            holder = new MyOrderHolder(convertView);
        } else {
            holder = (MyOrderHolder) convertView.getTag();
        }
        // Binding runs on every call, new or recycled, so a reused row gets all its text, image
        // and button state overwritten.
        holder.bindData(getItem(position));

        return convertView;
    }

    public class MyOrderHolder {
        private ImageView mImageView;
        private TextView tvCount;
        private TagTextView tvTitle;
        private TextView tvStatus;
        private TextView tvAssistInfo;
        private TextView tvTime;

        private LinearLayout mBtnLayout;
        private TextView btnEval;
        private TextView btnPay;
        private TextView btnCancel;

        public MyOrderHolder(View convertView) {
            mImageView = (ImageView) convertView.findViewById(R.id.img_item_act);
            tvTitle = (TagTextView) convertView.findViewById(R.id.tv_comm_title);
            tvCount = (TextView) convertView.findViewById(R.id.tv_count);
            tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            tvAssistInfo = (TextView) convertView.findViewById(R.id.tv_assistInfo);
            tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            btnCancel = (TextView) convertView.findViewById(R.id.btn_cancel_order);
            btnEval = (TextView) convertView.findViewById(R.id.btn_eval_order);
            btnPay = (TextView) convertView.findViewById(R.id.btn_pay_order);
            mBtnLayout = (LinearLayout) convertView.findViewById(R.id.ll_btn_layout);
            // Storing the holder as the view's tag is what lets getView recover it when the row
            // comes back as convertView.
            convertView.setTag(this);
        }

        public void bindData(final ActOrderVO order) {
            GlideUtils.loadImage(order.firstImage, mImageView);

            // The title widget takes a list of tags; here it holds exactly one, the order's type
            // text.
            List<String> tagText = new ArrayList<>(1);
            tagText.add(order.typeText);
            tvTitle.setContentAndTag(order.title, tagText);

            tvCount.setText("X " + order.buyNum);
            tvStatus.setText(order.statusText);
            tvAssistInfo.setText(order.assistInfo);
            tvTime.setText(order.orderTime);

            // Visibility is set in both directions so a recycled row does not keep buttons from
            // the order it showed before.
            btnCancel.setVisibility(order.canCancelOrder ? View.VISIBLE : View.GONE);
            btnEval.setVisibility(order.canEvaOrder ? View.VISIBLE : View.GONE);
            btnPay.setVisibility(order.canPayOrder ? View.VISIBLE : View.GONE);

            // Fresh listeners are attached on each bind so each one captures the order now shown
            // through the final order parameter.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBtnClickListener != null)
                        mBtnClickListener.clickCancelBtn(order.orderId);
                }
            });
            btnEval.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBtnClickListener != null)
                        mBtnClickListener.clickEvalBtn(order.orderId);
                }
            });
            btnPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The order's marketingActivityId is passed into the interface parameter named
                    // activityDetailId.
                    if (mBtnClickListener != null)
                        mBtnClickListener.clickPayBtn(v, order.payMethod, order.needPayAmount,
                                order.marketingActivityId, order.orderId);
                }
            });
        }
    }

    /**
     * Shared by all rows and read at click time, so clicks before a listener is registered do
     * nothing.
     */
    private OnItemBtnClickListener mBtnClickListener;

    public void setOnItemBtnClickListener(OnItemBtnClickListener listener) {
        mBtnClickListener = listener;
    }

    public interface OnItemBtnClickListener {
        void clickCancelBtn(int orderId);

        void clickEvalBtn(int orderId);

        void clickPayBtn(View v, String payMethod, String payAmount, int activityDetailId, int orderId);
    }


}
