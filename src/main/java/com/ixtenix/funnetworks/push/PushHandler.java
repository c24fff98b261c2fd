/*
 * Registers and unregisters the device for push messages, and turns incoming messages into system
 * notifications. The service is chosen in this order: an installed PushRegistrationOverride, then
 * GCM when the ADM class cannot be loaded, otherwise ADM. The registration callbacks report the
 * token to the backend with a GET request and tell the single static observer. A progress dialog
 * shown at the start is dismissed by onRegistered, onUnregistered or onError. onMessage builds the
 * notification from the message extras, records flags in the "prefs" store, broadcasts the extras
 * and queues a BigQuery "show" event through BQEventQueue.
 */
package com.ixtenix.funnetworks.push;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.Window;
import android.widget.ProgressBar;

import com.amazon.device.messaging.ADM;
import com.google.android.gcm.GCMRegistrar;
import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.R;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryEvent;
import com.ixtenix.funnetworks.ui.dialog.ImmersiveDialog;
import com.ixtenix.funnetworks.util.Log;
import com.ixtenix.funnetworks.util.RESTClient;
import com.ixtenix.funnetworks.util.Util;

import java.io.File;
import java.net.URLEncoder;
import java.util.TimeZone;

import org.json.JSONException;

public class PushHandler {

	public static final String TAG = PushHandler.class.getName();
	
	/**
	 * Base notification id; onMessage adds the message's group number, so messages in the same
	 * group replace one another.
	 */
	public static final int NOTIFICATION_ID = 1232;
	
	/**
	 * Name of the preferences file that holds each group's notification text history, keyed by the
	 * group number written as a string.
	 */
	public static final String EXPANDED_NOTIFICATIONS = "expandedNotifications";
	
	/**
	 * Only one observer is held: registering another replaces it, and unregisterObserver clears
	 * it.
	 */
	private static PushRegistrationObserver pushObserver;
	
	/**
	 * Shared between showProgressBar and hideProgressBar; each show replaces the reference, so
	 * hide dismisses only the most recent dialog.
	 */
	private static Dialog progress;
	
	/**
	 * When set, this takes priority over both GCM and ADM in register and unregister.
	 */
	private static PushRegistrationOverride pushRegOverride;
	
	public static void registerObserver(PushRegistrationObserver observer) {
		pushObserver = observer;
	}
	
	public static void unregisterObserver() {
		pushObserver = null;
	}
	
	public static void setPushRegOverride(PushRegistrationOverride pushRegOverride) {
		PushHandler.pushRegOverride = pushRegOverride;
	}
	
	public static void register(Activity context) {
		register(context, false);
	}
	
	public static void unregister(Activity context) {
		unregister(context, false);
	}

	/**
	 * If showProgressBar is true, the dialog opens before the service call. It closes at once if
	 * the call throws; otherwise it stays up until a later onRegistered or onError call hides it.
	 */
	public static void register(Activity context, boolean showProgressBar) {
		if (pushRegOverride != null) {
			try {
				if (showProgressBar) {
					showProgressBar(context);
				}
				pushRegOverride.register(context);
			} catch (Exception e) {
				e.printStackTrace();
				if (showProgressBar) {
					hideProgressBar();
				}
			}
		} else if (!isADMAvailable()) {
			try {
				if (showProgressBar) {
					showProgressBar(context);
				}
				GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
			} catch (Exception e) {
				e.printStackTrace();
				if (showProgressBar) {
					hideProgressBar();
				}
			}
		} else {
			try {
				if (showProgressBar) {
					showProgressBar(context);
				}
				ADM adm = new ADM(context);
				adm.startRegister();
			} catch (Exception e) {
				e.printStackTrace();
				if (showProgressBar) {
					hideProgressBar();
				}
			}
		}
	}
	
