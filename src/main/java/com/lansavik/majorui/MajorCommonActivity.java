/*
 * Hosts a single Fragment chosen by class name from the "fragmentName" extra, with all Intent
 * extras passed as its arguments. The static start helpers build that Intent. onCreate applies an
 * optional "themeRes" theme, isLaunchable reads the name and the arguments, and onInitView builds
 * a container and adds the fragment under the tag "main", which onDestroy removes again.
 * getPageName decides whether this activity or its fragment reports page analytics.
 */
package com.lansavik.majorui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.lansavik.general.base.http.line.HttpResult;

import java.util.List;

import org.apache.http.Header;

/**
 * 按类名承载一个Fragment的通用Activity
 */

public class MajorCommonActivity extends MajorActivity {
    private String fragmentName;
    private Bundle fragmentArgs;
    private String fragmentPageName = null;
    private String pageName = null;
    private int themeRes;
    private boolean pageNameResolved = false;

    @Override
    protected boolean cancelLineRequest() {
        // Always true, so lifecycle callbacks reach the ActivityLifecycleHub dispatcher whenever
        // one exists, regardless of the hub's initialized flag.
        return true;
    }

    public static void start(Context context, String fragmentName) {
        startWithArgs(context, fragmentName, null);
    }

    public static void startWithFlags(Context context, int flags, String fragmentName){
        startWithFlagsAndArgs(context, fragmentName, flags, null);
    }

    public static void startWithArgs(Context context, String fragmentName, Bundle args) {
        Intent intent = new Intent(context, MajorCommonActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("fragmentName", fragmentName);
        if (args != null) {
            // Args are merged as top-level extras after "fragmentName", so a key named
            // "fragmentName" inside args overwrites the chosen fragment.
            intent.putExtras(args);
        }
        context.startActivity(intent);
    }

    public static void startWithFlagsAndArgs(Context context, String fragmentName, int flags, Bundle args) {
        Intent intent = new Intent(context, MajorCommonActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("fragmentName", fragmentName);
        intent.addFlags(flags);
        if (args != null) {
            intent.putExtras(args);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before super.onCreate creates any views, or the theme does not apply
        // to them.
        if(getIntent().hasExtra("themeRes")){
            themeRes = getIntent().getIntExtra("themeRes", 0);
            setTheme(themeRes);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isLaunchable() {
        super.isLaunchable();
        Intent intent = getIntent();
        fragmentName = intent.getStringExtra("fragmentName");
        // Every extra, including "fragmentName" and "themeRes", becomes part of the fragment's
        // arguments.
        fragmentArgs = intent.getExtras();
        // A missing or empty name makes the activity report itself as not launchable.
        return !TextUtils.isEmpty(fragmentName);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onInitView() {
        FrameLayout content = new FrameLayout(activity);
        content.setId(R.id.container);
        setContentView(content);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Leftover fragments are removed in the same transaction, so only the new "main" fragment
        // remains in the container.
        List<Fragment> sourceList = fm.getFragments();
        if (sourceList != null) {
            for (Fragment source : sourceList) {
                if (source != null)
                    transaction.remove(source);
            }
        }

        Fragment fragment = Fragment.instantiate(this, fragmentName, fragmentArgs);
        transaction.add(R.id.container, fragment, "main");
        // commitAllowingStateLoss does not throw if state has already been saved, but this
        // transaction is then not part of that saved state.
        transaction.commitAllowingStateLoss();

        // The fragment's own page name is kept so that getPageName can decide whether the activity
        // or the fragment does the tracking.
        if (fragment instanceof MajorFragment) {
            fragmentPageName = ((MajorFragment) fragment).getPageName();
        }
    }


    @Override
    public String getPageName() {
        // Resolved once and then cached. An empty fragmentPageName yields "", so the activity
        // tracks itself under its class name; a non-empty one leaves pageName null, so only the
        // fragment reports the page.
        if (pageNameResolved) {
            return pageName;
        }
        pageNameResolved = true;
        // Fragment有自己的页面名称时，此处返回null
        if (TextUtils.isEmpty(fragmentPageName)) {
            pageName = "";
        }
        return pageName;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment mainFragment = fm.findFragmentByTag("main");
        if (mainFragment != null) {
            transaction.remove(mainFragment);
        }
        transaction.commitAllowingStateLoss();
        super.onDestroy();
    }

    @Override
    public void onLineResult(int requestCode, int resultCode, Header[] headers, HttpResult result) {

    }

    @Override
    protected void handleCloseAll(int requestCode, int closeLevel) {
        // Finishes for any level of 0 or more, unlike the base default, which needs level 1.
        if (closeLevel >= 0) {
            finish();
        }
    }
}
