package com.lansavik.filepicker;

import static com.lansavik.filepicker.VaultFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lansavik.filepicker.activity.video.VideoAlbumsActivity;
import com.lansavik.filepicker.activity.video.SelectVideoActivity;
import com.lansavik.filepicker.database.FileDatabaseHelper;
import com.lansavik.filepicker.fragment.VideoSafeFragment;
import com.lansavik.majorui.MajorCommonActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

/** The video vault and adding videos (renamed, not scrambled). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoVaultJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        mediaStore();
        registerPicker(app);
    }

    /** A video the platform can make a frame of. */
    static File video(Application app, String dir, String name, byte[] data) throws Exception {
        return playable(mediaFile(app, dir, name, "video/mp4", data, 1));
    }

    /** Gives the file a size, a length and a frame in its middle, as the platform reads them from a video. */
    static File playable(File f) {
        String p = f.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(p, 1_000_000L, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        return f;
    }

    @Test
    public void addVideosFromAnAlbumAndSeeThemInTheVault() throws Exception {
        byte[] a = bytes(7000), b = bytes(900);
        File fa = video(app, "Movies/Cam", "a.mp4", a);
        File fb = video(app, "Movies/Cam", "b.mp4", b);

        VideoAlbumsActivity albums = Robolectric.buildActivity(VideoAlbumsActivity.class).setup().get();
        final RecyclerView albumList = albums.findViewById(R.id.recycle_view);
        until(() -> albumList.getAdapter() != null);
        assertEquals(1, albumList.getAdapter().getItemCount());
        PhotoVaultJobsTest.laidOut(albumList).getChildAt(0).performClick();

        SelectVideoActivity select = Robolectric.buildActivity(SelectVideoActivity.class, shadowOf(albums).getNextStartedActivity()).setup().get();
        select.findViewById(R.id.action_select_all).performClick();
        select.findViewById(R.id.action_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        until(() -> shadowOf(select).peekNextStartedActivity() != null);

        File ha = new File(fa.getParent(), ".a.mp4.lok"), hb = new File(fb.getParent(), ".b.mp4.lok");
        assertFalse(fa.exists());
        assertArrayEquals(a, Files.readAllBytes(ha.toPath()));
        assertArrayEquals(b, Files.readAllBytes(hb.toPath()));
        assertEquals(2, FileDatabaseHelper.queryPaths(app, 2).size());
        assertTrue(FileDatabaseHelper.queryPaths(app, 1).isEmpty());

        Intent vaultIntent = shadowOf(select).getNextStartedActivity();
        assertEquals(VideoSafeFragment.class.getName(), vaultIntent.getStringExtra("fragmentName"));
        MajorCommonActivity vault = PhotoVaultJobsTest.open(vaultIntent);
        RecyclerView folders = PhotoVaultJobsTest.laidOut((RecyclerView) vault.findViewById(R.id.recycler_view));
        assertEquals(View.GONE, vault.findViewById(R.id.empty_layout).getVisibility());
        assertEquals("Cam", PhotoVaultJobsTest.text(folders.getChildAt(0), R.id.tv_video_folder_name));
        assertEquals("2", PhotoVaultJobsTest.text(folders.getChildAt(0), R.id.tv_video_folder_count));
    }
}
