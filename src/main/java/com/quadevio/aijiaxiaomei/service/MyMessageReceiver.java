/*
 * Receives Alibaba Cloud push callbacks. Every callback only logs, except the one for an opened
 * notification. That one parses the extras JSON, sends a generic broadcast, and starts the screen
 * that matches the payload's numeric type. The extras hold an "info" field, which is itself a JSON
 * string carrying "type" and "id". The parsed id goes into the id field and is then passed as an
 * extra under a key each screen chooses. Some types first refresh live screens through static
 * instance fields, RxBus events or a stored status value. Any parse or launch failure is caught
 * and logged, so nothing is opened.
 */
package com.quadevio.aijiaxiaomei.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.ui.activi.ActiviOrderDetailActivity;
import com.quadevio.aijiaxiaomei.ui.chat.ChatActivity;
import com.quadevio.aijiaxiaomei.ui.main.MainActivity;
import com.quadevio.aijiaxiaomei.ui.neib.NeibDetailActivityNew;
import com.quadevio.aijiaxiaomei.ui.register.ModifyInfoActivityNew;
import com.quadevio.aijiaxiaomei.ui.register.bag.BagDetailActivity;
import com.quadevio.aijiaxiaomei.ui.register.bag.BagHistoryActivity;
import com.quadevio.aijiaxiaomei.ui.register.bag.BagListActivity;
import com.quadevio.aijiaxiaomei.ui.sunlight.UnifiedDetailActivity;
import com.quadevio.aijiaxiaomei.ui.through.ThroughCodeActivity;
import com.quadevio.aijiaxiaomei.ui.through.ThroughDetailActivity;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.Utils;

import java.util.Map;

import org.json.JSONObject;

public class MyMessageReceiver extends MessageReceiver {
    /**
     * Holds the id from the most recently opened notification. It starts at 1 but is overwritten
     * on every parsed open, and becomes 0 when the payload has no "id", because optInt defaults to
     * 0.
     */
    private int id = 1;

