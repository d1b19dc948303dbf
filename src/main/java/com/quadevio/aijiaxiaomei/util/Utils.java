/*
 * Static helpers for the app's screens: showing and hiding the soft keyboard, starting activities
 * with or without a slide animation, sending broadcasts, building name lists with clickable spans,
 * reading, removing and serializing JSON, and reading system bar sizes. The launch helpers lead
 * into gotoActWithAni, which startH5 reuses for its template and web-page branches. jumpToScan
 * pairs with SCANNIN_GREQUEST_CODE so the calling activity can recognize the scan result. The
 * class keeps no state of its own; it only reads BagClock.instance and the AppController and
 * AppConfig values used to build H5 URLs.
 */
package com.quadevio.aijiaxiaomei.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.KeyCharacterMap;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.entitys.Worker;
import com.quadevio.aijiaxiaomei.ui.activi.ActiviDetailActivity;
import com.quadevio.aijiaxiaomei.ui.neib.NeibActActivity;
import com.quadevio.aijiaxiaomei.ui.neib.NeibMsgActivity;
import com.quadevio.aijiaxiaomei.ui.register.bag.BagClock;
import com.quadevio.aijiaxiaomei.ui.scan.MipcaActivityCapture;
import com.quadevio.aijiaxiaomei.ui.web.MainWebViewActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 常用工具类
 */
public class Utils {
    /**
     * Request code that jumpToScan passes to startActivityForResult; the caller's result callback
     * compares against it to recognize a returning scan.
     */
    public static final int SCANNIN_GREQUEST_CODE = 0x02;

