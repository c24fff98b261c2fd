/*
 * Stand-in for ExoPlayer 2's DefaultDataSourceFactory: makes sources that read app assets
 * (asset:///name) and local files (file:// or a plain path). The user agent is kept for network
 * sources, which the stand-in does not have.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Unlike ExoPlayer, open returns -1 even for files and assets, whose length ExoPlayer's sources
 * report, and the listener is told only onTransferEnd, once per opened source, at close.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {

	private final Context context;
	private final String userAgent;
	private final TransferListener<? super DataSource> listener;

	public DefaultDataSourceFactory(Context context, String userAgent, TransferListener<? super DataSource> listener) {
		this.context = context.getApplicationContext();
		this.userAgent = userAgent;
		this.listener = listener;
	}

	@Override
	public DataSource createDataSource() {
		return new DataSource() {
			private InputStream in;
			private long bytes;
			private long openedAt;

			@Override
			public long open(Uri uri) throws IOException {
				String scheme = uri.getScheme();
				openedAt = SystemClock.elapsedRealtimeNanos();
				if ("asset".equals(scheme)) {
					String path = uri.getPath().startsWith("/") ? uri.getPath().substring(1) : uri.getPath();
					in = context.getAssets().open(path);
					return -1;
				}
				if (scheme == null || "file".equals(scheme)) {
					in = new FileInputStream(uri.getPath());
					return -1;
				}
				throw new FileNotFoundException("Unsupported scheme: " + uri);
			}

			@Override
			public int read(byte[] buffer, int offset, int length) throws IOException {
				int read = in.read(buffer, offset, length);
				if (read > 0) {
					bytes += read;
				}
				return read;
			}

			@Override
			public void close() throws IOException {
				if (in != null) {
					in.close();
					in = null;
					if (listener != null) {
						listener.onTransferEnd(this, bytes, SystemClock.elapsedRealtimeNanos() - openedAt);
					}
				}
			}
		};
	}
}
