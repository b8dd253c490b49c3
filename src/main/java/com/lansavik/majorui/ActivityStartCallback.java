/*
 * Callback contract with one method that receives an Activity.
 */
package com.lansavik.majorui;

import android.app.Activity;

public interface ActivityStartCallback {

    void onActivityStart(Activity activity);
}
