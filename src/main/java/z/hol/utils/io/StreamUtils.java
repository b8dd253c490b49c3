package z.hol.utils.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Whole-stream text reads and writes; a null charset means UTF-8. */
public class StreamUtils {

    /** Reads the stream to its end (or to maxBytes when that is above 0) and closes it. */
    public static String readString(InputStream in, int maxBytes, String charset) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                if (maxBytes > 0 && out.size() >= maxBytes) break;
            }
            byte[] data = out.toByteArray();
            int len = maxBytes > 0 ? Math.min(maxBytes, data.length) : data.length;
            return new String(data, 0, len, charset != null ? charset : "UTF-8");
        } finally {
            in.close();
        }
    }

    public static String readFile(File file, int maxBytes, String charset) throws IOException {
        return readString(new FileInputStream(file), maxBytes, charset);
    }

    public static void writeString(String text, OutputStream out) throws IOException {
        out.write(text.getBytes("UTF-8"));
        out.flush();
    }
}
