/*
 * Lets an app initialize the SDK by declaring this Application subclass.
 */
package com.torvidor.tsdk;

import android.app.Application;

public class TSdkApplication extends Application {

	@Override
	public void onCreate() {
		
		super.onCreate();
		
		TSdk.getInstance().initApplication(this);
		
	}
}