	/**
	 * Uses the same service choice and progress handling as register, and the dialog is left for
	 * onUnregistered or onError to hide.
	 */
	public static void unregister(Activity context, boolean showProgressBar) {
		if (pushRegOverride != null) {
			try {
				if (showProgressBar) {
					showProgressBar(context);
				}
				pushRegOverride.unregister(context);
			} catch (Exception e) {
				e.printStackTrace();
				if (showProgressBar) {
					hideProgressBar();
				}
			}
		} else if (!isADMAvailable()) {
			try {
				if (showProgressBar) {
					showProgressBar(context);
				}
				GCMRegistrar.unregister(context);
			} catch (Exception e) {
				e.printStackTrace();
				if (showProgressBar) {
					hideProgressBar();
				}
			}
		} else {
			try {
				if (showProgressBar) {
					showProgressBar(context);
				}
				ADM adm = new ADM(context);
				adm.startUnregister();
			} catch (Exception e) {
				e.printStackTrace();
				if (showProgressBar) {
					hideProgressBar();
				}
			}
		}
	}

	/**
	 * Any failure to load the class gives false, so the GCM branch is taken on devices that lack
	 * the ADM library.
	 */
	public static boolean isADMAvailable() {
		boolean ret = false;
		try {
			Class.forName("com.amazon.device.messaging.ADM");
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * The backend base URL is read from the "pnp" preference and rewritten when the dev backend
	 * marker file exists. Success is detected through an exception: when the backend answers plain
	 * "OK", the REST client throws a JSONException whose message starts with "Value OK", and only
	 * on that path is the observer told.
	 */
	public static void onRegistered(Context context, String registrationId) {
		Log.d(TAG, "Push registration!");

		SharedPreferences settings = context.getSharedPreferences("prefs",
				Context.MODE_PRIVATE);
		String svr = settings.getString("pnp", "");
		File devMarker = FunNetworks.getDevBackendMarker();
		if (devMarker.exists()) {
			svr = FunNetworks.devMarkerReplaceUrl(svr);
		}

		// A null registrationId sends an empty pt. The tzo parameter is the raw offset in seconds;
		// for example, a zone one hour ahead of UTC gives 3600000 / 1000 = 3600. The device id
		// goes under uid or did, depending on getUseUid.
		String appendUrl = svr + "?appname=" + context.getPackageName() + "&pt="
				+ (registrationId != null ? URLEncoder.encode(registrationId) : "")
				+ "&model=" + URLEncoder.encode(Build.MODEL)
				+ "&os=" + URLEncoder.encode(Build.VERSION.RELEASE)
				+ "&lc=" + Util.getO7LanguageCodeParam()
				+ "&v=" + URLEncoder.encode(Util.getVersionName(context))
				+ (FunNetworks.getUseUid() ? "&uid=": "&did=") + Util.getUDID(context)
				+ "&tz=" + URLEncoder.encode(TimeZone.getDefault().getDisplayName())
				+ "&tzo=" + TimeZone.getDefault().getRawOffset()/1000;

		// The pid parameter is added only when a "bsb_pid" value has been stored.
		String pid = settings.getString("bsb_pid", null);
		if (pid != null)
			appendUrl += "&pid=" + URLEncoder.encode(pid);
		
		try {
			appendUrl = FunNetworks.replaceApps2Maybe(appendUrl,
					FunNetworks.getUseApps2(context));
			RESTClient.getJSONObject(appendUrl, null, false, FunNetworks.getUserAgent());
		}
		catch (Exception e) {
			boolean handled = false;
			if (e instanceof JSONException) {
				String message = e.getMessage();
				if (message != null && message.startsWith("Value OK")) {
					// backend answered "OK" instead of JSON - this is okay
					handled = true;
				}
			}
			if (handled) {
				Log.i(TAG, "Push successfully registered on backend");
				if (pushObserver != null) {
					pushObserver.onRegistered(registrationId);
				}
			}
			else {
				Log.e(TAG, "Cannot register Push on backend", e);
			}
		}
		// The dialog is hidden on every outcome, including backend failure.
		hideProgressBar();
	}

	/**
	 * The path template is filled with the package name and getUDID(context, false). Success is
	 * detected in the same way as in onRegistered, through the "Value OK" JSONException.
	 */
	public static void onUnregistered(Context context, String registrationId) {
		Log.d(TAG, "Push unregistration!");

		try {
			String unregisterUrlFormat = "http://apps.push-backend.example/rest/talkingFriends/v1/push-notification/delete/%s/%s/";
			File devMarker = FunNetworks.getDevBackendMarker();
			if (devMarker.exists()) {
				unregisterUrlFormat = FunNetworks.devMarkerReplaceUrl(unregisterUrlFormat);
			}

			unregisterUrlFormat = FunNetworks.replaceApps2Maybe(unregisterUrlFormat,
					FunNetworks.getUseApps2(context));
			String appendUrl = String.format(unregisterUrlFormat,
					context.getPackageName(), Util.getUDID(context, false));
			// When getUseUid is on, uid opens the query string, so pid must follow with "&";
			// otherwise pid opens the query with "?".
			if (FunNetworks.getUseUid()) {
				appendUrl += "?uid=" + Util.getUDID(context);
			}

			SharedPreferences settings = context.getSharedPreferences("prefs",
					Context.MODE_PRIVATE);
			String pid = settings.getString("bsb_pid", null);
			if (pid != null)
				appendUrl += (FunNetworks.getUseUid() ? "&" : "?") + "pid="
						+ URLEncoder.encode(pid);
			
			RESTClient.getJSONObject(appendUrl, null, false, FunNetworks.getUserAgent());
		}
		catch (Exception e) {
			boolean handled = false;
			if (e instanceof JSONException) {
				String message = e.getMessage();
				if (message != null && message.startsWith("Value OK")) {
					// backend answered "OK" instead of JSON - this is okay
					handled = true;
				}
			}
			if (handled) {
				Log.i(TAG, "Push successfully unregistered on backend");
				if (pushObserver != null) {
					pushObserver.onUnregistered();
				}
			}
			else {
				Log.e(TAG, "Cannot unregister on backend", e);
			}
		}
		hideProgressBar();
	}

	/**
	 * The observer receives the raw error id, and any visible dialog is dismissed.
	 */
	public static void onError(Context context, String errorId) {
		Log.e(TAG, "Push error!");

		if (pushObserver != null) {
			pushObserver.onError(errorId);
		}
		hideProgressBar();
	}

	/**
	 * Requires the "short" (ticker) and "long" (body) extras. If either is missing, or if there
	 * are no extras at all, the method returns without a notification, a broadcast or a BigQuery
	 * event.
	 */
	public static void onMessage(Context context, Intent intent) {
		Log.d(TAG, "Push message!");

		// extract the extras
		Bundle extras = intent.getExtras();
		if (extras == null) {
			Log.w(TAG, "No extras");
			return;
		}
		CharSequence ticker = extras.getString("short");
		if (ticker == null) {
			Log.w(TAG, "No 'short' string");
			return;
		}
		
		// user-friendly name of application
		CharSequence title = extras.getString("title");
		if (title == null || title.equals("")) {
			title = context.getString(R.string.app_name);
		}
		String url = extras.getString("url");

		CharSequence message = extras.getString("long");
		if (message == null) {
			Log.w(TAG, "No 'long' string");
			return;
		}
		
		// A missing or non-numeric "group" leaves 0, which means no stored history. For example,
		// "3" gives notification id 1235 and history key "3".
		int group = 0;
		if (extras.containsKey("group")) {
			try {
				group = Integer.parseInt(extras.getString("group"));
			} catch (Exception e) {
			}
		}
		
		// This one timestamp serves as the notification time and also as the
		// launchedViaNotification and actionTs values, so all three match.
		long when = System.currentTimeMillis();
		// intent to be launched when notification is tapped
		Intent notificationIntent;
		// With no url, a tap opens the app's launcher activity and passes on the selected extras.
		// The social, messages and reminder flags are passed as "true" whatever their values were.
		if (url == null) {
			notificationIntent = context.getPackageManager()
					// current running app
					.getLaunchIntentForPackage(context.getPackageName());
			if (notificationIntent == null) {
				Log.e(TAG, "Cannot find launcher activity class");
				return;
			}

			// add some extras to custom payload
			notificationIntent.putExtra("launchedViaNotification", when);

			// also passthrough pnd field
			if (extras.containsKey("pnd")) {
				notificationIntent.putExtra("pnd", extras.getString("pnd"));
			}

			if (extras.containsKey("action")) {
				notificationIntent.putExtra("action", extras.getString("action"));
				notificationIntent.putExtra("actionTs", when);
			}
			if (extras.containsKey("socialId")) {
				notificationIntent.putExtra("socialId", extras.getString("socialId"));
			}
			if (extras.containsKey("pushType")) {
				notificationIntent.putExtra("pushType", extras.getString("pushType"));
			}
			if (extras.containsKey("social")) {
				notificationIntent.putExtra("social", "true");
			}
			if (extras.containsKey("messages")) {
				notificationIntent.putExtra("messages", "true");
			}
			if (extras.containsKey("reminder")) {
				notificationIntent.putExtra("reminder", "true");
			}
			if (extras.containsKey("altId")) {
				notificationIntent.putExtra("altId", extras.getString("altId"));
			}
			
			if (extras.containsKey("button1")) {
				notificationIntent.putExtra("button1", extras.getString("button1"));
			}
			if (extras.containsKey("button2")) {
				notificationIntent.putExtra("button2", extras.getString("button2"));
			}
		} else {
			notificationIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
		}
		
		
		// check whether notification should display different icon
		int smallIconId, largeIconId;
		// For an "icon" value X, the drawable X becomes both icons, and a drawable named X_n, if
		// present, replaces only the small icon. On API 21 and above the small icon is X itself;
		// below 21 it is X_n, with X as the large bitmap.
		smallIconId = largeIconId = R.drawable.icon;
		if (extras.containsKey("icon")) {
			if (extras.getString("icon") != null) {
				int iconId = context.getResources().getIdentifier(
						extras.getString("icon"), "drawable",
						context.getPackageName());
				if (iconId != 0) {
					smallIconId = largeIconId = iconId;
				}
				
				int iconId2 = context.getResources().getIdentifier(
						extras.getString("icon") + "_n", "drawable",
						context.getPackageName());
				if (iconId2 != 0) {
					smallIconId = iconId2;
				} 
			}
		}
		
		// Masking with 0xfffffffL keeps the low 28 bits of the time, so the request code is a
		// non-negative int, and adding a button number of 1 or 2 still fits.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				(int) (System.currentTimeMillis() & 0xfffffffL),
				notificationIntent, PendingIntent.FLAG_ONE_SHOT);
		
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(context);
		
		mBuilder.setSmallIcon(Build.VERSION.SDK_INT >= 21 ? largeIconId : smallIconId);
		mBuilder.setTicker(ticker);
		mBuilder.setWhen(when);
		
		mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
		mBuilder.setAutoCancel(true);
		
		mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		
		// The custom color is applied only when the resource is not pure black.
		if (context.getResources().getColor(R.color.lollipop_notification_color) != Color.parseColor("#000000")) {
			mBuilder.setColor(context.getResources().getColor(R.color.lollipop_notification_color));
		} 	
		
		if (extras.containsKey("sound")) {
            if (extras.getString("sound") == null || extras.getString("sound").equals("true")) {//Default sound
                mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            } else {//Custom sound from raw resources
                mBuilder.setSound(Uri.parse("android.resource://" +context.getPackageName() + "/raw/" +extras.getString("sound").replace(".wav","")));
            }
        }
		mBuilder.setContentIntent(contentIntent);
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(message);
		if (Build.VERSION.SDK_INT < 21) {
			mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconId));
		}	
		
		
		// The expanded text may include earlier messages of the same group, and building it also
		// updates that group's stored history.
		mBuilder.setStyle(new NotificationCompat.BigTextStyle()
		.bigText(storeExpandedNotification(context, message, group)));
		
			
		// A button's icon is looked up first among the app's drawables and then among the
		// framework's, and stays 0 if neither has it. Each button gets a copy of the tap intent,
		// with its own "actionN" value added as notification_action.
		for (int i=1; i<=2; i++) {
			if (extras.getString("button"+i) != null) {
				int icon = 0, icon2 =0;
				if (extras.getString("icon"+i) != null) {
	                icon = context.getResources().getIdentifier(extras.getString("icon"+i), "drawable", context.getPackageName());
	                icon2 = context.getResources().getIdentifier(extras.getString("icon"+i), "drawable", "android");
				}
				
				Intent okIntent = new Intent(notificationIntent); 
				if (extras.getString("action"+i) != null) {
					okIntent.putExtra("notification_action", extras.getString("action"+i));
				}

				int actionIcon = 0;
				String actionTitle = null;
				if (icon != 0) {
					actionIcon = icon;
				} else if (icon2 != 0) {
					actionIcon = icon2;
				}
				actionTitle = extras.getString("button"+i);
				
				// The button's number in the request code keeps its pending intent apart from the
				// tap's, which would otherwise be reused without the action extra.
				PendingIntent pendingIntent = PendingIntent.getActivity(context,
						(int) (System.currentTimeMillis() & 0xfffffffL) + i,
						okIntent, PendingIntent.FLAG_ONE_SHOT);
					
				if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
					//The deprecated addAction(int icon, CharSequence title, PendingIntent intent) method should be used when targeting API levels below 20
					mBuilder.addAction(actionIcon, actionTitle, pendingIntent);
				} else {
					NotificationCompat.Action action = new NotificationCompat.Action.Builder(actionIcon, actionTitle, pendingIntent).build();
					mBuilder.addAction(action);
				}
			}
		}	
		NotificationManager mNotificationManager =
		    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Will display the notification in the notification bar
		Notification notification = mBuilder.build();
		    notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// All notifications without "like" in the same group share one id, so a new one replaces
		// the previous one.
		if (!extras.containsKey("like")) {
			mNotificationManager.notify(group+NOTIFICATION_ID, notification);
		}
		else { // unique id so it isn't merged with other notifications
			mNotificationManager.notify((int) System.currentTimeMillis(), notification);
		}
		
		// The rewarded path runs only when "reward" is present and brush, like and swamp are all
		// absent. Otherwise at most one flag is stored, with brush taking priority over like and
		// like over swamp, and the ordinary PUSH broadcast is sent. Both broadcasts carry all of
		// the original intent's extras.
		if (extras.containsKey("reward") && !extras.containsKey("brush") && !extras.containsKey("like") && !extras.containsKey("swamp")) {
			storeNotification(context, "gotNotification");
			
			Intent rewardedPush = new Intent(context.getPackageName() + ".REWARDEDPUSH");
			rewardedPush.putExtras(intent);
			context.sendBroadcast(rewardedPush);
			Log.d(TAG, "Sending broadcast " + context.getPackageName() + ".REWARDEDPUSH");
		}
		else {
			if (extras.containsKey("brush")) {
				storeNotification(context, "gotBrushNotification");
			}
			else if (extras.containsKey("like")) {
				storeNotification(context, "gotLikeNotification");
			}
			else if (extras.containsKey("swamp")) {
				storeNotification(context, "swamp", extras.getString("swamp"));
			}
			
			Intent push = new Intent(context.getPackageName() + ".PUSH");
			push.putExtras(intent);
			context.sendBroadcast(push);
			Log.d(TAG, "Sending broadcast " + context.getPackageName() + ".PUSH");
		}
		
		// queue a BigQuery "show" event for this notification
		BigQueryEvent.Builder builder = new BigQueryEvent.Builder("notification", "show");
		// p2 is set from the first rule that applies: for a reminder it is altId, and it stays
		// unset if altId is null; with "pnd" it is "remote-" followed by the pnd value; otherwise
		// it is "remote".
		builder.setP1("ordinary");
		String p2 = null;
		if (extras.containsKey("reminder")) {
			p2 = extras.getString("altId");
		}
		else if (extras.containsKey("pnd")) {
			p2 = "remote-" + extras.getString("pnd");
		}
		else {
			p2 = "remote";
		}
		
		if (p2 != null) {
			builder.setP2(p2);
		}
		// p3 marks that at least one button was shown, and p4 marks every push that is not a
		// reminder.
		if (extras.getString("button1") != null || extras.getString("button2") != null) {
			builder.setP3(1L);
		}
		
		if (!extras.containsKey("reminder")) {
			builder.setP4(1L);
		}
		
		BigQueryEvent bqEvent = builder.build(context);
		// The event is only queued here; it is sent later, when BQEventQueue.logEventsFromQueue
		// runs with a tracker.
		BQEventQueue.logEvent(context, bqEvent);
	}
	
	private static void storeNotification(Context context, String key) {
		storeNotification(context, key, null);
	}
	
	/**
	 * The flag is always set to true. A brush notification also records its time. For "swamp", the
	 * later putString on the same key replaces the boolean within this edit, so the string is what
	 * gets saved.
	 */
	private static void storeNotification(Context context, String key, String value) {
		SharedPreferences settings = context.getSharedPreferences("prefs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, true);
		if (key.equals("gotBrushNotification")) {
			editor.putLong("gotBrushNotificationTS", System.currentTimeMillis());
		}
		else if (key.equals("swamp")) {
			editor.putString(key, value);
		}
		editor.commit();
	}
	
	/**
	 * Group 0 returns the message unchanged and stores nothing. Otherwise the new message is
	 * placed before the stored history, and the whole history is saved. For example, with "b\na"
	 * stored and message "c", the saved value is "c\nb\na". The returned text keeps only the first
	 * ten lines, counting lines inside messages too.
	 */
	private static String storeExpandedNotification(Context context, CharSequence message, int group) {
		String ret = message + "";
		
		if (group != 0) {
			SharedPreferences settings = context.getSharedPreferences(EXPANDED_NOTIFICATIONS,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			String key = group + "";
			if (settings.contains(key)) {
				ret = message + "\n" + settings.getString(key, "");
			}
			editor.putString(key, ret);
			editor.commit();
			
			String[] all = ret.split("\n");
			if (all.length > 10) {
				ret = "";
				for (int i=0; i<10; ++i) {
					ret += all[i] + "\n";
				}
				// Removes the newline left after the tenth line.
				ret = ret.substring(0, ret.length()-1);
			}
		}
		
		return ret;
	}
	
	/**
	 * Clears the history of every group, so the next message in any group starts a fresh expanded
	 * text.
	 */
	public static void clearExpandedNotifications(Context context) {
		SharedPreferences settings = context.getSharedPreferences(EXPANDED_NOTIFICATIONS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}
	
	/**
	 * Nothing is shown when offline, so progress keeps any earlier reference. The dialog has a
	 * transparent background, no title and a large spinner, and it is tied to the activity; a
	 * failure to show it is ignored.
	 */
	private static void showProgressBar(Activity context) {
		// show throbber only when we have internet connection
		if (Util.isOnline(context)) {
			progress = new ImmersiveDialog(context);
			progress.getWindow().setBackgroundDrawable(
					new ColorDrawable(0x00000000));
			ProgressBar progressBar = new ProgressBar(context, null,
					android.R.attr.progressBarStyleLarge);
			progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progress.setContentView(progressBar);
			progress.setOwnerActivity(context);
			try {
				progress.show();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Dismiss errors are ignored, and the reference is kept, so a later call dismisses the same
	 * dialog again.
	 */
	private static void hideProgressBar() {
		if (progress != null) {
			try {
				progress.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
