/*
 * Stand-in for ExoPlayer 2's ExtractorMediaSource: media read from a URI by a data source and an
 * extractor. A load error also goes to the optional event listener, on the optional handler.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class ExtractorMediaSource implements MediaSource {

	public interface EventListener {
		void onLoadError(IOException error);
	}

	private final Uri uri;
	private final DataSource.Factory dataSourceFactory;
	private final ExtractorsFactory extractorsFactory;
	private final Handler eventHandler;
	private final EventListener eventListener;

	public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
			Handler eventHandler, EventListener eventListener) {
		this.uri = uri;
		this.dataSourceFactory = dataSourceFactory;
		this.extractorsFactory = extractorsFactory;
		this.eventHandler = eventHandler;
		this.eventListener = eventListener;
	}

	@Override
	public long load() throws IOException {
		// Only one attempt here; ExoPlayer retries a failed load before reporting the error.
		DataSource source = dataSourceFactory.createDataSource();
		try {
			source.open(uri);
			return extractorsFactory.extractDurationMs(source);
		} catch (final IOException e) {
			if (eventHandler != null && eventListener != null) {
				eventHandler.post(new Runnable() {
					@Override
					public void run() {
						eventListener.onLoadError(e);
					}
				});
			}
			throw e;
		} finally {
			source.close();
		}
	}
}
