/*
 * Builds the rate-this-app dialog body from its inflated child views and moves it through two
 * screens. Touching the star strip picks a rating and reveals the rate button. Pressing that
 * button hides the first screen and shows either a store prompt or a feedback form, depending on
 * whether the rating reaches minimumStarsForGPlay. init must run before any touch or dismiss,
 * because it supplies the dialog, the shared preferences and the listeners. Each step logs an
 * analytics event named after the current screen, and the preferences record how often the dialog
 * was shown, when, and whether the user rated.
 */
package com.ixtenix.funnetworks.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenix.funnetworks.Analytics;
import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.R;
import com.ixtenix.funnetworks.ui.event.ButtonOnActionTouchListener;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.NonObfuscatable;
import com.ixtenix.funnetworks.util.RESTClient;
import com.ixtenix.funnetworks.util.Util;

public class RateThisAppView extends RelativeLayout implements O7DialogInterface, NonObfuscatable {

	private final static String TAG = RateThisAppView.class.getSimpleName();
	
	private static final int SEND_BUTTON_DISABLED_ALPHA_VALUE = 100;
	/**
	 * Touch position maps straight to an index in this array, so its order must match the stars'
	 * left-to-right layout.
	 */
	private static final int[] STAR_IDS = new int[] { R.id.rate_star1,
			R.id.rate_star2, R.id.rate_star3, R.id.rate_star4, R.id.rate_star5 };

	/**
	 * When true, pressing rate stores a displayed count of 9999 instead of 3.
	 */
	public static boolean debugMode = false;

	/**
	 * Set by init and cleared by dismiss; the send-feedback handler dismisses through it.
	 */
	private Dialog dialog;
	private ViewGroup mainLayout;
	private View buttonClose;

	private View[] stars;
	private ViewGroup starsLayout;
	private ViewGroup rateMainLayout;
	private View rateButton;
	private ViewGroup rateGoodRatingLayout;
	private TextView rateGoodRatingOnMarketText;
	private View rateGoodRatingButton;
	private ViewGroup rateBadRatingLayout;
	private EditText rateBadRatingEditText;
	private View rateBadRatingButton;
	
	/**
	 * Zero-based index of the chosen star, -1 until a star is touched; the rating that is sent or
	 * logged adds one.
	 */
	private int selectedStarIndex = -1;
	
	private boolean initialised = false;
	
	/**
	 * Analytics screen name: Rate2RatingScr from init, then Rate2StoreScr or Rate2CommentScr once
	 * rate is pressed; dismiss logs against whichever is current.
	 */
	private String currentScreen;
	
	/**
	 * Reused as the target of getPadding so onMeasure allocates no Rect on each pass.
	 */
	private Rect padding = new Rect();
	private SharedPreferences settings;
	/**
	 * The fewest stars (one-based) that lead to the store screen; the default 4 sends four and five
	 * stars there.
	 */
	private int minimumStarsForGPlay = 4;

	

	public RateThisAppView(Context context) {
		super(context);
	}

	public RateThisAppView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RateThisAppView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mainLayout = (ViewGroup) findViewById(R.id.o7DialogMainLayout);
		buttonClose = findViewById(R.id.rateButtonClose);

		// phase one - first screen
		rateMainLayout = (ViewGroup) findViewById(R.id.rateMainLayout);

		stars = new View[STAR_IDS.length];
		for (int i = 0; i < stars.length; i++) {
			stars[i] = findViewById(STAR_IDS[i]);
		}
		starsLayout = (ViewGroup) findViewById(R.id.rateMainStarLayout);
		rateButton = findViewById(R.id.rateMainButton);

		// phase two - good rating
		rateGoodRatingLayout = (ViewGroup) findViewById(R.id.rateGoodRatingLayout);
		rateGoodRatingOnMarketText = (TextView) findViewById(R.id.rateGoodRatingOnMarketText);
		rateGoodRatingButton = findViewById(R.id.rateGoodRatingButton);

		// phase two - bad rating
		rateBadRatingLayout = (ViewGroup) findViewById(R.id.rateBadRatingLayout);
		rateBadRatingEditText = (EditText) findViewById(R.id.rateBadRatingEditText);
		rateBadRatingButton = findViewById(R.id.rateBadRatingButton);
		
