/*
 * Everything depends on the created flag, which onCreate sets only once the player exists. Until
 * then, lifecycle callbacks skip the parts and fire no bus events. onCreate builds the parts in a
 * fixed order: first the analytics tracker that the grid and event tracker take, then news before
 * the ad manager that receives it, then the grid that takes the ad manager's provider callback.
 * onResume and onPause mirror each other. A soft pause from an overlay keeps resumeEngine from
 * restarting the player until resume clears it.
 */
package com.ixtenix.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ViewGroup;

import com.bee7.gamewall.interfaces.GamewallHeaderCallbackInterface;
import com.bee7.gamewall.views.CustomGameWallHeader;
import com.ixtenix.bridge.EngineActivity;
import com.ixtenix.engine.activity.Preferences;
import com.ixtenix.engine.ads.EngineAdManager;
import com.ixtenix.engine.bee7.Bee7Advertiser;
import com.ixtenix.engine.bee7.Bee7Publisher;
import com.ixtenix.engine.exceptions.TopExceptionHandler;
import com.ixtenix.engine.popup.PopupService;
import com.ixtenix.engine.promo.PromoNewsManager;
import com.ixtenix.engine.social.Facebook;
import com.ixtenix.engine.social.Vkontakte;
import com.ixtenix.engine.splash.SplashView;
import com.ixtenix.engine.store.settings.BaseStoreSettings;
import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.ReportingAPI;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryTracker;
import com.ixtenix.funnetworks.grid.GridManager;
import com.ixtenix.funnetworks.grid.GridSoftViewHelper;
import com.ixtenix.funnetworks.news.SoftHTMLNewsViewHelper;
import com.ixtenix.funnetworks.news.SoftNewsManager;
import com.ixtenix.funnetworks.push.BQEventQueue;
import com.ixtenix.funnetworks.tracker.EventTracker;
import com.ixtenix.funnetworks.tracker.EventTrackerProvider;
import com.ixtenix.funnetworks.ui.SoftViewHandler;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.talkingfriends.billing.PurchaseManager;
import com.ixtenix.talkingfriends.event.ActivityResult;
import com.ixtenix.talkingfriends.event.CommonEvents;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;
import com.ixtenix.talkingfriends.gui.view.nonwardrobe.OffersViewHelper;

/**
 * The engine's activity. It creates every part of the app (settings, analytics, grid, ads, game
 * center, social, game wall, news, purchases), joins them, fires the lifecycle events of
 * CommonEvents on the EventBus, and gives the engine a getter for each part. Messages to the
 * engine go through the static sendMessage methods.
 */
