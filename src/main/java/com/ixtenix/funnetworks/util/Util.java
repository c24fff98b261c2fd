/*
 * Keeps per-install ids in files under filesDir/data and in the shared "prefs" file, stores and
 * reads named UTF-8 data files in that same folder, and maps them to objects through one shared
 * Gson. It also offers hashing, network, package, image cache, thread and UI helpers. The id path
 * runs from getUDID to prefs, then readFile, then obtainMarshmallowUDID and SHA1, then writeFile,
 * and the results sit in two static fields that change only under the class lock. Images share one
 * cache file per URL, named by the URL's SHA-1, so loadImage finds only what downloadToFile has
 * already stored.
 */
package com.ixtenix.funnetworks.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Static helpers shared by the library: device ids, named data files, JSON mapping, hashing,
 * connectivity, threads and small UI helpers.
 */
public class Util {
	private static final String TAG = Util.class.getSimpleName();

	/** The prefs file that the grid writes and the library reads. */
	private static final String PREFS = "prefs";
	/**
	 * Subfolder of filesDir that holds both the id files and every named data file; dataFile and
	 * getUDID build the same path from it.
	 */
	private static final String DATA_DIR = "data";

	/**
	 * One Gson instance serves every JSON call; Gson instances can be used from several threads at
	 * once.
	 */
	private static final Gson gson = new Gson();

	/**
	 * Both caches are read and written only inside synchronized methods. Null sends the next
	 * getUDID back to prefs and files.
	 */
	private static String cachedUdid;
	private static String cachedUid;

	// ---------------------------------------------------------------- device ids

	/** The id the backend knows this install by: the uid when FunNetworks uses uids, else the udid. */
	public static String getUDID(Context context) {
		// The uid-or-udid choice is asked of FunNetworks on every call and is not cached here.
		return getUDID(context, com.ixtenix.funnetworks.FunNetworks.getUseUid());
	}

	/**
	 * The udid (uid false) or the uid derived from it (uid true). Both are generated once, kept in
	 * filesDir/data/.udid and .uid and cached; an id the grid generated ("generatedUdid" /
	 * "generatedUid" in prefs) takes the place of a stored one once the cache was cleared.
	 */
	public static synchronized String getUDID(Context context, boolean uid) {
		// Each id has its own cache, so asking for the uid after the udid still goes through the
		// lookup below.
		if (uid && cachedUid != null) {
			return cachedUid;
		}
		if (!uid && cachedUdid != null) {
			return cachedUdid;
		}
		File folder = new File(context.getFilesDir(), DATA_DIR);
		File file = new File(folder, uid ? ".uid" : ".udid");
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// An id from prefs wins over the file when it is non-empty; an empty string counts as
		// missing.
		String id = prefs.getString(uid ? "generatedUid" : "generatedUdid", null);
		if (id == null || id.length() == 0) {
			// readFile returns the trimmed text, or null when the file is absent or unreadable.
			id = readFile(file);
		}
		if (id == null || id.length() == 0) {
			// The uid is derived from the udid, so this nested call first resolves, stores and
			// caches the udid. Java locks are reentrant, so the nested synchronized call runs
			// under the lock already held.
			id = uid ? UserIdConverter.udidToUid(getUDID(context, false), context)
					: obtainMarshmallowUDID(context);
		}
		// The id is written back even when it came from prefs or the file, so a successful write
		// leaves the file matching the cache. A failed write only logs, and the id is still
		// returned.
		writeFile(folder, file, id);
		if (uid) {
			cachedUid = id;
		} else {
			cachedUdid = id;
		}
		return id;
	}

	/** Forgets the cached ids, so the next getUDID reads them again. */
	public static synchronized void clearCachedDIDs() {
		// Files and prefs are left as they are; only the next lookup starts again from prefs.
		cachedUdid = null;
		cachedUid = null;
	}

