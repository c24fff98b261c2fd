/*
 * Application that, once the engine has started, picks an ad provider class by the build's
 * free/pro flavour name, creates it by reflection and registers it with itself. The
 * memory-pressure and termination callbacks each ask that provider to exit. A failure at any step
 * of the setup is logged and leaves the provider null, and the exit path checks for that.
 */
package com.ixtenix.talkingfriends;

import android.util.Log;

import com.ixtenix.engine.EngineApplication;
import com.ixtenix.talkingfriends.ad.BaseProvider;

import java.util.HashMap;
import java.util.Map;

public class ChinaAdApplication extends EngineApplication {
    /**
     * Keyed by the free/pro flavour name; the value is a class name inside
     * com.ixtenix.talkingfriends.ad, loaded by reflection in onCreate.
     */
    private final String TAG = "LIBADS_" + ChinaAdApplication.class.getName();

    private BaseProvider provider;
    protected final Map<String, String> dimensionList = new HashMap<String, String>();

    /**
     * Each key is a flavour name and each value the simple name of a provider class. A key not
     * listed here gives a null name, which makes the class lookup in onCreate fail and be logged.
     */
    public ChinaAdApplication() {
        dimensionList.put("oppoad","OppoAdProvider");
        dimensionList.put("jinkead","JinkeAdProvider");
        dimensionList.put("miad","XiaomiAdProvider");
        dimensionList.put("baidad","BaiduAdProvider");
        dimensionList.put("ad360","Ad360Provider");
        dimensionList.put("gioneead","GioneeadProvider");
        dimensionList.put("lenovoad","LenovoProvider");
        dimensionList.put("ucad","UcadProvider");
        dimensionList.put("noad","NoAdProvider");
        dimensionList.put("vivoad","VivoAdProvider");
        dimensionList.put("ucjinkead","UcjinkeadProvider");

    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            String dimension = BuildConfig.freePro;
            String providerClassName = dimensionList.get(dimension);
            String vendor = BuildConfig.vendor;
				// The extra native library is loaded only for vendor strings that contain either
				// marker.
				if (vendor.contains("migu") || vendor.contains("jkwappay")) {
					Log.i(TAG, "vendor:  " + vendor);
					System.loadLibrary("megjb");
				}

            com.ixtenix.funnetworks.util.Log.i(TAG, "Application create dimension: " + dimension + " using provider: " + providerClassName);

            // The package prefix is fixed, so newInstance only works if the mapped name is a class
            // in that package with an accessible no-argument constructor.
            Class c = Class.forName("com.ixtenix.talkingfriends.ad." + providerClassName);
            provider = (BaseProvider) c.newInstance();
            // Ad types are switched on before register, so the provider already has them when it
            // is registered.
            provider.setAdType(true, true, true);
            provider.register(this);

        } catch (Exception e) {
            com.ixtenix.funnetworks.util.Log.e(TAG, "Exception happen when set AD provider: " + e);
        }
    }

    private void providerExit(int level) {
        try {
            if (provider != null) {
                provider.exit(this);
            }
        } catch (Exception e) {
            com.ixtenix.funnetworks.util.Log.e(TAG, "Exception happen when exit AD in level" + level + " Provider: " + e);
        }
    }

    @Override
    public void onTerminate() {
        // Runs before the superclass handler, so the provider exits first; the level value is used
        // only in the log message.
        providerExit(0);
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        // Every trim-memory callback calls exit, whatever its level.
        providerExit(level);
        super.onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        providerExit(1);
        super.onLowMemory();
    }
}
