/* Stand-in for ExoPlayer 2's DataSource: reads the bytes of one URI. */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

	interface Factory {
		DataSource createDataSource();
	}

	/** Opens the URI; returns its length in bytes, or -1 when unknown. */
	long open(Uri uri) throws IOException;

	/** Reads up to length bytes; -1 at the end. */
	int read(byte[] buffer, int offset, int length) throws IOException;

	void close() throws IOException;
}
