/*
 * Manages LeanCloud push channel subscriptions whose names are built from ids in the AppConfig
 * singleton: user id, zone id and house id. registerPush subscribes the channels, then saves the
 * installation and stores its id. unsubscribe builds the same channel names, so it drops what
 * registerPush added as long as those config values have not changed. unsubscribeClearInfo saves
 * the installation and resets the stored session values.
 */
package com.quadevio.aijiaxiaomei.util;

import android.app.Activity;
import android.content.Context;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;

/**
 * 推送注册
 */
public class LeanCloudUtils {

    public static final String PUSH_SEND_ACTION = "cn.itianluo.pushsend";

    /**
     * 取消业主推送
     */
    public static void unsubscribe(Context cxt) {

        // Each channel name is a prefix plus the current config value, so house id 12 gives
        // "AJ_HOUSE_INFO_12"; this must run before the ids are cleared, or other channels would be
        // targeted.
        PushService.unsubscribe(cxt, "AJ_HOUSE_INFO_" + AppConfig.getInstance().getHouseId());
        PushService.unsubscribe(cxt, "AJ_PUBLIC");
        PushService.unsubscribe(cxt, "AJ_HOUSEHOLD_"
                + AppConfig.getInstance().getUid());
        PushService.unsubscribe(cxt, "AJ_ZONE_"
                + AppConfig.getInstance().getKeyInt("zone_id"));
        // Dropped without a check, although registerPush adds this channel only when status is 1.
        PushService.unsubscribe(cxt, "zone_"
                + AppConfig.getInstance().getKeyInt("zone_id"));

        int hcode = AppConfig.getInstance().getHouseId();

        // Same positive-house-id check as in registerPush; zone 3 and house 12 give
        // "AJ_ZONE_3_12".
        if (hcode > 0) {
            PushService.unsubscribe(cxt, "AJ_ZONE_"
                    + AppConfig.getInstance().getKeyInt("zone_id") + "_" + hcode);
        }

    }


    /**
     * 注销
     */
    public static void unsubscribeClearInfo(Context cxt) {
        // Saved in the background, with no callback, before the user id, token and other stored
        // fields are reset to empty or zero.
        AVInstallation.getCurrentInstallation().saveInBackground();
        AppConfig.getInstance().setModule("");
        AppConfig.getInstance().setUid(0);
        AppConfig.getInstance().setZoneName("");
        AppConfig.getInstance().removeToken();
        AppConfig.getInstance().setIndex("");
    }

    /**
     * 订阅推送频道,并保存安装id
     */
    public static void registerPush(final Context cxt, final Class<? extends Activity> cls){

        PushService.setDefaultPushCallback(cxt, cls);

        PushService.subscribe(cxt, "AJ_PUBLIC", cls);

        PushService.subscribe(cxt, "AJ_HOUSEHOLD_"
                + AppConfig.getInstance().getUid(), cls);
        PushService.subscribe(cxt, "AJ_ZONE_"
                + AppConfig.getInstance().getKeyInt("zone_id"), cls);

        // Subscribed even when the house id is zero or negative, unlike the combined zone channel
        // below.
        PushService.subscribe(cxt, "AJ_HOUSE_INFO_" + AppConfig.getInstance().getHouseId(), cls);

        int house_id = AppConfig.getInstance().getHouseId();

        if (house_id > 0) {
            PushService.subscribe(cxt, "AJ_ZONE_"
                    + AppConfig.getInstance().getKeyInt("zone_id") + "_"
                    + house_id, cls);
        }

        // The static AppController.setSubscribe flag limits this subscription to once per process
        // while status is 1.
        if (AppConfig.getInstance().getStatus() == 1 && !AppController.setSubscribe) {
            PushService.subscribe(cxt, "zone_"
                    + AppConfig.getInstance().getKeyInt("zone_id"), cls);
            AppController.setSubscribe = true;
        }

        // On error only a log line is written, so any installation id stored earlier stays in
        // AppConfig.
        AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    String installationId = AVInstallation.getCurrentInstallation().getInstallationId();//用这个方法取出来
                    AppConfig.getInstance().setInstallationId(installationId);
                } else {
                    L.e("绑定推送失败");
                }
            }
        });
    }

}
