/*
 * Connects a host engine to native ads: banners, interstitials, rewarded video clips, a
 * floater-style premium ad and postitial ads, each through one of two paths. The static
 * O7AdsManager.USE_O7_ADS_LIBRARY flag chooses between delegating to O7AdsManager and driving
 * AdManager, Interstitial and ClipManager directly. Engine calls marked @EngineCallback set flags
 * and start work, mostly on the UI thread, and results go back as string messages through
 * EngineHelper.sendMessage. Activity lifecycle events arrive through EventBus into onEvent. Resume
 * and start events that come before setAdsEnabled has run setupAll are queued and replayed once
 * clips, offers and ads are set up.
 */
package com.ixtenix.engine.ads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtenix.ads.utils.preferences.AdsPreferenceUtil;
import com.ixtenix.engine.AppVersion;
import com.ixtenix.engine.EngineCallback;
import com.ixtenix.engine.EngineHelper;
import com.ixtenix.engine.EventPair;
import com.ixtenix.engine.R;
import com.ixtenix.funnetworks.grid.GridManager;
import com.ixtenix.funnetworks.news.SoftNewsManager;
import com.ixtenix.funnetworks.o7interstitial.O7InterstitialManager;
import com.ixtenix.funnetworks.tracker.EventTracker;
import com.ixtenix.funnetworks.ui.SoftViewHandler;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;
import com.google.gson.JsonObject;
import com.ixtenix.talkingfriends.W3iSessionManager;
import com.ixtenix.talkingfriends.ad.AdInterfaces;
import com.ixtenix.talkingfriends.ad.AdManager;
import com.ixtenix.talkingfriends.ad.Interstitial;
import com.ixtenix.talkingfriends.ad.postitial.O7Postitial;
import com.ixtenix.talkingfriends.ad.premium.Premium;
import com.ixtenix.talkingfriends.clips.ClipManager;
import com.ixtenix.talkingfriends.event.CommonEvents;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;
import com.ixtenix.talkingfriends.gui.AdsDebugUiUtils;
import com.ixtenix.talkingfriends.offers.Offers;
import com.ixtenix.talkingfriends.tests.AutomaticTesting;
import com.ixtenix.talkingfriends.tests.InterstitialAdsTesting;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.locks.ReentrantLock;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the hard-coded app ids through onAppIdsSetup; everything else is driven by
 * engine callbacks and EventBus lifecycle events.
 */
public abstract class EngineAdManager implements EventListener, Premium.AdLoadedListener, AdInterfaces.AdLabelListener, AdInterfaces.FloaterListener {
	
	private static final String TAG = "EngineAdManager";
	
	/**
	 * Static, so it is shared by every instance; PrepareO7InterstitialAd and
	 * setO7InterstitialAdReady write it, and LastO7InterstitialReadyAppId reads it.
	 */
	private static String lastO7InterstitialReadyAppId = null;
	
	protected final W3iSessionManager w3iSessionManager;
	protected AdManager adManager;
	protected InterstitialAdsTesting mInterstitialAdsTesting;
	protected final ClipManager clipManager;
	protected Interstitial interstitial;
	
	/**
	 * Resume and start events received before clips and offers are set up, kept in arrival order
	 * so that setupAll can replay them.
	 */
	private LinkedHashSet<EventPair> preSetupEvents = new LinkedHashSet<EventPair>();
	/**
	 * Guards premium and the show, hide and load calls on it. It is reentrant because
	 * setReadyToShowFloaterAd holds it while calling hidePremium and showPremium, which lock it
	 * again.
	 */
	private ReentrantLock premiumAdLock = new ReentrantLock();
	protected Premium premium;
	/**
	 * Set only by setReadyToShowFloaterAd; adLoaded checks it before showing the premium ad.
	 */
	private boolean canShowPremium;
	private ClipMonitor clipMonitor = new ClipMonitor();
	
	/**
	 * Counts postitials reported as retrieved through incPostitialRetrieved; isPostitialReady only
	 * checks whether it is above zero.
	 */
	private int nPostitialRetrieved;
	
	protected EngineHelper activity;

    private final O7AdsManager mO7adsManager;
	
	private SoftNewsManager softNewsManager;
	
	/**
	 * Mirrors the last value the engine passed to setAdsEnabled; most show, fetch and premium
	 * calls do nothing while it is false.
	 */
	private boolean adsEnabled;
	protected boolean appIdsSetup;
	private boolean adSetupDone;
	/**
	 * Volatile because setupAll writes it on the UI thread while onEvent and setupClips read it,
	 * and those calls may run on other threads.
	 */
	private volatile boolean clipsAndOffersSetupDone;
	/**
	 * AdManager path only: true between a resume and a pause of AdManager, so that neither call is
	 * repeated.
	 */
	private boolean adsRunning;
	/**
	 * AdManager path only: lets hideAds skip work when the banners were never made visible.
	 */
	private boolean adsShown;
	private boolean activityPaused;
	/**
	 * Net count of resume minus pause events, changed only on the UI thread; O7Postitial is
	 * resumed when it leaves zero and paused when it returns to zero.
	 */
	private int nResumed;
	
