/*
 * Broadcast receiver for incoming calls: it returns at once unless the chat SDK helper reports a
 * logged-in user, then reads the caller name and call type extras and logs that a call arrived.
 */
package com.veltanex.nanyang.feas.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.util.EMLog;
import com.veltanex.nanyang.feas.tools.DemoHXSDKHelper;

/**
 * 电话接收到的广播
 */
public class CallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!DemoHXSDKHelper.getInstance().isLogined()) {
			return;
		}
		
		String from = intent.getStringExtra("from"); // 对方的username
		String type = intent.getStringExtra("type"); // call type
		
        EMLog.d(CallReceiver.class.getSimpleName(), "app received a incoming call");
	}
}
