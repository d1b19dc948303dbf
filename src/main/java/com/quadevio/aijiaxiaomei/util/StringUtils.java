/*
 * Builds every server URL from one root plus per-service path resources, and supplies the shared
 * request parameters, response-code checks and text formatting used by callers. root() caches the
 * root on first use, so serverRoot must be assigned before the first URL is built to take effect;
 * join strips leading slashes so keys may start with "/". Public parameters are read fresh from
 * AppController and AppConfig on each call, so they follow the current login.
 */
package com.quadevio.aijiaxiaomei.util;

import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import androidx.collection.ArrayMap;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 服务器地址拼接、公共请求参数、字符串判断与格式化.
 * 服务器地址来自 res/values/config.xml: server_root (协议+主机+端口) 加上各服务的 server_path_*.
 */
public class StringUtils {

    /** 新接口的成功码 */
    private static final String RESPONSE_OK = "111111";
    /** 旧接口信封的成功码 (旧接口的写操作以 errcode 0 表示成功) */
    private static final String RESPONSE_OK_OLD = "0";

    /**
     * Exactly eleven digits, starting with 1 and a second digit from 3 to 9; a leading +86, spaces
     * or dashes fail the match.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 服务器根地址, 如 "http://127.0.0.1:8080". 为 null 时第一次用到才从 R.string.server_root 读入;
     * 测试或启动命令在发出请求前给它赋值即可把整个应用指到别的服务器.
     */
    public static String serverRoot;

    /**
     * 根地址加上某个服务的路径 (R.string.server_path_*)
     */
    public static String serverUrl(int pathResId) {
        // The path resource is read on every call; only the root is cached.
        return root() + AppController.getInstance().getString(pathResId);
    }

    private static String root() {
        // A value assigned earlier wins, and once read here the resource is not consulted again.
        if (serverRoot == null) {
            serverRoot = AppController.getInstance().getString(R.string.server_root);
        }
        return serverRoot;
    }

    /**
     * 路径接在以 "/" 结尾的地址后, 去掉路径开头多余的 "/"
     */
    private static String join(String base, String path) {
        // A null path yields the base alone.
        if (path == null) {
            return base;
        }
        // Example: base ".../api/" with "//login_block" gives ".../api/login_block"; the base
        // itself is used as is.
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return base + path;
    }

    /** 旧接口, key 可以带查询串, 如 "index_flash?zone_id=3" */
    public static String url(String key) {
        return join(serverUrl(R.string.server_path_api), key);
    }

    /** 旧接口的另一入口 */
    public static String url1(String key) {
        return join(serverUrl(R.string.server_path_api1), key);
    }

    /** 热修复补丁服务 */
    public static String url2(String key) {
        return join(serverUrl(R.string.server_path_hotfix), key);
    }

    /** 新接口, 返回 {code, msg, data} */
    public static String urlMigrate(String path) {
        return join(serverUrl(R.string.server_path_migrate), path);
    }

    /** 驿站/工作台服务 */
    public static String urlPostOffice(String path) {
        return join(serverUrl(R.string.server_path_post_office), path);
    }

    /** 聊天服务的 http 接口 */
    public static String urlChat(String path) {
        return join(serverUrl(R.string.server_path_chat), path);
    }

    /** 应用自己的网页, 如 "html/html?h5Id=1787" */
    public static String urlH5(String path) {
        return join(serverUrl(R.string.server_path_h5), path);
    }

    /** 服务器返回的图片相对路径转成完整地址; 已是 http 地址的原样返回 */
    public static String urlNewImg(String path) {
        // Absolute http(s) URLs pass unchanged; relative paths are joined to the image base, and
        // null gives the base alone.
        if (isHttp(path)) {
            return path;
        }
        return join(serverUrl(R.string.server_path_img), path);
    }

    /** 图片上传接口的完整地址 */
    public static String getUploadImgURL() {
        return serverUrl(R.string.server_path_upload_img);
    }

    /**
     * 去掉图片地址的主机部分, 得到服务器保存的相对路径 (urlNewImg 的逆操作)
     */
    public static String subHttpImgUrl(String url) {
        String base = serverUrl(R.string.server_path_img);
        // Example: with image base B, B + "u/a.jpg" gives "u/a.jpg".
        if (url.startsWith(base)) {
            return url.substring(base.length());
        }
        int hostEnd = url.indexOf('/', url.indexOf("://") + 3);
        return hostEnd < 0 ? "" : url.substring(hostEnd + 1);
    }

    /**
     * 每个请求都带的公共参数 (与 VolleyManager.RequestGet 拼在地址后的相同)
     */
    public static Map<String, String> getRequestPublicParams() {
        // ArrayMap orders entries by key hash rather than insertion, so the appended parameter
        // order differs from this listing.
        Map<String, String> map = new ArrayMap<>();
        map.put("app", "AJ");
        map.put("client", "Android");
        map.put("version", AppController.p_version);
        map.put("outerType", "users");
        // uid, house, zone and token are read at call time, so a request made before login carries
        // whatever is stored then.
        map.put("userId", String.valueOf(AppController.uid));
        map.put("houseInfoId", String.valueOf(AppConfig.getInstance().getKeyInt("house_id")));
        map.put("zoneId", String.valueOf(AppConfig.getInstance().getKeyInt("zone_id")));
        map.put("token", AppConfig.getInstance().getToken());
        map.put("phoneSystemCode", String.valueOf(Build.VERSION.SDK_INT));
        map.put("phoneSystem", Build.VERSION.RELEASE);
        map.put("phoneModel", Build.MODEL);
        map.put("phoneBrand", Build.BRAND);
        return map;
    }

