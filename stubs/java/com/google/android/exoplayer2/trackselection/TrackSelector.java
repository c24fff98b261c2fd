/* Stand-in for ExoPlayer 2's TrackSelector: picks the track selection a player plays. */
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
	public abstract TrackSelection selectTracks();
}
