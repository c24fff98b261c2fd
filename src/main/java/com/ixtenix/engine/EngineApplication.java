/*
 * Sets up the process: when the base context attaches it installs MultiDex. onCreate then stores
 * the application context for static access, creates the top exception handler, disables Flurry,
 * initialises postitials and registers an activity lifecycle logger. The class also holds app-wide
 * static references and restarts or stops an ANR watchdog thread. That thread only runs in the
 * process whose name equals the package name.
 */
package com.ixtenix.engine;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.multidex.MultiDex;

import com.ixtenix.engine.exceptions.ANRWatchDog;
import com.ixtenix.engine.exceptions.TopExceptionHandler;
import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.util.ActivityLifecycleLogger;
import com.ixtenix.talkingfriends.ad.postitial.O7Postitial;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class EngineApplication extends Application {

	private static final String TAG = EngineApplication.class.getName();

	/** The global context is initialized in onCreate. */
	private static Context appContext;

	// STATIC REFERENCES
	public static EngineHelper nativeActivity;
	protected static TopExceptionHandler mTopExceptionHandler;

	protected static ANRWatchDog anrWatchDog;

	@Override
	public void startActivity(Intent intent) {
		if (intent != null) {
			// Starting an activity from an application context requires FLAG_ACTIVITY_NEW_TASK.
			// OR-ing the flag in keeps any flags the caller already set.
			intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		super.startActivity(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		mTopExceptionHandler = new TopExceptionHandler(this);
		FunNetworks.flurryEnabled(false);
		O7Postitial.init(this);
		registerActivityLifecycleCallbacks(new ActivityLifecycleLogger());
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// This runs in attachBaseContext so classes in secondary dex files can load before
		// onCreate.
		MultiDex.install(this);
	}

	/**
	 * Get global Context from any part of this Application
	 */
	public static Context getAppContext() {
		// This is null until onCreate has run.
		return appContext;
	}

	public static void cleanupStaticReferencesOnMainActivityDestroy() {
		nativeActivity = null;
	}
	
	public static void stopAnrWatchdog() {
		if (isMainProcess() && anrWatchDog != null) {
			anrWatchDog.interrupt();
		}
	}
	
	public static void restartAnrWatchdog() {
		stopAnrWatchdog();
		
		if (isMainProcess()) {
			// A new instance is created on each restart because a Thread can only be started once.
			final ANRWatchDog watchDog = anrWatchDog = new ANRWatchDog();
			// The thread is started from the main looper, after pending main-thread work, unless a
			// later restart has replaced it by then.
			new Handler(appContext.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Example: two restarts before the main looper runs. The second restart
					// interrupts the first, unstarted watchdog and replaces anrWatchDog. The first
					// runnable then sees a mismatch and skips start, so only the second watchdog
					// runs.
					if (watchDog == anrWatchDog) {
						watchDog.start();
					}
				}
			});
		}
	}
	
	private static boolean isMainProcess() {
        String currentProcName = "";
        BufferedReader cmdlineReader = null;
        
        try {
        	cmdlineReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/self/cmdline")));

        	int c;
        	StringBuilder processName = new StringBuilder();
        	// /proc/self/cmdline separates arguments with NUL bytes. Reading stops at the first
        	// NUL (read returns 0) or at end of stream (-1), leaving just the process name, such
        	// as a package name followed by ":suffix" for a secondary process.
        	while ((c = cmdlineReader.read()) > 0) {
        		processName.append((char) c);
        	}
        	currentProcName = processName.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	if (null != cmdlineReader) {
        		try {
        			cmdlineReader.close();
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
        }

        // If the read fails the name stays at its initial value and the check fails. appContext
        // must already be set by onCreate.
        return currentProcName.equals(appContext.getPackageName());
    }

	public static TopExceptionHandler getTopExceptionHandler() {
		return mTopExceptionHandler;
	}

}
