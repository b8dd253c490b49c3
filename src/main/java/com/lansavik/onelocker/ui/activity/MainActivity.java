/*
 * The main screen: a drawer layout with a toolbar above a three-tab pager whose pages are
 * fragments built by the app-lock module. initContentView wires the views, drawer, pager and an
 * AppLockReceiver. onDestroy unregisters that receiver and stops the SessionManager that onCreate
 * starts. A back press is checked against the lock screen, the open drawer and a page-supplied
 * BackPressHandler; only after that does a second press within two seconds reach the base class.
 * Pages move the toolbar container through setToolbarOffset, showToolbar and hideToolbar, and
 * onResume shows it again unless a SelectAppFragment holds the back handler.
 */
package com.lansavik.onelocker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.lansavik.core.module.Modules;
import com.lansavik.module.applock.callback.BackPressHandler;
import com.lansavik.module.applock.callback.BackPressHost;
import com.lansavik.module.applock.receiver.AppLockReceiver;
import com.lansavik.module.applock.receiver.AppLockReceiverListener;
import com.lansavik.module.applock.setting.SelectAppFragment;
import com.lansavik.module.applock.ui.activity.LockBaseActivity;
import com.lansavik.module.applock.ui.activity.LockStatus;
import com.lansavik.modules.api.AppLockModule;
import com.lansavik.modules.api.StatModule;
import com.lansavik.onelocker.R;
import com.lansavik.onelocker.ui.fragment.AboutFragment;
import com.lansavik.onelocker.view.SlidingTabLayout;

public class MainActivity extends LockBaseActivity implements BackPressHost, AppLockReceiverListener {

    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    /**
     * Preferences instance. It is set in initContentView before initViewPager reads the vault tip
     * from it.
     */
    com.lansavik.onelocker.util.AppPrefs appState;

    private ActionBarDrawerToggle drawerToggle;
    SlidingTabLayout slidingTabLayout;

