/*
 * Lists the devices for a scanned code. onCreate takes "qrId" and "title" from the intent, asks
 * DeviceListPersenter for the list, and binds a DeviceListadapter to the ListView. When the
 * presenter delivers data, getDeviceList stores it, switches between the list and an empty
 * message, and hands the same list to the adapter. Tapping a row opens DeviceDetailActivity with
 * that device's id, read from the stored list, so the click handler and the adapter index the same
 * data.
 */
package com.quadevio.aijiaxiaomei.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.entitys.device.DeviceVO;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.ui.device.adapter.DeviceListadapter;
import com.quadevio.aijiaxiaomei.ui.device.mvp.DeviceListPersenter;
import com.quadevio.aijiaxiaomei.ui.device.mvp.DeviceListView;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;

import java.util.List;

/**
 * 设备列表
 */
public class DeviceListActivity extends BaseActivity implements DeviceListView {

    private TextView mEmptyText;//空显示区域
    private ListView mListView;
    /**
     * Set only by getDeviceList; it stays null until a response arrives, and the click listener
     * reads it to find the tapped device's id.
     */
    private List<DeviceVO> mListData;
    private DeviceListadapter mListadapter;
    private DeviceListPersenter mListPersenter;
    private String qrId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        StatusBarUtils.setStatusBar(this);
        setLeftBack();

        cxt = this;
        mListView = (ListView) findViewById(R.id.lv_device_list);
        mEmptyText = (TextView) findViewById(R.id.tv_empty_text);
        mListPersenter = new DeviceListPersenter(this, this);
        Intent intent = getIntent();
        qrId = intent.getStringExtra("qrId");
        setTitle(intent.getStringExtra("title"));
        String url = "equipment/equipmentList.do?qrId=" + qrId;
        if (AppController.getInstance().isNetworkConnected()) {
            mListPersenter.getDeviceList(StringUtils.urlMigrate(url));
        } else {
            // Posts the "no network" toast to the UI thread; no request is sent in this case, so
            // the list stays empty.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });

        }
        // The request is started before the adapter is created here, which is why getDeviceList
        // also checks for a missing adapter.
        mListadapter = new DeviceListadapter(this);
        mListView.setAdapter(mListadapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps before data arrives or on an empty list; position can index
                // mListData directly because the adapter shows that same list in the same order.
                if (mListData != null && mListData.size() > 0) {
                    // The id travels under "deviceId", the key DeviceDetailActivity reads with
                    // getIntExtra.
                    startActivity(new Intent(cxt, DeviceDetailActivity.class).putExtra("deviceId", mListData.get(position).id));
                }
            }
        });
    }

    @Override
    public void getDeviceList(List<DeviceVO> list) {
        mListData = list;
        // The list and the empty message are opposites: a size of 0 shows only the message.
        mListView.setVisibility(mListData.size() > 0 ? View.VISIBLE : View.GONE);
        mEmptyText.setVisibility(mListData.size() > 0 ? View.GONE : View.VISIBLE);

        // Creates and binds the adapter if the response arrives before onCreate has done so.
        if (mListadapter == null) { //异步还未绑定adapter
            mListadapter = new DeviceListadapter(this);
            mListView.setAdapter(mListadapter);
        }
        mListadapter.setData(list);
    }

    @Override
    public void showError(boolean toast, String msg) {
        if (toast) {
            T.showShort(msg);
        }
        L.e(msg);
    }

    @Override
    protected void onDestroy() {
        // Detaches the presenter so that a late response is ignored; the null check skips this if
        // no presenter was created.
        if (mListPersenter != null) {
            mListPersenter.onDestroy();
        }
        super.onDestroy();
    }
}
