package com.lansavik.onelocker;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The build's resources load, and the hand-written R classes' ids point at them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void handWrittenIdsResolve() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.loading_empty), app.getString(z.hol.loadingstate.R.string.loading_empty));
        View loading = LayoutInflater.from(app).inflate(z.hol.loadingstate.R.layout.ls__inc_loading, null);
        assertNotNull(loading.findViewById(android.R.id.progress));
        assertEquals("umeng_fb_send", app.getResources().getResourceEntryName(com.lansavik.umeng.R.string.umeng_fb_send));
    }
}
