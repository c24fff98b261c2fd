/* Stand-in for ExoPlayer 2's MediaSource: media a player can prepare. */
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {
	/** Loads the media; returns its duration in milliseconds. */
	long load() throws IOException;
}
