/*
 * Connects the engine's native side to the promo news subsystem, which has an auto flavour and a
 * manual flavour, and reports state back as string messages sent to the "PromoNewsPlugin"
 * receiver. The constructor subscribes to event-bus events. initNews then builds the object graph
 * on the UI thread in a fixed order: create, wire, init. Only after that does it set newsEnabled
 * and replay any grid-ready, new-session or first-scene calls that arrived earlier and were parked
 * in pending flags. Open requests check readiness and show a soft view helper, whose showInternal
 * override inflates the pager through openNews. The pager reports closing through onNewsClosed,
 * which tears the layout down and sends SetNewsClosed.
 */
package com.ixtenix.engine.promo;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.ixtenix.engine.EngineCallback;
import com.ixtenix.engine.EngineHelper;
import com.ixtenix.engine.R;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.promo.news.AutoNewsSoftViewHelper;
import com.ixtenix.promo.news.GridDataEventReporter;
import com.ixtenix.promo.news.ManualNewsSoftViewHelper;
import com.ixtenix.promo.news.NewsContext;
import com.ixtenix.promo.news.NewsCreativeHandler;
import com.ixtenix.promo.news.NewsGridDataProxy;
import com.ixtenix.promo.news.NewsHelper;
import com.ixtenix.promo.news.NewsInteraction;
import com.ixtenix.promo.news.NewsManager;
import com.ixtenix.promo.news.OnNewsController;
import com.ixtenix.promo.news.auto.AutoNewsCreativeDataParser;
import com.ixtenix.promo.news.auto.AutoNewsDataParser;
import com.ixtenix.promo.news.auto.AutoNewsEventReporter;
import com.ixtenix.promo.news.auto.AutoNewsInteraction;
import com.ixtenix.promo.news.auto.AutoNewsManager;
import com.ixtenix.promo.news.creative.image.PromoCreativeImageCachePool;
import com.ixtenix.promo.news.creative.image.PromoCreativeImageHandlerPool;
import com.ixtenix.promo.news.manual.ManualNewsButtonHandler;
import com.ixtenix.promo.news.manual.ManualNewsCreativeDataParser;
import com.ixtenix.promo.news.manual.ManualNewsData;
import com.ixtenix.promo.news.manual.ManualNewsDataParser;
import com.ixtenix.promo.news.manual.ManualNewsEventReporter;
import com.ixtenix.promo.news.manual.ManualNewsInteraction;
import com.ixtenix.promo.news.manual.ManualNewsManager;
import com.ixtenix.promo.news.manual.ManualNewsPlacementPolicy;
import com.ixtenix.promo.news.ui.NewsPagerController;
import com.ixtenix.talkingfriends.event.CommonEvents;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives bus events as an EventListener and pager callbacks (close, creative click) as an
 * OnNewsController.
 */
public class PromoNewsManager implements EventListener, OnNewsController {

    private static final String TAG = "PromoNewsManager";

    /**
     * Receiver name used by every outgoing message; the five send helpers at the bottom all target
     * it.
     */
    private static final String NATIVE_INTERFACE = "PromoNewsPlugin";

    // main things
    private EngineHelper main;

    /**
     * Stays false until initNews has created, wired and initialised everything; entry points that
     * may run earlier check it.
     */
    protected boolean newsEnabled;
    /**
     * The three pending flags remember calls made before newsEnabled became true; initNews replays
     * each one once.
     */
    protected boolean newSessionPending;
    protected boolean pendingGridReady;
    protected boolean firstSceneInitPending;

    /**
     * Built in the constructor rather than in createObjects, so session start and end in
     * onAppResume and onAppPause work before initNews.
     */
    protected NewsHelper newsHelper;
    /**
     * This field and the subsystem fields below stay null until createObjects runs, which is why
     * early bus events and onButtonUpdate null-check them.
     */
    protected NewsGridDataProxy newsGridDataProxy;
    protected GridDataEventReporter gridDataEventReporter;
    protected AutoNewsManager autoNewsManager;
    protected AutoNewsDataParser autoNewsDataParser;
    protected AutoNewsCreativeDataParser autoNewsCreativeDataParser;
    protected AutoNewsInteraction autoNewsInteraction;
    protected AutoNewsEventReporter autoNewsEventReporter;
    protected ManualNewsManager manualNewsManager;
    protected ManualNewsDataParser manualNewsDataParser;
    protected ManualNewsCreativeDataParser manualNewsCreativeDataParser;
    protected ManualNewsInteraction manualNewsInteraction;
    protected ManualNewsEventReporter manualNewsEventReporter;
    protected PromoCreativeImageCachePool promoCreativeImageCachePool;
    protected PromoCreativeImageHandlerPool promoCreativeImageHandlerPool;

