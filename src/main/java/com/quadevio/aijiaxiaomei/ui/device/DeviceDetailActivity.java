/*
 * Shows one device's details and its operation log. onCreate reads the "deviceId" extra, builds
 * the log-list request and hands it to DeviceDetailPersenter. The presenter calls back into
 * getDeviceDetail on success or showError on a rejected response. The header fields come from the
 * response's operateCommon part, and each log entry becomes an inflated row in a LinearLayout.
 * onDestroy detaches the presenter so that a response arriving after the screen closes is dropped
 * rather than written to dead views.
 */
package com.quadevio.aijiaxiaomei.ui.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.entitys.device.DeviceDetailVO;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.ui.device.mvp.DeviceDetailPersenter;
import com.quadevio.aijiaxiaomei.ui.device.mvp.DeviceDetailView;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;

/**
 * 设备详情
 */
public class DeviceDetailActivity extends BaseActivity implements DeviceDetailView{

    private TextView mEmpeyText;//空显示
    private TextView mDeviceName;//设备名称
    private TextView mDeviceNum;//设备厂家
    private TextView mDeviceType;//设备型号
    private TextView mUseTime;//开始使用时间
    private TextView mLevel;//级别
    private TextView mStatus;//状态
    private LinearLayout mListLayout;//记录

    /**
     * Created in onCreate with this activity as both its context and its view; it keeps the view
     * reference until onDestroy clears it.
     */
    private DeviceDetailPersenter mDetailPersenter;
    private int deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail);
        StatusBarUtils.setStatusBar(this);
        setLeftBack();

        cxt = this;
        mEmpeyText = (TextView) findViewById(R.id.tv_empty_msg);
        mDeviceName = (TextView) findViewById(R.id.tv_device_name);
        mDeviceNum = (TextView) findViewById(R.id.tv_device_number);
        mDeviceType = (TextView) findViewById(R.id.tv_device_type);
        mUseTime = (TextView) findViewById(R.id.tv_device_used_time);
        mLevel = (TextView) findViewById(R.id.tv_device_level);
        mStatus = (TextView) findViewById(R.id.tv_device_state);
        mListLayout = (LinearLayout) findViewById(R.id.ll_use_record_list);
        mDetailPersenter = new DeviceDetailPersenter(this, this);
        // Falls back to 0 when the caller passed no "deviceId" extra, so the request is still
        // sent, with equipmentId=0.
        deviceId = getIntent().getIntExtra("deviceId", 0);
        String url = "equipment/operateLogList.do?equipmentId=" + deviceId;
        // Without a connection no request is made and only a toast is shown, so the text views
        // keep their layout defaults.
        if (AppController.getInstance().isNetworkConnected()) {
            mDetailPersenter.getDeviceDetail(StringUtils.urlMigrate(url));
        } else {
            T.showShort("网络不给力");
        }
}


    @Override
    public void getDeviceDetail(DeviceDetailVO vo) {
        mDeviceName.setText(vo.operateCommon.typeAndName);
        mDeviceNum.setText(vo.operateCommon.factory);
        mDeviceType.setText(vo.operateCommon.model);
        mUseTime.setText(vo.operateCommon.useDateText);
        mLevel.setText(vo.operateCommon.level);
        mStatus.setText(vo.operateCommon.statusName);

        // The empty message and the log list are toggled as opposites: a null or empty logs list
        // shows only the message, and one or more entries shows only the list.
        mEmpeyText.setVisibility(vo.logs != null && vo.logs.size() > 0 ? View.GONE : View.VISIBLE);
        mListLayout.setVisibility(vo.logs != null && vo.logs.size() > 0 ? View.VISIBLE : View.GONE);
        if (vo.logs != null && vo.logs.size() > 0) {
            // Clears earlier rows so that a second callback replaces the list instead of appending
            // to it.
            mListLayout.removeAllViews();
            for (DeviceDetailVO.LogsEntity item : vo.logs) {
                // Each row is inflated without a parent and then appended, in the order the server
                // returned the logs.
                View view = LayoutInflater.from(this).inflate(R.layout.device_record_item_view, null);
                ((TextView) view.findViewById(R.id.tv_record_date)).setText(item.operateDay);
                ((TextView) view.findViewById(R.id.tv_device_record)).setText(item.operateType);
                ((TextView) view.findViewById(R.id.tv_device_status)).setText(item.operateResult);
                ((TextView) view.findViewById(R.id.tv_record_operate)).setText(item.operator);
                mListLayout.addView(view);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the presenter's view reference before the activity goes away; the presenter's
        // success callback returns early once that reference is null.
        mDetailPersenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void showError(boolean toast, String msg) {
        if(toast){
            T.showShort(msg);
        }
        L.e(msg);
    }
}
