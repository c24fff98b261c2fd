/*
 * Keeps a locally extracted HTML bundle and a JSON data file for the video gallery up to date in
 * external storage. Both are gated by useNewVideoGallery and skipped entirely when a redirect URL
 * is stored. The ZIP path reads the bundle URL from "prefs", compares its last path segment with
 * the last extracted name, then downloads it, verifies its SHA-1 against that name, wipes
 * vghtml/extract and unpacks into it. The JSON path writes data.json into that same folder and
 * treats videoGalleryTs plus videoGalleryMaxAge as a freshness window, so a ZIP refresh both
 * deletes data.json and zeroes its timestamp. Readiness runs both checks with justCheck, which
 * inspects local files and never fetches.
 */
package com.ixtenix.funnetworks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.ixtenix.funnetworks.news.SoftNewsManager;
import com.ixtenix.funnetworks.util.Log;
import com.ixtenix.funnetworks.util.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.springframework.util.FileCopyUtils;

public class VideoGallery
{

	public static final String TAG = VideoGallery.class.getName();
	
	/**
	 * Static lock shared by every caller, so within the process only one JSON fetch writes
	 * data.json at a time.
	 */
	private static Object monitor = new Object();

	
	/**
	 * Used only by the instance wrappers, which delegate to the static methods.
	 */
	private Activity activity;
	
	
	
	public VideoGallery(Activity activity)
	{
		this.activity = activity;
	}
	
	
	


	/**
	 * Indicates if we should use the new VideoGallery.
	 */
	public static boolean useNewVideoGallery()
	{
		// Requires both the sharing-gallery flag and API level 16 or higher.
		return FunNetworks.isVideoSharingGallery() && Build.VERSION.SDK_INT >= 16;
	}
	
	
	
	
	
	//-------------------------------------------------------------------------
	// ZIP requires
	//-------------------------------------------------------------------------
	
	/**
	 * Checks if video gallery ZIP is uptodate, if not, downloads the new version.</br>
	 * <i>NOTE</i>: Only really makes sense to call this if we <b>don't</b> have a videoGalleryRedirectUrl.
	 */
	public boolean checkVideoGalleryZIP(boolean justCheck)
	{
		return checkVideoGalleryZIP(activity, justCheck);
	}
	
