/* Stand-in for ExoPlayer 2's Timeline: here one window of a known duration. */
package com.google.android.exoplayer2;

public class Timeline {
	public static final Timeline EMPTY = new Timeline(0, -1);

	private final int windowCount;
	private final long durationMs;

	public Timeline(int windowCount, long durationMs) {
		this.windowCount = windowCount;
		this.durationMs = durationMs;
	}

	public int getWindowCount() {
		return windowCount;
	}

	public long getDurationMs() {
		return durationMs;
	}
}
