package com.ixtenix.talkingfriends.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtenix.funnetworks.grid.GridManager;
import com.ixtenix.funnetworks.tracker.EventTracker;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.talkingfriends.tests.AutomaticTesting;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The legacy banner manager. It picks the banner provider from the grid's provider list
 * ("adProviderPriority") among the providers this build has, and shows that provider's banner in
 * the active ad slot. The only provider of this build is the house provider, which needs no
 * network.
 */
public class AdManager extends CommonAdManager implements AdInterfaces {

    private static final String TAG = "AdManager";

    public static final String PROVIDER_O7_OFFLINE = "O7Offline";

    /** Banner providers this build has, in the order used when the grid names none of them. */
    public static String[] availableProviders = new String[] {PROVIDER_O7_OFFLINE};

    /** Preference key of the provider picked by hand on the debug settings screen. */
    public static final String PREF_BANNER_MANUAL = "bannerProvidersManualList";

    private static final int BANNER_HEIGHT_DP = 50;

    private static boolean adTrackingDisabled;

    private static AdManagerCallback currentCallback;

    private final AdManagerCallback callback;
    private final int idActiveAd;
    private final int idInactiveAd;
    private UnityAdManagerCallback unityCallback;
    private EventTracker eventTracker;
    private AdLabelListener adLabelListener;
    private String marketSpecificGridString;

    private String selectedProvider;
    private boolean bannerDisabled;
    private boolean running;
    private boolean shown;
    private int shownBannerIndex;
    private View bannerView;

    public AdManager(AdManagerCallback callback, int idActiveAd, int idInactiveAd) {
        super(callback, idActiveAd, idInactiveAd);
        this.callback = callback;
        this.idActiveAd = idActiveAd;
        this.idInactiveAd = idInactiveAd;
        // This is static: each new manager replaces the callback getCurrentCallback gives.
        currentCallback = callback;
    }

    /**
     * The callback of the newest AdManager; the clip and postitial parts report through it.
     */
    public static AdManagerCallback getCurrentCallback() {
        return currentCallback;
    }

    public static void setAdTrackingDisabled(boolean disabled) {
        adTrackingDisabled = disabled;
    }

    public static boolean isAdTrackingDisabled() {
        return adTrackingDisabled;
    }

    public void setUnityAdManagerCallback(UnityAdManagerCallback unityCallback) {
        this.unityCallback = unityCallback;
    }

    public UnityAdManagerCallback getUnityAdManagerCallback() {
        return unityCallback;
    }

    public void setEventTracker(EventTracker eventTracker) {
        this.eventTracker = eventTracker;
    }

    public void registerAdLabelListener(AdLabelListener listener) {
        this.adLabelListener = listener;
    }

    public void setMarketSpecificGridString(String marketSpecificGridString) {
        this.marketSpecificGridString = marketSpecificGridString;
    }

    /**
     * A disabled banner is never shown and takes no height.
     */
    public void setBannerDisabled(boolean disabled) {
        bannerDisabled = disabled;
        if (disabled) {
            // Enabling again shows nothing by itself; showAds must be called.
            hideAds();
        }
    }

    /**
     * Picks the banner provider: a provider chosen for testing or by hand first, then the first
     * entry of the grid's list that this build has. A grid list naming none of them leaves no
     * provider, so no banner is shown.
     */
    public void setupAdProviders() {
        Activity activity = callback.getActivity();
        // The order of choice is the testing selection, then the debug preference, then the grid.
        String provider = AutomaticTesting.getSelectedBannerProvider();
        if (provider == null) {
            provider = PreferenceManager.getDefaultSharedPreferences(activity).getString(PREF_BANNER_MANUAL, null);
        }
        // A chosen name this build lacks is dropped, and the grid decides.
        if (provider == null || !Arrays.asList(availableProviders).contains(provider)) {
            provider = null;
            List<String> gridList = readGridProviders(activity);
            // With no grid list at all, the first available provider is used. A list naming none
            // of them leaves null.
            if (gridList == null) {
                provider = availableProviders[0];
            } else {
                for (String name : gridList) {
                    if (Arrays.asList(availableProviders).contains(name)) {
                        provider = name;
                        break;
                    }
                }
            }
        }
        Logger.debug(TAG, "setupAdProviders: banner provider = " + provider);
        // This is a null-safe compare. Only a changed provider drops the old banner view, so
        // showAds builds a new one.
        if (provider == null ? selectedProvider != null : !provider.equals(selectedProvider)) {
            removeBanner();
        }
        selectedProvider = provider;
    }

