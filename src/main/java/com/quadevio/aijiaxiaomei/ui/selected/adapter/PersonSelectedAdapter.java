/*
 * Shows a flat list that mixes department title rows with person rows, each person with an avatar,
 * name, job title and check mark, and reports the taps that toggle selection. setData replaces the
 * list and redraws it, and getView picks the layout by isTitle. ViewHolder binds a Person, flips
 * its isSelected flag on click and then calls the registered OnSelectedItemListener.
 */
package com.quadevio.aijiaxiaomei.ui.selected.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.data.entitys.chooise.Person;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.widget.image.CircleImageView;

import java.util.List;

public class PersonSelectedAdapter extends BaseAdapter {

    private Context mContext;
    private List<Person> mlistDatas;
    private OnSelectedItemListener mListener;

    public PersonSelectedAdapter(Context context) {
        this.mContext = context;
    }


    public void setData(List<Person> datas) {
        mlistDatas = datas;
        notifyDataSetChanged();
    }

    public void setOnSelectedItemListener(OnSelectedItemListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mlistDatas==null?0:mlistDatas.size();
    }

    @Override
    public Person getItem(int position) {
        return mlistDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Person bean = getItem(position);

        // Title rows inflate a new view every time and leave no tag on it.
        if (bean.isTitle) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.person_score_list_title_layout,null);
            TextView tvContent = (TextView) convertView.findViewById(R.id.tv_score_title);
            tvContent.setText(bean.name);
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.person_score_list_item_layout, null);
                new ViewHolder(convertView);
            }
            // A recycled view that came from a title row has no ViewHolder tag, so the person row
            // inflates its own layout instead of reusing that view.
            ViewHolder vh = (ViewHolder) convertView.getTag();
            if (vh == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.person_score_list_item_layout, null);
                vh = new ViewHolder(convertView);
            }

            vh.bindView(bean);
        }

        return convertView;
    }

    public class ViewHolder {
        CircleImageView mIcon;
        TextView mName;
        TextView mSubName;
        ImageView mCheckIcon;
        LinearLayout mItemView;

        /**
         * Stores itself as the view's tag, which is how getView finds it when the view is
         * recycled.
         */
        public ViewHolder(View convertView) {
            mIcon = (CircleImageView)convertView.findViewById(R.id.user_icon);
            mName = (TextView)convertView.findViewById(R.id.tv_person_name);
            mSubName = (TextView)convertView.findViewById(R.id.tv_person_sub);
            mCheckIcon = (ImageView)convertView.findViewById(R.id.iv_check_icon);
            mItemView = (LinearLayout)convertView.findViewById(R.id.ll_score_item);

            convertView.setTag(this);
        }

        public void bindView(final Person person) {
            if(StringUtils.isNotEmpty(person.avatarUrl)) {
                GlideUtils.loadImage(person.avatarUrl, R.drawable.iv_reading_index, mIcon);
            } else {
                // Clearing first cancels any Glide load still pending for this recycled image
                // view, so a previous person's avatar cannot land over the placeholder.
                Glide.clear(mIcon);
                mIcon.setImageResource(R.drawable.iv_reading_index);
            }

            mName.setText(person.name);
            mSubName.setText(person.jobTitleName);

            mCheckIcon.setImageResource(person.isSelected ? R.drawable.iv_check : R.drawable.iv_check_un);
            mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Changes the shared Person object itself, so the flag survives scrolling and
                    // the owner's list sees it. mListener must be set before the first tap,
                    // because it is called without a null check.
                    person.isSelected = !person.isSelected;
                    mCheckIcon.setImageResource(person.isSelected ? R.drawable.iv_check : R.drawable.iv_check_un);
                    mListener.onSelectedItem(person.id, person.isSelected);
                }
            });
        }
    }

    public interface OnSelectedItemListener {
        void onSelectedItem(int id, boolean isSelected);
    }
}
