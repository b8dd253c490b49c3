/*
 * Enables the up button for picker screens and handles the document tree picker's result. An
 * accepted tree URI is stored through SdCardPermission, then the onDirectoryPicked hook runs so
 * subclasses can resume their work.
 */
package com.lansavik.filepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lansavik.filepicker.util.SdCardPermission;
import com.lansavik.general.util.Logger;
import com.lansavik.majorui.MajorActivity;

public abstract class BasePickerActivity extends MajorActivity {

    @Override
    public boolean shouldShowHomeAsUp() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // result of the document tree picker
            case 8712:
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = intent.getData();
                // only a volume root other than the primary one is accepted
                if (":".equals(uri.getPath().substring(uri.getPath().length() -1)) && !uri.getPath().contains("primary")) {
                    Logger.getInstance().debug("myth RESULT_OK");
                    getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    SdCardPermission.setTreeUri(this, uri.toString());
                    onDirectoryPicked();

                } else {
                    SdCardPermission sdCardPermission = new SdCardPermission();
                    sdCardPermission.requestPermission(this);
                }
            }
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Runs only after a tree URI has been stored; empty here.
     */
    protected void onDirectoryPicked() {

    }

}
