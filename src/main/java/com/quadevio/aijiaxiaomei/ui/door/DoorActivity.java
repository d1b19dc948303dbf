/*
 * Lets the user open a door over Bluetooth. On creation it registers with MiaodouKeyAgent as the
 * action listener and loads virtual keys into MiaodouKeyAgent.keyList, from the server when online
 * or from the copy cached in AppConfig otherwise. Tapping the shake image starts a device scan,
 * and the agent drives the rest through the MDActionListener callbacks: scaningDevices starts the
 * swing animation, findAvaliableKey opens the door with the key found, and onComplete or onError
 * end the attempt. A shake while Bluetooth is off only vibrates and re-registers Bluetooth,
 * throttled by canShow.
 */
package com.quadevio.aijiaxiaomei.ui.door;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.dalretec.miaodou.sdk.MiaodouKeyAgent;
import com.dalretec.miaodou.sdk.core.bluetooth.MDActionListener;
import com.dalretec.miaodou.sdk.core.model.MDVirtualKey;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.ui.door.handler.DoorRotateHandler;
import com.quadevio.aijiaxiaomei.ui.door.listener.ShakeListener;
import com.quadevio.aijiaxiaomei.util.ITianLuoUtil;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.ThreadUtil;
import com.quadevio.aijiaxiaomei.util.Utils;

import java.util.Map;

import org.json.JSONArray;

/**
 * desc  : 开门界面
 */

public class DoorActivity extends BaseActivity implements MDActionListener {

