/*
 * Decodes, while reading, a stream produced by the ciphers. It tracks the absolute offset of each
 * byte and XORs the matching offset-keyed value into the first and last 1024 bytes, or into all
 * bytes when the total size is at most 2048. The size passed in must be the true stream length,
 * since it fixes where the tail region starts.
 */
package com.lansavik.module.lockcommon.crypto;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ScrambledInputStream extends FilterInputStream {

    protected InputStream source;
    /**
     * position is the absolute offset of the next byte; p always equals position plus 2, the
     * shifted offset the key uses.
     */
    private long position = 0;
    private int p = 2;
    private final boolean small;
    private long totalLength;
    private long r;

    public ScrambledInputStream(InputStream stream, long size) {
        super(stream);
        source = stream;
        totalLength = size;
        // Matches the ciphers, which transform whole files only up to 2048 bytes.
        small = (totalLength <= 2048);

        // r is the first offset of the tail region; for example, 10000 bytes gives 8976.
        if (!small)
            r = (totalLength - 1024);
    }

    @Override
    public int read() throws IOException {

        int result = source.read();

        if (result == -1)
            return -1;

        if (small) {
            result = transformInt(result);
        } else if (position< 1024 || position>= r) {
            result = transformInt(result);
        }

        p++;
        position++;

        return result;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {

        // FilterInputStream forwards this to the source's bulk read, so the per-byte read override
        // above is not involved.
        int nums = super.read(buffer, offset, length);
        if (nums == -1)
            return -1;

        if (!small) {
            if (position >= 1024) {
                // Fast path for chunks lying wholly between head and tail. With r 8976, position
                // 2048 and 4096 bytes read, 2048 < 4880, so nothing is transformed and only the
                // counters advance.
                if (position < r - nums) {
                    position += nums;
                    p += nums;
                    return nums;
                }
            }
        }

        // Otherwise each byte is checked against the regions one by one, which handles chunks that
        // straddle a boundary.
        for (int i = offset; i < offset + nums; i++) {
            if (small) {
                buffer[i] = transformByte(buffer[i]);
            } else if (position< 1024 || position>= r) {
                buffer[i] = transformByte(buffer[i]);
            }

            p++;
            position++;
        }

        return nums;
    }

    @Override
    public synchronized void mark(int readlimit) {
        super.mark(readlimit);

    }

    @Override
    public boolean markSupported() {
        // Mark is reported unsupported; reset would not rewind position and p.
        return false;
    }

    @Override
    public synchronized void reset() throws IOException {
        super.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long skipped = super.skip(byteCount);

        // Skipped bytes still advance both counters, so later bytes get the right key.
        position += skipped;
        p += skipped;

        return skipped;
    }

    private int transformInt(int pos) {
        return pos ^ 0x73 ^ ((p * p * p >> 1) & 0xFF);
    }

    private byte transformByte(byte b) {
        return (byte)(b ^ 0x73 ^ (byte)((p * p * p >> 1) & 0xFF));
    }

    @Override
    public int available() throws IOException {
        return (source != null) ? source.available() : 0;
    }

}
