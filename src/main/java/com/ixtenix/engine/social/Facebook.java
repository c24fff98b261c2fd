/*
 * Wraps the Facebook SDK for the game engine: log-in and log-out, the cached user profile, the
 * list of friends who installed the app, link sharing, app invites and the like popup, with
 * asynchronous outcomes reported through EngineHelper messages. The constructor starts the SDK,
 * restores a saved user when a valid access token exists, and subscribes to activity results,
 * which onEvent hands to the one CallbackManager shared by the log-in and invite dialogs. init()
 * must run before logIn(), because it creates the log-in callback that logIn() registers. A
 * successful log-in reads the saved user, fetches the profile from the Graph "me" node, stores it
 * in private shared preferences and then sends LoginCompleted, while a cancel, an SDK error or a
 * Graph error sends LoginFailed. The user fields are volatile, so values written in SDK callbacks
 * are seen by engine calls on other threads.
 */
package com.ixtenix.engine.social;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.ixtenix.engine.AppVersion;
import com.ixtenix.engine.EngineCallback;
import com.ixtenix.engine.EngineHelper;
import com.ixtenix.engine.R;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.talkingfriends.event.ActivityResult;
import com.ixtenix.talkingfriends.event.CommonEvents;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook implements EventListener, SocialInterface {
    
    private static final String TAG = "Facebook";

    /**
     * Name of the private preferences file holding the saved user; clearUser wipes the whole file,
     * so any key added to it is erased on log-out.
     */
    private static final String SHARED_PREFERENCES = "FB_SHARED_PREFS_01";
    /**
     * Preference keys for the saved user; gender and age range are stored under the literal keys
     * "g" and "aR" in saveUser instead.
     */
    private static final String USER_ID = "user_id";
    private static final String USER_FIRST_NAME = "user_first_name";
    private static final String USER_MIDDLE_NAME = "user_middle_name";
    private static final String USER_LAST_NAME = "user_last_name";
    /**
     * Graph API field names; id, first_name, middle_name and last_name are also the keys of the
     * JSON handed to the engine by getUser and getAppUsingFriends.
     */
    private static final String FIELD_ID = "id";
    private static final String FIELD_FIRST_NAME = "first_name";
    private static final String FIELD_MIDDLE_NAME = "middle_name";
    private static final String FIELD_LAST_NAME = "last_name";
    private static final String FIELD_GENDER = "gender";
    /**
     * The Graph age_range value is an object with min and/or max members, which
     * loadUserDataFromGraphAsync flattens into one string.
     */
    private static final String FIELD_AGE_RANGE = "age_range";
    private static final String FIELD_AGE_RANGE_MIN = "min";
    private static final String FIELD_AGE_RANGE_MAX = "max";
    private static final String FIELD_DATA = "data";
    private static final String FIELD_INSTALLED = "installed";
    /**
     * Shared by the log-in flow and the invite dialog; onEvent feeds it the activity results so
     * the SDK can route each one to the callback registered for it.
     */
    private CallbackManager callbackManager;

    private Activity activity;

    /**
     * Created in init(), and logIn() registers it, so it is null until init() has run.
     */
    private FacebookCallback<LoginResult> fbCallbackLoginResult;

    /**
     * Set after a successful log-in or a restored user; isLoggedIn also needs a non-empty userId
     * before it reports true.
     */
    private boolean loggedIn;
    /**
     * Empty until restored or fetched; fbLoginFailed sets the id and the three name fields to
     * null, which isLoggedIn checks for and getUser passes to org.json.
     */
    private volatile String userId = "";
    private volatile String first_name = "";
    private volatile String middle_name = "";
    private volatile String last_name = "";
    /**
     * gender ends up "male", "female" or empty, and age_range "min-max", "min" or empty, as built
     * in loadUserDataFromGraphAsync; fbLoginFailed does not reset these two.
     */
    private volatile String gender = "";
    private volatile String age_range = "";

    public Facebook(final Activity activity) {
        this.activity = activity;
        
        Logger.info(TAG, "FB SDK version: " + FacebookSdk.getSdkVersion());

        // Init Facebook SDK.
        FacebookSdk.sdkInitialize(activity, new FacebookSdk.InitializeCallback() {

            @Override
            public void onInitialized() {
                // Only a present, unexpired token restores the cached user; otherwise the fields
                // keep their empty defaults and isLoggedIn stays false.
                if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {
                    // Restore the saved user when a valid access token exists
                    final SharedPreferences settings = Facebook.this.activity.getSharedPreferences(SHARED_PREFERENCES,
                            Activity.MODE_PRIVATE);
                    // Gender and age range are not read here; only getSavedUser, called after a
                    // log-in, loads them.
                    userId = settings.getString(USER_ID, "");
                    first_name = settings.getString(USER_FIRST_NAME, "");
                    middle_name = settings.getString(USER_MIDDLE_NAME, "");
                    last_name = settings.getString(USER_LAST_NAME, "");
                    // Setting the flag and then recomputing it leaves it true only when the
                    // restored userId is non-empty; e.g. a valid token with an empty preferences
                    // file gives false.
                    loggedIn = true;
                    loggedIn = isLoggedIn();
                    Logger.verbose(TAG, "userId = " + userId + ", loggedIn = " + loggedIn);
                }
            }
        });
        
        // Create a callbackManager to handle the login responses.
        callbackManager = CallbackManager.Factory.create();

        // Activity results reach the CallbackManager only through this subscription, so the log-in
        // and invite callbacks depend on it.
        EventBus.getInstance().addListener(CommonEvents.MAIN_ACTIVITY_ON_ACTIVITY_RESULT_AFTER_RESUME, this);
    }

    /**
     * Forwards the request code, result code and intent of each activity result to the
     * CallbackManager, which dispatches it to whichever log-in or invite callback owns that
     * request.
     */
    @Override
    public void onEvent(int eventId, Object eventData) {
        switch (eventId) {
        case CommonEvents.MAIN_ACTIVITY_ON_ACTIVITY_RESULT_AFTER_RESUME:
            ActivityResult ar = (ActivityResult) eventData;
            callbackManager.onActivityResult(ar.getRequestCode(), ar.getResultCode(), ar.getData());
            break;
        default:
            break;
        }
    }

    /**
     * Creates the log-in callback and then, on the UI thread, tells the engine initialization
     * finished; it does not wait for the SDK's own onInitialized callback.
     */
    @Override
    @EngineCallback
    public void init() {
        
        // Login result callback
        fbCallbackLoginResult = new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                Logger.info(TAG, "FB log in: SUCCESS");

                // Reading the saved user before the Graph fetch means a stored id already makes
                // isLoggedIn true, which later decides whether a missing profile counts as a
                // failure; this must run on the UI thread because getSavedUser asserts it.
                getSavedUser();
                loggedIn = true;
                loadUserDataFromGraphAsync();
            }

            @Override
            public void onCancel() {
                Logger.info(TAG, "FB init log-in: CANCELED");
                // Cancel and error both clear the in-memory user, persist that cleared state and
                // send LoginFailed with the reason text.
                fbLoginFailed("FB init log-in: CANCELED");
            }

            @Override
            public void onError(FacebookException error) {
                Logger.error(TAG, "FB init log-in: ERROR\n" + error.toString());
                fbLoginFailed("FB init log-in: ERROR: " + error.toString());
            }
        };
        
        // Schedule to run on UI thread
        EngineHelper.runOnUiThreadCustom(new Runnable() {

            @Override
            public void run() {
                onFbInitCompleted();
            }
        });
    }
    

    @Override
    @EngineCallback
    public boolean isLoggedIn() {
        // Both the flag and a non-empty id are needed: after logOut the id is still in memory but
        // the flag is false, and after fbLoginFailed the id is null.
        return loggedIn && userId != null && !userId.isEmpty();
    }
    
    @Override
    @EngineCallback
    public void logIn() {
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            public void run() {
                Logger.debug(TAG, "FBlogIn");
                // An already logged-in user skips the SDK dialog and gets LoginCompleted straight
                // away.
                if (isLoggedIn()) {
                    fbLoginCompleted();
                }
                else {
                    // The callback is registered on each attempt just before starting the
                    // read-permission log-in; the outcome arrives later through onEvent.
                    LoginManager.getInstance().registerCallback(callbackManager, fbCallbackLoginResult);
                    LoginManager.getInstance().logInWithReadPermissions(Facebook.this.activity,
                            Arrays.asList("public_profile", "user_friends"));
                }
            }
        });
    }

    @Override
    @EngineCallback
    public void logOut() {
        // The flag is cleared on the calling thread at once, so isLoggedIn is false before the
        // UI-thread work below has run.
        loggedIn = false;

        EngineHelper.runOnUiThreadCustom(new Runnable() {
            public void run() {
                Logger.debug(TAG, "FBlogOut");
                LoginManager.getInstance().logOut();
                // clearUser empties the whole preferences file, while the in-memory id and name
                // fields keep their values until the next restore or log-in.
                clearUser();
            }
        });
    }

    @Override
    @EngineCallback
    public String getUser() {
        Logger.debug(TAG, "userId = " + userId);
        JSONObject obj = new JSONObject();
        try {
            obj.put(FIELD_FIRST_NAME, first_name);
            obj.put(FIELD_LAST_NAME, last_name);
            obj.put(FIELD_MIDDLE_NAME, middle_name);
            obj.put(FIELD_ID, userId);
            obj.put("img_url", "http://graph.facebook.com/" + userId + "/picture?type=square&width=128&height=128");
        }
        catch (final JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
    
    @Override
    @EngineCallback
    public void getAppUsingFriends() {
        // The request is built and started on the UI thread, and its result reaches the engine
        // only as a FriendsUsingAppListCompleted or FriendsUsingAppListFailed message.
        EngineHelper.runOnUiThreadCustom(new Runnable() {

            @Override
            public void run() {
                // Returns a list of friends who installed the app
                final Bundle params = new Bundle();
                // Asks for up to 1000 friends in one response and includes the installed flag,
                // which the filter below relies on; only this one response's data array is read.
                params.putInt("limit", 1000);
                params.putString("fields", FIELD_FIRST_NAME + ',' + FIELD_LAST_NAME + ',' + FIELD_MIDDLE_NAME + ','
                        + FIELD_ID + ',' + FIELD_INSTALLED);
                final GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                        "me/friends", params, HttpMethod.GET,
                        new GraphRequest.Callback() {
                            public void onCompleted(final GraphResponse response) {
                                if (response.getError() != null) {
                                    Logger.error(TAG, "FB: getAppUsingFriends(): error code = "
                                            + response.getError().getErrorCode() + "\n"
                                            + response.getError().getErrorMessage());

                                    EngineHelper
                                            .sendMessageFB(
                                                    "FriendsUsingAppListFailed",
                                                    "");
                                }
                                else {
                                	
                                    // Parsing and message sending run on a new thread instead of
                                    // the thread that delivered the response.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            boolean processError = false;
                                            final JSONObject graphObject = response.getJSONObject();
                                            if (graphObject != null) {
                                                try {
                                                    final JSONArray data = graphObject.getJSONArray(FIELD_DATA);
                                                    final JSONArray ret = new JSONArray();
                                                    // Each friend gets an img_url, and only those whose
                                                    // installed flag is present and true are kept; e.g.
                                                    // friends with installed true, false and missing
                                                    // give a one-element array.
                                                    for (int i = 0; i < data.length(); i++) {
                                                        try {
                                                            final JSONObject obj = (JSONObject) data.get(i);
                                                            obj.put(
                                                                    "img_url",
                                                                    "http://graph.facebook.com/"
                                                                            + obj.getString("id")
                                                                            + "/picture?type=square&width=128&height=128");
                                                            if (obj.has(FIELD_INSTALLED) && obj.getBoolean(FIELD_INSTALLED)) {
                                                                ret.put(obj);
                                                            }
                                                        }
                                                        catch (final Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    EngineHelper
                                                            .sendMessageFB(
                                                                    "FriendsUsingAppListCompleted",
                                                                    ret.toString());
                                                }
                                                catch (final Exception e) {
                                                    e.printStackTrace();
                                                    processError = true;
                                                }
                                            }
                                            else {
                                                processError = true;
                                            }
                                            if (processError) {
                                                EngineHelper
                                                        .sendMessageFB(
                                                                "FriendsUsingAppListFailed",
                                                                "");
                                            }
                                        }
                                    }.start();
                                }
                            }
                        });
                request.executeAsync();
            }
        });
    }
    
    @EngineCallback
    public boolean canPostToFeed() {
        // Needs both a logged-in user and a share dialog able to show link content.
        return isLoggedIn() && ShareDialog.canShow(ShareLinkContent.class);
    }
    
    @EngineCallback
    public void postToFeed(final String contentTitle, final String contentDescription, final String contentUrl, final String imageUrl) {
        // postToFeed does not check log-in itself; on the UI thread it shows the share dialog or,
        // when link content cannot be shown, reports the native dialog as cancelled.
        EngineHelper.runOnUiThreadCustom(new Runnable() {

            @Override
            public void run() {
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    final ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                    builder.setContentTitle(contentTitle)
                            .setContentDescription(contentDescription)
                            .setContentUrl(Uri.parse(contentUrl))
                            .setImageUrl(Uri.parse(imageUrl));
                    ShareDialog.show(Facebook.this.activity, builder.build());
                }
                else {
                    EngineHelper.sendMessage("NativeInterface", "_NativeDialogCancelled", "");
                }
            }
        });
    }

    @Override
    @EngineCallback
    public void inviteFriends(final String message, final String exclude_ids) {
        EngineHelper.runOnUiThreadCustom(new Runnable() {

            @Override
            public void run() {
                final String fbAppLinkId = activity.getResources().getString(R.string.fb_app_link_id);
                final String appLinkUrl = "https://fb.me/" + fbAppLinkId;
                Logger.verbose(TAG, "inviteFriends app link: " + appLinkUrl);

                // In development builds a missing or empty link id fails an assertion; in other
                // builds an empty id falls through to the cancelled message below.
                if (AppVersion.DEVEL) {
                    Assert.assertNotNull("fb_app_link_id (in strings.xml) must not be null!", fbAppLinkId);
                    Assert.assertTrue("fb_app_link_id (in strings.xml) must not be empty!", !fbAppLinkId.isEmpty());
                }

                if (AppInviteDialog.canShow() && !fbAppLinkId.isEmpty()) {
                    final AppInviteContent content = new AppInviteContent.Builder()
                            .setApplinkUrl(appLinkUrl)
                            .build();
                    final AppInviteDialog appInviteDialog = new AppInviteDialog(activity);
                    // Registering on the shared CallbackManager lets onEvent route this dialog's
                    // activity result to these callbacks.
                    appInviteDialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                        @Override
                        public void onSuccess(final AppInviteDialog.Result result) {
                            Logger.debug(TAG, "inviteFriends success: result = " + result.getData().toString());

                            // send success to the engine.
                            EngineHelper.sendMessageFB("InviteFriendsCompleted", "");
                        }

                        @Override
                        public void onCancel() {
                            Logger.debug(TAG, "inviteFriends canceled");

                            // send canceled to the engine.
                            EngineHelper.sendMessage("NativeInterface", "_NativeDialogCancelled", "");
                        }

                        @Override
                        public void onError(final FacebookException error) {
                            // An error is reported to the engine the same way as a cancel, as
                            // _NativeDialogCancelled.
                            Logger.warning(TAG, "inviteFriends error: " + error.getMessage());
                            // send canceled to the engine.
                            EngineHelper.sendMessage("NativeInterface", "_NativeDialogCancelled", "");
                        }
                    });
                    appInviteDialog.show(content);
                }
                else {
                    // send canceled to the engine.
                    EngineHelper.sendMessage("NativeInterface", "_NativeDialogCancelled", "");
                }
            }
        });
    }

    @Override
    @EngineCallback
    public void showLikeDialog() {
        Logger.debug(TAG, "showLikeDialog");
        // The dialog is created on the UI thread; its dismissal, not this call, sends the
        // cancelled message.
        EngineHelper.runOnUiThreadCustom(new Runnable() {

            @Override
            public void run() {
                final FacebookLikePopupDialog dialog = new FacebookLikePopupDialog(activity);
                dialog.show();
            }
        });
    }

    // / @cond

    private void getSavedUser() {
        // Loads all six user fields from preferences; absent keys give empty strings, so a cleared
        // file yields an empty userId and isLoggedIn false.
        Assert.assertTrue(Util.isUiThread());

        final SharedPreferences settings = activity.getSharedPreferences(SHARED_PREFERENCES, Activity.MODE_PRIVATE);
        userId = settings.getString(USER_ID, "");
        first_name = settings.getString(USER_FIRST_NAME, "");
        middle_name = settings.getString(USER_MIDDLE_NAME, "");
        last_name = settings.getString(USER_LAST_NAME, "");
        gender = settings.getString("g", "");
        age_range = settings.getString("aR", "");
        Logger.verbose(TAG, "userId = " + userId);
    }

    /**
     * Writes the id and three name fields unconditionally but gender and age range only when
     * non-empty, so an empty value leaves an older stored one in place; commit() writes
     * synchronously on the UI thread the assertion demands.
     */
    private void saveUser() {
        Assert.assertTrue(Util.isUiThread());

        final SharedPreferences settings = activity.getSharedPreferences(SHARED_PREFERENCES, Activity.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putString(USER_ID, userId).putString(USER_FIRST_NAME, first_name)
                .putString(USER_MIDDLE_NAME, middle_name).putString(USER_LAST_NAME, last_name);
        if (gender.length() > 0) {
            editor.putString("g", gender);
        }
        if (age_range.length() > 0) {
            editor.putString("aR", age_range);
        }
        editor.commit();
    }

    /**
     * Removes every key in the file, including the gender and age range that fbLoginFailed leaves
     * stored.
     */
    private void clearUser() {
        final SharedPreferences settings = activity.getSharedPreferences(SHARED_PREFERENCES, Activity.MODE_PRIVATE);
        settings.edit().clear().commit();
    }

    private void loadUserDataFromGraphAsync() {
        Logger.debug(TAG, "");
        // Create a request to get user from graph
        final Bundle params = new Bundle();
        // Requests id, names, gender and age_range from the me node using the current access
        // token.
        params.putString("fields", FIELD_FIRST_NAME + ',' + FIELD_LAST_NAME + ',' + FIELD_MIDDLE_NAME + ',' + FIELD_ID
                + ',' + FIELD_GENDER + ',' + FIELD_AGE_RANGE);
        final GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "me", params, HttpMethod.GET,
				new GraphRequest.Callback() {

					@Override
					public void onCompleted(GraphResponse response) {
						if (response.getError() != null) {
							Logger.error(TAG,
									"FB graph request for 'me' error: code = "
											+ response.getError()
													.getErrorCode()
											+ "\n"
											+ response.getError()
													.getErrorMessage());
							// A Graph error fails the log-in, so the engine is told.
							fbLoginFailed("FB request log-in ERROR: " + response.getError().getErrorMessage());
						}
						else {
	                        Logger.debug(TAG, "Got user data: "
	                                + response.getJSONObject());
	                        try {
	                        	final JSONObject user = response.getJSONObject();
	                            if (user != null) {
	                                // id, first_name and last_name use getString and throw when
	                                // absent, which lands in the catch below; middle_name is
	                                // optional and becomes empty when missing.
	                                userId = user.getString(FIELD_ID);
	                                first_name = user.getString(FIELD_FIRST_NAME);
	                                middle_name = user.optString(FIELD_MIDDLE_NAME);
	                                last_name = user.getString(FIELD_LAST_NAME);

	                                // Optional fields are read with optString(..)
	                                gender = user.optString(FIELD_GENDER);

	                                // Only exactly "male" or "female" is kept, and anything else
	                                // is stored as empty.
	                                if (!isGender(gender)) {
	                                    gender = "";
	                                }

	                                // When age_range is absent, the value loaded earlier by
	                                // getSavedUser stays.
	                                if (user.has(FIELD_AGE_RANGE)) {
	                                    // Age range saved as string, e.g.: "min": "18":
	                                    final JSONObject ageRangeJson = user.getJSONObject(FIELD_AGE_RANGE);
	                                    // E.g. min 18 and max 20 give "18-20", min 21 with no max
	                                    // gives "21", and a missing or non-numeric min gives an
	                                    // empty string even when max is set.
	                                    age_range = ageRangeJson.optString(FIELD_AGE_RANGE_MIN);
	                                    if (isDigit(age_range)) {
	                                        if (isDigit(ageRangeJson.optString(FIELD_AGE_RANGE_MAX))) {
	                                            age_range = age_range + "-"
	                                                    + ageRangeJson.getString(FIELD_AGE_RANGE_MAX);
	                                        }
	                                    }
	                                    else {
	                                        age_range = "";
	                                    }
	                                }

	                                // Only the exact string "21" is rewritten; e.g. "18" without a
	                                // max stays "18".
	                                if (age_range.equals("21")) {
	                                    age_range = "21-99";
	                                }

	                                // The profile is stored before LoginCompleted is sent, so
	                                // preferences already hold it when the engine is told.
	                                saveUser();
	                                fbLoginCompleted();
	                            }
	                            else {
	                                // With no user object the log-in fails only when no non-empty
	                                // id is already held, such as one restored by getSavedUser;
	                                // otherwise no message is sent.
	                                if (!isLoggedIn()) {
	                                    final String s = response.getError() != null ? ": JSON response error = "
	                                            + response.getError().toString() : "";
	                                    fbLoginFailed("FB request log-in ERROR: user data is null" + s);
	                                }
	                            }
	                        }
	                        catch (final Exception e) {
	                            e.printStackTrace();
	                            // An exception raised after a non-empty userId was assigned, or
	                            // with a saved id, likewise keeps the session without sending any
	                            // message.
	                            if (!isLoggedIn()) {
	                                fbLoginFailed("FB request log-in ERROR: " + e.toString());
	                            }
	                        }
	                    }
					}
				});
        request.executeAsync();
    }

    private void onFbInitCompleted() {
        Logger.debug(TAG, "");
        EngineHelper.sendMessageFB("OnInitCompleted", "");
    }

    /**
     * Clears the flag, id and names, persists that state and sends LoginFailed with the reason
     * text.
     */
    private void fbLoginFailed(final String reason) {
        Logger.debug(TAG, "Reason: " + reason);

        loggedIn = false;
        userId = null;
        first_name = null;
        middle_name = null;
        last_name = null;
        // Editor.putString with a null value removes that key, so the next getSavedUser returns
        // empty strings for them, while gender and age range stay stored.
        saveUser();

        // send to the engine
        EngineHelper.sendMessageFB("LoginFailed", reason);
    }

    /**
     * Sets the flag and sends LoginCompleted without touching the user fields, so logIn() on an
     * already logged-in user reports the cached user.
     */
    private void fbLoginCompleted() {
        Logger.debug(TAG, "");

        loggedIn = true;

        // send to the engine
        EngineHelper.sendMessageFB("LoginCompleted", "");
    }

    /**
     * True only for a non-empty run of the digits 0-9, e.g. "18" passes while "" and "18+" fail;
     * the pattern is compiled on each call.
     */
    public static boolean isDigit(final String s) {
        Pattern p = Pattern.compile("^\\d+$");
        Matcher m = p.matcher(s);
        return m.matches();
    }

    /**
     * Matches exactly "male" or "female" and is case-sensitive, so "Male" fails.
     */
    public static boolean isGender(final String s) {
        Pattern p = Pattern.compile("^(fe)?(male)$");
        Matcher m = p.matcher(s);
        return m.matches();
    }
    // / @endcond

}
