/*
 * Feeds a grid of activity cards, one per MainActVO in the list given to setGridData. Each card
 * shows a picture, a title, a formatted price and the buyNum text. Inflated views keep a
 * MainHuoDongHolder in their tag, so a recycled view skips the findViewById lookups and only
 * rebinds data.
 */
package com.quadevio.aijiaxiaomei.ui.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.data.entitys.home.MainActVO;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.widget.image.RoundImageView;

import java.util.List;

public class MainGridActAdapter extends BaseAdapter {

    private Context mCxt;
    private LayoutInflater mInflater;
    private List<MainActVO> mGridData;
    public MainGridActAdapter(Context cxt) {
        mInflater = LayoutInflater.from(cxt);
        this.mCxt = cxt;
    }

    /**
     * Keeps the caller's list reference and asks the grid to redraw. Passing null empties the
     * grid, because getCount then reports 0.
     */
    public void setGridData(List<MainActVO> gridData) {
        this.mGridData = gridData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returning 0 for a null list means the grid never calls getItem before data is set.
        return mGridData == null ? 0 : mGridData.size();
    }

    @Override
    public MainActVO getItem(int position) {
        return mGridData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MainHuoDongHolder holder = null;
        if (null == convertView) {
            // The view is inflated without a parent. The holder constructor then stores itself in
            // the view's tag, which the recycled branch below reads back.
            convertView = mInflater.inflate(R.layout.item_main_huo_dong_layout, null);
            holder = new MainHuoDongHolder(convertView);
        } else {
            holder = (MainHuoDongHolder) convertView.getTag();
        }
        MainActVO vo = getItem(position);
        holder.bindData(vo);

        return convertView;
    }


    public class MainHuoDongHolder {

        private RoundImageView mImageView;
        private TextView tvContent;
        private TextView tvMoney;
        private TextView tvInfo;

        public MainHuoDongHolder(View view) {
            mImageView = view.findViewById(R.id.img_huo_dong_item);
            tvContent = view.findViewById(R.id.tv_huo_dong_content);
            tvMoney = view.findViewById(R.id.tv_huo_dong_money);
            tvInfo = view.findViewById(R.id.tv_huo_dong_info);
            view.setTag(this);
        }

        public void bindData(MainActVO vo) {

            // Every bound field is overwritten on each bind, so a recycled view keeps nothing from
            // its previous position.
            GlideUtils.loadImage(vo.pic, mImageView);
            tvContent.setText(vo.title);
            // The string_money resource is used as a format pattern, with the price turned into
            // text by String.valueOf before it is inserted.
            String s = String.format(mCxt.getString(R.string.string_money), String.valueOf(vo.price));
            tvMoney.setText(s);
            tvInfo.setText(vo.buyNum);
        }
    }
}
