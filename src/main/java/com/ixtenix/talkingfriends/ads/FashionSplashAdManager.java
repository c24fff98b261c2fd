/*
 * Sets up the engine's ad manager for a splash screen with banners disabled, and copies this
 * class's background-resource array into the offline ad parameters when app ids are set up.
 */
package com.ixtenix.talkingfriends.ads;

import com.ixtenix.engine.EngineHelper;
import com.ixtenix.engine.ads.EngineAdManager;
import com.ixtenix.talkingfriends.ad.AdParams;

public class FashionSplashAdManager extends EngineAdManager {
	
	@SuppressWarnings("unused")
	private static final String TAG = "TalkingHankRunAdManager";
    public static int[] bgndRes = new int[0];
	
	public FashionSplashAdManager(EngineHelper engine) {
		super(engine);
		adManager.setBannerDisabled(true);
	}
	
	@Override
	protected void onAppIdsSetup() {
        AdParams.O7Offline.bgndRes = bgndRes;
	}
		
}