    /**
     * Set true when a scan starts, and false by openFailure, a successful open, the -2003 error
     * and the handler's ROTATE_STOP message.
     */
    private boolean isOpening = false;
    /**
     * Shake gate: cleared when a shake is acted on and set again by a background thread 2000 ms
     * later, so shakes inside that window are ignored.
     */
    private boolean canShow = true; //限制弹窗频率
    private ImageView mShakeImg;
    private RotateAnimation animation;
    private DoorRotateHandler mRotateHandler;
     private final String TAG = "open_door_test";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door);
        cxt = this;
        setTitle("手机开门");
        StatusBarUtils.setStatusBar(this);
        setLeftBack();
        MiaodouKeyAgent.registerBluetooth(this);
        MiaodouKeyAgent.setMDActionListener(this);
        mShakeImg = (ImageView) findViewById(R.id.iv_shake);
        // Swings the image between -50 and 50 degrees about its centre. With infinite repeats in
        // REVERSE mode and 600 ms per leg, one full back-and-forth takes 1200 ms, and it runs
        // until clearAnimation.
        animation = new RotateAnimation(-50f, 50f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatCount(-1);
        animation.setRepeatMode(Animation.REVERSE);
         animation.setFillAfter(false);
        animation.setDuration(600);
        // Created here on the main thread, so the handler processes its messages on that thread.
        mRotateHandler = new DoorRotateHandler(this);
        init();
         mShakeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only starts a scan; results arrive later through the listener callbacks below.
                MiaodouKeyAgent.scanDevices();
            }
        });
     }

    /**
     * Sends two requests. The GET to opendoor is only logged. The key list then comes from
     * miaodou_get_keys when the network is up, or from the cached "key" value otherwise, and both
     * paths end in parseKeyFromJson. An empty list ("[]"), a request error and an empty cache all
     * show the same account-problem message.
     */
    private void init() {
        String uid = AppController.uid + "";
        String zid = AppController.zid + "";
        String url = "opendoor?uid=" + uid + "&zone_id=" + zid;
        VolleyManager.RequestGet(StringUtils.url(url), "opendoor", new VolleyInterface(cxt, true) {
            @Override
            public void onMySuccess(String result) {
                L.e(TAG, result);
            }

            @Override
            public void onMyError(VolleyError error) {
                L.e(TAG, error.toString());
            }
        });
        if (AppController.getInstance().isNetworkConnected()) {
            Map<String, String> param = new ArrayMap<>();
            param.put("zone_id", zid);
            param.put("uid", uid);
            L.e(TAG, "request get keys by miaodou");
            VolleyManager.RequestPost(StringUtils.url("miaodou_get_keys"), "door_key", param, new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    if (result.equals("[]")) {
                        T.showShort("当前账号存在问题，请联系客服");
                    } else {
                        // Cached as the raw JSON, even if it later fails to parse, so the offline
                        // branch below can reuse it.
                        AppConfig.getInstance().setKeyValue("key", result);
                        parseKeyFromJson(result);
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    L.e(TAG, "获取可开的门列表遇到错误:" + error.toString());
                    T.showShort("当前账号存在问题，请联系客服");
                }
            });
        } else {
            //从本地获取
            String key = AppConfig.getInstance().getKeyValue("key");
            // 钥匙内容不写入日志
            L.e(TAG, "local list" + (StringUtils.isEmpty(key) ? " empty" : " loaded"));
            if (!StringUtils.isEmpty(key)) {
                parseKeyFromJson(key);
            } else {
                T.showShort("当前账号存在问题，请联系客服");
            }
        }
    }

    /**
     * Replaces the agent's static keyList with keys built from the JSON array. If the string isn't
     * a JSON array or key generation throws, keyList keeps its previous value and only an error is
     * logged.
     */
    private void parseKeyFromJson(String json) {
        try {
            JSONArray list = new JSONArray(json);
            MiaodouKeyAgent.keyList = ITianLuoUtil.generateKey(cxt, list);
            // 只记录钥匙数量，不记录钥匙内容
            L.e(TAG, "parse key count: " + list.length());
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "parse key error ");

        }
    }


    /**
     * Acts only when canShow is true and Bluetooth is off; a shake with Bluetooth already on does
     * nothing here.
     */
    private ShakeListener shakeListener = new ShakeListener(this) {
        @Override
        public void onShake() {
            if (canShow) {
                if (!MiaodouKeyAgent.checkBluetoothEnable()) {
                    //限制弹窗频率
                    canShow = false;
                    L.d(TAG, "你摇了！！！");
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(300);
                    MiaodouKeyAgent.registerBluetooth(DoorActivity.this);
                    // Resets the gate after 2 s off the main thread, so canShow is written from
                    // this background thread.
                    ThreadUtil.executeMore(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2000);
                                canShow = true;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    };


    /**
     * 打开门失败
     *
     * @param showToast 是否显示Toast
     */
    public void openFailure(boolean showToast) {
        if (showToast) {
            T.showShort("附近没有可开的门");
        }
        // Stops the swing started in scaningDevices.
        mShakeImg.clearAnimation();
        setOpening(false);
    }

    public void setOpening(boolean opening) {
        isOpening = opening;
    }

    @Override
    public void scaningDevices() {
        // Called by the agent once scanning begins. It marks the attempt as in progress, starts
        // the swing and posts ROTATE_START so the handler shows the opening message.
        setOpening(true);
        mShakeImg.startAnimation(animation);
        mRotateHandler.sendEmptyMessage(DoorRotateHandler.ROTATE_START);
    }

    @Override
    public void findAvaliableKey(MDVirtualKey virtualKey) {
        // Opens straight away with the key the agent reports, without asking the user.
        MiaodouKeyAgent.openDoor(virtualKey);
    }

    @Override
    public void onComplete(int i, MDVirtualKey key) {
        L.e(TAG, "开门成功的Key:" + key.name);
        // Only result code 1008 is handled; any other code leaves the animation running and
        // isOpening unchanged.
        if (i == 1008 /*开门成功*/) {
            setOpening(false);
            T.showShort("开门成功!");
            mShakeImg.clearAnimation();
            // Plays the device's default notification sound, then moves to the success screen and
            // finishes, so back does not return here.
            Ringtone r = RingtoneManager.getRingtone(cxt.getApplicationContext(),
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            r.play();
            Utils.gotoActWithAni(this, OpenDoorSuccessActivity.class);
            finish();

        }
    }

    @Override
    public void onError(int i, int errorCode) {
        L.e(TAG, "action: " + i + " ,errorCode: " + errorCode);
        // Every code except -2003 ends in openFailure(true), whether it is listed or falls to
        // default. -2003 shows its own message and clears isOpening without calling
        // clearAnimation.
        switch (errorCode) {
            case -2009:
            case -2007:
            case -2006:
            case -2005:
            case -2004:
            case -2002:
            case -2001:
                openFailure(true);
                break;
            case -2003:
                setOpening(false);
                T.showShort("未扫描到附近可使用的蓝牙设备");
                break;
            default:
                openFailure(true);
                break;
        }
    }

    @Override
    protected void onResume() {
        // Shake detection runs only between onResume and onPause, while the screen is in the
        // foreground.
        shakeListener.start();
        super.onResume();
    }

    @Override
    protected void onPause() {
        shakeListener.stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
