// Stand-in for the Miaodou door-key SDK class com.dalretec.miaodou.sdk.core.protocol.MDNativeKeyUtil
// (proprietary; natively implemented in the SDK, not available). Same validity rule as KeyUtil.
package com.dalretec.miaodou.sdk.core.protocol;

import com.dalretec.miaodou.sdk.common.util.KeyUtil;
import com.dalretec.miaodou.sdk.core.model.MDVirtualKey;

public class MDNativeKeyUtil {

    public static boolean isDelay(MDVirtualKey key) {
        return KeyUtil.isDelay(key);
    }
}
