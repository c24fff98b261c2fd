/*
 * Connects the game engine to a Bee7 game wall. Engine calls marked @EngineCallback are mostly
 * posted to the UI thread and forwarded to an anonymous GameWallPublisherManagerV2 subclass. Wall
 * events go back to the engine through EngineHelper.sendMessage under the "Bee7Publisher" target.
 * StartPublisher parses the minigame list, starts the publisher on the UI thread, and replays any
 * resume events that were queued in preSetupEvents while no game wall existed. closeToMinigame
 * links openMinigame to hideView, and gameRewardFactor scales non-video currency rewards before
 * they are reported.
 */
package com.ixtenix.engine.bee7;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.bee7.gamewall.Bee7InnerAppImpl;
import com.bee7.gamewall.enums.BannerNotificationPosition;
import com.bee7.gamewall.interfaces.Bee7GameWallViewsInterface;
import com.bee7.sdk.common.Reward;
import com.bee7.sdk.common.RewardCollection;
import com.bee7.sdk.publisher.OnOfferListener;
import com.bee7.sdk.publisher.Publisher;
import com.bee7.sdk.publisher.appoffer.AppOffer;
import com.ixtenix.engine.EngineCallback;
import com.ixtenix.engine.EngineHelper;
import com.ixtenix.engine.EventPair;
import com.ixtenix.engine.R;
import com.ixtenix.funnetworks.util.Log;
import com.ixtenix.gamewall.publisher.GameWallPublisherManager;
import com.ixtenix.gamewall.publisher.GameWallPublisherManagerV2;
import com.ixtenix.talkingfriends.event.CommonEvents;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered on the EventBus in the constructor for three event ids; onEvent throws for any other
 * id it receives.
 */
public class Bee7Publisher implements EventListener {

    private EngineHelper main;

    private String bee7ApiKey;
    private String bee7Scheme;
    private String storeId;

    /**
     * openMinigame sets this and hideView clears it, so one close of the wall after a minigame is
     * opened is not reported to the engine as CloseGameWall.
     */
    private boolean closeToMinigame = false;

    private GameWallPublisherManager gameWallPublisherManager;
    /**
     * Replaced on every StartPublisher and UpdateMinigames call; it reaches the manager only in
     * initializeBee7Gamewall.
     */
    private LinkedList<Bee7InnerAppImpl> minigames;
    /**
     * Read only in initializeBee7Gamewall, so it must be set before StartPublisher's UI-thread
     * task runs to have any effect.
     */
    private Bee7GameWallViewsInterface bee7GameWallViewsInterface;
    /**
     * Like the views interface, this is applied only in initializeBee7Gamewall, and only if a game
     * wall exists by then.
     */
    private boolean immersiveMode = false;
    /**
     * Multiplies the currency amount of non-video rewards, then the result is cast to int and
     * truncated; for example 15 * 1.5 = 22.5 becomes 22.
     */
    private float gameRewardFactor = 1.0f;

    /**
     * Holds resume events that arrived before a game wall existed; insertion order is kept so
     * StartPublisher replays them in arrival order.
     */
    private LinkedHashSet<EventPair> preSetupEvents = new LinkedHashSet<EventPair>();