    /**
     * The grid keeps its list as a JSON array of names (or of objects with a "name"); null when
     * the grid has sent none.
     */
    private static List<String> readGridProviders(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(GridManager.PREFS, Context.MODE_PRIVATE);
        String json = prefs.getString("adProviderPriority", null);
        if (json == null) {
            return null;
        }
        List<String> names = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                Object entry = array.get(i);
                if (entry instanceof JSONObject) {
                    // An object without "name" gives "", which matches no provider.
                    names.add(((JSONObject) entry).optString("name"));
                } else {
                    // Other entries are taken by their text, so a number or JSON null becomes its
                    // string form.
                    names.add(String.valueOf(entry));
                }
            }
        } catch (Exception e) {
            // Names read before the bad entry are kept; the rest are dropped.
            Logger.error(TAG, "Cannot read grid ad providers: " + json);
        }
        return names;
    }

    public void onResume() {
        running = true;
    }

    public void onPause() {
        running = false;
    }

    public void showAds() {
        // In this case the slot keeps whatever visibility it had.
        if (bannerDisabled || selectedProvider == null) {
            return;
        }
        ViewGroup slot = findSlot(idActiveAd);
        if (slot == null) {
            return;
        }
        // The banner view is built once and reused. removeAllViews first clears anything else in
        // the slot.
        if (bannerView == null) {
            bannerView = createBanner(slot.getContext());
            slot.removeAllViews();
            slot.addView(bannerView);
        }
        slot.setVisibility(View.VISIBLE);
        // the house banner needs no second slot to load the next banner into
        ViewGroup inactive = findSlot(idInactiveAd);
        if (inactive != null) {
            inactive.setVisibility(View.GONE);
        }
        shown = true;
        if (adLabelListener != null) {
            // A label height of 0 is reported every time the banner is shown.
            adLabelListener.adLabelHeightChanged(0);
        }
    }

    public void hideAds() {
        // The banner view stays in the slot, so the next showAds only makes it visible again.
        ViewGroup slot = findSlot(idActiveAd);
        if (slot != null) {
            slot.setVisibility(View.GONE);
        }
        shown = false;
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * Moves the shown banner on to the next house background; a banner is loaded only while the
     * manager runs.
     */
    public void forceLoadNewAd() {
        // With an empty background list there is nothing to cycle.
        if (!running || bannerView == null || AdParams.O7Offline.bgndRes.length == 0) {
            return;
        }
        // With 3 backgrounds the index runs 0, 1, 2, 0.
        shownBannerIndex = (shownBannerIndex + 1) % AdParams.O7Offline.bgndRes.length;
        bannerView.setBackgroundResource(AdParams.O7Offline.bgndRes[shownBannerIndex]);
    }

    /**
     * 0 when no banner can be shown, else the banner's height.
     */
    public int getAdHeightPX() {
        // This is the same test as showAds, so the height is reported even while the banner is
        // hidden.
        if (bannerDisabled || selectedProvider == null) {
            return 0;
        }
        // This is the same 50 dp createBanner gives the banner view.
        return Util.dpToPx(callback.getActivity(), BANNER_HEIGHT_DP);
    }

    private void removeBanner() {
        ViewGroup slot = findSlot(idActiveAd);
        if (slot != null && bannerView != null) {
            slot.removeView(bannerView);
        }
        // bannerView is cleared even without a slot, so the next showAds builds a fresh banner.
        bannerView = null;
    }

    private ViewGroup findSlot(int id) {
        Activity activity = callback.getActivity();
        // With no activity there is no slot, and callers skip their view work.
        if (activity == null) {
            return null;
        }
        View v = activity.findViewById(id);
        // A view with this id that isn't a ViewGroup counts as missing.
        return v instanceof ViewGroup ? (ViewGroup) v : null;
    }

    private View createBanner(Context context) {
        TextView banner = newHouseAdView(context, callback.getAppName());
        banner.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Util.dpToPx(context, BANNER_HEIGHT_DP)));
        if (AdParams.O7Offline.bgndRes.length > 0) {
            // The modulo keeps an index left over from a longer background list in range.
            banner.setBackgroundResource(AdParams.O7Offline.bgndRes[shownBannerIndex % AdParams.O7Offline.bgndRes.length]);
        }
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.houseAdClicked();
            }
        });
        return banner;
    }

    /**
     * The plain view of a house ad: the app's name on a dark background.
     */
    public static TextView newHouseAdView(Context context, String label) {
        TextView view = new TextView(context);
        // A null label falls back to the app's own label.
        view.setText(label != null ? label : context.getApplicationInfo().loadLabel(context.getPackageManager()));
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x20, 0x40, 0x80));
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
