// Stand-in for the Aliyun push SDK interface com.alibaba.sdk.android.push.CloudPushService (not served).
// Obtained from PushServiceFactory.getCloudPushService(); the stand-in keeps the device id and
// the bound account on the phone and receives no pushes.
package com.alibaba.sdk.android.push;

import android.content.Context;

/**
 * Only four of the SDK interface's many methods.
 */
public interface CloudPushService {

    void register(Context context, CommonCallback callback);

    String getDeviceId();

    void bindAccount(String account, CommonCallback callback);

    void unbindAccount(CommonCallback callback);
}
