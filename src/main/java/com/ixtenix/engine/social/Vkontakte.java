/*
 * Connects the engine to the VK SDK for login, the user's profile, the friends list and joining a
 * group, and reports each outcome as a named message through EngineHelper.sendMessageVK. The
 * constructor builds a token tracker and subscribes to main-activity events. When the activity is
 * created, tracking starts and the SDK is initialized, and activity results are passed to the SDK.
 * When the tracker sees a non-null token, it saves the token, fetches the user's id, names and
 * photo, stores them in shared preferences and sends LoginCompleted. A null token or any failure
 * clears the profile and sends LoginFailed. The volatile profile fields are shared by the SDK
 * callbacks, logOut and the getters.
 */
package com.ixtenix.engine.social;

import android.app.Activity;
import android.content.SharedPreferences;

import com.ixtenix.engine.EngineCallback;
import com.ixtenix.engine.EngineHelper;
import com.ixtenix.engine.R;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.talkingfriends.event.ActivityResult;
import com.ixtenix.talkingfriends.event.CommonEvents;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKList;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vkontakte implements EventListener, SocialInterface {
	
	private static final String TAG = "VKontakte";

	private static final String CURRENT_VERSION = "1.6.2";

	/**
	 * The profile fields start as "", are set to null by a failed login or by logOut, and hold
	 * cached values after init or login. isLoggedIn counts a null or empty id as logged out.
	 */
	private volatile String userId = "";
	private volatile String first_name = "";
	private volatile String last_name = "";
	private volatile String photo = "";

	private static final String SHARED_PREFERENCES = "VK_SHARED_PREFS_01";
	private static final String USER_ID = "user_id";
	private static final String USER_FIRST_NAME = "user_first_name";
	private static final String USER_LAST_NAME = "user_last_name";
	private static final String USER_PHOTO = "user_photo";
	private static final String FIELD_UID = "uid";
	private static final String FIELD_FIRST_NAME = "first_name";
	private static final String FIELD_LAST_NAME = "last_name";
	private static final String FIELD_PHOTO_200 = "photo_200";
	private static final String FIELD_RESPONSE = "response";

	private String app_id;
	private Activity activity;
	private boolean loggedIn;

	/**
	 * These are the permissions that logIn passes to VKSdk.login.
	 */
	private static final String[] SCOPE = { 
		"friends",
		"groups"};
	
	/**
	 * The access token is saved, read back and removed under this key, by both save paths, by init
	 * and by logOut.
	 */
	private static final String TOKEN_KEY = "VK_ACCESS_TOKEN";

	private String group_id;

	public Vkontakte(Activity activity, String app_id, String group_id) {
		this.activity = activity;
		this.app_id = app_id;
		this.group_id = group_id;


		vkAccessTokenTracker = new VKAccessTokenTracker() {
			@Override
			public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {
				Logger.debug(TAG, "VK access token:\noldToken: " + oldToken + "\nnewToken: " + newToken);
				// A null new token is treated as a failed login, so the cached profile is cleared
				// and LoginFailed is sent.
				if (newToken == null) {
					vkLoginFailed();
				} else {
					newToken.saveTokenToSharedPreferences(Vkontakte.this.activity, TOKEN_KEY);
					// Asks for the current user with the uid, name and photo fields. The parsed
					// model is read as a list, and its first entry supplies the names and photo.
					VKRequest request = VKApi.users().get(VKParameters.from("fields", FIELD_UID + "," + FIELD_FIRST_NAME + "," + FIELD_LAST_NAME + "," + FIELD_PHOTO_200));
					request.executeWithListener(new VKRequest.VKRequestListener() {
						@Override
						public void onComplete(VKResponse response) {
							Logger.debug(TAG, "onVKAccessTokenChanged(): response = " + response.responseString);
							VKApiUserFull user = ((VKList<VKApiUserFull>) response.parsedModel).get(0);

							try {
								// The numeric uid is read from the raw JSON, not from the parsed
								// model, and turned into a string. If it is missing, the
								// JSONException path reports a failure and nothing is saved.
								userId = "" + response.json.getJSONArray(FIELD_RESPONSE).getJSONObject(0).getInt(FIELD_UID);
							} catch (JSONException e) {
								Logger.error(TAG, e.getMessage());
								vkLoginFailed();
								return;
							}
							first_name = user.first_name;
							last_name = user.last_name;
							photo = user.photo_200;
							// The profile is persisted before completion is reported, so a later
							// init can restore it without another request.
							saveUserId();
							vkLoginCompleted();
						}

						@Override
						public void onError(VKError error) {
							Logger.error(TAG, "onVKAccessTokenChanged(): " + error.toString());
							vkLoginFailed();
						}
					});
				}
			}
		};

		EventBus.getInstance().addListener(CommonEvents.MAIN_ACTIVITY_ON_ACTIVITY_RESULT_AFTER_RESUME, this);
		EventBus.getInstance().addListener(CommonEvents.MAIN_ACTIVITY_ON_DESTROY, this);
		EventBus.getInstance().addListener(CommonEvents.MAIN_ACTIVITY_ON_RESUME, this);
		EventBus.getInstance().addListener(CommonEvents.MAIN_ACTIVITY_ON_CREATE, this);
	}

	private VKAccessTokenTracker vkAccessTokenTracker;

	@Override
	public void onEvent(int eventId, Object eventData) {
		switch (eventId) {
			// On success this path only saves the token. On an error, including a null error
			// object, the login is reported as failed.
			case CommonEvents.MAIN_ACTIVITY_ON_ACTIVITY_RESULT_AFTER_RESUME : {
				// activity result
				final ActivityResult ar = (ActivityResult) eventData;
				VKSdk.onActivityResult(ar.getRequestCode(), ar.getResultCode(), ar.getData(), new VKCallback<VKAccessToken>() {
					@Override
					public void onResult(VKAccessToken res) {
						Logger.debug(TAG, "VKSdk.onActivityResult");
						res.saveTokenToSharedPreferences(activity, TOKEN_KEY);
					}
					@Override
					public void onError(VKError error) {
						if (error != null) {
							Logger.error(TAG, "VKSdk.onActivityResult: error = " + error.errorMessage + "\nReason: " + error.errorReason);
						} else {
							Logger.error(TAG, "VKSdk.onActivityResult: error = NULL");
						}
						vkLoginFailed();
					}
				});
				break;
			}
			case CommonEvents.MAIN_ACTIVITY_ON_CREATE : {
				Logger.debug(TAG, "Custom initializing VK...");
				// A value of -1 only produces a warning, and initialization still goes ahead.
				if (activity.getResources().getInteger(R.integer.com_vk_sdk_AppId) == -1) {
					Logger.warning(TAG, "com_vk_sdk_AppId not set!");
				}
				vkAccessTokenTracker.startTracking();
				// Integer.parseInt throws NumberFormatException if app_id is not a decimal
				// integer.
				VKSdk.customInitialize(activity, Integer.parseInt(app_id), CURRENT_VERSION);
				Logger.debug(TAG, "Initializing VK done.");
				break;
			}
		}
	}

	@EngineCallback
	public void init() {
		// Runs on the UI thread because getSavedUserId asserts that it is on that thread.
		EngineHelper.runOnUiThreadCustom(new Runnable() {
			public void run() {
				VKAccessToken token = VKAccessToken.tokenFromSharedPreferences(Vkontakte.this.activity, TOKEN_KEY);
				// A missing or expired token leaves loggedIn unchanged. OnInitCompleted is sent in
				// either case.
				if (token != null && !token.isExpired()) {
					loggedIn = true;
					getSavedUserId();
				}
				onVkInitCompleted();
			}
		});
	}

	private void onVkInitCompleted() {
		Logger.debug(TAG, "");
		EngineHelper.sendMessageVK("OnInitCompleted", "");				
	}

	private void vkLoginCompleted() {
		Logger.debug(TAG, "");
		loggedIn = true;
		EngineHelper.sendMessageVK("LoginCompleted", "");
	}

	/**
	 * Sets every profile field to null, not "", so getUser afterwards leaves those keys out.
	 */
	private void vkLoginFailed() {
		Logger.debug(TAG, "");
		loggedIn = false;
		userId = null;
		first_name = null;
		last_name = null;
		photo = null;
		EngineHelper.sendMessageVK("LoginFailed", "");
	}

	private void getSavedUserId() {
		Assert.assertTrue(Util.isUiThread());
		SharedPreferences settings = activity.getSharedPreferences(SHARED_PREFERENCES, 0);

		// Missing keys read as "". With a valid token but no saved id, loggedIn becomes true but
		// isLoggedIn still returns false.
		userId = settings.getString(USER_ID, "");
		first_name = settings.getString(USER_FIRST_NAME, "");
		last_name = settings.getString(USER_LAST_NAME, "");
		photo = settings.getString(USER_PHOTO, "");
	}

	private void saveUserId() {
		Assert.assertTrue(Util.isUiThread());
		SharedPreferences settings = activity.getSharedPreferences(SHARED_PREFERENCES, 0);
		// commit writes synchronously on the UI thread and its boolean result is ignored.
		settings.edit()
		.putString(USER_ID, userId)
		.putString(USER_FIRST_NAME, first_name)
		.putString(USER_LAST_NAME, last_name)
		.putString(USER_PHOTO, photo)
		.commit();
	}

	@EngineCallback
	public boolean isLoggedIn() {
		// Both the flag and a non-empty id are required. For example, if init found a token but no
		// cached id, this returns false and logIn starts VKSdk.login again.
		return loggedIn && userId != null && !userId.isEmpty();
	}

	@EngineCallback
	public void logIn() {
		EngineHelper.runOnUiThreadCustom(new Runnable() {
			public void run() {
				// When already logged in, completion is reported straight away without going
				// through the SDK.
				if (isLoggedIn()) {
					vkLoginCompleted();
				} else {
					VKSdk.login(activity, SCOPE);
				}
			}
		});
	}

	@EngineCallback
	public void logOut() {
		// The profile is cleared at once on the calling thread, while the SDK logout and token
		// removal are queued to the UI thread. No message is sent from here.
		loggedIn = false;
		userId = null;
		first_name = null;
		last_name = null;
		photo = null;

		EngineHelper.runOnUiThreadCustom(new Runnable() {
			public void run() {
				VKSdk.logout();
				VKAccessToken.removeTokenAtKey(activity, TOKEN_KEY);
			}
		});
	}

	@EngineCallback
	public String getUser() {
		// org.json drops a key whose value is null, so after a logout or failed login only
		// middle_name (always "") is certain to be present. The id is sent as a string.
		JSONObject obj = new JSONObject();
		try {
			obj.put("first_name", first_name);
			obj.put("last_name", last_name);
			obj.put("middle_name", "");
			obj.put("id", userId);
			obj.put("img_url", photo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@EngineCallback
	public void getAppUsingFriends() {
		VKRequest request = VKApi.friends().get(VKParameters.from("fields", FIELD_UID + "," + FIELD_FIRST_NAME + "," + FIELD_LAST_NAME + "," + FIELD_PHOTO_200));
		request.executeWithListener(new VKRequest.VKRequestListener() {
			@Override
			public void onComplete(VKResponse response) {
				try
				{
					Logger.verbose(TAG, "JSON Response:\n" + response.json.toString());

					JSONArray jsonArray = response.json.getJSONArray(FIELD_RESPONSE);
					JSONArray ret = new JSONArray();
					// Each friend is mapped to the same shape that getUser returns. If any entry
					// lacks a field, a JSONException fails the whole list through the catch below.
					for (int i=0;i < jsonArray.length();i++)
					{
						JSONObject c = jsonArray.getJSONObject(i);
						String firstName = c.getString(FIELD_FIRST_NAME);
						String lastName = c.getString(FIELD_LAST_NAME);
						String avatarUrl = c.getString(FIELD_PHOTO_200);
						String id = "" + c.getInt(FIELD_UID);

						JSONObject obj = new JSONObject();
						obj.put("first_name", firstName);
						obj.put("last_name", lastName);
						obj.put("middle_name", "");
						obj.put("id", id);
						obj.put("img_url", avatarUrl);
						ret.put(obj);
					}
					EngineHelper.sendMessageVK("FriendsUsingAppListCompleted", ret.toString());
				} catch (Exception e) {
					e.printStackTrace();
					EngineHelper.sendMessageVK("FriendsUsingAppListFailed", "");
				}
			}
			@Override
			public void onError(VKError error) {
				Logger.debug(TAG, "getAppUsingFriends(): onError(): " + error.toString());
				// Error code 5 logs out and sends LoginFailed instead of a friends failure. Every
				// other code sends FriendsUsingAppListFailed.
				if (error.errorCode == 5) {
					logOut();
					vkLoginFailed();
				} else {
					EngineHelper.sendMessageVK("FriendsUsingAppListFailed", "");
				}
			}
		});
	}	

	@EngineCallback
	public void showLikeDialog() {
	}

	@EngineCallback
	public void inviteFriends(String message, String exclude_ids) {
	}

	@EngineCallback
	public void subscribe() {
		// Joins the group given by group_id. Any response counts as success, and any error sends
		// SubscribeFailed.
		VKRequest request = VKApi.groups().join(VKParameters.from("group_id", group_id));
		request.executeWithListener(new VKRequest.VKRequestListener() {
			@Override
			public void onComplete(VKResponse response) {
				EngineHelper.sendMessageVK("SubscribeCompleted", "");
			}

			@Override
			public void onError(VKError error) {
				Logger.debug(TAG, "subscribe(): onError(): " + error.toString());
				EngineHelper.sendMessageVK("SubscribeFailed", "");
			}
		});
	}
}