    // UI things
    protected NewsPagerController newsPager;
    /**
     * The inflated view that openNews adds to the activity window; it is set together with
     * newsPager, and onNewsClosed clears both.
     */
    protected View newsPagerLayout;
    protected ManualNewsSoftViewHelper manualNewsSoftViewHelper;
    protected AutoNewsSoftViewHelper autoNewsSoftViewHelper;
    /**
     * The handler last advertised to the native side; onButtonUpdate compares by reference so the
     * same button is not re-sent.
     */
    protected ManualNewsButtonHandler currentButtonHandler;

    /**
     * Listeners are registered here, before initNews, so NEWS_READY and the other events can
     * arrive while managers are still null; the handlers in onEvent guard for that.
     */
    public PromoNewsManager(EngineHelper main) {
        this.main = main;

        newsEnabled = false;
        pendingGridReady = false;

        newsHelper = new NewsHelper(this.main);

        // main activity back pressed, resume, pause
        EventBus.getInstance().addListener(CommonEvents.MAIN_ACTIVITY_ON_BACK_PRESSED, this);
        EventBus.getInstance().addListener(CommonEvents.MAIN_ACTIVITY_ON_RESUME, this);
        EventBus.getInstance().addListener(CommonEvents.MAIN_ACTIVITY_ON_PAUSE, this);
        // manual news button ready, news ready, news pending
        EventBus.getInstance().addListener(CommonEvents.MANUAL_NEWS_BUTTON_READY, this);
        EventBus.getInstance().addListener(CommonEvents.NEWS_READY, this);
        EventBus.getInstance().addListener(CommonEvents.NEWS_PENDING, this);
    }

    /**
     * Only constructs objects; apart from the two event reporters' context, all wiring happens in
     * applyProperties, which dereferences every field set here and so must run after this.
     */
    protected void createObjects() {
        newsGridDataProxy = new NewsGridDataProxy();
        gridDataEventReporter = new GridDataEventReporter();

        autoNewsManager = new AutoNewsManager();
        autoNewsDataParser = new AutoNewsDataParser();
        autoNewsCreativeDataParser = new AutoNewsCreativeDataParser();
        autoNewsInteraction = new AutoNewsInteraction();
        autoNewsEventReporter = new AutoNewsEventReporter();
        autoNewsEventReporter.setContext(main);

        manualNewsManager = new ManualNewsManager();
        manualNewsDataParser = new ManualNewsDataParser();
        manualNewsCreativeDataParser = new ManualNewsCreativeDataParser();
        manualNewsInteraction = new ManualNewsInteraction();
        manualNewsEventReporter = new ManualNewsEventReporter();
        manualNewsEventReporter.setContext(main);

        promoCreativeImageCachePool = new PromoCreativeImageCachePool();
        promoCreativeImageHandlerPool = new PromoCreativeImageHandlerPool();

        Logger.debug(TAG, "init news: objects created");
    }

