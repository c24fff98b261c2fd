/*
 * Runs the engine ad manager with default behaviour and adds nothing when app ids are set up.
 */
package com.ixtenix.talkingfriends.ads;

import com.ixtenix.engine.EngineHelper;
import com.ixtenix.engine.ads.EngineAdManager;

public class TACSAdManager extends EngineAdManager {
	
	public TACSAdManager(EngineHelper engine) {
		super(engine);
	}
	
	@Override
	protected void onAppIdsSetup() {
	}
		
}
