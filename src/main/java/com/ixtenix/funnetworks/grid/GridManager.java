/*
 * Downloads a remote JSON configuration (the grid), copies its fields into SharedPreferences and
 * data files, and tells registered callbacks when it is done or has failed. An instance's
 * setupGrid queues downloadGridDataAsynch on a single-thread pool; that calls the static
 * downloadGridData at most twice, then checks the video gallery ZIP and JSON. downloadGridData
 * builds a POST body, tries the stored endpoint choice and then the alternate one, stages every
 * field in one editor and commits it once, handles a requested UDID change, and then posts
 * callbacks to the UI thread. Static state (isDownloading, the gts cache, customPostJSON and
 * bqTracker) is shared by every instance, and setBigQueryTracker must be called before a download
 * runs. The static getters read back the values this download stores.
 */
package com.ixtenix.funnetworks.grid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Pair;
import android.webkit.WebView;

import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.R;
import com.ixtenix.funnetworks.VideoGallery;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryEvent;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryTracker;
import com.ixtenix.funnetworks.news.SoftNewsManager;
import com.ixtenix.funnetworks.util.Log;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.NonObfuscatable;
import com.ixtenix.funnetworks.util.RESTClient;
import com.ixtenix.funnetworks.util.Util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances bind a download to one Activity, its GridSetup and its callbacks, while the readers of
 * stored grid values are static so any Context can use them.
 */
public class GridManager {

	public static final String TAG = GridManager.class.getSimpleName();

	public static final String TAG_GRID = "Grid";
	
	/**
	 * Group id used for every event sent through logPromoNewsBqEvent.
	 */
	public static final String BQ_EVENT_GID_PROMO_NEWS = "promo-news";

	public static final boolean GRID_DEBUG = true;

	/**
	 * Name of the main preferences file; downloadGridData writes it and the static getters read
	 * it.
	 */
	public static final String PREFS = "prefs";

	public static final String PREFS_PUZZLE = "prefs_puzzle";

	/**
	 * The grid can set or remove this badge value; after a successful download it is cleared on
	 * the UI thread when its shown-timestamp equals its badge-timestamp.
	 */
	public static final String PREFS_VIDEO_GALLERY_BADGE = "videoGalleryBadge";

	public static final String PREFS_VIDEO_GALLERY_BADGE_TIMESTAMP = "videoGalleryBadgeTimestamp";

	public static final String PREFS_VIDEO_GALLERY_BADGE_SHOWN_TIMESTAMP = "videoGalleryBadgeShownTimestamp";

	public static final String PREFS_VIDEO_GALLERY_REDIRECT_URL = "videoGalleryRedirectUrl";

	public static final String PREFS_VIDEO_GALLERY_REDIRECT_URL_CHILD_UNSAFE = "vGRUCS";

	/**
	 * Set to the current time only when the video list from the response is stored without an
	 * IOException.
	 */
	public static final String PREFS_VIDEO_LIST_TIMESTAMP = "prefs_vgTs";

	/**
	 * The video list is stored as a data file through Util.storeData rather than as a preference
	 * value.
	 */
	public static final String JSON_VIDEO_LIST = "videoLists";

	/**
	 * Separate preferences file that is written only when the response has both wheel reward keys.
	 */
	public static final String PREFS_WHEEL = "prefs_wheel";

	public static final String JSON_WHEEL_REWARD_NORMAL = "wheelRewardNormal";

	public static final String JSON_WHEEL_REWARD_PUSH = "wheelRewardPush";

	/**
	 * Separate preferences file read to build the request's user data and updated from the
	 * response, both only after the age gate has been passed.
	 */
	public static final String PREFS_FB = "FB_SHARED_PREFS_01";

	/**
	 * Key of the nested user-data object, used both in the request body and in the response.
	 */
	public static final String FB_USER_DATA = "uD";
	public static final String FB_USER_DATA_AGE_GATE_GENDER = "aGG";
	public static final String FB_USER_DATA_AGE_GATE_YEAR_OF_BIRTH = "aGBY";
	public static final String FB_USER_DATA_AGE_RANGE = "aR";
	public static final String FB_USER_DATA_GENDER = "g";

	/**
	 * The whole response is saved as a data file under this name; periodicAdListDownloadMaybe
	 * parses it into JSONResponse and uses its modification time as the grid's age.
	 */
	public static final String FILE_JSON_RESPONSE = "jsonResponse";
	/**
	 * Receives the same response text a second time under its own name.
	 */
	public static final String FILE_JSON_RESPONSE_UNITY = "jsonResponseUnity";

	public static final String JSON_REPORTING_ID = "reportingId";

	public static final String JSON_REWARDED_PUSH_REQUEST = "rewardedPushRequest";

	public static final String JSON_PUZZLE_BASE_URL = "postcardsBaseUrl";

	public static final String JSON_NEW_LIST = "newList";

	public static final String JSON_PROMO_VIDEOS = "promoVideos";

	public static final String EXTERNAL_GAMES = "externalGames";

	public static final String REWARD_TARGET_GAMES = "rewardTargetGames";

	/**
	 * Written on every successful download; it is null when the response has no e.eU, and
	 * Editor.putString with null removes the key.
	 */
	public static final String JSON_EVENTS_URL_OVERRIDE_PREF =
			"eventsUrlOverride";

	public static final String JSON_TOP_LIST = "topList";

	public static final String JSON_IMAGE_SHARING_LIST =
			"androidImageShare";

	public static final String JSON_VIDEO_SHARING_LIST =
			"androidVideoShare";

	public static final String JSON_VIDEO_SENDING_LIST =
			"androidVideoSend";

	public static final String JSON_LINK_SHARING_LIST =
			"androidLinkShare";

	public static final String JSON_INVITE_SHARING_LIST =
			"androidInviteShare";

	public static final String JSON_TOILET_PAPER_TEXTURE_LINK =
			"tissueBackgroundUrl";

	/**
	 * Stored as a JSON array string that getPromoSharingText searches by "name" and then by "id".
	 */
	public static final String SHARING_PROMO_TEXT = "sharingPromoText";

	/**
	 * These three age values are written only when present; a missing key leaves the earlier value
	 * in place.
	 */
	public static final String JSON_AGE_SCREEN = "ageScreen";
	public static final String JSON_AGE_SCREEN_RECORDING = "asrEnabled";
	public static final String JSON_AGE_OPT_IN = "adsAgeGateOptIn";
	
	public static final String JSON_INFO_WEBSITE_URL = "infoWebsiteUrl";
	
	public static final String JSON_INFO_SHOP_URL = "infoShopUrl";

	public static final String JSON_ACTIVE_EVENT_GROUPS = "activeEventGroups";

	public static final String JSON_SONGS_STORES = "songsStores";

	/**
	 * Add-on settings come from the response's storeInventory object; the add-on list itself goes
	 * to a data file together with a hash file named by appending "H".
	 */
	public static final String JSON_ADDON_DLBASEURL = "dlBaseUrl";
	public static final String JSON_ADDON_LIMIT = "addonLimit";
	public static final String JSON_ADDON_WITHDRAWN_LIST = "addonWithdrawnList";
	public static final String JSON_ADDON_ADDITIONAL_BACKGROUNDS = "additionalBackgrounds";
	public static final String JSON_ADDON_CATEGORY_LIST = "grid.addOnCategoryList";
	public static final String JSON_ADDON_LIST = "grid.addOnList";
	public static final String JSON_ADDON_SHOW_CATEGORIES = "storeInventory.showCategories";
	public static final String JSON_BALANCE_AND_STOCK = "balanceAndStock";

	/**
	 * Boolean that is copied when present and removed when absent.
	 */
	private static final String JSON_USE_APP_CIRCLE = "useAppCircle";

	/**
	 * Nested response object whose two flags below are copied, or removed when the object is
	 * absent.
	 */
	public static final String ERROR_REPORT = "cR";

	public static final String SEND_ERROR_REPORT_ENABLED = "eE";

	public static final String SEND_ANR_REPORT_ENABLED = "aNRE";

	/**
	 * These keys are read from the response's "ext" object; some are stored as booleans and the
	 * rest as strings.
	 */
	public static final String SWAMPATTACK_UPSELL = "iUE";

	public static final String SWAMPATTACK_IAPENABLED = "iD";
	public static final String SWAMPATTACK_CDN_DOWNLOAD_ALL = "cDA";
	public static final String SWAMPATTACK_CANCEL_DOWNLOAD_AVAILABLE = "cDAv";
	public static final String SWAMPATTACK_SPECIAL_OFFERS = "specialOffers";
	public static final String SWAMPATTACK_MAX_REWARDED_ADS = "maxRewardedAds";
	public static final String SWAMPATTACK_REWARDED_ADS_TIME_FRAME_IN_SEC =
			"rewardedAdsTimeFrameInSec";
	public static final String SWAMPATTACK_BASE_MULTIPLAYER_DIFFICULTY =
			"bMD";
	public static final String SWAMPATTACK_MIN_STEP_FOR_MULTIPLAYER = "mSFM";
	public static final String SWAMPATTACK_DOWNLOAD_CONTENT_INDEX = "dCI";

	/**
	 * Keys under "ext" whose values are stored as JSON array strings and removed when absent.
	 */
	public static final String PUZZLES_PACKS = "puzzlesPacks";
	public static final String PUZZLES_BUNDLE_PACKS = "bundleSpecialOffers";
	public static final String PUZZLES_DOWNLOAD_BASE_URL =
			"puzzlesDownloadBaseUrl";

	public static final String CLIMBER_PRICES = "climberPrices";
	public static final String GROOVERACER_PACKS_ON_SALE = "packsOnSale";
	public static final String GROOVERACER_BUNDLE = "bundleOffers";

	public static final String JIGTY_URL = "jigtyUrl";

	/**
	 * One of the five keys copied from the response's "ga" object.
	 */
	public static final String JSON_GA_sRGA = "sRGA";

	/**
	 * gts is cached in memory; setGts turns a negative value into null and getGts loads it from
	 * preferences on demand.
	 */
	public static final String PREFS_JSON_GTS = "gts";
	private static Long gts = null;

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
	 */
	public static final long GRID_CHECK_INTERVAL_MILLIS = 24 * 60 * 60 * 1000;

	/**
	 * 1000 * 60 = 60,000 ms, one minute; it is mutable, unlike the constant above.
	 */
	public static long gridCheckIntervalMillisDebug = 1000 * 60;

	/**
	 * 18 * 60 * 60 * 1000 = 64,800,000 ms; showFreeGridAtStartup compares the time since the grid
	 * was last shown against this value.
	 */
	public static final long GRID_SHOW_INTERVAL_MILLIS = 18 * 60 * 60 * 1000;

	/**
	 * Shared by all instances; set at the start of downloadGridData and cleared after the response
	 * is processed or in the error path.
	 */
	private static boolean isDownloading = false;

	/**
	 * Template for each request body; downloadGridData copies it through toString so its own
	 * additions never touch this object.
	 */
	private static JSONObject customPostJSON = new JSONObject();

	/**
	 * Same text as the "iapuPacks" key written during download; isGridIntegrityOK checks it
	 * against the companion key with "H" appended.
	 */
	private static final String IAPU_PACKS = "iapuPacks";

	/**
	 * Copied with putString only: written when present in the response, left unchanged when
	 * absent.
	 */
	protected static String[] gridPutStringParams = new String[] {
			"promoVideoText", "sendFbFormat", "sendSmsFormat",
			"renrenPageId", "assetsURLPrefix", "iapFreeOffersCount",
			JSON_REPORTING_ID };
	/**
	 * Like the list above, but each value goes through FunNetworks.replaceApps2Maybe before it is
	 * stored.
	 */
	protected static String[] gridPutStringParamsApps =
			new String[] { "pnp" };

	/**
	 * Copied when present and removed from preferences when the response lacks them, with no URL
	 * rewriting.
	 */
	protected static String[] gridPutStringContainsRemoveParams =
			new String[] { "subscriptionEmail",
					"subscribed",
					"musicVideoName", "musicVideoTitle",
					"subscribedPush", //
					"videoGalleryMaxAge",
					PREFS_VIDEO_GALLERY_BADGE, //
							PREFS_VIDEO_GALLERY_BADGE_TIMESTAMP,
							"rewardedPushRequest",
							"generatedUdid",
							"generatedUid",
							"videoButtonBadge" };