    /**
     * Wires shared instances. One grid data proxy serves both managers and both event reporters,
     * and one image handler pool, backed by the cache pool, serves both managers. The auto and
     * manual chains mirror each other setter for setter.
     */
    protected void applyProperties() {
        // grid data proxy
        newsGridDataProxy.setGridDataEventReporter(gridDataEventReporter);
        newsGridDataProxy.setContext(main);

        // grid data event reporter
        gridDataEventReporter.setBigQueryTracker(main.getBqTracker());
        gridDataEventReporter.setContext(main);

        // auto news manager
        autoNewsManager.setNewsGridDataProxy(newsGridDataProxy);
        autoNewsManager.setNewsDataParser(autoNewsDataParser);
        autoNewsManager.setNewsEventReporter(autoNewsEventReporter);
        autoNewsManager.setImageHandlerPool(promoCreativeImageHandlerPool);
        autoNewsManager.setContext(main);

        // auto news data parser
        autoNewsDataParser.setCreativeDataParser(autoNewsCreativeDataParser);

        // auto news interaction
        autoNewsInteraction.setNewsManager(autoNewsManager);
        autoNewsInteraction.setNewsEventReporter(autoNewsEventReporter);

        // auto news event reporter
        autoNewsEventReporter.setNewsGridDataProxy(newsGridDataProxy);
        autoNewsEventReporter.setBigQueryTracker(main.getBqTracker());

        // manual news manager
        manualNewsManager.setNewsGridDataProxy(newsGridDataProxy);
        manualNewsManager.setNewsDataParser(manualNewsDataParser);
        manualNewsManager.setNewsEventReporter(manualNewsEventReporter);
        manualNewsManager.setImageHandlerPool(promoCreativeImageHandlerPool);
        manualNewsManager.setContext(main);

        // manual news data parser
        manualNewsDataParser.setCreativeDataParser(manualNewsCreativeDataParser);

        // manual news interaction
        manualNewsInteraction.setNewsManager(manualNewsManager);
        manualNewsInteraction.setNewsEventReporter(manualNewsEventReporter);

        // manual news event reporter
        manualNewsEventReporter.setNewsGridDataProxy(newsGridDataProxy);
        manualNewsEventReporter.setBigQueryTracker(main.getBqTracker());

        // promo creative image handler pool
        promoCreativeImageHandlerPool.setCachePool(promoCreativeImageCachePool);

        Logger.debug(TAG, "init news: properties set");
    }

    /**
     * Builds the two soft view helpers on the news_view_pager id, then calls init on the subsystem
     * objects once their dependencies are set.
     */
    protected void initObjects() {
        manualNewsSoftViewHelper = new ManualNewsSoftViewHelper(main, R.id.news_view_pager) {

            @Override
            protected void showInternal() {
                super.showInternal();

                // try to open news, close right away if it fails
                manualNewsInteraction.setNonClassicEnabled(nonClassicEnabled);
                manualNewsInteraction.setPlacementId(placementId);
                boolean opened = openNews(manualNewsManager, manualNewsInteraction);
                // If the pager could not be opened, the view is hidden and SetNewsClosed(true) is
                // sent, so the native side still gets a close answer for its open request.
                if (!opened) {
                    hide();
                    setNewsClosed(true);
                }
            }

            @Override
            public void hideImpl() {
                if (newsPager != null) {
                    newsPager.closeNewsPager();
                }

                manualNewsInteraction.setNonClassicEnabled(false);
                manualNewsInteraction.setPlacementId(null);
            }
        };
        autoNewsSoftViewHelper = new AutoNewsSoftViewHelper(main, R.id.news_view_pager) {

            @Override
            protected void showInternal() {
                super.showInternal();

                // try to open news, close right away if it fails
                boolean opened = openNews(autoNewsManager, autoNewsInteraction);
                if (!opened) {
                    hide();
                    setNewsClosed(false);
                }
            }

            @Override
            public void hideImpl() {
                if (newsPager != null) {
                    newsPager.closeNewsPager();
                }
            }
        };

        // Reporter, proxy, auto manager, then manual manager; these init calls come last so that
        // every setter from applyProperties has already run.
        gridDataEventReporter.init();
        newsGridDataProxy.init();
        autoNewsManager.init();
        manualNewsManager.init();

        Logger.debug(TAG, "init news: objects initialized");
    }

    @Override
    public void onEvent(int eventId, Object eventData) {
        switch (eventId) {
            case CommonEvents.MAIN_ACTIVITY_ON_RESUME: {
                Logger.debug(TAG, "MAIN_ACTIVITY_ON_RESUME called");

            }
            break;
            case CommonEvents.MAIN_ACTIVITY_ON_PAUSE: {
                Logger.debug(TAG, "MAIN_ACTIVITY_ON_PAUSE called");
                // an open pager closes here if its interaction says so (a tapped creative left)
                if (newsPager != null) {
                    newsPager.onPause();
                }

            }
            break;
            case CommonEvents.MAIN_ACTIVITY_ON_BACK_PRESSED: {
                Logger.debug(TAG, "MAIN_ACTIVITY_ON_BACK_PRESSED called");
                onBackPressed();

            }
            break;
            case CommonEvents.MANUAL_NEWS_BUTTON_READY: {
                Logger.debug(TAG, "MANUAL_NEWS_BUTTON_READY called");
                // eventData is cast to ManualNewsButtonHandler; a non-null handler with force
                // false takes the comparison branch in onButtonUpdate, while a null one clears the
                // button.
                ManualNewsButtonHandler buttonHandler = (ManualNewsButtonHandler) eventData;
                onButtonUpdate(buttonHandler, false);

            }
            break;
            case CommonEvents.NEWS_READY: {
                Logger.debug(TAG, "NEWS_READY called");

                // update auto news availability
                if (autoNewsManager != null) {
                    boolean ready = autoNewsManager.isNewsReady();
                    setNewsReady(ready);
                }

                // update manual news availability
                if (manualNewsManager != null) {
                    // The placements string is forwarded unchanged; a null value is dropped in
                    // setManualNewsReadyForPlacements.
                    String placementsS = manualNewsManager.getPlacementsReadyStateString();
                    setManualNewsReadyForPlacements(placementsS);
                }

            }
            break;
            case CommonEvents.NEWS_PENDING: {
                Logger.debug(TAG, "NEWS_PENDING called");

                // eventData must be a Boolean here; null data sends nothing.
                if (eventData != null) {
                    boolean pending = ((Boolean) eventData).booleanValue();
                    setNewsPending(pending);
                }

            }
            break;
        }
    }

