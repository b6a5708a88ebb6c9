/*
 * Builds and posts a status-bar notification for a pushed message. showMessageNotification
 * prepares an intent that opens GeneralSubActivity with ActivityGiftFragment's class name and a
 * title string as extras, derives a notification id from the title, and hands the notification to
 * showMessageNotificationLocal, which adds light, sound and vibration settings before posting it.
 * Equal titles yield equal ids, so a new notification with the same title replaces the earlier
 * one.
 */
package com.veltanex.nanyang.feas.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.activity.GeneralSubActivity;
import com.veltanex.nanyang.feas.fragment.ActivityGiftFragment;
import com.veltanex.nanyang.feas.tools.D;
import com.veltanex.nanyang.feas.tools.PreferenceSettings;

import java.util.zip.Adler32;

public class NotificationHelper {
  
  public static void showMessageNotification(Context context,NotificationManager nm,
      String title,String content, String icon,String orderId) {
    boolean hasIcon = !TextUtils.isEmpty(icon);
    boolean isLogin = PreferenceSettings.getSettingBoolean(context, PreferenceSettings.SettingsField.LOGIN_STATE, false);
    Intent intent= new Intent(context, GeneralSubActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("key_class", ActivityGiftFragment.class.getName());
    intent.putExtra("key_title", context.getString(R.string.my_gift));
    D.logv("--------", orderId);

    Notification notification = new Notification(R.drawable.ic_launcher, content, System.currentTimeMillis());
    // A non-empty icon string is appended to the title, e.g. title "App" and icon "x" become "App
    // (x)", which also changes the id computed next.
    if (!TextUtils.isEmpty(icon)) {
      title = title + " (" + icon + ")";
    }
    int nofiticationId = getNofiticationID(title);
    // Request code 0 with FLAG_UPDATE_CURRENT means notifications built here share one pending
    // intent whose extras are replaced by the latest call's.
    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);
    notification.setLatestEventInfo(context, title, content, contentIntent);

      showMessageNotificationLocal(context, nm, notification, nofiticationId);

  }
  
  private static void showMessageNotificationLocal(Context context, NotificationManager nm, Notification notification, int notificationId) {
    // Green light blinking 300 ms on and 1000 ms off; auto-cancel removes the notification when it
    // is tapped.
    notification.ledARGB = 0xFF00FF00;
    notification.ledOnMS = 300;
    notification.ledOffMS = 1000;
    notification.flags |= Notification.FLAG_SHOW_LIGHTS;
    notification.flags |= Notification.FLAG_AUTO_CANCEL;
    
    boolean enableSound =true;
    boolean enableVibrate =true;
    if(enableSound && enableVibrate){
        notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;
    }else if (enableSound) {
        notification.defaults = Notification.DEFAULT_SOUND;
    }else if (enableVibrate) {
        notification.defaults = Notification.DEFAULT_VIBRATE;
    }
    nm.notify(notificationId, notification);
    
  }


  /**
   * Hashes the name's default-charset bytes with Adler32; a null or empty name gives 0. The
   * checksum is an unsigned 32-bit value, so the int cast can turn negative: 0x80000001 becomes
   * -2147483647, and Math.abs makes it 2147483647.
   */
  public static int getNofiticationID(String nofityName) {
    int id = 0;
    if (TextUtils.isEmpty(nofityName)) {
      return 0;
    } else {
      Adler32 adl=new Adler32();
      adl.update(nofityName.getBytes());
      id = (int) adl.getValue();
      if (id < 0) {
        id = Math.abs(id);
      }
    }

    if (id < 0) {
      id = Math.abs(id);
    }

    return id;
  }

}
