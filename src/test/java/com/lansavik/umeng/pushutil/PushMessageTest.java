package com.lansavik.umeng.pushutil;

import android.app.Application;
import android.content.Intent;

import com.lansavik.onelocker.events.StartPageHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push service's message handling, with the start-page handler attached as the app does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushMessageTest {

    private static Intent push(String body) {
        return new Intent().putExtra("body", body);
    }

    @Test
    public void startPagePushOpensThatPage() {
        Application app = RuntimeEnvironment.getApplication();
        new StartPageHandler(app).attach(app);
        MyPushIntentService service = new MyPushIntentService();

        service.onMessage(app, push("{\"display_type\":\"custom\",\"body\":{},\"extra\":{\"other\":\"x\"}}"));
        service.onMessage(app, push("not json"));
        assertNull(shadowOf(app).getNextStartedActivity());

        service.onMessage(app, push("{\"display_type\":\"custom\",\"body\":{},\"extra\":{\"start_page\":\"vault\"}}"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.lansavik.onelocker.ui.activity.SplashActivity", started.getComponent().getClassName());
        assertEquals("vault", started.getStringExtra("page_key"));
    }

    @Test
    public void feedbackPushTellsTheConversation() {
        Application app = RuntimeEnvironment.getApplication();
        new MyPushIntentService().onMessage(app,
                push("{\"display_type\":\"custom\",\"body\":{},\"extra\":{\"feedback_id\":\"7\"}}"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertTrue(!sent.isEmpty() && "feed_back_reply".equals(sent.get(sent.size() - 1).getAction()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
