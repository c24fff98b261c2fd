/*
 * Stand-in for the Bee7 SDK's game wall (com.bee7.gamewall.GameWallImpl). A plain wall: the header,
 * a notification line and one tile per minigame, per offer from another network (filled through
 * ExternalOffersRefreshCallback) and for the stand-in's own cross-promo offer. Tapping that offer
 * "installs" it; the reward comes through Bee7GameWallManager.onGiveReward when the app resumes.
 * Its layouts are looked up by name: bee7_gamewall, bee7_gamewall_tile, bee7_external_offer.
 * Every method must be called on the UI thread.
 */
package com.bee7.gamewall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bee7.gamewall.enums.BannerNotificationPosition;
import com.bee7.gamewall.interfaces.Bee7ExternalOffer;
import com.bee7.gamewall.interfaces.Bee7GameWallManager;
import com.bee7.sdk.common.Reward;
import com.bee7.sdk.publisher.OnOfferListener;
import com.bee7.sdk.publisher.Publisher;
import com.bee7.sdk.publisher.appoffer.AppOffer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GameWallImpl {

	/** Asks the app for offers of another ad network. */
	public interface ExternalOffersRefreshCallback {
		void refreshOffers(int count, String placementId);
	}

	public static final String OWN_OFFER_ID = "bee7_own_offer";
	static final int OWN_OFFER_COINS = 10;
	static final int EXTERNAL_OFFER_COUNT = 2;
	static final String EXTERNAL_OFFER_PLACEMENT = "gamewall_offers";
	static final long BANNER_MILLIS = 4000;

	private final Activity activity;
	private final Bee7GameWallManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final JSONObject settings = new JSONObject();
	private final ViewGroup wallView;
	private final LinearLayout tiles;
	private final TextView notificationLine;
	private final Bee7InnerAppImpl ownOffer;

	private List<AppOffer> minigames = new ArrayList<AppOffer>();
	private List<AppOffer> externalOffers = new ArrayList<AppOffer>();
	private ExternalOffersRefreshCallback refreshCallback;
	private OnOfferListener offerListener;
	private Publisher.AppOffersType offersType = Publisher.AppOffersType.ANY;
	private boolean ageGatePassed = true;
	private boolean notificationShowing;
	private boolean lowCurrency;
	private String customNotifications = "";
	private boolean immersiveMode;
	private boolean started;
	private boolean available;
	private boolean visible;
	private boolean ownOfferStarted;
	private boolean ownOfferConnected;
	private Reward pendingBannerReward;
	private View banner;
	private View offerView;
	private Bee7ExternalOfferImpl openOffer;
	private Dialog loadingDialog;

	public GameWallImpl(Activity activity, Bee7GameWallManager manager, String apiKey, String scheme,
			List<? extends AppOffer> localMinigames, View header) {
		this.activity = activity;
		this.manager = manager;
		setSetting("apiKey", apiKey);
		setSetting("scheme", scheme);
		if (localMinigames != null) {
			minigames.addAll(localMinigames);
		}
		wallView = (ViewGroup) inflate("bee7_gamewall", null);
		tiles = (LinearLayout) wallView.findViewById(id("bee7_wall_tiles"));
		notificationLine = (TextView) wallView.findViewById(id("bee7_wall_notification"));
		if (header != null) {
			((ViewGroup) wallView.findViewById(id("bee7_wall_header"))).addView(header);
		}
		ownOffer = new Bee7InnerAppImpl(OWN_OFFER_ID,
				activity.getResources().getDrawable(res("bee7_own_offer_icon", "drawable")), "Bonus game",
				null, true, 0, null);
	}

	// ------------------------------------------------------------------ set-up

	/** Starts the wall: reports its id, asks for outside offers and tells whether it has tiles. */
	public void start() {
		checkUiThread();
		started = true;
		final String reportingId = UUID.randomUUID().toString();
		final long configTimestamp = System.currentTimeMillis();
		setSetting("reportingId", reportingId);
		handler.post(new Runnable() {
			@Override
			public void run() {
				manager.onReportingId(reportingId, configTimestamp);
			}
		});
		if (refreshCallback != null) {
			refreshCallback.refreshOffers(EXTERNAL_OFFER_COUNT, EXTERNAL_OFFER_PLACEMENT);
		}
		rebuildTiles();
	}

	public void setExternalOffersRefreshCallback(ExternalOffersRefreshCallback callback) {
		refreshCallback = callback;
	}

	/** Values the wall reports with (age, test variant, vendor, promo configuration, store). */
	public void setSetting(String key, Object value) {
		try {
			settings.put(key, value == null ? JSONObject.NULL : value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void setAgeGatePassed(boolean passed) {
		ageGatePassed = passed;
		setSetting("ageGatePassed", passed);
		rebuildTiles();
	}

	public void setStoreId(String storeId) {
		setSetting("storeId", storeId);
	}

	public void setOnOfferListener(OnOfferListener listener) {
		offerListener = listener;
	}

	public void setImmersiveMode(boolean immersiveMode) {
		this.immersiveMode = immersiveMode;
	}

	public void requestAppOffersOfType(Publisher.AppOffersType type) {
		offersType = type;
		rebuildTiles();
	}

	public void updateMiniGames(List<AppOffer> offers) {
		checkUiThread();
		minigames = new ArrayList<AppOffer>(offers);
		rebuildTiles();
	}

	public void updateExternalOffers(List<AppOffer> offers) {
		checkUiThread();
		externalOffers = new ArrayList<AppOffer>(offers);
		rebuildTiles();
	}

	public void setVirtualCurrencyState(boolean lowCurrencyState) {
		lowCurrency = lowCurrencyState;
		refreshNotificationLine();
	}

	public void updateCustomNotifications(String notifications) {
		customNotifications = notifications == null ? "" : notifications;
		refreshNotificationLine();
	}

	public void toggleNotificationShowing(boolean showing) {
		notificationShowing = showing;
	}

	/** The app is back in front: an offer "installed" meanwhile is connected and rewarded. */
	public void onResume() {
		if (ownOfferStarted && !ownOfferConnected) {
			ownOfferConnected = true;
			if (offerListener != null) {
				offerListener.onOfferConnected(OWN_OFFER_ID);
			}
			manager.onGiveReward(new Reward(OWN_OFFER_ID, ownOffer.getLocalizedName(), OWN_OFFER_COINS, false));
		}
	}

	// ------------------------------------------------------------------ showing

	public boolean isVisible() {
		return visible;
	}

	public void show(ViewGroup parent) {
		checkUiThread();
		if (visible) {
			return;
		}
		if (wallView.getParent() != null) {
			((ViewGroup) wallView.getParent()).removeView(wallView);
		}
		parent.addView(wallView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (immersiveMode) {
			wallView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
		visible = true;
		for (AppOffer offer : externalOffers) {
			Bee7ExternalOfferImpl external = (Bee7ExternalOfferImpl) offer;
			if (external.getIconLayout() != null) {
				external.callback.onImpression(external);
			}
		}
		manager.onVisibleChange(true, true);
	}

	/** Closes the wall unless the app says it closes it itself. */
	public void close() {
		if (visible && !manager.onGameWallWillClose()) {
			hide();
		}
	}

	private void hide() {
		closeOfferView(true);
		((ViewGroup) wallView.getParent()).removeView(wallView);
		visible = false;
		manager.onVisibleChange(false, true);
	}

	/** True when the wall used the back press. */
	public boolean onBackPressed() {
		if (offerView != null) {
			closeOfferView(false);
			return true;
		}
		if (visible) {
			close();
			return true;
		}
		return false;
	}

	public void hideMinigameLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	public void showDebugTools() {
		String text;
		try {
			text = settings.toString(2);
		} catch (JSONException e) {
			text = settings.toString();
		}
		new AlertDialog.Builder(activity).setTitle("Game wall settings").setMessage(text)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	// ------------------------------------------------------------------ rewards

	/**
	 * While notifications show, the reward waits for a banner: the app is asked to show it
	 * (onBannerNotificationShowRequest) and gets the reward back from showBannerNotification.
	 */
	public boolean canShowReward(Reward reward, Activity activity) {
		if (!notificationShowing || activity == null || activity.isFinishing()) {
			return false;
		}
		if (pendingBannerReward == null) {
			pendingBannerReward = reward;
		} else {
			pendingBannerReward = new Reward(reward.getAppId(), "",
					pendingBannerReward.getVirtualCurrencyAmount() + reward.getVirtualCurrencyAmount(), false);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				manager.onBannerNotificationShowRequest();
			}
		});
		return true;
	}

	/** Shows the waiting reward's banner over parent; returns that reward, or null if none waits. */
	public Reward showBannerNotification(View parent, BannerNotificationPosition position) {
		if (pendingBannerReward == null) {
			return null;
		}
		Reward reward = pendingBannerReward;
		pendingBannerReward = null;
		closeBannerNotification();
		TextView text = new TextView(activity);
		text.setText("+" + reward.getVirtualCurrencyAmount() + " coins");
		text.setTextSize(20);
		text.setGravity(Gravity.CENTER);
		text.setPadding(24, 24, 24, 24);
		text.setBackgroundColor(0xFFFFC107);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				manager.onBannerNotificationClick();
				if (!visible) {
					manager.onGameWallShowRequest();
				}
				closeBannerNotification();
			}
		});
		((ViewGroup) parent).addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				position == BannerNotificationPosition.TOP_DOWN ? Gravity.TOP : Gravity.BOTTOM));
		banner = text;
		manager.onBannerNotificationVisibilityChanged(true);
		final View shown = text;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (banner == shown) {
					closeBannerNotification();
				}
			}
		}, BANNER_MILLIS);
		return reward;
	}

	public void closeBannerNotification() {
		if (banner != null) {
			((ViewGroup) banner.getParent()).removeView(banner);
			banner = null;
			manager.onBannerNotificationVisibilityChanged(false);
		}
	}

	/** A plain dialog telling the player the reward. */
	public void showReward(Reward reward, Activity activity) {
		final Dialog dialog = new Dialog(activity);
		TextView text = new TextView(activity);
		text.setText("You got " + reward.getVirtualCurrencyAmount() + " coins");
		text.setPadding(48, 48, 48, 48);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(text);
		dialog.show();
	}

	// ------------------------------------------------------------------ offers of other networks

	/** Opens the offer's view over the wall; the app adds the ad network's parts to it. */
	public View showExternalOffer(Bee7ExternalOffer offer) {
		closeOfferView(true);
		openOffer = (Bee7ExternalOfferImpl) offer;
		LinearLayout view = (LinearLayout) inflate("bee7_external_offer", wallView);
		((TextView) view.findViewById(id("bee7_offer_title"))).setText(openOffer.getLocalizedName());
		((TextView) view.findViewById(id("bee7_offer_body"))).setText(openOffer.body);
		((Button) view.findViewById(id("external_offer_button"))).setText(openOffer.callToAction);
		view.findViewById(id("bee7_offer_close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeOfferView(false);
			}
		});
		wallView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		offerView = view;
		manager.onVisibleChange(true, false);
		return view;
	}

	/** The other network reports a click on the offer; the wall counts it. */
	public void externalOfferClicked(Bee7ExternalOffer offer) {
		setSetting("externalOfferClicks", settings.optInt("externalOfferClicks") + 1);
		setSetting("lastExternalOfferClick", ((Bee7ExternalOfferImpl) offer).getId());
	}

	private void closeOfferView(boolean force) {
		if (offerView == null) {
			return;
		}
		if (!openOffer.callback.onClose(openOffer) && !force) {
			return;
		}
		wallView.removeView(offerView);
		offerView = null;
		openOffer = null;
		manager.onVisibleChange(false, false);
	}

	// ------------------------------------------------------------------ tiles

	private void rebuildTiles() {
		tiles.removeAllViews();
		for (AppOffer minigame : minigames) {
			addTile(minigame);
		}
		if (ageGatePassed && offersType != Publisher.AppOffersType.NONE) {
			if (offersType != Publisher.AppOffersType.OTHER) {
				addTile(ownOffer);
			}
			if (offersType != Publisher.AppOffersType.XPROMO) {
				for (AppOffer offer : externalOffers) {
					addTile(offer);
				}
			}
		}
		refreshNotificationLine();
		boolean nowAvailable = started && tiles.getChildCount() > 0;
		if (nowAvailable != available) {
			available = nowAvailable;
			manager.onAvailableChange(available);
		}
	}

	private void addTile(final AppOffer offer) {
		View tile = inflate("bee7_gamewall_tile", tiles);
		ImageView icon = (ImageView) tile.findViewById(id("gamewallGamesListItemImpImg"));
		if (offer.getIcon() != null) {
			icon.setImageDrawable(offer.getIcon());
		}
		String title = offer.getLocalizedName();
		if (offer == ownOffer && ownOfferConnected) {
			title = title + " (installed)";
		}
		((TextView) tile.findViewById(id("bee7_tile_title"))).setText(title);
		if (offer instanceof Bee7InnerAppImpl && ((Bee7InnerAppImpl) offer).isHighlighted()) {
			tile.setBackgroundColor(0xFFFFF3C0);
		}
		tile.setTag(offer.getId());
		tile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTileClick(offer);
			}
		});
		tiles.addView(tile);
		if (offer instanceof Bee7ExternalOfferImpl) {
			Bee7ExternalOfferImpl external = (Bee7ExternalOfferImpl) offer;
			external.setIconLayout(tile);
			external.callback.onUpdate(external);
			if (visible) {
				external.callback.onImpression(external);
			}
		}
	}

	private void onTileClick(AppOffer offer) {
		if (offer instanceof Bee7ExternalOfferImpl) {
			((Bee7ExternalOfferImpl) offer).callback.onClick((Bee7ExternalOffer) offer);
		} else if (offer == ownOffer) {
			if (ownOfferConnected) {
				if (offerListener != null) {
					offerListener.onConnectedOfferClick(OWN_OFFER_ID);
				}
			} else {
				// the player goes to the store; the install is rewarded when the app comes back
				ownOfferStarted = true;
			}
		} else if (((Bee7InnerAppImpl) offer).start()) {
			loadingDialog = new Dialog(activity);
			TextView text = new TextView(activity);
			text.setText("Loading " + offer.getLocalizedName() + "...");
			text.setPadding(48, 48, 48, 48);
			loadingDialog.setContentView(text);
			loadingDialog.show();
			close();
		}
	}

	private void refreshNotificationLine() {
		String text = customNotifications.length() > 0 ? customNotifications
				: lowCurrency ? "Low on coins? Get more with the offers below." : "";
		notificationLine.setText(text);
		notificationLine.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
	}

	// ------------------------------------------------------------------ helpers

	private View inflate(String layout, ViewGroup parent) {
		return LayoutInflater.from(activity).inflate(res(layout, "layout"), parent, false);
	}

	private int id(String name) {
		return res(name, "id");
	}

	private int res(String name, String type) {
		return activity.getResources().getIdentifier(name, type, activity.getPackageName());
	}

	private static void checkUiThread() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("the game wall must be used on the UI thread");
		}
	}
}
