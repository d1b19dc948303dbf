/*
 * Turns strings into Base64 text with XXTEA and back: encode takes UTF-8 bytes to XXTEA.encrypt
 * and then Base64 without line breaks, and decode reverses both steps. The key is turned into
 * UTF-8 bytes both ways, so only a matching key string restores the text.
 */
package com.quadevio.aijiaxiaomei.util;

import android.util.Base64;

import com.quadevio.aijiaxiaomei.data.entitys.XXTEA;

import java.nio.charset.Charset;

public class XXTEAUtil {

    /**
     * 将密文解密
     *
     * @param str
     * @param key
     */
    public static String decode(String str, String key) {
        // NO_WRAP matches byteToString, so a string produced by encode decodes here unchanged.
        byte[] decode = Base64.decode(str, Base64.NO_WRAP);
        return xxtea_decrypt(decode, key);
    }

    /**
     * 将明文加密
     *
     * @param str
     * @param key
     */
    public static String encode(String str, String key) {
        byte[] encode = xxtea_encrypt(str, key);
        return byteToString(encode);
    }

    /**
     * 将二进制的参数转化成String
     *
     * @param encode
     */
    public static String byteToString(byte[] encode) {
        return Base64.encodeToString(encode, Base64.NO_WRAP);
    }

    private static byte[] xxtea_encrypt(String str, String key) {
        Charset UTF8 = Charset.forName("UTF-8");
        return XXTEA.encrypt(str.getBytes(UTF8), key.getBytes(UTF8));
    }

    private static String xxtea_decrypt(byte[] encryptData, String key) {
        Charset UTF8 = Charset.forName("UTF-8");
        byte[] keyBytes = key.getBytes(UTF8);
        byte[] bytes = XXTEA.decrypt(encryptData, keyBytes);
        // The result is built with the platform default charset rather than the UTF-8 used when
        // encrypting.
        return new String(bytes);
    }
}
