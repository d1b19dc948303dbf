// Stand-in for the Miaodou door-key SDK interface
// com.dalretec.miaodou.sdk.core.bluetooth.BluetoothListener (proprietary, not available):
// what MDBluetoothManager reports, always on the main thread.
package com.dalretec.miaodou.sdk.core.bluetooth;

public interface BluetoothListener {

    /** 扫描结束，没有找到门 */
    void not_discovery();

    /** 找到门：obj 是门所对应的 MDVirtualKey */
    void discovery(Object obj);

    /** 已连上门 */
    void connected();

    /** 门的回复：message 的前 arg 个字节有效 */
    void read_message(byte[] message, int arg);

    /** 一段数据已写给门 */
    void write_message(byte[] message);

    /** 连不上门 */
    void not_connected();

    /** 门断开了连接 */
    void disconnected();
}
