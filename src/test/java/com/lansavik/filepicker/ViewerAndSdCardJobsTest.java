package com.lansavik.filepicker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lansavik.filepicker.activity.DialogActivity;
import com.lansavik.filepicker.activity.image.ShowImageActivity;
import com.lansavik.filepicker.activity.video.EditVideosActivity;
import com.lansavik.filepicker.activity.video.ShowVideoActivity;
import com.lansavik.filepicker.util.FileUtils;
import com.lansavik.filepicker.util.SdCardPermission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import z.hol.loadingstate.view.SimpleViewWithLoadingState;

/** The video viewer (player intent, delete) and SD-card access resuming the viewer's action. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewerAndSdCardJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void mounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private File hide(String name, int flag) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Sd");
        dir.mkdirs();
        File f = new File(dir, name);
        byte[] b = new byte[3000];
        new Random(7).nextBytes(b);
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(b); }
        assertTrue(FileUtils.lockFile(app, f.getAbsolutePath(), flag));
        return new File(dir, "." + name + (flag == 1 ? ".mxloc" : ".lok"));
    }

    private static Intent viewer(Class<?> cls, File hidden, String listKey, String posKey) {
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("album_path", hidden.getParent())
                .putStringArrayListExtra(listKey, new ArrayList<>(Collections.singletonList(hidden.getName())))
                .putExtra(posKey, 0).putExtra("lock_type", false);
    }

    @Test
    public void hiddenVideoGoesToAPlayerThroughTheFileProvider() throws Exception {
        File hidden = hide("c.mp4", 2);
        ShowVideoActivity show = Robolectric.buildActivity(ShowVideoActivity.class,
                viewer(ShowVideoActivity.class, hidden, "video_items", "curr_video_pos")).setup().get();
        View page = ((ViewPager) show.findViewById(R.id.view_pager)).getChildAt(0);
        page.findViewById(R.id.ib_play).performClick();
        Intent play = shadowOf(show).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals("content", play.getData().getScheme());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** A video deleted in the viewer leaves the folder screen's list. */
    @Test
    public void videoDeletedInTheViewerLeavesItsFolderList() throws Exception {
        File c = VideoVaultJobsTest.playable(hide("c.mp4", 2)), d = VideoVaultJobsTest.playable(hide("d.mp4", 2));
        // Opened as the vault's folder list opens it.
        Activity vault = Robolectric.buildActivity(Activity.class).setup().get();
        EditVideosActivity.launch(vault, c.getParent(), new ArrayList<>(Arrays.asList(c.getName(), d.getName())), Integer.MAX_VALUE, 0);
        EditVideosActivity folder = Robolectric.buildActivity(EditVideosActivity.class, shadowOf(vault).getNextStartedActivity()).setup().get();
        RecyclerView list = PhotoVaultJobsTest.laidOut((RecyclerView) ((SimpleViewWithLoadingState) folder.findViewById(R.id.loading)).getDataView());
        // Picasso hands its thumbnails on in batches after a delay on the clock.
        VaultFixture.until(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); return list.getChildAt(0).hasOnClickListeners(); });
        list.getChildAt(0).performClick();

        ShowVideoActivity show = Robolectric.buildActivity(ShowVideoActivity.class, shadowOf(folder).getNextStartedActivity()).setup().get();
        show.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertFalse(c.exists());
        assertTrue(show.isFinishing());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void sdCardTipStartsTheFolderPickerKeepsTheTreeAndResumesTheAction() throws Exception {
        File hidden = hide("s.jpg", 1);
        ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class,
                viewer(ShowImageActivity.class, hidden, "image_items", "curr_image_pos")).setup().get();
        show.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));

        SdCardPermission.getInstance().requestPermission(show);
        DialogActivity tip = Robolectric.buildActivity(DialogActivity.class, shadowOf(show).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, tip.findViewById(R.id.tv_img).getVisibility());
        tip.findViewById(R.id.dialog_ok).performClick();

        ShadowActivity.IntentForResult picker = shadowOf(show).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        assertEquals(8712, picker.requestCode);
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1A2B-3C4D%3A");
        shadowOf(show).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));

        assertEquals(tree.toString(), SdCardPermission.getTreeUri(app));
        assertFalse(hidden.exists());
        assertTrue(show.isFinishing());
    }
}
