/*
 * Offers screen made of a header and a list of offer rows, with an empty view that shows either a
 * downloading indicator or a message. init puts the header in balance mode without the Get more
 * button and creates an adapter whose rows are inflated once and then rebound to each offer.
 * showOffersLoading and updateView choose the empty view from the connection state and the offer
 * list. Activation and deactivation pass to the header and to each row attached to the list.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.offers.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenix.funnetworks.ui.event.ActivateListener;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.talkingfriends.gui.view.wardrobe.offers.R;
import com.ixtenix.talkingfriends.offers.OfferProvider;
import com.ixtenix.talkingfriends.ui.state.UiStateManager;

import java.util.List;

public class WardrobeOffersView extends RelativeLayout implements ActivateListener {

    private WardrobeHeaderView headerView;
    private ListView offersListView;
    private View emptyDownloadingView;
    private ArrayAdapter<OfferProvider.Offer> offersListAdapter;
    private TextView emptyNoOffersTextView;
    private LinearLayout wardrobeHeaderTopBar;
    /**
     * Read by the adapter each time a row is bound, so a change affects rows bound afterwards.
     */
    private boolean shouldHideEarnTextView;

    public WardrobeOffersView(Context context) {
        super(context);
    }

    public WardrobeOffersView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WardrobeOffersView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        headerView = (WardrobeHeaderView) findViewById(R.id.wardrobeOffersHeaderInclude);
        offersListView = (ListView) findViewById(R.id.wardrobeOffersListView);
        emptyDownloadingView = findViewById(R.id.wardrobeOffersListViewEmptyViewDownloading);
        emptyNoOffersTextView = (TextView) findViewById(R.id.wardrobeOffersListViewEmptyViewText);
        wardrobeHeaderTopBar = (LinearLayout) findViewById(R.id.wardrobeHeaderTopBar);

    }

    public void init(final UiStateManager stateManager) {
        headerView.init(stateManager);

        headerView.showCurrentGoldCoinsBalance(false);
        headerView.setPriceLineClickable(false);
        // Resource id 0 removes the top bar's background.
        wardrobeHeaderTopBar.setBackgroundResource(0);

        // Resource id 0 is passed because getView inflates rows itself and never uses it.
        offersListAdapter = new ArrayAdapter<OfferProvider.Offer>(getContext(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A row is inflated and wired to the state manager only when no view is offered
                // for reuse; recycled rows keep their listener and are just rebound.
                if (convertView == null) {
                    convertView = View.inflate(WardrobeOffersView.this.getContext(), R.layout.wardrobe_offer_item, null);
                    ((WardrobeOfferItemView) convertView).init(stateManager);
                }

                ((WardrobeOfferItemView) convertView).updateView(getItem(position));

                // Checked on every bind, so rows created before the flag was set also hide the
                // earn view once rebound.
                if (isShouldHideEarnTextView()) {
                    ((WardrobeOfferItemView) convertView).hideEarnTextView();
                }

                return convertView;
            }
        };
        offersListView.setAdapter(offersListAdapter);
    }

    public void showOffersLoading() {
        // No connection shows a message; otherwise the downloading indicator is shown.
        if (!Util.isOnline(getContext())) {
            showNoInternetConnection();
        } else {
            showDownloadingOffers();
        }
    }

    public void updateView(List<OfferProvider.Offer> offers) {
        // Clearing first means every branch but the last leaves the list empty, so its empty view
        // shows. A null or empty list gets the no-offers message.
        offersListAdapter.clear();

        if (!Util.isOnline(getContext())) {
            showNoInternetConnection();
        } else if (offers == null || offers.isEmpty()) {
            showNoOffersAvailable();
        } else {
            // Notification stays off only until the notifyDataSetChanged call below, which turns
            // it back on.
            offersListAdapter.setNotifyOnChange(false);
            for (OfferProvider.Offer offer : offers) {
                offersListAdapter.add(offer);
            }
            /*
             * notify data set changed only once after adding
             */
            offersListAdapter.notifyDataSetChanged();
        }
    }

    public void updateGoldCoinBalance(int goldCoinBalance) {
        headerView.setCurrentGoldCoinsBalance(goldCoinBalance);
    }

    @Override
    public void onActivate() {
        headerView.onActivate();
        // Only rows attached to the list at this moment are reached; rows created later start
        // enabled, as views do by default.
        for (int i = 0; i < offersListView.getChildCount(); i++) {
            View v = offersListView.getChildAt(i);
            if (v instanceof WardrobeOfferItemView) {
                WardrobeOfferItemView itemView = (WardrobeOfferItemView) v;
                itemView.onActivate();
            }
        }
    }

    @Override
    public void onDeactivate() {
        headerView.onDeactivate();
        for (int i = 0; i < offersListView.getChildCount(); i++) {
            View v = offersListView.getChildAt(i);
            if (v instanceof WardrobeOfferItemView) {
                WardrobeOfferItemView itemView = (WardrobeOfferItemView) v;
                itemView.onDeactivate();
            }
        }
    }

    private void showDownloadingOffers() {
        emptyNoOffersTextView.setVisibility(View.GONE);
        emptyDownloadingView.setVisibility(View.VISIBLE);
        // A ListView shows its empty view only while the adapter has no items, so these views
        // appear only when the list is empty.
        offersListView.setEmptyView(emptyDownloadingView);
    }

    private void showNoOffersAvailable() {
        showText(getContext().getString(R.string.offers_no_offers_available));
    }

    private void showNoInternetConnection() {
        showText(getContext().getString(R.string.no_internet_connection));
    }

    /**
     * Both messages share one text view. The downloading view is hidden and the text view becomes
     * the list's empty view.
     */
    private void showText(String text) {
        emptyDownloadingView.setVisibility(View.GONE);
        emptyNoOffersTextView.setText(text);
        emptyNoOffersTextView.setVisibility(View.VISIBLE);
        offersListView.setEmptyView(emptyNoOffersTextView);
    }

    public void hideCurrencyLayout() {
        headerView.hideCurrencyLayout();
    }

    public void showHeaderText() {
        headerView.showHeaderText();
    }

    public boolean isShouldHideEarnTextView() {
        return shouldHideEarnTextView;
    }

    public void setShouldHideEarnTextView(boolean shouldHideEarnTextView) {
        this.shouldHideEarnTextView = shouldHideEarnTextView;
    }
}
