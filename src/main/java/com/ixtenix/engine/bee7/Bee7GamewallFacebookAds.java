/*
 * Feeds native ads from a FacebookGamewallAdsSource into the Bee7 gamewall as external offers. The
 * refresh callback asks the shared static source for ads. When they load, updateExternalOffers
 * turns each NativeAd into an AppOffer on a new thread and then hands the list to the gamewall on
 * the UI thread. Each offer's callbacks attach an AdChoices view, register impression and click
 * views with the NativeAd, and build the expanded view with a MediaView when the offer is opened.
 * The static source is shared by every refresh callback and by updateExternalOffers, which reads
 * its ads.
 */
package com.ixtenix.engine.bee7;

import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bee7.gamewall.Bee7ExternalOfferImpl;
import com.bee7.gamewall.GameWallImpl;
import com.bee7.gamewall.interfaces.Bee7ExternalOffer;
import com.bee7.sdk.publisher.appoffer.AppOffer;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.ixtenix.engine.EngineHelper;
import com.ixtenix.engine.R;
import com.ixtenix.funnetworks.util.Log;
import com.ixtenix.gamewall.publisher.GameWallPublisherManager;
import com.ixtenix.talkingfriends.FacebookGamewallAdsSource;
import com.ixtenix.talkingfriends.FacebookGamewallListener;

import java.util.ArrayList;
import java.util.List;

public class Bee7GamewallFacebookAds {

    /**
     * Created lazily by the first refresh and then kept; updateExternalOffers reads from it, so it
     * must not run before a refresh has created it.
     */
    private static FacebookGamewallAdsSource fbAds;

    public static GameWallImpl.ExternalOffersRefreshCallback getExternalOffersRefreshCallback(
            final EngineHelper main,
            final GameWallPublisherManager gameWallPublisherManager) {
        return new GameWallImpl.ExternalOffersRefreshCallback() {
            @Override
            public void refreshOffers(int count, final String placementID) {
                // The source keeps the placement ID of the first refresh, and later refreshes
                // reuse it, passing only their own count.
                if (fbAds == null) {
                    fbAds = new FacebookGamewallAdsSource(main, placementID);
                }
                // The listener is replaced on every refresh, so the load result reaches only the
                // main and manager of the latest callback.
                fbAds.setFacebookGamewallListener(new FacebookGamewallListener() {
                    @Override
                    public void onAdsLoaded() {
                        updateExternalOffers(main, gameWallPublisherManager);
                        Log.d("", "debug bee7gamewall external offers loaded");
                    }
                    @Override
                    public void onAdsFailed(String s) {
                        Log.d("", "debug bee7gamewall external offers load failed with error: " + s);
                    }
                });
                // Asks for count ads; the listener set above is notified when they load or fail.
                fbAds.requestNewAds(main, count);
            }
        };
    }

    public static void updateExternalOffers(final EngineHelper main,
                                             final GameWallPublisherManager gameWallPublisherManager) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                List<Object> eoList = new ArrayList<>();
                eoList.addAll(fbAds.getAds());

