/*
 * Exposes a premium-ad interface in which nothing happens: both constructors, setup, loading,
 * hiding and every setter have empty bodies, and showAd and hasAd return false for any position.
 * Callers therefore always see no ad as available and never receive listener, shown or hidden
 * callbacks from it.
 */
package com.ixtenix.talkingfriends.ad.premium;

import com.ixtenix.funnetworks.news.SoftNewsManager;
import com.ixtenix.talkingfriends.ad.AdInterfaces;

public class Premium {

	private final static String TAG = Premium.class.getName();

	public interface AdLoadedListener {
		void adLoaded();
	}

    public static interface Listener {
        public void adContracted();
        public void adExpanded();
    }

	/**
	 * Passes a null manager on, which the one-argument constructor does not use.
	 */
	public Premium() {
		this(null);
	}

	public Premium(final SoftNewsManager softNewsManager) {

	}

    public synchronized void setup() {

    }

    public void loadAd() {
        
    }

    public void loadAd(Object listener) {

    }

    public boolean showAd(final String position) {
        return false;
    }

    /**
     * Returns false even with a listener, which is not stored, so adExpanded and adContracted are
     * never called.
     */
    public boolean showAd(final String position, final Premium.Listener listener) {
        return false;
    }

    public boolean hasAd(String position) {
        return false;
    }

    public void setListener(final Premium.Listener premiumListener) {
        
    }

    public void setFloaterListener(AdInterfaces.FloaterListener floaterListener) {
        
    }

    public void setAdShownCallback(PremiumShownCallback callback) {
        
    }

    public void setAdHiddenCallback(PremiumHiddenCallback callback) {
        
    }

    public void setLoadFailedCallback(PremiumLoadFailedCallback callback) {
        
    }

    public void hideAd() {
        
    }

    public void hideAd(boolean force) {
        
    }

    public void hideFloater() {
        
    }
}
