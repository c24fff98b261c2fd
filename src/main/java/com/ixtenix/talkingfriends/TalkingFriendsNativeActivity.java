/*
 * Activity that fills the engine base class's configuration fields and supplies the app's own
 * parts: settings, game center, ad manager, game-wall header and a video player created on first
 * use.
 */
package com.ixtenix.talkingfriends;

import android.content.Intent;
import android.os.Bundle;

import com.bee7.gamewall.interfaces.GamewallHeaderCallbackInterface;
import com.bee7.gamewall.views.CustomGameWallHeader;
import com.jinke.demand.JinkeRealize;
import com.ixtenix.engine.EngineCallback;
import com.ixtenix.engine.EngineGameCenter;
import com.ixtenix.engine.EngineHelper;
import com.ixtenix.engine.ads.EngineAdManager;
import com.ixtenix.engine.store.settings.BaseStoreSettings;
import com.ixtenix.engine.AppVersion;
import com.ixtenix.funnetworks.util.Log;
import com.ixtenix.talkingfriends.ads.FashionSplashAdManager;
import com.ixtenix.talkingfriends.gamecenter.TalkingFriendsGameCenter;
import com.ixtenix.talkingfriends.gamewall.GameWallHeaderCS;
import com.ixtenix.talkingfriends.settings.AppSettings;
import com.ixtenix.talkingfriends.video.VideoPlayback;

public class TalkingFriendsNativeActivity extends EngineHelper {
	private VideoPlayback videoPlayback;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Engine variables
		AppVersion.BUILD_TYPE = BuildConfig.BUILD_TYPE;
		AppVersion.BUILD_VENDOR = BuildConfig.FLAVOR_vendor;
		AppVersion.DEVEL = BuildConfig.DEBUG;
		// RC is true for a "Release" or "rc" build type, so the "rc" build type in BuildConfig
		// sets it.
		AppVersion.RC = BuildConfig.BUILD_TYPE.equals("Release") || BuildConfig.BUILD_TYPE.equals("rc");
		APP_NAME_COMPACT = "ColorSplash";
		BEE7_PUBLISHER_API_KEY = "YOUR_BEE7_API_KEY";
		BEE7_ADVERTISER_API_KEY = "YOUR_BEE7_API_KEY";
		BEE7_SCHEME = "o7talkingfriends";
		VKONTAKTE_APP_ID = "5432101";
		VKONTAKTE_GROUP_ID = "83411874";
		PROMO_LIBRARY_VERSION = "1.2";
		DEV_EMAIL = "developer@contact.example";
		wantAudioManager = false;

		// Every field and this SDK initialisation are set before super.onCreate runs the engine
		// base's start-up.
		JinkeRealize.Init(this);

		super.onCreate(savedInstanceState);
    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(VideoPlayback.TAG, "onNewIntent");
		
		// A new intent delivered to this activity lets the video playback check whether it should
		// resume.
		getVideoPlayback().checkForVideoPlayerResume();
	}
	
	@Override
	public BaseStoreSettings getSettings() {
		// Settings are created on first use and reused after that.
		if(settings == null)
			settings = new AppSettings();
			
		return settings;
	}

	@Override
	public EngineGameCenter getEngineGameCenterImpl() {
		// Each call returns a new game center object, and the ad manager getter below does the
		// same.
		return new TalkingFriendsGameCenter(this);
	}
	
	@Override
	public EngineAdManager getEngineAdManagerImpl() {
		return new FashionSplashAdManager(this);
	}
	
    @Override
    public CustomGameWallHeader getGameWallHeaderImpl(GamewallHeaderCallbackInterface gamewallHeaderCallbackInterface) {
   		return new GameWallHeaderCS(this, gamewallHeaderCallbackInterface);
   	}
    
    @EngineCallback
    public VideoPlayback getVideoPlayback() {
		Log.d(VideoPlayback.TAG, "getVideoPlayback");
    	// Created once and cached. onNewIntent goes through this getter, so the player exists
    	// there even if nothing asked for it earlier.
    	if (videoPlayback == null){
			Log.d(VideoPlayback.TAG, "getVideoPlayback - new instance");
			videoPlayback = new VideoPlayback(this);
    	}
    	
    	return videoPlayback;
    }
}
