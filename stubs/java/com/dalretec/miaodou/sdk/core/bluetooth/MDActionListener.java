// Stand-in for the Miaodou door-key SDK interface
// com.dalretec.miaodou.sdk.core.bluetooth.MDActionListener (proprietary, not available):
// what MiaodouKeyAgent reports to the app.
package com.dalretec.miaodou.sdk.core.bluetooth;

import com.dalretec.miaodou.sdk.core.model.MDVirtualKey;

public interface MDActionListener {

    /** 开始扫描 */
    void scaningDevices();

    /** 扫描到可用的钥匙 */
    void findAvaliableKey(MDVirtualKey key);

    /** 开门完成（1008 开门成功） */
    void onComplete(int action, MDVirtualKey key);

    /** 出错：action 1008 开门 / 1009 扫描，errorCode 见 MiaodouKeyAgent */
    void onError(int action, int errorCode);
}
