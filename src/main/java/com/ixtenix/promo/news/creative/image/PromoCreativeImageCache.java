package com.ixtenix.promo.news.creative.image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The file that holds one creative image on the device. A file found from an earlier run counts
 * as cached, so the image is not downloaded again.
 */
public class PromoCreativeImageCache {

    private final String url;
    private final File file;

    public PromoCreativeImageCache(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCached() {
        // A zero-length file does not count as cached.
        return file.isFile() && file.length() > 0;
    }

    /** The cached file's path, or null while the image isn't cached. */
    public String getFilePath() {
        return isCached() ? file.getAbsolutePath() : null;
    }

    public byte[] read() throws IOException {
        // readAll closes the stream.
        return readAll(new FileInputStream(file));
    }

    /** Downloads into a temporary file first, so a failed download never leaves a broken cache. */
    public void download() throws IOException {
        // The temporary file sits next to the target, so the rename stays within one folder.
        File tmp = new File(file.getPath() + ".tmp");
        // Needed for the first download. A failed mkdirs shows up as an IOException when the
        // temporary file is opened.
        file.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 10 s to connect and 20 s between reads, given in milliseconds.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            // Only 200 counts; any other code fails the download and leaves the cache as it was.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            // The whole body is held in memory before it is written.
            byte[] data = readAll(connection.getInputStream());
            OutputStream out = new FileOutputStream(tmp);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            // The cache file appears only once it is complete.
            if (!tmp.renameTo(file)) {
                throw new IOException("Can't store " + file);
            }
        } finally {
            connection.disconnect();
            // After a successful rename the temporary file is gone and this does nothing; after a
            // failure it removes the partial file.
            tmp.delete();
        }
    }

    /**
     * Closes the stream whether reading succeeds or fails.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
