/*
 * Bridges the engine to the O7Ads SDK. onCreate reads a stored legacy-grid flag, registers the
 * adapters, initializes the SDK and makes this object the callback for the interstitial, rewarded
 * and banner controllers that every other method then uses. onResume applies the debug waterfall
 * choices and the stored ad-tracking choice again each time the activity returns. SDK callbacks
 * become calls on the engine's ad manager callback or messages to the engine. The fetch, show and
 * banner methods expect onCreate to have run first, since they dereference the controllers it
 * assigns.
 */
package com.ixtenix.engine.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtenix.ads.O7Ads;
import com.ixtenix.ads.adapters.AdapterList;
import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.interfaces.O7AdCallbacks;
import com.ixtenix.ads.interfaces.O7AdInfo;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7BannerAd;
import com.ixtenix.ads.interfaces.O7EventLogger;
import com.ixtenix.ads.interfaces.O7FullpageAd;
import com.ixtenix.ads.interfaces.O7SoftCallbacks;
import com.ixtenix.ads.models.GridLegacyCheckPayload;
import com.ixtenix.ads.utils.AgeGateState;
import com.ixtenix.ads.utils.Util;
import com.ixtenix.ads.utils.preferences.AdsPreferenceUtil;
import com.ixtenix.engine.EngineHelper;
import com.ixtenix.funnetworks.util.Logger;

import java.io.IOException;
import java.util.Arrays;
import java.util.Set;

public class O7AdsManager implements O7AdCallbacks, O7SoftCallbacks {

	private static final String TAG = O7AdsManager.class.getSimpleName();
	/**
	 * Static and public, so other code sees the mode chosen by the latest onCreate; it starts as
	 * true and only onCreate changes it.
	 */
	public static boolean USE_O7_ADS_LIBRARY = true;
	private static final String KEY_IS_LEGACY_ADS_FORCED = "isLegacyGrid";
	private O7FullpageAd mInterstitialAds;
	private O7FullpageAd mRewardedAds;
	private O7BannerAd mBannerAds;
	private EngineHelper main;
	private FrameLayout mBannerContainer;

	
	public void onCreate(EngineHelper main, O7EventLogger eventLogger) {
		this.main = main;

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
		// setIsLegacyAdsProviderForced writes this flag, so a value stored during one run takes
		// effect at the next onCreate; with nothing stored, the new library is used.
		boolean isLegacyAdProvidersGridForced = sp.getBoolean(KEY_IS_LEGACY_ADS_FORCED, false);
		USE_O7_ADS_LIBRARY = !isLegacyAdProvidersGridForced;
		Logger.debug(TAG, "Using new O7 Ads SDK Library: " + USE_O7_ADS_LIBRARY);
		
		// Providers are registered before O7Ads.init, and the three controllers are read from the
		// SDK only after init.
		registerAdProviders(main.getApplicationContext());
		O7Ads.init(main.getActivity(), eventLogger, null);
		mInterstitialAds = O7Ads.getInterstitials();
		mRewardedAds = O7Ads.getRewardedVideos();
		mBannerAds = O7Ads.getBanners();

		mInterstitialAds.setCallback(this);
		mRewardedAds.setCallback(this);
		mBannerAds.setCallback(this);

		// Only interstitials and rewarded videos get soft callbacks; banners report through the
		// regular callbacks alone.
		mInterstitialAds.setSoftCallback(this);
		mRewardedAds.setSoftCallback(this);
	}
	
	public void setAgeGateState(int state, int year) {
		// The raw int is mapped to an AgeGateState with getAgeGateStateByValue and passed on
		// together with the year.
		O7Ads.setAgeGateState(AgeGateState.getAgeGateStateByValue(state), year);
	}

	public void onPause(Activity activity) {
		O7Ads.onPause(activity);
	}
	
	public void onResume(Activity activity) {

		// Debug settings are applied before the SDK resumes; if a resume comes before onCreate,
		// the controllers are still null and this step returns without doing anything.
		setDebugPreferences(activity.getApplicationContext());
		
		O7Ads.onResume(activity);

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		boolean isAdTrackingDisabled = sharedPreferences.getBoolean("adTrackingDisabled", false);

		/*
		 * Make sure to pass opposite value, since the SDK expects whether
		 * ad tracking is enabled.
		 */
		O7Ads.setAdTrackingEnabledStatus(!isAdTrackingDisabled);
	}

