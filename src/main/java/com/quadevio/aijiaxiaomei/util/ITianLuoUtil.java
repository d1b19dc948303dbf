/*
 * Static helpers used across the app. The login path runs login, then saveUser, then
 * saveTabAndTag: the network check comes first, the first element of the reply is stored in
 * AppConfig, and only then is the login event posted and the push account bound, so listeners read
 * the saved data. The remaining methods stand alone: access-control keys from a server array, QR
 * bitmaps, restoring an avatar after a failed upload, address and date text, and dp conversions
 * that delegate to DensityUtil.
 */
package com.quadevio.aijiaxiaomei.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.dalretec.miaodou.sdk.MiaodouKeyAgent;
import com.dalretec.miaodou.sdk.core.model.MDVirtualKey;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.entitys.house.HouseInfoVo;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.widget.image.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用的杂项工具: 登录、保存用户资料、门禁钥匙、二维码、地址与日期文字、尺寸换算
 */
public class ITianLuoUtil {

    /**
     * 手机号+密码登录 (旧接口 login_block). 成功时保存用户资料和密码, 绑定推送账号,
     * 发出 "rx_bus_login_success" (登录页据此关闭, 首页据此刷新); 失败时提示服务器给的 tip.
     */
    public static void login(final Activity activity, final String mobile, final String pwd) {
        // When offline, no request is sent and no login event is posted.
        if (!AppController.getInstance().isNetworkConnected()) {
            T.showShort("网络不给力");
            return;
        }
        Map<String, String> params = new ArrayMap<>();
        params.put("mobile", mobile);
        params.put("pwd", pwd);
        // The reply is a JSON array whose first element is the user object; the error callback
        // only shows a toast.
        VolleyManager.RequestPost(StringUtils.url("login_block"), "str_obj_user", params, new VolleyInterface(activity) {
            @Override
            public void onMySuccess(String result) {
                try {
                    // A reply that is not an array, or an empty one, throws here and ends in the
                    // catch as a failed login.
                    JSONObject json = new JSONArray(result).getJSONObject(0);
                    int uid = json.optInt("id");
                    // optInt gives 0 when id is missing, so a missing or non-positive id is
                    // treated as a rejection and the server's tip, or a default text, is shown.
                    if (uid <= 0) {
                        T.showShort(json.optString("tip", "登录失败"));
                        return;
                    }
                    // Saving comes before the event so that receivers of rx_bus_login_success
                    // already see the new uid, token and house.
                    saveUser(activity, json, mobile, pwd);
                    T.showShort("登录成功!");
                    RxBus.getDefault().postEvent("rx_bus_login_success");
                    ALiYunPushUtils.bindAccount(uid);
                } catch (Exception e) {
                    L.e("login", e.toString());
                    T.showShort("登录失败");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                T.showShort("服务器开小差");
            }
        });
    }

    /**
     * 保存登录返回的用户资料 (与体验登录保存的字段相同)
     */
    private static void saveUser(Activity activity, JSONObject json, String mobile, String pwd) {
        AppConfig config = AppConfig.getInstance();
        int uid = json.optInt("id");
        // An empty avatar value leaves the previously saved head URL unchanged.
        String head = json.optString("avtar");
        if (StringUtils.isNotEmpty(head)) {
            config.saveHeadUrl(head);
        }
        int houseId = json.optInt("house_id");
        int zoneId = json.optInt("zone_id");
        String zoneName = json.optString("z_name");
        JSONObject houseInfo = json.optJSONObject("house_info");
        // Without house_info the address is just the zone name; with it, zone "A" and house
        // address "3-101" become "A3-101".
        String address = houseInfo == null ? zoneName : getAddress(zoneName, new HouseInfoVo(houseInfo).getAddress());
        config.setZoneName(zoneName);
        // House details are written only when house_info is present; otherwise saveHouseInfo is
        // not called at all.
        if (houseInfo != null) {
            config.saveHouseInfo(houseId, houseInfo.optInt("house_num"), houseInfo.optString("block_name"),
                    houseInfo.optInt("block_id"), houseInfo.optInt("door_num"), houseInfo.optInt("build_num"));
        }
        // has_feed equal to 1 turns the circle on; any other value, or a missing one (optInt gives
        // 0), turns it off.
        config.setCircle(json.optInt("has_feed") == 1);
        config.setModule(json.optString("module"));
        // An empty prefix means the saved tabs are exactly those listed in this user object.
        saveTabAndTag(activity, "", json);
        // This comparison must run before saveUserInfo overwrites the stored uid; afterwards the
        // two would always match and a user switch would go unnoticed.
        if (config.getUid() != uid) {
            // 换了用户
            RxBus.getDefault().postEvent("rx_bus_change_user_event");
        }
        config.saveUserInfo(uid, json.optString("name"), json.optString("nick"), json.optString("job"),
                json.optString("signature"), json.optInt("identity"), json.optInt("sex"), address, mobile,
                houseId, zoneId, zoneName, json.optInt("ca_status"), json.optInt("type"), json.optInt("nick_opt"),
                json.optString("online"), json.optString("offline"), json.optString("hoster"),
                json.optString("relationship"), json.optString("token"), json.optString("city"), json.optString("tag"));
        // Password and the experience flag are set after saveUserInfo, marking this as a full
        // login rather than a trial one.
        config.setPassword(pwd);
        config.setExperience(false);
        // The static AppController.houseId is updated as well, for code that reads it there
        // instead of from AppConfig.
        AppController.houseId = houseId;
    }

    /**
     * 保存邻里圈的标签页: 用户资料中的 tabs 数组 ([{name, types}]) 接在 tab 后,
     * 名称以 "," 结尾拼接, 类型以 "/" 结尾拼接 (与 v2/feeds/tabs.do 的保存方式相同)
     */
    public static void saveTabAndTag(Activity activity, String tab, JSONObject json) {
        // Example: tab "All," with tabs [{name:"A",types:"1"},{name:"B",types:"2"}] saves
        // "All,A,B," and "1/2/"; the trailing separators are kept.
        StringBuilder tabs = new StringBuilder(tab);
        StringBuilder tags = new StringBuilder();
        JSONArray array = json.optJSONArray("tabs");
        // With no tabs array, the tab is saved as given and the tags become empty, replacing any
        // earlier values.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                tabs.append(item.optString("name")).append(",");
                tags.append(item.optString("types")).append("/");
            }
        }
        AppConfig.getInstance().setTab(tabs.toString());
        AppConfig.getInstance().setTag(tags.toString());
    }

    /**
     * 门禁钥匙: 服务器返回的每项 {name, community, information, type} 生成一把钥匙,
     * information 为门禁 SDK 的钥匙信息串
     */
    public static List<MDVirtualKey> generateKey(Activity activity, JSONArray array) {
        List<MDVirtualKey> keys = new ArrayList<>();
        // Every key uses the uid held in AppController.uid at call time.
        String userId = String.valueOf(AppController.uid);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // The SDK builds the key from name, community and information; type is then copied
            // from the server item onto the returned key.
            MDVirtualKey key = MiaodouKeyAgent.makeVirtualKey(activity, userId, item.optString("name"),
                    item.optString("community"), item.optString("information"));
            key.type = item.optInt("type");
            keys.add(key);
        }
        // The list keeps the server's order; an empty array gives an empty list.
        return keys;
    }

    /**
     * 内容的二维码图, 生成失败时为 null
     */
    public static Bitmap createQRImage(String content, int width, int height) {
        try {
            Map<EncodeHintType, Object> hints = new ArrayMap<>();
            // UTF-8 is set so that non-ASCII content is encoded as those bytes.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Empty content or a negative size throws IllegalArgumentException, which is caught
            // below and gives null.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major fill: pixel (x, y) sits at y*width + x, so (2, 1) in a 100-wide
                    // image is index 102.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals width because the array has no padding between rows.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            L.e("qrcode", e.toString());
            return null;
        }
    }

    /**
     * 头像上传失败: 提示并恢复原来的头像 (img 为原头像地址, 空时显示默认头像)
     */
    public static void setHeadFail(Activity activity, String img, CircleImageView avtar) {
        T.showShort("头像上传失败");
        // A non-empty original URL is reloaded through GlideUtils with the default drawable passed
        // along; otherwise the default drawable is set directly.
        if (StringUtils.isNotEmpty(img)) {
            GlideUtils.loadImage(activity, img, R.drawable.iv_head_default, avtar);
        } else {
            avtar.setImageResource(R.drawable.iv_head_default);
        }
    }

    /** 小区名 + 房屋地址 */
    public static String getAddress(String zoneName, String address) {
        // Null parts become empty strings, so getAddress(null, null) is "" and never "nullnull".
        return (zoneName == null ? "" : zoneName) + getAddress(address);
    }

    public static String getAddress(String address) {
        return address == null ? "" : address;
    }

    public static String getNick() {
        // Reads the "nick" value from AppConfig.
        return AppConfig.getInstance().getKeyValue("nick");
    }

    /**
     * 日期选择器的年、月 (从 0 起)、日转成 "yyyy-MM-dd"
     */
    public static String getTimeFromDateSet(int year, int month, int dayOfMonth) {
        // month + 1 undoes the picker's zero-based month, so month 0 prints as "01" and day 5 as
        // "05"; %04d pads the year to four digits.
        return String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
    }

    public static int dip2px(Context context, float dpValue) {
        return DensityUtil.dip2px(context, dpValue);
    }

    public static int dipToPixels(Context context, int dpValue) {
        // Same conversion as dip2px, for callers holding an int.
        return DensityUtil.dip2px(context, dpValue);
    }
}