		// The layout editor preview cannot deliver a touch to reveal the rate button, so it is
		// made visible here.
		if(isInEditMode()){
			rateButton.setVisibility(VISIBLE);
		}
	
	}

	/**
	 * Caps the width at the larger of the background's intrinsic width and the first star's width
	 * times the star count plus the horizontal padding. For example, 48-pixel stars with 20+20
	 * padding give 280, so a 260-wide background yields an AT_MOST limit of 280. Height passes
	 * through unchanged.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// width is at most the larger of the background width and the width of all stars plus padding
		mainLayout.getBackground().getPadding(padding);
		int width = padding.left + padding.right + ((ImageView)stars[0]).getDrawable().getIntrinsicWidth()
				* stars.length;
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(Math.max(mainLayout.getBackground().getIntrinsicWidth(),width),
						MeasureSpec.AT_MOST), heightMeasureSpec);
	}

	public View getDialogView() {
		return this;
	}

	@Override
	public void cancel() {
		// unused
	}

	@Override
	public void dismiss() {

		//logging analytics event
		String action = "close";
		// rated_but_closed is logged only when closing from the first screen after a star was
		// touched but before rate was pressed.
		if (currentScreen.equals("Rate2RatingScr") && selectedStarIndex > -1) {
			action = "rated_but_closed";
		}
		Analytics.logEvent(currentScreen, "action", action);
		
		// After rating, onRateButtonPressed has already stored 3, so this raises it to 4 (or from
		// 9999 to 10000 in debugMode).
		int rateDialogDisplayedCount = settings.getInt("rateDialogDisplayedCount", 0);
		SharedPreferences.Editor edit = settings.edit();
		edit.putInt("rateDialogDisplayedCount", ++rateDialogDisplayedCount);
		edit.putLong("rateDialogLastDisplayedTimestamp", System.currentTimeMillis());
		edit.commit();
		Util.hideSoftKeyboard(getContext(), this);
		
		dialog = null;
	}
	
	/**
	 * Wires every handler; rateMarketMessage is shown as the store prompt text.
	 */
	public void init(final Dialog dialog, String rateMarketMessage) {
		this.dialog = dialog;
		currentScreen = "Rate2RatingScr";

		settings = Util.getGridSharedPreferences(getContext());

		// close button
		buttonClose.setOnTouchListener(new ButtonOnActionTouchListener() {

			@Override
			public void onRelease(View itemView, MotionEvent event) {
				super.onRelease(itemView, event);
				dialog.dismiss();
			}

		});
		// stars
		starsLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// With no scroll the drawing rect spans 0..width, and contains() excludes the
				// right edge, so x/width*5 stays within 0..4. For example, x=150 on a 250-wide
				// strip gives 3.0, which is index 3 with four stars lit. Returning true keeps move
				// events arriving, so the selection follows the finger.
				Rect drawRect = new Rect();
				v.getDrawingRect(drawRect);
				if (drawRect.contains((int) event.getX(), (int) event.getY())) {
					RateThisAppView.this.selectStars((int) (event.getX() / v.getWidth() * stars.length));
				}
				return true;
			}
		});

		rateButton.setOnTouchListener(new ButtonOnActionTouchListener() {

			@Override
			public void onRelease(View itemView, MotionEvent event) {
				super.onRelease(itemView, event);
				onRateButtonPressed();
			}

		});

		rateGoodRatingOnMarketText.setText(rateMarketMessage); 
		// good rating - open the store
		rateGoodRatingButton.setOnTouchListener(new ButtonOnActionTouchListener() {

			@Override
			public void onRelease(View itemView, MotionEvent event) {
				super.onRelease(itemView, event);
				rateOnMarket();
				if (dialog != null) {
					dialog.dismiss();
				}
			}

		});

		// bad rating
		rateBadRatingEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// unused
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// unused
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only text counts as empty, so the send button stays dimmed and
				// disabled.
				if (s.toString().trim().length() > 0) {
					rateBadRatingButton.getBackground().setAlpha(255);
					rateBadRatingButton.setEnabled(true);
				} else {
					rateBadRatingButton.getBackground().setAlpha(
							SEND_BUTTON_DISABLED_ALPHA_VALUE);
					rateBadRatingButton.setEnabled(false);
				}
			}

		});
		// send button for the feedback comment, disabled until text is entered
		rateBadRatingButton.getBackground().setAlpha(
				SEND_BUTTON_DISABLED_ALPHA_VALUE);
		rateBadRatingButton.setEnabled(false);

		rateBadRatingButton.setOnTouchListener(new ButtonOnActionTouchListener() {
			
			@Override
			public void onRelease(View itemView, MotionEvent event) {
				super.onRelease(itemView, event);
				// The request runs off the UI thread, its result is discarded and failures are
				// only printed. The URL carries the one-based rating, and the comment goes as the
				// body, which makes getString send a POST.
				new Thread() {

					public void run() {
						try {
							RESTClient.getString(FunNetworks.getRateUrl(
									FunNetworks.getUseApps2(getContext()),
									selectedStarIndex + 1), rateBadRatingEditText
									.getText().toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}.start();
				Util.hideSoftKeyboard(getContext(), rateBadRatingEditText);
				
				//logging analytics event
				Analytics.logEvent("Rate2CommentScr", "action", "sent");

				dialog.dismiss();
			}
			
		});
		initialised = true;
	}

	private void selectStars(int starIndex) {
		selectedStarIndex = starIndex;
		rateButton.setVisibility(View.VISIBLE);

		for (int i = 0; i < stars.length; i++) {

			// Lights every star up to and including the touched one; index 2 selects stars 0 to 2
			// and clears 3 and 4.
			stars[i].setSelected(i <= starIndex);
		}

	}

	private void onRateButtonPressed() {
		rateMainLayout.setVisibility(View.GONE);
		// Converts to one-based before comparing: with the default 4, indexes 3 and 4 lead to the
		// store screen and 0 to 2 lead to the comment form.
		if (selectedStarIndex + 1 >= minimumStarsForGPlay) {
			rateGoodRatingLayout.setVisibility(View.VISIBLE);
			currentScreen = "Rate2StoreScr";
		} else {
			rateBadRatingLayout.setVisibility(View.VISIBLE);
			currentScreen = "Rate2CommentScr";
		}

		// Stores a fixed count and the rated flag, so the counter reflects a finished rating
		// rather than the number of views.
		int rateDialogDisplayedCount = debugMode ? 9999 : 3;
		
		SharedPreferences.Editor edit = settings.edit();
		edit.putInt("rateDialogDisplayedCount", rateDialogDisplayedCount);
		edit.putBoolean("rateDialogRated", true);
		edit.commit();
		
		//logging analytics event
		Analytics.logEvent("Rate2RatingScr", "action", "rate", "Rate2RatingScr", selectedStarIndex + 1);
	}

	/**
	 * Opens the stored rateAppUrl with an ACTION_VIEW intent; getStoreUrl returns null if that
	 * preference was never saved.
	 */
	private void rateOnMarket() {
		Uri marketUri = Uri.parse(getStoreUrl());
		Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
		getContext().startActivity(marketIntent);

		//logging analytics event
		Analytics.logEvent("Rate2StoreScr", "action", "rate");
	}

	public String getStoreUrl() {
		return Util.getGridSharedPreferences(getContext()).getString("rateAppUrl", null);
	}

	public boolean isInitialised() {
		return initialised;
	}

	public void setMinimumStarsForGPlay(int minimumStarsForGPlay) {
		this.minimumStarsForGPlay = minimumStarsForGPlay;
	}

	/**
	 * Parses a color string such as "#RRGGBB" and applies it to four text views. Any exception,
	 * including a bad string or a missing view, is logged and turns the result to false; views
	 * coloured before the failure keep their new colour.
	 */
	public boolean setTextColor(String colorRGB) {
		boolean success = true;
		try {
			int color = Color.parseColor(colorRGB);
			int[] viewIds = new int[] { R.id.rateDialogTitle,
					R.id.rateBadRatingTitleText,
					R.id.rateGoodRatingOnMarketText,
					R.id.rateGoodRatingOnMarketTitleText };
			for (int id : viewIds) {
				TextView textView = (TextView) findViewById(id);
				textView.setTextColor(color);
			}
		} catch (Exception e) {
			Logger.error(TAG, "", e); 
			success = false;
		}
		return success;
	}
	
}
