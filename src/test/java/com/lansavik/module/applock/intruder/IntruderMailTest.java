package com.lansavik.module.applock.intruder;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.lansavik.module.account.AppFlagsPrefs;
import com.lansavik.module.account.LockModePrefs;
import com.lansavik.module.account.PrefsInitializer;
import com.lansavik.module.applock.lock.LockManager;
import com.lansavik.module.applock.service.HookService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/** A waiting intruder photo mail goes out when the network comes back, not when it is lost. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntruderMailTest {

    @Test
    public void waitingPhotoGoesOutWhenTheNetworkReturns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApiServer server = ApiServer.serve(new File("stubs/data"));
        try {
            PrefsInitializer.initAll(app);
            LockManager.instance = null;
            Robolectric.setupService(HookService.class);
            File photo = new File(app.getFilesDir(), "intruder.jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) { out.write(new byte[64]); }
            LockModePrefs.getInstance().setSendIntruder(true);
            LockModePrefs.getInstance().setSafeEmail("owner@example.org");
            AppFlagsPrefs.getInstance().setIntruderLastRecord(photo.getPath());
            AppFlagsPrefs.getInstance().setIntruderSending(true);

            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
            waitForReports(server, 1);
            assertEquals(0, server.getIntruderReports().size());
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
            waitForReports(server, 1);
            assertEquals("owner@example.org", server.getIntruderReports().get(0).get("email"));
        } finally {
            LockManager.instance.onStop();
            server.stopServing();
        }
    }

    private static void waitForReports(ApiServer server, int count) throws InterruptedException {
        for (int i = 0; i < 100 && server.getIntruderReports().size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}
