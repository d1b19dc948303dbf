/*
 * Popup that lists albums under an anchor view and reports the tapped row. showAsDropDown with a
 * list copies the albums into mAlbumList, records the checked row and shows the window; the inner
 * adapter draws every row from that list and mSelectedIndex. A tap updates mSelectedIndex, closes
 * the popup and then passes the row position to the listener, so the position indexes the list
 * given in the last call.
 */
package com.quadevio.aijiaxiaomei.ui.photo;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.data.entitys.image.AlbumVO;
import com.quadevio.aijiaxiaomei.util.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册选择框: 列出相册 (封面, 名称, 张数), 当前相册打勾, 点一个相册后关闭并回调其位置
 */
public class AlbumSelectorPopupWindow extends PopupWindow {

    public interface SelectorListener {
        void onSelected(int pos);
    }

    private Activity mActivity;
    private SelectorListener mListener;
    private AlbumAdapter mAdapter;
    private List<AlbumVO> mAlbumList = new ArrayList<>();
    /**
     * Marks the row that shows the check mark; a value outside the list range marks no row.
     */
    private int mSelectedIndex;

    public AlbumSelectorPopupWindow(Activity activity, SelectorListener listener) {
        super(activity);
        this.mActivity = activity;
        this.mListener = listener;

        ListView listView = new ListView(activity);
        listView.setBackgroundColor(Color.WHITE);
        mAdapter = new AlbumAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is stored and the window closed before the listener runs, so a
                // listener that shows the popup again finds it already closed.
                mSelectedIndex = position;
                dismiss();
                if (mListener != null) {
                    mListener.onSelected(position);
                }
            }
        });

        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 最多占屏幕高度的 60%
        setHeight(activity.getResources().getDisplayMetrics().heightPixels * 3 / 5);
        // Focus, outside touch and a non-null transparent background together let a tap outside
        // the window or the back key close it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showAsDropDown(View anchor, List<AlbumVO> albumList, int selectedIndex) {
        // Copies the entries so later changes to the caller's list never reach the adapter; a null
        // list shows an empty popup.
        mAlbumList.clear();
        if (albumList != null) {
            mAlbumList.addAll(albumList);
        }
        mSelectedIndex = selectedIndex;
        mAdapter.notifyDataSetChanged();
        // This calls PopupWindow's own one-argument overload, not this method.
        showAsDropDown(anchor);
    }

    private class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAlbumList.size();
        }

        @Override
        public AlbumVO getItem(int position) {
            return mAlbumList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused, so every field below is set on each call to avoid
            // leftovers from another album.
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_album_selector, parent, false);
            }
            ImageView cover = (ImageView) convertView.findViewById(R.id.iv_album_cover);
            TextView name = (TextView) convertView.findViewById(R.id.tv_album_name);
            TextView count = (TextView) convertView.findViewById(R.id.tv_album_count);
            ImageView checked = (ImageView) convertView.findViewById(R.id.iv_album_checked);

            AlbumVO album = getItem(position);
            GlideUtils.loadImage(album.getCoverPath(), R.drawable.iv_reading, cover);
            name.setText(album.getAlbumName());
            // Appends the unit to the count; for example, 12 gives "12张".
            count.setText(album.getPhotoCount() + "张");
            checked.setVisibility(position == mSelectedIndex ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
