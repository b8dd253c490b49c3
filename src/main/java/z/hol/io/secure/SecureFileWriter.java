package z.hol.io.secure;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Scrambles each byte by XOR with a position-dependent key; SecureFileReader undoes it. */
public class SecureFileWriter extends FilterOutputStream {
    private long position;

    public SecureFileWriter(OutputStream out) {
        super(out);
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b ^ SecureFileReader.key(position++));
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        byte[] buf = new byte[len];
        for (int i = 0; i < len; i++) buf[i] = (byte) (b[off + i] ^ SecureFileReader.key(position++));
        out.write(buf, 0, len);
    }
}