	public void setAdTrackingEnabledStatus(boolean useTracking) {
		// Stored, since onResume applies the stored "adTrackingDisabled" again.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("adTrackingDisabled", !useTracking).apply();
		O7Ads.setAdTrackingEnabledStatus(useTracking);
	}

	public void showBanners(Activity activity, FrameLayout bannerContainer) {
		// The container is kept so that disableBanners can hide it and getBannerHeightInPx can
		// measure it.
		mBannerContainer = bannerContainer;
		mBannerAds.show(activity, bannerContainer);
	}

	public void hideBanners() {
		mBannerAds.hide();
	}
	
	public void disableBanners() {
		hideBanners();
		// Without an earlier showBanners call there is no container, so only the SDK hide runs.
		if (mBannerContainer != null) {
			mBannerContainer.setVisibility(View.GONE);
		}
	}

	public void fetchInterstitial(Activity activity) {
		mInterstitialAds.fetch(activity);
	}

	public void showInterstitial(final Activity activity) {
		mInterstitialAds.show(activity);
	}

	public boolean haveInterstitial() {
		return mInterstitialAds.isLoaded();
	}

	public void fetchRewarded(Activity activity) {
		mRewardedAds.fetch(activity);
	}
	
	public boolean haveRewarded() {
		return mRewardedAds.isLoaded();
	}

	public void showRewarded(final Activity activity) {
		mRewardedAds.show(activity);
	}

	private void registerAdProviders(Context applicationContext) {
		// The adapter set from AdapterList goes to the SDK as it is; onCreate calls this before
		// O7Ads.init.
		Set<BaseAdapter> adapters = AdapterList.getAdapters(applicationContext);
		O7Ads.registerProviders(adapters);
	}

	private void setDebugPreferences(Context applicationContext) {
		// onResume calls this and can run before onCreate has assigned the controllers; in that
		// case every debug setting is skipped.
		if (mRewardedAds == null || mInterstitialAds == null || mBannerAds == null) {
			return;
		}

		// Each waterfall preference names at most one provider. A stored name becomes a one-item
		// list, and a missing one passes null, which clears any earlier manual choice.
		String manuallySelectedClipProvider = AdsPreferenceUtil.readAdsWaterfallPreference(applicationContext,
				"clipProvidersManualList");
		if (manuallySelectedClipProvider != null) {
			mRewardedAds.setManuallySelectedProviders(Arrays.asList(manuallySelectedClipProvider));
		} else {
			mRewardedAds.setManuallySelectedProviders(null);
		}

		String manuallySelectedInterstitialProvider = AdsPreferenceUtil.readAdsWaterfallPreference(applicationContext,
				"interstitialProvidersManualList");
		if (manuallySelectedInterstitialProvider != null) {
			mInterstitialAds.setManuallySelectedProviders(Arrays.asList(manuallySelectedInterstitialProvider));
		} else {
			mInterstitialAds.setManuallySelectedProviders(null);
		}

		String manuallySelectedBannerProvider = AdsPreferenceUtil.readAdsWaterfallPreference(applicationContext,
				"bannerProvidersManualList");
		if (manuallySelectedBannerProvider != null) {
			mBannerAds.setManuallySelectedProviders(Arrays.asList(manuallySelectedBannerProvider));
		} else {
			mBannerAds.setManuallySelectedProviders(null);
		}

		O7Ads.setDebugMode(AdsPreferenceUtil.isAdsPreferenceChecked(applicationContext, "debugMode"));
		O7Ads.setTestMode(AdsPreferenceUtil.isAdsPreferenceChecked(applicationContext, "adsInTestMode"));

		// Providers are set up again on every resume, after debug and test mode have been applied.
		this.setupAdProviders();
	}

	/**
	 * Ad Behaviour callbacks
	 */

	@Override
	public void onAdShowSuccess(O7AdInfo adInfo) {
		// Only interstitial shows are reported here; a rewarded ad is reported later through
		// onAdClosed.
		switch (adInfo.getAdType()) {
			case INTERSTITIAL:
				main.getAdManager().getAdManagerCallback().interstitialShown();
				break;
			case REWARDED:
				break;
		}
	}

