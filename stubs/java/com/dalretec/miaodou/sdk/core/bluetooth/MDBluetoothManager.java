// Stand-in for the Miaodou door-key SDK class com.dalretec.miaodou.sdk.core.bluetooth.MDBluetoothManager
// (proprietary, not available). There is no door hardware here, so this class simulates the
// door devices, with the phone's real Bluetooth switch (BluetoothAdapter.isEnabled) in force:
//   - every door a key names (MDVirtualKey.address, 12 hex digits) is in range, unless a test
//     calls setDoorInRangeForTest(false);
//   - scan() finds the door of the first key of MiaodouKeyAgent.keyList that is in range,
//     scanItem(key) the door of that key; otherwise not_discovery(); a scan reports after SCAN_MS;
//   - connect/connectNRF/connectCSR link to the door at that address (connected(), or
//     not_connected() when it is not in range);
//   - the door answers the open request written to it (MDKeyProtocol.answerOpen: opened, refused
//     or expired key) in read_message pieces, then drops the link (disconnected()).
// All reports reach the BluetoothListener on the main thread. initBluetooth sets
// MiaodouKeyAgent.mBLE_enable from the phone's Bluetooth LE feature (needed by NRF/CSR doors).
package com.dalretec.miaodou.sdk.core.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dalretec.miaodou.sdk.MiaodouKeyAgent;
import com.dalretec.miaodou.sdk.common.util.KeyUtil;
import com.dalretec.miaodou.sdk.common.util.Logger;
import com.dalretec.miaodou.sdk.core.api.NewKeyPacket;
import com.dalretec.miaodou.sdk.core.model.MDVirtualKey;
import com.dalretec.miaodou.sdk.core.protocol.MDKeyProtocol;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class MDBluetoothManager {

    private static final String TAG = Logger.makeLogTag("BtManager");

    private static final int LINK_PACKET = 1;
    private static final int LINK_NRF = 2;
    private static final int LINK_CSR = 3;
    // largest piece a door answers with in one read
    private static final int MTU = 20;
    // a scan listens this long before it reports what it found
    private static final long SCAN_MS = 1000;

    private static MDBluetoothManager instance;
    private static volatile boolean doorInRange = true;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter adapter;
    private BluetoothListener listener;
    private BroadcastReceiver stateReceiver;

    // the simulated link to a door
    private String linkedAddress;
    private int linkType;
    private boolean nrfNotifying;
    private byte[] requestFragments;

    private MDBluetoothManager(Context context) {
        this.context = context;
    }

    public static synchronized MDBluetoothManager getInstance(Context context) {
        if (instance == null) {
            instance = new MDBluetoothManager(context);
        }
        return instance;
    }

    /**
     * FOR TESTS ONLY: false puts every door out of range (scans find nothing, links fail);
     * true (the default) brings them back.
     */
    public static void setDoorInRangeForTest(boolean inRange) {
        doorInRange = inRange;
    }

    public void initBluetooth() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        MiaodouKeyAgent.mBLE_enable = adapter != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * 监听蓝牙开关：蓝牙关闭时断开与门的连接
     */
    public void registerReceiver() {
        if (stateReceiver != null) {
            return;
        }
        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) {
                    if (linkedAddress != null) {
                        close_service_ble();
                        report(new Runnable() {
                            @Override
                            public void run() {
                                listener.disconnected();
                            }
                        });
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(stateReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(stateReceiver, filter);
        }
    }

    public void unregisterReceiver() {
        if (stateReceiver != null) {
            try {
                context.unregisterReceiver(stateReceiver);
            } catch (IllegalArgumentException e) {
                Logger.LOGE(TAG, e.toString());
            }
            stateReceiver = null;
        }
    }

    public void setBTListener(BluetoothListener listener) {
        this.listener = listener;
    }

    public boolean checkBluetoothEnable() {
        BluetoothAdapter a = adapter != null ? adapter : BluetoothAdapter.getDefaultAdapter();
        return a != null && a.isEnabled();
    }

    /**
     * 扫描 MiaodouKeyAgent.keyList 中钥匙对应的门
     */
    public void scan() {
        MDVirtualKey found = null;
        List<MDVirtualKey> keys = MiaodouKeyAgent.keyList;
        if (keys != null) {
            for (MDVirtualKey key : keys) {
                if (doorFound(key)) {
                    found = key;
                    break;
                }
            }
        }
        reportScan(found);
    }

    /**
     * 扫描某一把钥匙对应的门
     */
    public void scanItem(MDVirtualKey key) {
        reportScan(doorFound(key) ? key : null);
    }

    public void connect(String address, MDVirtualKey key) throws IOException {
        if (!checkBluetoothEnable()) {
            throw new IOException("Bluetooth is off");
        }
        link(address, LINK_PACKET);
    }

    public void connectNRF(String address) {
        link(address, LINK_NRF);
    }

    public void connectCSR(String address) {
        link(address, LINK_CSR);
    }

    /**
     * 打开 NRF 门的通知，门的回复才会送达
     */
    public void enableNRF() {
        if (linkedAddress != null && linkType == LINK_NRF) {
            nrfNotifying = true;
        }
    }

    /**
     * 单包写给门（类型 0/4）
     */
    public void writeMessage(byte[] packet) throws IOException {
        if (linkedAddress == null || linkType != LINK_PACKET) {
            throw new IOException("not connected");
        }
        reportWritten(packet);
        byte[] answer = NewKeyPacket.createPacket(MDKeyProtocol.getInstance().answerOpen(unframe(packet)));
        for (int from = 0; from < answer.length; from += MTU) {
            reportRead(KeyUtil.subBytes(answer, from, Math.min(MTU, answer.length - from)));
        }
        doorDropsLink();
    }

    public void writeMessageNRF(byte[] fragment) {
        receiveFragment(fragment, LINK_NRF);
    }

    public void writeMessageCSR(byte[] fragment) {
        receiveFragment(fragment, LINK_CSR);
    }

    /**
     * 停止扫描：丢弃尚未送达的结果，断开连接
     */
    public void cancel_service() {
        handler.removeCallbacksAndMessages(null);
        close_service_ble();
    }

    /**
     * 关闭与门的连接
     */
    public void close_service_ble() {
        linkedAddress = null;
        nrfNotifying = false;
        requestFragments = null;
    }

    public void stop_ble_service() {
        close_service_ble();
    }

    // ---- the simulated doors ----

    private boolean doorFound(MDVirtualKey key) {
        return doorInRange && checkBluetoothEnable() && key != null && key.address != null
                && key.address.length() >= 12 && key.address.substring(0, 12).matches("[0-9A-Fa-f]{12}");
    }

    private void link(String address, int type) {
        close_service_ble();
        if (doorInRange && checkBluetoothEnable() && address != null
                && address.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}")) {
            linkedAddress = address;
            linkType = type;
            report(new Runnable() {
                @Override
                public void run() {
                    listener.connected();
                }
            });
        } else {
            report(new Runnable() {
                @Override
                public void run() {
                    listener.not_connected();
                }
            });
        }
    }

    private void receiveFragment(byte[] fragment, int type) {
        if (linkedAddress == null || linkType != type) {
            Logger.LOGE(TAG, "write without a link");
            return;
        }
        reportWritten(fragment);
        requestFragments = NewKeyPacket.appendPacket(requestFragments, fragment);
        if (!"FF".equals(NewKeyPacket.parsePacketNumberTair(fragment))) {
            return;
        }
        byte[] answer = MDKeyProtocol.pad(MDKeyProtocol.getInstance().answerOpen(requestFragments));
        requestFragments = null;
        if (type == LINK_NRF && !nrfNotifying) {
            Logger.LOGE(TAG, "NRF notifications off, answer lost");
        } else {
            for (int i = 0; i < answer.length / NewKeyPacket.FRAGMENT_DATA; i++) {
                reportRead(NewKeyPacket.createPerPacket(answer, i));
            }
        }
        doorDropsLink();
    }

    /**
     * 拆开单包帧，帧不对时为 null
     */
    private static byte[] unframe(byte[] packet) {
        if (packet == null || packet.length < 8 || packet[0] != 'M' || packet[1] != 'D'
                || !"95B4".equals(new String(KeyUtil.subBytes(packet, packet.length - 4, 4), StandardCharsets.US_ASCII))) {
            return null;
        }
        return KeyUtil.subBytes(packet, 4, packet.length - 8);
    }

    private void doorDropsLink() {
        close_service_ble();
        report(new Runnable() {
            @Override
            public void run() {
                listener.disconnected();
            }
        });
    }

    private void reportScan(final MDVirtualKey found) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (found != null) {
                    listener.discovery(found);
                } else {
                    listener.not_discovery();
                }
            }
        }, SCAN_MS);
    }

    private void reportWritten(final byte[] data) {
        report(new Runnable() {
            @Override
            public void run() {
                listener.write_message(data);
            }
        });
    }

    private void reportRead(final byte[] data) {
        report(new Runnable() {
            @Override
            public void run() {
                listener.read_message(data, data.length);
            }
        });
    }

    private void report(final Runnable call) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    call.run();
                }
            }
        });
    }
}