	/**
	 * Checks if video gallery ZIP is uptodate, if not, downloads the new version.</br>
	 * <i>NOTE</i>: Only really makes sense to call this if we <b>don't</b> have a videoGalleryRedirectUrl.
	 */
	public static boolean checkVideoGalleryZIP(Activity activity, boolean justCheck)
	{
		if(!useNewVideoGallery())
		{
			Log.d(TAG, "useNewVideoGallery() is false");
			return false;
		}
		// A stored redirect URL, chosen by age-gate state, replaces the local bundle, so this
		// counts as success without touching any files.
		if(getVideoGalleryRedirectUrl(activity)!=null)
		{
			Log.d(TAG, "Have videoGalleryRedirectUrl, don't need ZIP");
			return true;
		}
		String videoGalleryHtmlUrl = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("videoGalleryHtmlUrl", null);
		if(videoGalleryHtmlUrl==null)
		{
			Log.d(TAG, "videoGalleryHtmlUrl was null");
			return false;
		}
		String videoGalleryLastExtractedZip = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("videoGalleryLastExtractedZip", null);
		String[] urlParts = videoGalleryHtmlUrl.split("/");
		// Example: ".../a1b2.zip" gives zipName "a1b2.zip"; later "a1b2" must equal the hex SHA-1
		// of the download.
		String zipName = urlParts[urlParts.length-1];
		// A matching name is not enough: both pages must still exist, otherwise control falls
		// through and the bundle is fetched again.
		if(zipName.equals(videoGalleryLastExtractedZip))
		{
			File htmlFolder = new File(Util.getExternalFilesDir(activity), "vghtml/extract");
			File indexHtml = new File(htmlFolder, "index.html");
			File playHtml = new File(htmlFolder, "play.html");
			if(indexHtml.exists() && playHtml.exists())
			{
				Log.d(TAG, "videoGalleryLastExtractedZip matches grid response");
				return true;
			}
			Log.d(TAG, "videoGalleryLastExtractedZip matches grid response, HOWEVER index.html and/or play.html did not exist!");
		}
		// With justCheck the method stops after inspecting local state, so readiness checks never
		// start a download.
		if(justCheck)
		{
			return false;
		}
		File htmlDownloadFolder = new File(Util.getExternalFilesDir(activity), "vghtml/download");
		htmlDownloadFolder.mkdirs();
		File zippedFile = new File(htmlDownloadFolder, zipName);
		
		// The fetch result is not checked here; a failed or partial download shows up as a digest
		// mismatch or as an exception when the file is opened.
		SoftNewsManager.fetch(videoGalleryHtmlUrl, zippedFile);
		
		// The ZIP name is the SHA-1 of its content, so verify the download against it
		try
		{
			MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
			 
			FileInputStream fis = new FileInputStream(zippedFile);
			byte[] dataBytes = new byte[4096];
			 
			int nread = 0; 
			while ((nread = fis.read(dataBytes)) != -1) 
			{
				mDigest.update(dataBytes, 0, nread);
			}
			fis.close();
			byte[] mDigestBytes = mDigest.digest();
			
			String sha1 = Util.convToHex(mDigestBytes);
			// Every ".zip" is stripped and the remainder must equal the hex digest exactly. On
			// mismatch the old extraction is left untouched, because deletion only happens after
			// this check.
			if(!zipName.replace(".zip", "").equals(sha1))
			{
				Log.d(TAG, "SHA-1 of downloaded video gallery ZIP did not match (could mean download timeout/error, too)");
				return false;
			}
		}
		catch(Exception e)
		{
			Log.d(TAG, "Getting SHA-1 of downloaded video gallery ZIP caused exception");
			e.printStackTrace();
			return false;
		}
		
		// Delete the old folder
		File htmlFolder = new File(Util.getExternalFilesDir(activity), "vghtml/extract");
		// Runs only after verification, so a bad download never destroys a working bundle.
		SoftNewsManager.deltree(htmlFolder);
		
		// Reset the SharedPreferences
		activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
					.putString("videoGalleryLastExtractedZip", "")
					.putLong("videoGalleryTs", 0)
					.commit();
		
		// Then unzip
		htmlFolder.mkdirs();
		// Android's media scanner skips folders holding a ".nomedia" file, keeping the bundle's
		// assets out of media listings.
		File nomedia = new File(htmlFolder, ".nomedia");
		try
		{
			int buffersize = 4096;
			nomedia.createNewFile();
			ZipFile zipFile = new ZipFile(zippedFile);
			@SuppressWarnings("rawtypes")
			Enumeration zipEnumeration = zipFile.entries();
			ZipEntry zipEntry = null;
			InputStream is = null;
			FileOutputStream fos = null;
			BufferedOutputStream bos = null;
			while (zipEnumeration.hasMoreElements())
			{
				zipEntry = (ZipEntry) zipEnumeration.nextElement();
				// Each entry name passes through Util.sanitizeZipEntryName before being joined to
				// htmlFolder.
				String zeName = Util.sanitizeZipEntryName(zipEntry.getName());
				if (zipEntry.isDirectory())
				{
					(new File(htmlFolder, zeName)).mkdirs();
					continue;
				}
				// Entries may appear without a preceding directory entry, so parents are created
				// on demand.
				File targetParent = (new File(htmlFolder, zeName)).getParentFile();
				if(!targetParent.exists())
				{
					targetParent.mkdirs();
				}
				is = zipFile.getInputStream(zipEntry);
				fos = new FileOutputStream(new File(htmlFolder, zeName));
				bos = new BufferedOutputStream(fos, buffersize);
				byte[] buffer = new byte[buffersize];
				int nReadByte = 0;
				while ((nReadByte = is.read(buffer)) != -1)
				{
					fos.write(buffer, 0, nReadByte);
				}
				bos.close();
				fos.close();
				is.close();
			}
			// The ZIP is deleted and its name recorded only after every entry is written. A
			// failure part-way leaves the recorded name empty, so the next check downloads again.
			zipFile.close();
			zippedFile.delete();
			activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
				.putString("videoGalleryLastExtractedZip", zipName)
				.commit();
		}
		catch(Exception e)
		{
			Log.d(TAG, "Extracting video gallery ZIP caused exception");
			e.printStackTrace();
			// A partially extracted folder may remain; the empty recorded name forces a later
			// re-download.
			return false;
		}
		Log.d(TAG, "Downloaded video gallery ZIP extracted OK.");
		return true;
	}
	
	
	
	
	
	//-------------------------------------------------------------------------
	// JSON requires
	//-------------------------------------------------------------------------
	
	/**
	 * Checks if video gallery JSON is uptodate, if not, downloads the new version</br>
	 */
	public boolean checkVideoGalleryJSON(boolean justCheck)
	{
		return checkVideoGalleryJSON(activity, justCheck);
	}

	/**
	 * Creates the extract folder if needed and returns data.json inside it, the same folder the
	 * ZIP unpacks into and that a ZIP refresh deletes.
	 */
	public static File getVGFile(Context ctx) {
		File jsonFolder = new File(Util.getExternalFilesDir(ctx), "vghtml/extract");
		jsonFolder.mkdirs();
		return new File(jsonFolder, "data.json");
	}

