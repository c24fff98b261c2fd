/*
 * Schedules local reminders as exact alarms and turns each fired alarm into a notification or
 * popup. setReminder stores a reminder's fields in "prefs" under keys suffixed with the next id
 * from the "reminderId" counter. setAlarm then arms a broadcast to this receiver that carries only
 * that id. onReceive reads the fields back by id and routes them to PopupService, or to
 * PushHandler and LocalReReminder. clearReminders wipes every stored id, cancels their alarms and
 * notifications and resets the counter to 0, so ids are reused afterwards.
 */
package com.ixtenix.engine.reminder;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.ixtenix.engine.EngineHelper;
import com.ixtenix.engine.popup.PopupService;
import com.ixtenix.funnetworks.push.PushHandler;
import com.ixtenix.funnetworks.util.Log;

public class LocalReminder extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras() != null) {
            // The id is the only extra the alarm carries; getInt yields 0 when it is absent.
            int id = intent.getExtras().getInt("id");
            SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            String text = prefs.getString("reminderText" + id, null);
            String sound = prefs.getString("reminderSound" + id, null);
            String icon = prefs.getString("reminderIcon" + id, null);
            String altId = prefs.getString("reminderAltId" + id, null);
            String group = prefs.getString("reminderGroup" + id, null);
            long expTs = prefs.getLong("reminderExpTs" + id, 0L);

            String button1 = prefs.getString("reminder1Button" + id, null);
            String action1 = prefs.getString("reminder1Action" + id, null);
            String icon1   = prefs.getString("reminder1Icon"   + id, null);
            String button2 = prefs.getString("reminder2Button" + id, null);
            String action2 = prefs.getString("reminder2Action" + id, null);
            String icon2   = prefs.getString("reminder2Icon"   + id, null);