    /**
     * Toolbar height in pixels, read in initToolbar. hideToolbar moves the container up by exactly
     * this much.
     */
    public int actionBarHeight;
    private View drawerView;
    private LinearLayout toolbarContainer;
    /**
     * Page-supplied handler that gets back presses before the exit logic. It is replaced through
     * setBackPressHandler and may be null.
     */
    private BackPressHandler privacyHandler;
    private AppLockReceiver lockReceiver;


    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);
        actionBarHeight = com.lansavik.onelocker.util.ScreenMetrics.getActionBarHeight(this);
    }

    private void initDrawer() {
        drawerToggle = new MainDrawerToggle(this, this, drawerLayout, 0, 0);
        // onPostCreate later calls syncState so the indicator matches the drawer's current state.
        drawerToggle.setDrawerIndicatorEnabled(true);
    }

    private void initViewPager() {
        ViewPager mViewPager = (ViewPager) findViewById(R.id.viewPager);
        TabPagerAdapter mAdapter = new TabPagerAdapter(getSupportFragmentManager());
        com.lansavik.module.applock.impl.AppLockModuleImpl appLock =
                (com.lansavik.module.applock.impl.AppLockModuleImpl) com.lansavik.baseui.framework.module.ModuleLoader
                        .load("applock", AppLockModule.class);
        // Tabs are built only if the applock module loads. Otherwise the pager gets no adapter and
        // the tab strip is left unconfigured.
        if (appLock != null) {
            // The action bar height plus the tab height is passed to every fragment under the key
            // "top_padding".
            int top_padding = com.lansavik.onelocker.util.ScreenMetrics.getActionBarHeight(this)
                    + com.lansavik.onelocker.util.ScreenMetrics.getTabHeight(this);
            Bundle b = new Bundle();
            b.putInt("top_padding", top_padding);
            appLock.setCallback(new AppLockCallback(this, this));
            Fragment fl = appLock.createPrivacyFragment(b);
            Fragment fv = appLock.createSettingFragment(b);
            Fragment fh = appLock.createVaultFragment(b);
            // Tabs are added as privacy, vault, setting, which is not their creation order. Index
            // 1 is therefore the vault tab that gets the tip below.
            mAdapter.addTab(fl, getString(R.string.tab_of_privacy));
            mAdapter.addTab(fh, getString(R.string.vault));
            mAdapter.addTab(fv, getString(R.string.tab_of_setting));
            mViewPager.setAdapter(mAdapter);
            // With three pages, a limit of 2 keeps every page alive whichever tab is shown.
            mViewPager.setOffscreenPageLimit(2);

            mViewPager.addOnPageChangeListener(new TabPageChangeListener(this));
            slidingTabLayout.setCustomTabView(R.layout.item_tab_text,
                    R.id.tv_tab);
            slidingTabLayout.setViewPager(mViewPager, getResources().getDisplayMetrics().widthPixels);
            slidingTabLayout.setDividerColors(0);
            slidingTabLayout.setSelectedIndicatorColors(Color.WHITE);
            slidingTabLayout.setIndicatorHeight(com.lansavik.baseui.util.DisplayUtils.dpToPx(this, 4.0F));
            slidingTabLayout.setTabTip(1, appState.getVaultTip());

        }
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_main);
        appState = com.lansavik.onelocker.util.AppPrefs.getInstance(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The layout must hold the main content as child 0 and the drawer as child 1. The slide
        // listener receives the content view.
        View content = drawerLayout.getChildAt(0);
        drawerView = drawerLayout.getChildAt(1);
        // Scrim colour 0 is fully transparent, so the content is not darkened while the drawer is
        // open.
        drawerLayout.setScrimColor(0);
        drawerLayout.setDrawerListener(new DrawerSlideListener(this, content));
        toolbarContainer = (LinearLayout) findViewById(R.id.toolbarContainer);
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tab_layout);
        // Order matters here: the views are found first, and initViewPager needs both
        // slidingTabLayout and appState to be set already.
        initToolbar();
        initDrawer();
        initViewPager();
        // The listener is attached before registering. onDestroy undoes both steps.
        lockReceiver = new AppLockReceiver(this);
        lockReceiver.setListener(this);
        lockReceiver.register();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session started here is stopped in onDestroy and on a double-back exit.
        com.lansavik.onelocker.manager.SessionManager.getInstance().start();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    public void setToolbarOffset(int y) {
        // The offset is negated: 20 px of scroll gives translationY -20, moving the container up.
        ViewCompat.setTranslationY(toolbarContainer, -y);
    }

    public void showToolbar() {
        ViewCompat.animate(toolbarContainer).translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
    }

    // moves the toolbar out of sight, the tabs below it stay visible
    public void hideToolbar() {
        ViewCompat.animate(toolbarContainer).translationY(-actionBarHeight).setInterpolator
                (new AccelerateInterpolator(2)).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        com.lansavik.onelocker.manager.SessionManager.getInstance().stop();
        lockReceiver.setListener(null);
        lockReceiver.unregister();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are consumed in every branch except the exit branch; other keys go to the
        // base class.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the lock screen is showing, the back key is consumed and does nothing.
            if (!isLockShowing()) {
                if (drawerLayout.isDrawerOpen(drawerView)) {
                    drawerLayout.closeDrawer(drawerView);
                } else if (privacyHandler == null || !privacyHandler.handleBackPress()) {
                    long now = System.currentTimeMillis();
                    // lastBackPressTime starts at 0, so the first press always shows the toast.
                    // Say that press happens at time t; a second press at t + 1500 ms passes the
                    // check (1500 ≤ 2000), stops the session and hands the key to the base class.
                    if (now - lastBackPressTime > 2000) {
                        showToast(R.string.back_press_for_exit);
                        lastBackPressTime = now;
                    } else {
                        com.lansavik.onelocker.manager.SessionManager.getInstance().stop();
                        handled = super.onKeyDown(keyCode, event);
                    }
                } else {
                    // The page's handler has already consumed the press.
                    handled = true;
                }
            } else {
                handled = true;
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private long lastBackPressTime = 0;

    final void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(drawerView)) {
            drawerLayout.closeDrawer(drawerView);
        } else {
            drawerLayout.openDrawer(drawerView);
            // Opening the drawer also hides the soft keyboard and clears focus, but only if a view
            // has focus and the input method is active.
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            View v = getCurrentFocus();
            final IBinder windowToken = v == null ? null : getCurrentFocus().getWindowToken();
            if (imm.isActive() && windowToken != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager
                        .HIDE_NOT_ALWAYS);
                getCurrentFocus().clearFocus();
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A menu-click stat is sent for every item, the drawer toggle included, before the item is
        // dispatched.
        Modules.get(StatModule.class).onMenuItemClick();
        boolean handle;
        // The drawer toggle gets the item first, before the menu ids are checked.
        if (drawerToggle.onOptionsItemSelected(item)) {
            handle = true;
        } else {
            switch (item.getItemId()) {
                case R.id.user_feedback:
                    handle = true;
                    Modules.get(StatModule.class).onFeedbackClick();
                    // Feedback opens with HelpActivity's class name passed along as a string.
                    com.lansavik.fb.MgFeedbackActivity.start(this, HelpActivity.class.getName());
                    break;
                case R.id.help:
                    Modules.get(StatModule.class).onHelpClick();
                    startActivity(new Intent(this, HelpActivity.class));
                    handle = true;
                    break;
                case R.id.about:
                    Modules.get(StatModule.class).onAboutClick();
                    // About is shown as a fragment hosted by MajorCommonActivity, not as its own
                    // activity.
                    com.lansavik.majorui.MajorCommonActivity.startFragment(this, AboutFragment.class.getName());
                    handle = true;
                    break;
                default:
                    handle = super.onOptionsItemSelected(item);
            }
        }
        return handle;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
        if (toolbar != null) {
            // The click listener is set after syncState, so navigation clicks go to
            // NavigationClickListener.
            toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
        }
    }

    @Override
    public void onAppLockChanged() {
        // needRefresh ends up false either way. LockStatus.changed is raised on every lock change
        // the receiver reports.
        if (com.lansavik.majorui.UiFlags.needRefresh) {
            com.lansavik.majorui.UiFlags.needRefresh = false;
        }
        LockStatus.changed = true;
    }

    @Override
    public void onPageLoaded() {
    }

    @Override
    public void setBackPressHandler(BackPressHandler handler) {
        privacyHandler = handler;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The toolbar is brought back on resume unless the SelectAppFragment holds the back
        // handler.
        if (privacyHandler == null || !(privacyHandler instanceof SelectAppFragment)) {
            showToolbar();
        }
    }
}