    @Override
    public void onNewsClosed(final boolean manualNews) {
        Logger.debug(TAG, "onNewsClosed, manual: " + manualNews);

        final boolean delayedClose;
        // try to free up ui related references
        if (manualNews) {
            // Captured before the soft view is hidden, because the manual hideImpl override resets
            // the non-classic flag to false.
            delayedClose = manualNewsInteraction.isNonClassicEnabled();

            // soft view hiding
            manualNewsSoftViewHelper.hide();

            // Forces the button to be re-evaluated from the current news context now that the
            // manual news has closed.
            onButtonUpdate(null, true);
        } else {
            delayedClose = false;

            // soft view hiding
            autoNewsSoftViewHelper.hide();
        }

        // Detaches the layout that openNews added with addContentView; nulling both references
        // lets the next openNews inflate a fresh pager.
        if (newsPagerLayout != null) {
            if (newsPagerLayout.getParent() != null) {
                ((ViewGroup) newsPagerLayout.getParent()).removeView(newsPagerLayout);
            }
        }

        newsPager = null;
        newsPagerLayout = null;

        // Only non-classic manual news delays SetNewsClosed, by 250 ms. new Handler() binds to the
        // calling thread's Looper, so this path needs a thread that has one.
        if (delayedClose) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    setNewsClosed(manualNews);
                }
            }, 250);
        } else {
            setNewsClosed(manualNews);
        }
    }

    @Override
    public void onNewsCreativeClicked(NewsInteraction interaction, NewsContext newsContext, NewsCreativeHandler newsCreativeHandler) {
        // Delegates to the interaction the pager was built with (auto or manual), passing main as
        // the context.
        interaction.clicked(newsContext, newsCreativeHandler, main);
    }

    /**
     * A call before initNews only sets pendingGridReady; initNews replays it, and by then
     * newsEnabled is true, so this branch clears the flag.
     */
    public void onGridReady() {
        if (newsEnabled) {
            pendingGridReady = false;

            Logger.debug(TAG, "onGridReady");
            newsGridDataProxy.onGridReady();
        } else {
            Logger.debug(TAG, "onGridReady pending");
            pendingGridReady = true;
        }
    }

    /**
     * Returns true only when the manager reports ready and inflation, controller construction and
     * addContentView all succeed. Any exception is logged and yields false, which the soft view
     * overrides turn into hide plus SetNewsClosed.
     */
    protected boolean openNews(NewsManager manager, NewsInteraction newsInteraction) {
        boolean res = false;

        if (manager != null && manager.isNewsReady()) {
            try {
                Logger.debug(TAG, "Start to open news");

                // Inflated with no parent; the MATCH_PARENT params below set its size when it is
                // added to the window.
                newsPagerLayout = main.getLayoutInflater().inflate(R.layout.news_view_pager, null);

                // create news pager
                newsPager = new NewsPagerController(main, this, newsPagerLayout, newsInteraction);

                // add the view to main activity window
                ViewGroup.LayoutParams lp;
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                main.getActivity().getWindow().addContentView(newsPagerLayout, lp);

                res = true;

                Logger.debug(TAG, "Done open news");

            } catch (Exception e) {
                Logger.debug(TAG, "Failed to open news", e);
            }
        } else {
            Logger.debug(TAG, "Failed to open news, not ready");
        }

        return res;
    }

    /**
     * Three outcomes. With buttonHandler null and force false, the button is cleared. With force
     * true or a non-null handler, the current news context decides: a placement policy without
     * DEFAULT clears it. Otherwise the recommended handler is sent, but only if it differs by
     * reference from currentButtonHandler. The passed handler only selects the branch; the handler
     * advertised is always the recommended one.
     */
    protected void onButtonUpdate(ManualNewsButtonHandler buttonHandler, boolean force) {
    	// Before initNews there is no interaction, so button events are dropped rather than sent.
    	if (manualNewsInteraction == null) {
    		return;
    	}
    	
        if (buttonHandler != null || force) {
            // getNewsManager returns the manual manager set in applyProperties.
            NewsContext newsContext = manualNewsInteraction.getNewsManager().getCurrentNewsContext();
            // check news data for default placement if we have a button update
            ManualNewsData newsData = newsContext == null ? null : (ManualNewsData) newsContext.getData();
            // If the current news data has a placement policy that leaves out DEFAULT, the button
            // is hidden and currentButtonHandler cleared, so a later update shows it again.
            if (newsData != null) {
                if (newsData.getPlacementPolicy() != null) {
                    if (!newsData.getPlacementPolicy().contains(ManualNewsPlacementPolicy.DEFAULT)) {
                        Logger.debug(TAG, "Default placement not enabled");
                        currentButtonHandler = null;
                        updateManualNewsButton(null, null);
                        return;
                    }
                }
            }

            // With no news context the recommendation stays null, so a previously shown button is
            // cleared with an empty image.
            ManualNewsButtonHandler newButtonHandler = null;
            if (newsContext != null) {
                newButtonHandler = manualNewsInteraction.getRecommendedUpcomingButtonHandler(newsContext);
            }
            if (newButtonHandler != currentButtonHandler) {
                currentButtonHandler = newButtonHandler;
                Logger.debug(TAG, "New button handler");
                if (currentButtonHandler != null) {

                    Logger.debug(TAG, "New non-null button handler");

                    String buttonImg = "default";
                    String buttonEffect = null;
                    if (currentButtonHandler.getButtonImageHandler() != null && currentButtonHandler.getButtonImageHandler().getCache().getFilePath() != null) {
                        buttonImg = "file://" + currentButtonHandler.getButtonImageHandler().getCache().getFilePath();
                    }

                    updateManualNewsButton(buttonImg, buttonEffect);
                } else {
                    updateManualNewsButton(null, null);
                }
            } else {
                Logger.debug(TAG, "Same button handler");
            }
        } else {
            currentButtonHandler = null;
            updateManualNewsButton(null, null);
        }
    }

    /**
     * Deferred in the same way as onGridReady; initNews clears the flag before calling this again,
     * so the replay reaches the reporter.
     */
    public void onFirstSceneInit() {
        if (newsEnabled && gridDataEventReporter != null) {
            gridDataEventReporter.onFirstSceneInit();
        } else {
            firstSceneInitPending = true;
        }
    }

    /**
     * Sessions are tracked even before initNews. A new session that starts early is parked in
     * newSessionPending and handled once by initNews.
     */
    public void onAppResume() {
        if (newsEnabled && gridDataEventReporter != null) {
            gridDataEventReporter.onAppResume();
        }

        boolean newSession = newsHelper.startSession();
        if (newSession) {
            if (newsEnabled) {
                onNewSession();
            } else {
                newSessionPending = true;
            }
        }

    }

    /**
     * A forced close reports the pause but leaves the news session open.
     */
    public void onAppPause(boolean forceClose) {
        if (newsEnabled && gridDataEventReporter != null) {
            gridDataEventReporter.onAppPause(forceClose);
        }

        if (!forceClose) {
            newsHelper.endSession();
        }
    }

    /**
     * Null checks cover a call before createObjects has built the managers.
     */
    protected void onNewSession() {
        if (autoNewsManager != null) {
            autoNewsManager.onNewSession();
        }
        if (gridDataEventReporter != null) {
            gridDataEventReporter.onNewSession();
        }
    }

    @EngineCallback
    public void initNews() {
        main.runOnUiThreadCustom(new Runnable() {

            @Override
            public void run() {
                Logger.debug(TAG, "init news started");

                createObjects();
                applyProperties();
                initObjects();

                newsEnabled = true;

                if (newSessionPending) {
                    newSessionPending = false;
                    onNewSession();
                }

                // Not cleared here: onGridReady clears pendingGridReady itself now that
                // newsEnabled is true.
                if (pendingGridReady) {
                    onGridReady();
                }

                if (firstSceneInitPending) {
                    firstSceneInitPending = false;
                    onFirstSceneInit();
                }
            }
        });

    }

    @EngineCallback
    public void openManualNews() {
        Logger.debug(TAG, "openManualNews");

        if (manualNewsManager == null || !manualNewsManager.isNewsReady()) {
            setNewsClosed(true);
            return;
        }

        main.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                manualNewsSoftViewHelper.show();
            }
        });
    }

    @EngineCallback
    public void openManualNewsOnPlacement(String placement) {
        Logger.debug(TAG, "openManualNewsOnPlacement " + placement);

        if (manualNewsManager == null || !manualNewsManager.isNewsReady()) {
            setNewsClosed(true);
            return;
        }

        // Copied into a final local so the anonymous Runnable can capture it.
        final String placementId = placement;

        main.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                manualNewsSoftViewHelper.showNonClassic(placementId);
            }
        });
    }

    @EngineCallback
    public void openAutoNews() {
        Logger.debug(TAG, "openAutoNews");

        if (autoNewsManager == null || !autoNewsManager.isNewsReady()) {
            setNewsClosed(false);
            return;
        }

        main.runOnUiThreadCustom(new Runnable() {

            @Override
            public void run() {
                autoNewsSoftViewHelper.show();
                // signal auto news not ready
                setNewsReady(false);
            }
        });
    }

    @EngineCallback
    public void onBackPressed() {
        main.runOnUiThreadCustom(new Runnable() {

            @Override
            public void run() {
                if (newsEnabled) {
                    if (manualNewsSoftViewHelper != null && manualNewsSoftViewHelper.isShown()) {
                        Logger.debug(TAG, "Back pressed handled by manual news");
                        manualNewsSoftViewHelper.onBackPressed();
                        return;
                    } else if (autoNewsSoftViewHelper != null && autoNewsSoftViewHelper.isShown()) {
                        Logger.debug(TAG, "Back pressed handled by auto news");
                        autoNewsSoftViewHelper.onBackPressed();
                        return;
                    }
                }
                Logger.debug(TAG, "Back pressed not handled");
            }
        });
    }

    @EngineCallback
    public void manualNewsButtonVisible() {

    }

    protected void setNewsReady(boolean ready) {
        // Sends "true" or "false" via Boolean.toString; setNewsPending and setNewsClosed encode
        // their flag the same way.
        EngineHelper.sendMessage(NATIVE_INTERFACE, "SetNewsReady", Boolean.toString(ready));
    }

    protected void setNewsPending(boolean pending) {
        EngineHelper.sendMessage(NATIVE_INTERFACE, "SetNewsPending", Boolean.toString(pending));
    }

    /**
     * Nulls become empty strings, so (null, null) sends {"img":"","effect":""}, which is how the
     * button is cleared. A JSONException from put is logged and no message is sent.
     */
    protected void updateManualNewsButton(String buttonImg, String buttonEffect) {
        try {
            Logger.debug(TAG, "Update manual news button: " + buttonImg + ", " + buttonEffect);

            JSONObject buttonData = new JSONObject();
            buttonData.put("img", (buttonImg == null) ? "" : buttonImg);
            buttonData.put("effect", (buttonEffect == null) ? "" : buttonEffect);

            EngineHelper.sendMessage(NATIVE_INTERFACE, "UpdateManualNewsButton", buttonData.toString());
        } catch (JSONException e) {
            Logger.debug(TAG, "Failed to update button data", e);
        }
    }

    protected void setNewsClosed(boolean manual) {
        Logger.debug(TAG, "Set news closed: " + manual);
        EngineHelper.sendMessage(NATIVE_INTERFACE, "SetNewsClosed", Boolean.toString(manual));
    }

    protected void setManualNewsReadyForPlacements(String placementsS) {
        Logger.debug(TAG, "Set manual news ready for: " + placementsS);
        // A null placements string sends nothing, leaving the native side's previous placement
        // state as it was.
        if (placementsS != null) {
            EngineHelper.sendMessage(NATIVE_INTERFACE, "SetManualNewsReadyForPlacements", placementsS);
        }
    }
}
