/*
 * Shows the offers list inside a container view, found in the dialog when one exists and otherwise
 * in the activity; the layout is inflated on show and removed on hide. Each show builds a fresh
 * OffersState and UiStateManager, wires the WardrobeOffersView to them, and starts a background
 * thread that asks Offers to load offers. The provider reports back through the OfferListener
 * callbacks, which hop to the UI thread and update the view only while it is still attached.
 */
package com.ixtenix.talkingfriends.gui.view.nonwardrobe;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ixtenix.funnetworks.ui.AbstractSoftViewHelper;
import com.ixtenix.talkingfriends.gui.view.wardrobe.offers.R;
import com.ixtenix.talkingfriends.gui.view.wardrobe.offers.WardrobeAction;
import com.ixtenix.talkingfriends.gui.view.wardrobe.offers.view.WardrobeOffersView;
import com.ixtenix.talkingfriends.offers.OfferProvider;
import com.ixtenix.talkingfriends.offers.Offers;
import com.ixtenix.talkingfriends.ui.state.UiState;
import com.ixtenix.talkingfriends.ui.state.UiStateManager;

import java.util.List;

public class OffersViewHelper extends AbstractSoftViewHelper implements
        OfferProvider.OfferListener {

    @SuppressWarnings("unused")
    private static final String TAG = OffersViewHelper.class.getName();

    private UiStateManager stateManager;
    private UiState offersState;
    /**
     * Both flags default to true and are applied on each show, so they can be set before the view
     * exists.
     */
    private boolean hideEarnCurrency = true;
    private boolean hideYouHaveCurrency = true;
    private WardrobeOffersView offersView;
    private final NonWardrobeOffersCallback main;
    private final int includeID;

    public OffersViewHelper(NonWardrobeOffersCallback main, int includeID) {
        this.main = main;
        this.includeID = includeID;
    }

    @Override
    protected void showInternal() {
        ViewGroup viewGroup;

        // hideInternal makes the same dialog-or-activity choice, so show and hide act on the same
        // container.
        if (getDialog() == null) {
            viewGroup = (ViewGroup) main.getActivity().findViewById(
                    includeID);
        } else {
            viewGroup = (ViewGroup) getDialog().findViewById(
                    includeID);
        }

        if (getDialog() == null) {
            main.getActivity().getLayoutInflater()
                    .inflate(R.layout.non_wardrobe_offers, viewGroup);
        } else {
            getDialog().getLayoutInflater().inflate(
                    R.layout.non_wardrobe_offers, viewGroup);
        }

        offersView = (WardrobeOffersView) viewGroup
                .findViewById(R.id.offersViewInclude);

        // A new state and state manager are made on each show, so no action routing carries over
        // from an earlier showing.
        offersState = new OffersState(this);
        stateManager = new UiStateManager();
        offersView.setShouldHideEarnTextView(hideEarnCurrency);
        offersView.init(stateManager);
        // This must follow init, because init shows the balance line and hides the title; doing it
        // earlier would be undone.
        if (hideYouHaveCurrency) {
            offersView.hideCurrencyLayout();
        }
        offersView.showHeaderText();

        stateManager.fireAction(offersState, WardrobeAction.FORWARD);

        viewGroup.setVisibility(View.VISIBLE);

        loadOffers();
    }

    @Override
    protected void hideInternal() {
        ViewGroup viewGroup;
        if (getDialog() == null) {
            viewGroup = (ViewGroup) main.getActivity().findViewById(
                    includeID);
        } else {
            viewGroup = (ViewGroup) getDialog().findViewById(
                    includeID);
        }
        if (viewGroup.getChildCount() > 0) {
            viewGroup.removeAllViews();
        }
        viewGroup.setVisibility(View.GONE);
        // Clearing the reference makes the listener callbacks skip updates that arrive after
        // hiding.
        offersView = null;
    }

    @Override
    protected boolean canShowInternal() {
        // can always be shown
        return true;
    }

    @Override
    protected void cancelInternal() {

    }

    public void close() {
        onBackPressedInternal();
    }

    @Override
    protected boolean onBackPressedInternal() {
        // Back is always reported as handled; whether the view really closes is up to the
        // callback.
        main.checkAndCloseOffersView();
        return true;
    }

    /**
     * Loading runs off the UI thread; its results come back through startOffersLoading and
     * offersLoaded.
     */
    private void loadOffers() {
        new Thread("OfferCheck") {
            @Override
            public void run() {
                Offers.loadOffers("feature_unlock", OffersViewHelper.this);
            }
        }.start();
    }

    @Override
    public void startOffersLoading() {
        main.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // offersView is null if the view was hidden before this runnable ran.
                if (offersView != null) {
                    offersView.showOffersLoading();
                }
            }
        });
    }

    @Override
    public void offersLoaded(final List<OfferProvider.Offer> offers) {
        main.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (offersView != null) {
                    offersView.updateView(offers);
                }
            }
        });
    }

    public void setHideEarnTextView(boolean hideEarnCurrency) {
        this.hideEarnCurrency = hideEarnCurrency;
        // Applies at once while the view is showing; otherwise it takes effect on the next show.
        if (offersView != null) {
            offersView.setShouldHideEarnTextView(hideEarnCurrency);
        }
    }

    /**
     * Only read in showInternal, so it affects the next show, not a view already on screen.
     */
    public void setHideYouHaveCurrency(boolean hideYouHaveCurrency) {
        this.hideYouHaveCurrency = hideYouHaveCurrency;
    }
    
    public boolean hasOwnUI() {
        return Offers.hasOwnUI();
    }
    
    /**
     * Runs Offers.startUI on a new unnamed thread and returns at once.
     */
    public void startUI() {
        new Thread() {
            @Override
            public void run() {
                Offers.startUI();
            }
        }.start();
    }

    /**
     * Implemented by the host of the container. It supplies the activity used for view lookups and
     * UI-thread posting, and it decides how to close.
     */
    public interface NonWardrobeOffersCallback {

        public void checkAndCloseOffersView();

        public Activity getActivity();
    }

}
