// Stand-in for the UMeng share SDK class com.umeng.socialize.PlatformConfig (not served).
// Keeps the platform app ids it is given; the share stand-in talks to no platform.
package com.umeng.socialize;

public class PlatformConfig {

    private static String weixinAppId;
    private static String qqAppId;

    public static void setWeixin(String appId, String appSecret) {
        // Unlike the real SDK, this stub drops appSecret.
        weixinAppId = appId;
    }

    public static void setQQZone(String appId, String appKey) {
        qqAppId = appId;
    }
}
