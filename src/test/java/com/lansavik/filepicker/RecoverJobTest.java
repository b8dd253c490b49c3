package com.lansavik.filepicker;

import static com.lansavik.filepicker.VaultFixture.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.view.View;

import com.lansavik.filepicker.activity.image.FindImagesActivity;
import com.lansavik.filepicker.database.FileDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** After a reinstall the scan finds hidden photos the table lacks (depth up to 4, dot folders skipped). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecoverJobTest {

    @Test
    public void scanAddsHiddenPhotosTheTableLacks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        mediaStore();
        File known = file("DCIM/a", ".k.jpg.mxloc", bytes(10));
        FileDatabaseHelper.addFile(app, 1, known.getAbsolutePath());
        File lost = file("DCIM/a", ".l.jpg.mxloc", bytes(10));
        File deep = file("1/2/3/4", ".d.png.lok", bytes(10));
        file("1/2/3/4/5", ".too.jpg.mxloc", bytes(10));
        file(".thumbs", ".t.jpg.mxloc", bytes(10));
        file("DCIM/a", ".v.mp4.lok", bytes(10));

        final FindImagesActivity find = Robolectric.buildActivity(FindImagesActivity.class).setup().get();
        find.findViewById(R.id.button).performClick();
        until(() -> find.findViewById(R.id.scaning_done).getVisibility() == View.VISIBLE);

        assertEquals(3, FileDatabaseHelper.queryPaths(app, 1).size());
        assertTrue(FileDatabaseHelper.queryPaths(app, 1).contains(lost.getAbsolutePath()));
        assertTrue(FileDatabaseHelper.queryPaths(app, 1).contains(deep.getAbsolutePath()));
    }
}
