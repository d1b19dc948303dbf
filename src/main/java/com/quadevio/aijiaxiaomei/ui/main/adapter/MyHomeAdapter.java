/*
 * Lists MyTabEntity rows as rounded white cards grouped by groupId. setData replaces the list and
 * redraws. getView then compares each row's groupId with its neighbours to pick a top, bottom,
 * middle or fully rounded background, and to show a big divider where a new group begins. Each row
 * also shows an icon, a name and a corner badge. Views are reused through a MyHomeViewHolder kept
 * in the view's tag.
 */
package com.quadevio.aijiaxiaomei.ui.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.data.entitys.home.MyTabEntity;
import com.quadevio.aijiaxiaomei.util.GlideUtils;

import java.util.ArrayList;

public class MyHomeAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<MyTabEntity> mData;
    public MyHomeAdapter(Context context) {
        this.mContext = context;
    }


    /**
     * Stores the caller's list reference, not a copy; a null list makes getCount return 0.
     */
    public void setData(ArrayList<MyTabEntity> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId return constants, so callers of these methods get no row data;
        // getView reads mData directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyHomeViewHolder holder = null;
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.item_home_list, null);
            holder = new MyHomeViewHolder(convertView);
        } else {
            holder = (MyHomeViewHolder) convertView.getTag();
        }

        // groupSize and mData.size() are the same value; both are used below to test the
        // single-row and last-row cases.
        MyTabEntity entity = mData.get(position);
        int groupSize = mData.size();
        // A lone row is one complete card: fully rounded, with no divider above it.
        if (groupSize == 1) {
            //只有一项
            holder.mBigDivider.setVisibility(View.GONE);
            holder.mLBody.setBackgroundResource(R.drawable.shape_white_bg);
        } else {
            //多项
            if (position == 0) {
                //第一个
                holder.mLBody.setBackgroundResource(R.drawable.shape_white_bg_top);
            } else if (position == mData.size() - 1) {
                //最后一个
                MyTabEntity beforeEntity = mData.get(position - 1);
                // The last row is a complete card of its own when its group differs from the row
                // before. Otherwise it closes its group with the bottom-rounded shape.
                if (entity.groupId != beforeEntity.groupId) {
                    holder.mLBody.setBackgroundResource(R.drawable.shape_white_bg);
                } else {
                    holder.mLBody.setBackgroundResource(R.drawable.shape_white_bg_bottom);
                }
            } else {
                // A middle row reads both neighbours, so it needs one row on each side, which the
                // first- and last-row branches above guarantee.
                MyTabEntity afterEntity = mData.get(position + 1);
                MyTabEntity beforeEntity = mData.get(position - 1);
                // The next-row test comes first, so a one-row group in the middle gets the bottom
                // shape, not the full card. For groupIds [1,2,3], row 1 is bottom-rounded.
                if (entity.groupId != afterEntity.groupId) {
                    holder.mLBody.setBackgroundResource(R.drawable.shape_white_bg_bottom);
                } else if (entity.groupId != beforeEntity.groupId) {
                    holder.mLBody.setBackgroundResource(R.drawable.shape_white_bg_top);
                } else {
                    holder.mLBody.setBackgroundResource(R.drawable.click_style_white);
                }
            }

            // The big divider separates groups. For groupIds [1,1,2], rows 0 and 1 hide it and row
            // 2 shows it. Row 2 is also the last row and differs from row 1, so it gets the full
            // card shape.
            if (position == 0) {
                holder.mBigDivider.setVisibility(View.GONE);
            } else {
                MyTabEntity beforEntity = mData.get(position - 1);
                if (entity.groupId != beforEntity.groupId) {
                    holder.mBigDivider.setVisibility(View.VISIBLE);
                } else {
                    holder.mBigDivider.setVisibility(View.GONE);
                }
            }

        }
        // Only a count of exactly 0 hides the badge; a negative count is shown as its number.
        if (entity.cornerMark == 0) {
            holder.mCornerMark.setVisibility(View.GONE);
        } else {
            holder.mCornerMark.setVisibility(View.VISIBLE);
        }
        // Counts of 99 and above show "99+". Lower counts show the number itself, for example 5
        // shows "5".
        if (entity.cornerMark >= 99) {
            holder.mCornerMark.setText("99+");
        } else {
            holder.mCornerMark.setText(entity.cornerMark + "");
        }
        GlideUtils.loadImage(entity.iconUrl, R.drawable.iv_reading, holder.ivMyTabicon);
        holder.mTvTabContent.setText(entity.name);
        return convertView;
    }

    /**
     * Created once per inflated row; the constructor stores itself in the row's tag so the
     * recycled branch of getView can fetch it back.
     */
    public class MyHomeViewHolder {
        private View mBigDivider;
        private View mSmallDivider;

        private ImageView ivMyTabicon;
        private TextView mTvTabContent;
        private LinearLayout mLBody;
        private TextView mCornerMark;

        public MyHomeViewHolder(View view) {
            mBigDivider = view.findViewById(R.id.view_big_divider);
            mSmallDivider = view.findViewById(R.id.view_small_divider);
            mLBody = view.findViewById(R.id.ll_body);
            ivMyTabicon = view.findViewById(R.id.iv_mytab_icon);
            mTvTabContent = view.findViewById(R.id.tv_mytab_content);
            mCornerMark = view.findViewById(R.id.tv_corner_mark);
            view.setTag(this);
        }
    }
}
