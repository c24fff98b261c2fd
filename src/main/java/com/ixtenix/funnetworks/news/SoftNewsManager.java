/*
 * Decides whether a full-screen news item, described by values in the "prefs" SharedPreferences,
 * may be shown now, and preloads its HTML page or video through a SoftHTMLNewsViewHelper.
 * preloadNewsAsync starts a worker thread that runs preloadNews. For HTML news, preloadNews may
 * download a zipped page named by a SHA-1, unpack it and check the digest of its index.html, then
 * builds a query-extended URL on the UI thread. newsPending runs a fixed chain of checks against
 * the session's NewsState, the stored prefs and connectivity, and returns false at the first
 * failed check. Most rejections are also logged as "no-imp" events with a reason through the
 * reporting client.
 */
package com.ixtenix.funnetworks.news;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.ReportingAPI;
import com.ixtenix.funnetworks.grid.GridManager;
import com.ixtenix.funnetworks.grid.GridSetup;
import com.ixtenix.funnetworks.util.ActionUtils;
import com.ixtenix.funnetworks.util.Log;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.NonObfuscatable;
import com.ixtenix.funnetworks.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class SoftNewsManager {
	private static final long MAX_WAIT_TIME_MS = 15000;
	private static final long MAX_WAIT_TIME_PUSH_MS = 30000;
	/**
	 * 60*60*24*6000 ms is 518,400,000 ms, six days; news data downloaded longer ago than this is
	 * rejected as "too-old".
	 */
	private static final long MAX_CACHED_VALID_TIME_MS = 60*60*24*6000;
	private static final String TAG = SoftNewsManager.class.getName();

	/**
	 * 60*60000 ms is one hour; news is held back for this long after a fresh install is detected.
	 */
	private static final long SESSION_TIMEOUT_MILLIS = 60 * 60000;
	private SoftHTMLNewsViewHelper newsHtmlViewHelper;
	private Activity activity;
	/**
	 * Holds -1 until onGamePlayStart records the time; newsPending refuses news while it is -1,
	 * and newSession resets it.
	 */
	private long firstCheck = -1;
	/**
	 * True only in the session that first found the "newsFreshInstall" pref missing.
	 */
	private boolean freshInstall = false;
	private long tmFirstInstall;
	private boolean timeout = false;
	/**
	 * Replaced on every newSession and shared with the view helper; its canShow gates both
	 * newsPending and preloadNews.
	 */
	private NewsState state;
	/**
	 * Sent with the HTML news URL as the "rp" query parameter.
	 */
	private boolean gotPushNotification;
	private NewsLoadedCallback newsLoadedCallback;
	/**
	 * Used for every event log, so it must be non-null from construction on.
	 */
	private final NewsReportingClient newsReportingClient;

	static public interface NewsReportingClient {
		ReportingAPI getReport();
		void setNewsShownTime(long t);
	}
	
	/**
	 * The constructor logs "new-instance" and opens a first session, so state is never null after
	 * construction.
	 */
	public SoftNewsManager(Activity activity,
			NewsReportingClient newsReportingClient,
			SoftHTMLNewsViewHelper newsHtml) {
		this.activity = activity;
		this.newsReportingClient = newsReportingClient;
		this.newsHtmlViewHelper = newsHtml;
		newsReportingClient.getReport().logEvent("new-instance");
		newSession();
	}

	/**
	 * The activity itself must implement NewsReportingClient, or the cast throws
	 * ClassCastException.
	 */
	public SoftNewsManager(Activity activity, SoftHTMLNewsViewHelper newsHtml) {
		this(activity, (NewsReportingClient) activity, newsHtml);
	}
	
	/**
	 * The pref is written on first sight, so a later newSession finds it and clears freshInstall;
	 * only the first session after install gets the one-hour hold.
	 */
	private void setupFirstInstall() {
		tmFirstInstall = 0;
		SharedPreferences settings = activity.getSharedPreferences("prefs", 0);
		freshInstall = !settings.contains("newsFreshInstall");
		if (freshInstall) {
			tmFirstInstall = System.currentTimeMillis();
			Log.d(TAG, "Fresh install");
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("newsFreshInstall", false);
			editor.commit();
		}
	}
	
	/**
	 * After a new session, onGamePlayStart must be called again before newsPending can return
	 * true, because firstCheck is reset to -1.
	 */
	public void newSession() {
		state = new NewsState(activity);
		timeout = false;
		firstCheck = -1;
		setupFirstInstall();
		if (newsHtmlViewHelper !=null)
		 newsHtmlViewHelper.setNewsState(state);
		newsReportingClient.getReport().logEvent("new-session");
	}
	
	/**
	 * Besides marking gameplay start, opens a URI passed in the launching intent's "action" extra
	 * at most once per action and timestamp pair.
	 */
	public void onGamePlayStart() {
		firstCheck = System.currentTimeMillis();
		Logger.debug("==070==", "onGamePlayStart");
		
		// Each getter is checked in turn because an intent may have no extras bundle.
		if(activity.getIntent() != null 
				&& activity.getIntent().getExtras() != null 
				&& activity.getIntent().getExtras().containsKey("action")) {
			
			final String action = activity.getIntent().getExtras().getString("action");
			final long actionTs = activity.getIntent().getExtras().getLong("actionTs");
			
			// The key is the action string followed by actionTs; a missing "actionTs" reads as 0,
			// so key "x" plus 0 becomes "x0". The key is written before opening, so a relaunch
			// with the same intent opens nothing.
			final SharedPreferences settings = activity.getSharedPreferences(
    				"actionDuplicates", 
    				Context.MODE_PRIVATE);
    		
    		// open each action only once
    		if(!settings.contains("" + action + actionTs)) {
    			// save
    			settings.edit().putBoolean("" + action + actionTs, true).commit();
    			
    			ActionUtils.openByUri(activity, Uri.parse(action));
    		}
		}
	}
	
	/**
	 * Same as the two-flag overload with ignoreTimeout false.
	 */
	public boolean newsPending(boolean checkWaitTimeout) {
		return newsPending(checkWaitTimeout, false);
	}
	
	/**
	 * Logs only on a positive answer.
	 */
	public boolean newsPending(boolean checkWaitTimeout, boolean ignoreTimeout) {
		boolean retVal = newsPendingInternal(checkWaitTimeout, ignoreTimeout);
		if (retVal)
			Log.d(TAG, "News is pending");
		return retVal;
	}
	
	/**
	 * Always passes false for ignoreIsAlreadyShown and checkOnly, so connectivity mismatches are
	 * logged as events.
	 */
	private boolean newsPendingInternal(boolean checkWaitTimeout, boolean ignoreTimeout) {
		return newsPending(checkWaitTimeout, ignoreTimeout, false, false);
	}
	
	/**
	 * Decides if news is pending, does not block...
	 */
	public boolean newsPending(boolean checkWaitTimeout,
			boolean ignoreTimeout,
			boolean ignoreIsAlreadyShown,
			boolean checkOnly) {
		// The checks run in a fixed order: confirmed "shown" pref, grid download, gameplay start,
		// session shown-state, stored URL and helper, preload done, shouldShowNews, then required
		// connectivity. The first failure returns false.
		boolean retVal = false;

		if (dontBotherWithCurrentNews())
			return retVal;
		
		// While a grid download runs, no news is reported pending and no event is logged.
		if (GridSetup.gridDownloadRunning()) {
			Logger.debug("==1060==",
					"No pending news, grid download running.");
			return false;
		}
		
		if (firstCheck == -1) {
			Log.d(TAG, "onGamePlayStart() not called yet");
			newsReportingClient.getReport().logEvent("no-imp", "reason",
					"gameplay-start-not-called");
			return retVal;
		}
		
		// ignoreIsAlreadyShown lets a caller ask again after the news was already shown in this
		// session.
		if(!state.canShow()&& !ignoreIsAlreadyShown)   //state is show only once per app start
		{
			Log.d(TAG, "News already shown in this session");
		    return retVal;		
		}
		
		SharedPreferences settings = activity.getSharedPreferences("prefs", 0);

		// Either an HTML URL or a video URL counts as news data, but only if a view helper exists
		// to display it.
		boolean hasNewsData = (settings.contains("fullScreenNewsHtmlUrl") || settings.contains("videoUrl")) && newsHtmlViewHelper != null;
		if (!hasNewsData) {
			Log.d(TAG, "Do not have news data");
			return retVal;
		}
		
		// A pending answer needs preloading to be complete, not only the data to be stored.
		if (hasNewsData && !newsHtmlViewHelper.isPreloaded()) {
			Log.d(TAG, "News HTML/video not preloaded yet");
			return retVal;
		}
		
		if (!shouldShowNews(settings)) {
			return retVal;
		}
		
		// A missing pref defaults to "none", so news without a connectivity rule needs no network.
		String requiredConnectivity = settings.getString("requiredConnectivity", "none");
		
		// News can be displayed when no connectivity is required.
		if (requiredConnectivity.equals("none")) {
			retVal = true;
		} else {
			// News cannot be displayed when connectivity is required and
			// there is no connectivity.
			boolean isOnline = Util.isOnline(activity);
			
			// "any" needs an online state and "wifi" needs online plus Wi-Fi; any other stored
			// value leaves retVal false and counts as a mismatch.
			if (requiredConnectivity.equals("any") && isOnline) {
				retVal = true;
			} else if (requiredConnectivity.equals("wifi") && isOnline && Util.isWifi(activity)) {
				retVal = true;
			}

			// reason=connectivity-mismatch
			if (!retVal) {
				// checkOnly suppresses only this event; shouldShowNews still logs its own reasons.
				Log.d(TAG, "News required connectivity false; requiredConnectivity=" + requiredConnectivity + ", online=" + isOnline);
				if (!checkOnly) {
					newsReportingClient.getReport().logEvent("no-imp", "reason", "connectivity-mismatch");	
				}			
			}
		}
		
		return retVal;
	}
	
	public boolean isPreloaded() {
		return newsHtmlViewHelper.isPreloaded();
	}
	
	public void resetNewsState() {
		state.clearShownState();
	}
	
	/**
	 * Downloads without asking for gzip, though a gzip-encoded response is still decoded.
	 */
	public static int fetch(String urlString, File localFile) {
		return fetch(urlString, localFile, false);		
	}
	
	/**
	 * Returns 200 on a completed copy, the server's status code for any non-200 reply, 204 when a
	 * 200 reply has no entity, and -1 on an IOException, IllegalArgumentException or
	 * SecurityException.
	 */
	public static int fetch(String urlString, File localFile, boolean gzip) {
		HttpClient cli = new DefaultHttpClient();

		
		int retVal = 200;
		try {
			Logger.debug("==080==", "url = " + urlString);
			HttpUriRequest req = new HttpGet(urlString);

			// The gzip flag only adds the request headers; decoding below depends on the
			// response's Content-Encoding.
			if (gzip) {
				req.setHeader("User-Agent", FunNetworks.getUserAgent() + " gzip");
				req.setHeader("Accept-Encoding", "gzip");				
			}
			
			HttpResponse resp = cli.execute(req);
			StatusLine statusLine = resp.getStatusLine();
			Logger.debug("==080==", "statusLine = " + statusLine);

			
			if (statusLine.getStatusCode() != 200) {
				retVal = statusLine.getStatusCode();
			} else {
				
				HttpEntity entity = resp.getEntity();
				if (entity == null) {
					retVal = 204;					
				} else {
					try {
						Logger.debug("==080==", "encoding = " + entity.getContentEncoding());
						Logger.debug("==080==", "length = " + entity.getContentLength());
						Logger.debug("==080==", "type = " + entity.getContentType());


						InputStream is = entity.getContent();
						// Example: a reply with "Content-Encoding: GZIP" is wrapped in
						// GZIPInputStream, since the match ignores case.
						Header contentEncoding = resp.getFirstHeader("Content-Encoding");
						if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
							is = new GZIPInputStream(is);
						}
						
						BufferedInputStream in = new BufferedInputStream(is);
						try {
							// The output file is created only after a 200 reply with an entity, so
							// other outcomes do not create the file.
							OutputStream out = new BufferedOutputStream(new FileOutputStream(localFile));
							try {
								byte[] buf = new byte[16384];
								int len = 0;
								while ((len = in.read(buf)) > 0) {
									out.write(buf, 0, len);
								}
							} catch (IOException e) {
								// no partial file is left for a caller to take as downloaded
								localFile.delete();
								throw e;
							} finally {
								out.close();
							}
						} finally {
							in.close();
						}						
					} finally {
						// Runs even when the copy fails so the connection can be released before
						// the manager shuts down.
						entity.consumeContent();
					}
				}
			}
		} catch (IOException e) {
			Logger.error(TAG, "" + e, e);			
			retVal = -1;
		} catch (IllegalArgumentException e) {
			Logger.error(TAG, "" + e, e);			
			retVal = -1;
		} catch (SecurityException e) {
			Logger.error(TAG, "" + e, e);
			retVal = -1;
		} finally {
			// A new client is made per call and shut down here on every path, so no connection
			// outlives the call.
			cli.getConnectionManager().shutdown();
		}
		
		return retVal;
	}
	
	private String getURLPrefix(String url) {
		int offs = url.indexOf("index.html");
		if (offs != -1)
		  url = url.substring(0, offs);
		return url;
	}
	
	/**
	 * Recursive delete: files are removed directly, while directories are emptied first so their
	 * own delete can succeed.
	 */
	public static void deltree(File f) {
		if (f.exists()) {
			if (f.isFile()) {
				f.delete();
			} else if (f.isDirectory()) {
				for (File f0 : f.listFiles()) {
					deltree(f0);
				}
				f.delete();
			}
		}
	}
	
	/**
	 * Empties the folder holding the zip, removing every earlier zip, and keeps the folder; a
	 * plain file in its place is deleted.
	 */
	private void deleteOldZippedIndices(File zippedIndex) {
		File ourDir = zippedIndex.getParentFile();
		Logger.debug("==080==", "download folder = " + ourDir);
		if (ourDir.exists()) {
			if (ourDir.isFile()) {
				ourDir.delete();
			} else {
				for (File f0 : ourDir.listFiles()) {
					deltree(f0);
				}
			}
		}
	}
	
	/**
	 * Removes the folder's contents but keeps the folder so extraction can write into it.
	 */
	private void deleteOldExtractedIndex(File extractFolder) {
		Logger.debug("==080==", "extract folder = " + extractFolder);
		if (extractFolder.exists()) {
			for (File f0 : extractFolder.listFiles()) {
				deltree(f0);
			}
		}
	}	

	/**
	 * The cached zip is named after its SHA-1, so the name without ".zip" is the local container
	 * hash; zero or several zips give "none".
	 */
	public static String getLocalSha1(Activity activity) {
		File downloadFolder = new File(Util.getExternalFilesDir(activity), "html/download");
		if (!downloadFolder.exists() || downloadFolder.isFile()) {
			return "none";
		}
		
		File[] files = downloadFolder.listFiles(new FilenameFilter() {	
			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".zip");
			}
		});
		
		if (files != null && files.length == 1) {
			String name = files[0].getName();
			return name.replace(".zip", "");
		}
		
		return "none";
	}

	public String setupURL(String urlCur, String newsContainerSha1) {
		String retVal = urlCur;
		// URLs without "/index.html", and a null hash, skip the zip path entirely.
		if (urlCur.contains("/index.html") && newsContainerSha1 != null) {
			File downloadFolder = new File(Util.getExternalFilesDir(activity), "html/download");
			downloadFolder.mkdirs();
			File extractFolder = new File(Util.getExternalFilesDir(activity), "html/extract");
			extractFolder.mkdirs();

			String rName = "" + newsContainerSha1 + ".zip";
			File zippedIndex = new File(downloadFolder, rName);
			// A cached zip with this hash is reused without downloading; otherwise every older zip
			// and extracted file is removed first, so one container is kept at a time.
			if (!zippedIndex.exists()) {				
				deleteOldZippedIndices(zippedIndex);
				deleteOldExtractedIndex(extractFolder);
				
				long zipLoadStart = System.currentTimeMillis();
				try {
					fetch(getURLPrefix(retVal) + rName, zippedIndex);
					if (!zippedIndex.exists()) {
						return retVal;
					}
				} finally {
					// The download time is logged as success or error in both the normal and
					// early-return paths.
					long tm = System.currentTimeMillis() - zipLoadStart;
					if (zippedIndex.exists()) {
					    newsReportingClient.getReport().logEvent("zip-load", "duration", "" + tm);
					} else {
						newsReportingClient.getReport().logEvent("zip-load-error", "duration", "" + tm);
					}
				}
			}
			
			try {
				// One digest object is used, and only bytes of the "index.html" entry are fed to
				// it.
				MessageDigest d = MessageDigest.getInstance("SHA1");
				ZipInputStream zin = new ZipInputStream(new FileInputStream(zippedIndex));
				boolean indexMatches = false;
				try {
					ZipEntry ze = null;
					while ((ze = zin.getNextEntry()) != null) {
						// Entry names go through Util.sanitizeZipEntryName before they are joined
						// to the extract folder.
						String name = Util.sanitizeZipEntryName(ze.getName());
						boolean sha1Compute = "index.html".equals(name);
						File outfile = new File(extractFolder, name);
						// Parent folders are made even for directory entries, which are then
						// skipped without writing.
						new File(outfile.getParent()).mkdirs();
						if (ze.isDirectory()) {
							continue;
						}
						FileOutputStream fout = new FileOutputStream(outfile);
						try { 
							byte[] buf = new byte[16384];
							int len = 0;
							while ((len = zin.read(buf)) > 0) {
								fout.write(buf, 0, len);
								if (sha1Compute)
								  d.update(buf, 0, len);
							}
							// The digest is finished after the whole index.html entry is copied; a
							// mismatch stops extraction at once.
							if (sha1Compute) {
								String localHash = Util.convToHex(d.digest());
								
								Logger.debug("==080==", "hash = " + localHash);
								Logger.debug("==080==", "sha1 = " + newsContainerSha1);
								if (!localHash.equalsIgnoreCase(newsContainerSha1)) {
									indexMatches = false;
									break;
								}
								indexMatches = true;
							}
						} finally {
							fout.close();
						}
					}
				} finally {
					zin.closeEntry();
					zin.close();		
				}
				// indexMatches stays false if the zip has no index.html entry, so such a zip is
				// also deleted and refetched next time.
				if (!indexMatches) {
					newsReportingClient.getReport().logEvent("unzip-error");
					deleteOldExtractedIndex(extractFolder);
					zippedIndex.delete();
					return retVal;
				}
				int qOffs = urlCur.indexOf('?');
				String dotOutfile = "" + new File(extractFolder, "index.html");				
				return retVal = "file://" + dotOutfile + (qOffs == -1 ? "?" : urlCur.substring(qOffs));
			} catch (Exception e) {
				newsReportingClient.getReport().logEvent("unzip-error");
				Logger.error(TAG, "" + e, e);
				// a broken zip is fetched again next time
				zippedIndex.delete();
			}
		}
		return retVal;
	}
	/**
	 * Must be called on the UI thread; the checks that need no network run here before the worker
	 * thread is started.
	 */
	public void preloadNewsAsync() {
		Util.ensureUiThread();

		if (dontBotherWithCurrentNews())
			return;
		
		if (GridSetup.gridDownloadRunning()) {
			Logger.debug("==1060==",
					"Not loading news, grid download running.");
			return;
		}

		new Thread() {
			public void run() {
				preloadNews();
			}
		}.start();
	}

	/**
	 * synchronized makes concurrent preloads run one at a time, so two runs do not clear or unpack
	 * the same folders together.
	 */
	private synchronized void preloadNews() {
		Util.ensureNotUiThread();

		if (dontBotherWithCurrentNews())
			return;
			
		if (!state.canShow()) {
			newsReportingClient.getReport().logEvent("no-imp", "reason", "already-shown-in-this-session");
			return;
		}
		SharedPreferences settings = activity.getSharedPreferences("prefs", 0);

		if (!shouldShowNews(settings)) {
			return;
		}
		
		// As in newsPending, stored URLs without a view helper count as no data.
		boolean hasNewsData = settings.contains("fullScreenNewsHtmlUrl") || settings.contains("videoUrl");
		if (hasNewsData && newsHtmlViewHelper == null) {
			hasNewsData = false;
		} 
		
		if (!hasNewsData) {
		 		newsReportingClient.getReport().logEvent("no-imp", "reason", "no-news-data");
		} else {
			if (!Util.isOnline(activity)) {
				newsReportingClient.getReport().logEvent("no-imp", "reason", "not-on-line");
				Log.d(TAG, "Not online");
			}else{
				if (newsLoadedCallback != null) {
					newsLoadedCallback.loadingStarted();
				}

				// When both URLs are stored, the HTML URL wins and the video is not preloaded.
				final String url = settings.getString("fullScreenNewsHtmlUrl", null);
				final String videoUrl = settings.getString("videoUrl", null);

                if (url != null) {
					GridResponse gridResponse = null;
					
					try {
						// A missing or unreadable stored response becomes an empty GridResponse,
						// whose null hash makes setupURL return the URL unchanged.
						gridResponse = Util.JSONToObj(activity, "jsonResponse", GridResponse.class);
					} catch (IOException e) {
						;// ignorable;
					}
					if (gridResponse == null)
						gridResponse = new GridResponse();
				
					Logger.debug("==080==", "gridResponse = " + gridResponse);
				
					final String preparedUrl = setupURL(url, gridResponse.newsContainerSha1);


					// The URL is finished on the UI thread, reached through the report's log
					// handler, and preloadHtml is called there.
					newsReportingClient.getReport().runOnLogHandler(new Runnable() {
						public void run() {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									StringBuilder sb = new StringBuilder(preparedUrl);

									long newsDownloaded = settings.getLong("newsDownloaded", 0);

									// Each parameter is appended with "&", which relies on the
									// prepared URL already having a query.
									sb.append("&rp=").append(gotPushNotification);
									// Reports whether an su binary exists at either of the two
									// system paths.
									sb.append("&jb=").append(new File("/system/bin/su").exists() || new File("/system/xbin/su").exists());
									sb.append("&cwifi=").append(Util.isWifi(activity));
									sb.append("&crpx=").append(FunNetworks.getUseApps2(activity));
									sb.append("&appStartTs=").append(newsReportingClient.getReport().getSessionStart());
									sb.append("&sessions=").append(newsReportingClient.getReport().getSessionCount());
									// Gives -1 when news data was never downloaded, otherwise its
									// age in ms. Example: data stored 5000 ms ago gives
									// cacheDuration=5000.
									sb.append("&cacheDuration=").append(newsDownloaded == 0 ? -1 : System.currentTimeMillis() - newsDownloaded);

									// The reporting URL is appended only when it is non-empty.
									if (!newsReportingClient.getReport().getReportingURLEncoded().equals("")) {
										sb.append("&").append("reportingUrl=").append(newsReportingClient.getReport().getReportingURLEncoded());
									}

									String url = sb.toString();


									Logger.debug("==080==", "url = " + url);
									String appId = settings.getString("appId", "");

									boolean isPreloading = newsHtmlViewHelper.preloadHtml(appId, url, newsLoadedCallback);
									if (!isPreloading) {
										Log.d(TAG, "News HTML preloading NOT started");
									}
								}
							});
						}
					});
				}else if (videoUrl != null) {
					// Video news goes straight to the helper with the stored impression and target
					// URLs, without the zip or query steps.
					final String impUrl = settings.getString("impUrl", null);
					final String targetUrl = settings.getString("url", null);

						// The helper's preload is called on the UI thread, as in the HTML path.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								String appId = settings.getString("appId", "");
								boolean isPreloading = newsHtmlViewHelper.preloadVideo(appId, videoUrl, impUrl, targetUrl,
										newsLoadedCallback);
								if (!isPreloading) {
									Log.d(TAG, "Video news preloading NOT started");
								}
							}
						});

				}
				else {
						// Reached when stored keys exist but both values read as null.
						newsReportingClient.getReport().logEvent("no-imp", "reason", "both-urls-are-null");
				}

			}

		}
	}

	/**
	 * A true "shown" pref marks the news as confirmed and stops both pending checks and
	 * preloading.
	 */
	private boolean dontBotherWithCurrentNews() {
		SharedPreferences settings = activity.getSharedPreferences("prefs", 0);
		boolean retVal = settings.getBoolean("shown", false);
		if (retVal)
			Logger.debug("==1060==",
				"News already confirmed.");
		return retVal;
	}
	
	/**
	 * Shared by newsPending and preloadNews; each rejection logs its own "no-imp" reason, and the
	 * order decides which reason is logged.
	 */
	private boolean shouldShowNews(SharedPreferences settings) {
		if (GridManager.isDownloading()) {
			Log.d(TAG, "GRID is downloading");
			newsReportingClient.getReport().logEvent("no-imp", "reason", "grid-download-in-progress");
			return false;
		}
		
		String appId = settings.getString("appId", "");
		boolean isAppInstalledRes = Util.isAppInstalled(activity, appId);
		if (isAppInstalledRes) {
			Log.d(TAG, "App is already installed; appId=" + appId);
			newsReportingClient.getReport().logEvent("no-imp", "reason", "already-installed");
			return false;
		}


			if (settings.getBoolean("shown", false)) {
				Log.d(TAG, "News already shown & confirmed");
				newsReportingClient.getReport().logEvent("no-imp", "reason", "already-shown-020");
				return false;
			}
		

		long tm0 = System.currentTimeMillis();
		
		// Example: 20 minutes after install, 1,200,000 is less than 3,600,000 ms, so news is held
		// and the elapsed time is logged.
		if (freshInstall && tm0 - tmFirstInstall < SESSION_TIMEOUT_MILLIS) {
			Log.d(TAG, "Fresh Install");
     		newsReportingClient.getReport().logEvent("no-imp", "reason", "first-start", "duration", "" + (System.currentTimeMillis() - tmFirstInstall));
			return false;
		}
		
		// A missing or non-positive download time means grid data was never stored.
		long tm = settings.getLong("newsDownloaded", 0);
		if (tm <= 0) {
			Log.d(TAG, "News GRID data is not downloaded");
			newsReportingClient.getReport().logEvent("no-imp", "reason", "no-grid-data");
			return false;
		}
		// Example: data from seven days ago is 604,800,000 ms old, more than the six-day limit.
		if (System.currentTimeMillis() - tm > MAX_CACHED_VALID_TIME_MS) {
			Log.d(TAG, "News too old");
			newsReportingClient.getReport().logEvent("no-imp", "reason", "too-old");
			return false;
		}
		
		return true;
	}

	/**
	 * Returns the "redirectUrl" query parameter only when that parameter parses to a URI with
	 * exactly the custom scheme compared below; otherwise it returns null.
	 */
	static public String newsIsForWardrobe(String url) {
		Uri uri = Uri.parse(url);
		String retVal = uri.getQueryParameter("redirectUrl");
		if (retVal == null)
			return null;
		uri = Uri.parse(retVal);
		String scheme = uri.getScheme();
		if (scheme == null || !scheme.equals("o7wardrobe"))
			return null;
		return retVal;
	}

	/**
	 * Applies the static check to the news target stored under "url".
	 */
	public String newsIsForWardrobe() {
		SharedPreferences settings = activity.getSharedPreferences("prefs", 0);
		String url = settings.getString("url", "");
		return newsIsForWardrobe(url);
	}

	public void setGotPushNotification(boolean b) {
		this.gotPushNotification = b;
	}

	/**
	 * May be null; preloadNews then skips loadingStarted and passes null to the helper.
	 */
	public void setNewsLoadedCallback(NewsLoadedCallback callback) {
		this.newsLoadedCallback = callback;
	}

	/**
	 * Logs the event and forwards the lifecycle call to the view helper.
	 */
	public void onResume() {
		newsReportingClient.getReport().logEvent("resume");
		newsHtmlViewHelper.onResume();
	}
	
	public void onPause() {
		newsReportingClient.getReport().logEvent("pause");
		newsHtmlViewHelper.onPause();
	}

	/**
	 * Read from the stored "jsonResponse" JSON in preloadNews.
	 */
	static public class GridResponse implements NonObfuscatable {
		/**
		 * Names the zip container and is compared, ignoring case, with the SHA-1 of its
		 * index.html.
		 */
		public String newsContainerSha1;
		
        public String toString() {
        	return "newsContainerSha1 = " + newsContainerSha1;
        }
	}	
}
