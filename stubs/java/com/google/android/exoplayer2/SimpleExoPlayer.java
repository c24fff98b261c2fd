/*
 * Stand-in for ExoPlayer 2's SimpleExoPlayer. Nothing is decoded or drawn: prepare loads the source
 * on a loader thread (buffering), then the player is ready and, when playing, its clock runs to the
 * media's duration (in real time, on a timer thread) and it ends. A source that cannot be loaded gives onPlayerError. Events reach the
 * listeners on the main thread, as the player raises them.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class SimpleExoPlayer implements Player {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();
	/**
	 * Kept but never asked for a selection, whereas ExoPlayer's player uses its TrackSelector to
	 * choose the tracks it plays.
	 */
	private final TrackSelector trackSelector;
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "ExoPlayerStandIn:Clock");
			thread.setDaemon(true);
			return thread;
		}
	});
	private final Runnable endOfMedia = new Runnable() {
		@Override
		public void run() {
			if (playingSince >= 0) {
				positionMs = durationMs;
				playingSince = -1;
				setState(STATE_ENDED);
			}
		}
	};
	private ScheduledFuture<?> pendingEnd;

	private int state = STATE_IDLE;
	private boolean playWhenReady;
	private long durationMs = -1;
	private long positionMs;
	/** System.nanoTime() when the clock last started, -1 while it stands. */
	private long playingSince = -1;
	/** Counts prepares and stops, so a load finishing after either is dropped. */
	private int generation;
	private boolean released;

	SimpleExoPlayer(Context context, TrackSelector trackSelector) {
		this.trackSelector = trackSelector;
	}

	public void addListener(EventListener listener) {
		listeners.add(listener);
	}

	public void removeListener(EventListener listener) {
		listeners.remove(listener);
	}

	public void setPlayWhenReady(boolean playWhenReady) {
		if (this.playWhenReady == playWhenReady) {
			return;
		}
		if (playWhenReady) {
			this.playWhenReady = true;
			startClock();
		} else {
			stopClock();
			this.playWhenReady = false;
		}
		for (EventListener listener : listeners) {
			listener.onPlayerStateChanged(this.playWhenReady, state);
		}
	}

	public void seekTo(long positionMs) {
		stopClock();
		this.positionMs = durationMs >= 0 ? Math.min(Math.max(positionMs, 0), durationMs) : Math.max(positionMs, 0);
		if (state == STATE_ENDED && this.positionMs < durationMs) {
			state = STATE_READY;
		}
		startClock();
		for (EventListener listener : listeners) {
			listener.onPositionDiscontinuity();
		}
	}

	public long getCurrentPosition() {
		if (playingSince < 0) {
			return positionMs;
		}
		long position = positionMs + (System.nanoTime() - playingSince) / 1000000L;
		return durationMs >= 0 ? Math.min(position, durationMs) : position;
	}

	public void prepare(final MediaSource mediaSource) {
		if (released) {
			throw new IllegalStateException("Player is released");
		}
		final int preparing = ++generation;
		setState(STATE_BUFFERING);
		for (EventListener listener : listeners) {
			listener.onLoadingChanged(true);
		}
		Thread loader = new Thread("ExoPlayerStandIn:Loader") {
			@Override
			public void run() {
				long duration = -1;
				IOException failure = null;
				try {
					duration = mediaSource.load();
				} catch (IOException e) {
					failure = e;
				}
				final long loadedDuration = duration;
				final IOException loadFailure = failure;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (preparing == generation) {
							onLoaded(loadedDuration, loadFailure);
						}
					}
				});
			}
		};
		loader.setDaemon(true);
		loader.start();
	}

	private void onLoaded(long duration, IOException failure) {
		for (EventListener listener : listeners) {
			listener.onLoadingChanged(false);
		}
		if (failure != null) {
			// The state falls back to IDLE without an onPlayerStateChanged call, whereas ExoPlayer
			// also reports the IDLE state after a playback error.
			state = STATE_IDLE;
			ExoPlaybackException error = ExoPlaybackException.createForSource(failure);
			for (EventListener listener : listeners) {
				listener.onPlayerError(error);
			}
			return;
		}
		durationMs = duration;
		// The position is kept across prepares and only clamped to the new duration, whereas
		// ExoPlayer's prepare(MediaSource) starts again from the beginning.
		positionMs = Math.min(positionMs, durationMs);
		for (EventListener listener : listeners) {
			listener.onTimelineChanged(new Timeline(), null);
			listener.onTracksChanged(TrackGroupArray.EMPTY, TrackSelectionArray.EMPTY);
		}
		setState(STATE_READY);
		startClock();
	}

	public void stop() {
		generation++;
		stopClock();
		if (state != STATE_IDLE) {
			setState(STATE_IDLE);
		}
	}

	public void release() {
		stop();
		listeners.clear();
		timer.shutdownNow();
		released = true;
	}

	private void startClock() {
		if (playWhenReady && state == STATE_READY && playingSince < 0) {
			playingSince = System.nanoTime();
			pendingEnd = timer.schedule(new Runnable() {
				@Override
				public void run() {
					handler.post(endOfMedia);
				}
			}, Math.max(0, durationMs - positionMs), TimeUnit.MILLISECONDS);
		}
	}

	private void stopClock() {
		if (playingSince >= 0) {
			positionMs = getCurrentPosition();
			playingSince = -1;
		}
		if (pendingEnd != null) {
			pendingEnd.cancel(false);
			pendingEnd = null;
		}
		handler.removeCallbacks(endOfMedia);
	}

	private void setState(int newState) {
		state = newState;
		for (EventListener listener : listeners) {
			listener.onPlayerStateChanged(playWhenReady, state);
		}
	}
}
