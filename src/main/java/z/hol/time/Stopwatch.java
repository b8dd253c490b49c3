package z.hol.time;

import android.os.SystemClock;

/** getElapsed() is the time in ms from start() to the last mark(). */
public class Stopwatch {
    private long startTime;
    private long markTime;

    public void start() {
        startTime = SystemClock.elapsedRealtime();
        markTime = startTime;
    }

    public void mark() {
        markTime = SystemClock.elapsedRealtime();
    }

    public long getElapsed() {
        return markTime - startTime;
    }
}
