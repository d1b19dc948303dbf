// Stand-in for the Miaodou door-key SDK class com.dalretec.miaodou.sdk.core.api.NewKeyPacket
// (proprietary, not available): framing of the stand-in door protocol.
//   One-packet doors (type 0/4): 'M' 'D' <length: 2 bytes> <payload> "95B4".
//   NRF/CSR doors (type 2/3): the payload in 16-byte fragments, each followed by one byte with
//   the fragment number (0, 1, ...; 0xFF on the last fragment).
package com.dalretec.miaodou.sdk.core.api;

import com.dalretec.miaodou.sdk.common.util.KeyUtil;

import java.nio.charset.StandardCharsets;

public class NewKeyPacket {

    public static final int FRAGMENT_DATA = 16;
    private static final byte[] TAIL = "95B4".getBytes(StandardCharsets.US_ASCII);

    /**
     * 单包帧：包头 4 字节 + 数据 + 包尾 "95B4"
     */
    public static byte[] createPacket(byte[] value) {
        int length = value == null ? 0 : value.length;
        byte[] head = new byte[]{'M', 'D', (byte) (length >> 8), (byte) length};
        return KeyUtil.add(KeyUtil.add(head, value), TAIL);
    }

    /**
     * 第 index 个分包：16 字节数据（不足补 0）+ 1 字节包号，最后一包的包号为 0xFF
     */
    public static byte[] createPerPacket(byte[] data, int index) {
        byte[] out = new byte[FRAGMENT_DATA + 1];
        int from = index * FRAGMENT_DATA;
        int count = Math.max(0, Math.min(FRAGMENT_DATA, data.length - from));
        System.arraycopy(data, from, out, 0, count);
        boolean last = index >= data.length / FRAGMENT_DATA - 1;
        out[FRAGMENT_DATA] = last ? (byte) 0xFF : (byte) index;
        return out;
    }

    /**
     * 把分包的数据部分接到已收到的数据后面
     */
    public static byte[] appendPacket(byte[] received, byte[] fragment) {
        if (fragment == null || fragment.length < 2) {
            return received;
        }
        return KeyUtil.add(received, KeyUtil.subBytes(fragment, 0, fragment.length - 1));
    }

    /**
     * 分包末尾的包号，两位大写十六进制（"FF" 为最后一包）
     */
    public static String parsePacketNumberTair(byte[] fragment) {
        if (fragment == null || fragment.length == 0) {
            return "";
        }
        return String.format("%02X", fragment[fragment.length - 1] & 0xFF);
    }
}