	/** A hex device id from ANDROID_ID, or a random one where that is missing. */
	public static String obtainMarshmallowUDID(Context context) {
		// ANDROID_ID can be null or empty, and a random UUID is then hashed instead, so that id
		// can't be rebuilt once the stored files are gone.
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null || androidId.length() == 0) {
			androidId = UUID.randomUUID().toString();
		}
		// Appending the package name gives a different hash for each app on the same device; the
		// result is 40 lower-case hex characters.
		return SHA1(androidId + context.getPackageName());
	}

	public static boolean hasReadPhoneStatePermission(Context context) {
		return context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
				== PackageManager.PERMISSION_GRANTED;
	}

	/** A token for this install, generated once and kept in prefs. */
	public static String getAppToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = prefs.getString("appToken", null);
		// Only a missing key makes a new token. apply() saves in the background while the new
		// token is returned at once.
		if (token == null) {
			token = UUID.randomUUID().toString();
			prefs.edit().putString("appToken", token).apply();
		}
		return token;
	}

	// ---------------------------------------------------------------- named data files

	private static File dataFile(Context context, String name) {
		// The name is used as given, so a name with slashes points into subfolders of
		// filesDir/data.
		return new File(new File(context.getFilesDir(), DATA_DIR), name);
	}

	public static void storeData(Context context, String name, String data) throws IOException {
		File file = dataFile(context, name);
		// Creates filesDir/data on first use; opening the stream replaces any old content of the
		// file.
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public static String retrieveData(Context context, String name) throws IOException {
		// A missing file throws FileNotFoundException, which is an IOException; haveData tells
		// beforehand.
		InputStream in = new FileInputStream(dataFile(context, name));
		try {
			return new String(readAll(in), "UTF-8");
		} finally {
			in.close();
		}
	}

	/** Modification time of the named data file, 0 when there is none. */
	public static long lastModifiedData(Context context, String name) {
		return dataFile(context, name).lastModified();
	}

	public static boolean haveData(Context context, String name) {
		return dataFile(context, name).exists();
	}

	public static File getExternalFilesDir(Context context) {
		// Returns null when external storage is unavailable, and the internal filesDir is used
		// instead.
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		dir.mkdirs();
		return dir;
	}

	public static boolean checkSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void deleteRecursive(File file) {
		// Children are deleted first because File.delete fails on a non-empty folder. listFiles
		// returns null on an I/O error, and then only the delete below is tried.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteRecursive(child);
				}
			}
		}
		// The result is not checked, so a failed delete goes unnoticed.
		file.delete();
	}

	/** Zips the files into zipFile, each under its own name; false when any of them fails. */
	public static boolean zipFiles(String[] files, String zipFile) {
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
			try {
				// Entries are flat, named only by the file name. Two inputs with the same name
				// make ZipOutputStream throw a ZipException, which is an IOException, and the
				// method returns false.
				for (String path : files) {
					File file = new File(path);
					out.putNextEntry(new ZipEntry(file.getName()));
					InputStream in = new FileInputStream(file);
					try {
						// Each file is read fully into memory before it goes into its entry.
						out.write(readAll(in));
					} finally {
						in.close();
					}
					out.closeEntry();
				}
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			Logger.error(TAG, "zipFiles failed", e);
			return false;
		}
	}

	/** Drops ".." segments and leading slashes, so an entry can't leave the folder it goes to. */
	public static String sanitizeZipEntryName(String name) {
		// Backslashes become slashes first so that both separators are caught; "..\\..\\a" turns
		// into "../../a" and then into "a".
		String clean = name.replace('\\', '/');
		// Repeated because one removal can join pieces into a new "../": "....//a" becomes "../a"
		// after one pass and "a" after the next.
		while (clean.contains("../")) {
			clean = clean.replace("../", "");
		}
		// Any ".." left over is dropped as well, so "a/.." becomes "a/" and "x..y" becomes "xy".
		clean = clean.replace("..", "");
		// Example: "/../etc" becomes "/etc" after the steps above and "etc" here.
		while (clean.startsWith("/")) {
			clean = clean.substring(1);
		}
		return clean;
	}

	// ---------------------------------------------------------------- JSON

	public static <T> T JSONToObj(Context context, String name, Class<T> type) throws IOException {
		// An IOException from retrieveData, such as a missing file, passes through unchanged.
		return JSONStringToObj(retrieveData(context, name), type);
	}

	public static <T> T JSONStringToObj(String json, Class<T> type) throws IOException {
		try {
			// Gson returns null for null input instead of throwing.
			return gson.fromJson(json, type);
		} catch (JsonParseException e) {
			// Malformed JSON is rethrown as IOException, so callers handle read and parse errors
			// in one catch.
			throw new IOException(e);
		}
	}

	public static String ObjToJSONString(Object object) {
		return gson.toJson(object);
	}

	// ---------------------------------------------------------------- hashing

	public static String SHA1(String text) {
		try {
			// Every Java platform must provide SHA-1 and UTF-8, so the catch only wraps unexpected
			// failures as an unchecked exception.
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			return convToHex(md.digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lower-case hex. */
	public static String convToHex(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// High nibble first, then low. Masking with 0xf drops the sign extension of negative
			// bytes, so byte -1 (0xff) gives "ff".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- app and device

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Empty when this package can't be looked up.
			return "";
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Zero when this package can't be looked up.
			return 0;
		}
	}

	public static SharedPreferences getAppSharedPreferences(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Opens the same "prefs" file as getAppSharedPreferences, so values written through one are
	 * seen through the other.
	 */
	public static SharedPreferences getGridSharedPreferences(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** False once the user opted out of analytics ("analyticsOptOut" in prefs). */
	public static boolean canTrackAnalytics(Context context) {
		// A missing key means not opted out, so tracking is allowed until the flag is set.
		return !getAppSharedPreferences(context).getBoolean("analyticsOptOut", false);
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and a null manager is
		// treated the same way.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Only a connected wifi network counts; ethernet and mobile both give false here.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isPhoneRooted() {
		// Looks only for a su binary in these three places.
		String[] paths = { "/system/bin/su", "/system/xbin/su", "/sbin/su" };
		for (String path : paths) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	public static String getCountryCode(Context context) {
		String country = context.getResources().getConfiguration().locale.getCountry();
		// Lower-cases the country of the app's configured locale, so "US" becomes "us"; a locale
		// without a country gives "".
		return country == null ? "" : country.toLowerCase(Locale.US);
	}

	public static String getO7LanguageCodeParam() {
		Locale locale = Locale.getDefault();
		// Language and country joined by an underscore, as in "en_US", or just "en" when the
		// default locale has no country.
		return locale.getLanguage() + (locale.getCountry().length() > 0 ? "_" + locale.getCountry() : "");
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// A package that is not installed throws NameNotFoundException, which is the false
			// case.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** True when the package is installed and signed with the same key as this app. */
	public static boolean isO7SignedApp(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		// checkSignatures compares the signing certificates of both packages, and only
		// SIGNATURE_MATCH counts.
		return isAppInstalled(context, packageName)
				&& pm.checkSignatures(context.getPackageName(), packageName) == PackageManager.SIGNATURE_MATCH;
	}

	/** The installed apps from this app's publisher (same first two package segments). */
	public static JSONArray getIasJSONArray(Activity activity) {
		JSONArray apps = new JSONArray();
		String own = activity.getPackageName();
		String[] parts = own.split("\\.");
		// "com.example.game" gives the prefix "com.example.". A name with no dot is matched whole
		// as the prefix. This app's own package is listed as well.
		String prefix = parts.length >= 2 ? parts[0] + "." + parts[1] + "." : own;
		for (ApplicationInfo info : activity.getPackageManager().getInstalledApplications(0)) {
			if (info.packageName.startsWith(prefix)) {
				apps.put(info.packageName);
			}
		}
		return apps;
	}

	/** The install referrer kept in prefs ("referrer"), or "". */
	public static String getReferrer(Activity activity) {
		return getAppSharedPreferences(activity).getString("referrer", "");
	}

	// ---------------------------------------------------------------- images

	private static File imageCacheFile(Context context, URL url) {
		// The file name is the SHA-1 of the URL text, so the same URL always maps to the same file
		// under cacheDir/images.
		return new File(new File(context.getCacheDir(), "images"), SHA1(url.toString()));
	}

	/** The cached image for the URL, or null when it was not downloaded. */
	public static Bitmap loadImage(Context context, URL url) {
		File file = imageCacheFile(context, url);
		// decodeFile also returns null when the file is not a decodable image.
		return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	/** Downloads the URL into the image cache; the file, or null on failure. */
	public static File downloadToFile(Context context, URL url) {
		File file = imageCacheFile(context, url);
		file.getParentFile().mkdirs();
		try {
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			try {
				// Any final status other than 200 gives null before the file is opened, so an
				// older cached file stays as it was.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					// The file was already opened and truncated above, so a failed read leaves it
					// empty or partly written until the catch deletes it.
					out.write(readAll(in));
				} finally {
					out.close();
					in.close();
				}
				return file;
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			Logger.warning(TAG, "download failed: " + url + " " + e);
			// Removes the partial file so that a later loadImage does not decode it.
			file.delete();
			return null;
		}
	}

	/** Null when the asset can't be read as a font. */
	public static Typeface loadCustomFont(String assetPath, AssetManager assets) {
		try {
			// createFromAsset throws a RuntimeException for a missing or unreadable font asset,
			// and that becomes null.
			return Typeface.createFromAsset(assets, assetPath);
		} catch (RuntimeException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- threads

	public static boolean isUiThread() {
		// A thread without a looper gets null from myLooper and so counts as not the UI thread.
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public static void ensureUiThread() {
		// Throws rather than logs, so a call on the wrong thread fails at once.
		if (!isUiThread()) {
			throw new IllegalStateException("Must be called on the UI thread");
		}
	}

	public static void ensureNotUiThread() {
		if (isUiThread()) {
			throw new IllegalStateException("Must not be called on the UI thread");
		}
	}

	// ---------------------------------------------------------------- UI

	public static float convertDpToPx(DisplayMetrics metrics, int dp) {
		// Scales by the screen density: 10 dp at density 2.0 gives 20.0 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}

	public static int dpToPx(Context context, int dp) {
		// Rounded to the nearest pixel: 3 dp at density 1.5 is 4.5, which rounds to 5.
		return Math.round(convertDpToPx(context.getResources().getDisplayMetrics(), dp));
	}

	public static void hideSoftKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Does nothing when the input service or the view is missing.
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void enableImmersiveMode(Activity activity) {
		// The LAYOUT flags lay the content out behind the hidden bars, and IMMERSIVE_STICKY hides
		// the bars again after a swipe has shown them.
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * A plain message dialog; a title of -1 shows none. With finishOnClose the activity finishes
	 * when the dialog goes away.
	 */
	public static void showDialog(final Activity activity, int titleId, int messageId, final boolean finishOnClose) {
		// The OK button gets a null listener; a click still dismisses the dialog, which reaches
		// the dismiss listener below.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(messageId)
				.setPositiveButton(android.R.string.ok, null);
		if (titleId != -1) {
			builder.setTitle(titleId);
		}
		AlertDialog dialog = builder.create();
		// A dismiss listener rather than a button listener, so the activity also finishes when
		// back or an outside touch closes the dialog.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (finishOnClose) {
					activity.finish();
				}
			}
		});
		dialog.show();
	}

	// ---------------------------------------------------------------- io

	private static byte[] readAll(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// Reads 8 KB chunks until read returns -1 at the end of the stream; the whole content ends
		// up in memory.
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static String readFile(File file) {
		if (!file.exists()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				// Trimmed so that a trailing newline or spaces in an id file do not become part of
				// the id.
				return new String(readAll(in), "UTF-8").trim();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static void writeFile(File folder, File file, String text) {
		try {
			// Creates filesDir/data on first store; the old content of the file is replaced.
			folder.mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(text.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// Failures are logged and swallowed, so getUDID still returns and caches the id.
			Logger.warning(TAG, "can't store " + file + ": " + e);
		}
	}
}
