/*
 * Rebuilds reminder state when its broadcast arrives. It rearms every stored reminder whose time
 * is still ahead, flags a running PopupService so its text is shown again, and runs the same
 * unlock check LocalReReminder uses to resend an unanswered push message.
 */
package com.ixtenix.engine.reminder;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixtenix.engine.popup.PopupService;
import com.ixtenix.funnetworks.util.Log;

import java.util.List;

public class LocalReminderReboot extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("LocalReminderReboot", "onReceive()");
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);

        int reminderId = prefs.getInt("reminderId", 0);
        // Passing false skips past times and leaves the reminderId counter unchanged.
        for (int i = 0; i < reminderId; i++) {
            LocalReminder.setAlarm(context, i, false);
        }

        //reshow our gcm
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = null;
        try {
            // A failure to list services is ignored and skips the popup check.
            services = manager.getRunningServices(Integer.MAX_VALUE);
        } catch (Exception e) {
        }
        if (services != null) {
            for (ActivityManager.RunningServiceInfo service : services) {
                if (PopupService.class.getName().equals(service.service.getClassName())) {
                    prefs.edit().putBoolean("reshowText", true).commit();
                }
            }
        }

        LocalReReminder.onScreenUnlock(context);

    }

}
