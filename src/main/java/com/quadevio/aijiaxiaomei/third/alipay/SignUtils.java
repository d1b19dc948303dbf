/*
 * Signs order content with RSA over SHA-1. The Base64 PKCS8 private key is decoded into a
 * PrivateKey, the UTF-8 bytes of the content are signed, and the signature is returned as Base64.
 * Any failure along the way is logged and yields an empty string, so callers must treat "" as
 * meaning no signature.
 */
package com.quadevio.aijiaxiaomei.third.alipay;

import android.util.Base64;

import com.quadevio.aijiaxiaomei.util.L;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单签名: SHA1withRSA, 私钥为 PKCS8 格式的 Base64 串
 */
public class SignUtils {

    private static final String ALGORITHM = "RSA";
    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    /**
     * 返回 Base64 签名; 私钥无效 (如占位值) 时无法签名, 返回空串
     */
    public static String sign(String content, String privateKey) {
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance(ALGORITHM).generatePrivate(keySpec);
            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            signature.initSign(key);
            signature.update(content.getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 result on one line with no line breaks inside it.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            L.e("SignUtils", e.toString());
            return "";
        }
    }
}
