/*
 * Backs a list of ReleaseEntity rows, inflating dialog_release_item for each row and reusing views
 * through a ViewHolder kept in the view's tag. The type value fixed at construction picks the
 * styling. Type 1 gives each row a title colour and default icon chosen by its entity id. Type 2
 * gives every row one colour and one icon. In both cases the icon URL is loaded through
 * GlideUtils.
 */
package com.quadevio.aijiaxiaomei.ui.release.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.data.entitys.ReleaseEntity;
import com.quadevio.aijiaxiaomei.util.GlideUtils;

import java.util.ArrayList;

public class MyReleaseAdapter extends BaseAdapter {


    /**
     * Held by reference and may be null; getView reads rows from it by position.
     */
    private ArrayList<ReleaseEntity> lists;
    private Context mContext;

    /**
     * 1 or 2: selects the title colour and default icon of each item
     */
    private int type;


    public MyReleaseAdapter(ArrayList<ReleaseEntity> lists, int type, Context context) {
        this.lists = lists;
        this.type = type;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is never asked for a row and lists.get is
        // never reached on null.
        return lists == null ? 0 : lists.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder = null;
        // A fresh view gets a ViewHolder whose constructor stores itself as the tag, which is what
        // lets the cast on a recycled view succeed.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.dialog_release_item, null);
            holder = new ViewHolder(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ReleaseEntity entity = lists.get(i);
        String iconUrl = entity.getIcon();
        String title = entity.getTitle();
        // Example: type 1 with entity id 2 sets the title to #48C79C and passes ic_baoxiu as the
        // default icon.
        if (type == 1) {
            if (entity.getId() == 1) {
                holder.tv_title.setTextColor(Color.parseColor("#FEAB19"));
                GlideUtils.loadImage(iconUrl, R.drawable.ic_baoshi, holder.iv_header_icon);
            } else if (entity.getId() == 2) {
                holder.tv_title.setTextColor(Color.parseColor("#48C79C"));
                GlideUtils.loadImage(iconUrl, R.drawable.ic_baoxiu, holder.iv_header_icon);
            } else if (entity.getId() == 3) {
                holder.tv_title.setTextColor(Color.parseColor("#FF4A6D"));
                GlideUtils.loadImage(iconUrl, R.drawable.ic_tousu, holder.iv_header_icon);
            } else {
                holder.tv_title.setTextColor(Color.parseColor("#3F7EFF"));
                GlideUtils.loadImage(iconUrl, R.drawable.ic_biaoyang, holder.iv_header_icon);
            }
        } else if (type == 2) {
            holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.base_text_blue));
            GlideUtils.loadImage(iconUrl, R.drawable.icon_index_current, holder.iv_header_icon);
        }
        holder.tv_title.setText(title);
        return view;
    }


    /**
     * Caches the icon and title views so findViewById runs only once per inflated view.
     */
    public class ViewHolder {

        private ImageView iv_header_icon;

        private TextView tv_title;

        public ViewHolder(View view) {
            iv_header_icon = (ImageView) view.findViewById(R.id.iv_icon_release);
            tv_title = (TextView) view.findViewById(R.id.tv_release_title);
            view.setTag(this);
        }
    }
}
