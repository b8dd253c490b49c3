package com.lansavik.majorui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lansavik.baseui.view.BottomSlideController;
import com.lansavik.baseui.view.dialog.CustomDialog;
import com.lansavik.baseui.view.dialog.ProgressDialogHelper;
import com.lansavik.module.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import z.hol.loadingstate.LoadingStateLayout;
import z.hol.loadingstate.view.ListViewWithLoadingState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The loading-state views switch states; the dialogs show, call back and go away. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadingAndDialogsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void loadingStateViewsSwitch() {
        ListViewWithLoadingState layout = new ListViewWithLoadingState(activity);
        final List<String> events = new ArrayList<>();
        layout.setOnStateChangedListener((l, state) -> events.add(state.name()));
        layout.setReloadingListener(new LoadingStateLayout.OnReloadListener() {
            public void onReload() { events.add("reload"); }
            public void onEmptyAction() { events.add("emptyAction"); }
        });
        View list = layout.getDataView();

        layout.startLoading();
        assertEquals(View.VISIBLE, layout.findViewById(8329609).getVisibility());
        assertNotEquals(View.VISIBLE, list.getVisibility());
        layout.showError();
        assertTrue(layout.isError());
        layout.getErrorView().performClick();
        layout.stopLoading();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        layout.setAdapter(adapter);            // an empty adapter shows the empty view
        assertEquals(View.VISIBLE, layout.getEmptyView().getVisibility());
        layout.getEmptyView().performClick();
        adapter.add("row");                    // data arriving shows the list again
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("[LOADING, ERROR, reload, NORMAL, EMPTY, emptyAction, NORMAL]", events.toString());
    }

    @Test
    public void handlerTurnsEmptyIntoErrorWithoutNetwork() {
        ListViewWithLoadingState layout = new ListViewWithLoadingState(activity);
        View emptyView = android.view.LayoutInflater.from(activity).inflate(com.lansavik.majorui.R.layout.inc_list_empty, null);
        layout.setEmptyView(emptyView);
        layout.setOnStateChangedListener(new LoadingStateHandler(activity, emptyView));
        layout.showEmpty();
        assertTrue(layout.isEmpty());
        shadowOf((android.net.ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        layout.showEmpty();
        assertTrue(layout.isError());
    }

    @Test
    public void customDialogButtonCallsBackAndDismisses() {
        final int[] which = {0};
        CustomDialog dialog = new CustomDialog.Builder(activity)
                .setTitle("Title")
                .setMessage(R.string.global_dialog_title)
                .setPositiveButton(R.string.global_ok, (d, w) -> which[0] = w)
                .setNegativeButton(R.string.global_cancel, null)
                .createAndShow();
        assertTrue(dialog.isShowing());
        assertEquals("Title", ((TextView) dialog.findViewById(R.id.title_message)).getText().toString());
        dialog.findViewById(R.id.button1).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(DialogInterface.BUTTON_POSITIVE, which[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void progressDialogShowsPercentAndDismisses() {
        ProgressDialogHelper helper = new ProgressDialogHelper(activity, ProgressDialog.STYLE_HORIZONTAL, "Copying", false, null);
        helper.setMax(120);
        helper.show();
        helper.setProgress(37);
        shadowOf(activity.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("31%", ((TextView) dialog.findViewById(android.R.id.text1)).getText().toString());
        helper.dismiss();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bottomSlideDialogShowsAndHidesOnItsButtons() {
        BottomSlideController controller = new BottomSlideController(activity);
        BottomSlideDialog dialog = new BottomSlideDialog(activity, controller);
        final List<String> clicks = new ArrayList<>();
        dialog.setOkButton("OK", v -> clicks.add("ok"));
        dialog.show();
        assertTrue(controller.isSlideShown());
        activity.findViewById(com.lansavik.majorui.R.id.ok).performClick();
        assertEquals("[ok]", clicks.toString());
        assertFalse(controller.isSlideShown());
        dialog.show();
        dialog.dismiss();
        assertFalse(controller.isSlideShown());
    }
}
