package com.lansavik.module.lockscreen.core;

import android.app.Application;

import com.lansavik.module.lockscreen.bean.element.LockElement;
import com.lansavik.module.lockscreen.bean.element.LockShortcut;
import com.lansavik.module.lockscreen.bean.element.LockTime$HourDecade;
import com.lansavik.module.lockscreen.bean.element.LockTime$TimeUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockThemeLoaderTest {

    /** The shipped theme: groups resolve by name, dp become px, -1 is the screen, layers sort. */
    @Test
    public void defaultThemeParses() throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets()
                .open("lockscreen/default/config/screen_elements.xml")) {
            List<LockElement> elements = LockThemeLoader.parse(in, 2f, 720, 1280);
            LockElement first = elements.get(0);
            assertEquals(720, first.getWidth());
            assertEquals(1280, first.getHeight());
            LockElement hour = null;
            LockShortcut camera = null;
            for (int i = 0; i < elements.size(); i++) {
                LockElement e = elements.get(i);
                if (i > 0) {
                    assertTrue(elements.get(i - 1).getLayer() <= e.getLayer());
                }
                if (e instanceof LockTime$HourDecade) {
                    hour = e;
                }
                if (e instanceof LockShortcut && "camera".equals(((LockShortcut) e).getSpecialId())) {
                    camera = (LockShortcut) e;
                }
            }
            assertEquals(168, hour.getCoordX());
            assertEquals(120, hour.getHeight());
            assertEquals(4 | 8, camera.getGravity());
            assertEquals(-240, camera.getSwipeHeight());
            assertEquals(3, camera.getTouchMode());
        }
    }

    @Test(expected = XmlPullParserException.class)
    public void unknownGroupMemberIsRejected() throws Exception {
        LockThemeLoader.parse(new ByteArrayInputStream("<s><LockTime name=\"Seconds\"/></s>".getBytes()), 1f, 1, 1);
    }

    @Test
    public void gravityNamesAndBits() {
        assertEquals(0x10 | 8, LockThemeLoader.gravity("bottom|center_horizontal"));
        assertEquals(0x24, LockThemeLoader.gravity("0x20|right"));
        assertEquals(0, LockThemeLoader.gravity(null));
    }

    /** Clock digits: {units, tens} of the value within 0..99. */
    @Test
    public void timeDigits() {
        assertArrayEquals(new int[]{7, 4}, LockTime$TimeUpdater.splitDigits(47));
        assertArrayEquals(new int[]{2, 1}, LockTime$TimeUpdater.splitDigits(12));
        assertArrayEquals(new int[]{3, 2}, LockTime$TimeUpdater.splitDigits(123));
    }
}
