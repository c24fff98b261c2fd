package com.ixtenix.gamewall.publisher;

import android.app.Activity;
import android.view.ViewGroup;

import com.bee7.gamewall.Bee7InnerAppImpl;
import com.bee7.gamewall.GameWallImpl;
import com.bee7.gamewall.interfaces.Bee7GameWallManager;
import com.bee7.gamewall.interfaces.Bee7GameWallViewsInterface;
import com.bee7.gamewall.interfaces.GamewallHeaderCallbackInterface;
import com.bee7.sdk.common.Reward;
import com.ixtenix.funnetworks.util.Log;
import com.ixtenix.talkingfriends.event.CommonEvents;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;

import java.util.LinkedList;

/**
 * Runs the Bee7 game wall as a soft view in a placeholder of the activity. Settings made before
 * startPublisher are kept and handed to the wall when it is made; getGameWall() is null until then.
 * The wall's callbacks (Bee7GameWallManager) are the hooks a subclass implements. The manager
 * gives the wall's rewards to the RewardInterface, forwards the app's resume to the wall and fires
 * GAME_WALL_AVAILABLE (Boolean) on the EventBus when the wall gets or loses something to show.
 * Everything runs on the UI thread.
 */
public abstract class GameWallPublisherManager implements Bee7GameWallManager, EventListener {

    /** EventBus id of the wall's availability; the data is a Boolean. */
    public static final int GAME_WALL_AVAILABLE = 12001;

    private static final String TAG = "GameWallPublisherManager";

    /**
     * Receives each reward the wall gives, via onGiveReward.
     */
    public interface RewardInterface {
        void giveReward(Reward reward);
    }

    protected final Activity activity;
    private final ViewGroup placeholder;

    private GameWallImpl gameWall;
    private EventBus eventBus;
    private RewardInterface rewardInterface;
    private LinkedList<Bee7InnerAppImpl> localMinigames;
    private Bee7GameWallViewsInterface viewsInterface;
    private boolean ageGatePassed = true;
    private int birthYear;
    private int userGender;
    private String testVariant;
    private String testVendorId;
    private String promoConfiguration;
    private int buttonImpressions;

    public GameWallPublisherManager(Activity activity, ViewGroup placeholder) {
        this.activity = activity;
        this.placeholder = placeholder;
    }

    /** The header on top of the wall, or null for none. */
    protected abstract android.view.View createHeader(GamewallHeaderCallbackInterface callback);

    /** Where the wall asks for offers of other ad networks, or null for none. */
    protected abstract GameWallImpl.ExternalOffersRefreshCallback createExternalOffersRefreshCallback();

    /** Called when the wall's view goes away for good (closed by the user, the app or a minigame). */
    public abstract void hideView();

    public GameWallImpl getGameWall() {
        return gameWall;
    }

    /** Makes and starts the wall; a second call replaces the wall, closing the old one. */
    public void startPublisher(String apiKey, String scheme, EventBus eventBus, RewardInterface rewardInterface) {
        // Only a wall still on screen is closed through hide(); the old wall is then replaced by
        // the new one.
        if (gameWall != null && gameWall.isVisible()) {
            hide();
        }
        this.eventBus = eventBus;
        this.rewardInterface = rewardInterface;
        // localMinigames and the header are taken only here, so setLocalMinigames after this call
        // affects only the next startPublisher.
        gameWall = new GameWallImpl(activity, this, apiKey, scheme, localMinigames,
                createHeader(new GamewallHeaderCallbackInterface() {
                    @Override
                    public void onClose() {
                        hide();
                    }
                }));
        // Settings stored by the setters before this call are handed over here. The views
        // interface goes over only as its class name, null when none was set.
        gameWall.setSetting("viewsInterface", viewsInterface != null ? viewsInterface.getClass().getName() : null);
        // userGender and birthYear are 0 until set, and 0 is sent as it is.
        gameWall.setSetting("userGender", userGender);
        gameWall.setSetting("birthYear", birthYear);
        gameWall.setSetting("testVariant", testVariant);
        gameWall.setSetting("testVendorId", testVendorId);
        gameWall.setSetting("promoConfiguration", promoConfiguration);
        // ageGatePassed starts as true, so a wall started without setAgeGate is told the gate was
        // passed.
        gameWall.setAgeGatePassed(ageGatePassed);
        gameWall.setExternalOffersRefreshCallback(createExternalOffersRefreshCallback());
        eventBus.addListener(CommonEvents.MAIN_ACTIVITY_ON_RESUME, this);
        // Started only after every setting and callback is in place, so the wall starts with them.
        gameWall.start();
    }

    public boolean isGameWallVisible() {
        return gameWall != null && gameWall.isVisible();
    }

    public void show() {
        if (gameWall == null) {
            Log.d(TAG, "show: no game wall before startPublisher");
            return;
        }
        gameWall.show(placeholder);
    }

    public void hide() {
        if (gameWall != null) {
            gameWall.close();
        }
    }

    public void onBackPressed() {
        if (gameWall != null) {
            gameWall.onBackPressed();
        }
    }

    /**
     * The count is kept across walls and is always sent as the running total.
     */
    public void onGameWallButtonImpression() {
        buttonImpressions++;
        if (gameWall != null) {
            gameWall.setSetting("buttonImpressions", buttonImpressions);
        }
    }

    public void setAgeGate(boolean passed) {
        ageGatePassed = passed;
        if (gameWall != null) {
            gameWall.setAgeGatePassed(passed);
        }
    }

    public void setAgeGate(boolean passed, int birthYear) {
        // The birth year goes to the wall before the gate state does.
        this.birthYear = birthYear;
        if (gameWall != null) {
            gameWall.setSetting("birthYear", birthYear);
        }
        setAgeGate(passed);
    }

    public void setUserGender(int gender) {
        userGender = gender;
        if (gameWall != null) {
            gameWall.setSetting("userGender", gender);
        }
    }

    public void setTestVariant(String variant) {
        testVariant = variant;
        if (gameWall != null) {
            gameWall.setSetting("testVariant", variant);
        }
    }

    public void setTestVendorId(String vendorId) {
        testVendorId = vendorId;
        if (gameWall != null) {
            gameWall.setSetting("testVendorId", vendorId);
        }
    }

    public void updatePromoConfiguration(String configuration) {
        promoConfiguration = configuration;
        if (gameWall != null) {
            gameWall.setSetting("promoConfiguration", configuration);
        }
    }

    /** Used by the next startPublisher. */
    public void setLocalMinigames(LinkedList<Bee7InnerAppImpl> minigames) {
        localMinigames = minigames;
    }

    /** Used by the next startPublisher. */
    public void setBee7GameWallViewsInterface(Bee7GameWallViewsInterface viewsInterface) {
        this.viewsInterface = viewsInterface;
    }

    // ---------------------------------------------------------------- wall callbacks

    /** Closing always goes through hideView; the wall then removes itself. */
    @Override
    public boolean onGameWallWillClose() {
        hideView();
        return false;
    }

    @Override
    public void onAvailableChange(boolean available) {
        eventBus.fireEvent(GAME_WALL_AVAILABLE, Boolean.valueOf(available));
    }

    @Override
    public void onGiveReward(Reward reward) {
        rewardInterface.giveReward(reward);
    }

    @Override
    public void onEvent(int eventId, Object data) {
        // Only the resume event is forwarded; the wall is told nothing when none has been made.
        if (eventId == CommonEvents.MAIN_ACTIVITY_ON_RESUME && gameWall != null) {
            gameWall.onResume();
        }
    }
}
