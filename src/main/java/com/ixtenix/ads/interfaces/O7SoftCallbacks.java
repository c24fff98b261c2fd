package com.ixtenix.ads.interfaces;

/**
 * Told when a full page ad covers the app (softPause) and when it gives it back (softResume).
 */
public interface O7SoftCallbacks {
    /**
     * BaseAdManager calls these only when a soft callback has been set; otherwise the calls are
     * dropped.
     */
    void softPause(O7AdInfo adInfo);

    void softResume(O7AdInfo adInfo);
}