	private EngineAdManagerCallback adManagerCallback;
	private EventTracker eventTracker;
	/**
	 * The engine's last wish from setBannerAdVisible; showAds does nothing unless it is true, so
	 * enabling ads alone does not show banners.
	 */
	private boolean engineExpectsBannersVisible;
	
	/**
	 * Counts show-clip calls in flight so that loading a new clip can be skipped while one is
	 * being shown. A counter rather than a flag lets overlapping show calls nest; the ad is only
	 * free when every one has exited.
	 */
	private static class ClipMonitor {
	    
	    private int nClipShown = 0;
	    
	    private synchronized void enterShowClipCall() {
	        nClipShown++;
	        Logger.debug("==456==", "+ nClipShown = " + nClipShown);
	    }
	    
	    private synchronized void exitShowClipCall() {
	        nClipShown--;
            Logger.debug("==456==", "- nClipShown = " + nClipShown);
	    }
	    
	    private synchronized boolean isInShowClipCall() {
	        Logger.debug("==456==", "  nClipShown > 0 ? " + (nClipShown > 0));
	        return nClipShown > 0;
	    }
	}
	
	/**
	 * The integer codes the engine uses for ad formats, in setAdProvider and getAdProviders.
	 */
	public enum AdType {

        banner(0),
        interstitial(1),
        video(2);
        
        private int adType;
        
        AdType(int adType) {
            this.adType = adType;
        }
     
        public int getAdType() {
            return adType;
        }
        
        /**
         * Linear search over the three values; for example 2 gives video, and any code other than
         * 0, 1 or 2 gives null, which callers must check.
         */
        public static AdType getTypeFromInt(int adType) {
            
            AdType[] adTypes = values();
            for (AdType type : adTypes) {
                if (type.getAdType() == adType) {
                    return type;
                }
            }
            return null;
        }
    }
	
	/**
	 * Build order matters here: the callback must exist before setupAppIds, W3iSessionManager and
	 * setupAdManager, because all of them receive it. At this point eventTracker is still null, so
	 * the tracker reaches AdManager only through a later setEventTracker.
	 */
	public EngineAdManager(EngineHelper activity) {
		this.activity = activity;

        mO7adsManager = new O7AdsManager();
        mO7adsManager.onCreate(activity, activity.getEventTracker());

		// The field has no initializer, so a new callback is made here; setupAdManagerCallback
		// repeats the same check for later setup calls.
		if (EngineAdManager.this.adManagerCallback == null) {
			EngineAdManager.this.adManagerCallback = new EngineAdManagerCallback(activity, EngineAdManager.this);
		}
        setupAppIds();

		w3iSessionManager = new W3iSessionManager(adManagerCallback);

		clipManager = new ClipManager();

        // Without the O7 library, clips skip the zero-points check and use one point each by
        // default.
        if (!O7AdsManager.USE_O7_ADS_LIBRARY) {
            clipManager.shouldCheckForZeroPoints(false);
            clipManager.setDefaultClipPoints(1);
        }

		setupAdManager();
        
        // activity lifecycle events: resume, pause, start, stop, destroy
        EventBus.getInstance().addListener(CommonEvents.MAIN_ACTIVITY_ON_RESUME, this);
        // The listener ids are -1 for resume, -2 for pause, -3 for start, -4 for stop and -6 for
        // destroy. They match the cases in onEvent.
        EventBus.getInstance().addListener(CommonEvents.MAIN_ACTIVITY_ON_PAUSE, this);
        // Each registration routes that lifecycle event to onEvent on this instance.
        EventBus.getInstance().addListener(CommonEvents.MAIN_ACTIVITY_ON_START, this);
        EventBus.getInstance().addListener(CommonEvents.MAIN_ACTIVITY_ON_STOP, this);
        EventBus.getInstance().addListener(CommonEvents.MAIN_ACTIVITY_ON_DESTROY, this);
        
	}

	/**
	 * Does nothing while the activity is paused or ads are disabled. In the AdManager path the
	 * adsRunning flag makes a second resume a no-op, so this can be called freely after
	 * setupAdProviders or a lifecycle resume.
	 */
	public void resumeAds() {
	    Logger.debug(TAG, activityPaused + " " + adsEnabled + " ");
		// Sent on every call, even when ads are then left paused, so the engine always knows the
		// debug state.
		EngineHelper.sendMessage("_AdsDebugMode", Boolean.toString(getAdManagerCallback().isInDebugMode()));
		if (!activityPaused) {
			if(!adsEnabled) {
				return;
			}
			
			if (O7AdsManager.USE_O7_ADS_LIBRARY) {
				EngineHelper.sendMessage("_IgnoreAdsTimeouts",
						Boolean.toString(AdsPreferenceUtil.isIgnoreAdsTimeoutsEnabled(activity)));
				mO7adsManager.onResume(activity);
				showAds();
			} else {
				EngineHelper.sendMessage("_IgnoreAdsTimeouts", Boolean.toString(AdsDebugUiUtils.isIgnoreAdsTimeoutsEnabled()));
				if(adsRunning) {
					return;
				}
				
				adManager.onResume();
				adsRunning = true;
				showAds();
			}
			Logger.debug(TAG, "adsResumed");
		}
	}
	
