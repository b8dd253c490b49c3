package com.lansavik.onelocker.ui;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.lansavik.fb.MgFeedbackActivity;
import com.lansavik.majorui.MajorCommonActivity;
import com.lansavik.module.applock.ui.activity.MyWebActivity;
import com.lansavik.onelocker.R;
import com.lansavik.onelocker.ui.activity.HelpActivity;
import com.lansavik.onelocker.ui.activity.NotificationActivity;
import com.lansavik.onelocker.ui.fragment.AboutFragment;
import com.lansavik.onelocker.ui.fragment.FAQFragment;
import com.lansavik.onelocker.ui.fragment.SettingPrivacyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import z.hol.loadingstate.view.SimpleAdapterViewWithLoadingState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help, about and privacy screens, the notification screen; the feedback conversation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShellScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void helpListsTheQuestionsAndAboutOpensItsLinks() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        RecyclerView list = help.findViewById(R.id.recycle_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        assertEquals(app.getResources().getStringArray(R.array.help_questions).length, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        row.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.hide_layout).getVisibility());

        Intent faq = new Intent(app, MajorCommonActivity.class).putExtra("fragmentName", FAQFragment.class.getName());
        MajorCommonActivity faqPage = Robolectric.buildActivity(MajorCommonActivity.class, faq).setup().get();
        AbsListView faqs = (AbsListView) ((SimpleAdapterViewWithLoadingState) faqPage.findViewById(R.id.list)).getDataView();
        assertEquals(app.getResources().getStringArray(R.array.help).length / 2, faqs.getAdapter().getCount());

        Intent open = new Intent(app, MajorCommonActivity.class).putExtra("fragmentName", AboutFragment.class.getName());
        MajorCommonActivity about = Robolectric.buildActivity(MajorCommonActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) about.findViewById(R.id.tv_version)).getText().toString().startsWith("Version"));
        AbsListView links = (AbsListView) ((SimpleAdapterViewWithLoadingState) about.findViewById(android.R.id.list)).getDataView();
        assertEquals(3, links.getAdapter().getCount());
        links.performItemClick(null, 1, 1);
        assertEquals(HelpActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        links.performItemClick(null, 2, 2);
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(SettingPrivacyFragment.class.getName(), privacy.getStringExtra("fragmentName"));

        MajorCommonActivity page = Robolectric.buildActivity(MajorCommonActivity.class, privacy).setup().get();
        SettingPrivacyFragment settings = (SettingPrivacyFragment) page.getSupportFragmentManager().getFragments().get(0);
        settings.onPreferenceTreeClick(settings.findPreference("agreement"));
        assertEquals(MyWebActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        NotificationActivity notice = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertTrue(notice.isFinishing());
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void feedbackRefusesEmptyTextAndKeepsTheConversation() {
        MgFeedbackActivity.start(Robolectric.buildActivity(android.app.Activity.class).setup().get(), HelpActivity.class.getName());
        MgFeedbackActivity fb = Robolectric.buildActivity(MgFeedbackActivity.class).setup().get();
        RecyclerView replies = fb.findViewById(R.id.fb_reply_list);
        int greeting = replies.getAdapter().getItemCount();
        assertEquals(1, greeting);

        fb.findViewById(R.id.fb_send).performClick();
        assertEquals(greeting, replies.getAdapter().getItemCount());

        ((EditText) fb.findViewById(R.id.fb_reply_content)).setText("The lock screen is slow");
        fb.findViewById(R.id.fb_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(greeting + 1, replies.getAdapter().getItemCount());
        assertEquals("", ((EditText) fb.findViewById(R.id.fb_reply_content)).getText().toString());

        MgFeedbackActivity again = Robolectric.buildActivity(MgFeedbackActivity.class).setup().get();
        RecyclerView kept = again.findViewById(R.id.fb_reply_list);
        kept.measure(0, 0);
        kept.layout(0, 0, 480, 4000);
        assertEquals(greeting + 1, kept.getAdapter().getItemCount());
        again.findViewById(R.id.rela_faqguid).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
