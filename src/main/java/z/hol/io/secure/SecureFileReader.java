package z.hol.io.secure;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads what SecureFileWriter wrote. */
public class SecureFileReader extends FilterInputStream {
    private long position;

    public SecureFileReader(InputStream in) {
        super(in);
    }

    static int key(long position) {
        return (int) ((position * 31 + 0x5a) & 0xff);
    }

    @Override
    public int read() throws IOException {
        int b = in.read();
        return b < 0 ? b : (b ^ key(position++)) & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = in.read(b, off, len);
        for (int i = 0; i < n; i++) b[off + i] = (byte) (b[off + i] ^ key(position++));
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = in.skip(n);
        position += skipped;
        return skipped;
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
