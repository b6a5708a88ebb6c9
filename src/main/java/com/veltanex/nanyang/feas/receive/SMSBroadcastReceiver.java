/*
 * Subclasses BroadcastReceiver so the system can deliver broadcast intents to onReceive, together
 * with the context they arrive in.
 */
package com.veltanex.nanyang.feas.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 短信广播接收器（注册页面只把它作为字段类型，未创建）
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
