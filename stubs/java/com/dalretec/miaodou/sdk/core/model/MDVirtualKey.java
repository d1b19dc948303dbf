// Stand-in for the Miaodou door-key SDK class com.dalretec.miaodou.sdk.core.model.MDVirtualKey
// (proprietary, not available): one virtual door key.
//   address: the door device's Bluetooth MAC as 12 hex digits without colons (e.g. "A1B2C3D4E5F6");
//   type: the door's radio (0 and 4 one-packet, 2 NRF, 3 CSR); time: the key's end of validity;
//   openNoPassword: the door opens to this key without a password, so a shake may open it (keys are made so).
package com.dalretec.miaodou.sdk.core.model;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

public class MDVirtualKey {

    public String id;
    public String id2;
    public String address;
    public String server_ssid;
    public String server_id;
    public String dataPassword;
    public String time;
    public String appKey;
    public String appPackage;
    public String userId;
    public String name;
    public String community;
    public boolean openNoPassword = true;
    public int type;

    public MDVirtualKey() {
    }

    /**
     * 钥匙的短编号（8 位十六进制，由 id 算出），开门请求里用它核对 id
     */
    public String getID2() {
        if (id == null) {
            return "";
        }
        CRC32 crc = new CRC32();
        crc.update(id.getBytes(StandardCharsets.UTF_8));
        return String.format("%08X", crc.getValue());
    }

    /**
     * 存放这把钥匙数据所用的键
     */
    public static String getDBKey(String id) {
        return id;
    }
}