    /**
     * 打开软键盘
     *
     */
    public static void showKeyBoard(final View v) {
        // Each call creates a new Timer whose thread runs the task once after 708 ms, so the
        // keyboard is requested only after that delay rather than at once.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) v.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(v, 0);
            }
        }, 708);

    }

    /**
     * Same request as showKeyBoard but made at once on the calling thread, with no delay.
     */
    public static void showKeyBoardQuick(final View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 0);

    }
    // 关闭软键盘
    public static void hideKeyBoard(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding uses the view's window token, so v must be attached to a window for the token to
        // identify it.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * 跳转
     *
     * @param context
     * @param intent
     */
    public static void gotoAct(Context context, Intent intent) {
        context.startActivity(intent);
    }

    /**
     * 跳转
     *
     * @param context
     * @param intent
     */
    public static void gotoActWithAni(Activity context, Intent intent) {
        context.startActivity(intent);
        // overridePendingTransition must follow startActivity directly so the right-to-left slide
        // applies to this transition.
        context.overridePendingTransition(R.anim.in_from_right,
                R.anim.out_to_left);
    }
    
    /**
     * 跳转
     *
     * @param context
     * @param intent
     */
    public static void gotoActWithAniZero(Activity context, Intent intent) {
        context.startActivity(intent);
        // Passing 0 for both animations turns the transition animation off.
        context.overridePendingTransition(0,
                0);
    }

    /**
     * 跳转
     *
     * @param context
     * @param cls
     */
    public static void gotoActWithAni(Activity context,
                                      Class<? extends Activity> cls) {
        Intent intent = new Intent(context, cls);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.in_from_right,
                R.anim.out_to_left);
    }

    /***
     * 跳转到扫描二维码页
     */
    public static void jumpToScan(Activity context) {
        Intent intent = new Intent(context, MipcaActivityCapture.class);
        // CLEAR_TOP removes any activities above an existing scan screen in the task instead of
        // stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
    }

    /**
     * 返回格式化的分钟
     *
     * @param seconds
     */
    @SuppressLint("SimpleDateFormat")
    public static String secToMin(Long seconds) {
        // Example: 125 seconds becomes 125000 ms and prints as "02:05" in a zone whose offset is
        // whole hours; only the minute and second fields are printed, so whole hours are dropped.
        long millions = seconds * 1000;
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        return formatter.format(millions);
    }

    /**
     * 跳转到闹钟页
     *
     * @param context
     * @param type
     * @param rest_time
     */
    public static void gotoClock(Context context, int type, Long rest_time,
                                 int count, String ids) {
        // If a BagClock screen already exists, its clock is updated in place; otherwise a new
        // BagClock is started with the same values as extras, with type stored under the key
        // "min".
        if (BagClock.instance != null)
            BagClock.instance.setClock(type, rest_time, count, ids);
        else {
            Intent intent = new Intent(context, BagClock.class);
            // 非从Activity启动，必须设置
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("min", type);
            intent.putExtra("rest_time", rest_time);
            intent.putExtra("count", count);
            intent.putExtra("ids", ids);
            context.startActivity(intent);
        }
    }

    /**
     * 发送广播
     *
     * @param context
     * @param homePage2Action
     * @param type
     */
    public static void sendBroadcast(Context context, String homePage2Action,
                                     int type) {
        Intent intent = new Intent();
        intent.setAction(homePage2Action);
        // Receivers read the int under "type"; the overload below sends the action with no extras.
        intent.putExtra("type", type);
        context.sendBroadcast(intent);
    }

    /**
     * 发送广播
     *
     * @param context
     * @param homePage2Action
     */
    public static void sendBroadcast(Context context, String homePage2Action) {
        Intent intent = new Intent();
        intent.setAction(homePage2Action);
        context.sendBroadcast(intent);
    }

    /**
     * 删除JSONArray
     *
     * @param index
     * @param array
     * @throws Exception
     */
    public static void JSONArray_remove(int index, JSONArray array) throws Exception {
        // A negative index, or one at or past the end, returns without a change; reflection errors
        // (field not found, access denied) are thrown to the caller.
        if (index < 0)
            return;
        // Reads the array's private backing List through reflection and removes from it directly,
        // shifting later elements down by one.
        Field values = JSONArray.class.getDeclaredField("values"); //NoSuchFieldException
        values.setAccessible(true);
        List list = (List) values.get(array); //IllegalAccessException
        if (index >= list.size())
            return;
        list.remove(index);
    }

    /**
     * 设置TextView字体的颜色
     */
    public static SpannableStringBuilder addClickablePart(final Context context, String str, int act_type, final int[] uid) {
        // flag tracks the index just before the next name; for act_type 2 the prefix "邻居 " has
        // three characters, so flag starts at 2 and the first name starts at index 3.
        SpannableStringBuilder ssb = null;
        String last = "";
        int flag = -1;
        if (act_type == 2) {
            ssb = new SpannableStringBuilder("邻居 ");
            flag = 2;
            last = "等人发布了公共报修信息";
        } else {
            ssb = new SpannableStringBuilder("");
        }

        ssb.append(str);
        // Names are split on the full-width comma, which takes one character, so each step moves
        // past a name plus its separator.
        String[] names = str.split("，");
        if (names.length > 0) {
            for (int i = 0; i < names.length; i++) {
                final int finalI = i;
                final String name = names[i];
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        L.d(name);

                        Intent intent = new Intent(context, NeibMsgActivity.class);
                        // uid must hold one entry per name in the same order; the entry at the
                        // name's position is sent when it is tapped.
                        intent.putExtra("uid", uid[finalI]);
                        intent.putExtra("name", name);
                        context.startActivity(intent);
                    }

                    @Override
                    // 改变方法，更改超级连接的字体颜色和样式
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(context.getResources().getColor(R.color.blue_name)); // 改变颜色
                        ds.setUnderlineText(false); // 不添加超链接下划线
                    }
                };
                // Example with act_type 2 and str "A，BC": "A" covers [3,4), flag becomes 4; "BC"
                // covers [5,7), flag becomes 7. With another act_type flag starts at -1, so "A"
                // covers [0,1).
                int start = flag + 1;
                flag += name.length() + 1;
                ssb.setSpan(clickableSpan, start, flag, 0);
            }
        }
        // The suffix is added after all spans are set, so it stays outside every clickable range;
        // it is empty unless act_type is 2.
        ssb.append(last);
        return ssb;

    }

    /**
     * 过滤图片名称特殊字符
     *
     * @param str
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        // The class matches slash, colon, asterisk, question mark, angle brackets, vertical bar,
        // double quote, newline and tab; each match is deleted.
        String regEx = "[/\\:*?<>|\"\n\t]"; // 要过滤掉的字符
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll(""); // 将符合条件的字符串替换掉
    }

    /**
     * 将分组的人员列表转换成 {key: [id, ...]} 形式的JSON字符串
     *
     * @param map
     */
    public static String getJsonStr(Map<Integer, ArrayList<Worker>> map) {
        try {
            JSONObject all = new JSONObject();
            // Example: key 1 mapped to workers with ids 5 and 7 becomes {"1":[5,7]}; an empty map
            // gives "{}".
            for (Map.Entry<Integer, ArrayList<Worker>> entry : map.entrySet()) {
                JSONArray jsonBagList = new JSONArray();
                for (Worker worker : entry.getValue()) {
                    jsonBagList.put(worker.getId());
                }
                all.put(entry.getKey() + "", jsonBagList);
            }
            return all.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when building the JSON throws; callers then get an empty string.
        return "";
    }

    /**
     * 打开H5页
     *
     * @param activity
     */
    public static void startH5(Activity activity, int actId, int type, String url, String title, int userTypeList, boolean canShare, boolean canComment, String bizType, int originType, int id) {
        Intent intent = null;
        // Type 2 opens the neighbour activity; the appended parameters start with "&", so url is
        // expected to already carry a query string.
        if (type == 2) {
            intent = new Intent(activity, NeibActActivity.class);
            intent.putExtra("id", actId);
            url += "&uid=" + AppController.uid + "&apptype=android";
            intent.putExtra("url", url);
        } else if (type == 3) {// 跳转到特定模板界面
            // Type 3 sends only originType and returns early, so this screen never gets the title
            // extra.
            intent = new Intent(activity, ActiviDetailActivity.class);
            intent.putExtra("act_detail_id", originType);
            // 跳转
            gotoActWithAni(activity, intent);
            return;
        } else {
            // Zone, user, house and token values are appended only when StringUtils.needAddParam
            // accepts the URL.
            if (StringUtils.needAddParam(url)) {
                url = url + "&zoneId=" + AppConfig.getInstance().getKeyInt("zone_id")
                        + "&zoneName=" + AppConfig.getInstance().getZoneName()
                        + "&userId=" + AppConfig.getInstance().getUid()
                        + "&houseInfoId=" + AppConfig.getInstance().getKeyInt("house_id")
                        + "&token=" + AppConfig.getInstance().getToken();
            }
            intent = new Intent(activity, MainWebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("canShare", canShare);
            intent.putExtra("canComment", canComment);
            // userTypeList is passed on as bizId and id as shareId; actId is used only by the type
            // 2 branch.
            intent.putExtra("bizId", userTypeList);
            intent.putExtra("shareId", id);
            intent.putExtra("bizType", bizType);
        }
        intent.putExtra("title", title);
        // 跳转
        gotoActWithAni(activity, intent);
    }

    /**
     * 复制文字到剪切板
     *
     * @param context
     * @param text
     */
    public static void CopyText(Context context, String text) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the clipboard's primary clip with plain text labelled "simple text", then shows
        // a short toast.
        cmb.setPrimaryClip(ClipData.newPlainText("simple text", text));
        T.showShort("已复制");
    }

    public static String getDeviceId(Context context) {
        // Returns an empty string for every context.
        return "";
    }

    // 检查是否存在虚拟按键栏：既无实体菜单键也无实体返回键
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(android.view.KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;

    }

    // 获取状态栏高度
    public static int getStatusBarHeight(Activity activity) {

        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen",
                "android");
        int height = 0;
        // getIdentifier returns 0 when the platform defines no such dimension, and the height then
        // stays 0.
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    // 获取底部虚拟按键栏高度
    public static int getNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");

        int height = resources.getDimensionPixelSize(resourceId);
        return height;
    }

    /**
     * Joins two arrays of JSONObjects by writing each element's text between commas and parsing
     * the result. Example: [a,b] and [c] give "[a,b,c]"; two empty arrays give "[]". An element
     * that is not a JSONObject, or a parse failure, makes the method return null.
     */
    public static JSONArray joinJSONArray(JSONArray sourceTop, JSONArray request) {
        StringBuilder contents = new StringBuilder();
        try {
            int size = sourceTop.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObj = (JSONObject) sourceTop.get(i);
                if (i == size - 1)
                    contents.append(jsonObj.toString());
                else {
                    contents.append(jsonObj.toString());
                    contents.append(",");
                }
            }
            int max = request.length();
            // A separating comma is added only when both arrays have elements.
            if(max > 0 && size > 0){
                contents.append(",");
            }
            for (int i = 0; i < max; i++) {
                JSONObject jsonObj = (JSONObject) request.get(i);
                if (i == max - 1)
                    contents.append(jsonObj.toString());
                else {
                    contents.append(jsonObj.toString());
                    contents.append(",");
                }
            }
            contents.insert(0, "[").append("]");
            return new JSONArray(contents.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
