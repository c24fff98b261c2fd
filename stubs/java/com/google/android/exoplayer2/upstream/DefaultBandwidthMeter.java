/* Stand-in for ExoPlayer 2's DefaultBandwidthMeter: estimates from the bytes its sources read. */
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<DataSource> {

	private long bytes;
	private long elapsedNs;

	@Override
	public synchronized long getBitrateEstimate() {
		// Lifetime average, unlike ExoPlayer's sliding percentile.
		return elapsedNs <= 0 ? NO_ESTIMATE : bytes * 8L * 1000000000L / elapsedNs;
	}

	@Override
	public synchronized void onTransferEnd(DataSource source, long bytesTransferred, long elapsedNanos) {
		bytes += bytesTransferred;
		elapsedNs += elapsedNanos;
	}
}
