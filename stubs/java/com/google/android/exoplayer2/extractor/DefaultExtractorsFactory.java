/*
 * Stand-in for ExoPlayer 2's DefaultExtractorsFactory: knows MP4, whose duration it reads from the
 * movie header box (moov/mvhd). Nothing is decoded.
 */
package com.google.android.exoplayer2.extractor;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class DefaultExtractorsFactory implements ExtractorsFactory {

	@Override
	public long extractDurationMs(DataSource source) throws IOException {
		// Reads the whole stream into memory before parsing, whereas ExoPlayer's extractors read
		// it bit by bit.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = source.read(buffer, 0, buffer.length)) != -1) {
			out.write(buffer, 0, read);
		}
		ByteBuffer data = ByteBuffer.wrap(out.toByteArray());
		int moov = findBox(data, 0, data.limit(), "moov");
		int mvhd = moov < 0 ? -1 : findBox(data, moov + 8, moov + data.getInt(moov), "mvhd");
		if (mvhd < 0) {
			// A plain IOException here, whereas ExoPlayer throws UnrecognizedInputFormatException,
			// a subclass of IOException.
			throw new IOException("None of the available extractors could read the stream.");
		}
		int at = mvhd + 8;
		int version = data.get(at) & 0xff;
		long timescale;
		long duration;
		if (version == 1) {
			timescale = data.getInt(at + 20) & 0xffffffffL;
			duration = data.getLong(at + 24);
		} else {
			timescale = data.getInt(at + 12) & 0xffffffffL;
			duration = data.getInt(at + 16) & 0xffffffffL;
		}
		if (timescale == 0) {
			throw new IOException("Invalid movie header: timescale 0");
		}
		return duration * 1000 / timescale;
	}

	/** Offset of the first box of that type between from and to, or -1. */
	private static int findBox(ByteBuffer data, int from, int to, String type) {
		int at = from;
		while (at + 8 <= to && at + 8 <= data.limit()) {
			int size = data.getInt(at);
			String boxType = new String(new byte[] { data.get(at + 4), data.get(at + 5), data.get(at + 6), data.get(at + 7) });
			if (boxType.equals(type)) {
				return at;
			}
			if (size < 8) {
				return -1;
			}
			at += size;
		}
		return -1;
	}
}
