/*
 * Runs the parent's ad setup, then initialises the SDK singleton with this application.
 */
package com.ixtenix.talkingfriends;

import com.torvidor.tsdk.TSdk;

public class CpsApplication extends ChinaAdApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		
		TSdk.getInstance().initApplication(this);
	}
}
