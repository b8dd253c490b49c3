package com.lansavik.module.applock.ui.activity;

import com.lansavik.module.applock.R;
import com.lansavik.module.applock.ui.fragment.IntruderSettingFragment;

/**
 * 入侵者设置
 */
public class IntruderSettingActivity extends LockBaseActivity {

    @Override
    protected void onInitView() {
        // The fragment goes into the layout's container, which exists by the time the commit
        // runs; commitAllowingStateLoss avoids a crash if state has already been saved.
        IntruderSettingFragment fragment = new IntruderSettingFragment();
        getSupportFragmentManager()
            .beginTransaction()
            .add(R.id.intruder_setting_container, fragment)
            .commitAllowingStateLoss();
        setContentView(R.layout.layout_intruder_setting);
    }
}