            // Text is null for an id wiped by clearReminders, so an alarm that still fires after a
            // clear shows nothing.
            if (text != null) {

                // An expiry of 0 means none; the setReminder overloads without expTs pass 0.
                if (expTs != 0 && System.currentTimeMillis() > expTs) {
                    Log.d("LocalReminder", "Will not show notification for expired reminder: " + altId);
                } else {
                    Intent data = new Intent();
                    data.putExtra("short", text);
                    data.putExtra("long", text);
                    if (sound != null) data.putExtra("sound", sound);
                    data.putExtra("icon", icon);
                    data.putExtra("altId", altId);
                    data.putExtra("group", group);
                    data.putExtra("reminder", true);

                    data.putExtra("button1", button1);
                    data.putExtra("action1", action1);
                    data.putExtra("icon1", icon1);
                    data.putExtra("button2", button2);
                    data.putExtra("action2", action2);
                    data.putExtra("icon2", icon2);

                    // Only altIds with a known icon prefix float, and isJustClassic flips the
                    // choice. For example, altId "hungry-1" maps to push_hungry and floats, but
                    // with isJustClassic true it becomes classic, while an unknown altId then
                    // floats.
                    boolean isFloatingNotification = (altId != null && getIconName(altId) != null);
                    isFloatingNotification = PopupService.isJustClassic(context) ? !isFloatingNotification : isFloatingNotification;

                    // The popup path also needs both engine checks to pass; otherwise the reminder
                    // falls back to a normal notification.
                    if (isFloatingNotification && EngineHelper.isPopupSupportedInternal(context) && EngineHelper.isPopupCheckedInternal(context)) {
                        context.startService(new Intent(context, PopupService.class).putExtras(data));
                    } else {
                        PushHandler.onMessage(context, data);
                        // Only this notification path is recorded for re-delivery on unlock; a
                        // reminder shown as a popup is never resent by LocalReReminder.
                        LocalReReminder.onMessage(context, data);
                    }
                }
            }
        }
    }

    /**
     * Prefixes are checked in order and the first match wins; anything else gives null. altId must
     * be non-null, since startsWith on null throws, which onReceive guards against.
     */
    public static String getIconName(String altId) {
        String iconName = null;
        if (altId.startsWith("hungry")) {
            iconName = "push_hungry";
        } else if (altId.startsWith("toilet")) {
            iconName = "push_toilet";
        } else if (altId.startsWith("sleepy")) {
            iconName = "push_sleepy";
        } else if (altId.startsWith("awake")) {
            iconName = "push_awake";
        } else if (altId.startsWith("shower")) {
            iconName = "push_shower";
        } else if (altId.startsWith("teeth-clean")) {
            iconName = "push_teethcleaning";
        }
        return iconName;
    }

    /**
     * The PendingIntent's request code is the id, so each reminder has its own alarm, and cancel
     * removes any earlier one for that id before rearming. With set true the alarm is armed
     * whatever the time and the counter moves to id+1, which is how setReminder claims its id.
     * With set false only future times are armed and the counter is left alone. A zero stored time
     * does nothing.
     */
    public static void setAlarm(Context context, int id, boolean set) {
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        long triggerAtMillis = prefs.getLong("reminderTs" + id, 0);
        if (triggerAtMillis != 0){
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(context, LocalReminder.class);
            intent.putExtra("id", id);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, 0);

            am.cancel(pendingIntent);

            if (set) {
                setAlarmPerAndroidVersion(am, AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("reminderId", id+1);
                editor.commit();
            } else if (triggerAtMillis > System.currentTimeMillis()){
                setAlarmPerAndroidVersion(am, AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
            }
        }
    }

    /**
     * Uses setExactAndAllowWhileIdle on Android 6.0 and above so the alarm also fires while the
     * device is idle, setExact from 5.0, and plain set below that.
     */
    private static void setAlarmPerAndroidVersion(AlarmManager alarmManager, int alarmType, long triggerAtMillis, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(alarmType, triggerAtMillis, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alarmManager.setExact(alarmType, triggerAtMillis, pendingIntent);
        } else {
            alarmManager.set(alarmType, triggerAtMillis, pendingIntent);
        }
    }

    /**
     * Notification, popup and re-reminder state are cleared first, and exceptions from the
     * notification and service calls are ignored. LocalReReminder.clearReminders runs here, so
     * this call also settles its strike count.
     */
    public static void clearReminders(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            notificationManager.cancelAll();
        } catch (Exception e) {
        }
        PushHandler.clearExpandedNotifications(context);
        LocalReReminder.clearReminders(context);
        try {
            context.stopService(new Intent(context, PopupService.class));
        } catch (Exception e) {
        }

        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        int reminderId = prefs.getInt("reminderId", 0);
        // Walks every id handed out since the last clear. Putting null removes a string key, and
        // each alarm is cancelled with an Intent and request code matching the ones setAlarm used.
        for (int i = 0; i < reminderId; i++) {
            editor.putString("reminderText" + i, null);
            editor.putString("reminderSound" + i, null);
            editor.putString("reminderIcon" + i, null);
            editor.putString("reminderAltId" + i, null);
            editor.putString("reminderGroup" + i, null);
            editor.putLong("reminderTs" + i, 0);
            editor.putLong("reminderExpTs" + i, 0);

            editor.putString("reminder1Button" + i, null);
            editor.putString("reminder1Action" + i, null);
            editor.putString("reminder1Icon"   + i, null);
            editor.putString("reminder2Button" + i, null);
            editor.putString("reminder2Action" + i, null);
            editor.putString("reminder2Icon"   + i, null);

            Intent intent = new Intent(context, LocalReminder.class);
            intent.putExtra("id", i);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, i, intent, 0);
            am.cancel(pendingIntent);
        }

        // All removals and the counter reset go out in one commit, and ids restart at 0.
        editor.putInt("reminderId", 0);
        editor.commit();
    }

    /**
     * Shorthand with no action buttons and no expiry.
     */
    public static void setReminder(Context context, String text, long ts, String sound, String icon, String altId, String group) {
        setReminder(context, text, ts, sound, icon, altId, group, null, null, null, null, null, null);
    }

    public static void setReminder(Context context, String text, long ts, String sound, String icon, String altId, String group,
                                   String button1, String action1, String icon1, String button2, String action2, String icon2) {
        setReminder(context, text, ts, 0, sound, icon, altId, group, button1, action1, icon1, button2, action2, icon2);
    }

    /**
     * The reminder takes the current counter value as its id, and setAlarm advances the counter
     * only after the fields are committed. The trigger time is stored 500 ms after ts.
     */
    public static void setReminder(Context context, String text, long ts, long expTs, String sound, String icon, String altId, String group,
                                                        String button1, String action1, String icon1, String button2, String action2, String icon2) {
        Log.d("setReminder", text + ", " + ts + ", " + sound + ", " + icon);
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        int reminderId = prefs.getInt("reminderId", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("reminderText" + reminderId, text);
        editor.putString("reminderSound" + reminderId, sound);
        editor.putString("reminderIcon" + reminderId, icon);
        editor.putString("reminderAltId" + reminderId, altId);
        editor.putString("reminderGroup" + reminderId, group);
        editor.putLong("reminderTs" + reminderId, ts + 500);
        editor.putLong("reminderExpTs" + reminderId, expTs);

        editor.putString("reminder1Button" + reminderId, button1);
        editor.putString("reminder1Action" + reminderId, action1);
        editor.putString("reminder1Icon"   + reminderId, icon1);
        editor.putString("reminder2Button" + reminderId, button2);
        editor.putString("reminder2Action" + reminderId, action2);
        editor.putString("reminder2Icon"   + reminderId, icon2);

        editor.commit();

        LocalReminder.setAlarm(context, reminderId, true);
    }
}
