/*
 * Receives JPush broadcasts and turns custom messages into in-app events and notifications.
 * onReceive acts only on received custom messages and only when a user name is stored in
 * preferences; processCustomMessage then repairs the extra JSON, parses it with parseObjFromJson
 * into an OrderNotificationEntity, and, when the message text is "message" and parsing succeeded,
 * posts "join_user" on the EventBus and shows a notification through NotificationHelper.
 */
package com.veltanex.nanyang.feas.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.network.response.OrderNotificationEntity;
import com.veltanex.nanyang.feas.tools.D;
import com.veltanex.nanyang.feas.tools.PreferenceSettings;

import de.greenrobot.event.EventBus;

import java.io.StringReader;

public class TalkReceiver extends BroadcastReceiver {
  
  private static final String TAG = "TalkReceiver";
  /**
   * Notification manager fetched on the first broadcast and reused for later broadcasts delivered
   * to this receiver instance.
   */
  private NotificationManager nm;

  @Override
  public void onReceive(Context context, Intent intent) {
    if (nm == null) {
      nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
    Bundle bundle = intent.getExtras();
    if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
    } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
      
      String username = PreferenceSettings.getSettingString(context, PreferenceSettings.SettingsField.USER_NAME, "");
      if(!TextUtils.isEmpty(username)){
        processCustomMessage(context, bundle);
      }

    } else {
    }
  }
  private void processCustomMessage(Context context, Bundle bundle) {
    String title = bundle.getString(JPushInterface.EXTRA_TITLE);
    String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
    String extra=bundle.getString(JPushInterface.EXTRA_EXTRA);
    // The extra arrives with the nested object as an escaped string; dropping backslashes and the
    // quotes around its braces turns it into a real object. Example:
    // {"message":"{\"content\":\"hi\"}"} becomes {"message":"{"content":"hi"}"} and then
    // {"message":{"content":"hi"}}. Any backslash inside the content itself is removed too.
    extra=extra.replace("\\", "");

    extra=extra.replace(":\"{", ":{");
    extra=extra.replace(":\"{", ":{");
    extra=extra.replace("}\"}", "}}");
    D.loge(TAG,extra);
    OrderNotificationEntity entity=(OrderNotificationEntity) parseObjFromJson(extra, OrderNotificationEntity.class);
    D.loge(TAG, "recv:" + message+", from:"+title);
    if (entity != null) {
      D.loge(TAG, entity.message.toString());
    }
    if (message.equals("message")) {
      D.loge(TAG, "entity = null");
      if (entity != null) {
        EventBus.getDefault().post("join_user");
        NotificationHelper.
        	showMessageNotification(context, nm, context.getString(R.string.app_name),entity.message.content, null,entity.message.orderId);
      }
    }
  }
  
  /**
   * Lenient Gson parse of json into type t; any exception is printed and yields null, so callers
   * must check the result before use.
   */
  protected Object parseObjFromJson(String json, Class<?> t) {
	  D.logv("parseObjFromJson", "parseObjFromJson");
      Gson gson = new Gson();
      Object obj = null;
      JsonReader reader = new JsonReader(new StringReader(json));
      reader.setLenient(true);
      try {
    	  D.logv("parseObjFromJson", "parseObjFromJson try");
          obj = gson.fromJson(reader, t);
      } catch (Exception e) {
          e.printStackTrace();
      }
      return obj;

  }
}
