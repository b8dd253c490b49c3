package com.lansavik.module.applock.ui.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Invisible screen that only brings this app's task to the front (before the lock overlay is
 * shown) and closes at once.
 */
public class DummyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
