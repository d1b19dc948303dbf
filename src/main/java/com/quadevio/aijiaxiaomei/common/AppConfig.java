/*
 * Keeps the app's saved user, session, house and display settings in one SharedPreferences file,
 * opened in multi-process mode. Callers reach it through a lazily created singleton tied to the
 * object returned by AppController.getInstance(). Most methods are a single typed get or put, and
 * setters write through apply(), so the new value is readable at once while the disk write
 * finishes later. Several writers also copy uid, zid and nick into static fields on AppController,
 * and getUid reads that static copy rather than the file, so the fields and the stored keys must
 * be changed together. Getters fall back to a per-key default when a key was never written.
 */
package com.quadevio.aijiaxiaomei.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;

import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.entitys.house.HouseInfoVo;
import com.quadevio.aijiaxiaomei.util.L;

public class AppConfig {
    /**
     * The single instance, created on the first getInstance call and then shared by every caller
     * for the life of the process.
     */
    private static AppConfig fInstance;

    private SharedPreferences sharedPrefs;

    private Context context;

    /**
     * These static values live outside the preferences file, so they reset to false or null
     * whenever the process restarts.
     */
    public static boolean isDownload = false;

    public static String root;
    public static String pic;
    public static String itianluo_root;
    public static String apkName;
    public static String apkDownloadUrl;
    public static String camera;

    /**
     * AppController's instance must already exist here; the preferences file is opened once and
     * every method in the class uses it.
     */
    private AppConfig() {
        context = AppController.getInstance();
        sharedPrefs = context.getSharedPreferences("aijia_preferences", Context.MODE_MULTI_PROCESS);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Lazy check-then-create with no locking; after the first call every caller gets the same
     * object and the same preferences file.
     */
    public static AppConfig getInstance() {
        if (fInstance == null) {
            fInstance = new AppConfig();
        }

        return fInstance;
    }

    /**
     * Returns 480 when no width was ever saved; getAndroidWidth reads the same key with the same
     * default, and both height getters share one key with a default of 800.
     */
    public int getAndroid_Width() {
        return sharedPrefs.getInt("ANDORID_WIDTH", 480);
    }

    public int getAndroid_Height() {
        return sharedPrefs.getInt("ANDORID_HEIGHT", 800);
    }

    public void setAndroid_height(int android_height) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("ANDORID_HEIGHT", android_height);
        editor.apply();
    }

