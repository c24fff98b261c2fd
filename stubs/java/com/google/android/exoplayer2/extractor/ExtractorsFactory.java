/* Stand-in for ExoPlayer 2's ExtractorsFactory: reads what the player needs from a media stream. */
package com.google.android.exoplayer2.extractor;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public interface ExtractorsFactory {
	/** The duration in milliseconds of the opened source's media; IOException for an unknown format. */
	long extractDurationMs(DataSource source) throws IOException;
}