    /** url 后接上公共参数 */
    public static String getRequestPublicParams(String url) {
        return appendParams(url, getRequestPublicParams());
    }

    /** url 后接上除 zoneId 外的公共参数 (H5 页自带小区) */
    public static String getRequestPublicParamsNoZid(String url) {
        Map<String, String> map = getRequestPublicParams();
        // A fresh map is built on every call, so removing zoneId affects only this URL.
        map.remove("zoneId");
        return appendParams(url, map);
    }

    private static String appendParams(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        // The first separator is "&" when the URL already has a query: "a?b=1" gives
        // "a?b=1&app=AJ", while "a" gives "a?app=AJ".
        char sep = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Values are URL-encoded, with null becoming empty; keys are appended as written.
            sb.append(sep).append(entry.getKey()).append('=').append(toURLEncoded(entry.getValue()));
            sep = '&';
        }
        return sb.toString();
    }

    /**
     * H5 地址是否要由调用方接上小区、用户、房屋和 token 参数:
     * 只对本应用服务器上、已带查询串且还没有 token 的地址接.
     */
    public static boolean needAddParam(String url) {
        if (isEmpty(url)) {
            return false;
        }
        // With root R, "R/h5?id=1" needs parameters, but "R/h5" (no query), "R/h5?id=1&token=x"
        // and URLs on other hosts do not.
        return url.startsWith(root()) && url.contains("?") && !url.contains("token=");
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /** 新接口 code 是否为成功 */
    public static boolean isResponseOK(String code) {
        // Calling equals on the constant makes a null code false instead of throwing.
        return RESPONSE_OK.equals(code);
    }

    /** 旧接口信封 code 是否为成功 */
    public static boolean isResponseOK1(String code) {
        return RESPONSE_OK_OLD.equals(code);
    }

    /** 大陆手机号 */
    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isHttp(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static String toURLEncoded(String str) {
        if (str == null) {
            return "";
        }
        try {
            // URLEncoder turns spaces into "+"; the raw string is returned only if UTF-8 is
            // reported unsupported.
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * Html 片段: 指定颜色的文字, size 为缩小的级数 (0 原大小, 1 小一号, 2 小两号); color 为空时不设颜色
     */
    public static String stringFormat(String color, int size, String text) {
        StringBuilder sb = new StringBuilder();
        // Example: ("#ff0000", 2, "Hi") gives <small><small><font
        // color='#ff0000'>Hi</font></small></small>; a zero or negative size adds no tags.
        for (int i = 0; i < size; i++) {
            sb.append("<small>");
        }
        if (isNotEmpty(color)) {
            sb.append("<font color='").append(color).append("'>").append(text).append("</font>");
        } else {
            sb.append(text);
        }
        for (int i = 0; i < size; i++) {
            sb.append("</small>");
        }
        return sb.toString();
    }

    /**
     * 金额的小数部分缩小显示, 如 "123.45" 中 ".45" 较小
     */
    public static CharSequence changTVsize(String money) {
        if (money == null) {
            return "";
        }
        SpannableString span = new SpannableString(money);
        // Only the first dot counts: "12.50" shows ".50" at 0.7 size, and a value without a dot is
        // returned unstyled.
        int dot = money.indexOf('.');
        if (dot >= 0) {
            span.setSpan(new RelativeSizeSpan(0.7f), dot, money.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    public static String ListToString(List<?> list, String separator) {
        StringBuilder sb = new StringBuilder();
        // Elements are appended by their string form, with null as "null"; an empty list gives "".
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    /**
     * 服务器时间戳 (秒, 13 位时为毫秒) 转毫秒; 不是数字时返回 -1
     */
    private static long toMillis(String timestamp) {
        try {
            long t = Long.parseLong(timestamp.trim());
            // Thirteen or more digits are taken as milliseconds, fewer as seconds: "1000" becomes
            // 1,000,000, and "-5" becomes -5000, which callers treat as invalid.
            return timestamp.trim().length() >= 13 ? t : t * 1000;
        } catch (Exception e) {
            // Catching Exception also covers a null timestamp, whose trim throws
            // NullPointerException, and returns -1 for it.
            return -1;
        }
    }

    /**
     * 时间戳按 pattern 格式化; 不是时间戳时原样返回
     */
    public static String TimeStampToDate(String timestamp, String pattern) {
        long millis = toMillis(timestamp);
        // Any negative result, from a parse failure or a negative number, returns the input
        // unchanged.
        if (millis < 0) {
            return timestamp;
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** 时间戳显示为 "yyyy-MM-dd HH:mm" */
    public static String getPlanTimeDetail(String timestamp) {
        return TimeStampToDate(timestamp, "yyyy-MM-dd HH:mm");
    }

    /**
     * 聊天时间: 今天只显示时分, 今年显示月日时分, 更早的带年份
     */
    public static String getTime(String timestamp) {
        // Same timestamp handling as TimeStampToDate: invalid input is returned as given.
        long millis = toMillis(timestamp);
        if (millis < 0) {
            return timestamp;
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        String pattern;
        // Year is compared first because DAY_OF_YEAR alone would match the same day of another
        // year.
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        // Both calendars use the device's default time zone, so "today" is judged by local time.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(then.getTime());
    }
}
