/*
 * Reacts to the "update" broadcast, fired by tapping the download notification, by reopening
 * MainActivity and showing the upgrade download dialog again.
 */
package com.quadevio.aijiaxiaomei.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadevio.aijiaxiaomei.ui.main.MainActivity;
import com.quadevio.aijiaxiaomei.util.UpgradeManager;

/**
 * 广播接收者
 * 
 */
public class BroadReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("update")){
			Intent intent2 = new Intent(context,MainActivity.class);
			// NEW_TASK is needed because a receiver's Context is not an Activity; REORDER_TO_FRONT
			// brings an existing MainActivity forward instead of stacking a new one.
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			context.startActivity(intent2);
			UpgradeManager.getInstance(context).reBind();
			UpgradeManager.getInstance(context).showDownloadDialog();
		}
	}
}
