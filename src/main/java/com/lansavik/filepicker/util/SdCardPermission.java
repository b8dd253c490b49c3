/*
 * Holds a lazily created singleton, plus static helpers that save and read a document-tree URI in
 * the default SharedPreferences under "sdcard_tree_uri". requestPermission shows the SD card
 * explanation in DialogActivity. hasPermission checks paths for direct write access and the saved
 * tree, then reports whether a system activity can handle OPEN_DOCUMENT_TREE.
 */
package com.lansavik.filepicker.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;

import com.lansavik.filepicker.R;
import com.lansavik.filepicker.activity.DialogActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SdCardPermission {
    /**
     * Created on first getInstance call; creation is not synchronized.
     */
    public static SdCardPermission instance;

    // 存储在shareprefrences中的uri key
    public static  String  treeUriKey  =  "sdcard_tree_uri";

    public static SdCardPermission getInstance() {

        if (instance == null) {
            instance = new SdCardPermission();
        }
        return instance;
    }

    /**
     * Shows DialogActivity with the tip title, the SD card message and the cancel and OK labels;
     * the final "true" is passed through as is.
     */
    public void requestPermission(Activity context) {

        DialogActivity.showDialog(context, context.getString(R.string.tip), context.getString(R.string.sdcard_dialog_message), context.getString(R.string.global_cancel), context.getString(R.string.sdcard_dialog_ok), "true");
    }

    /**
     * Returns null when no tree URI has been stored.
     */
    public static String getTreeUri(Context context) {
        SharedPreferences shareprefrenceh = PreferenceManager.getDefaultSharedPreferences(context);
        if (shareprefrenceh !=null){
            return shareprefrenceh.getString(treeUriKey, null);
        }
        return  null;
    }
    public static void setTreeUri( Context context,String uri){
        SharedPreferences shareprefrenceh = PreferenceManager.getDefaultSharedPreferences(context);
        if (shareprefrenceh !=null){
            SharedPreferences.Editor sp = shareprefrenceh.edit();
            sp.putString(treeUriKey, uri);
            // commit writes synchronously, so the URI is on disk when this returns.
            sp.commit();
        }
    }

    /**
     * Below API 19 the result is always false. A writable path is skipped. For a path that cannot
     * be written, a stored tree URI that resolves to a DocumentFile with a non-null name also
     * skips it, and one stored URI covers any path. The first path left over decides the result:
     * true if some activity handles OPEN_DOCUMENT_TREE. An empty list, or one where every path
     * passes, gives false. Example: ["/a" writable, "/b" not], with no stored URI and a picker
     * installed, gives true.
     */
    public boolean hasPermission(Context context, List<String> paths) {
        if (Build.VERSION.SDK_INT < 19) {
            return false;
        }

        for (String path : paths) {

            if (!DocumentFileUtils.canWriteFile(new File(path))) {
                if(!TextUtils.isEmpty(getTreeUri(context)))
                {
                    DocumentFile file_out = DocumentFile.fromTreeUri(context, Uri.parse(getTreeUri(context)));
                    if(file_out !=null &&file_out.getName() !=null)
                    {
                        continue;
                    }
                }

                // SD卡根目录的授权
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                // 此方法用于判断是否有Activity能够匹配处理这个Intent
                List<ResolveInfo> resInfoList = context.getPackageManager()
                        .queryIntentActivities(intent, 0);
                if (resInfoList.size() > 0) {
                    return true;
                }
                return false;
            }

        }

        return false;
    }

    /**
     * Wraps one path in a list for hasPermission.
     */
    public boolean hasPermissionFor(Context context, String path) {
        List<String> paths = new ArrayList<String>();
        paths.add(path);
        return hasPermission(context, paths);
    }

}
