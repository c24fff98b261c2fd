/*
 * Routes the offers screen's actions to its view helper. Back and close dismiss the screen, and an
 * offer click starts that offer through the shared provider, then dismisses the screen if the
 * provider asks for it.
 */
package com.ixtenix.talkingfriends.gui.view.nonwardrobe;

import com.ixtenix.talkingfriends.event.EventListener;
import com.ixtenix.talkingfriends.gui.view.wardrobe.offers.WardrobeAction;
import com.ixtenix.talkingfriends.offers.OfferProvider;
import com.ixtenix.talkingfriends.offers.Offers;
import com.ixtenix.talkingfriends.ui.state.UiAction;
import com.ixtenix.talkingfriends.ui.state.UiState;

public class OffersState extends UiState implements EventListener {

    private OffersViewHelper viewHelper;

    public OffersState(OffersViewHelper viewHelper) {
        this.viewHelper = viewHelper;
    }

    @Override
    public void onAction(UiAction action, Object actionObject, UiState callerState) {
        // The action is cast to WardrobeAction, so any other UiAction type throws
        // ClassCastException before the default branch can report it.
        switch ((WardrobeAction) action) {
            case BACK:
            case CLOSE:
                viewHelper.close();
                break;
            case OFFER_CLICK:
                Offers.setCurrActionIsGC();
                // A failure to start the offer is only printed, so the close check below still
                // runs.
                try {
                    Offers.provider.startOffer((OfferProvider.Offer) actionObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (Offers.provider.shouldCloseOffers()) {
                    viewHelper.close();
                }
                break;
            // FORWARD is accepted without doing any work.
            case FORWARD:
                break;
            default:
                throwOnUnknownAction(action, callerState);
        }
    }

    @Override
    public void onEvent(int eventId, Object eventData) {
        if (!isEntered()) {
            return;
        }
    }

}
