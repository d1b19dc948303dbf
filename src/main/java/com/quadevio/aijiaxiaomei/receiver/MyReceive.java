/*
 * A receiver that registers itself for one action when constructed and passes each broadcast's
 * integer "type" extra to a ReceiveInterface callback; the owner must later call
 * unregisterReceiver with the same context.
 */
package com.quadevio.aijiaxiaomei.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

@SuppressWarnings("deprecation")
public class MyReceive extends BroadReceiver {

	private ReceiveInterface receiveInterface;

	public MyReceive(Context cxt, String action,ReceiveInterface ReceiveInterface){
		receiveInterface=ReceiveInterface;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);
        cxt.registerReceiver(this, intentFilter);
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		int type = 0;
		if (intent!=null){
			// A missing extra yields 0, the same value used when the intent is null.
			type = intent.getIntExtra("type", 0);
		}

		receiveInterface.onReceive(type);
	}

	public void unregisterReceiver(Context cxt){
		cxt.unregisterReceiver(this);
	}
}