	@Override
	public void onAdShowFail(O7AdType adType) {
		// A failed show of either full-page type sends "_NativeDialogCancelled" with an empty
		// payload to the engine; banner failures send nothing.
		switch (adType) {
			case INTERSTITIAL:
			case REWARDED:
				EngineHelper.sendMessage("_NativeDialogCancelled", "");
				break;
		}
	}

	@Override
	public void onAdLoadSuccess(O7AdInfo adInfo) {
		switch(adInfo.getAdType()) {
			case INTERSTITIAL:
				main.getAdManager().getAdManagerCallback().interstitialLoaded();
				break;
			case REWARDED:
				main.getAdManager().getAdManagerCallback().clipLoaded();
				break;
		}
	}

	@Override
	public void onAdLoadFail(O7AdType adType) {

	}

	@Override
	public void onAdClosed(O7AdInfo adInfo, boolean isRewarded) {
		switch (adInfo.getAdType()) {
			case REWARDED:
				// The engine gets 1 point when the SDK reports the ad as rewarded and 0 otherwise,
				// tagged with the adapter's backend identifier; closes of other ad types are
				// ignored.
				int gotAmount = isRewarded ? 1 : 0;
				main.getAdManager().getAdManagerCallback().gotClipPoints(adInfo.getAdapter().getAdProviderBEIdentifier(), gotAmount);
				break;
		}
	}

	@Override
	public void onAdClicked(O7AdInfo adInfo) {
		// Clicks reach the engine only when the adapter's name equals "o7offline".
		if ("o7offline".equals(adInfo.getAdapter().getName())) {
			main.getAdManager().getAdManagerCallback().houseAdClicked();
		}
	}

	@Override
	public void softPause(O7AdInfo o7AdInfo) {
		main.getAdManager().getAdManagerCallback().softPause();
	}

	@Override
	public void softResume(O7AdInfo o7AdInfo) {
		main.getAdManager().getAdManagerCallback().softResume();
	}

	/**
	 * Takes the legacy flag from the periodic payload when Util returns one, and otherwise from
	 * the JSON stored under "jsonResponse"; no payload, or an IOException, gives false.
	 */
	private boolean isLegacyAdProvidersGridForced(Context context) {
		GridLegacyCheckPayload payload;

		try {
			payload = Util.usePeriodicAdsOverGridAds(context, GridLegacyCheckPayload.class);

			if (payload == null) {
				payload = com.ixtenix.funnetworks.util.Util.JSONToObj(context, "jsonResponse", GridLegacyCheckPayload.class);
			} else {
				Logger.debug(TAG, "Periodic grid is newer than grid. Using its values");
			}

			if (payload != null) {
				return payload.ad.legacyAdProvidersGridForced;
			}
		} catch (IOException e) {
			// do nothing
		}

		return false;
	}

	public void setIsLegacyAdsProviderForced() {
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(main.getApplicationContext());
		SharedPreferences.Editor editor = defaultSharedPreferences.edit();
		
		boolean isLegacyAdProvidersGridForced = isLegacyAdProvidersGridForced(main);
		// commit() writes synchronously, so the flag is saved before this returns; only the next
		// onCreate reads it back.
		editor.putBoolean(KEY_IS_LEGACY_ADS_FORCED, isLegacyAdProvidersGridForced).commit();
		Logger.debug(TAG, "Grid is Legacy ADS SDK AdProviders Grid Forced: " + isLegacyAdProvidersGridForced );
	}

	public void setupAdProviders() {
		O7Ads.setupAdProviders("", false);
	}

	public int getBannerHeightInPx(Context context) {
		int bannerHeight = 0;
		// With no container, or before layout when the height is still 0, the method returns the
		// 51 dp fallback converted by dpToPx instead.
		if (mBannerContainer != null) {
			bannerHeight = mBannerContainer.getHeight();
		}
		if (bannerHeight == 0) {
			bannerHeight = com.ixtenix.funnetworks.util.Util.dpToPx(context, 51);
		}
		return bannerHeight;
	}

}
