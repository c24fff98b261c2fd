/*
 * Holds one lazily made, process-wide set of key-value settings. init must run with a Context
 * before get can return anything. Each init clears the old values before reloading, so a reload
 * that cannot open the asset leaves every key null. init and get lock the same instance, so a get
 * during a reload waits rather than seeing half-loaded values.
 */
package com.torvidor.tsdk.config;

import android.content.Context;

import com.torvidor.utils.TSdkLogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The platform SDK settings (host, accessKey, platformName, platformNo, iconSwitch, logSwitch,
 * distributorId, platformVersion, gameDbName, single), read from the asset tsdk_config.properties.
 * A missing asset or key reads as null.
 */
public class TSdkConfig {

    private static final String CONFIG_ASSET = "tsdk_config.properties";

    private static TSdkConfig instance;

    private final Properties values = new Properties();

    private TSdkConfig() {
    }

    public static synchronized TSdkConfig getInstance() {
        if (instance == null) {
            instance = new TSdkConfig();
        }
        return instance;
    }

    public static void init(Context context) {
        TSdkConfig config = getInstance();
        synchronized (config) {
            config.values.clear();
            InputStream in = null;
            try {
                in = context.getAssets().open(CONFIG_ASSET);
                config.values.load(in);
            } catch (IOException e) {
                TSdkLogUtils.d("no " + CONFIG_ASSET + ", using defaults");
            } finally {
                if (in != null) {
                    try {
                        // Closing sits in finally, so the asset stream is released even when load
                        // throws.
                        in.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        }
    }

    public synchronized String get(String key) {
        return values.getProperty(key);
    }
}
