/*
 * Shows the vault's three confirmation dialogs, for lock, unlock (move out) and delete, each with
 * image or video text chosen by isImage. Cancel only dismisses the dialog; the positive button
 * dismisses it and then passes the same dialog and button index to the caller's listener, so the
 * caller acts only on confirmation.
 */
package com.lansavik.filepicker.util;

import android.content.Context;
import android.content.DialogInterface;

import com.lansavik.filepicker.R;
import com.lansavik.filepicker.view.MessageDialog.MessageDialogBuilder;

public class VaultDialogs {

    public static void showLockDialog(Context context, boolean isImage, final DialogInterface.OnClickListener listener) {
        MessageDialogBuilder builder = new MessageDialogBuilder(context);
        builder.setTitle(R.string.tip);
        builder.setMessage(isImage ? R.string.lock_image_tip : R.string.lock_video_tip);
        builder.setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The listener must be non-null and is called after dismiss, only for the positive
                // button.
                listener.onClick(dialog, which);
            }
        });
        builder.create().show();
    }

    public static void showUnlockDialog(Context context, boolean isImage, final DialogInterface.OnClickListener listener) {
        MessageDialogBuilder builder = new MessageDialogBuilder(context);
        builder.setTitle(R.string.tip);
        builder.setMessage(isImage ? R.string.unlock_image_tip : R.string.unlock_video_tip);
        builder.setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The confirm button uses the move_out label instead of OK.
        builder.setPositiveButton(R.string.move_out, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onClick(dialog, which);
            }
        });
        builder.create().show();
    }

    public static void showDeleteDialog(Context context, boolean isImage, final DialogInterface.OnClickListener listener) {
        MessageDialogBuilder builder = new MessageDialogBuilder(context);
        // Delete varies the title as well as the message by media type.
        builder.setTitle(isImage ? R.string.delete_image : R.string.delete_video);
        builder.setMessage(isImage ? R.string.delete_image_tip : R.string.delete_video_tip);
        builder.setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onClick(dialog, which);
            }
        });
        builder.create().show();
    }

}
