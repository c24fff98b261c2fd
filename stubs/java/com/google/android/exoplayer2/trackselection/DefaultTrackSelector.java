/* Stand-in for ExoPlayer 2's DefaultTrackSelector: the selection its factory makes. */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
	private final TrackSelection.Factory factory;

	public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
		this.factory = adaptiveTrackSelectionFactory;
	}

	@Override
	public TrackSelection selectTracks() {
		return factory.createTrackSelection();
	}
}
