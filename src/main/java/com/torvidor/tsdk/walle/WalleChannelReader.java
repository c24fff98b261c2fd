package com.torvidor.tsdk.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Reads the channel id that the packager wrote into the APK Signing Block (the Walle scheme: a
 * JSON value with a "channel" key under block id 0x71777777). Null when the APK carries none.
 */
public class WalleChannelReader {

    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final long SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

    public static String getChannel(Context context) {
        try {
            String apk = context.getApplicationInfo().sourceDir;
            if (apk == null || !new File(apk).isFile()) {
                return null;
            }
            String json = readChannelBlock(new File(apk));
            return json == null ? null : new JSONObject(json).optString("channel", null);
        } catch (Exception e) {
            // An unreadable APK or malformed JSON reads as no channel, never as an exception.
            return null;
        }
    }

    private static String readChannelBlock(File apk) throws IOException {
        RandomAccessFile file = new RandomAccessFile(apk, "r");
        try {
            long length = file.length();
            if (length < EOCD_MIN_SIZE) {
                return null;
            }
            // the End of Central Directory record, searched back over a possible archive comment
            long eocd = -1;
            // The record is at least 22 bytes and its comment at most 0xffff, so only the last 22
            // + 65535 bytes are searched, from the end back; a 100-byte file is searched from 78
            // down to 0.
            for (long pos = length - EOCD_MIN_SIZE; pos >= Math.max(0, length - EOCD_MIN_SIZE - 0xffff); pos--) {
                file.seek(pos);
                // ZIP fields are little-endian and readInt is big-endian, hence reverseBytes.
                if (Integer.reverseBytes(file.readInt()) == EOCD_SIGNATURE) {
                    eocd = pos;
                    break;
                }
            }
            if (eocd < 0) {
                return null;
            }
            // Offset 16 of the record holds where the central directory starts: unsigned 32-bit,
            // hence the mask.
            file.seek(eocd + 16);
            long centralDir = Integer.reverseBytes(file.readInt()) & 0xffffffffL;
            // The block needs room for its 8-byte leading size and 24-byte footer before the
            // central directory.
            if (centralDir < 32) {
                return null;
            }
            // the block's footer: size (8 bytes) and magic (16 bytes) just before the central directory
            ByteBuffer footer = read(file, centralDir - 24, 24);
            long blockSize = footer.getLong();
            // A blockSize of at most centralDir - 8 keeps the block's start, 8 bytes before it,
            // inside the file.
            if (footer.getLong() != SIG_BLOCK_MAGIC_LO || footer.getLong() != SIG_BLOCK_MAGIC_HI
                    || blockSize < 24 || blockSize > centralDir - 8) {
                return null;
            }
            // the ID-value pairs between the leading size field and the footer
            ByteBuffer pairs = read(file, centralDir - blockSize, (int) (blockSize - 24));
            // 12 bytes: an 8-byte length and a 4-byte id. The length counts the id and the value
            // but not itself.
            while (pairs.remaining() >= 12) {
                long pairLength = pairs.getLong();
                // A length under 4 or past the end means a damaged block; stop rather than read
                // past it.
                if (pairLength < 4 || pairLength > pairs.remaining()) {
                    return null;
                }
                int id = pairs.getInt();
                byte[] value = new byte[(int) (pairLength - 4)];
                pairs.get(value);
                if (id == CHANNEL_BLOCK_ID) {
                    // The first pair with the channel id wins; pairs with other ids are skipped.
                    return new String(value, Charset.forName("UTF-8"));
                }
            }
            return null;
        } finally {
            file.close();
        }
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        // Little-endian, as are all fields of the ZIP and the signing block.
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
