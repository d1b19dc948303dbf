/*
 * Fills a ListView with announcement rows from a list of SecondMainEntity. setData swaps in a new
 * list and redraws. getView inflates item_zone_notification once per recycled view, keeps its
 * views in a ViewHolder tag, then binds title, optional preview, optional remark and status, and
 * the view count. Because rows are reused, every optional view is set to visible or hidden each
 * time it is bound.
 */
package com.quadevio.aijiaxiaomei.ui.main.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.data.entitys.SecondMainEntity;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;

import java.util.ArrayList;

/**
 * 小区公告列表 (consumerHome/notification.do 的一页): 标题, 预览图, 说明, 状态, 浏览数
 */
public class SecondAnnounceAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Null until setData is called; getCount then reports 0, so getItem and getView are not
     * reached.
     */
    private ArrayList<SecondMainEntity> mData;

    public SecondAnnounceAdapter(Activity cxt) {
        mInflater = LayoutInflater.from(cxt);
    }

    public void setData(ArrayList<SecondMainEntity> data) {
        // The list is kept by reference; changes made to it later show up only after another
        // notifyDataSetChanged.
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public SecondMainEntity getItem(int position) {
        // Assumes setData has supplied a list; the ListView only asks for positions below
        // getCount.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new view is inflated only when the ListView has none to recycle; otherwise the
        // ViewHolder stored in its tag is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_zone_notification, parent, false);
            holder = new ViewHolder();
            holder.ivPreview = (ImageView) convertView.findViewById(R.id.iv_notification_preview);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_notification_title);
            holder.tvRemark = (TextView) convertView.findViewById(R.id.tv_notification_remark);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_notification_status);
            holder.tvPv = (TextView) convertView.findViewById(R.id.tv_notification_pv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SecondMainEntity entity = getItem(position);
        holder.tvTitle.setText(entity.getContent());
        // 没有预览图时不占位
        if (StringUtils.isEmpty(entity.getPreview())) {
            holder.ivPreview.setVisibility(View.GONE);
        } else {
            // Set back to visible explicitly, because a recycled row may have been hidden by an
            // earlier item without a preview.
            holder.ivPreview.setVisibility(View.VISIBLE);
            // The preview URL, a drawable and the target view are handed to GlideUtils.loadImage.
            GlideUtils.loadImage(entity.getPreview(), R.drawable.iv_reading, holder.ivPreview);
        }
        setText(holder.tvRemark, entity.getRemark());
        setText(holder.tvStatus, entity.getStatusText());
        // Always shown; for example, a pv of 12 reads "浏览 12".
        holder.tvPv.setText("浏览 " + entity.getPv());
        return convertView;
    }

    /**
     * Hides the view for null or empty text and shows it otherwise; the else branch must reset
     * visibility because recycled rows keep the state of their last item.
     */
    private void setText(TextView tv, String text) {
        if (StringUtils.isEmpty(text)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        }
    }

    static class ViewHolder {
        ImageView ivPreview;
        TextView tvTitle;
        TextView tvRemark;
        TextView tvStatus;
        TextView tvPv;
    }
}
