/*
 * Hosts AdvanceFragment in its container under an upgrade prompt that is hidden once the user is
 * subscribed. onInitView binds the views, and onCreate adds the fragment with auto-loading on.
 * onResume reads PlayAdvPrefs, so a subscription made in the upgrade flow hides the prompt on
 * return; it relies on upgradeParent having been bound.
 */
package com.lansavik.onelocker.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lansavik.baseui.util.ViewFinder;
import com.lansavik.module.account.PlayAdvPrefs;
import com.lansavik.module.applock.ui.ProUpgradeLauncher;
import com.lansavik.module.applock.ui.activity.LockBaseActivity;
import com.lansavik.onelocker.R;

/**
 * Advance feature offers to user, if already subscribed advance feature, then do not show upgrade draw.
 */
public class AdvanceMoreActivity extends LockBaseActivity implements View.OnClickListener {


    FrameLayout container;
    Button upgradeButton;
    View upgradeParent;
    TextView helloText;

    @Override
    protected void onInitView() {
        setContentView(R.layout.layout_adv_more);
        container = (FrameLayout) ViewFinder.findView(this, R.id.container);
        upgradeButton = (Button) ViewFinder.findView(this, R.id.upgrade);
        // The button's parent is what gets hidden, so everything inside that parent disappears
        // along with the button.
        upgradeParent = (View)upgradeButton.getParent();
        helloText = (TextView) ViewFinder.findView(this, R.id.hello);
        upgradeButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_adv_more);

        AdvanceFragment fragment =new AdvanceFragment();
        fragment.setAutoShow(true);
        // commitAllowingStateLoss lets the add go through even after state has been saved, at the
        // risk of losing it on restore.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, "list").commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The visibility check means the prompt is hidden and the text replaced at most once, not
        // on every resume.
        if(PlayAdvPrefs.getInstance().isSubscribed() && upgradeParent.getVisibility() != View.GONE){
            upgradeParent.setVisibility(View.GONE);
            helloText.setText(R.string.adv_alread_vip_notice);
        }
    }

    @Override
    public void onClick( View v ) {
        if( v == upgradeButton){
            // The subscription is checked again on each click, and only non-subscribers are sent
            // to the upgrade flow.
            if (!PlayAdvPrefs.getInstance().isSubscribed()) {
                ProUpgradeLauncher.openUpgrade(this);
            } else {
                showToast(R.string.msg_already_vip);
            }
        }
    }
}