	/**
	 * Checks if video gallery JSON is uptodate, if not, downloads the new version</br>
	 */
	public static boolean checkVideoGalleryJSON(Activity activity, boolean justCheck)
	{
		if(!useNewVideoGallery())
		{
			Log.d(TAG, "useNewVideoGallery() is false");
			return false;
		}
		if(getVideoGalleryRedirectUrl(activity)!=null)
		{
			Log.d(TAG, "Have videoGalleryRedirectUrl, don't need JSON");
			return true;
		}
		long videoGalleryTs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getLong("videoGalleryTs", 0);
		// Max age is stored as a string of milliseconds; the default 86400000 is 24 hours. A
		// non-numeric value makes Long.parseLong throw, and that exception is not caught here.
		String videoGalleryMaxAge = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("videoGalleryMaxAge", "86400000");
		long videoGalleryMaxAgeLong = Long.parseLong(videoGalleryMaxAge);
		File jsonFolder = new File(Util.getExternalFilesDir(activity), "vghtml/extract");
		jsonFolder.mkdirs();
		File jsonFile = getVGFile(activity);
		// Example: ts = 1000 and now = 1000 + 86400000 gives a difference equal to the max age, so
		// it is still fresh. After a ZIP refresh sets ts to 0, the difference is the full epoch
		// time, far past any day-scale max age.
		if((jsonFile.exists()) && (System.currentTimeMillis()-videoGalleryTs <= videoGalleryMaxAgeLong))
		{
			Log.d(TAG, "Video gallery JSON is still fresh enough");
			return true;
		}
		// In check-only mode a stale file still passes as long as it parses as a JSON object.
		if(justCheck)
		{
			if(!jsonFile.exists())
			{
				return false;
			}
			try
			{
				FileInputStream fis = new FileInputStream(jsonFile);
				byte[] bytes = FileCopyUtils.copyToByteArray(fis);
				String json = new String(bytes, "UTF-8");
				new JSONObject(json);
			}
			catch (Exception e)
			{
				Log.d(TAG, "Video gallery JSON could not be parsed!");
				e.printStackTrace();
				return false;
			}
			return true;
		}
		// The last-check timestamp is passed into the URL builder.
		String url = FunNetworks.getNewVideoGalleryUrl(activity, FunNetworks.getUseApps2(activity), videoGalleryTs);
		Log.d(TAG, "Fetching "+url);
				
		synchronized (monitor)
		{
			// A 204 No Content reply records the current time as the new timestamp. Control still
			// continues to validate the existing data.json below.
			if(SoftNewsManager.fetch(url, jsonFile, true) == HttpURLConnection.HTTP_NO_CONTENT) 
			{
				Log.d(TAG, "Video gallery JSON returned 204 - updating videoGalleryTs");

				activity
					.getSharedPreferences("prefs", Context.MODE_PRIVATE)
					.edit()
					.putLong("videoGalleryTs", System.currentTimeMillis())
					.commit();
			}
		}	
			

		// If the fetch failed and no earlier file existed, there is nothing to validate.
		if(!jsonFile.exists())
		{
			Log.d(TAG, "Video gallery JSON download timeout/error");
			return false;
		}
		// The content is parsed only to prove it is a JSON object; the result is discarded. The
		// timestamp is stored only after this succeeds, so a corrupt file leaves the old timestamp
		// and the next call fetches again.
		try
		{
			FileInputStream fis = new FileInputStream(jsonFile);
			byte[] bytes = FileCopyUtils.copyToByteArray(fis);
			String json = new String(bytes, "UTF-8");
			@SuppressWarnings("unused")
			JSONObject jsonObject = new JSONObject(json);
		}
		catch (Exception e)
		{
			Log.d(TAG, "Video gallery JSON could not be parsed!");
			e.printStackTrace();
			return false;
		}
		// Record the last check time
		activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
			.putLong("videoGalleryTs", System.currentTimeMillis())
			.commit();
		return true;
	}
	

	
	
	
	//-------------------------------------------------------------------------
	// Readiness checks 
	//-------------------------------------------------------------------------

	/**
	 * Checks if the new VideoGallery is ready for play (ZIP + JSON)
	 */
	public boolean isNewVideoGalleryReady()
	{
		return isNewVideoGalleryReady(activity);
	}

	/**
	 * Checks if the new VideoGallery is ready for play (ZIP + JSON)
	 */
	public static boolean isNewVideoGalleryReady(Activity activity)
	{
		// && short-circuits, so the JSON is not checked when the ZIP check fails. Both checks
		// return true at once when a redirect URL exists.
		return checkVideoGalleryZIP(activity, true) && checkVideoGalleryJSON(activity, true);
	}
	
	
	
	
	//-------------------------------------------------------------------------
	// Misc
	//-------------------------------------------------------------------------
	
	/**
	 * Return correct URL for age state.
	 */
	public static String getVideoGalleryRedirectUrl(Context c)
	{
		SharedPreferences prefs = c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		String regularURL = prefs.getString("videoGalleryRedirectUrl", null);
		// Example: with vGRUCS set and getAgeGateState true, vGRUCS is returned; with the gate
		// false, videoGalleryRedirectUrl is returned, which may be null.
		String childUnsafeURL = prefs.getString("vGRUCS", null);
		// If no child-unsafe URL, then we have to go with the default
		
		if ((childUnsafeURL != null) && (!FunNetworks.getAgeGateState(c)))
		{
			// The child-unsafe URL is only used when the age gate allows it
			childUnsafeURL = null;
		}
		if (childUnsafeURL != null)
		{
			return childUnsafeURL;
		}
		return regularURL;
	}
	
	
}
