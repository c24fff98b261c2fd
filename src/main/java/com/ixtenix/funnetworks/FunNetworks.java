package com.ixtenix.funnetworks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.ixtenix.engine.EngineApplication;
import com.ixtenix.funnetworks.util.Util;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The library's backend configuration: the URLs of the game backend, the apps2 alternate host,
 * the dev-backend marker, and the identity (user agent, UDID, package, version) sent with every
 * request.
 *
 * <p>Every backend URL passes through {@link #replaceApps2Maybe}. With {@link #setBackendBaseUrl}
 * set, the scheme and host of each URL of the game backend's own hosts are replaced by that base
 * (for example a local backend on loopback); paths and query strings stay as built, and every
 * other value passes through unchanged. Without it the code's own hosts are used.
 */
public class FunNetworks {

	/**
	 * Appended to the user agent.
	 */
	public static String LIBRARY_VERSION = "";
	/** Promo library version; null when the app does not use the new grid. */
	public static String plv;

	/**
	 * These host names are also matched as plain text by the apps2 swap and the host rewrite.
	 */
	private static final String APPS_HOST = "apps.example";
	private static final String APPS2_HOST = "apps2.example";
	private static final String GRID_PATH = "/rest/talkingFriends/v3/grid/android";
	/** The game backend's own hosts, as the code names them. */
	private static final List<String> BACKEND_HOSTS = Arrays.asList(APPS_HOST, APPS2_HOST,
			"apps.errors.example", "apps.push-backend.example");
	private static final String DEV_SUFFIX = "-devel";
	private static final String AGE_GATE_PREFS = "com.ixtenix.agegate";

	/**
	 * Null keeps the code's own hosts.
	 */
	private static String backendBaseUrl;
	private static String build = "";
	private static boolean flurryEnabled;
	private static boolean useUid;
	private static boolean videoSharingGallery = true;
	private static boolean iapu;
	private static String udid;

	/** Points every backend URL at this base ("scheme://host[:port]"); null keeps the code's hosts. */
	public static void setBackendBaseUrl(String baseUrl) {
		backendBaseUrl = baseUrl;
	}

	public static void setBuild(String buildName) {
		build = buildName;
	}

	public static void flurryEnabled(boolean enabled) {
		flurryEnabled = enabled;
	}

	static boolean isFlurryEnabled() {
		return flurryEnabled;
	}

	private static Context context() {
		return EngineApplication.getAppContext();
	}

	// ---------------------------------------------------------------- identity

	public static String getPackageName() {
		return context().getPackageName();
	}

	public static String getVersion() {
		return Util.getVersionName(context());
	}

	public static String getUserAgent() {
		return getPackageName() + "/" + getVersion() + " (Android " + Build.VERSION.RELEASE + "; "
				+ Build.MODEL + ") " + build + "/" + LIBRARY_VERSION;
	}

	public static synchronized String getUDID() {
		// Loaded once and cached; setUDID replaces the cached value, and null makes the next call
		// load it again.
		if (udid == null) {
			udid = Util.getUDID(context());
		}
		return udid;
	}

	public static synchronized void setUDID(String newUdid) {
		udid = newUdid;
	}

	/** Whether requests identify the user by uid rather than udid. */
	public static boolean getUseUid() {
		return useUid;
	}

	public static boolean getIapu() {
		return iapu;
	}

	public static boolean isVideoSharingGallery() {
		return videoSharingGallery;
	}

	public static boolean getAgeGateState(Context context) {
		// Mode 0 is MODE_PRIVATE.
		return context.getSharedPreferences(AGE_GATE_PREFS, 0).getBoolean("ageGatePassed", false);
	}

	/** Negative when unknown. */
	public static int getAgeGateYearOfBirth(Context context) {
		// -1 when no year has been stored.
		return context.getSharedPreferences(AGE_GATE_PREFS, 0).getInt("ageGateYearOfBirth", -1);
	}

	public static String getContainerDebugInfo(Context context) {
		return "Container: " + getPackageName() + " " + getVersion() + " lib " + LIBRARY_VERSION + " build " + build
				+ "\nbackend: " + getGridURLPrefix() + "\nudid: " + getUDID();
	}

	// ---------------------------------------------------------------- apps2 and dev backend

	public static boolean getUseApps2(Context context) {
		return prefs(context).getBoolean("useApps2", false);
	}

	public static void setUseApps2(Context context, boolean useApps2) {
		// commit writes before returning, so a read made right after sees the new value.
		prefs(context).edit().putBoolean("useApps2", useApps2).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
	}

	/** The file whose presence switches the app to the dev backend. */
	public static File getDevBackendMarker() {
		return new File(Util.getExternalFilesDir(context()), "devBackend");
	}

	/** The dev backend's form of a URL: its first path segment gets the "-devel" suffix. */
	public static String devMarkerReplaceUrl(String url) {
		int hostStart = url.indexOf("://");
		// Without a scheme the search starts at 0, so "apps.example/rest/x" also works.
		int pathStart = url.indexOf('/', hostStart < 0 ? 0 : hostStart + 3);
		if (pathStart < 0) {
			return url;
		}
		int segmentEnd = url.indexOf('/', pathStart + 1);
		// A path with a single segment, such as ".../rest", is left alone. An existing suffix is
		// left alone too, so calling this again changes nothing.
		if (segmentEnd < 0 || url.substring(pathStart, segmentEnd).endsWith(DEV_SUFFIX)) {
			return url;
		}
		return url.substring(0, segmentEnd) + DEV_SUFFIX + url.substring(segmentEnd);
	}

	public static String replaceApps2Maybe(String url, Context context) {
		return replaceApps2Maybe(url, getUseApps2(context));
	}

	/**
	 * Switches the apps host to the apps2 host when useApps2 is set; then, with a backend base
	 * set, replaces the scheme and host (or a bare host) of the backend's own hosts with it.
	 */
	public static String replaceApps2Maybe(String url, boolean useApps2) {
		if (useApps2) {
			// Every occurrence is replaced, including any in the path or query.
			url = url.replace(APPS_HOST, APPS2_HOST);
		}
		if (backendBaseUrl == null) {
			return url;
		}
		int hostStart = url.indexOf("://");
		if (hostStart < 0) {
			// a bare host, as used for an authority
			return BACKEND_HOSTS.contains(url) ? Uri.parse(backendBaseUrl).getEncodedAuthority() : url;
		}
		int pathStart = url.indexOf('/', hostStart + 3);
		// The host must match exactly, so a URL with a port or user info passes through unchanged.
		if (!BACKEND_HOSTS.contains(url.substring(hostStart + 3, pathStart < 0 ? url.length() : pathStart))) {
			return url;
		}
		return backendBaseUrl + (pathStart < 0 ? "" : url.substring(pathStart));
	}

	// ---------------------------------------------------------------- URLs

	/** The grid endpoint without its query; the text after its last '/' names the platform. */
	public static String getGridURLPrefix() {
		String url = "https://" + APPS_HOST + GRID_PATH;
		if (getDevBackendMarker().exists()) {
			// The -devel suffix goes in before the host rewrite, which keeps the path unchanged.
			url = devMarkerReplaceUrl(url);
		}
		// No apps2 swap here; getGridUrl applies it. With a base set, the prefix already points at
		// the base, so the later swap finds nothing to replace.
		return replaceApps2Maybe(url, false);
	}

	public static String getGridUrl(long lastGridDownload, long newsTs, boolean useApps2, Context context,
			boolean gotPush, boolean unityGrid, String pid) {
		Uri.Builder query = new Uri.Builder()
				.appendQueryParameter("appId", getPackageName())
				.appendQueryParameter("appVersion", getVersion())
				.appendQueryParameter(getUseUid() ? "uid" : "udid", Util.getUDID(context))
				.appendQueryParameter("lc", Util.getO7LanguageCodeParam())
				.appendQueryParameter("lgd", String.valueOf(lastGridDownload))
				.appendQueryParameter("nts", String.valueOf(newsTs))
				.appendQueryParameter("push", String.valueOf(gotPush))
				.appendQueryParameter("ut", String.valueOf(prefs(context).getLong("ut", 0)));
		if (unityGrid) {
			query.appendQueryParameter("unity", "true");
		}
		if (pid != null) {
			query.appendQueryParameter("pid", pid);
		}
		// A builder with only a query gives "?appId=...&...", with the values encoded.
		return replaceApps2Maybe(getGridURLPrefix(), useApps2) + query.build().toString();
	}

	/** Answers "v1" when the regular apps host works again. */
	public static String getAppsPingUrl(Context context) {
		// Always the regular apps host, never apps2, since this checks whether that host works
		// again.
		return replaceApps2Maybe("https://" + APPS_HOST + "/rest/ping", false);
	}

	public static String getRateUrl(boolean useApps2, int stars) {
		return replaceApps2Maybe("https://" + APPS_HOST + "/rest/talkingFriends/v1/rate/"
				+ getPackageName() + "/" + getUDID() + "/" + stars, useApps2);
	}

	public static String getNewVideoGalleryUrl(Activity activity, boolean useApps2, long lastTimestamp) {
		return replaceApps2Maybe("https://" + APPS_HOST + "/rest/talkingFriends/v1/video-gallery/"
				+ getPackageName() + "?ts=" + lastTimestamp + "&udid=" + Util.getUDID(activity, false), useApps2);
	}
}