	/**
	 * Written or removed like the list above, with each value passed through replaceApps2Maybe.
	 */
	protected static String[] gridPutStringContainsRemoveParamsApps2 =
			new String[] {
					"aboutFBUrl",
					"aboutTWUrl",
					"promoVideoUrl",
					"promoVideoClickUrl",//
							"promoVideoImpressionUrl", //
					"fblIAP",
					"gridHtmlUrl",
					"musicVideoBuyUrl",//
							"musicVideoFullVersionUrl",//
							"musicVideoUrl",//
							"musicVideoBuyLabel",
							"reportingUrl",
					"rateAppUrl",
					"videoGalleryHtmlUrl",
					"buttonShopUrl",
					PREFS_VIDEO_GALLERY_REDIRECT_URL, //
							PREFS_VIDEO_GALLERY_REDIRECT_URL_CHILD_UNSAFE,
			};

	/**
	 * Cast from the constructor's Object argument and passed on to init and downloadGridData.
	 */
	protected GridSoftViewHelper gridSoftView;
	/**
	 * Created in the constructor with this manager; it receives checkGrid, downloadFinished and
	 * showGridButton calls from the download flow.
	 */
	public final GridSetup gridSetup;

	/**
	 * Both provider callbacks may stay null; setupAdProviders and setupVideoAdProviders do nothing
	 * in that case.
	 */
	protected AdProvidersCallback adProvidersCallback;
	protected VideoAdProvidersCallback videoAdProvidersCallback;

	/**
	 * onGridReadyCallback is only stored and returned here; the other three are invoked during the
	 * download.
	 */
	private OnGridReadyCallback onGridReadyCallback;
	private OnVideoGalleryReadyCallback onVideoGalleryReadyCallback;
	private OnGridDownloadedCallback onGridDownloadedCallback;
	private OnGridErrorCallback onGridErrorCallback;

	private final VideoGallery videoGallery;

	protected final Activity activity;

	protected final int gridButtonId;

	/**
	 * Must be set before a download: logPromoNewsBqEvent throws when it is null, and the success
	 * path and handleUDIDchange call it directly.
	 */
	private static BigQueryTracker bqTracker = null;

