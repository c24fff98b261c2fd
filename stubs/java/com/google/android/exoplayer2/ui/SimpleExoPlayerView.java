/*
 * Stand-in for ExoPlayer 2's SimpleExoPlayerView: a black video frame that shows the player's state
 * as plain text, since the stand-in player draws no pictures.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Has no playback controls, unlike ExoPlayer's view, which shows a control bar over the video by
 * default.
 */
public class SimpleExoPlayerView extends FrameLayout {

	private final AspectRatioFrameLayout contentFrame;
	private final TextView stateText;
	private SimpleExoPlayer player;

	private final Player.EventListener stateListener = new Player.EventListener() {
		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			switch (playbackState) {
				case Player.STATE_BUFFERING:
					stateText.setText("Loading…");
					break;
				case Player.STATE_READY:
					stateText.setText(playWhenReady ? "Playing" : "Paused");
					break;
				case Player.STATE_ENDED:
					stateText.setText("Ended");
					break;
				default:
					stateText.setText("");
					break;
			}
		}

		@Override
		public void onPlayerError(ExoPlaybackException error) {
			stateText.setText("Cannot play this video");
		}

		@Override
		public void onTimelineChanged(Timeline timeline, Object manifest) {
		}

		@Override
		public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
		}

		@Override
		public void onLoadingChanged(boolean isLoading) {
		}

		@Override
		public void onRepeatModeChanged(int repeatMode) {
		}

		@Override
		public void onPositionDiscontinuity() {
		}

		@Override
		public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
		}
	};

	public SimpleExoPlayerView(Context context) {
		this(context, null);
	}

	public SimpleExoPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		contentFrame = new AspectRatioFrameLayout(context);
		addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		stateText = new TextView(context);
		stateText.setTextColor(Color.WHITE);
		stateText.setGravity(Gravity.CENTER);
		contentFrame.addView(stateText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setResizeMode(int resizeMode) {
		contentFrame.setResizeMode(resizeMode);
	}

	public void setPlayer(SimpleExoPlayer player) {
		if (this.player == player) {
			return;
		}
		if (this.player != null) {
			this.player.removeListener(stateListener);
		}
		// Only the state listener moves between players, whereas ExoPlayer's view also hands its
		// video surface and controls to the new player.
		this.player = player;
		if (player != null) {
			player.addListener(stateListener);
		}
	}
}