	/**
	 * Also hides the banners on every path that gets past the early returns. In the AdManager path
	 * it leaves adsRunning false, which lets the next resumeAds run in full.
	 */
	public void pauseAds() {
	    Logger.debug(TAG, "pauseAds");

		if (O7AdsManager.USE_O7_ADS_LIBRARY) {
			mO7adsManager.onPause(activity);
        } else {
            if (adManager == null) {
                Assert.assertTrue("App has not been paused!", activityPaused);
                return;
            }

            if (!adsRunning) {
                return;
            }

            adManager.onPause();
            adsRunning = false;
        }
		Logger.debug(TAG, "adsPaused");
		hideAds();
	}
	
	/**
	 * Returns early unless both the engine wants banners and ads are enabled. The AdManager path
	 * then shows the ad layout, asks for a fresh ad, and records adsShown so that hideAds has
	 * something to undo.
	 */
	protected void showAds() {
	    Logger.debug(TAG, "adsRunning: " + adsRunning + " adsEnabled: " + adsEnabled + " adsShown: " + adsShown + " engineExpectsBannersVisible: " + engineExpectsBannersVisible);
		if(!engineExpectsBannersVisible || !adsEnabled) {
			return;
		}

		if (O7AdsManager.USE_O7_ADS_LIBRARY) {
		    mO7adsManager.showBanners(activity, (FrameLayout) activity.findViewById(R.id.main_banner_view));
        } else {
			View v = activity.findViewById(R.id.adLayout);
			if(v!=null) {
				v.setVisibility(View.VISIBLE);
			}
			adManager.showAds();
			adManager.forceLoadNewAd();
			adsShown = true;
        }
		Logger.debug(TAG, "adsShown");
	}
	
	/**
	 * Uses INVISIBLE, which on Android keeps the layout's space while hiding its content.
	 */
	protected void hideAds() {
		Logger.debug("");
		hideAds(View.INVISIBLE);
	}

	private void hideAds(int visibility) {
		Logger.debug("");

		if (O7AdsManager.USE_O7_ADS_LIBRARY) {
			mO7adsManager.hideBanners();
		} else {
			// Banners that were never shown need no hiding, and AdManager.hideAds is not called
			// again.
			if (!adsShown) {
				return;
			}

			View v = activity.findViewById(R.id.adLayout);
			if(v!=null) {
				v.setVisibility(visibility);
			}
			adManager.hideAds();
			adsShown = false;
        }

		Logger.debug(TAG, "adsHidden");
	}
	
	/**
	 * Runs once per instance. appIdsSetup becomes true even when hard-coded ids are turned off in
	 * debug settings, so onAppIdsSetup is skipped for good in that case.
	 */
	private void setupAppIds() {
		if(!appIdsSetup) {

			if(!AdsDebugUiUtils.isDisableHardCodedAdIdsEnabled(getAdManagerCallback())) {
				onAppIdsSetup();
			} else {
				Logger.debug(TAG, "Will not init hardcoded AD ids.");
			}
			
			appIdsSetup = true;
			
			// The Premium instance is made under the lock that guards every later use of premium.
			premiumAdLock.lock();
			premium = new Premium();
			premium.setFloaterListener(this);
			premiumAdLock.unlock();
		}
	}

	protected abstract void onAppIdsSetup();
	
	/**
	 * Makes up for a resume that came before setupAds. onResume skips O7Postitial while
	 * adSetupDone is false, so if nResumed is already 1 when setup ends, this call resumes the
	 * postitial instead.
	 */
	private void postitialOnResume() {
		activity.runOnUiThread(new Runnable() {
			
			public void run() {
				if (nResumed != 0) {
					O7Postitial.onResume(activity);
				}
			}
		});		
	}
	
	private void onResume() {
		activity.runOnUiThread(new Runnable() {
			
			public void run() {
				// Post-increment: only the move from 0 to 1 resumes the postitial, and only once
				// ads are set up.
				if (nResumed++ == 0 && adSetupDone) {
					O7Postitial.onResume(activity);
				}
			}
		});		
	}
	
	private void onPause() {
		activity.runOnUiThread(new Runnable() {
			
			public void run() {
				// Pre-decrement: the postitial is paused only when the count drops back to 0.
				if (--nResumed == 0 && adSetupDone) {
					O7Postitial.onPause(activity);
				}
			}
		});		
	}
	
	/**
	 * One-time setup of the interstitial and postitial; later calls return at once. The
	 * InterstitialAdsTesting helper is only made when AppVersion.RC is false. adSetupDone is set
	 * before postitialOnResume so that later resume events reach O7Postitial directly.
	 */
	public void setupAds() {
		if(adSetupDone) {
			return;
		}
		
		Logger.debug("");
		
		setupAdManagerCallback();
		
		setupAdManager();
		
		interstitial = new Interstitial(adManagerCallback);
		if(!AppVersion.RC) {
			mInterstitialAdsTesting = new InterstitialAdsTesting(activity, interstitial);	
		}
		O7Postitial.setupCallback(adManagerCallback);
		O7Postitial.init(activity.getApplication());
		O7Postitial.setup(activity);
		adSetupDone = true;
		
		postitialOnResume();
	}
	
