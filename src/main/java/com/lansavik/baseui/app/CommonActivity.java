/*
 * Generic host activity that shows one fragment named by class in the launch intent. isLaunchable,
 * called by the base onCreate before onInitView, reads the fragment name, title, category and all
 * extras; an empty name ends the launch. onInitView sets up the toolbar and title, then
 * instantiates the fragment with the extras as arguments. It places the fragment in the container
 * under the tag "main", which onDestroy uses to remove it.
 */
package com.lansavik.baseui.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.lansavik.baseui.app.async.http.BaseLineResultActivity;
import com.lansavik.general.base.http.line.HttpResult;
import com.lansavik.module.base.R;

import org.apache.http.Header;

/**
 * 统一加载Fragment 页面
 */
public class CommonActivity extends BaseLineResultActivity implements Toolbar.OnMenuItemClickListener {

    private String fragmentName;
    private String fragmentTitle;
    private String fragmentCategory;
    private Bundle fragmentArgs;

    @Override
    public void onLineResult(int requestId, int statusCode, Header[] headers, HttpResult httpResult) {

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning false leaves the menu click unhandled.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isLaunchable() {
        Intent intent = getIntent();
        fragmentName = intent.getStringExtra("fragmentName");
        fragmentTitle = intent.getStringExtra("fragmentTitle");
        fragmentCategory = intent.getStringExtra("fragmentCategory");
        // The whole extras bundle, including the keys read above, becomes the fragment's
        // arguments.
        fragmentArgs = intent.getExtras();
        return !TextUtils.isEmpty(fragmentName);
    }

    @Override
    protected void onInitView() {
        setContentView(R.layout.base_layout_common);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setOnMenuItemClickListener(this);
        // Falls back to the category when no title was given.
        setTitle(TextUtils.isEmpty(fragmentTitle) ? fragmentCategory : fragmentTitle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = Fragment.instantiate(this, fragmentName, fragmentArgs);
        transaction.replace(R.id.container, fragment, "main");
        // commitAllowingStateLoss avoids the exception a plain commit throws once state has been
        // saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment is removed before super.onDestroy.
        Fragment fragment = fragmentManager.findFragmentByTag("main");
        if (fragment != null) {
            transaction.remove(fragment);
        }
        transaction.commitAllowingStateLoss();
        super.onDestroy();
    }
}
