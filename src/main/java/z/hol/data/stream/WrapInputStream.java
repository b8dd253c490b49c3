package z.hol.data.stream;

import java.io.FilterInputStream;
import java.io.InputStream;

/** Pass-through wrapper, so a cache file can be read without handing out the file stream itself. */
public class WrapInputStream extends FilterInputStream {
    public WrapInputStream(InputStream in) {
        super(in);
    }
}
