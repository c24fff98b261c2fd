/* Stand-in for ExoPlayer 2's TrackSelectionArray: the stand-in selects no tracks. */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
	public static final TrackSelectionArray EMPTY = new TrackSelectionArray();

	public final int length = 0;
}
