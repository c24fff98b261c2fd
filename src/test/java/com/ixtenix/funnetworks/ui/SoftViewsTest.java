/*
 * Starts the launcher activity against a backend that serves grid JSON and zip archives. It then
 * checks what each soft view shows in the softViewContainer layer and what it reports to the
 * engine. Most waits are fixed sleeps rather than polls, so downloads and extraction must finish
 * within them. The helpers build zip archives in memory, name them by SHA-1 hex and drive views
 * with synthetic touch events.
 */
package com.ixtenix.funnetworks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.ixtenix.funnetworks.R;
import com.ixtenix.funnetworks.news.SoftNewsManager;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.talkingfriends.TalkingFriendsNativeActivity;
import com.ixtenix.testing.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.backend.BackendStandIn;

/** The soft views over the engine: full-screen news, house interstitial, video gallery, rate dialog. */
@RunWith(RobolectricTestRunner.class)
public class SoftViewsTest {

	private BackendStandIn backend;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetStatics();
		backend = AppTestSupport.startBackend();
		// not a fresh install, so the news may show in the first hour
		RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).edit()
				.putBoolean("newsFreshInstall", false).commit();
	}

	private void serveGrid(String json) throws Exception {
		// The grid path is served without a leading slash, before each startLauncher call, since
		// the launcher fetches the grid at start.
		AppTestSupport.serve(backend, "rest/talkingFriends/v3/grid/android", json.getBytes("UTF-8"));
	}

	/**
	 * Arguments come as name, text pairs, and an odd count throws on the missing text. A name
	 * ending in "/" with empty text makes a folder entry.
	 */
	private static byte[] zip(String... namesAndTexts) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
			zip.write(namesAndTexts[i + 1].getBytes("UTF-8"));
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}

	private static String sha1(byte[] data) throws Exception {
		// Hex of the SHA-1 digest. The news archive is named by the hash of its index.html, the
		// gallery archive by the hash of the whole zip.
		return Util.convToHex(MessageDigest.getInstance("SHA-1").digest(data));
	}

	private static ViewGroup layer(TalkingFriendsNativeActivity activity) {
		return (ViewGroup) activity.findViewById(R.id.softViewContainer);
	}

	private static boolean layerShown(TalkingFriendsNativeActivity activity) {
		// All three conditions are required: a layer that is missing, hidden or empty counts as
		// closed.
		return layer(activity) != null && layer(activity).getVisibility() == View.VISIBLE
				&& layer(activity).getChildCount() > 0;
	}

	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		// Down and up at (1,1) with the same timestamp form a tap for the view's click handling.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void newsZipPreloadsAndShowsOncePerSession() throws Exception {
		String index = "<html><body>News</body></html>";
		String indexSha1 = sha1(index.getBytes("UTF-8"));
		// the archive holds a folder entry, as zip tools write them
		AppTestSupport.serve(backend, "news/" + indexSha1 + ".zip", zip("img/", "", "img/a.txt", "a", "index.html", index));
		serveGrid("{\"newsContainerSha1\":\"" + indexSha1 + "\",\"news\":{\"fullScreenNewsHtmlUrl\":"
				+ "\"https://apps.example/news/index.html\",\"appId\":\"com.example.other\",\"timestamp\":1}}");

		ActivityController<TalkingFriendsNativeActivity> controller = AppTestSupport.startLauncher();
		TalkingFriendsNativeActivity activity = controller.get();
		AppTestSupport.waitFor(4000);

		// After the fixed 4 second wait the news must already be extracted and shown, with the
		// "shown" flag stored.
		assertTrue(layerShown(activity));
		WebView news = (WebView) ((ViewGroup) layer(activity).findViewById(R.id.softWebViewContent)).getChildAt(0);
		// the page comes from the extracted zip, with the report parameters after a '?'
		assertTrue(news.getUrl(), news.getUrl().startsWith("file://")
				&& news.getUrl().contains("html/extract/index.html?&rp=false"));
		assertTrue(activity.getSharedPreferences("prefs", 0).getBoolean("shown", false));

		activity.onBackPressed();
		assertFalse(layerShown(activity));
		// Resetting the news state and preloading again in the same session must not reopen the
		// news.
		activity.getSoftNewsManager().resetNewsState();
		activity.getSoftNewsManager().preloadNewsAsync();
		AppTestSupport.waitFor(1000);
		assertFalse(layerShown(activity));
	}

	@Test
	public void brokenNewsDownloadIsNotKeptAndIsFetchedAgain() throws Exception {
		String index = "<html><body>News</body></html>";
		String indexSha1 = sha1(index.getBytes("UTF-8"));
		byte[] whole = zip("index.html", index);
		// an interrupted download: the first half of the archive
		AppTestSupport.serve(backend, "news/" + indexSha1 + ".zip", Arrays.copyOf(whole, whole.length / 2));
		serveGrid("{\"newsContainerSha1\":\"" + indexSha1 + "\",\"news\":{\"fullScreenNewsHtmlUrl\":"
				+ "\"https://apps.example/news/index.html\",\"appId\":\"com.example.other\",\"timestamp\":1}}");
		ActivityController<TalkingFriendsNativeActivity> controller = AppTestSupport.startLauncher();
		AppTestSupport.waitFor(4000);
		// The truncated archive can't be extracted, so nothing shows.
		assertFalse(layerShown(controller.get()));

		// the next launch downloads it again, whole this time
		AppTestSupport.serve(backend, "news/" + indexSha1 + ".zip", whole);
		// The first launcher is destroyed before the second one starts, and the full archive is
		// served only now, so the news showing means the broken copy was not reused.
		controller.pause().stop().destroy();
		TalkingFriendsNativeActivity activity = AppTestSupport.startLauncher().get();
		AppTestSupport.waitFor(4000);
		assertTrue(layerShown(activity));

		// a download that breaks off is no success, and leaves no file
		File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fetched");
		String url = backend.getBaseUrl() + "/news/" + indexSha1 + ".zip";
		backend.stop();
		// fetch returns a status compared against 200; any other value counts as failure.
		assertNotEquals(200, SoftNewsManager.fetch(url, target));
		assertFalse(target.exists());
	}

	@Test
	public void houseInterstitialIsReportedReadyAndOpens() throws Exception {
		serveGrid("{\"ad\":{\"o7Interstitials\":[{\"id\":\"house1\",\"appId\":\"com.example.house\"}]}}");
		AppTestSupport.serve(backend, "o7/house1.html", "<html><a href='https://store.example/h'>Get</a></html>"
				.getBytes("UTF-8"));
		TalkingFriendsNativeActivity activity = AppTestSupport.startLauncher().get();
		AppTestSupport.waitFor(2000);

		// no page at this prefix: not ready, and opening is cancelled
		activity.getAdManager().PrepareO7InterstitialAd("https://apps.example/none/", "c1");
		AppTestSupport.waitFor(1000);
		// engineGot looks for a message sent to the engine; readiness arrives as a JSON object
		// holding the interstitial id.
		assertTrue(AppTestSupport.engineGot("{\"id\":\"house1\",\"ready\":false}"));
		activity.getAdManager().OpenO7InterstitialAd("house1");
		AppTestSupport.waitFor(200);
		assertTrue(AppTestSupport.engineGot("_NativeDialogCancelled"));
		assertFalse(layerShown(activity));

		activity.getAdManager().PrepareO7InterstitialAd("https://apps.example/o7/", "c1");
		AppTestSupport.waitFor(1000);
		assertTrue(AppTestSupport.engineGot("{\"id\":\"house1\",\"ready\":true}"));
		// The app id of a ready interstitial comes from its o7Interstitials entry in the grid.
		assertEquals("com.example.house", activity.getAdManager().LastO7InterstitialReadyAppId("house1"));
		// The page URL is the prefix plus the id and ".html", with the channel passed as
		// channelId.
		assertTrue(backend.getRequests().toString().contains("/o7/house1.html?channelId=c1"));

		activity.getAdManager().OpenO7InterstitialAd("house1");
		AppTestSupport.waitFor(200);
		assertTrue(layerShown(activity));
		activity.onBackPressed();
		assertFalse(layerShown(activity));
	}

	@Test
	public void videoGalleryOpensPlaysAndClosesOnBackOrPause() throws Exception {
		byte[] gallery = zip("index.html", "<html>Gallery</html>", "play.html", "<html>Play</html>");
		// The gallery archive is named by the SHA-1 of its own bytes, and the grid points to it
		// through videoGalleryHtmlUrl.
		String zipName = sha1(gallery) + ".zip";
		AppTestSupport.serve(backend, "vg/" + zipName, gallery);
		// An empty video list is served at the video-gallery path for the app's package.
		AppTestSupport.serve(backend, "rest/talkingFriends/v1/video-gallery/"
				+ RuntimeEnvironment.getApplication().getPackageName(), "{\"videos\":[]}".getBytes("UTF-8"));
		serveGrid("{\"videoGalleryHtmlUrl\":\"https://apps.example/vg/" + zipName + "\"}");
		ActivityController<TalkingFriendsNativeActivity> controller = AppTestSupport.startLauncher();
		TalkingFriendsNativeActivity activity = controller.get();
		AppTestSupport.waitFor(4000);

		SoftViewHandler handler = activity.getSoftViewHandler();
		assertTrue(activity.openVideoGallery());
		// one soft view at a time: the engine is told that the rate dialog can't show
		activity.openRateThisApp();
		assertTrue(AppTestSupport.engineGot("_NativeDialogCancelled"));
		WebView web = (WebView) layer(activity).findViewById(R.id.videoGalleryWebView);
		assertTrue(web.getUrl(), web.getUrl().contains("vghtml/extract/index.html?lc="));
		// the page comes from external storage: its scripts get no file or cross-origin access
		assertFalse(web.getSettings().getAllowFileAccessFromFileURLs()
				|| web.getSettings().getAllowUniversalAccessFromFileURLs());
		handler.getVideoGallery().play("v7");
		// play loads play.html with the same lc parameter and appends &v= with the clip id.
		assertTrue(web.getUrl().contains("play.html?lc=") && web.getUrl().endsWith("&v=v7"));
		// back from a clip returns to the gallery page; back on the gallery page closes it
		activity.onBackPressed();
		assertTrue(layerShown(activity) && web.getUrl().contains("index.html"));
		activity.onBackPressed();
		assertFalse(layerShown(activity));

		// pausing the app while the gallery soft-pauses the engine closes it
		assertNotNull(handler.checkAndOpenSoftView(SoftViewHandler.SOFT_VIEW_VIDEO_GALLERY));
		controller.pause();
		assertFalse(layerShown(activity));
	}

	private View openRateDialog(TalkingFriendsNativeActivity activity, int stars) {
		activity.openRateThisApp();
		AppTestSupport.waitFor(200);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View starLayout = dialog.findViewById(R.id.rateMainStarLayout);
		long t = SystemClock.uptimeMillis();
		// Aims at the middle of star n in a layout split into five equal parts: 4 stars gives x =
		// width × 3.5 / 5 = 0.7 × width.
		float x = starLayout.getWidth() * (stars - 0.5f) / 5;
		// Only ACTION_DOWN goes to the star layout; it sets the rating before the main button is
		// tapped.
		starLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
		tap(dialog.findViewById(R.id.rateMainButton));
		AppTestSupport.waitFor(200);
		// The decor view is returned so that callers can search the layout the dialog switched to.
		return dialog.getWindow().getDecorView();
	}

	@Test
	public void rateDialogSendsFourStarsToStoreAndFewerToCommentPost() throws Exception {
		serveGrid("{\"rateAppUrl\":\"https://store.example/app\"}");
		TalkingFriendsNativeActivity activity = AppTestSupport.startLauncher().get();
		AppTestSupport.waitFor(2000);

		View dialog = openRateDialog(activity, 4);
		// Four stars switch the dialog to the good-rating layout.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.rateGoodRatingLayout).getVisibility());
		tap(dialog.findViewById(R.id.rateGoodRatingButton));
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://store.example/app", store.getDataString());
		AppTestSupport.waitFor(200);
		// After the store opens, the grid preferences record that the app was rated.
		assertTrue(Util.getGridSharedPreferences(activity).getBoolean("rateDialogRated", false));

		dialog = openRateDialog(activity, 2);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.rateBadRatingLayout).getVisibility());
		((EditText) dialog.findViewById(R.id.rateBadRatingEditText)).setText("More levels");
		tap(dialog.findViewById(R.id.rateBadRatingButton));
		AppTestSupport.waitFor(1000);
		String requests = backend.getRequests().toString();
		// Two stars instead post the rating and the comment to the rate endpoint for the package,
		// and no store activity starts.
		assertTrue(requests, requests.contains("/rest/talkingFriends/v1/rate/" + activity.getPackageName() + "/"));
		assertTrue(requests.contains("/2") && requests.contains("More levels"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
