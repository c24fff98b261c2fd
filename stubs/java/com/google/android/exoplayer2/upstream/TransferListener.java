/* Stand-in for ExoPlayer 2's TransferListener: told how much a source read, and how fast. */
package com.google.android.exoplayer2.upstream;

public interface TransferListener<S> {
	void onTransferEnd(S source, long bytesTransferred, long elapsedNanos);
}