	/**
	 * Safe to call more than once: AdManager is created only the first time, but in the AdManager
	 * path the callbacks, tracker, label listener and market grid string are applied again on
	 * every call.
	 */
	private void setupAdManager() {
		if(adManager==null) {
			adManager = new AdManager(adManagerCallback, R.id.activead, R.id.inactivead);
        }

		if (!O7AdsManager.USE_O7_ADS_LIBRARY) {
      	adManager.setUnityAdManagerCallback(adManagerCallback);
      	adManager.setEventTracker(eventTracker);
      	adManager.registerAdLabelListener(this);
      	adManager.setMarketSpecificGridString(activity.getSettings().getMarketSpecificGridString());
      }
	}

	/**
	 * One-time setup shared by clips and offers; the done flag it sets is what stops onEvent from
	 * queuing lifecycle events.
	 */
	private void setupOffersAndVideoClips() {
		if(clipsAndOffersSetupDone) {
			return;
		}
		
		Logger.debug("");
		
		setupAdManagerCallback();
		
		setupAdManager();


		if (!O7AdsManager.USE_O7_ADS_LIBRARY) {
			clipManager.setup();
        }

		clipsAndOffersSetupDone = true;
	}
	
	/**
	 * Clips and offers are always set up, the ads only when enabled. Queued events are replayed
	 * after setup so that the setup flags are true and onEvent handles them instead of queuing
	 * them again; the queue is then emptied. Finally the engine is told the banner height.
	 */
	private void setupAll(boolean enableAds) {
	    Logger.debug(TAG, "enableAds: " + enableAds);
		setupOffersAndVideoClips();
		if(enableAds) {
			setupAds();
		}
		
        // replay lifecycle events received before setup
        Iterator<EventPair> iter = preSetupEvents.iterator();
        while (iter.hasNext()) {
        	EventPair e = iter.next();
        	onEvent(e.eventId, e.data);
        }
        
        preSetupEvents.clear();
        
		if(enableAds) {
			onBannerAdExpanded();
		}
	}
	
	private void setupAdManagerCallback() {
		if(adManagerCallback==null) {
			adManagerCallback = new EngineAdManagerCallback(activity, this);
		}
	}
	
	
	/**
	 * In the AdManager path the load is skipped while ClipMonitor shows a show-clip call in
	 * progress, so a clip being shown is not replaced.
	 */
	@EngineCallback
	public void startLoadingVideoClip() {

		Logger.debug(TAG, "startLoadingVideoClip() loadClip");

		if (O7AdsManager.USE_O7_ADS_LIBRARY) {
			mO7adsManager.fetchRewarded(activity);
        } else {
            Logger.debug("==456==", "+ Load clip.");
            try {

                if(clipMonitor.isInShowClipCall()) {
                    Logger.debug("==456==", "  Show clip call in progress, won't load a new one.");
                } else {
                    clipManager.loadClip();
                }
            } finally {
                Logger.debug("==456==", "- Load clip.");
            }
        }
	}
	
	/**
	 * In the AdManager path the show call is counted at once on the calling thread, before the UI
	 * task runs, so that a startLoadingVideoClip arriving in between already sees it. Every branch
	 * then exits the count: on a paused activity, or in the finally block after showClip.
	 */
	@EngineCallback
	public void startShowingVideoClip() {

		if (O7AdsManager.USE_O7_ADS_LIBRARY) {
			Logger.debug(TAG, "startShowingVideoClip: showClip");
        } else {
			clipMonitor.enterShowClipCall();
        }
    // If no clip can be shown on either path, the engine gets _NativeDialogCancelled so it can
    // carry on.
    EngineHelper.runOnUiThreadCustom(new Runnable() {
      public void run() {

			if (O7AdsManager.USE_O7_ADS_LIBRARY) {
				boolean result = mO7adsManager.haveRewarded();
				if (result) {
					mO7adsManager.showRewarded(activity);
				}
				Logger.debug(TAG, "startShowingVideoClip: showClip will be shown: " + result);

				if (!result) {
					EngineHelper.sendMessage("_NativeDialogCancelled", "");
				}
			} else {
				// A paused activity shows no clip; the count entered above is undone here because
				// the worker thread never starts.
				if (activityPaused) {
					clipMonitor.exitShowClipCall();
					return;
				}

				// showClip runs on its own thread rather than the UI thread.
				new Thread() {
					@Override
					public void run() {
						Logger.debug(TAG, "startShowingVideoClip: showClip");
						try {
							boolean result = clipManager.showClip();
							Logger.debug(TAG, "startShowingVideoClip: showClip will be shown: " + result);

							if (!result) {
								EngineHelper.sendMessage("_NativeDialogCancelled", "");
							}
						} finally {
							clipMonitor.exitShowClipCall();
						}
					}
				}.start();
			}
		}
    });
	}

	/**
	 * Delegates to the interstitial made in setupAds.
	 */
	@Deprecated
	@EngineCallback
	public void setInterstitialProvider(final String name) {
	    Logger.debug(TAG, "setInterstitialProvider to: " + name);
		interstitial.setManuallySelectedProvider(name);
	}
	
	@Deprecated
	@EngineCallback
	public String[] getInterstitialProviders() {
		return Interstitial.getAvailableProviders();
	}
	
	
	public Interstitial getInterstitial() {
		return interstitial;
	}
	