                final List<AppOffer> bee7eoList = new ArrayList<>();
                for (Object eo : eoList) {
                    // Every element from the source is cast to NativeAd; any other type would
                    // throw ClassCastException and end this thread.
                    final NativeAd nativeAd = (NativeAd) eo;
                    // The icon is loaded here, off the UI thread, before the offer is created, so
                    // each offer waits for its own image.
                    Drawable icon = FacebookGamewallAdsSource.loadImageFromWeb(nativeAd.getAdIcon().getUrl());
                    AppOffer currentOffer = Bee7ExternalOfferImpl.create(nativeAd.getId(), icon,
                            nativeAd.getAdTitle(), false, nativeAd.getAdCallToAction(), nativeAd.getAdBody(),
                            new Bee7ExternalOffer.OfferCallback() {
                                public void onUpdate(Bee7ExternalOffer externalOffer) {
                                    final View iconLayout = externalOffer.getIconLayout();
                                    // The icon layout or its container may be null, and then
                                    // nothing is added on this update.
                                    if (iconLayout != null) {
                                        // populate facebook ad Choices menu
                                        LinearLayout adChoicesContainer = (LinearLayout) iconLayout.findViewById(R.id.ad_choices_container);
                                        // Called on each update; only an empty container gets
                                        // an AdChoices view.
                                        if (adChoicesContainer != null && adChoicesContainer.getChildCount() == 0) {
                                            AdChoicesView adChoicesView = new AdChoicesView(main, nativeAd, true);
                                            adChoicesContainer.addView(adChoicesView);
                                        }
                                    }
                                }

                                public void onImpression(Bee7ExternalOffer externalOffer) {
                                    View iconLayout = externalOffer.getIconLayout();
                                    if (iconLayout != null) {
                                        // Only the image view is passed as an interaction view,
                                        // while the whole icon layout is registered as the
                                        // container.
                                        View icon = iconLayout.findViewById(R.id.gamewallGamesListItemImpImg);
                                        if (icon != null) {
                                            List<View> impView = new ArrayList<>();
                                            impView.add(icon);
                                            nativeAd.registerViewForInteraction(iconLayout, impView);
                                        }
                                    }
                                }

                                public boolean onClose(Bee7ExternalOffer externalOffer) {
                                    return true;
                                }

                                public void onClick(final Bee7ExternalOffer externalOffer) {
                                    // The gamewall creates and shows the expanded offer view; it
                                    // is cast to LinearLayout, so that view must be one.
                                    final View externalOfferView = gameWallPublisherManager.getGameWall().showExternalOffer(externalOffer);
                                    MediaView mediaView = new MediaView(main);
                                    LinearLayout externalOfferLayout = (LinearLayout) externalOfferView;
                                    // This solution puts cover image into mediaView - it's ratio is scaled so height isn't higher than a third of a screen
                                    // and adds it into the container from xml
                                    int adCoverWidth = nativeAd.getAdCoverImage().getWidth();
                                    int adCoverHeight = nativeAd.getAdCoverImage().getHeight();
                                    DisplayMetrics displaymetrics = main.getResources().getDisplayMetrics();
                                    // If the layout has no width yet, for example before it has
                                    // been measured, the screen width is used.
                                    int mediaViewTargetWidth = externalOfferLayout.getWidth() > 0 ? externalOfferLayout.getWidth() : displaymetrics.widthPixels;
                                    // Example: a 1080 px target width with a 1200×628 cover gives
                                    // 1080/1200×628 = 565.2, truncated to 565, which is under a
                                    // 1920/3 = 640 cap on a 1920 px tall screen; a 600×800 cover
                                    // gives 1440 and is capped to 640.
                                    int mediaViewTargetHeight = Math.min(
                                            (int)(((double)mediaViewTargetWidth/ adCoverWidth) * adCoverHeight),
                                            displaymetrics.heightPixels / 3);
                                    mediaView.setLayoutParams(new LinearLayout.LayoutParams(mediaViewTargetWidth, mediaViewTargetHeight));
                                    Button ctaButton = (Button) externalOfferLayout.findViewById(R.id.external_offer_button);
                                    LinearLayout adChoicesContainer = (LinearLayout) externalOfferLayout.findViewById(R.id.ad_choices_container);
                                    AdChoicesView adChoicesView = new AdChoicesView(main, nativeAd, true);
                                    adChoicesContainer.addView(adChoicesView);
                                    ctaButton.setText(nativeAd.getAdCallToAction());

                                    List<View> clickableViews = new ArrayList<>();
                                    clickableViews.add(mediaView);
                                    clickableViews.add(ctaButton);
                                    // Only the media view and the call-to-action button are
                                    // registered as clickable; the SDK reports clicks on them
                                    // through the listener set next.
                                    nativeAd.registerViewForInteraction(externalOfferLayout, clickableViews);
                                    nativeAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onError(Ad ad, AdError adError) {
                                            Log.d("", "debug bee7gamewall externalOffer_nativeAd onError()");
                                        }

                                        @Override
                                        public void onAdLoaded(Ad ad) {
                                            Log.d("", "debug bee7gamewall externalOffer_nativeAd onAdLoaded()");
                                        }

                                        @Override
                                        public void onAdClicked(Ad ad) {
                                            Log.d("", "debug bee7gamewall externalOffer_nativeAd onAdClicked()");
                                            // Of the four listener methods, only a click does
                                            // anything besides logging: it passes the offer to the
                                            // gamewall.
                                            gameWallPublisherManager.getGameWall().externalOfferClicked(externalOffer);
                                        }

                                        @Override
                                        public void onLoggingImpression(Ad ad) {
                                            Log.d("", "debug bee7gamewall externalOffer_nativeAd onLoggingImpression()");
                                        }
                                    });
                                    mediaView.setNativeAd(nativeAd);
                                    // The media view is inserted before the layout's last two
                                    // children so they stay below it; with fewer than two children
                                    // the index would be negative.
                                    externalOfferLayout.addView(mediaView, externalOfferLayout.getChildCount() - 2);
                                }
                            });
                    bee7eoList.add(currentOffer);
                }

                // The offers are kept only when a gamewall exists; otherwise the offers just built
                // are thrown away. The wall is updated on the UI thread.
                EngineHelper.runOnUiThreadCustom(new Runnable() {
                    public void run() {
                        if (gameWallPublisherManager.getGameWall() != null) {
                            gameWallPublisherManager.getGameWall().updateExternalOffers(bee7eoList);
                        }
                    }
                });
            }
        });
        // The thread is started and not joined, so this method returns at once and the gamewall
        // update happens later.
        t.start();
    }
}
