package com.velbenix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import z.hol.download.core.app.AppDownloadManager;
import z.hol.download.core.app.AppDownloadTask;

/**
 * What the recommend and download job tests share: a download manager with no task left from an
 * earlier test, and waiting on the main looper.
 */
public final class RecommendTestSupport {
    private RecommendTestSupport() {
    }

    public static AppDownloadManager emptyDownloads(Context context) {
        AppDownloadManager manager = AppDownloadManager.getInstance(context);
        for (AppDownloadTask t : manager.getTasks().toArray(new AppDownloadTask[0])) {
            manager.deleteTask(t.getId());
        }
        return manager;
    }

    /** Runs the main looper until done holds (about six seconds at most), then idles it. */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
