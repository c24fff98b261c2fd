/* Stand-in for ExoPlayer 2's AdaptiveTrackSelection: plays at the bandwidth meter's estimate. */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public class AdaptiveTrackSelection implements TrackSelection {

	public static final class Factory implements TrackSelection.Factory {
		private final BandwidthMeter bandwidthMeter;

		public Factory(BandwidthMeter bandwidthMeter) {
			this.bandwidthMeter = bandwidthMeter;
		}

		@Override
		public TrackSelection createTrackSelection() {
			return new AdaptiveTrackSelection(bandwidthMeter);
		}
	}

	private final BandwidthMeter bandwidthMeter;

	AdaptiveTrackSelection(BandwidthMeter bandwidthMeter) {
		this.bandwidthMeter = bandwidthMeter;
	}

	@Override
	public long getSelectedBitrate() {
		// The raw estimate; ExoPlayer's version picks a track fitting a fraction of it.
		return bandwidthMeter.getBitrateEstimate();
	}
}
