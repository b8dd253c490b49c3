/*
 * Plugs the picker into the host as an ActivityModule where each callback does one fixed job.
 * Attach and detach open the image and video album screens. The two load calls return locked
 * images and locked videos from a LockedFileScanner. Init restores the database and installs a
 * shared Picasso instance, and refresh starts a database backup.
 */
package com.lansavik.filepicker.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.squareup.picasso.Picasso;
import com.lansavik.filepicker.activity.image.ImageAlbumsActivity;
import com.lansavik.filepicker.activity.video.VideoAlbumsActivity;
import com.lansavik.filepicker.database.DatabaseBackupTask;
import com.lansavik.filepicker.fragment.PhotoSafeFragment;
import com.lansavik.filepicker.fragment.VideoSafeFragment;
import com.lansavik.filepicker.util.LockedFileScanner;
import com.lansavik.filepicker.util.VideoThumbnailHandler;
import com.lansavik.module.host.ActivityModule;
import com.lansavik.module.lockcommon.crypto.FileUriHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class ImagePickerModule implements ActivityModule {
    @Override
    public boolean isReady(@NonNull Context context) {
        // Reports ready for any context, with no check.
        return true;
    }

    @Override
    public void attachActivity(@NonNull Activity activity) {
        ImageAlbumsActivity.start2(activity);
    }

    @Override
    public void detachActivity(@NonNull Activity activity) {
        activity.startActivity(new Intent(activity, VideoAlbumsActivity.class));
    }

    @Override
    public HashMap<String, ArrayList<String>> loadGroups(@NonNull Context c) {
        return new LockedFileScanner(c).lockedImages();
    }

    @Override
    public HashMap<String, ArrayList<String>> loadItems(@NonNull Context c) {
        return new LockedFileScanner(c).lockedVideos();
    }

    @Override
    public boolean initModule(Context context) {
        // Starts the restore before Picasso is set up; only the task's string argument separates
        // it from the backup in refreshActivity.
        new DatabaseBackupTask(context).execute(new String[]{"restoreDatabase"});
        // Picasso allows one singleton, and a second call throws IllegalStateException; catching
        // it lets a repeated init still return true.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(context.getApplicationContext())
                    .addRequestHandler(new FileUriHandler()).addRequestHandler(new VideoThumbnailHandler()).build());
        } catch (IllegalStateException alreadyBuilt) {
        }
        return true;
    }

    @Override
    public void refreshActivity(@NonNull Activity activity) {
        new DatabaseBackupTask(activity).execute(new String[]{"backupDatabase"});
    }

    @Override
    public String getName() {
        return PhotoSafeFragment.class.getName();
    }

    /**
     * Returns the class name of the video safe fragment, as getName does for the photo one.
     */
    @Override
    public String getDescription() {
        return VideoSafeFragment.class.getName();
    }
}
