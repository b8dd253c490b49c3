package com.velbenix.download.util;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lornerex.data.model.AppInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import stubserver.ApiServer;
import z.hol.download.core.app.AppDownloadManager;
import z.hol.download.core.app.AppDownloadTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An app download from the stand-in server through DownloadFiles and the one AppDownloadManager:
 * the file name, completion, and the notification that opens the download manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadFilesTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer(0, new File("stubs/data"));
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadsToNamedFileAndNotifies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppInfo info = new AppInfo();
        info.setId(42);
        info.setPackageName("com.example.quicknotes");
        info.setVersion("1.0");
        info.setDownloadUrl(server.getBaseUrl() + "/files/apk/com.example.quicknotes.apk");
        AppDownloadManager manager = AppDownloadManager.getInstance(app);

        assertEquals(1, DownloadFiles.startDownload(info, manager));
        String path = DownloadFiles.buildFilePath(info);
        assertTrue(path, path.endsWith("/vendorapp/" + com.lansavik.baseui.util.ProductCode.productCode
                + "/app/com.example.quicknotes_1.0_42.apk"));
        AppDownloadTask task = manager.findTask(42, 1024);
        for (int i = 0; i < 500 && manager.getTaskState(task.getId()) != 3; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DownloadFiles.isCompleted(info, manager));
        assertEquals(new File("stubs/data/files/apk/com.example.quicknotes.apk").length(), new File(path).length());
        assertFalse(new File(path + ".zdt").exists());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.velbenix.download.DownloadManagerActivity", open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("fromNotify", 0));
    }
}