public abstract class EngineHelper extends EngineActivity implements SoftNewsManager.NewsReportingClient,
		EventTrackerProvider, EventListener, OffersViewHelper.NonWardrobeOffersCallback {

	/**
	 * Tag for the debug line that each sendMessage writes.
	 */
	private static final String TAG = EngineHelper.class.getSimpleName();

	/** The engine object that receives the plain native-interface messages. */
	public static final String NATIVE_INTERFACE = "NativeInterface";
	/**
	 * Engine object names used by sendMessageFB and sendMessageVK.
	 */
	public static final String FACEBOOK_OBJECT = "Facebook";
	public static final String VKONTAKTE_OBJECT = "Vkontakte";

	// Set by the launcher before super.onCreate.
	public static String APP_NAME_COMPACT;
	/**
	 * Passed to the publisher part in onCreate, together with BEE7_SCHEME.
	 */
	public static String BEE7_PUBLISHER_API_KEY;
	public static String BEE7_ADVERTISER_API_KEY;
	public static String BEE7_SCHEME;
	/**
	 * This and VKONTAKTE_GROUP_ID are passed to the Vkontakte part in onCreate.
	 */
	public static String VKONTAKTE_APP_ID;
	public static String VKONTAKTE_GROUP_ID;
	/**
	 * Copied into FunNetworks.plv during onCreate.
	 */
	public static String PROMO_LIBRARY_VERSION;
	/**
	 * Given to the top exception handler as its predefined mail, when that handler exists.
	 */
	public static String DEV_EMAIL;
	public static boolean wantAudioManager;

	protected BaseStoreSettings settings;

	/**
	 * Made lazily, under the class lock, by runOnUiThreadCustom. It is static so the static method
	 * can post without an activity, and it is shared by all instances.
	 */
	private static Handler uiHandler;

	private BigQueryTracker bqTracker;
	private EventTracker eventTracker;
	private ReportingAPI reportingAPI;
	private long newsShownTime;
	private GridManager gridManager;
	private SoftNewsManager softNewsManager;
	private SoftViewHandler softViewHandler;
	private EngineAdManager adManager;
	private EngineGameCenter gameCenter;
	private Facebook facebook;
	private Vkontakte vkontakte;
	private Bee7Publisher bee7Publisher;
	private Bee7Advertiser bee7Advertiser;
	private PromoNewsManager promoNewsManager;
	private PurchaseManager purchaseManager;
	private SplashView splashView;
	private OffersViewHelper offersViewHelper;

	/**
	 * True once onCreate has got past the player check. Lifecycle steps check it, directly or
	 * through fire, because the parts stay null otherwise.
	 */
	private boolean created;
	/**
	 * Set while an overlay covers the engine. resumeEngine does nothing while it is true, and
	 * onPause fires the extra under-soft-pause event.
	 */
	private boolean softPaused;

	// ---------------------------------------------------------------- parts the launcher supplies

	public abstract BaseStoreSettings getSettings();

	/**
	 * Called once in onCreate; the result is kept as the game center.
	 */
	public abstract EngineGameCenter getEngineGameCenterImpl();

	/**
	 * Called once in onCreate, before the grid is built, because the grid takes this manager's
	 * provider callback.
	 */
	public abstract EngineAdManager getEngineAdManagerImpl();

	public abstract CustomGameWallHeader getGameWallHeaderImpl(GamewallHeaderCallbackInterface callback);

	// ---------------------------------------------------------------- lifecycle

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so it is already set while the parent class sets up.
		EngineApplication.nativeActivity = this;
		super.onCreate(savedInstanceState);
		// A null player leaves created false, so later lifecycle calls skip every part.
		if (mUnityPlayer == null) {
			// the reinstall dialog is up; nothing else can run without the engine
			return;
		}
		created = true;

		// the splash lies over the player until the engine hides it
		ViewGroup placeholder = (ViewGroup) findViewById(R.id.unityPlaceholder);
		// Inflated with attachToRoot false and then added by hand, so the splash becomes the
		// placeholder's last child and draws above the earlier children.
		splashView = (SplashView) getLayoutInflater().inflate(R.layout.splash, placeholder, false);
		placeholder.addView(splashView);

		// May be null; both uses below check for that.
		TopExceptionHandler exceptionHandler = EngineApplication.getTopExceptionHandler();
		if (exceptionHandler != null) {
			exceptionHandler.setPredefinedMail(DEV_EMAIL);
		}

		// The result is discarded here. getSettings is called again below to build the purchase
		// manager.
		getSettings();
		bqTracker = new BigQueryTracker(this);
		// The tracker is initialised before it is handed to the grid and to the event tracker.
		bqTracker.init();
		GridManager.setBigQueryTracker(bqTracker);
		FunNetworks.plv = PROMO_LIBRARY_VERSION;
		eventTracker = new EventTracker(this, bqTracker);
		reportingAPI = new ReportingAPI(this);

		softNewsManager = new SoftNewsManager(this, new SoftHTMLNewsViewHelper(this));
		softViewHandler = new SoftViewHandler(this);

		adManager = getEngineAdManagerImpl();
		// The ad manager takes the news manager, so softNewsManager must be built first.
		adManager.setNewsManager(softNewsManager);

		gridManager = new GridManager(this, R.id.gridButton, new GridSoftViewHelper(this));
		// The grid reports ad providers through the ad manager's callback, which is why the ad
		// manager is built before the grid.
		gridManager.setAdProvidersCallback(adManager.getAdProviderCallback());
		gridManager.setOnGridReadyCallback(new GridManager.OnGridReadyCallback() {
			@Override
			public void onGridReady() {
				// promoNewsManager is assigned further down in onCreate. It is only read when this
				// callback fires.
				promoNewsManager.onGridReady();
				softNewsManager.preloadNewsAsync();
			}
		});

		gameCenter = getEngineGameCenterImpl();
		facebook = new Facebook(this);
		vkontakte = new Vkontakte(this, VKONTAKTE_APP_ID, VKONTAKTE_GROUP_ID);
		bee7Publisher = new Bee7Publisher(this, BEE7_PUBLISHER_API_KEY, BEE7_SCHEME);
		bee7Advertiser = new Bee7Advertiser(this, BEE7_ADVERTISER_API_KEY, !AppVersion.RC);
		promoNewsManager = new PromoNewsManager(this);
		// getSettings is called again; the store settings build the purchase manager for this
		// activity.
		purchaseManager = getSettings().getPurchaseManager(this);

		// NEW_SESSION is the only subscription. onEvent passes it on to the news manager's
		// newSession.
		EventBus.getInstance().addListener(CommonEvents.NEW_SESSION, this);

		// Queued analytics events are sent once the tracker is ready.
		BQEventQueue.logEventsFromQueue(this, bqTracker);
		if (exceptionHandler != null) {
			exceptionHandler.checkAndShowStackTrace(this);
		}

		// Fired after every part is assigned, so listeners can use any getter.
		EventBus.getInstance().fireEvent(CommonEvents.MAIN_ACTIVITY_ON_CREATE);
		// A grid check runs here on create and again on every resume.
		gridManager.gridCheck(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Goes through fire, so no bus event goes out when there is no player.
		fire(CommonEvents.MAIN_ACTIVITY_ON_START, null);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		fire(CommonEvents.MAIN_ACTIVITY_ON_RESTART, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a player the parts are null, so nothing below may run.
		if (!created) {
			return;
		}
		// resumeEngine stays a no-op while softPaused is set, so an overlay keeps the engine
		// paused across resumes.
		resumeEngine();
		EngineApplication.restartAnrWatchdog();
		eventTracker.startSession();
		softNewsManager.onResume();
		softNewsManager.onGamePlayStart();
		promoNewsManager.onAppResume();
		fire(CommonEvents.MAIN_ACTIVITY_ON_RESUME, null);
		gridManager.gridCheck(false);
		// when the grid's ad list is due, a fresh one is fetched and its providers applied
		GridManager.periodicAdListDownloadMaybe(new Runnable() {
			@Override
			public void run() {
				// Applies the freshly fetched providers through the same callback the grid was
				// given in onCreate.
				GridManager.setupAdProviders(adManager.getAdProviderCallback(), EngineHelper.this, true);
			}
		}, this);
	}

	@Override
	protected void onPause() {
		if (created) {
			// The under-soft-pause event goes out before the plain pause event.
			if (softPaused) {
				fire(CommonEvents.MAIN_ACTIVITY_ON_PAUSE_UNDER_SOFT_PAUSE, null);
			}
			fire(CommonEvents.MAIN_ACTIVITY_ON_PAUSE, null);
			promoNewsManager.onAppPause(false);
			softNewsManager.onPause();
			eventTracker.endSession();
			EngineApplication.stopAnrWatchdog();
			// Roughly the reverse of onResume: the trackers and watchdog stop first, and the
			// engine pauses last.
			pauseEngine();
		}
		// The parent's onPause runs only after every part is paused.
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Fired before super.onStop, while the activity is still started.
		fire(CommonEvents.MAIN_ACTIVITY_ON_STOP, null);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		fire(CommonEvents.MAIN_ACTIVITY_ON_DESTROY, null);
		super.onDestroy();
		// Static references are cleared only after the destroy event and the parent's teardown
		// have run.
		EngineApplication.cleanupStaticReferencesOnMainActivityDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current for listeners of the new-intent event.
		setIntent(intent);
		fire(CommonEvents.MAIN_ACTIVITY_ON_NEW_INTENT, intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code, result code and data travel together as one ActivityResult.
		fire(CommonEvents.MAIN_ACTIVITY_ON_ACTIVITY_RESULT_AFTER_RESUME, new ActivityResult(requestCode, resultCode, data));
	}

	@Override
	public void onBackPressed() {
		// Without a player, the parent's back handling applies.
		if (!created) {
			super.onBackPressed();
			return;
		}
		// Precedence runs soft view, then offers view, then ad manager; the first to consume the
		// press stops it. Only an unconsumed press reaches the bus. The parent's onBackPressed is
		// never called on this path.
		if (softViewHandler.onBackPressed() || (offersViewHelper != null && offersViewHelper.onBackPressed())) {
			return;
		}
		if (adManager.getAdManagerCallback().onBackButtonPressed()) {
			return;
		}
		fire(CommonEvents.MAIN_ACTIVITY_ON_BACK_PRESSED, null);
	}

	/**
	 * Drops events until onCreate has passed the player check.
	 */
	private void fire(int eventId, Object data) {
		if (created) {
			EventBus.getInstance().fireEvent(eventId, data);
		}
	}

	@Override
	public void onEvent(int eventId, Object data) {
		// NEW_SESSION is the only event registered in onCreate, so it is the only one handled.
		if (eventId == CommonEvents.NEW_SESSION) {
			softNewsManager.newSession();
		}
	}

	// ---------------------------------------------------------------- messages to the engine

	public static void sendMessage(String gameObject, String method, String message) {
		Logger.debug(TAG, "sendMessage " + gameObject + "." + method + "(" + message + ")");
		EngineActivity.sendEngineMessage(gameObject, method, message);
	}

	/** To the engine's native interface object. */
	public static void sendMessage(String method, String message) {
		sendMessage(NATIVE_INTERFACE, method, message);
	}

	public static void sendMessageFB(String method, String message) {
		sendMessage(FACEBOOK_OBJECT, method, message);
	}

	public static void sendMessageVK(String method, String message) {
		sendMessage(VKONTAKTE_OBJECT, method, message);
	}

	/** Runs at once on the UI thread, else posts to it. */
	public static void runOnUiThreadCustom(Runnable runnable) {
		// On the main thread the runnable runs inline, ahead of any work already queued. From any
		// other thread it is queued behind that work.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
			return;
		}
		// The lock stops two background threads from each creating a handler; the post itself
		// happens outside the lock.
		synchronized (EngineHelper.class) {
			if (uiHandler == null) {
				uiHandler = new Handler(Looper.getMainLooper());
			}
		}
		uiHandler.post(runnable);
	}

	public static void showReinstallDialog(final Activity activity) {
		// The dialog cannot be cancelled, so its OK button, which finishes the activity, is the
		// only way to dismiss it.
		new AlertDialog.Builder(activity).setMessage(R.string.installation_error).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).show();
	}

	// ---------------------------------------------------------------- engine pause by overlays

	/** Soft pause: an overlay (ad, dialog, soft view) covers the engine. */
	public void pause() {
		// softPaused is set first, so a resumeEngine call made in the meantime, e.g. from
		// onResume, leaves the engine paused.
		softPaused = true;
		pauseEngine();
	}

	public void resume() {
		// Cleared before resumeEngine, because its guard would otherwise skip the restart.
		softPaused = false;
		resumeEngine();
	}

	@Override
	public void pauseEngine() {
		// No-op without a player, as when onCreate stopped at the reinstall dialog.
		if (mUnityPlayer != null) {
			super.pauseEngine();
		}
	}

	@Override
	public void resumeEngine() {
		// Needs both a player and no soft pause, so an onResume under an overlay keeps the engine
		// paused.
		if (mUnityPlayer != null && !softPaused) {
			super.resumeEngine();
		}
	}

	// ---------------------------------------------------------------- settings and screens

	public Activity getActivity() {
		return this;
	}

	public String getPreferencesName() {
		// This is the platform's default preferences file name, so getSharedPreferences and
		// getPreferences read the same file.
		return getPackageName() + "_preferences";
	}

	public SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	public SharedPreferences getSharedPreferences() {
		return getSharedPreferences(getPreferencesName(), MODE_PRIVATE);
	}

	public void showSettingsActivity() {
		startActivity(new Intent(this, Preferences.class));
	}

	public void openAppSettings() {
		// Opens the system details page for this package.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", getPackageName(), null));
		startActivity(intent);
	}

	/** Opens the offers screen over the engine. */
	@EngineCallback
	public void openOffers() {
		// The helper is created on the first open and reused afterwards.
		runOnUiThreadCustom(new Runnable() {
			@Override
			public void run() {
				if (offersViewHelper == null) {
					offersViewHelper = new OffersViewHelper(EngineHelper.this, R.id.offersPlaceholder);
				}
				offersViewHelper.show();
			}
		});
	}

	@Override
	public void checkAndCloseOffersView() {
		// Null until the first openOffers, so closing before then does nothing.
		if (offersViewHelper != null) {
			offersViewHelper.hide();
		}
	}

	@EngineCallback
	public boolean openVideoGallery() {
		return openSoftView(SoftViewHandler.SOFT_VIEW_VIDEO_GALLERY);
	}

	@EngineCallback
	public boolean openRateThisApp() {
		return openSoftView(SoftViewHandler.SOFT_VIEW_RATE_THIS_APP);
	}

	/** As EngineAdManager.OpenO7InterstitialAd: the engine is told when the soft view can't show. */
	private boolean openSoftView(final int id) {
		// Returns true before the UI thread has tried to open the view. A null from
		// checkAndOpenSoftView means the view did not open.
		runOnUiThreadCustom(new Runnable() {
			@Override
			public void run() {
				if (softViewHandler.checkAndOpenSoftView(id) == null) {
					sendMessage("_NativeDialogCancelled", "");
				}
			}
		});
		return true;
	}

	/** The store's own way out (a quit ad); false when there is none. */
	public boolean quitWithCustomAd() {
		// Also false when no purchase manager was built.
		return purchaseManager != null && purchaseManager.quitWithCustomAd();
	}

	// ---------------------------------------------------------------- floating popup setting

	public static boolean isPopupSupportedInternal(Context context) {
		// Needs API level 16 or higher and the string "true" under key eFN in the "prefs" file. A
		// missing key reads as "false".
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
				&& "true".equals(context.getSharedPreferences("prefs", 0).getString("eFN", "false"));
	}

	public static boolean isPopupCheckedInternal(Context context) {
		// Reads as checked when nothing has been stored yet.
		return context.getSharedPreferences("prefs", 0).getBoolean(PopupService.PREFS_IS_POPUP_SETTING_CHECKED, true);
	}

	public static void togglePopupInternal(Context context, boolean on) {
		// Switching either way also resets the stored close count to zero. apply writes the change
		// asynchronously.
		context.getSharedPreferences("prefs", 0).edit().putBoolean(PopupService.PREFS_IS_POPUP_SETTING_CHECKED, on)
				.putInt(PopupService.PREFS_NR_OF_POPUP_CLOSES, 0).apply();
	}

	// ---------------------------------------------------------------- the parts

	@Override
	public ReportingAPI getReport() {
		// This getter and the ones below return null when onCreate stopped at the player check.
		return reportingAPI;
	}

	@Override
	public void setNewsShownTime(long t) {
		newsShownTime = t;
	}

	@Override
	public EventTracker getEventTracker() {
		return eventTracker;
	}

	public BigQueryTracker getBqTracker() {
		return bqTracker;
	}

	public GridManager getGridManager() {
		return gridManager;
	}

	public SoftNewsManager getSoftNewsManager() {
		return softNewsManager;
	}

	public SoftViewHandler getSoftViewHandler() {
		return softViewHandler;
	}

	@EngineCallback
	public SplashView getSplashView() {
		return splashView;
	}

	@EngineCallback
	public EngineAdManager getAdManager() {
		return adManager;
	}

	@EngineCallback
	public EngineGameCenter getGameCenter() {
		return gameCenter;
	}

	@EngineCallback
	public Facebook getFacebook() {
		return facebook;
	}

	@EngineCallback
	public Vkontakte getVkontakte() {
		return vkontakte;
	}

	@EngineCallback
	public Bee7Publisher getBee7Publisher() {
		return bee7Publisher;
	}

	@EngineCallback
	public Bee7Advertiser getBee7Advertiser() {
		return bee7Advertiser;
	}

	@EngineCallback
	public PromoNewsManager getPromoNewsManager() {
		return promoNewsManager;
	}

	@EngineCallback
	public PurchaseManager getPurchaseManager() {
		return purchaseManager;
	}

	public PurchaseManager getPurchaseManagerWrapper() {
		// Returns the same object as getPurchaseManager.
		return purchaseManager;
	}
}
