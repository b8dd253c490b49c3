// Stand-in for the Mobvista SDK's request signing helper (com.mobvista.msdk.config.system.SignUtil).
package com.mobvista.msdk.config.system;

import java.nio.charset.StandardCharsets;

public class SignUtil {
    /** The MD5 of the text's UTF-8 bytes, as lower-case hex. */
    public static String getLowerMd5(String text) {
        return MD5Util.hex(MD5Util.digest().digest(text.getBytes(StandardCharsets.UTF_8)));
    }
}