	/**
	 * The grid argument must be a GridSoftViewHelper, otherwise the cast throws ClassCastException
	 * before any other field is set.
	 */
	public GridManager(final Activity activity, final int gridButtonId,
			Object grid) {

		super();
		this.activity = activity;
		this.gridButtonId = gridButtonId;
		this.gridSoftView = (GridSoftViewHelper) grid;
		this.gridSetup = new GridSetup(this);
		this.videoGallery = new VideoGallery(activity);

		// setWebContentsDebuggingEnabled exists only from API 19, so the version check guards the
		// call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			// WebView content debugging is turned on only when the application is built with the
			// debuggable flag; any exception is just printed.
			if ((0 != (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
				try {
					WebView.setWebContentsDebuggingEnabled(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void init(GridSoftViewHelper grid) {
	}

	/**
	 * Shorthand for a check with no pid and force set to false.
	 */
	public void gridCheck(boolean gotPushNotification) {
		gridCheck(gotPushNotification, null, false);
	}

	/**
	 * Passes the decision on whether and when to download to GridSetup.checkGrid.
	 */
	public void gridCheck(boolean gotPushNotification, String pid,
			boolean force) {
		gridSetup.checkGrid(gotPushNotification, pid, force);
	}

	/**
	 * Returns this so setters can be chained.
	 */
	public GridManager setAdProvidersCallback(
			AdProvidersCallback adProvidersCallback) {
		this.adProvidersCallback = adProvidersCallback;
		return this;
	}

	public GridManager setVideoAdProvidersCallback(
			VideoAdProvidersCallback videoAdProvidersCallback) {
		this.videoAdProvidersCallback = videoAdProvidersCallback;
		return this;
	}

	/**
	 * Hands the last stored "adProviderPriority" JSON, or null before any download has stored it,
	 * to the callback; setupGrid passes shouldReset false before fetching and downloadGridData
	 * passes true afterwards.
	 */
	public static void setupAdProviders(
			final AdProvidersCallback adProvidersCallback,
			final Context activity, boolean shouldReset) {
		if (adProvidersCallback != null) {
			SharedPreferences settings =
					activity.getSharedPreferences(GridManager.PREFS, 0);
			String adProviderPriority =
					settings.getString("adProviderPriority", null);
			adProvidersCallback.setupAdProviders(adProviderPriority,
					shouldReset);
		}
	}

	/**
	 * Same pattern as setupAdProviders, using the stored "videoAdProviders" value.
	 */
	public static void setupVideoAdProviders(
			final VideoAdProvidersCallback videoAdProvidersCallback,
			final Context activity, boolean shouldReset) {
		if (videoAdProvidersCallback != null) {
			SharedPreferences settings =
					activity.getSharedPreferences(GridManager.PREFS, 0);
			String videoAdProviders =
					settings.getString("videoAdProviders", null);
			videoAdProvidersCallback.setupVideoAdProviders(videoAdProviders,
					shouldReset);
		}
	}

	private void logEvent(String key, String... extra) {
		logEvent(activity, key, extra);
	}

	/**
	 * Events are forwarded only when the activity implements SoftNewsManager.NewsReportingClient;
	 * otherwise they are dropped.
	 */
	private static void logEvent(Activity activity, String key,
			String... extra) {
		if (activity instanceof SoftNewsManager.NewsReportingClient) {
			((SoftNewsManager.NewsReportingClient) activity).getReport().logEvent(key, extra);
		}
	}

	/**
	 * Applies the cached ad providers at once, then queues the download on gridFetchPool; because
	 * the pool has one thread, overlapping calls run one after another.
	 */
	public void setupGrid(final boolean gotPushNotification, final String pid) {
		try {
			setupAdProviders(adProvidersCallback, activity, false);
			logEvent("fetch-new-grid-start");
			gridFetchPool.execute(new Runnable() {
				@Override
				public void run() {
					// The counter makes the runnable act once: downloadGridData calls it after
					// committing, and the finally below calls it again. On success run goes 0 to 1
					// and downloadFinished fires; the finally call sees 1 and does nothing. On an
					// early failure the finally call is the first one.
					Runnable afterDownload = new Runnable() {
						private int run = 0;

						@Override
						public void run() {
							if ((run++) == 0) {
								gridSetup.downloadFinished();
							}
						}
					};
					try {
						downloadGridDataAsynch(gotPushNotification, pid,
								afterDownload);
					} finally {
						// The finally makes sure GridSetup gets downloadFinished even when the
						// download throws an unchecked exception.
						afterDownload.run();
					}
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "" + e, e);
		}
	}

	/**
	 * Calls downloadGridData with retry 0; a true result means "fetch again", so it repeats once
	 * with retry 1, and a second true stops the loop, which caps the calls at two. The video
	 * gallery work runs afterwards whatever the grid result was.
	 */
	private void downloadGridDataAsynch(boolean gotPushNotification,
			String pid, Runnable afterDownload) {
		int retry = 0;
		logEvent("fetch-new-grid-loop-start");
		try {
			for (;;) {
				logEvent("fetch-new-grid-loop-step-start", "retry", "" + retry);
				try {
					if (downloadGridData(gridSoftView, adProvidersCallback,
							videoAdProvidersCallback, gridSetup,
							onGridDownloadedCallback, onGridErrorCallback,
							activity, gotPushNotification, pid, retry,
							afterDownload)) {
						// With retry already 1, a second true result ends the loop instead of
						// counting to 2.
						if (retry == 1) {
							break;
						}
						retry++;
						Log.d(TAG,
								"Grid download failed OR backend asked us to switch UDID, getting Grid again - retry #"
										+ retry);
					} else {
						break;
					}
				} finally {
					logEvent("fetch-new-grid-loop-step-end");
				}
			}
		} finally {
			logEvent("fetch-new-grid-loop-end");
		}

		// first attempt plus up to 3 retries
		boolean videoGalleryZIPSuccessful = false;
		// i runs from 0 to 3, so checkVideoGalleryZIP is called at most four times, stopping at
		// the first success.
		for (int i = 0; ; ++i) {
			if ((videoGalleryZIPSuccessful =
					videoGallery.checkVideoGalleryZIP(false)) || i == 3) {
				break;
			} else {
				Log.d(TAG, "checkVideoGalleryZIP() - retry #" + (i + 1));
			}
		}

		// The gallery JSON is checked only after the ZIP check succeeded, with the same cap of
		// four calls.
		if (videoGalleryZIPSuccessful) {
			for (int i = 0; ; ++i) {
				if (videoGallery.checkVideoGalleryJSON(false) || i == 3) {
					break;
				} else {
					Log.d(TAG, "checkVideoGalleryJSON() - retry #" + (i + 1));
				}
			}
		}

		// Posted to the UI thread whether or not the gallery checks succeeded.
		if (onVideoGalleryReadyCallback != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onVideoGalleryReadyCallback.onVideoGalleryReady();
				}
			});
		}
	}

	/**
	 * Returns -1 when the age gate has not been passed or when the stored year is negative;
	 * otherwise it returns the stored year.
	 */
	private static int getYearOfBirth(Activity activity) {
		// has the age gate been passed
		if (!FunNetworks.getAgeGateState(activity)) {
			Logger.debug("==077==", "Age gate not passed");
			return -1;
		}

		int yearOfBirth =
				FunNetworks.getAgeGateYearOfBirth(activity);
		Logger.debug("==077==", "yob = " + yearOfBirth);

		if (yearOfBirth < 0) {
			// a negative year means it is not present
			Logger.debug("==077==", "Year of birth unknown");
			return -1;
		}

		return yearOfBirth;
	}

	/**
	 * Reads a separate preferences file; -1 means no gender was stored.
	 */
	private static int getAgeGateGender(Activity activity) {
		SharedPreferences settings =
				activity.getSharedPreferences("com.ixtenix.agegate", 0);
		return settings.getInt("ageGateGender", -1);
	}

	/**
	 * Returns true (again) when no response could be fetched or when the response asked for a new
	 * UDID, so that the caller fetches once more. Runs on the fetch pool thread and posts UI work
	 * through runOnUiThread. All preference changes stay in one editor until one commit, so an
	 * exception thrown while processing the response leaves that file unchanged, although data
	 * files written before the exception remain.
	 */
	public static boolean downloadGridData(
			final GridSoftViewHelper gridSoftView,
			final AdProvidersCallback adProvidersCallback,
			final VideoAdProvidersCallback videoAdProvidersCallback,
			final GridSetup gridSetup,
			final OnGridDownloadedCallback onGridDownloadedCallback,
			final OnGridErrorCallback onGridErrorCallback,
			final Activity activity, final boolean gotPushNotification,
			final String pid, int retry, Runnable afterDownload) {

		// Downloading grid files in progress:
		boolean again = false;
		// Stays true until the response has been handled or the error path runs.
		isDownloading = true;
		if (onGridDownloadedCallback != null) {
			onGridDownloadedCallback.loadingStarted();
		}

		// Filled from the grid's button URLs and preloaded only after the final, successful pass.
		final List<String> imgsToDownload = new LinkedList<String>();
		final SharedPreferences settings =
				activity.getSharedPreferences(GridManager.PREFS, 0);

		JSONObject postJSON = new JSONObject();
		try {
			// Copying through toString keeps the shared template untouched; if the copy throws,
			// the body stays the empty object created above.
			postJSON = new JSONObject(customPostJSON.toString());
			postJSON.put("iAs", Util.getIasJSONArray(activity));
			postJSON.put("aMR", Util.getReferrer(activity));

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// User data is sent only after the age gate is passed, and each field only when it is
		// known.
		if (FunNetworks.getAgeGateState(activity)) {
			SharedPreferences settingsFb =
					activity.getSharedPreferences(GridManager.PREFS_FB, 0);
			try {
				JSONObject userData = new JSONObject();

				int yob =
						GridManager.getYearOfBirth(activity);
				if (yob >= 0) {
					userData.put(GridManager.FB_USER_DATA_AGE_GATE_YEAR_OF_BIRTH, yob);
				}

				int ageGateGender =
						GridManager.getAgeGateGender(activity);
				if (ageGateGender > -1) {
					userData.put(GridManager.FB_USER_DATA_AGE_GATE_GENDER, ageGateGender);
				}
				String gender = settingsFb.getString(GridManager.FB_USER_DATA_GENDER, "");
				if (gender != null && gender.length() > 0) {
					userData.put(GridManager.FB_USER_DATA_GENDER, gender);
				}

				String ageRange = settingsFb.getString(GridManager.FB_USER_DATA_AGE_RANGE, "");
				if (ageRange != null && ageRange.length() > 0) {
					userData.put(GridManager.FB_USER_DATA_AGE_RANGE, ageRange);
				}
				// The user-data object is left out entirely when none of its fields are known.
				if (userData.length() > 0) {
					postJSON.put(GridManager.FB_USER_DATA, userData);
				}

			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		final String postBody = postJSON.toString();
		Logger.debug("==077==", "postBody = " + postBody);

		final Map<String, String> headers =
				new TreeMap<String, String>();
		headers.put("Content-Type", "application/json");

		// Every value from the response is staged here and committed once after processing.
		final SharedPreferences.Editor preferencesEditor = settings.edit();
		String url;
		Exception grid2Exception = null;

		// On a grid URL prefix ending in "-devel" the news timestamp is always sent as 0;
		// otherwise the stored one is sent.
		long newsTs = 0;
		if (!FunNetworks.getGridURLPrefix().endsWith("-devel")) {
			newsTs = settings.getLong("newsTs", 0);
		} else {
			newsTs = 0;
		}

		// A retry (retry > 0) always starts with the regular endpoint, whatever choice was stored.
		boolean useApps2;
		if (retry == 0) {
			useApps2 = FunNetworks.getUseApps2(activity);
		} else {
			useApps2 = false;
		}

		// Read once here so that error events are sent only when the device reported being online.
		final boolean isOnline = Util.isOnline(activity);

		JSONObject json = null;

		StringBuilder err = new StringBuilder();

		// Both UDID variants are captured before the request so handleUDIDchange can report the
		// previous pair if the response replaces them.
		Pair<String, String> oldIds = new Pair<String, String>(
				Util.getUDID(activity, false), Util.getUDID(activity, true));

		// Passed to the URL builder, and later restored by handleUDIDchange so that a retry's URL
		// carries the same value.
		long lastGridDownload = settings.getLong("lastGridDownload", 0);
		try { // GRID 2

			// First attempt URL, built with the stored or forced endpoint choice.
			url =
					FunNetworks.getGridUrl(lastGridDownload, newsTs, useApps2,
							activity, gotPushNotification, false, pid);
			Logger.debug("==010==", "grid url = " + url);

			try { // First attempt
				Log.d(TAG_GRID, "------------------------------------------");
				Log.d(TAG_GRID, "URL=" + url);
				Log.d(TAG_GRID, "First attempt to get Grid with useApps2=" + useApps2
						+ " and postBody: " + postBody);
				logEvent(activity, "fetch-new-grid-regular", "useApps2", ""
						+ useApps2);
				logPromoNewsBqEvent(activity, "data-download-start", null,
						(long) (useApps2 ? 1 : 0));
				json =
						RESTClient.getJSONObject(url, postBody, false,
								FunNetworks.getUserAgent(), err, false,
								headers, true);
				Log.d(TAG_GRID, "First attempt to get Grid OK!");
				// After a successful first attempt on the apps2 endpoint, a background thread
				// pings; a reply of exactly "v1" clears the stored flag so the next download
				// starts on the regular endpoint. A null reply throws inside the try and is only
				// logged.
				if (useApps2) {
					new Thread() {
						@Override
						public void run() {
							try {
								Log.d(TAG_GRID, "Pinging apps.example");
								String res =
										RESTClient.getString(
												FunNetworks
														.getAppsPingUrl(activity),
												null, false, FunNetworks
														.getUserAgent());
								if (res.equals("v1")) {
									Log.d(TAG_GRID, "Pinging apps.example OK!");
									FunNetworks.setUseApps2(activity, false);
								}
							} catch (Exception e) {
								Log.d(TAG_GRID, "Pinging apps.example FAILED");
								e.printStackTrace();
							}
						};
					}.start();
				}
			} catch (Exception e1) {
				// The first failure is logged; the BigQuery event separates JSON parse errors from
				// download errors and appends a trimmed stack trace.
				logEvent(activity, "fetch-new-grid-regular-failed", "desc", ""
						+ e1);
				if (isOnline) {
					String eid =
							e1 instanceof JSONException ? "data-parse-error"
									: "data-download-error";
					String msg = e1.toString();
					msg += getGridParseError(e1);
					logPromoNewsBqEvent(activity, eid, msg,
							(long) (useApps2 ? 1 : 0), true, true, true);
				}
				Log.d(TAG_GRID, "First attempt to get Grid FAILED");
				// When the first attempt already used apps2 there is no other endpoint left to
				// try, so the throw moves straight to the outer catch.
				if (useApps2) {
					Log.d(TAG_GRID,
							"Since first attempt was apps2, there might be no second attempt");
					throw new Exception(
							"Since first attempt was apps2, there might be no second attempt: "
									+ e1.getMessage());
				}
				// Second attempt, explicitly on the apps2 endpoint; if it succeeds, that choice is
				// saved for later downloads.
				url =
						FunNetworks.getGridUrl(lastGridDownload, newsTs, true,
								activity, gotPushNotification, false, pid);
				Log.d(TAG_GRID,
						"Second attempt to get Grid with explicit useApps2=true and postBody: "
								+ postBody);
				logEvent(activity, "fetch-new-grid-alternate", "useApps2", ""
						+ useApps2);

				try { // Second attempt

					json =
							RESTClient.getJSONObject(url, postBody, false,
									FunNetworks.getUserAgent(), err, false,
									headers, true);
				} catch (Exception e) {
					logEvent(activity, "fetch-new-grid-alternate-failed",
							"desc", "" + e);
					if (isOnline) {
						String eid =
								e instanceof JSONException ? "data-parse-error"
										: "data-download-error";
						String msg = e.toString();
						msg += getGridParseError(e);
						// The 1 passed here records that this attempt used apps2.
						logPromoNewsBqEvent(activity, eid, msg, (long) 1, true,
								true, true);
					}
					// Rethrown so that the outer catch records the exception and sets utHold.
					throw e;
				}
				Log.d(TAG_GRID, "Second attempt to get Grid OK!");
				FunNetworks.setUseApps2(activity, true);
				useApps2 = true;
			}
			// These two values are reset only after some attempt succeeded; the outer catch sets
			// utHold to true instead.
			preferencesEditor.putBoolean("utHold", false);
			preferencesEditor.putLong("ut", 0);
		} catch (Exception e1) {
			// Kept so that the message thrown below, when json is null, can include the cause.
			grid2Exception = e1;
			Log.d(TAG_GRID, "Second attempt to get Grid FAILED"
					+ " or something else went wrong");
			Log.w(TAG, e1.getMessage(), e1);
			preferencesEditor.putBoolean("utHold", true);
		}

		try { // Get JSON from Grid 2

			// No response from either attempt: the report client is told, again is set so the
			// caller retries, and the throw moves to the error callback path.
			if (json == null) {
				if (activity instanceof SoftNewsManager.NewsReportingClient) {
					((SoftNewsManager.NewsReportingClient) activity).getReport()
							.gridDownloadFailed(isOnline, err);
				}
				again = true;
				throw new Exception(
						"Grid could not be downloaded from GAE"
								+ (grid2Exception != null ? ": "
										+ grid2Exception.getMessage() : ""));
			}

			// Saved in preferences and in the in-memory cache, so later events get this
			// elapsed-time value at once.
			if (json.has("gts")) {
				long tmp = json.getLong("gts");
				preferencesEditor.putLong("gts", tmp);
				setGts(tmp);
			}

			logEvent(activity, "got-grid");
			logPromoNewsBqEvent(activity, "data-download-ok", null,
					(long) (useApps2 ? 1 : 0), false, true, false);

			// put all simple properties into settings

			for (String s : gridPutStringParams) {
				putString(preferencesEditor, useApps2, json, s);
			}

			for (String s : gridPutStringParamsApps) {
				putString(preferencesEditor, useApps2, json, s, true);
			}

			// putting to settings or removing, if not present in config json
			// and currently exists in settings

			for (String s : gridPutStringContainsRemoveParams) {
				putStringContainsRemove(settings, preferencesEditor, useApps2,
						json, s);
			}

			for (String s : gridPutStringContainsRemoveParamsApps2) {
				putStringContainsRemove(settings, preferencesEditor, useApps2,
						json, s, true);
			}

			// The update URL is stored under a key that includes the version code, e.g. code 120
			// gives "updateUrl120"; getUpdateUrl builds the same key, so a URL stored under an
			// older version code is not read after an upgrade.
			putStringContainsRemove(settings, preferencesEditor, useApps2,
					json, "updateUrl", "updateUrl" + Util.getVersionCode(activity), true);

			// nextGridTs is kept only when it is more than one hour (3,600,000 ms) in the future;
			// a value 30 minutes ahead, or one that cannot be parsed, removes the stored key
			// instead.
			if (json.has("nextGridTs")) {
				try {
					long nextGridTsLong = Long.parseLong(json
							.getString("nextGridTs"));
					if (nextGridTsLong > System.currentTimeMillis() + 60 * 60
							* 1000) {
						preferencesEditor.putString("nextGridTs", ""
								+ nextGridTsLong);
					} else {
						if (settings.contains("nextGridTs")) {
							preferencesEditor.remove("nextGridTs");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (settings.contains("nextGridTs")) {
						preferencesEditor.remove("nextGridTs");
					}
				}

			} else {
				if (settings.contains("nextGridTs")) {
					preferencesEditor.remove("nextGridTs");
				}
			}

			// The three update fields are stored only together; if any one is missing, all stored
			// ones are removed.
			if (json.has("updateTitle") && json.has("updateAction") && json.has("updateIcon")) {

				preferencesEditor.putString("updateTitle", json.getString("updateTitle"));
				preferencesEditor.putString("updateAction", json.getString("updateAction"));
				preferencesEditor.putString("updateIcon", json.getString("updateIcon"));

			} else {

				if (settings.contains("updateTitle")) {
					preferencesEditor.remove("updateTitle");
				}

				if (settings.contains("updateAction")) {
					preferencesEditor.remove("updateAction");
				}

				if (settings.contains("updateIcon")) {
					preferencesEditor.remove("updateIcon");
				}

			}

			// settings still holds the values from before this download, because the editor has
			// not been committed, so this saves the previous experimentId before the "ga" block
			// can replace it.
			preferencesEditor
					.putString("oldExperimentId",
							settings.getString(
									"experimentId", ""));

			if (json.has("ga")) {
				JSONObject json1 = json.getJSONObject("ga");

				putStringContainsRemove(settings, preferencesEditor, useApps2,
						json1, "sampled");
				putStringContainsRemove(settings, preferencesEditor, useApps2,
						json1, "trackAll");
				putStringContainsRemove(settings, preferencesEditor, useApps2,
						json1, "experimentId");
				putStringContainsRemove(settings, preferencesEditor, useApps2,
						json1, "splitIndex");
				putStringContainsRemove(settings, preferencesEditor, useApps2,
						json1, JSON_GA_sRGA);
			} else {

				if (settings.contains("sampled")) {
					preferencesEditor.remove("sampled");
				}

				if (settings.contains("trackAll")) {
					preferencesEditor.remove("trackAll");
				}

				if (settings.contains("experimentId")) {
					preferencesEditor.remove("experimentId");
				}

				if (settings.contains("splitIndex")) {
					preferencesEditor.remove("splitIndex");
				}

				if (settings.contains(JSON_GA_sRGA)) {
					preferencesEditor.remove(JSON_GA_sRGA);
				}

			}

			// o7Interstitials is normalized to a JSON array string, and removed when either the
			// "ad" object or the key is missing.
			if (json.has("ad")) {
				JSONObject adjson = json.getJSONObject("ad");

				if (adjson.has("o7Interstitials")) {
					preferencesEditor.putString(
							"o7Interstitials", RESTClient
									.JSONArrayOrJSONObjectToJSONArray(adjson,
											"o7Interstitials").toString());
				} else {
					if (settings.contains("o7Interstitials")) {
						preferencesEditor.remove("o7Interstitials");
					}
				}

			} else {
				if (settings.contains("o7Interstitials")) {
					preferencesEditor.remove("o7Interstitials");
				}
			}

			// requiredConnectivity falls back to "none". The getLong on "timestamp" has no
			// fallback, so a news object without it throws to the outer catch and nothing in the
			// editor is committed.
			if (json.has("news")) {
				JSONObject json2 = json.getJSONObject("news");
				Log.w(TAG, "Got news JSON: " + json2.toString());
				putStringContainsRemove(settings, preferencesEditor, useApps2,
						json2, "fullScreenNewsHtmlUrl", true);
				putStringContainsRemove(settings, preferencesEditor, useApps2,
						json2, "newsId", true);
				putStringContainsRemove(settings, preferencesEditor, useApps2,
						json2, "closeUrl", true);
				putStringContainsRemove(settings, preferencesEditor, useApps2,
						json2, "appId");
				putStringContainsRemove(settings, preferencesEditor, useApps2,
						json2, "url", true);
				putStringContainsRemove(settings, preferencesEditor, useApps2,
						json2, "videoUrl", true);
				putStringContainsRemove(settings, preferencesEditor, useApps2,
						json2, "impUrl", true);
				try {
					preferencesEditor.putString("requiredConnectivity",
							json2.getString("requiredConnectivity"));
				} catch (Exception e) {
					preferencesEditor.putString("requiredConnectivity", "none");
				}
				preferencesEditor.putLong("newsTs",
						json2.getLong("timestamp"));
				// Resetting the shown flag and storing the download time mark these news values as
				// not yet displayed.
				preferencesEditor.putBoolean("shown", false);
				preferencesEditor.putLong("newsDownloaded", System.currentTimeMillis());
			} else {
				Log.w(TAG, "Did not get news JSON!");
			}

			// gridPage is always removed on a successful download.
			if (settings.contains("gridPage")) {
				preferencesEditor.remove("gridPage");
			}

			// Only the "id" of each entry is kept and entries without one are skipped, e.g.
			// [{"id":"a"},{"x":1}] is stored as ["a"].
			if (json.has("eAs")) {
				JSONArray eAs = new JSONArray();
				JSONArray eAsjson =
						RESTClient.JSONArrayOrJSONObjectToJSONArray(json,
								"eAs");

				for (int i = 0; i < eAsjson.length(); i++) {
					try {
						JSONObject eAsobj = eAsjson.getJSONObject(i);
						String id = eAsobj.getString("id");
						eAs.put(id);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				preferencesEditor.putString("eAs", eAs.toString());

			} else {
				if (settings.contains("eAs")) {
					preferencesEditor.remove("eAs");
				}
			}

			// The short keys are stored under the privacy key names; isPrivacyUpdate needs all
			// three to be present.
			if (json.has("nUB")) {
				JSONObject json2 = json.getJSONObject("nUB");
				putStringContainsRemove(settings, preferencesEditor, useApps2,
						json2, "id", "privacyUpdateVersion", true);
				putStringContainsRemove(settings, preferencesEditor, useApps2,
						json2, "t", "privacyUpdateTitle", true);
				putStringContainsRemove(settings, preferencesEditor, useApps2,
						json2, "u", "privacyUpdateUrl", true);
			} else {
				if (settings.contains("privacyUpdateVersion")) {
					preferencesEditor.remove("privacyUpdateVersion");
				}

				if (settings.contains("privacyUpdateTitle")) {
					preferencesEditor.remove("privacyUpdateTitle");
				}

				if (settings.contains("privacyUpdateUrl")) {
					preferencesEditor.remove("privacyUpdateUrl");
				}
			}

			if (json.has("grid")) {
				JSONObject json2 = json.getJSONObject("grid");
				Log.w(TAG, "Got new grid JSON: " + json2.toString());
				// The grid's fullScreenNewsHtmlUrl is stored as gridHtmlUrl, a key also handled by
				// the top-level list; when one path puts and the other removes, the put wins
				// because Editor applies removals before puts at commit.
				putStringContainsRemove(settings, preferencesEditor, useApps2,
						json2, "fullScreenNewsHtmlUrl", "gridHtmlUrl", true);

				if (json2.has("buttons")) {

					JSONArray buttons =
							RESTClient.JSONArrayOrJSONObjectToJSONArray(json2,
									"buttons");

					preferencesEditor.putString("buttons",
							buttons.toString());

					// Each button URL has "60.png" replaced by the size resource plus ".png", e.g.
					// ".../b60.png" with size "120" becomes ".../b120.png", then goes through the
					// apps2 rewrite before it is queued for preloading.
					for (int b = 0; b < buttons.length(); b++) {
						imgsToDownload.add(FunNetworks.replaceApps2Maybe(
								buttons.getString(b).replace("60.png",
										activity
												.getString(R.string.grid_button_size)
												+ ".png"), useApps2));
					}

				} else {
					if (settings.contains("buttons")) {
						preferencesEditor.remove("buttons");
					}
				}

				// timestamp is required: a grid object without it throws to the outer catch.
				// closeAfterClick defaults to true.
				preferencesEditor.putLong("gridTs", json2.getLong("timestamp"));
				preferencesEditor.putBoolean("gridCloseAfterClick",
						json2.optBoolean("closeAfterClick", true));

				if (json2.has("bP")) {
					preferencesEditor.putString("bP", json2.getString("bP"));
				} else {
					if (settings.contains("bP")) {
						preferencesEditor.remove("bP");
					}
				}

			} else {
				Log.w(TAG, "Did not get new grid JSON!");
				if (settings.contains("buttons")) {
					preferencesEditor.remove("buttons");
				}
			}

			// Unlike most keys, the two provider lists are not removed when absent, so
			// setupAdProviders keeps the last lists it received.
			if (json.has("adProviderPriority")) {
				String adProviderPriority = RESTClient
						.JSONArrayOrJSONObjectToJSONArray(json,
								"adProviderPriority").toString();
				preferencesEditor.putString("adProviderPriority",
						adProviderPriority);
			}

			if (json.has("videoAdProviders")) {
				String videoAdProviders = RESTClient
						.JSONArrayOrJSONObjectToJSONArray(json,
								"videoAdProviders").toString();
				preferencesEditor.putString("videoAdProviders",
						videoAdProviders);
			}

			if (json.has(GridManager.JSON_USE_APP_CIRCLE)) {
				preferencesEditor.putBoolean(GridManager.JSON_USE_APP_CIRCLE,
						json.getBoolean(GridManager.JSON_USE_APP_CIRCLE));
			} else {
				if (settings.contains(GridManager.JSON_USE_APP_CIRCLE)) {
					preferencesEditor.remove(GridManager.JSON_USE_APP_CIRCLE);
				}
			}

			// The hash covers the packs text plus the current UDID; isGridIntegrityOK recomputes
			// it. When the packs are absent only the packs key is removed, and the check then
			// skips them.
			if (json.has("iapuPacks")) {
				String iapuPacks =
						RESTClient.JSONArrayOrJSONObjectToJSONArray(json,
								"iapuPacks").toString();

				String iapuPacksH =
						Util.SHA1(iapuPacks + Util.getUDID(activity, false));

				preferencesEditor.putString("iapuPacks", iapuPacks);
				preferencesEditor.putString("iapuPacksH", iapuPacksH);
			} else {
				if (settings.contains("iapuPacks")) {
					preferencesEditor.remove("iapuPacks");
				}
			}

			// Wrapped in its own try so that a bad songsStores value cannot abort the rest of the
			// processing.
			if (json.has(JSON_SONGS_STORES)) {
				try {
					preferencesEditor.putString(JSON_SONGS_STORES,
							RESTClient.JSONArrayOrJSONObjectToJSONArray(json,
									JSON_SONGS_STORES).toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// dlBaseUrl and addOnNumberLimit are required; if either is missing the exception is
			// caught here and the rest of this block is skipped, while earlier puts stay staged.
			// None of these keys are removed when absent.
			if (json.has("storeInventory")) {
				try {
					JSONObject storeInventory =
							json.getJSONObject("storeInventory");
					String dlBaseUrl =
							storeInventory.getString("dlBaseUrl");
					preferencesEditor
							.putString("dlBaseUrl", dlBaseUrl);

					preferencesEditor.putInt(JSON_ADDON_LIMIT,
							storeInventory.getInt("addOnNumberLimit"));
					if (storeInventory.has("withdrawnAddOnIds")) {
						preferencesEditor
								.putString(
										JSON_ADDON_WITHDRAWN_LIST,
										RESTClient
												.JSONArrayOrJSONObjectToJSONArray(
														storeInventory,
														"withdrawnAddOnIds")
												.toString());
					}

					if (storeInventory.has("additionalBackgrounds")) {
						preferencesEditor
								.putString(
										JSON_ADDON_ADDITIONAL_BACKGROUNDS,
										RESTClient
												.JSONArrayOrJSONObjectToJSONArray(
														storeInventory,
														"additionalBackgrounds")
												.toString());
					}

					if (storeInventory.has(JSON_BALANCE_AND_STOCK)) {
						preferencesEditor.putString(JSON_BALANCE_AND_STOCK,
								storeInventory.getJSONObject(JSON_BALANCE_AND_STOCK).toString());
					}

					if (storeInventory.has("categories")) {
						preferencesEditor
								.putString(
										JSON_ADDON_CATEGORY_LIST,
										RESTClient
												.JSONArrayOrJSONObjectToJSONArray(
														storeInventory, "categories")
												.toString());
					}

					// The add-on list and its hash go to data files at once, not through the
					// editor, so they persist even if a later step fails before the commit.
					if (storeInventory.has("addOns")) {
						String addOnsStr =
								RESTClient.JSONArrayOrJSONObjectToJSONArray(storeInventory,
										"addOns").toString();

						String addOnsStrH =
								Util.SHA1(addOnsStr + Util.getUDID(activity, false));

						Util.storeData(activity, GridManager.JSON_ADDON_LIST, addOnsStr);
						Util.storeData(activity, GridManager.JSON_ADDON_LIST + "H", addOnsStrH);
					}

					if (storeInventory.has("showCategories")) {
						preferencesEditor.putBoolean(JSON_ADDON_SHOW_CATEGORIES,
								storeInventory.getBoolean("showCategories"));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Everything under "ext" is handled only when the object is present; without it none
			// of these keys are touched.
			if (json.has("ext")) {
				JSONObject ext = json.getJSONObject("ext");
				putStringContainsRemove(settings, preferencesEditor, useApps2,
						ext, "infoBuyUrl", true);
				putStringContainsRemove(settings, preferencesEditor, useApps2,
						ext, "eFN", true);
				putStringContainsRemove(settings, preferencesEditor, useApps2,
						ext, "sFN", true);
				putStringContainsRemove(settings, preferencesEditor, useApps2,
						ext, "iFN", true);
				putStringContainsRemove(settings, preferencesEditor, useApps2,
						ext, "dFN", true);
				putStringContainsRemove(settings, preferencesEditor, useApps2,
						ext, "aFN", true);
				putStringContainsRemove(settings, preferencesEditor, useApps2,
						ext, "cFN", true);
				putStringContainsRemove(settings, preferencesEditor, useApps2,
						ext, "yFN", true);

				if (ext.has(JSON_PROMO_VIDEOS)) {
					preferencesEditor.putString(JSON_PROMO_VIDEOS,
							RESTClient.JSONArrayOrJSONObjectToJSONArray(
									ext, JSON_PROMO_VIDEOS).toString());
				} else {
					if (settings.contains(JSON_PROMO_VIDEOS)) {
						preferencesEditor.remove(JSON_PROMO_VIDEOS);
					}
				}

				if (ext.has(EXTERNAL_GAMES)) {
					preferencesEditor.putString(EXTERNAL_GAMES,
							RESTClient.JSONArrayOrJSONObjectToJSONArray(
									ext, EXTERNAL_GAMES).toString());
				} else {
					if (settings.contains(EXTERNAL_GAMES)) {
						preferencesEditor.remove(EXTERNAL_GAMES);
					}
				}

				if (ext.has(SWAMPATTACK_SPECIAL_OFFERS)) {
					preferencesEditor.putString(SWAMPATTACK_SPECIAL_OFFERS,
							RESTClient
									.JSONArrayOrJSONObjectToJSONArray(ext,
											SWAMPATTACK_SPECIAL_OFFERS)
									.toString());
				} else {
					if (settings.contains(SWAMPATTACK_SPECIAL_OFFERS)) {
						preferencesEditor
								.remove(SWAMPATTACK_SPECIAL_OFFERS);
					}
				}

				if (ext.has(PUZZLES_PACKS)) {
					preferencesEditor.putString(PUZZLES_PACKS,
							RESTClient.JSONArrayOrJSONObjectToJSONArray(
									ext, PUZZLES_PACKS).toString());
				} else {
					if (settings.contains(PUZZLES_PACKS)) {
						preferencesEditor.remove(PUZZLES_PACKS);
					}
				}

				if (ext.has(PUZZLES_BUNDLE_PACKS)) {
					preferencesEditor.putString(PUZZLES_BUNDLE_PACKS,
							RESTClient.JSONArrayOrJSONObjectToJSONArray(
									ext, PUZZLES_BUNDLE_PACKS).toString());
				} else {
					if (settings.contains(PUZZLES_BUNDLE_PACKS)) {
						preferencesEditor.remove(PUZZLES_BUNDLE_PACKS);
					}
				}

				if (ext.has(CLIMBER_PRICES)) {
					preferencesEditor.putString(CLIMBER_PRICES,
							RESTClient.JSONArrayOrJSONObjectToJSONArray(
									ext, CLIMBER_PRICES).toString());
				} else {
					if (settings.contains(CLIMBER_PRICES)) {
						preferencesEditor.remove(CLIMBER_PRICES);
					}
				}

				if (ext.has(GROOVERACER_PACKS_ON_SALE)) {
					preferencesEditor.putString(GROOVERACER_PACKS_ON_SALE,
							RESTClient.JSONArrayOrJSONObjectToJSONArray(
									ext, GROOVERACER_PACKS_ON_SALE).toString());
				} else {
					if (settings.contains(GROOVERACER_PACKS_ON_SALE)) {
						preferencesEditor.remove(GROOVERACER_PACKS_ON_SALE);
					}
				}

				if (ext.has(GROOVERACER_BUNDLE)) {
					preferencesEditor.putString(GROOVERACER_BUNDLE,
							RESTClient.JSONArrayOrJSONObjectToJSONArray(
									ext, GROOVERACER_BUNDLE).toString());
				} else {
					if (settings.contains(GROOVERACER_BUNDLE)) {
						preferencesEditor.remove(GROOVERACER_BUNDLE);
					}
				}

				// These values go through getString, which gives the text form of numbers in
				// Android's org.json, so they are stored as strings.
				putStringContainsRemove(settings, preferencesEditor, useApps2,
						ext, SWAMPATTACK_MAX_REWARDED_ADS, false);
				putStringContainsRemove(settings, preferencesEditor, useApps2,
						ext, SWAMPATTACK_REWARDED_ADS_TIME_FRAME_IN_SEC,
						false);
				putStringContainsRemove(settings, preferencesEditor, useApps2,
						ext, SWAMPATTACK_BASE_MULTIPLAYER_DIFFICULTY, false);
				putStringContainsRemove(settings, preferencesEditor, useApps2,
						ext, SWAMPATTACK_MIN_STEP_FOR_MULTIPLAYER, false);
				putStringContainsRemove(settings, preferencesEditor, useApps2,
						ext, SWAMPATTACK_DOWNLOAD_CONTENT_INDEX, false);

				if (ext.has(SWAMPATTACK_CANCEL_DOWNLOAD_AVAILABLE)) {
					preferencesEditor.putBoolean(
							SWAMPATTACK_CANCEL_DOWNLOAD_AVAILABLE,
							ext.getBoolean(SWAMPATTACK_CANCEL_DOWNLOAD_AVAILABLE));
				} else {
					if (settings
							.contains(SWAMPATTACK_CANCEL_DOWNLOAD_AVAILABLE)) {
						preferencesEditor
								.remove(SWAMPATTACK_CANCEL_DOWNLOAD_AVAILABLE);
					}
				}

				if (ext.has(SWAMPATTACK_CDN_DOWNLOAD_ALL)) {
					preferencesEditor.putBoolean(SWAMPATTACK_CDN_DOWNLOAD_ALL,
							ext.getBoolean(SWAMPATTACK_CDN_DOWNLOAD_ALL));
				} else {
					if (settings.contains(SWAMPATTACK_CDN_DOWNLOAD_ALL)) {
						preferencesEditor
								.remove(SWAMPATTACK_CDN_DOWNLOAD_ALL);
					}
				}

				if (ext.has(SWAMPATTACK_UPSELL)) {
					preferencesEditor.putBoolean(SWAMPATTACK_UPSELL,
							ext.getBoolean(SWAMPATTACK_UPSELL));
				} else {
					if (settings.contains(SWAMPATTACK_UPSELL)) {
						preferencesEditor.remove(SWAMPATTACK_UPSELL);
					}
				}

				if (ext.has(SWAMPATTACK_IAPENABLED)) {
					preferencesEditor.putBoolean(SWAMPATTACK_IAPENABLED,
							ext.getBoolean(SWAMPATTACK_IAPENABLED));
				} else {
					if (settings.contains(SWAMPATTACK_IAPENABLED)) {
						preferencesEditor.remove(SWAMPATTACK_IAPENABLED);
					}
				}

				if (ext.has(JIGTY_URL)) {
					preferencesEditor.putString(
							JIGTY_URL, RESTClient
									.JSONArrayOrJSONObjectToJSONArray(ext,
											JIGTY_URL).toString());
				} else {
					if (settings.contains(JIGTY_URL)) {
						preferencesEditor
								.remove(JIGTY_URL);
					}
				}

				putStringContainsRemove(settings, preferencesEditor, useApps2,
						ext, PUZZLES_DOWNLOAD_BASE_URL, true);

				// Nested keys are stored with a "fHC-" prefix, e.g. "t" becomes "fHC-t"; an error
				// inside is caught so the remaining ext keys are still processed.
				if (ext.has("fHC")) {
					try {
						JSONObject fHC = ext.getJSONObject("fHC");
						putStringContainsRemove(settings, preferencesEditor,
								useApps2, fHC, "t",
								"fHC-t", true);
						putStringContainsRemove(settings, preferencesEditor,
								useApps2, fHC, "nCT",
								"fHC-nCT", true);
						putStringContainsRemove(settings, preferencesEditor,
								useApps2, fHC, "mS",
								"fHC-mS", true);
						putStringContainsRemove(settings, preferencesEditor,
								useApps2, fHC, "d",
								"fHC-d", true);
						putStringContainsRemove(settings, preferencesEditor,
								useApps2, fHC, "tS",
								"fHC-tS", true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (settings
							.contains("fHC-t")) {
						preferencesEditor
								.remove("fHC-t");
					}
					if (settings
							.contains("fHC-nCT")) {
						preferencesEditor
								.remove("fHC-nCT");
					}
					if (settings
							.contains("fHC-mS")) {
						preferencesEditor
								.remove("fHC-mS");
					}
					if (settings
							.contains("fHC-d")) {
						preferencesEditor
								.remove("fHC-d");
					}
					if (settings
							.contains("fHC-tS")) {
						preferencesEditor
								.remove("fHC-tS");
					}
				}

				// Same prefixing scheme as above, with "lRR-".
				if (ext.has("lRR")) {
					try {
						JSONObject lRR = ext.getJSONObject("lRR");
						putStringContainsRemove(settings, preferencesEditor,
								useApps2, lRR, "i",
								"lRR-i", true);
						putStringContainsRemove(settings, preferencesEditor,
								useApps2, lRR, "u",
								"lRR-u", true);
						putStringContainsRemove(settings, preferencesEditor,
								useApps2, lRR, "c",
								"lRR-c", true);
						putStringContainsRemove(settings, preferencesEditor,
								useApps2, lRR, "r",
								"lRR-r", true);
						putStringContainsRemove(settings, preferencesEditor,
								useApps2, lRR, "d",
								"lRR-d", true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {

					if (settings.contains("lRR-i")) {
						preferencesEditor
								.remove("lRR-i");
					}
					if (settings.contains("lRR-u")) {
						preferencesEditor
								.remove("lRR-u");
					}
					if (settings.contains("lRR-c")) {
						preferencesEditor
								.remove("lRR-c");
					}
					if (settings.contains("lRR-r")) {
						preferencesEditor
								.remove("lRR-r");
					}
					if (settings.contains("lRR-d")) {
						preferencesEditor
								.remove("lRR-d");
					}
				}

				// Read by isNineLivesCampaign, which treats only the exact text "true" as enabled.
				if (ext.has("rB9L")) {
					preferencesEditor.putString("rB9L",
							ext.getString("rB9L"));
				} else {
					if (settings.contains("rB9L")) {
						preferencesEditor.remove("rB9L");
					}
				}

				// Read by isNewPixelFormatEnabled, which defaults to "true" when the key is
				// absent.
				if (ext.has("nPF")) {
					preferencesEditor.putString("nPF",
							ext.getString("nPF"));
				} else {
					if (settings.contains("nPF")) {
						preferencesEditor.remove("nPF");
					}
				}

			}

			// firebaseDisabled is forced to false when "f" is absent, but left unchanged when "f"
			// is present without "d".
			if (json.has("f")) {
				try {
					JSONObject f = json.getJSONObject("f");
					if (f.has("d")) {
						preferencesEditor.putBoolean("firebaseDisabled",
								f.getBoolean("d"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				preferencesEditor.putBoolean("firebaseDisabled", false);
			}

			if (json.has(REWARD_TARGET_GAMES)) {
				preferencesEditor.putString(REWARD_TARGET_GAMES,
						RESTClient.JSONArrayOrJSONObjectToJSONArray(json,
								REWARD_TARGET_GAMES).toString());
			} else {
				if (settings.contains(REWARD_TARGET_GAMES)) {
					preferencesEditor.remove(REWARD_TARGET_GAMES);
				}
			}

			// Not removed when absent, so getPromoSharingText keeps using the last list it
			// received.
			if (json.has(SHARING_PROMO_TEXT)) {
				String sharingPromoText =
						RESTClient.JSONArrayOrJSONObjectToJSONArray(json,
								SHARING_PROMO_TEXT).toString();
				preferencesEditor.putString(SHARING_PROMO_TEXT,
						sharingPromoText);
			}

			// --------------------------------------------------
			// fill settings

			preferencesEditor.putInt("gridDataVersion",
					Util.getVersionCode(activity));
			// Records whether this download ran on Wi-Fi.
			preferencesEditor.putBoolean("lastConnectivityWasWifi",
					Util.isWifi(activity));

			// time of the last grid download
			preferencesEditor.putLong("lastGridDownload",
					System.currentTimeMillis());

			// if there is a video gallery list then store it
			if (json.has(GridManager.JSON_VIDEO_LIST)) {
				// An IOException leaves both the file and its timestamp as they were.
				try {
					Util.storeData(activity, GridManager.JSON_VIDEO_LIST,
							json.getString(GridManager.JSON_VIDEO_LIST));
					preferencesEditor.putLong(GridManager.PREFS_VIDEO_LIST_TIMESTAMP,
							System.currentTimeMillis());
				} catch (IOException e) {
				}
			}

			Logger.debug("vgl: has video gallery list = " +
					json.has(GridManager.JSON_VIDEO_LIST));
			// This reads the file as it is on disk, so vgTs shows the value from before this
			// download's commit; it is only logged.
			SharedPreferences tempPrefs = activity.getSharedPreferences(GridManager.PREFS, 0);

			long vgTs = tempPrefs.getLong(GridManager.PREFS_VIDEO_LIST_TIMESTAMP,
					0);
			Logger.debug("vgl: vgTs = " + vgTs);

			// image sharing list
			if (json.has(GridManager.JSON_IMAGE_SHARING_LIST)) {
				preferencesEditor.putString(GridManager.JSON_IMAGE_SHARING_LIST,
						json.getString(GridManager.JSON_IMAGE_SHARING_LIST));
			} else {
				if (settings.contains(GridManager.JSON_IMAGE_SHARING_LIST)) {
					preferencesEditor.remove(GridManager.JSON_IMAGE_SHARING_LIST);
				}
			}

			// video sharing list
			if (json.has(GridManager.JSON_VIDEO_SHARING_LIST)) {
				preferencesEditor.putString(GridManager.JSON_VIDEO_SHARING_LIST,
						json.getString(GridManager.JSON_VIDEO_SHARING_LIST));
			} else {
				if (settings.contains(GridManager.JSON_VIDEO_SHARING_LIST)) {
					preferencesEditor.remove(GridManager.JSON_VIDEO_SHARING_LIST);
				}
			}

			// video sending list
			if (json.has(GridManager.JSON_VIDEO_SENDING_LIST)) {
				preferencesEditor.putString(GridManager.JSON_VIDEO_SENDING_LIST,
						json.getString(GridManager.JSON_VIDEO_SENDING_LIST));
			} else {
				if (settings.contains(GridManager.JSON_VIDEO_SENDING_LIST)) {
					preferencesEditor.remove(GridManager.JSON_VIDEO_SENDING_LIST);
				}
			}

			// link sharing list
			if (json.has(GridManager.JSON_LINK_SHARING_LIST)) {
				preferencesEditor.putString(GridManager.JSON_LINK_SHARING_LIST,
						json.getString(GridManager.JSON_LINK_SHARING_LIST));
			} else {
				if (settings.contains(GridManager.JSON_LINK_SHARING_LIST)) {
					preferencesEditor.remove(GridManager.JSON_LINK_SHARING_LIST);
				}
			}

			// invite sharing list
			if (json.has(GridManager.JSON_INVITE_SHARING_LIST)) {
				preferencesEditor.putString(GridManager.JSON_INVITE_SHARING_LIST,
						json.getString(GridManager.JSON_INVITE_SHARING_LIST));
			} else {
				if (settings.contains(GridManager.JSON_INVITE_SHARING_LIST)) {
					preferencesEditor.remove(GridManager.JSON_INVITE_SHARING_LIST);
				}
			}

			// toilet paper texture link
			if (json.has(JSON_TOILET_PAPER_TEXTURE_LINK)) {
				preferencesEditor.putString(JSON_TOILET_PAPER_TEXTURE_LINK,
						json.getString(JSON_TOILET_PAPER_TEXTURE_LINK));
			} else {
				if (settings.contains(JSON_TOILET_PAPER_TEXTURE_LINK)) {
					preferencesEditor.remove(JSON_TOILET_PAPER_TEXTURE_LINK);
				}
			}

			// info shop and website URLs
			if (json.has(GridManager.JSON_INFO_SHOP_URL)) {
				preferencesEditor.putString(GridManager.JSON_INFO_SHOP_URL,
						json.getString(GridManager.JSON_INFO_SHOP_URL));
			}

			if (json.has(GridManager.JSON_INFO_WEBSITE_URL)) {
				preferencesEditor.putString(GridManager.JSON_INFO_WEBSITE_URL,
						json.getString(GridManager.JSON_INFO_WEBSITE_URL));
			}

			// age screen
			if (json.has(GridManager.JSON_AGE_SCREEN)) {
				preferencesEditor.putBoolean(GridManager.JSON_AGE_SCREEN,
						json.getBoolean(GridManager.JSON_AGE_SCREEN));
			}

			// age screen recording
			if (json.has(JSON_AGE_SCREEN_RECORDING)) {
				preferencesEditor.putBoolean(JSON_AGE_SCREEN_RECORDING,
						json.getBoolean(JSON_AGE_SCREEN_RECORDING));
			}

			if (json.has(JSON_AGE_OPT_IN)) {
				preferencesEditor.putBoolean(JSON_AGE_OPT_IN, json.getBoolean(JSON_AGE_OPT_IN));
			}

			// active event groups
			if (json.has(GridManager.JSON_ACTIVE_EVENT_GROUPS)) {
				preferencesEditor.putString(GridManager.JSON_ACTIVE_EVENT_GROUPS,
						RESTClient
								.JSONArrayOrJSONObjectToJSONArray(json, GridManager.JSON_ACTIVE_EVENT_GROUPS)
								.toString());
			}

			String urlOverride = null;

			if (json.has("e")) {
				JSONObject j = json.getJSONObject("e");

				if (j.has("eU")) {
					urlOverride = j.getString("eU");
				}
			}

			preferencesEditor.putString(JSON_EVENTS_URL_OVERRIDE_PREF, urlOverride);

			if (json.has(ERROR_REPORT)) {
				JSONObject json1 = json.getJSONObject(ERROR_REPORT);

				putStringContainsRemove(settings, preferencesEditor, useApps2,
						json1, SEND_ERROR_REPORT_ENABLED);
				putStringContainsRemove(settings, preferencesEditor, useApps2,
						json1, SEND_ANR_REPORT_ENABLED);
			} else {

				if (settings.contains(SEND_ERROR_REPORT_ENABLED)) {
					preferencesEditor
							.remove(SEND_ERROR_REPORT_ENABLED);
				}

				if (settings.contains(SEND_ANR_REPORT_ENABLED)) {
					preferencesEditor
							.remove(SEND_ANR_REPORT_ENABLED);
				}
			}

			// The user-data editor is committed here, separately from the main editor, and only
			// while the age gate is passed.
			try {
				if (FunNetworks.getAgeGateState(activity)) {
					SharedPreferences settingsFb =
							activity.getSharedPreferences(GridManager.PREFS_FB, 0);
					SharedPreferences.Editor preferencesEditorFb =
							settingsFb.edit();

					if (json.has(GridManager.FB_USER_DATA)) {
						JSONObject json1 =
								json.getJSONObject(GridManager.FB_USER_DATA);

						putStringContainsRemove(settingsFb,
								preferencesEditorFb, useApps2, json1,
								GridManager.FB_USER_DATA_AGE_RANGE);
						putStringContainsRemove(settingsFb,
								preferencesEditorFb, useApps2, json1,
								GridManager.FB_USER_DATA_GENDER);
					} else {

						if (settingsFb.contains(GridManager.FB_USER_DATA_AGE_RANGE)) {
							preferencesEditorFb
									.remove(GridManager.FB_USER_DATA_AGE_RANGE);
						}

						if (settingsFb.contains(GridManager.FB_USER_DATA_GENDER)) {
							preferencesEditorFb
									.remove(GridManager.FB_USER_DATA_GENDER);
						}
					}

					preferencesEditorFb.commit();
				}
			} catch (Exception e) {
				Log.w(TAG, e.getMessage(), e);
			}

			// Clears any preferences entry with this name, since the response is written to data
			// files instead.
			if (settings.contains(FILE_JSON_RESPONSE)) {
				preferencesEditor.remove(FILE_JSON_RESPONSE);
			}
			Util.storeData(activity, FILE_JSON_RESPONSE,
					json.toString());
			Util.storeData(activity, FILE_JSON_RESPONSE_UNITY,
					json.toString());

			// The single commit of all staged values; from here on, readers of PREFS see this
			// download's data.
			preferencesEditor.commit();

			// Must come after the commit: handleUDIDchange writes the previous lastGridDownload
			// and newsTs through its own editor, and committing the main editor afterwards would
			// overwrite them with this download's values.
			if (handleUDIDchange(activity, json, lastGridDownload, newsTs,
					oldIds)) {
				again = true;
			}

			// ======================= WHEEL =======================
			if (json.has(JSON_WHEEL_REWARD_NORMAL)
					&& json.has(JSON_WHEEL_REWARD_PUSH)) {
				SharedPreferences settings2 =
						activity.getSharedPreferences(PREFS_WHEEL, 0);
				SharedPreferences.Editor preferencesEditor2 = settings2.edit();
				preferencesEditor2.putString(JSON_WHEEL_REWARD_NORMAL,
						json.getString(JSON_WHEEL_REWARD_NORMAL));
				preferencesEditor2.putString(JSON_WHEEL_REWARD_PUSH,
						json.getString(JSON_WHEEL_REWARD_PUSH));
				preferencesEditor2.commit();
			}

			// Downloading grid files completed:
			isDownloading = false;

			// Calls GridSetup.downloadFinished on its first run; the retry loop's finally calls it
			// again without effect. It runs even when a retry follows.
			afterDownload.run();

			// =========================================================

			if (!again) {
				bqTracker.onGridLoad();

				// ================ CALLBACKS ================
				if (onGridDownloadedCallback != null) {
					// firstInstall defaults to false when the response lacks it.
					final boolean firstInstall =
							json.optBoolean("firstInstall");
					if (activity instanceof Activity) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// clearing badge manually if needed
								SharedPreferences vgSharedPreferences = activity.getSharedPreferences(
										PREFS, 0);
								String videoGalleryBadgeTimestamp = vgSharedPreferences.getString(PREFS_VIDEO_GALLERY_BADGE_TIMESTAMP,
										"");
								String videoGalleryBadgeShownTimestamp = vgSharedPreferences.
										getString(PREFS_VIDEO_GALLERY_BADGE_SHOWN_TIMESTAMP, "");
								// The badge is cleared only when its shown-timestamp is non-empty
								// and equals its badge-timestamp, e.g. both "42"; an empty
								// shown-timestamp never clears it.
								if (!videoGalleryBadgeShownTimestamp.equals("")
										&& videoGalleryBadgeShownTimestamp.equals(videoGalleryBadgeTimestamp)) {
									vgSharedPreferences.edit().putString(
											PREFS_VIDEO_GALLERY_BADGE, "").commit();
								}

								onGridDownloadedCallback.onGridDownloaded(
										firstInstall, gotPushNotification);
							}
						});
					}
				}

				// ============= BACKGROUND PRELOADING =============
				for (String imgUrl : imgsToDownload) {
					// A cached image is skipped; otherwise the download is tried up to twice.
					if (Util.loadImage(activity, new URL(imgUrl)) == null) {
						if (Util.downloadToFile(activity, new URL(imgUrl)) == null) {
							Util.downloadToFile(activity, new URL(imgUrl));
						}
					}
				}

				if (activity instanceof Activity) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							init(gridSoftView);
						}
					});
				}

				doConnectivityTesting(activity, json);
			}
		} catch (final Exception e1) {
			Log.w(TAG, e1.getMessage(), e1);
			isDownloading = false;
			if (onGridErrorCallback != null && activity instanceof Activity) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onGridErrorCallback.onGridError(e1.getMessage());
					}
				});
			}
		} finally {
			// Unless a retry follows, the grid button is shown and both provider setups run again
			// with shouldReset true, after failures as well as after successes.
			if (!again) {
				if (gridSetup != null) {
					gridSetup.showGridButton();
				}
				setupAdProviders(adProvidersCallback, activity, true);
				setupVideoAdProviders(videoAdProvidersCallback, activity, true);
			}
		}
		return again;
	}

	/**
	 * Runs only when the response contains generatedUdid. It deletes the stored id files in
	 * internal storage and, when an SD card is present, in the external "Android" folder, restores
	 * the pre-download timestamps, recomputes the UDID and sends a forced event with the old pair.
	 * Returns true so that downloadGridData asks for another fetch.
	 */
	private static boolean handleUDIDchange(final Activity context,
			JSONObject json, long lastGridDownload, long newsTs,
			Pair<String, String> oldIds) {
		boolean changed = false;

		// grid requests a UDID change
		if (json.has("generatedUdid")) {

			logEvent(context, "udid-changed");
			logPromoNewsBqEvent(context, "udid-change", null, null);

			// clearing cached UDID
			Util.clearCachedDIDs();

			// remove all old ids
			File folder_internal =
					new File(context.getFilesDir(),
							"data");
			File uid_file_internal =
					new File(folder_internal, ".uid");
			File udid_file_internal =
					new File(folder_internal, ".udid");
			uid_file_internal.delete();
			udid_file_internal.delete();

			if (Util.checkSdCard()) {
				File folder = new File(Environment
						.getExternalStorageDirectory(),
						"Android");
				File uid_file =
						new File(folder, ".uid");
				File udid_file =
						new File(folder, ".udid");
				uid_file.delete();
				udid_file.delete();
			}

			final SharedPreferences settings =
					context.getSharedPreferences(GridManager.PREFS, 0);

			final SharedPreferences.Editor preferencesEditor = settings.edit();

			// Putting back the values from before this download makes the retry send the same
			// timestamps as the first request.
			preferencesEditor.putLong("lastGridDownload", lastGridDownload);
			preferencesEditor.putLong("newsTs", newsTs);

			preferencesEditor.commit();

			FunNetworks.setUDID(Util.getUDID(context));

			BigQueryEvent.Builder bqEvent =
					new BigQueryEvent.Builder("generated-id", "device-id");
			bqEvent.setElapsedTime(getGts(context));
			bqEvent.setP1(oldIds.first);
			bqEvent.setP2(oldIds.second);
			// The old UDID pair goes into p1 and p2 so that the backend can link it to the new id.
			bqTracker.addEvent(bqEvent.build(context), true);
			bqTracker.sendEventsToBackend(true, true);

			changed = true;
		}
		return changed;
	}

	private static boolean putString(
			final SharedPreferences.Editor preferencesEditor,
			boolean useApps2, JSONObject json, String jsonKey) {
		return putString(preferencesEditor, useApps2, json, jsonKey, jsonKey,
				false);
	}

	private static boolean putString(
			final SharedPreferences.Editor preferencesEditor,
			boolean useApps2, JSONObject json, String jsonKey,
			boolean replaceApps2) {
		return putString(preferencesEditor, useApps2, json, jsonKey, jsonKey,
				replaceApps2);
	}

	/**
	 * Returns true only when the key exists and was staged; a JSONException is printed and gives
	 * false, which putStringContainsRemove treats like an absent key.
	 */
	private static boolean putString(
			final SharedPreferences.Editor preferencesEditor,
			boolean useApps2, JSONObject json, String jsonKey,
			String prefsKey, boolean replaceApps2) {
		boolean ret = false;
		boolean has = json.has(jsonKey);
		try {
			if (has) {
				Log.d(TAG,
						"putString(): " + jsonKey + " = "
								+ json.getString(jsonKey));
				if (replaceApps2) {
					preferencesEditor.putString(prefsKey,
							FunNetworks.replaceApps2Maybe(
									json.getString(jsonKey), useApps2));
				} else {
					preferencesEditor.putString(prefsKey,
							json.getString(jsonKey));
				}
				ret = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	private static void putStringContainsRemove(
			final SharedPreferences settings,
			final SharedPreferences.Editor preferencesEditor,
			boolean useApps2, JSONObject json, String key) {
		putStringContainsRemove(settings, preferencesEditor, useApps2, json,
				key, key, false);
	}

	private static void putStringContainsRemove(
			final SharedPreferences settings,
			final SharedPreferences.Editor preferencesEditor,
			boolean useApps2, JSONObject json, String key,
			boolean replaceApps2) {
		putStringContainsRemove(settings, preferencesEditor, useApps2, json,
				key, key, replaceApps2);
	}

	/**
	 * When nothing was written, the key is removed, but only if it is already stored; the check
	 * reads the file on disk, not the pending editor.
	 */
	private static void putStringContainsRemove(
			final SharedPreferences settings,
			final SharedPreferences.Editor preferencesEditor,
			boolean useApps2, JSONObject json, String jsonKey,
			String prefsKey, boolean replaceApps2) {
		if (!putString(preferencesEditor, useApps2, json, jsonKey, prefsKey,
				replaceApps2)) {
			if (settings.contains(prefsKey)) {
				preferencesEditor.remove(prefsKey);
			}
		}
	}

	/**
	 * With reset, it stores the current time and returns false. Without it, it returns true once
	 * 18 hours have passed: shown 10 hours ago gives 36,000,000 < 64,800,000, so false, and a grid
	 * never shown (timestamp 0) gives true.
	 */
	public static boolean showFreeGridAtStartup(Context c, boolean reset) {
		boolean result = false;
		SharedPreferences settings =
				c.getSharedPreferences(GridManager.PREFS, 0);
		if (!reset) {
			result =
					System.currentTimeMillis()
							- settings.getLong("gridShownTimestamp", 0) >= GridManager.GRID_SHOW_INTERVAL_MILLIS;
		} else {
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("gridShownTimestamp", System.currentTimeMillis());
			editor.commit();
		}
		return result;
	}

	/**
	 * Recomputes SHA1 of each stored payload plus the current UDID; a missing or different stored
	 * hash makes the result false. An absent payload passes, so with no packs and no add-ons the
	 * result is true. A changed UDID makes existing hashes fail until a new download rewrites
	 * them.
	 */
	public boolean isGridIntegrityOK() {
		boolean result = true;

		SharedPreferences p =
				activity.getSharedPreferences(GridManager.PREFS, 0);

		String iapuPacks = p.getString(IAPU_PACKS, null);
		String iapuPacksH = p.getString(IAPU_PACKS + "H", null);

		if (iapuPacks != null) {

			String newIapuPacksH =
					Util.SHA1(iapuPacks + Util.getUDID(activity, false));

			if (iapuPacksH == null || !newIapuPacksH.equals(iapuPacksH)) {
				result = false;
			}

		}

		// ADDON LIST
		String addOns = null;
		String addOnsH = null;
		try {
			addOns =
					Util.retrieveData(activity,
							GridManager.JSON_ADDON_LIST);
			addOnsH =
					Util.retrieveData(activity,
							GridManager.JSON_ADDON_LIST + "H");
		} catch (IOException e) {
			Log.e(TAG, "" + e, e);
		}
		if (addOns != null) {

			String newAddOnsH =
					Util.SHA1(addOns + Util.getUDID(activity, false));

			if (addOnsH == null || !newAddOnsH.equals(addOnsH)) {
				result = false;
			}

		}

		return result;
	}

	public OnGridReadyCallback getOnGridReadyCallback() {
		return onGridReadyCallback;
	}

	public void setOnGridReadyCallback(
			OnGridReadyCallback onGridReadyCallback) {
		this.onGridReadyCallback = onGridReadyCallback;
	}

	public void setOnVideoGalleryReadyCallback(
			OnVideoGalleryReadyCallback onVideoGalleryReadyCallback) {
		this.onVideoGalleryReadyCallback = onVideoGalleryReadyCallback;
	}

	public void setOnGridDownloadedCallback(
			OnGridDownloadedCallback onGridDownloadedCallback) {
		this.onGridDownloadedCallback = onGridDownloadedCallback;
	}

	public void setOnGridErrorCallback(
			OnGridErrorCallback onGridErrorCallback) {
		this.onGridErrorCallback = onGridErrorCallback;
	}

	public GridSetup getGridSetup() {
		return gridSetup;
	}

	public VideoGallery getVideoGallery() {
		return videoGallery;
	}

	public static boolean isDownloading() {
		return isDownloading;
	}

	/**
	 * Filled by Util.JSONToObj from the stored response. Only adProvidersRefreshInMinutes is read
	 * in the code shown, and its default of -1 turns the periodic refresh off.
	 */
	public static class JSONResponse implements NonObfuscatable {
		public static class Ad implements NonObfuscatable {
			public float adProvidersRefreshInMinutes = -1;
			public String adListDownloadUrl;
		}

		public JSONResponse.Ad ad = new JSONResponse.Ad();
	}

	public static class PeriodicAdResponse implements NonObfuscatable {
		public List<String> adProviderPriority = new ArrayList<String>();
		public List<String> fullPageAdProviders = new ArrayList<String>();
	}

	public interface OnGridReadyCallback {
		void onGridReady();
	}

	/**
	 * loadingStarted runs on the download thread; onGridDownloaded runs on the UI thread and
	 * receives the push flag as its second argument.
	 */
	public interface OnGridDownloadedCallback {
		void loadingStarted();

		void onGridDownloaded(boolean firstInstall, boolean starting);
	}

	public interface OnVideoGalleryReadyCallback {
		void onVideoGalleryReady();
	}

	/**
	 * isLateConfigUpdate receives the shouldReset value: false before a download, true after one.
	 */
	public static interface AdProvidersCallback {
		void setupAdProviders(String json, boolean isLateConfigUpdate);
	}

	public static interface VideoAdProvidersCallback {
		void setupVideoAdProviders(String json, boolean isLateConfigUpdate);
	}

	/**
	 * Called on the UI thread with the exception message, which may be null.
	 */
	public interface OnGridErrorCallback {
		void onGridError(String errorMessage);
	}

	public String getUpdateUrl(boolean clear) {
		return getUpdateUrl(activity, clear);
	}

	/**
	 * A pending privacy update takes precedence: clear stores "privacyShown" plus the version
	 * (e.g. "privacyShown3") as true, which makes isPrivacyUpdate false from then on. Otherwise it
	 * reads the version-coded update key, and clear removes it, so the next call returns null.
	 */
	public static String getUpdateUrl(Context c, boolean clear) {
		String url;
		SharedPreferences settings =
				c.getSharedPreferences(GridManager.PREFS, 0);

		if (isPrivacyUpdate(c)) {

			if (clear) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(
						"privacyShown"
								+ settings.getString(
										"privacyUpdateVersion", ""), true);
				editor.commit();
			}

			url = settings.getString("privacyUpdateUrl", null);

		} else {
			String key = "updateUrl" + Util.getVersionCode(c);
			url = settings.getString(key, null);

			if (clear) {
				SharedPreferences.Editor preferencesEditor = settings.edit();
				if (settings.contains(key)) {
					preferencesEditor.remove(key);
				}
				preferencesEditor.commit();
			}

		}

		return url;
	}

	/**
	 * Only the exact string "true" counts; a missing key gives false.
	 */
	public static boolean isNineLivesCampaign(final Context context) {
		SharedPreferences settings =
				context.getSharedPreferences(PREFS, 0);
		return settings.getString("rB9L", "false").equals("true");
	}

	/**
	 * A missing key counts as enabled.
	 */
	public static boolean isNewPixelFormatEnabled(final Context context) {
		SharedPreferences settings =
				context.getSharedPreferences(PREFS, 0);
		return settings.getString("nPF",
				"true").equals("true");
	}

	/**
	 * Falls back to "NORMAL" when the grid object had no "bP".
	 */
	public static String getABTestingConfiguration(final Context context) {
		SharedPreferences settings =
				context.getSharedPreferences(PREFS, 0);
		return settings.getString("bP", "NORMAL");
	}

	public static String getUpdateTitle(Context context) {
		SharedPreferences settings =
				context.getSharedPreferences(GridManager.PREFS, 0);
		// During a privacy update the privacy title is returned instead of the regular one.
		return !isPrivacyUpdate(context) ? settings
				.getString("updateTitle", null) : settings.getString(
				"privacyUpdateTitle", null);
	}

	public static String getUpdateAction(Context context) {
		SharedPreferences settings =
				context.getSharedPreferences(GridManager.PREFS, 0);
		// Returns no action while a privacy update is pending.
		return !isPrivacyUpdate(context) ? settings
				.getString("updateAction", null) : null;
	}

	public static String getUpdateIcon(Context context) {
		SharedPreferences settings =
				context.getSharedPreferences(GridManager.PREFS, 0);
		// Returns the fixed value "icon" while a privacy update is pending.
		return !isPrivacyUpdate(context) ? settings
				.getString("updateIcon", null) : "icon";
	}

	/**
	 * True only when all three privacy keys are stored and the privacy notice for that version has
	 * not been marked as shown.
	 */
	public static boolean isPrivacyUpdate(Context context) {
		SharedPreferences settings =
				context.getSharedPreferences(GridManager.PREFS, 0);
		return settings.contains("privacyUpdateVersion")
				&& settings.contains("privacyUpdateTitle")
				&& settings.contains("privacyUpdateUrl")
				&& !settings.getBoolean(
						"privacyShown"
								+ settings
										.getString("privacyUpdateVersion", ""),
						false);
	}

	public static String getGridHtmlUrl(Context activity) {
		SharedPreferences settings =
				activity.getSharedPreferences(GridManager.PREFS, 0);
		return settings.getString("gridHtmlUrl", null);
	}

	public static String getShopHtmlUrl(Context activity) {
		SharedPreferences settings =
				activity.getSharedPreferences(GridManager.PREFS, 0);
		return settings.getString("buttonShopUrl", null);
	}

	/**
	 * Static, so it carries the last id that fell back to "default" from one call to the next.
	 */
	public static String oldId = "default";

	/**
	 * Finds the list whose "name" equals listId and, inside it, the entry whose "id" equals id;
	 * any exception, such as no stored text, gives " ". A missing entry retries id "default" in
	 * the same list, then the remembered oldId in the "default" list, and a missing list retries
	 * the same id in the "default" list. Each recursive call sets listId or id to "default", so
	 * the recursion ends.
	 */
	public static String getPromoSharingText(Activity activity, String listId,
			String id, Object... params) {

		String fallback = " ";
		SharedPreferences settings =
				activity.getSharedPreferences(GridManager.PREFS, 0);
		try {
			JSONObject list =
					RESTClient.findJSONObjectWithId(new JSONArray(settings
							.getString(SHARING_PROMO_TEXT, null)), "name",
							listId);

			if (list != null) {
				JSONObject element =
						RESTClient.findJSONObjectWithId(RESTClient
								.JSONArrayOrJSONObjectToJSONArray(list, "list"),
								"id", id);

				if (element != null) {

					String s = element.getString("text");

					// The text is formatted only when the count of "%s" equals params.length; for
					// "Hi %s and %s", split with -1 gives 3 parts, so exactly 2 params are needed,
					// and any other count leaves the fallback " ".
					if (s.contains("%s")) {
						if (params != null && params.length > 0
								&& s.split("%s", -1).length - 1 == params.length) {
							fallback = String.format(s, params);
						}
					} else {
						fallback = s;
					}

				} else {

					if (!id.equals("default")) {
						oldId = id;
						fallback =
								getPromoSharingText(activity, listId, "default", params);
					} else if (!oldId.equals("default")) {

						if (!listId.equals("default")) {
							fallback =
									getPromoSharingText(activity, "default", oldId, params);
						}

					}

				}

			} else {

				if (!listId.equals("default")) {
					fallback =
							getPromoSharingText(activity, "default", id, params);
				}

			}

		} catch (Exception e) {
		}

		return fallback;

	}

	// ================== AD LIST REFRESH ==================

	private static ExecutorService periodicAdListFetchPool =
			Executors.newFixedThreadPool(1);

	/**
	 * Per instance, with one thread, so one manager's grid downloads never overlap each other.
	 */
	private ExecutorService gridFetchPool = Executors.newFixedThreadPool(1);

	public static void periodicAdListDownloadMaybe(final Runnable r,
			final Activity ctx) {
		periodicAdListDownloadMaybe(r, ctx, false);
	}

	/**
	 * Uses the stored response's refresh interval (force sets it to 0; negative returns). If the
	 * stored response or the stored ad list is newer than the interval, e.g. 30 minutes =
	 * 1,800,000 ms, nothing is fetched. Otherwise it rewrites the grid URL to the ad providers
	 * path, GETs it, stores the result and runs r on the pool thread. Every exception is
	 * swallowed, including a missing stored response.
	 */
	public static void periodicAdListDownloadMaybe(final Runnable r,
			final Activity ctx, final boolean force) {
		try {
			final JSONResponse jsonResponse =
					Util.JSONToObj(ctx, FILE_JSON_RESPONSE,
							GridManager.JSONResponse.class);
			Logger.debug("==1010==", "adProvidersRefreshInMinutes = "
					+ jsonResponse.ad.adProvidersRefreshInMinutes);
			if (force) {
				jsonResponse.ad.adProvidersRefreshInMinutes = 0;
			}

			if (jsonResponse.ad.adProvidersRefreshInMinutes < 0) {
				return;
			}

			final long now = System.currentTimeMillis();
			long gridLastModified =
					Util.lastModifiedData(ctx, FILE_JSON_RESPONSE);

			// The interval is a float in minutes, so minutes * 60 * 1000 gives milliseconds for
			// the comparison.
			if (now - gridLastModified < jsonResponse.ad.adProvidersRefreshInMinutes * 60 * 1000) {
				Logger.debug("==1010==", "grid still fresh");
			} else {

				periodicAdListFetchPool.execute(new Runnable() {
					@Override
					public void run() {
						Logger.debug("==1010==", "fetching ad list");
						// Checked again on the pool thread, so queued calls skip the fetch when an
						// earlier one has just stored a fresh list.
						long periodicLastModified =
								Util.lastModifiedData(ctx,
										"periodicAdResponse");

						if (now - periodicLastModified < jsonResponse.ad.adProvidersRefreshInMinutes * 60 * 1000) {
							Logger.debug("==1010==", "periodic still fresh");
						} else {
							SharedPreferences settings =
									ctx.getSharedPreferences(GridManager.PREFS, 0);
							long lastGridDownload =
									settings.getLong("lastGridDownload", 0);
							long newsTs = settings.getLong("newsTs", 0);
							boolean useApps2 = FunNetworks.getUseApps2(ctx);

							String url;

							url =
									FunNetworks.getGridUrl(lastGridDownload,
											newsTs, useApps2, ctx, false,
											false, null);
							Logger.debug("==1010==", "+ url = " + url);

							// Both the v2 and the v3 talkingFriends paths map to the same ad
							// providers v2 path; any other URL is left unchanged.
							url =
									url.replace(
											"/rest/talkingFriends/v2/",
											"/rest/ads/providers/v2/")
											.replace(
													"/rest/talkingFriends/v3/",
													"/rest/ads/providers/v2/");

							Logger.debug("==1010==", "- url = " + url);

							JSONObject json;
							try {
								json =
										RESTClient.getJSONObject(url, null,
												false,
												FunNetworks.getUserAgent(),
												new StringBuilder(), false);
								if (json != null) {
									Logger.debug("==1010==", "content = "
											+ json);
									Util.storeData(ctx,
											"periodicAdResponse",
											json.toString());
									r.run();
								}
							} catch (Exception e) {
								Logger.debug("==1010==", "" + e, e);
							}
						}
					}
				});
			}
		} catch (Exception e) {
		}
	}

	public static BigQueryTracker getBigQueryTracker() {
		return bqTracker;
	}

	public static void setBigQueryTracker(BigQueryTracker bigQueryTracker) {
		GridManager.bqTracker = bigQueryTracker;
	}

	/**
	 * A stored -1 leaves the cache null, so every call reads preferences again until a response
	 * supplies gts.
	 */
	public static Long getGts(Context context) {
		if (gts != null) {
			return gts;
		} else {
			SharedPreferences settings =
					context.getSharedPreferences(PREFS, 0);
			setGts(settings.getLong(PREFS_JSON_GTS, -1));
			return gts;
		}
	}

	private static void setGts(Long gts) {
		// Negative values become null, which getGts treats as not known.
		GridManager.gts = (gts.longValue() < 0 ? null : gts);
	}

	private static void logPromoNewsBqEvent(final Context context,
			String eid, String p2, Long p4) {
		logPromoNewsBqEvent(context, eid, p2, p4, false, false, false);
	}

	/**
	 * Does nothing when FunNetworks.plv is null, and throws when no tracker is set. p2 holds an
	 * error text and p4 the apps2 flag (0 or 1); the force flags pass on to addEvent and
	 * sendEventsToBackend.
	 */
	private static void logPromoNewsBqEvent(final Context context,
			String eid, String p2, Long p4, boolean forceAdd,
			boolean forceNotEnough, boolean forceNoGrid) {
		if (FunNetworks.plv == null) {
			Logger.debug("BigQuery", "Not adding event"
					+ " since this app is not using the new grid: gId = "
					+ BQ_EVENT_GID_PROMO_NEWS + ", eId = " + eid);
			return;
		}
		if (bqTracker == null) {
			throw new NullPointerException(
					"bqTracker not set!"
							+ " Set bqTracker via GridManager.setBigQueryTracker()"
							+ " before doing anything with GridManager!");
		}
		BigQueryEvent.Builder bqEvent =
				new BigQueryEvent.Builder(BQ_EVENT_GID_PROMO_NEWS, eid);
		bqEvent.setElapsedTime(getGts(context));
		bqEvent.setP2(p2);
		bqEvent.setP4(p4);
		bqTracker.addEvent(bqEvent.build(context), forceAdd);
		bqTracker.sendEventsToBackend(forceNotEnough, forceNoGrid);
	}

	/**
	 * When the response has a non-empty cT.us array, a background thread requests each URL in turn
	 * and records its URL, result and time, then sends all results as one "connectivity" event.
	 * Errors while reading the JSON are only printed.
	 */
	private static void doConnectivityTesting(final Context context,
			JSONObject json) {
		try {
			if (json.has("cT")) {
				JSONObject cT = json.getJSONObject("cT");
				if (cT.has("us")) {
					final JSONArray urls = cT.getJSONArray("us");

					if (urls.length() != 0) {
						new Thread() {
							@Override
							public void run() {
								JSONArray results = new JSONArray();
								for (int i = 0; i < urls.length(); i++) {
									String url = null;
									try {
										url = urls.getString(i);
									} catch (Exception e) {
									}
									long start = System.currentTimeMillis();
									String r = null;
									try {
										StringBuilder sb = new StringBuilder();
										String response =
												RESTClient.getString(url, null,
														false,
														FunNetworks.getUserAgent(),
														sb, false, null, true);
										// r is "OK" for a non-null response, otherwise the error
										// text RESTClient wrote into sb, or the exception message.
										if (response != null) {
											r = "OK";
										} else {
											r = sb.toString();
										}

									} catch (Exception e) {
										r = e.getMessage();
									}
									// Measured in milliseconds around the request, e.g. a reply
									// after 250 ms gives {"u":..., "r":"OK", "rT":250}.
									long rT = System.currentTimeMillis() - start;

									JSONObject result = new JSONObject();
									try {
										result.put("u", url);
										result.put("r", r);
										result.put("rT", rT);
									} catch (Exception e) {
										e.printStackTrace();
									}

									results.put(result);
								}

								BigQueryEvent.Builder bqEvent =
										new BigQueryEvent.Builder("connectivity",
												"connectivity");
								bqEvent.setCustomData(results.toString());
								bqTracker.addEvent(bqEvent.build(context));
								bqTracker.sendEventsToBackend(true);

							}
						}.start();

					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The object passed in is kept by reference, so later changes by the caller show up in later
	 * request bodies; null resets it to an empty object.
	 */
	public static void setCustomPostJSON(JSONObject customPostJSON) {
		if (customPostJSON != null) {
			GridManager.customPostJSON = customPostJSON;
		} else {
			GridManager.customPostJSON = new JSONObject();
		}
	}

	/**
	 * Builds a short trace for the error event: the frame just before the first com.ixtenix frame,
	 * every com.ixtenix frame, and the frame after the last one. When no such frame exists, it
	 * returns only the second frame, or nothing if the trace has fewer than two frames.
	 */
	private static String getGridParseError(Exception e) {
		String msg = "";
		StackTraceElement[] trace = e.getStackTrace();
		// Holds the index of the last matching frame, e.g. for frames [a, b, app1, app2, c] the
		// result lists b, app1, app2 and c.
		int o7TraceElement = 0;

		try {
			for (int i = 0; i < trace.length; i++) {
				if (trace[i].toString().startsWith("com.ixtenix")) {
					if (o7TraceElement == 0) {
						if (o7TraceElement < i) {
							msg += "\n " + trace[i - 1].toString();
						}
					}
					o7TraceElement = i;
					msg += "\n " + trace[i].toString();
				}
			}
			if (o7TraceElement + 1 < trace.length) {
				msg += "\n " + trace[o7TraceElement + 1].toString();
			}
		} catch (Exception ex) {
			msg = " Error stripping stack trace: " + ex.toString();
		}
		return msg;
	}
}