    /**
     * 阿里云推送消息通知回调方法
     */
    @Override
	public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
		// Arrival of a notification is only logged; the screen is chosen when the user opens it.
		Log.e("MyMessageReceiver", "Receive notification, title: " + title + ", summary: " + summary + ", extraMap: " + extraMap);
	}

    /**
     * 阿里云推送透传消息回调方法
     */
	@Override
	public void onMessage(Context context, CPushMessage cPushMessage) {
		Log.e("MyMessageReceiver", "onMessage, messageId: " + cPushMessage.getMessageId() + ", title: " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());
	}

    /**
     * 通知打开回调
     */
	@Override
	public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
		Log.e("MyMessageReceiver", "onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);

        try {

            // Null or empty extras end handling before the broadcast or any activity start.
            if (StringUtils.isEmpty(extraMap)) {
                return;
            }

            // The payload is nested: the outer object's "info" value is a JSON string that is
            // parsed a second time. If "info" is missing or is not a JSON object, that second
            // parse throws, and the catch below ends handling with nothing opened.
            JSONObject jsonObject = new JSONObject(extraMap);

            String info = jsonObject.optString("info");

            JSONObject data = new JSONObject(info);

            // A missing type reads as 0, which matches no case and falls to the default branch,
            // opening the main screen.
            int type = data.optInt("type");

            id = data.optInt("id");

            // This broadcast goes out for every payload that parses, whatever its type, and before
            // any screen starts.
            Intent pushIntent = new Intent();
            pushIntent.setAction("cn.itianluo.pushsend");
            context.sendBroadcast(pushIntent);

            Intent intent = null;
            switch (type) {
                case 5://聊天
                    intent = new Intent(context, ChatActivity.class);
                    // The context here is the receiver's, not an activity, so Android requires
                    // FLAG_ACTIVITY_NEW_TASK to start an activity from it; every branch sets it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Chat opens with the signed-in user's uid from AppConfig, not with the
                    // payload id.
                    intent.putExtra("uid", AppConfig.getInstance().getUid());
                    context.startActivity(intent);
                    break;
                case 7://报修
                    // Repair, praise, complaint and report types all share UnifiedDetailActivity.
                    // They differ only in the "type" string and the title shown.
                    intent = new Intent(context, UnifiedDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("type", "REPAIR");
                    intent.putExtra("id", id);
                    intent.putExtra("title", "报修详情");
                    context.startActivity(intent);
                    break;
                case 8:
                    intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Stores status 2 and posts the home-refresh and change-user events before
                    // opening the main screen, so views already showing pick up the new state.
                    AppConfig.getInstance().setKeyValue("status",2);
                    RxBus.getDefault().postEvent("rx_bus_home_refresh_event");
                    RxBus.getDefault().postEvent("rx_bus_change_user_event");
                    context.startActivity(intent);
                    break;
                case 9://重新审核
                    intent = new Intent(context, ModifyInfoActivityNew.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("uid", AppConfig.getInstance().getUid());
                    // Opens the info-editing screen for the current uid with status 0.
                    intent.putExtra("status", 0);
                    context.startActivity(intent);
                    break;
                case 10://邻里说
                    // The new-count event is posted before the detail opens. Here the payload id
                    // is sent under "feedId" rather than "id".
                    RxBus.getDefault().postEvent("rx_bus_set_new_count_event");
                    intent = new Intent(context, NeibDetailActivityNew.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("feedId", id);
                    context.startActivity(intent);
                    break;
                case 11:
                    intent = new Intent(context, BagHistoryActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Bag screens that are already alive are refreshed in place through their
                    // static instances. The "bag_list" broadcast is then sent through Utils, and
                    // the history screen is opened.
                    if (BagHistoryActivity.instance != null) {
                        BagHistoryActivity.instance.init();
                    }
                    if (BagDetailActivity.instance != null) {
                        BagDetailActivity.instance.init();
                    }
                    Utils.sendBroadcast(context, "bag_list");
                    context.startActivity(intent);
                    break;
                case 12:
                    intent = new Intent(context, BagListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Same pattern as type 11, but it reloads the list screen and opens it with
                    // the user's uid.
                    if (BagListActivity.instance != null) {
                        BagListActivity.instance.initData();
                    }
                    if (BagDetailActivity.instance != null) {
                        BagDetailActivity.instance.init();
                    }
                    intent.putExtra("uid", AppConfig.getInstance().getUid());
                    context.startActivity(intent);
                    break;
                case 14://表扬
                    intent = new Intent(context, UnifiedDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("type", "PRAISE");
                    intent.putExtra("id", id);
                    intent.putExtra("title", "表扬详情");
                    context.startActivity(intent);
                    break;
                case 15://投诉
                    intent = new Intent(context, UnifiedDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("type", "COMPLAIN");
                    intent.putExtra("id", id);
                    intent.putExtra("title", "投诉详情");
                    context.startActivity(intent);
                    break;
                case 16://通行码
                    intent = new Intent(context, ThroughCodeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("id", id);
                    // The pass-code screen gets the payload id together with type 0.
                    intent.putExtra("type", 0);
                    context.startActivity(intent);
                    break;
                case 17://通行码详情
                    intent = new Intent(context, ThroughDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("id", id);
                    context.startActivity(intent);
                    break;
                case 18://报事
                    intent = new Intent(context, UnifiedDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("type", "POST_THING");
                    intent.putExtra("id", id);
                    intent.putExtra("title", "报事详情");
                    context.startActivity(intent);
                    break;
                case 19://活动-详情
                    intent = new Intent(context, ActiviOrderDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The activity order detail reads the payload id under "order_id".
                    intent.putExtra("order_id", id);
                    context.startActivity(intent);
                    break;
                default:
                    intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Every unlisted type, including a missing one (0), lands on the main screen.
                    context.startActivity(intent);
            }


        } catch (Exception e) {
            // Only the message is logged; the broadcast may already have gone out when a later
            // step fails.
            Log.d("MPS:AgooMessageReceiver", "JSONException: " + e.getMessage());
        }


    }

	/**
	 * This and the remaining callbacks only log; none of them opens a screen.
	 */
	@Override
	protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
		Log.e("MyMessageReceiver", "onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
	}

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        Log.e("MyMessageReceiver", "onNotificationReceivedInApp, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap +
                ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl);
    }

    @Override
	protected void onNotificationRemoved(Context context, String messageId) {
		Log.e("MyMessageReceiver", "onNotificationRemoved");
	}
}
