/*
 * Renders a list of report types as rows showing each entry's text, with a rounded background
 * chosen by the row's position. The caller hands over the list through setData, and getView
 * inflates item_report_list only when no recycled row is given, caching its two views in a
 * ReportViewHolder stored as the row's tag.
 */
package com.quadevio.aijiaxiaomei.ui.report.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.data.entitys.report.ReportTypeEntity;

import java.util.ArrayList;

public class ReportAdapter extends BaseAdapter {

    private ArrayList<ReportTypeEntity> mData;
    private Context mContext;

    public ReportAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(ArrayList<ReportTypeEntity> datas) {
        this.mData = datas;
    }

    @Override
    public int getCount() {
        // A list that was never set yields zero rows, so getView, which reads mData directly, only
        // runs once data is present.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ReportViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext,R.layout.item_report_list,null);

            viewHolder = new ReportViewHolder();

            viewHolder.mTvKey = (TextView) convertView.findViewById(R.id.tv_key);
            viewHolder.mRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_shape);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ReportViewHolder) convertView.getTag();
        }

        ReportTypeEntity reportEntity = mData.get(i);

        viewHolder.mTvKey.setText(reportEntity.getText());


        // A single row gets the fully rounded background. With several rows, position 0 gets the
        // top shape and position size-1 the bottom shape, while the rows between are left
        // unchanged here; with three rows, for example, only positions 0 and 2 are set.
        if (mData.size() == 1) {
            viewHolder.mRelativeLayout.setBackgroundResource(R.drawable.shape_white_bg);
        }
        else {
            if (i == 0) {
                viewHolder.mRelativeLayout.setBackgroundResource(R.drawable.shape_white_bg_top);
            }
            else if (i == (mData.size()-1)) {
                viewHolder.mRelativeLayout.setBackgroundResource(R.drawable.shape_white_bg_bottom);
            }
        }
        return convertView;
    }

    public class ReportViewHolder {
        public TextView mTvKey;
        public RelativeLayout mRelativeLayout;
    }
}