	/**
	 * Does nothing while ads are disabled. In the AdManager path it also does nothing before
	 * setupAds, because interstitial is still null then.
	 */
	@EngineCallback
	public void fetchInterstitial() {
		if(adsEnabled) {
			Logger.debug(TAG, "startLoadingInterstitial()");

			if (O7AdsManager.USE_O7_ADS_LIBRARY) {
				mO7adsManager.fetchInterstitial(activity);
            } else if (interstitial != null) {
				interstitial.fetchAd();
			}
		}
	}

	/**
	 * Try to init Ad Providers.
	 */
	protected void setupAdProviders() {
		// Must run on the UI thread. In the AdManager path banner loading is paused around the
		// provider setup, and resumeAds then restarts it; this works because pauseAds cleared
		// adsRunning.
		Util.ensureUiThread();

		if (O7AdsManager.USE_O7_ADS_LIBRARY) {
		    mO7adsManager.setupAdProviders();
        } else {
			//stop loading banners in the background
			pauseAds();

		    adManager.setupAdProviders();

			//resume/show ads.
			resumeAds();
        }
	}
	
	public W3iSessionManager getW3iSessionManager() {
		return w3iSessionManager;
	}

	public AdManager getAdManager() {
		return adManager;
	}
	
	public int getClipAmount() {
		return clipManager.getClipAmount();
	}
	
	public boolean canClipOnlyGiveGC() {
		return clipManager.canOnlyGiveGC();
	}
	
	/**
	 * Runs on the UI thread. The flag is stored first because setupAll, hideAds and the ads setup
	 * all read it. Turning ads off hides the banners but still runs setupAll, so clips and offers
	 * are set up either way.
	 */
	@EngineCallback
	public void setAdsEnabled(final boolean adsEnabled) {
		EngineHelper.runOnUiThreadCustom(new Runnable() {
			public void run() {
			    Logger.debug("setAdsEnabled: " + adsEnabled);
			    EngineAdManager.this.adsEnabled = adsEnabled;
			    if (!adsEnabled) {
			    	hideAds();
			    }
			    setupAll(adsEnabled);
			    if(adsEnabled && !O7AdsManager.USE_O7_ADS_LIBRARY) {
			    	setupAdProviders();
			    }
			}
		});
	}

	public boolean isAdsEnabled() {
		return adsEnabled;
	}
	
