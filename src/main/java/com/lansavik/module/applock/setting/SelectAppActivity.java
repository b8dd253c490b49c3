/*
 * Shows SelectAppFragment in a container and routes back presses through whichever Cancelable
 * last registered through onResult; its options menu opens LockSettingFragment through
 * MajorCommonActivity.
 */
package com.lansavik.module.applock.setting;

import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.lansavik.majorui.MajorCommonActivity;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.callbacks.Cancelable;
import com.lansavik.module.applock.callbacks.ResultCallback;
import com.lansavik.module.applock.ui.activity.LockBaseActivity;

@Deprecated
public class SelectAppActivity extends LockBaseActivity
        implements ResultCallback {

    /**
     * Set by fragments through onResult; it keeps the last one registered and is never
     * cleared here.
     */
    private Cancelable settingsFragment;

    @Override
    public void onResult(Cancelable fragment) {

        settingsFragment = fragment;
    }

    @Override
    protected void onInitView() {
        setTitle(R.string.lock_title);
        setContentView(R.layout.layout_container);

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.add(R.id.container, new SelectAppFragment(), "selectApp");
        // commitAllowingStateLoss lets the add go through even after state was saved, at the cost
        // that the transaction may be lost on restore.
        trans.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {

        // A registered interceptor that returns true consumes the press; otherwise default back
        // handling runs.
        if (null != settingsFragment) {
            if (settingsFragment.isCanceled()) {
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_time_setting, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.lock_setting) {
            MajorCommonActivity.start(this, LockSettingFragment.class.getName());
        }

        return super.onOptionsItemSelected(item);
    }

}