    public void setAndroid_width(int android_width) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("ANDORID_WIDTH", android_width);
        editor.apply();
    }

    public void saveHeadUrl(String url) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("head_img", url);
        editor.apply();
    }

    public void saveCall(String call) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("call", call);
        editor.apply();
    }

    public String getHeadImg_url() {
        return sharedPrefs.getString("head_img", "");
    }

    public void setUpdateTip(boolean isTip) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("IS_UPDATE_TIP", isTip);
        editor.apply();
    }

    /**
     * Also sets AppController.nick, so code that reads the static sees the same nick as the stored
     * nick key.
     */
    public void setNick(String nick) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("nick", nick);
        AppController.nick = nick;
        editor.apply();
    }

    public void setZoneName(String zoneName) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("zoneName", zoneName);
        editor.apply();
    }

    public String getZoneName() {
        return sharedPrefs.getString("zoneName", "");
    }

    /**
     * Stores the full login record through one editor, so a single apply() writes every field
     * together. It mirrors uid, zone_id and nick into AppController. Unlike the shorter overload,
     * it posts no change event.
     */
    public void saveUserInfo(int id, String uname, String nick, String job, String sign, int identify, int sex, String address, String mobile, int house_id, int zone_id, String zone_name, int status, int type, int nick_opt, String online, String offline, String houseOwnerName, String account, String access_token, String city, String shareCode) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("uid", id);
        AppController.uid = id;
        editor.putString("name", uname);
        editor.putString("nick", nick);
        AppController.nick = nick;
        editor.putString("job", job);
        editor.putString("sign", sign);
        editor.putInt("identity", identify);
        editor.putInt("sex", sex);
        editor.putString("address", address);
        editor.putString("mobile", mobile);
        editor.putInt("house_id", house_id);
        editor.putInt("zone_id", zone_id);
        AppController.zid = zone_id;
        editor.putString("zone_name", zone_name);
        editor.putString("city", city);
        editor.putInt("status", status);
        editor.putInt("type", type);
        editor.putInt("nick_opt", nick_opt);
        editor.putString("online", online);
        editor.putString("offline", offline);
        editor.putString("name_yezhu", houseOwnerName);
        editor.putString("guanxi", account);
        editor.putString("token", access_token);
        editor.putString("", shareCode);
        editor.apply();
    }

    /**
     * Records the minimal identity of a user who is not logged in. Only uid is copied to
     * AppController; AppController.zid is left as it was.
     */
    public void saveNotLoginBaseInfo(int uid, int house_id, int zone_id, String address, String mobile) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        AppController.uid = uid;
        editor.putInt("uid", uid);
        editor.putString("mobile", mobile);
        editor.putInt("house_id", house_id);
        editor.putInt("zone_id", zone_id);
        // An address that contains a space is split on runs of spaces: part 0 becomes the address
        // and part 1 the name. For example, "B12 Alice" gives address "B12" and name "Alice", and
        // any later parts are dropped. The -1 limit keeps a trailing empty part, so "B12 " stores
        // an empty name instead of failing on index 1. Without a space the whole string is the
        // address and name is untouched.
        if (address.contains(" ")) {
            String[] addressArr = address.split(" +", -1);
            editor.putString("name", addressArr[1]);
            editor.putString("address", addressArr[0]);
        } else {
            editor.putString("address", address);
        }
        editor.apply();
    }

    /**
     * Parameters go to keys with other names: houseNum to house_id, checkHouse to house_num,
     * checkCode to block_name, houseId to blokc_id, areaId to door_num and checkLevel to
     * build_num. getHouseInfo reads the last five back, so callers must pass the values in this
     * order.
     */
    public void saveHouseInfo(int houseNum, int checkHouse, String checkCode, int houseId, int areaId, int checkLevel) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("house_id", houseNum);
        editor.putInt("house_num", checkHouse);
        editor.putString("block_name", checkCode);
        editor.putInt("blokc_id", houseId);
        editor.putInt("door_num", areaId);
        editor.putInt("build_num", checkLevel);
        editor.apply();
    }

    /**
     * Builds a new HouseInfoVo from the keys that saveHouseInfo writes, using 0 or "" for any key
     * never stored. house_id is not included; read it through getHouseId.
     */
    public HouseInfoVo getHouseInfo() {
        HouseInfoVo info = new HouseInfoVo();
        info.block_id = sharedPrefs.getInt("blokc_id", 0);
        info.block_name = sharedPrefs.getString("block_name", "");
        info.build_num = sharedPrefs.getInt("build_num", 0);
        info.house_num = sharedPrefs.getInt("house_num", 0);
        info.door_num = sharedPrefs.getInt("door_num", 0);
        return info;
    }

    /**
     * Writes uname as the nick, keeps AppController.nick in step, and leaves every other profile
     * key as it was.
     */
    public void saveNeibInfo(String uname, String job, String sign) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("nick", uname);
        AppController.nick = uname;
        editor.putString("job", job);
        editor.putString("sign", sign);
        editor.apply();
    }

    /**
     * Shorter login record that stores uname1 as the nick and posts rx_bus_change_user_event on
     * RxBus after apply(). Because apply() has already updated the in-memory values, listeners
     * that read preferences see the new user.
     */
    public void saveUserInfo(int id, String uname, int identify, int sex, String address, String mobile, int house_id, int zone_id, String zone_name, int status, int type, String houseOwnerName, String account, String access_token, String city, String uname1, String shareCode) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("uid", id);
        AppController.uid = id;
        editor.putString("name", uname);
        editor.putInt("identity", identify);
        editor.putInt("sex", sex);
        editor.putString("address", address);
        editor.putString("mobile", mobile);
        editor.putInt("house_id", house_id);
        editor.putInt("zone_id", zone_id);
        AppController.zid = zone_id;
        editor.putString("zone_name", zone_name);
        editor.putInt("status", status);
        editor.putInt("type", type);
        editor.putString("city", city);
        editor.putString("name_yezhu", houseOwnerName);
        editor.putString("guanxi", account);
        editor.putString("token", access_token);
        editor.putString("nick", uname1);
        AppController.nick = uname1;
        editor.putString("", shareCode);
        editor.apply();
        RxBus.getDefault().postEvent("rx_bus_change_user_event");
    }

    public void setPassword(String password) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("password", password);
        editor.apply();
    }

    public void setCircle(boolean b) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("has_circle", b);
        editor.apply();
    }

    public String getToken() {
        return sharedPrefs.getString("token", "");
    }

    /**
     * Blanks the token instead of deleting the key, so getToken returns "" both after logout and
     * before any login.
     */
    public void removeToken() {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("token", "");
        editor.apply();
    }


    public void saveToken(String token) {
        sharedPrefs.edit().putString("token", token).apply();
    }

    public String getTab() {
        return sharedPrefs.getString("feed_tab", "");
    }

    public void setTab(String tab) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("feed_tab", tab);
        editor.apply();
    }

    public void setExperience(boolean ex) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("is_experience", ex);
        editor.apply();
    }

    public boolean getExperience() {
        return sharedPrefs.getBoolean("is_experience", false);
    }

    public String getTag() {
        return sharedPrefs.getString("feed_tag", "");
    }

    public void setTag(String tag) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("feed_tag", tag);
        editor.apply();
    }

    public String getFeedType() {
        return sharedPrefs.getString("feed_type", "");
    }

    public void setFeedType(String type) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("feed_type", type);
        editor.apply();
    }

    public boolean hasCircle() {
        return sharedPrefs.getBoolean("has_circle", false);
    }

    public void setIndex(String index) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("index", index);
        editor.apply();
    }

    public String getIndex() {
        return sharedPrefs.getString("index", "");
    }

    public void setKfInfo(int id, String name) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("kefu_id", id);
        editor.putString("kefu_name", name);
        editor.apply();

    }


    /**
     * Returns 3 when no status has been saved.
     */
    public int getStatus() {
        return sharedPrefs.getInt("status", 3);
    }

    /**
     * Reads the static AppController.uid, not the file, so it shows whatever was last assigned
     * there. getUidShared returns the saved value.
     */
    public int getUid() {
        return AppController.uid;
    }

    /**
     * A uid of 0 also resets zone_id to 0, both in storage and in AppController.zid, so no zone
     * stays attached once the user id is cleared.
     */
    public void setUid(int uid) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("uid", uid);
        editor.apply();
        AppController.uid = uid;
        if (uid == 0) {
            setKeyValue("zone_id", 0);
            AppController.zid = 0;
        }
    }

    public int getUidShared() {
        return sharedPrefs.getInt("uid", 0);
    }

    public int getSex() {
        return sharedPrefs.getInt("sex", 1);
    }

    public String getName() {
        return sharedPrefs.getString("name", "");
    }

    public String getCity() {
        return sharedPrefs.getString("city", "");
    }

    public String getAddress() {
        return sharedPrefs.getString("address", "");
    }

    /**
     * Generic string setter whose values getKeyValue reads back, returning "" for a missing key.
     */
    public void setKeyValue(String key, String value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(key, value);
        editor.apply();

    }

    public String getKeyValue(String key) {
        return sharedPrefs.getString(key, "");
    }


    public void setCircleCount(int c) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("circlep_count", c);
        editor.apply();

    }

    public int getCircle() {
        return sharedPrefs.getInt("circlep_count", 0);
    }

    public void setPicDir(String dir) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("pic_dir", dir);
        editor.apply();

    }

    public String getPicDir() {
        return sharedPrefs.getString("pic_dir", "");
    }

    public void setModule(String module) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("module", module);
        editor.apply();
    }

    public String getModule() {
        return sharedPrefs.getString("module", "");
    }


    public void setLaunchTime(Long time) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putLong("launch_time", time);
        editor.apply();
    }

    public long getLaunchTime() {
        return sharedPrefs.getLong("launch_time", 0);
    }


    /**
     * Int overload of setKeyValue; getKeyInt is the matching reader.
     */
    public void setKeyValue(String key, int value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * If the key holds a value of another type, getInt throws ClassCastException; that is logged
     * and 0 is returned, the same as for a missing key.
     */
    public int getKeyInt(String key) {
        try {
            return sharedPrefs.getInt(key, 0);
        } catch (Exception e) {
            L.e("error", e.toString());
        }
        return 0;
    }

    /**
     * start_time and end_time share one wel_name key, so the name from the later of
     * setWelcomeStart and setWelcomeEnd replaces the other.
     */
    public void setWelcomeStart(Long start, String name) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putLong("start_time", start);
        editor.putString("wel_name", name);
        editor.apply();
    }

    public void setWelcomeEnd(Long end, String name) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putLong("end_time", end);
        editor.putString("wel_name", name);
        editor.apply();
    }

    /**
     * Returns the welcome name only strictly between start_time and end_time, compared with the
     * current time in seconds, so both bounds must be saved as epoch seconds. With start 1000 and
     * end 2000, a time of 1500 gives the name and 2000 gives "". A missing bound reads as -1, so
     * without end_time the result is always "".
     */
    public String getWelcomeName() {
        Long time = System.currentTimeMillis() / 1000;
        if (time < getKeyLong("end_time") && time > getKeyLong("start_time")) {
            return getKeyValue("wel_name");
        }
        return "";
    }

    /**
     * Returns -1 for a missing key, or logs and returns -1 when the key holds another type.
     */
    private Long getKeyLong(String key) {
        try {
            return sharedPrefs.getLong(key, -1);
        } catch (Exception e) {
            L.e("error", e.toString());
        }
        return (long) -1;
    }

    public void setInstallationId(String id) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("InstallationId", id);
        editor.apply();
    }

    /**
     * Returns the string "-1", not an empty string, when no installation id has been saved.
     */
    public String getInstallationId() {
        return sharedPrefs.getString("InstallationId", "-1");
    }

    public void saveHouseId(int id) {
        sharedPrefs.edit().putInt("house_id", id).apply();
    }

    /**
     * The -1 default lets callers tell a never-saved house from one with id 0.
     */
    public int getHouseId() {
        return sharedPrefs.getInt("house_id", -1);
    }

    public String getMobile() {
        return sharedPrefs.getString("mobile", "");
    }

    public String getUserTag() {
        return sharedPrefs.getString("", "");
    }

    /**
     * Asks WifiManager for the current connection's MAC address and turns a null result into "",
     * so callers always get a string.
     */
    public String getMacAddress() {
        String macAddress = ((WifiManager) AppController.getInstance().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        return macAddress == null ? "" : macAddress;
    }

    /**
     * Same key and default as getAndroid_Width; the two getters are interchangeable.
     */
    public int getAndroidWidth() {
        return sharedPrefs.getInt("ANDORID_WIDTH", 480);
    }

    public int getAndroidHeight() {
        return sharedPrefs.getInt("ANDORID_HEIGHT", 800);
    }


    public void setAndroidHeight(int android_height) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("ANDORID_HEIGHT", android_height);
        editor.apply();
    }

    public void setAndroidWidth(int android_width) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("ANDORID_WIDTH", android_width);
        editor.apply();
    }
}
