/*
 * Supplies rows for the device ListView. setData replaces the backing list and triggers a redraw,
 * and getView inflates or reuses a row whose ViewHolder is stored as the view's tag. Each
 * ViewHolder finds its row's views once, and bindData fills them from one DeviceVO, using string
 * resources as templates for the labelled fields.
 */
package com.quadevio.aijiaxiaomei.ui.device.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.data.entitys.device.DeviceVO;
import com.quadevio.aijiaxiaomei.util.StringUtils;

import java.util.List;

public class DeviceListadapter extends BaseAdapter{

    /**
     * Null until setData is first called; getCount reports 0 in that state, so the ListView asks
     * for no rows.
     */
    private List<DeviceVO> mDataList;
    private Context mContext;

    public DeviceListadapter(Context context){
        mContext = context;
    }

    /**
     * Keeps the caller's list reference, then notifies the ListView so that it calls getCount and
     * getView again.
     */
    public void setData(List<DeviceVO> list) {
        mDataList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public DeviceVO getItem(int position) {
        // Has no bounds or null check; it relies on the ListView asking only for positions below
        // getCount.
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // ViewHolder attaches itself as the tag. Otherwise the tag set at that point is read back,
        // so every row this adapter returns carries a holder.
        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.item_list_device, null);
            holder = new ViewHolder(convertView);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bindData(getItem(position));
        return convertView;
    }

    public class ViewHolder{

        private TextView mDeviceName;
        private TextView mDeviceModel;
        private TextView mLevel;
        private TextView mFactory;
        private TextView mUseTime;
        private TextView mStatus;
        private TextView mInstallLocatiol;
        private TextView mLastMaintainTime;
        private ImageView iv_device_lost;

        public ViewHolder(View view){
            mDeviceName = (TextView) view.findViewById(R.id.tv_device_name);
            mDeviceModel = (TextView) view.findViewById(R.id.tv_device_model);
            mLevel = (TextView) view.findViewById(R.id.tv_device_level);
            mFactory = (TextView) view.findViewById(R.id.tv_device_brand);
            mUseTime = (TextView) view.findViewById(R.id.tv_device_use_time);
            mStatus = (TextView) view.findViewById(R.id.tv_device_status);
            mInstallLocatiol = (TextView) view.findViewById(R.id.tv_device_install_location);
            mLastMaintainTime = (TextView) view.findViewById(R.id.tv_device_last_time);
            iv_device_lost = (ImageView) view.findViewById(R.id.iv_device_lost);
            // Storing the holder as the tag lets getView reuse this row without repeating the
            // findViewById calls.
            view.setTag(this);
        }

        public void bindData(DeviceVO vo){
            mDeviceName.setText(vo.typeAndName);
            mDeviceModel.setText(vo.model);
            mLevel.setText(vo.level);
            mFactory.setText(String.format(mContext.getString(R.string.factory), vo.factory));
            mUseTime.setText(String.format(mContext.getString(R.string.use_time), vo.useDateText));
            mStatus.setText(vo.statusName);
            mInstallLocatiol.setText(String.format(mContext.getString(R.string.install_location), vo.installLocation));
            // An empty maintainInfo is shown as "无" inside the maintain_time template instead of
            // an empty value.
            mLastMaintainTime.setText(String.format(mContext.getString(R.string.maintain_time), StringUtils.isEmpty(vo.maintainInfo) ? "无" : vo.maintainInfo));
            // Only a beLost of exactly 1 shows the lost marker; 0 or any other value hides it.
            iv_device_lost.setVisibility(vo.beLost == 1 ? View.VISIBLE : View.GONE);
        }
    }

}