    public Bee7Publisher(final EngineHelper main,
                         final String bee7ApiKey,
                         final String bee7Scheme, String storeId) {

        this.main = main;
        this.bee7ApiKey = bee7ApiKey;
        this.bee7Scheme = bee7Scheme;
        this.storeId = storeId;
        
        // The manager is always created here, so it is non-null for the object's lifetime; the
        // placeholder view found by id is cast to ViewGroup.
        gameWallPublisherManager = new GameWallPublisherManagerV2(main, (ViewGroup) main.findViewById(R.id.softViewPlaceholder)) {

            
            @Override
            public void onGameWallShowRequest() {
                Log.d("", "debug bee7gamewall onGameWallShowRequest()");
                EngineHelper.sendMessage("Bee7Publisher", "OnGameWallShowRequest", "");
            }

            
            @Override
            public void onBannerNotificationShowRequest() {
                Log.d("", "debug bee7gamewall onBannerNotificationShowRequest()");
                // If the wall is already on screen, the banner is shown natively right away;
                // otherwise the engine decides and may call ShowBannerNotification.
                if(Bee7Publisher.this.gameWallPublisherManager.isGameWallVisible()) {
                    Bee7Publisher.this.showBannerNotification();
                } else {
                    EngineHelper.sendMessage("Bee7Publisher", "OnBannerNotificationShowRequest", "");
                }
            }

            
            @Override
            public void onBannerNotificationClick() {
                Log.d("", "debug bee7gamewall onBannerNotificationClick()");
                EngineHelper.sendMessage("Bee7Publisher", "OnBannerNotificationClick", "");
            }

            
            @Override
            public void onBannerNotificationVisibilityChanged(boolean visible) {
                Log.d("", "debug bee7gamewall onBannerNotificationVisibilityChanged()");
                EngineHelper.sendMessage("Bee7Publisher", "OnBannerNotificationVisibilityChanged", visible ? "true" : "false");
            }

            @Override
            public boolean onGameWallWillClose() {
                // Closing the wall goes through the same hideView path, so the minigame flag is
                // honoured here too.
                hideView();
                return false;
            }

            @Override
            public void onReportingId(String reportingId, long reportingIdTs){
                // The timestamp is sent as a string field inside the JSON; a JSONException is only
                // printed and nothing is sent.
                JSONObject report = new JSONObject();
                try {
                    report.put("reportingId", reportingId);
                    report.put("configTimestamp", String.valueOf(reportingIdTs));
                    EngineHelper.sendMessage("Bee7Publisher", "OnTrackingInfoReceived", report.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void hideView() {
                // The flag is reset after every call, so a single openMinigame suppresses exactly
                // one CloseGameWall message.
                if (!Bee7Publisher.this.closeToMinigame) {
                    EngineHelper.sendMessage("Bee7Publisher", "CloseGameWall", "");
                }
                Bee7Publisher.this.closeToMinigame = false;
            }

            @Override
            public void onVisibleChange(boolean visible, boolean isGameWall) {
                // The parent handling runs first. After that, hiding a view that is not the game
                // wall tells the engine, via the UI thread, that a native dialog was cancelled.
                super.onVisibleChange(visible, isGameWall);
                if (!visible && !isGameWall) {
                    EngineHelper.runOnUiThreadCustom(new Runnable() {
                        @Override
                        public void run() {
                            EngineHelper.sendMessage("_NativeDialogCancelled", "");
                        }
                    });                    
                }
            }
            
            
        };

        // These three ids are the only cases onEvent handles without throwing.
        EventBus.getInstance().addListener(CommonEvents.MAIN_ACTIVITY_ON_BACK_PRESSED, this);
        EventBus.getInstance().addListener(CommonEvents.MAIN_ACTIVITY_ON_RESUME, this);
        EventBus.getInstance().addListener(GameWallPublisherManager.GAME_WALL_AVAILABLE, this);
    }

    public Bee7Publisher(EngineHelper main, String bee7ApiKey, String bee7Scheme) {
        // Passes an empty store id; initializeBee7Gamewall skips setStoreId only for null, so the
        // empty string is still set on the wall.
        this(main, bee7ApiKey, bee7Scheme, "");
    }

    /**
     * Returns false only when there is no manager; otherwise it enables notifications before
     * showing the wall and returns true.
     */
    private boolean checkAndOpenSoftView(int id) {
        boolean res = true;
        if (gameWallPublisherManager == null) {
            res = false;
        } else {
            toggleNotificationShowing(true);
            gameWallPublisherManager.show();
        }

        return res;
    }

    /**
     * Mirror of checkAndOpenSoftView: notifications are disabled before the wall is hidden, and
     * nothing happens without a manager.
     */
    private void checkAndCloseSoftView(int id) {
        if (gameWallPublisherManager != null) {
            toggleNotificationShowing(false);
            gameWallPublisherManager.hide();
        }
    }

    @EngineCallback
    public void StartPublisher(String minigameConfiguration) {
        // Parsing runs on the calling thread; wall setup and event replay are deferred to the UI
        // thread, which sees this list.
        minigames = parseJSONtoMinigameList(minigameConfiguration);

        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {

                initializeBee7Gamewall();

                // Replay events that arrived before the game wall existed
                for (EventPair event : preSetupEvents) {
                    onEvent(event.eventId, event.data);
                }

                // Cleared after the replay so each queued event is delivered once.
                preSetupEvents.clear();
            }
        });
    }

    @EngineCallback
    public void UpdateMinigames(String minigameConfiguration) {
        // The field is replaced at once, but the wall is updated only if one exists at call time;
        // this check runs on the calling thread.
        minigames = parseJSONtoMinigameList(minigameConfiguration);
        updateMinigames(minigames);
    }

    @EngineCallback
    public void SetOfferTypes(int offerType) {

        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                Publisher.AppOffersType appOffersType = Publisher.AppOffersType.ANY;

                // Maps 0 to ANY, 1 to XPROMO, 2 to OTHER and 3 to NONE; any other value keeps the
                // ANY default, so for example 7 requests ANY.
                switch(offerType) {
                    case 0: appOffersType = Publisher.AppOffersType.ANY;
                        break;
                    case 1: appOffersType = Publisher.AppOffersType.XPROMO;
                        break;
                    case 2: appOffersType = Publisher.AppOffersType.OTHER;
                        break;
                    case 3: appOffersType = Publisher.AppOffersType.NONE;
                        break;
                }

                if(gameWallPublisherManager.getGameWall() != null) {
                    gameWallPublisherManager.getGameWall().requestAppOffersOfType(appOffersType);
                }
            }
        });
    }

    @EngineCallback
    public void ToggleNotificationShowing(boolean showing) {
        toggleNotificationShowing(showing);
    }

    /**
     * The engine entry point and both soft-view helpers route here; the wall call runs on the UI
     * thread and is skipped while getGameWall() is null.
     */
    public void toggleNotificationShowing(final boolean showing) {
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                Log.d("", "debug bee7gamewall ToggleNotificationShowing() 1" + showing);
                if(gameWallPublisherManager.getGameWall() != null) {
                    Log.d("", "debug bee7gamewall ToggleNotificationShowing() 2" + showing);
                    gameWallPublisherManager.getGameWall().toggleNotificationShowing(showing);
                }
            }

        });
    }

    @EngineCallback
    public void SetVirtualCurrencyState(final boolean lowCurrencyState) {
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                if(gameWallPublisherManager.getGameWall() != null) {
                    Log.d("", "debug bee7gamewall setVirtualCurrencyState() " + lowCurrencyState);
                    gameWallPublisherManager.getGameWall().setVirtualCurrencyState(lowCurrencyState);
                }
            }
        });
    }

    @EngineCallback
    public void ShowBannerNotification() {
        showBannerNotification();
    }

    public void showBannerNotification() {
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                Log.d("", "debug bee7gamewall showBannerNotification() 1");
                if(gameWallPublisherManager.getGameWall() != null) {
                    Log.d("", "debug bee7gamewall showBannerNotification() 2");
                    // The banner is attached to the activity's content root at TOP_DOWN; a
                    // non-null reward means the banner carried one to claim immediately.
                    View parent = main.findViewById(android.R.id.content);
                    BannerNotificationPosition position = BannerNotificationPosition.TOP_DOWN;
                    Reward reward = gameWallPublisherManager.getGameWall().showBannerNotification(parent, position);
                    if (reward != null) {
                        if(!reward.isVideoReward()) {
                            // Scaled in place before reporting; for example 7 coins with a factor
                            // of 0.5 gives 3.5, which the cast truncates to 3.
                            reward.setVirtualCurrencyAmount((int) (reward.getVirtualCurrencyAmount() * gameRewardFactor));
                        }
                        // The reward is wrapped in a one-element collection so the engine receives
                        // the same JSON shape as onRewardClaim sends.
                        RewardCollection rewardCollection = new RewardCollection(new ArrayList<Reward>());
                        rewardCollection.add(reward);
                        EngineHelper.sendMessage("Bee7Publisher", "OnInstantRewardClaim", rewardCollection.toJson().toString());
                    }
                }
            }
        });
    }

    @EngineCallback
    public void CloseBannerNotification() {
        closeBannerNotification();
    }

    public void closeBannerNotification() {
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                Log.d("", "debug bee7gamewall CloseBannerNotification()");
                if(gameWallPublisherManager.getGameWall() != null) {
                    gameWallPublisherManager.getGameWall().closeBannerNotification();
                }
            }
        });
    }

    /**
     * Expects a JSON array of objects with "id" and "name". The id is also used as a drawable
     * resource name for the icon. Input that is not an array yields an empty list. A missing key
     * throws a JSONException that leaves the loop, so the games parsed before it are still
     * returned. A failure while building one game, including running out of memory decoding its
     * icon, skips only that entry.
     */
    private LinkedList<Bee7InnerAppImpl> parseJSONtoMinigameList(String minigamesInfo) {

        LinkedList<Bee7InnerAppImpl> parsedGames = new LinkedList<Bee7InnerAppImpl>();
        try {
            JSONArray minigameArray = new JSONArray(minigamesInfo);
            JSONObject jsonObject;

            for (int i=0; i<minigameArray.length(); i++) {
                jsonObject = minigameArray.getJSONObject(i);

                String id = jsonObject.getString("id");
                // Copied into a final local so the anonymous Callable can capture it.
                final String finalId = id;
                String title = jsonObject.getString("name");

                try {
                    Bee7InnerAppImpl newGame = new Bee7InnerAppImpl(id, getDrawableFromName(id), title,
                            new Callable<Boolean>() {
                                @Override
                                public Boolean call() throws Exception {
                                    // Selecting this minigame on the wall runs openMinigame with
                                    // its id, which flags the close and asks the engine to open
                                    // it.
                                    Bee7Publisher.this.openMinigame(finalId);
                                    return null;
                                }
                            }, false, 0, null);
                    parsedGames.add(newGame);
                } catch (Exception e1) {
                    Log.d("Bee7Publisher", "debug parseJSONtoMinigameList failed");
                } catch (OutOfMemoryError e1) {
                    Log.d("Bee7Publisher", "debug parseJSONtoMinigameList out of memory");
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return parsedGames;
    }

    @Override
    public void onEvent(final int eventId, final Object data) {
        // Called both by the EventBus and by StartPublisher's replay on the UI thread.
        switch (eventId) {
            case CommonEvents.MAIN_ACTIVITY_ON_BACK_PRESSED: {
                // back pressed in the main activity
                Log.d("", "debug bee7gamewall MAIN_ACTIVITY_ON_BACK_PRESSED called");
                // Every back press is forwarded; the manager always exists because the constructor
                // creates it.
                gameWallPublisherManager.onBackPressed();
                break;
            }
            case CommonEvents.MAIN_ACTIVITY_ON_RESUME: {
                // Resume events are kept only until a wall exists; after that they are ignored
                // here.
                if (gameWallPublisherManager.getGameWall() == null) {
                    preSetupEvents.add(new EventPair(eventId, data));
                }
                break;
            }
            case GameWallPublisherManager.GAME_WALL_AVAILABLE: {
                // Compares against an autoboxed true, so Boolean false and any non-Boolean value
                // both send "false"; null data throws a NullPointerException.
                if(data.equals(true)) {
                    EngineHelper.sendMessage("Bee7Publisher", "GameWallAvailable", "true");
                }else {
                    EngineHelper.sendMessage("Bee7Publisher", "GameWallAvailable", "false");
                }
                break;
            }
            default:
                // Reached for any id other than the three registered in the constructor.
                throw new IllegalStateException("Unhandeled action: " + eventId);
        }
    }

    /**
     * Reached through the RewardInterface passed to startPublisher. It acts only when there is no
     * wall or the wall reports it cannot show the reward; otherwise nothing is done here.
     */
    public void onRewardClaim(final Reward reward) {
        if (gameWallPublisherManager.getGameWall() == null || !gameWallPublisherManager.getGameWall().canShowReward(reward, main)) {
            RewardCollection rewardCollection;
            if(!reward.isVideoReward()) {
                // The reward is mutated in place, so the showReward call below displays the scaled
                // amount.
                reward.setVirtualCurrencyAmount((int) (reward.getVirtualCurrencyAmount() * gameRewardFactor));
            }
            rewardCollection = new RewardCollection(new ArrayList<Reward>());
            rewardCollection.add(reward);
            // While the wall is visible, the reward is shown on it and reported as instant. The
            // message is sent at once without waiting for the UI task. Otherwise it is reported as
            // a normal claim.
            if (isGameWallVisible()) {
                EngineHelper.runOnUiThreadCustom(new Runnable() {
                    @Override
                    public void run() {
                        if(gameWallPublisherManager.getGameWall() != null) {
                            gameWallPublisherManager.getGameWall().showReward(reward, main);
                        }
                    }
                });
                EngineHelper.sendMessage("Bee7Publisher", "OnInstantRewardClaim", rewardCollection.toJson().toString());
            } else {
                EngineHelper.sendMessage("Bee7Publisher", "OnRewardClaim", rewardCollection.toJson().toString());
            }
        }
    }

    @EngineCallback
    public void SetRewardFactor(float factor) {
        // Not validated; it applies to rewards processed after this call, with int truncation, so
        // a factor of 0 turns every non-video amount into 0.
        gameRewardFactor = factor;
    }

    @EngineCallback
    public void ShowReward(final String data) {
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                // Built on the UI thread from the engine's string; its format is whatever Reward's
                // string constructor accepts.
                Reward r = new Reward(data);
                if(gameWallPublisherManager.getGameWall() != null) {
                    gameWallPublisherManager.getGameWall().showReward(r, main);
                }
            }
        });
    }

    @EngineCallback
    public void OnGameWallButtonImpression() {
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                if(gameWallPublisherManager != null) {
                    gameWallPublisherManager.onGameWallButtonImpression();
                }
            }
        });
    }

    @EngineCallback
    public void SetAgeGate(final boolean passed) {
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                if(gameWallPublisherManager != null) {
                    gameWallPublisherManager.setAgeGate(passed);
                }
            }
        });
    }

    @EngineCallback
    public void SetAgeGateWithBirthYear(final boolean passed, final int birthYear) {
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                if (gameWallPublisherManager != null) {
                    gameWallPublisherManager.setAgeGate(passed, birthYear);
                }
            }
        });
    }

    public void setAgeGateGender(final int gender) {
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                if (gameWallPublisherManager != null) {
                    gameWallPublisherManager.setUserGender(gender);
                }
            }
        });
    }

    @EngineCallback
    public void SetTestVariant(final String variant) {
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                if(gameWallPublisherManager != null) {
                    gameWallPublisherManager.setTestVariant(variant);
                }
            }
        });
    }

    @EngineCallback
    public void ShowGameWall() {
        Log.d("", "debug bee7gamewall Bee7Publisher.ShowGameWall() called");
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                openGameWall();
            }
        });
    }

    @EngineCallback
    public void HideGameWall() {
        Log.d("", "debug bee7gamewall Bee7Publisher.HideGameWall() called");
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                if(gameWallPublisherManager.getGameWall() != null) {
                    // The banner is closed before the wall is hidden so it does not stay on screen
                    // after the wall goes away.
                    gameWallPublisherManager.getGameWall().closeBannerNotification();
                }
                checkAndCloseSoftView(19873568);
            }
        });
    }

    @EngineCallback
    public void ExternalMiniGameWillOpen() {
        Log.d("", "debug bee7gamewall Bee7Publisher.ExternalMiniGameWillOpen() called");
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                // Like the neighboring callbacks, this does nothing before StartPublisher.
                if (gameWallPublisherManager.getGameWall() != null) {
                    gameWallPublisherManager.getGameWall().hideMinigameLoadingDialog();
                }
            }
        });
    }

    @EngineCallback
    public void ShowBee7Settings() {
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                if(gameWallPublisherManager != null && gameWallPublisherManager.getGameWall() != null) {
                    gameWallPublisherManager.getGameWall().showDebugTools();
                }
            }
        });
    }

    @EngineCallback
    public void Bee7ShowGameWallWithNotifications(final String notifications) {
        Log.d("", "debug bee7gamewall Bee7Publisher.Bee7ShowGameWallWithNotifications() called    notifications = " + notifications);
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                // Notifications are updated before opening so the wall shows them. With no wall
                // nothing happens, not even the cancellation message that openGameWall sends.
                if(gameWallPublisherManager != null && gameWallPublisherManager.getGameWall() != null) {
                    gameWallPublisherManager.getGameWall().updateCustomNotifications(notifications);
                    openGameWall();
                }
            }
        });

    }

    /**
     * Must run on the UI thread; both callers post it there.
     */
    private void openGameWall() {
        Log.d("", "debug bee7gamewall Bee7Publisher.openGameWall() called");
        if(gameWallPublisherManager != null) {
            checkAndOpenSoftView(19873568);
        } else {
            // Lets the engine leave any waiting state when the wall cannot be opened.
            EngineHelper.sendMessage("_NativeDialogCancelled", "");
        }
    }

    public void openMinigame(final String id) {
        Log.d("", "debug bee7gamewall Bee7Publisher.openMinigame() called");

        // Set before the message is sent so the hideView that follows the wall closing skips
        // CloseGameWall.
        closeToMinigame = true;
        EngineHelper.sendMessage("Bee7Publisher", "OpenMinigame", id);
    }

    private Drawable getDrawableFromName(String name) {
        Drawable drawable = null;
        // getIdentifier returns 0 when no drawable has this name; the minigame is then created
        // with a null icon.
        int drawableResourceId = main.getResources().getIdentifier(name, "drawable", main.getPackageName());
        if (drawableResourceId != 0) {
            Bitmap icon = cropImage(drawableResourceId);
            if (icon != null) {
                drawable = new BitmapDrawable(main.getResources(), icon);
            }
        }
        return drawable;
    }

    /**
     * The output takes the mask's size. The source is drawn unscaled at the origin, then the mask
     * is drawn with DST_IN, which keeps source pixels only where the mask is opaque. With a
     * 128x128 mask and a 256x256 icon, only the top-left 128x128 of the icon survives, shaped by
     * the mask. Returns null if either resource fails to decode.
     */
    private Bitmap cropImage(int minigameIcon) {
        Bitmap src = BitmapFactory.decodeResource(main.getResources(), minigameIcon);
        if (src == null) {
            return null;
        }
        Bitmap dest = null;
        Bitmap mask = BitmapFactory.decodeResource(main.getResources(), R.drawable.minigame_icon_mask);
        if (mask == null) {
            return null;
        }
        dest = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        if (dest == null) {
            return null;
        }
        // The source density is copied so the BitmapDrawable scales the result as it would the
        // original icon.
        dest.setDensity(src.getDensity());
        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(src, 0, 0, null);
        canvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);
        return dest;
    }

    /**
     * Runs on the UI thread from StartPublisher. Minigames and the views interface are handed over
     * before startPublisher; store id, offer listener and immersive mode are applied afterwards,
     * and only if a wall exists.
     */
    private void initializeBee7Gamewall() {
        gameWallPublisherManager.setTestVendorId("");

        gameWallPublisherManager.setLocalMinigames(minigames);
        gameWallPublisherManager.setBee7GameWallViewsInterface(bee7GameWallViewsInterface);
        gameWallPublisherManager.startPublisher(bee7ApiKey, bee7Scheme, EventBus.getInstance(), new GameWallPublisherManager.RewardInterface() {

            @Override
            public void giveReward(final Reward reward) {
                onRewardClaim(reward);
            }
        });

        if(gameWallPublisherManager != null && gameWallPublisherManager.getGameWall() != null) {
            if(storeId != null) {
                gameWallPublisherManager.getGameWall().setStoreId(storeId);
            }

            // The listener only logs offer install, uninstall and open events; nothing is sent to
            // the engine.
            gameWallPublisherManager.getGameWall().setOnOfferListener(new OnOfferListener() {
                @Override
                public void onOfferConnected(String appId) {
                    Log.d("", "debug bee7gamewall GA: Installed " + appId);
                }

                @Override
                public void onOfferDisconnected(String appId) {
                    Log.d("", "debug bee7gamewall GA: Uninstalled " + appId);
                }

                @Override
                public void onConnectedOfferClick(String appId) {
                    Log.d("", "debug bee7gamewall GA: Open " + appId);
                }
            });
        }

        if (gameWallPublisherManager.getGameWall() != null) {
            gameWallPublisherManager.getGameWall().setImmersiveMode(immersiveMode);
        }
    }

    private void updateMinigames(final List<Bee7InnerAppImpl> updatedMinigames) {
        if (gameWallPublisherManager.getGameWall() != null) {
            EngineHelper.runOnUiThreadCustom(new Runnable() {
                @Override
                public void run() {
                    // Copies each Bee7InnerAppImpl into a List<AppOffer> for the wall; a null list
                    // leaves the wall unchanged.
                    List<AppOffer> minigames = new ArrayList<AppOffer>();
                    if (updatedMinigames != null) {
                        for (AppOffer minigame : updatedMinigames) {
                            minigames.add(minigame);
                        }
                        gameWallPublisherManager.getGameWall().updateMiniGames(minigames);
                    }
                }
            });
        }
    }

    public boolean isGameWallVisible() {
        // Reports false when there is no manager instead of throwing.
        return gameWallPublisherManager != null ? gameWallPublisherManager.isGameWallVisible() : false;
    }

    public void setBee7GameWallViewsInterface(Bee7GameWallViewsInterface bee7GameWallViewsInterface) {
        this.bee7GameWallViewsInterface = bee7GameWallViewsInterface;
    }

    public void setImmersiveMode(boolean immersiveMode) {
        this.immersiveMode = immersiveMode;
    }

    public void updatePromoConfiguration(final String updates) {
        if (gameWallPublisherManager != null) {
            // Forwarded unchanged on the UI thread; how the string is interpreted is up to the
            // manager.
            EngineHelper.runOnUiThreadCustom(new Runnable() {
                @Override
                public void run() {
                    gameWallPublisherManager.updatePromoConfiguration(updates);
                }
            });
        }
    }
}
