package z.hol.net.download.util;

/** Percent of a download, 0..100; 0 while the total is unknown. */
public class ProgressUtils {
    public static int percent(long done, long total) {
        if (total <= 0 || done <= 0) {
            return 0;
        }
        return done >= total ? 100 : (int) (done * 100 / total);
    }
}
