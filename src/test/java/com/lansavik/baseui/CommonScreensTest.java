package com.lansavik.baseui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lansavik.baseui.app.CommonActivity;
import com.lansavik.baseui.view.SideBarLayout;
import com.lansavik.majorui.MajorCommonActivity;
import com.lansavik.majorui.MajorFragment;
import com.lansavik.module.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A fragment opened by class name in the common activities; the two web screens; the side bar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonScreensTest {

    public static class PlainFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return new TextView(inflater.getContext());
        }
    }

    public static class TitledFragment extends MajorFragment {
        @Override
        protected int getLayoutId() {
            return z.hol.loadingstate.R.layout.ls__inc_empty;
        }

        @Override
        protected void onLoadData() {
            setTitleText("Titled");
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sideBarTouchShowsItsLetter() {
        SideBarLayout layout = new SideBarLayout(app, null);
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(560, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 560);
        layout.findViewById(R.id.side_bar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
        TextView index = (TextView) layout.findViewById(R.id.side_index);
        assertEquals("X", index.getText().toString()); // 500 of 560 px is slot 25 of 28
        assertEquals(View.VISIBLE, index.getVisibility());
    }

    @Test
    public void commonActivityShowsFragmentUnderToolbar() {
        Intent intent = new Intent(app, CommonActivity.class)
                .putExtra("fragmentName", PlainFragment.class.getName())
                .putExtra("fragmentCategory", "Category");
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("main");
        assertTrue(fragment instanceof PlainFragment);
        assertSame(activity.findViewById(R.id.container), fragment.getView().getParent());
        assertEquals("Category", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());

        Activity noName = Robolectric.buildActivity(CommonActivity.class, new Intent(app, CommonActivity.class)).setup().get();
        assertTrue(noName.isFinishing());
    }

    @Test
    public void majorCommonActivityStartsFragmentByName() {
        MajorCommonActivity.start(app, TitledFragment.class.getName());
        Intent started = shadowOf(app).getNextStartedActivity();
        MajorCommonActivity activity = Robolectric.buildActivity(MajorCommonActivity.class, started).setup().get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("main");
        assertTrue(fragment instanceof TitledFragment);
        assertEquals(com.lansavik.majorui.R.id.container, ((View) fragment.getView().getParent()).getId());
        assertEquals("Titled", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void webActivitiesLoadUrlWithTitleAndCloseWithoutUrl() {
        for (Class<? extends Activity> cls : new Class[]{com.lansavik.baseui.app.WebActivity.class, com.lansavik.majorui.WebActivity.class}) {
            Intent intent = new Intent(app, cls).putExtra("url", "http://127.0.0.1/page").putExtra("title", "Page");
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            WebView web = activity.findViewById(R.id.webview);
            assertEquals("http://127.0.0.1/page", shadowOf(web).getLastLoadedUrl());
            assertSame(activity, shadowOf(web).getJavascriptInterface("doInAndroid"));
            assertEquals("Page", activity.getTitle().toString());
            assertFalse(activity.isFinishing());

            Activity empty = Robolectric.buildActivity(cls, new Intent(app, cls).putExtra("url", "")).setup().get();
            assertTrue(empty.isFinishing());
        }
    }
}
