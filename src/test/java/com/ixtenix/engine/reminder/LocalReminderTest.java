/*
 * Tests LocalReminder scheduling against Robolectric's AlarmManager and NotificationManager
 * shadows. setReminder schedules an alarm, fireAlarms sends each alarm's PendingIntent as the
 * system would, and the tests then inspect the notifications, started services or re-armed alarms.
 * The last test checks the LocalReReminder resend path and the strike state it stores in the
 * "reReminder" preferences.
 */
package com.ixtenix.engine.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ixtenix.engine.popup.PopupService;
import com.ixtenix.testing.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalReminderTest {

	private Application app;
	private AlarmManager alarms;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		AppTestSupport.resetStatics();
		app = RuntimeEnvironment.getApplication();
		alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Fires every scheduled alarm the way the system does: its broadcast reaches LocalReminder. */
	private void fireAlarms() throws Exception {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			alarm.operation.send();
		}
		// Gives the receivers 50 ms to post notifications or start services before the caller
		// asserts.
		AppTestSupport.waitFor(50);
	}

	/**
	 * Fills setReminder's remaining arguments with fixed values: "1", a first button
	 * "Feed"/"feed", a second "Later"/"later", and nulls. An expTs of 0 is used for reminders the
	 * tests expect to show.
	 */
	private static void set(Context c, String text, long ts, long expTs, String altId) {
		LocalReminder.setReminder(c, text, ts, expTs, null, null, altId, "1",
				"Feed", "feed", null, "Later", "later", null);
	}

	@Test
	public void reminderDueNowShowsNotificationWithButtonsAndTapIntent() throws Exception {
		set(app, "I am hungry!", System.currentTimeMillis(), 0, "hungry-1");
		// One reminder schedules exactly one alarm before anything fires.
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

		fireAlarms();

		List<Notification> shown = shadowOf(notifications).getAllNotifications();
		assertEquals(1, shown.size());
		Notification n = shown.get(0);
		assertEquals("I am hungry!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Both button pairs become notification actions, in order, so actions[0] is "Feed".
		assertEquals(2, n.actions.length);
		assertEquals("Feed", n.actions[0].title.toString());
		// The tap intent carries "reminder"="true", the altId and the first button's title. The
		// first action's own intent carries its action key "feed" as "notification_action".
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("true", tap.getStringExtra("reminder"));
		assertEquals("hungry-1", tap.getStringExtra("altId"));
		assertEquals("Feed", tap.getStringExtra("button1"));
		assertEquals("feed", shadowOf(n.actions[0].actionIntent).getSavedIntent().getStringExtra("notification_action"));

		// clearReminders must cancel the shown notification and the pending alarm.
		LocalReminder.clearReminders(app);
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
	}

	@Test
	public void expiredReminderIsDroppedAndPopupTakesFloatingOnes() throws Exception {
		long now = System.currentTimeMillis();
		set(app, "Too late", now, now - 1000, "hungry-1");
		fireAlarms();
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());

		// floating reminders go to the popup once the grid turns it on
		LocalReminder.clearReminders(app);
		// "eFN" and "cFN" are used as they stand; with these values the reminder starts
		// PopupService instead of posting a notification.
		app.getSharedPreferences("prefs", 0).edit().putString("eFN", "true").putString("cFN", "false").commit();
		set(app, "Wash me", now, 0, "shower-2");
		fireAlarms();
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PopupService.class.getName(), started.getComponent().getClassName());
		// The reminder text is handed to the popup as its "long" extra.
		assertEquals("Wash me", started.getStringExtra("long"));
	}

	@Test
	public void bootRearmsOnlyFutureReminders() throws Exception {
		long now = System.currentTimeMillis();
		set(app, "past", now - 60000, 0, "sleepy");
		set(app, "future", now + 3600000, 0, "awake");
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			alarms.cancel(alarm.operation); // a reboot loses every alarm
		}

		// The boot broadcast must re-arm only the future reminder.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppTestSupport.waitFor(50);

		List<ShadowAlarmManager.ScheduledAlarm> armed = shadowOf(alarms).getScheduledAlarms();
		assertEquals(1, armed.size());
		// Worked value: the re-armed trigger is the stored time plus 500 ms, now + 3,600,000 +
		// 500.
		assertEquals(now + 3600000 + 500, armed.get(0).getTriggerAtMs());
	}

	@Test
	public void ignoredReminderIsResentUntilTheStrikeLimit() throws Exception {
		// Sets the "lRR-i", "lRR-u", "lRR-r" and "lRR-c" values the re-reminder reads, used as
		// they stand.
		app.getSharedPreferences("prefs", 0).edit()
				.putString("lRR-i", "0").putString("lRR-u", "0").putString("lRR-r", "0").putString("lRR-c", "1").commit();
		set(app, "Come back", System.currentTimeMillis(), 0, "toilet");
		fireAlarms();
		// Cancelling the notification leaves the reminder unanswered, as if the user ignored it.
		notifications.cancelAll();
		// The short sleeps make System.currentTimeMillis advance between steps, so stored times
		// and later checks never share one millisecond.
		Thread.sleep(5);

		LocalReReminder.onScreenUnlock(app);
		AppTestSupport.waitFor(300);
		// The first unlock after the ignored reminder shows it again.
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());

		// dismissed after the react window: a strike; at the limit nothing is resent
		Thread.sleep(5);
		LocalReminder.clearReminders(app);
		// A new message goes through onMessage after clearReminders; the next unlock must not show
		// it, but its extras stay stored.
		LocalReReminder.onMessage(app, new Intent().putExtra("short", "again").putExtra("long", "again"));
		Thread.sleep(5);
		LocalReReminder.onScreenUnlock(app);
		AppTestSupport.waitFor(300);
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
		assertNotNull(app.getSharedPreferences("reReminder", 0).getString("reReminderMessageExtras", null));
		assertTrue(app.getSharedPreferences("reReminder", 0).getInt("reReminderIgnoreStrike", 0) >= 1);
	}
}
