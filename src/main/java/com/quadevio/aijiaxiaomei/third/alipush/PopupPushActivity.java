/*
 * Handles a tapped system push notice by turning its extras into navigation. The overridden
 * onSysNoticeOpened reads the JSON held under the "info" extra and takes its type and id. It then
 * broadcasts a fixed action, starts the screen chosen by type and finishes itself. onCreate must
 * run first, because it sets the context field that every startActivity and sendBroadcast call
 * goes through. Some types also change shared state before navigating: a stored status value,
 * RxBus events, or the static instances of open bag screens.
 */
package com.quadevio.aijiaxiaomei.third.alipush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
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
import com.quadevio.aijiaxiaomei.util.Utils;

import java.util.Map;

import org.json.JSONObject;

public class PopupPushActivity extends AndroidPopupActivity {
	static final String TAG = "PopupPushActivity";
	private Context context;
	/**
	 * Holds the id from the last opened notice. The initial 1 is overwritten on every parsed
	 * notice, and optInt yields 0 when "id" is absent.
	 */
	private int id = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = PopupPushActivity.this;
	}

	@Override
	protected void onSysNoticeOpened(String title, String content, Map<String, String> extraMap) {
		Log.d("OnMiPushSysNoticeOpened", ", title: " + title + ", content: " + content + ", extMap: " + extraMap);
		// A null or empty extras map leaves the method without any navigation.
		if (extraMap!=null && extraMap.size()>0){
			try {
				// The map becomes a JSON object only so the "info" entry can be read as a string,
				// and that string is itself JSON parsed on the next line. Any parse failure falls
				// to the catch below, and nothing is opened.
				String info = new JSONObject(extraMap).optString("info");
				JSONObject jsonInfo = new JSONObject(info);
				// optInt returns 0 for a missing type, and 0 matches no case, so such a notice
				// takes the default branch.
				int type = jsonInfo.optInt("type");
				id = jsonInfo.optInt("id");
				Intent intent2 = new Intent();
				// The broadcast is sent before the switch, so receivers hear of every parsed
				// notice whichever screen follows.
				intent2.setAction("cn.itianluo.pushsend");
				context.sendBroadcast(intent2);
				// Each branch starts one screen through context and then calls finish, so this
				// popup does not stay behind the screen it opened.
				switch (type) {
					case 5://聊天
						Intent intent5 = new Intent(context, ChatActivity.class);
						intent5.putExtra("uid", AppConfig.getInstance().getUid());
						context.startActivity(intent5);
						finish();
						break;
					// Types 7, 14, 15 and 18 share UnifiedDetailActivity and differ only in the
					// type tag and title extras. For example, type 15 with id 42 opens it with
					// type COMPLAIN and id 42.
					case 7://跳转到报修详情
						Intent intent7 = new Intent(context, UnifiedDetailActivity.class);
						intent7.putExtra("type", "REPAIR");
						intent7.putExtra("id", id);
						intent7.putExtra("title", "报修详情");
						context.startActivity(intent7);
						finish();
						break;
					case 8:
						Intent intent8 = new Intent(context, MainActivity.class);
						// Status 2 is stored and the home-refresh and user-change events are
						// posted before MainActivity starts, so subscribers update for the new
						// status.
						AppConfig.getInstance().setKeyValue("status",2);
						RxBus.getDefault().postEvent("rx_bus_home_refresh_event");
						RxBus.getDefault().postEvent("rx_bus_change_user_event");
						context.startActivity(intent8);
						finish();
						break;
					case 9:
						Intent intent9 = new Intent(context, ModifyInfoActivityNew.class);
						intent9.putExtra("uid", AppConfig.getInstance().getUid());
						intent9.putExtra("status", 0);
						context.startActivity(intent9);
						finish();
						break;
					case 10://跳转到邻里详情
						// Posted before the detail opens so that subscribers update their new-item
						// count.
						RxBus.getDefault().postEvent("rx_bus_set_new_count_event");//通知计数
						Intent intent10 = new Intent(context, NeibDetailActivityNew.class);
						intent10.putExtra("feedId", id);
						context.startActivity(intent10);
						finish();
						break;
					case 11:
						Intent intent11 = new Intent(context, BagHistoryActivity.class);
						// Bag screens that are already open are refreshed through their static
						// instances, each only when non-null, before the history screen starts.
						if (BagHistoryActivity.instance != null) BagHistoryActivity.instance.init();
						if (BagDetailActivity.instance != null) BagDetailActivity.instance.init();
						Utils.sendBroadcast(context, "bag_list");
						context.startActivity(intent11);
						finish();
						break;
					case 12:
						Intent intent12 = new Intent(context, BagListActivity.class);
						// Same pattern as type 11: the live list and detail screens reload first,
						// then the list screen opens for the current uid.
						if (BagListActivity.instance != null) BagListActivity.instance.initData();
						if (BagDetailActivity.instance != null) BagDetailActivity.instance.init();
						intent12.putExtra("uid", AppConfig.getInstance().getUid());
						context.startActivity(intent12);
						finish();
						break;
					case 14://跳转到表扬详情
						Intent intent14 = new Intent(context, UnifiedDetailActivity.class);
						intent14.putExtra("type", "PRAISE");
						intent14.putExtra("id", id);
						intent14.putExtra("title", "表扬详情");
						context.startActivity(intent14);
						finish();
						break;
					case 15://跳转到投诉详情
						Intent intent15 = new Intent(context, UnifiedDetailActivity.class);
						intent15.putExtra("type", "COMPLAIN");
						intent15.putExtra("id", id);
						intent15.putExtra("title", "投诉详情");
						context.startActivity(intent15);
						finish();
						break;
					case 16://通行码
						Intent intent16 = new Intent(context, ThroughCodeActivity.class);
						intent16.putExtra("id", id);
						// ThroughCodeActivity receives the id together with a fixed type of 0.
						intent16.putExtra("type",0);
						context.startActivity(intent16);
						finish();
						break;
					case 17://通行详情
						Intent intent17 = new Intent(context, ThroughDetailActivity.class);
						intent17.putExtra("id", id);
						context.startActivity(intent17);
						finish();
						break;
					case 18://跳转到报事详情
						Intent intent18 = new Intent(context, UnifiedDetailActivity.class);
						intent18.putExtra("type", "POST_THING");
						intent18.putExtra("id", id);
						intent18.putExtra("title", "报事详情");
						context.startActivity(intent18);
						finish();
						break;
					case 19://订单详情
						Intent intent19 = new Intent(context, ActiviOrderDetailActivity.class);
						// The order screen reads the id under the order_id key instead of id.
						intent19.putExtra("order_id", id);
						context.startActivity(intent19);
						finish();
						break;
					default://首页
						Intent intent = new Intent(context, MainActivity.class);
						context.startActivity(intent);
						finish();
						break;
				}
			} catch (Exception e) {
				// Parse errors and any exception thrown during dispatch end here and are only
				// logged.
				Log.d(TAG, "JSONException: "+e.getMessage());
			}
		}
	}
}
