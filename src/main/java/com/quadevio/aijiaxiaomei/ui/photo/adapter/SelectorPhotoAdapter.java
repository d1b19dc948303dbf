/*
 * A photo-picking grid adapter that shows one image per path, with rows one third of the screen
 * width tall, and tracks which positions are ticked. Clicks toggle positions in a set capped at
 * maxPhotoNumber, and each change reports the new count through PhotoSelectListener. An RxBus
 * subscription made in the constructor listens for deleted image names and unticks the matching
 * entry. Callers must call onDestory to end that subscription, and setDataList to swap the list,
 * because it also resets the selection.
 */
package com.quadevio.aijiaxiaomei.ui.photo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.T;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class SelectorPhotoAdapter extends RecyclerView.Adapter<SelectorPhotoAdapter.ViewHolder> {

    /**
     * Holds adapter positions into photoEntityList, not paths, so the entries only make sense for
     * the current list.
     */
    private HashSet<Integer> selectedIndexMap;
    private List<String> photoEntityList;
    private Activity mActivity;
    private PhotoSelectListener mPhotoSelectListener;
    private int maxPhotoNumber;
    private Subscription subscribe;
    private int itemHeight;

    public interface PhotoSelectListener {
        void onSizeChanged(int size);
    }

    public SelectorPhotoAdapter(Activity mActivity, List<String> photoEntityList,
                                PhotoSelectListener mPhotoSelectListener, int maxPhotoNumber) {
        this.mActivity = mActivity;
        this.photoEntityList = photoEntityList;
        this.mPhotoSelectListener = mPhotoSelectListener;
        this.maxPhotoNumber = maxPhotoNumber;
        this.selectedIndexMap = new HashSet<>();
        // Makes each cell square in a three-column grid; for example, a 1080-pixel-wide screen
        // gives 360-pixel rows.
        itemHeight = mActivity.getResources().getDisplayMetrics().widthPixels / 3;
        bindEvent();
    }

    private void bindEvent() {
        // Only String events are kept; each is taken as a file name and removed from the selection
        // on the UI thread.
        subscribe = RxBus.getDefault().registOnUiThread("rx_bus_preview_pic_del_event")
                .filter(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object obj) {
                        return obj instanceof String;
                    }
                })
                .cast(String.class)
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        T.showShort("删除图片失败");
                    }
                })
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String imgName) {
                        delPicFromList(imgName);
                    }
                });
    }

    /**
     * Ends the bus subscription; without this call the adapter keeps receiving delete events after
     * its screen is gone.
     */
    public void onDestory() {
        if (subscribe != null) subscribe.unsubscribe();
    }

    public void setDataList(List<String> photoEntityList) {
        this.photoEntityList = photoEntityList;
        // Old positions would point at the wrong items in the new list, so the selection is
        // emptied and a count of 0 is reported.
        selectedIndexMap.clear();
        mPhotoSelectListener.onSizeChanged(0);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mActivity)
                .inflate(R.layout.item_photo_selector_view, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The checkbox is set from the set on every bind, so a reused holder never keeps another
        // row's tick.
        holder.photoCheckBox.setChecked(selectedIndexMap.contains(position));
        GlideUtils.loadImage(mActivity, photoEntityList.get(position),
                R.drawable.iv_reading, holder.photoImg);
    }

    @Override
    public int getItemCount() {
        return photoEntityList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so holders are not shared between positions.
        return position;
    }

    /**
     * The result follows HashSet iteration order, not the order in which photos were ticked.
     */
    public ArrayList<String> getSelectPhotoPathList() {
        ArrayList<String> pathList = new ArrayList<>();
        for (Integer index : selectedIndexMap) {
            pathList.add(photoEntityList.get(index));
        }
        return pathList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView photoImg;
        private CheckBox photoCheckBox;

        public ViewHolder(View itemView) {
            super(itemView);
            // The row height must be set before the holder is shown; the layout params come from
            // the inflated item.
            itemView.getLayoutParams().height = itemHeight;
            photoImg = itemView.findViewById(R.id.photo_img);
            photoCheckBox = itemView.findViewById(R.id.photo_check_box);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // The count is read before the change and then adjusted by hand; when the
                    // limit blocks a tick, the unchanged count is still reported.
                    int size = selectedIndexMap.size();
                    if (selectedIndexMap.contains(position)) {
                        photoCheckBox.setChecked(false);
                        selectedIndexMap.remove(position);
                        size--;
                    } else {
                        // With maxPhotoNumber 9 and 9 already ticked, the tick is refused and only
                        // the limit message is shown.
                        if (size < maxPhotoNumber) {
                            photoCheckBox.setChecked(true);
                            selectedIndexMap.add(position);
                            size++;
                        } else {
                            Toast.makeText(itemView.getContext(), "最多只能选择" + maxPhotoNumber + "张图片", Toast.LENGTH_SHORT).show();
                        }
                    }

                    mPhotoSelectListener.onSizeChanged(size);
                }
            });
        }
    }

    /**
     * Only ticked entries are compared, so a deleted name that was never selected changes nothing
     * except a refresh.
     */
    private void delPicFromList(String imgName) {
        if (photoEntityList != null) {
            for (Integer index : selectedIndexMap) {
                String imgPath = photoEntityList.get(index);
                // The part after the last slash is the file name; for "/a/b/c.jpg", lastIndexOf
                // gives 4, so "c.jpg" is compared.
                String imgNameTemp = imgPath.substring(imgPath.lastIndexOf("/") + 1, imgPath.length());
                if (imgName.equals(imgNameTemp)) {
                    // The loop stops right after the removal, because changing the set while still
                    // iterating over it would make the iterator fail.
                    selectedIndexMap.remove(index);
                    break;
                }
            }
            mPhotoSelectListener.onSizeChanged(selectedIndexMap.size());
            notifyDataSetChanged();
        }
    }

}
