/*
 * Shows a PasswordHelpView for the mode given in the mode_type extra and closes when that view
 * reports a response. In mode 1 neither a touch outside nor back dismisses it, so the view's
 * response is the only way out.
 */
package com.lansavik.module.applock.ui.activity;

import android.os.Build;
import android.os.Bundle;

import com.lansavik.module.applock.view.PasswordHelpView;

public class PasswordHelpActivity extends LockBaseActivity {

    private int mode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mode = getIntent().getIntExtra("mode_type", 1);
        if (mode == 1) {
            // setFinishOnTouchOutside exists only from API 11, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setFinishOnTouchOutside(false);
            }
        }
        super.onCreate(savedInstanceState);
    }

    
    protected boolean usesTitleBar() {
        return false;
    }

    @Override
    protected void onInitView() {
        PasswordHelpView helpView = new PasswordHelpView(this, mode);
        helpView.setmResponseListener(new PasswordHelpView.ResponseListener() {
            @Override
            public void onResponse() {
                finish();
            }
        });
        setContentView(helpView);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored in mode 1 and works normally in every other mode.
        if (mode != 1) {
            super.onBackPressed();
        }
    }
}
