package com.ixtenix.gamewall.publisher;

import android.view.View;
import android.view.ViewGroup;

import com.bee7.gamewall.GameWallImpl;
import com.bee7.gamewall.interfaces.GamewallHeaderCallbackInterface;
import com.ixtenix.engine.EngineHelper;
import com.ixtenix.engine.bee7.Bee7GamewallFacebookAds;

/**
 * The game wall in the engine activity: the launcher's header on top (getGameWallHeaderImpl),
 * Facebook native ads as the wall's outside offers, and the engine soft-paused while any view of
 * the wall covers it.
 */
public abstract class GameWallPublisherManagerV2 extends GameWallPublisherManager {

    /**
     * The same object as the activity the base class holds, kept here with its engine type.
     */
    private final EngineHelper main;

    public GameWallPublisherManagerV2(EngineHelper main, ViewGroup placeholder) {
        super(main, placeholder);
        this.main = main;
    }

    @Override
    protected View createHeader(GamewallHeaderCallbackInterface callback) {
        return main.getGameWallHeaderImpl(callback);
    }

    @Override
    protected GameWallImpl.ExternalOffersRefreshCallback createExternalOffersRefreshCallback() {
        return Bee7GamewallFacebookAds.getExternalOffersRefreshCallback(main, this);
    }

    /**
     * Any view of the wall appearing pauses the engine. One going away resumes it only when the
     * wall itself is no longer visible, so closing an inner view over the wall keeps the engine
     * paused.
     */
    @Override
    public void onVisibleChange(boolean visible, boolean isGameWall) {
        if (visible) {
            main.pause();
        } else if (!isGameWallVisible()) {
            main.resume();
        }
    }
}
