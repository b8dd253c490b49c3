package z.hol.utils.digest;

import java.io.InputStream;

public class Md5Utils {
    public static String getStreamMd5(InputStream in) {
        return HashUtils.getHash(in);
    }
}
