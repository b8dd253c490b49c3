package com.lansavik.module.applock.intruder;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.hardware.Camera;

import com.lansavik.module.applock.setting.LockPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

/** The intruder photo is taken once, at exactly the chosen number of wrong tries, and only with the alert on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraHelper2Test {

    @Test
    public void photoOnlyAtTheChosenWrongTry() {
        Application app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        LockPreferences prefs = LockPreferences.getInstance(app);
        prefs.putPreference("lock_setting.errorTime", 3); // the fourth choice: 5 tries
        prefs.putPreference("lock_setting.intruder", false);
        final List<String> taken = new ArrayList<>();
        CameraHelper2.PhotoCallback callback = new CameraHelper2.PhotoCallback() {
            public void onPhotoSuccess(String path) { taken.add(path); }
            public void onPhotoFail(int errorType) { taken.add("fail " + errorType); }
        };
        CameraHelper2 camera = new CameraHelper2(app);
        camera.maybeTakePicture(1, "com.example.mail", 5, callback); // alert off
        prefs.putPreference("lock_setting.intruder", true);
        for (int tries = 4; tries <= 6; tries++) camera.maybeTakePicture(1, "com.example.mail", tries, callback);
        assertEquals(1, taken.size());
        assertEquals(taken.get(0), IntruderRecord.loadAll(app).get(0).getPath());
    }
}
