package z.hol.data.stream;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Pass-through wrapper of the output stream a cache file is written through. */
public class WrapOutputStream extends FilterOutputStream {
    public WrapOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }
}
