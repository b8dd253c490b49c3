package com.lansavik.filepicker;

import static com.lansavik.filepicker.VaultFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lansavik.filepicker.activity.DialogActivity;
import com.lansavik.filepicker.activity.image.EditImagesActivity;
import com.lansavik.filepicker.activity.image.ImageAlbumsActivity;
import com.lansavik.filepicker.activity.image.SelectImagesActivity;
import com.lansavik.filepicker.database.FileDatabaseHelper;
import com.lansavik.filepicker.fragment.PhotoSafeFragment;
import com.lansavik.filepicker.model.FileEvent;
import com.lansavik.general.helper.BusHelper;
import com.lansavik.majorui.MajorCommonActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import z.hol.loadingstate.view.SimpleViewWithLoadingState;

/** The photo vault, adding photos from an album, moving them out again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoVaultJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        mediaStore();
        registerPicker(app);
    }

    static MajorCommonActivity open(Intent intent) {
        return Robolectric.buildActivity(MajorCommonActivity.class, intent).setup().get();
    }

    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void emptyVaultShowsItsEmptyState() {
        Intent i = new Intent(app, MajorCommonActivity.class).putExtra("fragmentName", PhotoSafeFragment.class.getName());
        MajorCommonActivity vault = open(i);
        assertEquals(View.VISIBLE, vault.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(0, ((RecyclerView) vault.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void addPhotosFromAnAlbumThenMoveThemOut() throws Exception {
        byte[] a = bytes(6000), b = bytes(1500);
        File fa = mediaFile(app, "DCIM/Trip", "a.jpg", "image/jpeg", a, 2);
        File fb = mediaFile(app, "DCIM/Trip", "b.png", "image/png", b, 1);
        File fc = mediaFile(app, "Pictures", "c.jpg", "image/jpeg", bytes(3000), 3);

        // pick the album: MediaStore images grouped by folder
        ImageAlbumsActivity albums = Robolectric.buildActivity(ImageAlbumsActivity.class).setup().get();
        final RecyclerView albumList = (RecyclerView) ((SimpleViewWithLoadingState) albums.findViewById(R.id.loading)).getDataView();
        until(() -> albumList.getAdapter() != null);
        assertEquals(2, albumList.getAdapter().getItemCount());
        // pictures deleted elsewhere: one outside the albums changes nothing, an album's last one removes the album
        BusHelper.getBus().post(new FileEvent(new File(fc.getParentFile().getParentFile(), "Other/x.jpg").getAbsolutePath()));
        BusHelper.getBus().post(new FileEvent(fc.getAbsolutePath()));
        assertEquals(1, albumList.getAdapter().getItemCount());
        laidOut(albumList);
        View trip = null;
        for (int p = 0; p < albumList.getChildCount(); p++) {
            if ("Trip".equals(text(albumList.getChildAt(p), R.id.tv_name))) trip = albumList.getChildAt(p);
        }
        trip.performClick();

        // select all, confirm
        Intent pick = shadowOf(albums).getNextStartedActivity();
        SelectImagesActivity select = Robolectric.buildActivity(SelectImagesActivity.class, pick).setup().get();
        select.findViewById(R.id.action_select_all).performClick();
        select.findViewById(R.id.action_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        until(() -> shadowOf(select).peekNextStartedActivity() != null);

        // each file hidden in place and scrambled, one row each
        File ha = new File(fa.getParent(), ".a.jpg.mxloc"), hb = new File(fb.getParent(), ".b.png.mxloc");
        assertFalse(fa.exists());
        assertFalse(fb.exists());
        byte[] sa = Files.readAllBytes(ha.toPath());
        assertFalse(Arrays.equals(Arrays.copyOf(a, 1024), Arrays.copyOf(sa, 1024)));
        assertArrayEquals(Arrays.copyOfRange(a, 1024, 4976), Arrays.copyOfRange(sa, 1024, 4976));
        assertEquals(2, FileDatabaseHelper.queryPaths(app, 1).size());
        assertTrue(FileDatabaseHelper.queryPaths(app, 1).contains(hb.getAbsolutePath()));

        // shown in the vault: the folder and its count
        MajorCommonActivity vault = open(shadowOf(select).getNextStartedActivity());
        RecyclerView folders = laidOut((RecyclerView) vault.findViewById(R.id.recycler_view));
        assertEquals(1, folders.getAdapter().getItemCount());
        assertEquals("Trip", text(folders.getChildAt(0), R.id.tv_photo_folder_name));
        assertEquals("2", text(folders.getChildAt(0), R.id.tv_photo_folder_count));

        // manage the folder: select all, move out
        folders.getChildAt(0).performClick();
        EditImagesActivity edit = Robolectric.buildActivity(EditImagesActivity.class, shadowOf(vault).getNextStartedActivity()).setup().get();
        edit.findViewById(R.id.action_select_all).performClick();
        edit.findViewById(R.id.action_button).performClick();
        DialogActivity confirm = Robolectric.buildActivity(DialogActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        confirm.findViewById(R.id.dialog_ok).performClick();
        until(() -> fa.exists() && fb.exists() && FileDatabaseHelper.queryPaths(app, 1).isEmpty());
        assertArrayEquals(a, Files.readAllBytes(fa.toPath()));
        assertArrayEquals(b, Files.readAllBytes(fb.toPath()));
        assertFalse(ha.exists());
        assertTrue(edit.isFinishing());
    }
}