	/**
	 * Ignored entirely while ads are disabled; the requested visibility is not stored, so it has
	 * to be sent again after ads are enabled.
	 */
	@EngineCallback
	public void setBannerAdVisible(final boolean visible) {
		EngineHelper.runOnUiThreadCustom(new Runnable() {
			public void run() {
			    Logger.debug("setBannerAdVisible " + visible + " adsEnabled: " + adsEnabled);
				if(adsEnabled) {
					engineExpectsBannersVisible = visible;
					if(visible) {
						showAds();
					} else {
						hideAds();
					}
				}
			}
		});
	}
	
	
	/**
	 * Makes a new callback object on each call. Provider setup is posted to the UI thread, and it
	 * is dropped if ads are disabled when the task runs.
	 */
	public GridManager.AdProvidersCallback getAdProviderCallback() {
		return new GridManager.AdProvidersCallback() {
			@Override
			public void setupAdProviders(String adproviderPriority, boolean isFromTimedFetch) {
				mO7adsManager.setIsLegacyAdsProviderForced();
				if(!O7AdsManager.USE_O7_ADS_LIBRARY) {
					Offers.init(activity);
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!adsEnabled) {
							return;
						}
						EngineAdManager.this.setupAdProviders();
					}
				});
			}
		};
	}
	
	/**
	 * The O7 library path always reports a height of 0; the AdManager path reports the current ad
	 * height in pixels.
	 */
	private void onBannerAdExpanded() {
		int hPX = 0;
		if (!O7AdsManager.USE_O7_ADS_LIBRARY) {
			hPX = adManager.getAdHeightPX();
        }
		Logger.debug("==730==", "onBannerAdExpanded = " +  hPX);
		EngineHelper.sendMessage("_SetBannerAdHeight", "" + hPX);
	}
	
	/**
	 * Adds the label height to the ad height; for example an ad of 100 px with a 20 px label sends
	 * "120". The O7 library path ignores this.
	 */
	@Override
	public void adLabelHeightChanged(int h) {
		if (!O7AdsManager.USE_O7_ADS_LIBRARY) {
			h = adManager.getAdHeightPX() + h;
			Logger.debug("==730==", "adLabelHeightChanged = " + h);
			EngineHelper.sendMessage("_SetBannerAdHeight", "" + h);
		}
	}

	
	/**
	 * Runs on the UI thread. The engine gets _NativeDialogCancelled when the activity is paused,
	 * when ads are disabled, or, in the AdManager path, when no interstitial was shown. In the O7
	 * library path result is never set, so only the ads-disabled case sends the cancel.
	 */
	@EngineCallback
	public void startShowingInterstitialAd() {
		EngineHelper.runOnUiThreadCustom(new Runnable() {
			public void run() {
				Logger.debug(TAG, "startShowingInterstitial()");
				
				if (activity != null && activityPaused) {
					EngineHelper.sendMessage("_NativeDialogCancelled", "");
					return;
				}

				boolean result = false;

				if (O7AdsManager.USE_O7_ADS_LIBRARY) {
					if (adsEnabled) {
						mO7adsManager.showInterstitial(activity);
					}
                    Logger.debug(TAG, "startShowingInterstitial()");
                } else {
					// Before setupAds there is no interstitial, so nothing is shown.
					result = adSetupDone && getInterstitial().showAd();
                    Logger.debug(TAG, "startShowingInterstitial(): will be shown: " + result);
                }

				if (!adsEnabled || (!O7AdsManager.USE_O7_ADS_LIBRARY && !result))
					EngineHelper.sendMessage("_NativeDialogCancelled", "");

			}
		});
	}
	
	
	
	/**
	 * Pause, stop and destroy are handled at once; resume and start are queued until clips and
	 * offers are set up. activityPaused is updated before anything else so that resumeAds and the
	 * show calls see the new state.
	 */
	@Override
	public void onEvent(int eventId,Object eventData) {
		
		switch(eventId) {
		case CommonEvents.MAIN_ACTIVITY_ON_PAUSE: // pause
			activityPaused = true;
			
			// Ad-related pausing only applies once setupAds has run, since the interstitial exists
			// only after it.
			if(adSetupDone) {
				pauseAds();


				if (!O7AdsManager.USE_O7_ADS_LIBRARY) {
					getInterstitial().onPause(activity);
					getInterstitial().hideAd();
				}
				hidePremium();
			}
			
			if(clipsAndOffersSetupDone) {
				if (!O7AdsManager.USE_O7_ADS_LIBRARY) {
					w3iSessionManager.onPause();
					clipManager.onPause();
				}

            }
			// The postitial counter goes down on every pause, whatever the setup state.
			onPause();
			
			break;
		case CommonEvents.MAIN_ACTIVITY_ON_RESUME: // resume
			activityPaused = false;
			if(clipsAndOffersSetupDone) {
				if(adSetupDone) {
					resumeAds();

					if (!O7AdsManager.USE_O7_ADS_LIBRARY) {
						getInterstitial().onResume(activity);
                    }
				}

				if (!O7AdsManager.USE_O7_ADS_LIBRARY) {
					w3iSessionManager.onResume();
					clipManager.onResume();
					Offers.onResume();
                }
				onResume();
			} else {
				preSetupEvents.add(new EventPair(eventId, eventData));
			}
			
			// The debug buttons are refreshed on every resume, queued or not.
			showDebugBtns();
			
			break;
		case CommonEvents.MAIN_ACTIVITY_ON_START: // start
			
			if(clipsAndOffersSetupDone) {
				if(adSetupDone && !O7AdsManager.USE_O7_ADS_LIBRARY) {
					getInterstitial().onStart(activity);
                }
			} else {
				preSetupEvents.add(new EventPair(eventId, eventData));
			}
			
			break;
		case CommonEvents.MAIN_ACTIVITY_ON_STOP: // stop

            if(adSetupDone && !O7AdsManager.USE_O7_ADS_LIBRARY) {
                getInterstitial().onStop(activity);
            }
			
			break;

		// Stop and destroy are not queued; before setup they are dropped.
		case CommonEvents.MAIN_ACTIVITY_ON_DESTROY: // destroy

			if(adSetupDone && !O7AdsManager.USE_O7_ADS_LIBRARY) {
				getInterstitial().onDestroy(activity);
            }
			break;
		default:
			break;
		}
	}
	
	/**
	 * Called back by Premium when an ad has loaded; it is shown at the idle position only if the
	 * engine has said it is ready.
	 */
	@Override
	public void adLoaded() {
		Logger.debug("==320==", "adLoaded");
		
		if(canShowPremium) {
			showPremium("o7_ad_pos_idle_anims");
		}

	}
	
	/**
	 * Callers hold premiumAdLock when they call this.
	 */
	private void loadPremium() {
		if(adsEnabled && premium!=null) {
			premium.loadAd(this);
		}
	}
	
	public boolean showPremium(String position) {
		return showPremium(position, null);
	}

	/**
	 * Under the lock, returns false when ads are disabled or premium does not exist yet; otherwise
	 * returns Premium's own answer.
	 */
	@SuppressWarnings("WeakerAccess")
	private boolean showPremium(String position, Premium.Listener listener) {
		premiumAdLock.lock();
		try {
			if(!adsEnabled) {
				return false;
			}
			
			if(premium==null) {
				return false;
			}
			
			return premium.showAd(position, listener);
		} finally {
			premiumAdLock.unlock();
		}
	}
	
	private void hidePremium() {
		premiumAdLock.lock();
		try {
			if(!adsEnabled) {
				return;
			}
			
			if(premium == null) {
				return;
			}
			
			premium.hideAd();
		
		} finally {
			premiumAdLock.unlock();
		}
	}
	
	/**
	 * Runs on a new thread that holds premiumAdLock for the whole change, so the flag update and
	 * the hide, or the load and show, are not interleaved with other premium calls. Readiness both
	 * loads a premium ad and tries to show one at once; if none is ready yet, adLoaded shows it
	 * later.
	 */
	@EngineCallback
	public void setReadyToShowFloaterAd(final boolean ready) {
		new Thread(new Runnable() {
			
			public void run() {
				premiumAdLock.lock();
				try {
					Logger.debug("==320==", "setReadyToShowFloaterAd = " + ready);
					
					if(!ready) {
						canShowPremium = false;
						hidePremium();
					} else {
						canShowPremium = true;
						loadPremium();
						showPremium("o7_ad_pos_idle_anims");					
					}
				} finally {
					premiumAdLock.unlock();
				}
				
			}
		}).start();		
	}

	/**
	 * The O7 library takes an enabled status, so the value is inverted there. The AdManager path
	 * makes its static call only once an AdManager exists.
	 */
	@EngineCallback
	public void setAdTrackingDisabled(final boolean disable) {
		Logger.debug("==320==", "setAdTrackingDisabled = " + disable);

		if (adManager != null) {
			Logger.debug(TAG, "setAdtrackingStatus:setAdTrackingDisabled = " + disable);
		}

		if (O7AdsManager.USE_O7_ADS_LIBRARY) {
			mO7adsManager.setAdTrackingEnabledStatus(!disable);
		} else if (adManager != null) {
			AdManager.setAdTrackingDisabled(disable);
		}

	}
	
	public EngineAdManagerCallback getAdManagerCallback() {
		return adManagerCallback;
	}

    /**
     * Runs clipManager.setup again, but only after the first clips and offers setup and only in
     * the AdManager path.
     */
    @SuppressWarnings("WeakerAccess")
	public void setupClips() {
		if(clipsAndOffersSetupDone) {
            if (!O7AdsManager.USE_O7_ADS_LIBRARY) {
                clipManager.setup();
            }
		}
	}

	/**
	 * Stored as well as forwarded, so that later setupAdManager calls apply the same tracker.
	 */
	@SuppressWarnings("WeakerAccess")
	public void setEventTracker(EventTracker tracker) {
		eventTracker = tracker;
		if(adManager != null) {
			adManager.setEventTracker(tracker);
		}
	}

	public void setNewsManager(SoftNewsManager m) {
		softNewsManager = m;
		O7InterstitialManager.setNewsManager(m);
	}

	public void resetPostitialRetrieved() {
		nPostitialRetrieved = 0;
	}
	
	public void incPostitialRetrieved() {
		nPostitialRetrieved++;
	}
	
	/**
	 * True when at least one postitial was retrieved since the last reset; for example two
	 * increments give a count of 2 and true, and a reset brings it back to false.
	 */
	@EngineCallback
	public boolean isPostitialReady() {
		boolean ret = nPostitialRetrieved > 0;
		Logger.debug("==330==", "isPostitialReady: " + ret);
		return ret;
	}
	
	/**
	 * Returns true when a custom quit ad takes over, or when the compliant path sends the user to
	 * the home screen; returns false only when neither applies.
	 */
	@EngineCallback
	public boolean quitWithPostitial() {
		boolean ret = true;
		if(adManagerCallback.quitWithCustomAd()) {
			return ret;
		}

		Logger.debug("==800==", "beAndroidCompliant = " + O7Postitial.beAndroidCompliant);
		if(O7Postitial.beAndroidCompliant) {
			EngineHelper.runOnUiThreadCustom(new Runnable(){
				public void run() {
					// ACTION_MAIN with CATEGORY_HOME opens the device home screen instead of
					// closing the app.
					activity.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));					
				}
			});
		} else {
			ret = false;
		}
		
		return ret;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////
		
	private void showDebugBtns() {
		
		// if not in debug mode
		if (!getAdManagerCallback().isInDebugMode()) {
			// Buttons appear only in debug mode; otherwise this returns before any listener is
			// made.
			Logger.debug(TAG, "[showDebugBtns]: returning, not in debug mode");
			return;
		} else {
			Logger.debug(TAG, "[showDebugBtns]: showing Debug bts, as debug mode is on");
		}
		
		// The interstitial and video buttons each run the engine's fetch-then-show pair, the same
		// order the engine uses.
		final View.OnClickListener interstitialBtnListener = new View.OnClickListener() {
			public void onClick(View v) {
				fetchInterstitial();
				startShowingInterstitialAd();
			}
		};
		
		final View.OnClickListener settingsBtnListener = new View.OnClickListener() {

			public void onClick(View v) {
				activity.showSettingsActivity();
				
				// Reads StateHistory from the engine's player prefs file, named after the package
				// name, and logs "noData" when it is missing.
				SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
				
				String stateHistory = prefs.getString("StateHistory", "noData");
				
				Logger.debug("stateHistory", stateHistory);
			}
		};	
		
		final View.OnClickListener videoBtnListener = new View.OnClickListener() {
			
			public void onClick(View v) {
				startLoadingVideoClip();
				startShowingVideoClip();
			}
		};
				
		AdsDebugUiUtils.showDebugBtns(interstitialBtnListener, settingsBtnListener, videoBtnListener, getAdManagerCallback());

	}

	////////////////////////////////////////////O7Interstitial///////////////////////////////////////
	
	@Override
	public void floaterShown() {
		Logger.debug("==850==", "floaterShown");		
	}
	
	@Override
	public void floaterHidden() {
		Logger.debug("==850==", "floaterHidden");		
	}
	
	/**
	 * The last ready id is cleared at once, before preloading starts, so
	 * LastO7InterstitialReadyAppId returns null until a preload reports ready again.
	 */
	@EngineCallback
	public void PrepareO7InterstitialAd(final String urlPrefix, final String channelId) {
		lastO7InterstitialReadyAppId = null;
		EngineHelper.runOnUiThreadCustom(new Runnable() {
			public void run() {
				activity.getSoftViewHandler().getInterstitialManager().preloadInterstitialAsync(urlPrefix, channelId);
			}
		});
	}
	
	/**
	 * Always returns true, because the work is posted to the UI thread; failures reach the engine
	 * only as _NativeDialogCancelled.
	 */
	@EngineCallback
	public boolean OpenO7InterstitialAd(final String appId) {
		EngineHelper.runOnUiThreadCustom(new Runnable() {
			public void run() {
				// Marks the ad as no longer ready and clears the stored id before the view opens.
				setO7InterstitialAdReady(appId, null, false);
				if(activity.getSoftViewHandler().checkAndOpenSoftView(SoftViewHandler.SOFT_VIEW_O7_INTERSTITIAL) == null) {
					EngineHelper.sendMessage("_NativeDialogCancelled", "");
				} 
			}
		});
		return true;
	}
	
	/**
	 * The argument is not used; the result is whatever setO7InterstitialAdReady stored last, or
	 * null.
	 */
	@EngineCallback
	public String LastO7InterstitialReadyAppId(String appId) {
		return lastO7InterstitialReadyAppId;
	}
	
	/**
	 * Stores the package name, not appId, as the last ready id, then sends the engine JSON such as
	 * {"id":"abc","ready":true}.
	 */
	public static void setO7InterstitialAdReady(String appId, String packageName, boolean ready) {
		lastO7InterstitialReadyAppId = packageName;
		
		final JsonObject json = new JsonObject();
		json.addProperty("id", appId);
		json.addProperty("ready", ready);
		EngineHelper.sendMessage("_SetO7InterstitialAdReady", json.toString());
	}
	
	////////////////////////////////////////////AdTesting///////////////////////////////////////////////////////////


	/**
	 * Selects the provider to use for the given ad type.
	 *
	 * @param adFormat ad type, one of the AdType values
	 * @param adProvider provider name
	 */
	@EngineCallback
	public void setAdProvider(int adFormat, String adProvider) {

		// For example 0 selects banner; unknown codes give null and are logged and ignored below.
		AdType adType = AdType.getTypeFromInt(adFormat);

		Logger.debug(TAG, "setAdProvider: adType = " + adFormat + ", type = " + adType + ", provider = " + adProvider);

		if (adType == null) {
			Logger.error(TAG, "No ad type found for adType = " + adFormat);
			return;
		}

		switch (adType) {
			case banner:
				AutomaticTesting.setSelectedBannerProvider(adProvider);
				break;
			case interstitial:
				AutomaticTesting.setSelectedInterstitialProvider(adProvider);
				break;
			case video:
				AutomaticTesting.setSelectedInterstitialProvider(adProvider);
				break;
			default:
				Logger.error(TAG, "No ad type found for adType = " + adFormat);
				break;
		}
	}


	/**
	 * Returns the available providers for the given ad type as JSON.
	 *
	 * @param adFormat ad type, one of the AdType values
	 * @return JSON with the "adProviders" array, or null
	 */
	@EngineCallback
	public String getAdProviders(int adFormat) {

		// Returns {"adProviders":[...]} listing the provider names for the format, such as code 1
		// for interstitial providers, or null for an unknown code or a JSON error.
		AdType adType = AdType.getTypeFromInt(adFormat);

		Logger.debug(TAG, "getAdProviders: adType = " + adFormat + ", type = " + adType);

		if (adType == null) {
			Logger.error(TAG, "No ad type found for adType = " + adFormat);
			return null;
		}

		String[] ads = null;

		switch(adType) {
		case banner:
			ads = AdManager.availableProviders;
			break;
		case interstitial:
			ads = Interstitial.getAvailableProviders();
			break;
		case video:
			ads = ClipManager.getAvailableProviders();
			break;
		default:
			Logger.error(TAG, "No ad type found for adType = " + adFormat);
			return null;
		}

		String json = null;

		try {
			JSONObject object = new JSONObject();
			JSONArray adProviders = new JSONArray();

			// The names are copied into a new JSON array in the order they come from the provider
			// list.
			for (String a : ads) {
				adProviders.put(a);
			}

			object.put("adProviders", adProviders);

			json = object.toString();
			Logger.info(TAG, "getAdProviders: json = " + json);
		} catch (JSONException e) {
			Logger.error(TAG, "getAdProviders: couldn't generate JSON: " + e.getMessage());
			e.printStackTrace();
		}

		return json;
	}


	/**
	 * Reports the shown ad type and provider back to the engine.
	 * @param adType
	 * @param name
	 */
	@EngineCallback
	public void adShown(int adType, String name) {
		// Sends the engine JSON such as {"adType":1,"provider":"name"}; if JSON building fails,
		// the error is logged and no message is sent.
		Logger.debug(TAG, "adShown: adType = " + adType + ", name = " + name);

		try {
				JSONObject object = new JSONObject();
				object.put("adType", adType);
				object.put("provider", name);

				Logger.info(TAG, "adShown: json = " + object.toString());
				EngineHelper.sendMessage("_AdShown", object.toString());
		} catch (JSONException e) {
			Logger.error(TAG, "adShown: couldn't generate JSON: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////
}
