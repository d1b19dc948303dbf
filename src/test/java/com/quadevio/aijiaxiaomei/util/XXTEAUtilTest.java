/*
 * Round-trips a JSON string with Chinese text through XXTEAUtil.encode and decode under one key,
 * checking that the cipher has no line break and differs from the input.
 */
package com.quadevio.aijiaxiaomei.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The payment parameters that PayUtil sends are XXTEA-encrypted and Base64-encoded on one line. */
@RunWith(RobolectricTestRunner.class)
public class XXTEAUtilTest {

    @Test
    public void encodedTextDecodesBackWithTheSameKey() {
        // The non-ASCII name makes the test fail unless multibyte characters come back unchanged.
        String json = "{\"billIds\":\"12,13\",\"houseId\":\"7\",\"name\":\"王小美\"}";
        String cipher = XXTEAUtil.encode(json, "test-key-0123456");
        assertFalse(cipher.contains("\n"));
        assertNotEquals(json, cipher);
        assertEquals(json, XXTEAUtil.decode(cipher, "test-key-0123456"));
    }
}
