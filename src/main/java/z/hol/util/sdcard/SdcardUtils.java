package z.hol.util.sdcard;

import android.os.Environment;

public class SdcardUtils {
    public static String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
