package com.lansavik.module.applock.ui.activity;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.lansavik.general.helper.DisplayHelper;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.intruder.IntruderDb;
import com.lansavik.module.applock.intruder.IntruderRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An intruder photo is previewed and deleted from its preview: row and file go, the list is told. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntruderPreviewActivityTest {

    @Test
    public void previewDeletesTheRecord() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DisplayHelper.init(app);
        File photo = new File(app.getFilesDir(), "intruder.jpg");
        assertTrue(photo.createNewFile());
        ContentValues row = new ContentValues();
        row.put("pkg_name", "com.example.mail");
        row.put("path", photo.getPath());
        row.put("date", 1000L);
        long id = IntruderDb.getInstance(app).insert2(row);
        IntruderRecord record = IntruderRecord.loadAll(app).get(0);
        assertEquals(id, record.getId());

        Intent intent = new Intent(app, IntruderPreviewActivity.class).putExtra("intruder", record);
        IntruderPreviewActivity preview = Robolectric.buildActivity(IntruderPreviewActivity.class, intent).setup().get();
        shadowOf(preview).clickMenuItem(R.id.action_delete_all);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        for (int i = 0; i < 200 && !preview.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, shadowOf(preview).getResultCode());
        assertFalse(photo.exists());
        assertTrue(IntruderRecord.loadAll(app).isEmpty());
    }
}
