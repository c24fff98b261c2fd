/*
 * Static helpers over the Apache HttpClient that issue GET, POST, PUT and HEAD requests and read
 * the responses, plus lenient converters from JSON values to arrays. The getString and
 * getJSONObject overloads each fill in defaults and delegate to the longest form, which calls
 * getResponse. getResponse builds the request and executes it on a fresh client configured by
 * getParams. getString then undoes gzip and, optionally, zip encoding into a UTF-8 string, and
 * getJSONObject parses that string. Callers may pass an err builder that accumulates status lines
 * and exception texts across calls, separated by semicolons.
 */
package com.ixtenix.funnetworks.util;

import com.ixtenix.funnetworks.FunNetworks;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class RESTClient {

	/**
	 * Milliseconds: 10 s normally, or 60 s when the dev backend marker file exists.
	 */
	public static final int TIMEOUT = 10000;
	public static final int TIMEOUT_DEV = 60000;

	public static final String UTF8 = "UTF-8";

	public static final String GZIP = "gzip";

	public static final int BUFFER_SIZE = 4096;

	public static HttpParams getParams() {
		return getParams(true); 
	}
	
	/**
	 * getParams() passes true, and every client in this class is built from getParams(), so none
	 * of them follows redirects.
	 */
	public static HttpParams getParams(boolean noRedirect) {
		HttpParams params = new BasicHttpParams();
		if (noRedirect) {
			HttpClientParams.setRedirecting(params, false); 
		}
		// Set the timeout in milliseconds until a connection is established.
		int temp = !FunNetworks.getDevBackendMarker().exists() ? TIMEOUT : TIMEOUT_DEV;
		HttpConnectionParams.setConnectionTimeout(params, temp);
		// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is
		// the timeout for waiting for data.
		temp = FunNetworks.getDevBackendMarker().exists() ? TIMEOUT_DEV : TIMEOUT;
		HttpConnectionParams.setSoTimeout(params, temp);


		return params;
	}
	
	public static HttpResponse getHttpHead(String url) throws Exception{
		return getHttpHead(url, FunNetworks.getUserAgent());
	}
	/**
	 * Only the status and headers come back; the caller owns the returned response.
	 */
	public static HttpResponse getHttpHead(String url, String userAgent) throws Exception{
		HttpUriRequest headRequest= new HttpHead(url);
		headRequest.setHeader("User-Agent", userAgent + " gzip");
		headRequest.setHeader("Accept-Encoding", "gzip");  
		HttpClient client = new DefaultHttpClient(getParams());
		return client.execute(headRequest);
	}

	public static HttpResponse getResponse(String url) throws Exception {
		return getResponse(url, new StringBuilder());
	}
	
	public static HttpResponse getResponse(String url, StringBuilder err) throws Exception {
		return getResponse(url, null, false, FunNetworks.getUserAgent(), err);
	}
	
	public static HttpResponse getResponse(String url, String data,
			boolean put, String userAgent) throws Exception {
		return getResponse(url, data, put, userAgent, new StringBuilder() );
	}

	public static HttpResponse getResponse(String url, String data,
			boolean put, String userAgent, StringBuilder err) throws Exception {
		return getResponse(url, data, put, userAgent, err, null);
	}
	
	/**
	 * A null data sends a GET. Otherwise data becomes a UTF-8 string entity sent by POST, or by
	 * PUT when put is true. Extra headers are set last, and setHeader replaces earlier values, so
	 * they can override User-Agent or Accept-Encoding.
	 */
	public static HttpResponse getResponse(String url, String data, boolean put, String userAgent, StringBuilder err, Map<String, String> extraHeaders) throws Exception {
		HttpClient client = new DefaultHttpClient(getParams());

		HttpUriRequest request;

		if (data == null) {
			 
			request = new HttpGet(url);
		} else {
			 
			StringEntity se = new StringEntity(data, UTF8);

			if (!put) {
				 
				request = new HttpPost(url);
				((HttpPost) request).setEntity(se);
			} else {
				 
				request = new HttpPut(url);
				((HttpPut) request).setEntity(se);
			}

			// Only URLs containing .jsp get the form-urlencoded type; other bodies keep the
			// entity's own type.
			if (url.contains(".jsp")) {
				request.setHeader("Content-Type",
						"application/x-www-form-urlencoded");
			}
		}
		request.setHeader("User-Agent", userAgent + " " + GZIP);
		request.setHeader("Accept-Encoding", GZIP); 

		if (extraHeaders != null) {
			for (Map.Entry<String, String> entry : extraHeaders.entrySet())
			{
				request.setHeader(entry.getKey(), entry.getValue());  
			}
		}
		try {
			HttpResponse response = client.execute(request);

			StatusLine status = response.getStatusLine();
			// After one successful call on an empty builder, err holds a status line such as
			// "HTTP/1.1 200 OK". A later failure appends ';' and the exception text, and the
			// exception is still rethrown.
			if (err.length() != 0) {
				err.append(';');
			}
			err.append(status.toString());
			return response;
		} catch (Exception e) {
			if (err.length() != 0) {
				err.append(';');
			}
			err.append(e + "");
			throw e;
		}
	}

	public static HttpResponse getHttpResponse(String url, String data,
			String userAgent) throws Exception {
		return getHttpResponse(url, data, userAgent, new StringBuilder());
	}

	/**
	 * Unlike getResponse, this always sends Content-Type application/json and the user agent
	 * unchanged. It sets no Accept-Encoding, offers no PUT and takes no extra headers.
	 */
	public static HttpResponse getHttpResponse(String url, String data,
			String userAgent, StringBuilder err) throws Exception {
		HttpClient client = new DefaultHttpClient(getParams());

		HttpUriRequest request;

		if (data == null) {
			 
			request = new HttpGet(url);
		} else {
			 
			StringEntity se = new StringEntity(data, UTF8);

			request = new HttpPost(url);
			((HttpPost) request).setEntity(se);

		}

		request.setHeader("Content-Type", "application/json");
		request.setHeader("User-Agent", userAgent);

		try {
			HttpResponse response = client.execute(request);

			StatusLine status = response.getStatusLine();
			if (err.length() != 0) {
				err.append(';');
			}
			err.append(status.toString());
			return response;
		} catch (Exception e) {
			if (err.length() != 0) {
				err.append(';');
			}
			err.append(e + "");
			throw e;
		}
	}

	/**
	 * With null data this becomes a GET; with data, getString(url, data) POSTs using the default
	 * user agent.
	 */
	public static String getString(String url) throws Exception {
		return getString(url, null);
	}

	public static String getString(String url, String data) throws Exception {
		return getString(url, data, false, FunNetworks.getUserAgent());
	}

	public static String getString(String url, String data, boolean put,String userAgent)
			throws Exception {
		return getString(url, data, put, userAgent, new StringBuilder());
	}
	
	public static String getString(String url, String data, boolean put, String userAgent, StringBuilder err) throws Exception {
		return getString(url, data, put, userAgent, err, false); 
	}

	public static String getString(String url, String data, boolean put,
			String userAgent, StringBuilder err, boolean isZipped)
			throws Exception {
		return getString(url, data, put, userAgent, err, isZipped, null); 
	}

	public static String getString(String url, String data, boolean put,
			String userAgent, StringBuilder err, boolean isZipped, Map<String, String> extraHeaders)
			throws Exception {
		return getString(url, data, put, userAgent, err, isZipped, extraHeaders, false); 
	}

	/**
	 * Calls server and returns the response body as a UTF-8 string.
	 * Returns null if there is no entity, or if want200OK is set and the status is not 200.
	 */
	public static String getString(String url, String data, boolean put,
			String userAgent, StringBuilder err, boolean isZipped, Map<String, String> extraHeaders, boolean want200OK)
			throws Exception {
		
		// Stays null on every early return. An exception from the request or stream propagates
		// after baos is closed.
		String result  = null;
		
		// Holds the whole body in memory; BUFFER_SIZE is only the starting capacity.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(BUFFER_SIZE);
		try {
			byte[] buff = new byte[BUFFER_SIZE];
			int size = 0;
			
			HttpResponse response = RESTClient.getResponse(url, data, put, userAgent, err, extraHeaders);
			// With want200OK, any other status, including 204 or an unfollowed redirect, yields
			// null.
			if (want200OK) {
				if (response.getStatusLine().getStatusCode() != 200) {
					// the unread body is released with its connection
					if (response.getEntity() != null) response.getEntity().consumeContent();
					return null;
				} 
			}
			
			// A response without an entity yields null even when the status is 200.
			if (response.getEntity() == null) {
				return null;
			}
			InputStream inputStream = response.getEntity().getContent();
			// Check encoding
			Header encoding = response.getFirstHeader(
					"Content-Encoding");
			// Gzip is undone before zip handling, so a zip archive sent with gzip transfer
			// encoding is unpacked through both layers.
			if (encoding != null
					&& encoding.getValue().equalsIgnoreCase(GZIP)) {
				inputStream = new GZIPInputStream(inputStream);				 								 
			}
			// Check if data should be unzipped or not
			BufferedInputStream bis = new BufferedInputStream(inputStream, BUFFER_SIZE);
			if (isZipped) {
				ZipInputStream zipInputStream = new ZipInputStream(bis);
				try {
					// Each entry's bytes are appended back to back with no separator, so a
					// two-entry archive yields both files' contents joined together.
					while (zipInputStream.getNextEntry() != null) {
						while ((size = zipInputStream.read(buff)) != -1) {
							baos.write(buff, 0, size);
						}
					}
				}
				finally {
					zipInputStream.close();
				}
			}
			else {
				try {
					while ((size = bis.read(buff)) != -1) {
						baos.write(buff, 0, size);
					}
				}
				finally {
					bis.close();
				}
			}
			// Decodes as UTF-8 whatever charset the server declares.
			result = baos.toString(UTF8);
		}
		finally {
			baos.close();
		}
		return result; 
	}

	public static JSONObject getJSONObject(String url, String data, boolean put, String userAgent) throws Exception {
		return getJSONObject(url, data, put, userAgent, new StringBuilder());
	}
	
	public static JSONObject getJSONObject(String url, String data,
			boolean put, String userAgent, StringBuilder err) throws Exception {
		return getJSONObject(url, data, put, userAgent, err, false);
	}
	
	public static JSONObject getJSONObject(String url, String data,
			boolean put, String userAgent, StringBuilder err, boolean wantZip) throws Exception {
		return getJSONObject(url, data, put, userAgent, err, wantZip, null);
	}
	
	public static JSONObject getJSONObject(String url, String data,
			boolean put, String userAgent, StringBuilder err, boolean wantZip, Map<String, String> extraHeaders) throws Exception {
		return getJSONObject(url, data, put, userAgent, err, wantZip, extraHeaders, false);
	}	
	/**
	 * A null body is handed to the JSONObject constructor as is. The URL and the raw body are
	 * logged at error level under the DevLog tag on every call.
	 */
	public static JSONObject getJSONObject(String url, String data,
			boolean put, String userAgent, StringBuilder err, boolean wantZip, Map<String, String> extraHeaders, boolean want200OK) throws Exception {

		String tmp 	= getString(url, data, put, userAgent, err, wantZip, extraHeaders, want200OK);
		android.util.Log.e("DevLog","url : = "+url);
		android.util.Log.e("DevLog","JSONObject: = "+tmp);
		return new JSONObject(tmp);
	}

	/**
	 * Copies elements in order and stops at the first one getString cannot read. Without
	 * removeDuplicates the later slots stay null. With it, the array is shorter and keeps the
	 * order of first occurrence, so [a,b,a] gives [a,b].
	 */
	private static String[] JSONArrayToStringArray(JSONArray json, boolean removeDuplicates) {
		int arrlen = json.length();
		String[] strings;
		if(!removeDuplicates) {
			strings = new String[arrlen];
			for(int i = 0; i < arrlen; i++) {
				try {
					strings[i] = json.getString(i);
				}
				catch(Exception e) {
					break;
				}
			}
		}
		else {
			List<String> lst = new ArrayList<String>();
			for(int i = 0; i < arrlen; i++) {
				try {
					if(!lst.contains(json.getString(i)))
						lst.add(json.getString(i));
				}
				catch(Exception e) {
					break;
				}
			}
			strings = new String[lst.size()];
			for(int i = 0; i < lst.size(); i++)
				strings[i] = lst.get(i);
		}
		return strings;
	}
	// JSON functions

	private static int[] JSONArrayToIntArray(JSONArray json) {
		// Follows the same stop-at-first-failure rule, and unread slots stay 0, so [1,"x",3] gives
		// [1,0,0].
		int arrlen = json.length();
		int[] ints = new int[arrlen];
		for(int i = 0; i < arrlen; i++) {
			try {
				ints[i] = json.getInt(i);
			}
			catch(Exception e) {
				break;
			}
		}
		return ints;
	}

	/**
	 * Accepts a key that holds either an array or a single value. For example, {"k":"a"} gives
	 * ["a"], and a missing key gives an empty array instead of throwing.
	 */
	public static String[] JSONArrayOrStringToStringArray(JSONObject json, String key, boolean removeDuplicates) {
		String[] res;
		try {
			res = JSONArrayToStringArray(json.getJSONArray(key), removeDuplicates);
		}
		catch(Exception e) {
			try {
				res = new String[] { json.getString(key) };
			}
			catch(Exception e2) {
				res = new String[0];
			}
		}
		return res;
	}

	/**
	 * Same fallback for ints: an array, then a single int, then an empty array.
	 */
	public static int[] JSONArrayOrIntToIntArray(JSONObject json, String key) {
		int[] res;
		try {
			res = JSONArrayToIntArray(json.getJSONArray(key));
		}
		catch(Exception e) {
			try {
				res = new int[] { json.getInt(key) };
			}
			catch(Exception e2) {
				res = new int[0];
			}
		}
		return res;
	}

	/**
	 * Tries an array, then a lone object, then a string, wrapping either of the last two in a
	 * one-element array. A missing key gives an empty array.
	 */
	public static JSONArray JSONArrayOrJSONObjectToJSONArray(JSONObject json, String key) {
		JSONArray resJsonArr;
		try {
			resJsonArr = json.getJSONArray(key);
		}
		catch(Exception e) {
			try {
				resJsonArr = new JSONArray().put(json.getJSONObject(key));
			}
			catch(Exception e2) {
				try {
					resJsonArr = new JSONArray().put(json.getString(key));
				}
				catch(Exception e3) {
					resJsonArr = new JSONArray();
				}
			}
		}
		return resJsonArr;
	}

	/**
	 * Linear search for the first element whose key equals id. An element that is not an object or
	 * lacks the key ends the search with null, even if a later element would match.
	 */
	public static JSONObject findJSONObjectWithId(JSONArray json, String key, String id) {
		int arrlen = json.length();
		for(int i = 0; i < arrlen; i++) {
			try {
				if(json.getJSONObject(i).getString(key).equals(id))
					return json.getJSONObject(i);
			}
			catch(Exception e) {
				break;
			}
		}
		return null;
	}

}
