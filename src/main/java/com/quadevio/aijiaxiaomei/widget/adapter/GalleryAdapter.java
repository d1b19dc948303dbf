/*
 * Feeds Worker entries to a horizontal list view. Each cell is built in code the first time it is
 * needed, and its child views are kept in a ViewHolder on the cell's tag. setSelectItem stores one
 * position and redraws everything; getView then styles only the cell at that position as selected,
 * so at most one cell is highlighted. The list is stored by reference, so the caller's later edits
 * appear after notifyDataSetChanged.
 */
package com.quadevio.aijiaxiaomei.widget.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.data.entitys.Worker;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.widget.image.CircleImageView;

import java.util.List;

/**
 * 发布页横向一行的工作人员：圆形头像 + 名字，每格 80dp 宽；选中的那一位头像加蓝色描边、名字变蓝。
 */
public class GalleryAdapter extends BaseAdapter {

    private final Activity cxt;
    private final List<Worker> list;
    /**
     * -1 matches no position, so no cell is highlighted until setSelectItem is called.
     */
    private int selectItem = -1;

    public GalleryAdapter(Activity cxt, List<Worker> list) {
        this.cxt = cxt;
        this.list = list;
    }

    /**
     * 设置选中的位置并刷新
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list reads as empty, so getView is never asked for a position.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the worker, when the data
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new cell pays for building the view tree; a recycled cell reuses the holder on
        // its tag.
        if (convertView == null) {
            // Every size is a dp value converted to pixels. For example, at density 3 the cell is
            // 240 px wide, the avatar is 150 px square and the selected border is 6 px.
            float density = cxt.getResources().getDisplayMetrics().density;
            LinearLayout layout = new LinearLayout(cxt);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            int pad = Math.round(6 * density);
            layout.setPadding(0, pad, 0, pad);
            layout.setLayoutParams(new AbsListView.LayoutParams(Math.round(80 * density), ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new ViewHolder();
            holder.head = new CircleImageView(cxt);
            int size = Math.round(50 * density);
            layout.addView(holder.head, new LinearLayout.LayoutParams(size, size));
            holder.name = new TextView(cxt);
            holder.name.setGravity(Gravity.CENTER);
            holder.name.setSingleLine(true);
            holder.name.setTextSize(13);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = Math.round(4 * density);
            layout.addView(holder.name, lp);
            // The border width is computed once per cell and stored, so the selection styling
            // needs no density lookup.
            holder.border = Math.round(2 * density);
            convertView = layout;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Worker worker = list.get(position);
        holder.name.setText(worker.getName());
        String avtar = worker.getAvtar();
        // An empty avatar path shows the default head directly. For a real path, the same drawable
        // is also passed to GlideUtils along with the URL.
        if (StringUtils.isEmpty(avtar)) {
            holder.head.setImageResource(R.drawable.iv_head_default);
        } else {
            GlideUtils.loadImage(StringUtils.urlNewImg(avtar), R.drawable.iv_head_default, holder.head);
        }
        int blue = cxt.getResources().getColor(R.color.blue_bd);
        // Both branches set the border and the text colour, because a recycled cell may still
        // carry the styling of the position it showed before.
        if (position == selectItem) {
            holder.head.setBorderColor(blue);
            holder.head.setBorderWidth(holder.border);
            holder.name.setTextColor(blue);
        } else {
            holder.head.setBorderWidth(0);
            holder.name.setTextColor(Color.parseColor("#333333"));
        }
        return convertView;
    }

    /**
     * Holds the two child views plus the border width in pixels, all computed when the cell is
     * created.
     */
    private static class ViewHolder {
        CircleImageView head;
        TextView name;
        int border;
    }
}
