package com.lansavik.module.applock.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.lansavik.module.applock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The privacy and agreement pages open in the app's web screen, and its empty view reloads them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyWebActivityTest {

    @Test
    public void launchLoadsThePageAndTheEmptyViewReloadsIt() {
        Application app = RuntimeEnvironment.getApplication();
        String page = "file:///android_asset/web/privacy.html";
        MyWebActivity.launch(app, page, "Privacy", true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MyWebActivity.class.getName(), intent.getComponent().getClassName());

        MyWebActivity web = Robolectric.buildActivity(MyWebActivity.class, intent).setup().get();
        WebView view = web.findViewById(com.lansavik.majorui.R.id.webview);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
        assertEquals("Privacy", web.getTitle().toString());

        view.loadUrl("about:blank");
        web.findViewById(R.id.root_tip).performClick();
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
    }
}
