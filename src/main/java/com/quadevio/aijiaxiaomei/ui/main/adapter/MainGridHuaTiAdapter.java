/*
 * Fills a two-cell grid of topic cards from a list of AllDataEntity. When the list has fewer than
 * two entries, the second cell shows a made-up entity whose only content is a "more topics"
 * prompt. Each cell is inflated afresh. A cell with a positive bizId shows the author's head
 * image, name and house info. Any other cell hides that row and shows the empty image instead, and
 * every cell shows content and time.
 */
package com.quadevio.aijiaxiaomei.ui.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.data.entitys.home.AllDataEntity;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.widget.image.head.CircleImageView;

import java.util.List;

public class MainGridHuaTiAdapter extends BaseAdapter {

    private Context mCxt;

    private LayoutInflater mInflater;
    private List<AllDataEntity> mGridData;
    /**
     * Keeps the given list reference. Position 0 always reads its first element, so the list must
     * hold at least one entry.
     */
    public MainGridHuaTiAdapter(Context cxt, List<AllDataEntity> gridData) {
        mInflater = LayoutInflater.from(cxt);
        mGridData = gridData;
        this.mCxt = cxt;
    }

    @Override
    public int getCount() {
        // The cell count is fixed at two, whatever the list length; entries past the second are
        // never shown.
        return 2;
    }

    @Override
    public AllDataEntity getItem(int position) {
        // For example, with one entry, position 0 returns that entry and position 1 returns the
        // placeholder. With two or more entries, both positions read the list.
        if (1 == position && mGridData.size() < getCount()) {
            AllDataEntity entity = new AllDataEntity();
            entity.content = "更多话题等待您参与...";
            return entity;
        }
        return mGridData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AllDataEntity entity = getItem(position);
        // convertView is ignored and a new layout is inflated on every call, so no state carries
        // over between cells.
        convertView = mInflater.inflate(R.layout.item_main_hua_ti_layout, null);
        LinearLayout llTop = convertView.findViewById(R.id.ll_hua_ti_top);
        CircleImageView imgHead = convertView.findViewById(R.id.img_head_hua_ti);
        CircleImageView imgEmpty = convertView.findViewById(R.id.img_empty_hua_ti);
        TextView tvRealName = convertView.findViewById(R.id.tv_hua_ti_name);
        TextView tvAddress = convertView.findViewById(R.id.tv_hua_ti_address);
        TextView tvContent = convertView.findViewById(R.id.tv_hua_ti_content);
        TextView tvTime = convertView.findViewById(R.id.tv_hua_ti_time);

        // The made-up placeholder sets only content, so it takes this branch only if
        // AllDataEntity's default bizId is above zero.
        if (entity.bizId > 0) {
            llTop.setVisibility(View.VISIBLE);
            imgEmpty.setVisibility(View.GONE);
            GlideUtils.loadImage(entity.pic, R.drawable.iv_head_default, imgHead);
            tvRealName.setText(entity.nick);
            tvAddress.setText(entity.houseInfo);
        } else {
            imgEmpty.setVisibility(View.VISIBLE);
            llTop.setVisibility(View.GONE);
        }
        tvContent.setText(entity.content);
        tvTime.setText(entity.time);
        return convertView;
    }
}
