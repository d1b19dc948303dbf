// Stand-in for the Miaodou door-key SDK class com.dalretec.miaodou.sdk.core.protocol.MDKeyProtocol
// (proprietary, not available): the open-door exchange of the stand-in door device, in plain text.
//   Request: "OPEN|<id2>|<id>|<time>", zero-padded to a multiple of 16 bytes.
//   Answer:  "OPEN|<id2>|<status>", status "0" opened, "1" refused (id2 does not belong to id,
//            or the request is unreadable), "2" the key has expired.
// answerOpen is the door's side, used by the simulated device in MDBluetoothManager.
package com.dalretec.miaodou.sdk.core.protocol;

import com.dalretec.miaodou.sdk.common.util.KeyUtil;
import com.dalretec.miaodou.sdk.core.api.NewKeyPacket;
import com.dalretec.miaodou.sdk.core.model.MDVirtualKey;

import java.nio.charset.StandardCharsets;

public class MDKeyProtocol {

    private static final String OPEN = "OPEN";
    private static MDKeyProtocol instance;

    private MDKeyProtocol() {
    }

    public static synchronized MDKeyProtocol getInstance() {
        if (instance == null) {
            instance = new MDKeyProtocol();
        }
        return instance;
    }

    /**
     * 开门请求
     */
    public byte[] getRequestForOpen(MDVirtualKey key) {
        String request = OPEN + "|" + key.getID2() + "|" + nonNull(key.id) + "|" + nonNull(key.time);
        return pad(request.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 解析门的回复："0" 开门成功，"1" 失败，"2" 钥匙过期；读不出或不是这把钥匙的回复时为空串
     */
    public String parseOpen(byte[] answer, MDVirtualKey key) {
        if (answer == null || key == null) {
            return "";
        }
        String[] parts = text(answer).split("\\|", -1);
        if (parts.length != 3 || !OPEN.equals(parts[0]) || !parts[1].equals(key.getID2())) {
            return "";
        }
        return parts[2];
    }

    /**
     * 门一侧：对开门请求的回复
     */
    public byte[] answerOpen(byte[] request) {
        String[] parts = request == null ? new String[0] : text(request).split("\\|", -1);
        String id2 = parts.length > 1 ? parts[1] : "";
        String status;
        if (parts.length != 4 || !OPEN.equals(parts[0]) || parts[2].isEmpty()) {
            status = "1";
        } else {
            MDVirtualKey key = new MDVirtualKey();
            key.id = parts[2];
            key.time = parts[3];
            if (!id2.equals(key.getID2())) {
                status = "1";
            } else if (KeyUtil.isDelay(key)) {
                status = "2";
            } else {
                status = "0";
            }
        }
        return (OPEN + "|" + id2 + "|" + status).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * 补 0 到 16 字节的整数倍（至少 16 字节）
     */
    public static byte[] pad(byte[] data) {
        int size = NewKeyPacket.FRAGMENT_DATA;
        int length = Math.max(size, (data.length + size - 1) / size * size);
        byte[] out = new byte[length];
        System.arraycopy(data, 0, out, 0, data.length);
        return out;
    }

    private static String text(byte[] data) {
        int end = data.length;
        while (end > 0 && data[end - 1] == 0) {
            end--;
        }
        return new String(data, 0, end, StandardCharsets.UTF_8);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
