/*
 * Main screen: a drawer layout with a toolbar, a sliding tab strip and a view pager over three
 * fragments, two made by the app-lock module and one local. onCreate registers a hide-mode
 * broadcast receiver and an event-bus subscriber, binds the lock service, fetches remote config
 * and starts a check through billingHelper. onInitView injects modules, builds the views,
 * fragments and pager, and starts a LockScreenMonitor whose callbacks set a shared lock flag.
 * onDestroy unregisters and stops what was set up. A page_key extra, at creation or on a new
 * intent, picks the tab, and leaving by back needs two presses within two seconds.
 */
package com.lansavik.onelocker.ui.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.vending.billing.util.c_2;
import com.android.vending.billing.util.d_2;
import com.android.vending.billing.util.e;
import com.android.vending.billing.util.f;
import com.android.vending.billing.util.g;
import com.squareup.otto.Subscribe;
import com.lansavik.baseui.framework.module.Inject;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.baseui.util.DensityUtils;
import com.lansavik.fb.MgFeedbackActivity;
import com.lansavik.general.helper.BusHelper;
import com.lansavik.general.config.ConfigManager;
import com.lansavik.general.util.Logger;
import com.lansavik.majorui.MajorCommonActivity;
import com.lansavik.module.applock.data.AnalyticsEvents;
import com.lansavik.module.applock.data.ServiceModule;
import com.lansavik.module.account.PlayAdvPrefs;
import com.lansavik.module.applock.callbacks.Cancelable;
import com.lansavik.module.applock.callbacks.ResultCallback;
import com.lansavik.module.applock.lockutil.AppChangeEvents;
import com.lansavik.module.applock.entry.AppLockModule;
import com.lansavik.module.applock.setting.LockPreferences;
import com.lansavik.module.applock.setting.ToastUtils;
import com.lansavik.module.applock.ui.activity.AppLockActivityCallbacks;
import com.lansavik.module.applock.ui.activity.DummyActivity;
import com.lansavik.module.applock.ui.activity.IntruderRecordActivity;
import com.lansavik.module.applock.ui.activity.LockBaseActivity;
import com.lansavik.module.applock.view.SlidingTabLayout;
import com.lansavik.module.lockcommon.monitor.LockScreenMonitor;
import com.lansavik.onelocker.R;
import com.lansavik.onelocker.stats.StatTracker;
import com.lansavik.onelocker.ui.fragment.AboutFragment;
import com.lansavik.onelocker.ui.fragment.AdvanceFragment;
import com.lansavik.onelocker.ui.fragment.AdvanceMoreActivity;
import com.lansavik.onelocker.util.ScreenUtils;
import com.lansavik.sta.analytics.ProxyHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivityX extends LockBaseActivity implements ResultCallback, LockScreenMonitor.LockScreenListener {
    /**
     * Filled by ModuleInjector.inject in onInitView; every use checks it for null first.
     */
    @Inject(value = "applock")
    private ServiceModule applockService;
    /**
     * Page count is the size of the fragment list and each title is read from titles at the same
     * position, so titles must hold at least as many entries as there are fragments.
     */
    public class MainPagerAdapter extends FragmentStatePagerAdapter {
        private String[] titles;
        private List<Fragment> pageFragments;
        public MainPagerAdapter(FragmentManager fm, String[] titles, List<Fragment> fragments) {
            super(fm);
            this.titles = titles;
            this.pageFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return pageFragments.get(position);
        }

        @Override
        public int getCount() {
            return pageFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
    /**
     * Window for the second back press, 2 * 1000 = 2000 ms.
     */
    private static final long TWO_SECOND = 2 * 1000;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;
    private View maskView;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always more than TWO_SECOND later.
     */
    private long lastBackPressTime = 0;
    private String[] tabTitles;
    private List<Fragment> fragments;

    /**
     * Order matters: injection before any module use, the layout before views are looked up, and
     * the fragment list before the pager adapter is built from it. The monitor is kept in
     * statsHelper so onDestroy can detach and stop it.
     */
    @Override
    protected void onInitView() {
        ModuleInjector.inject(this);
        setContentView(R.layout.layout_main);
        initViews4();
        initFragments();
        setupViewPager();

        statsHelper = new LockScreenMonitor(this);
        statsHelper.setListener(this);
        statsHelper.start();
    }

    /**
     * Records in default shared preferences that the settings tab was visited; it runs on every
     * selection of page 2, and apply writes in the background.
     */
    private static void setSettingAnchorShown(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("has_show_setting_anchor", true);
        editor.apply();
    }

    private void initViews4() {
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        toolbar = (Toolbar)findViewById(R.id.id_toolbar);

        if (Build.VERSION.SDK_INT < 11) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setScrollFlags(4);
            toolbar.setLayoutParams(params);
        }

        slidingTabLayout = (SlidingTabLayout)findViewById(R.id.sliding_tab_layout);
        viewPager = (ViewPager)findViewById(R.id.id_viewpager);
        maskView = findViewById(R.id.mask_view);

        // The drawer's own scrim is turned off and maskView does the dimming instead, following
        // the slide offset.
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Offsets up to 0.05 hide the mask; above that its alpha equals the offset, e.g. a
                // half-open drawer at 0.5 gives alpha 0.5.
                if (slideOffset > 0.05f) {
                    maskView.setVisibility(View.VISIBLE);
                    maskView.setAlpha(slideOffset);
                } else {
                    maskView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (Logger.isEnabled()) Logger.getInstance().error("st: Drawer open");
                ProxyHolder.getInstance(AnalyticsEvents.class).drawerOpened();
            }
        });
    }
    /**
     * Builds the pages in tab order: select-app and more fragments from the app-lock module, then
     * AdvanceFragment. If the module lookup returns null it returns early and tabTitles and
     * fragments stay null.
     */
    private void initFragments() {
        AppLockModule module = (AppLockModule) ModuleInjector.getModule("applock", ServiceModule.class);
        if (module == null) {
            return;
        }

        // These titles are indexed by page position in the adapter and in onPageSelected, so the
        // array needs at least three entries.
        tabTitles = getResources().getStringArray(R.array.tab_titles);
        fragments = new ArrayList<>();
        int top = ScreenUtils.getStatusBarHeight(this) + ScreenUtils
                .getToolbarHeight(this);
        Bundle args = new Bundle();
        args.putInt("top_padding", top);
        // Explicit indices fix the page order 0, 1, 2 that handlePageKey, navigationNames and
        // onPageSelected rely on.
        Fragment fragment1 = module.createSelectAppFragment(null);
        fragments.add(0,fragment1);

        Fragment fragment2 = module.createMoreFragment(null);
        fragments.add(1, fragment2);

        AdvanceFragment fragment3 = new AdvanceFragment();
        fragments.add(2,fragment3);
    }
    private void setupViewPager() {

        // The toolbar becomes the support action bar before the drawer toggle is attached to it,
        // and syncState aligns the toggle icon with the drawer's current state.
        setSupportActionBar(toolbar);
        drawerToggle = new ActionBarDrawerToggle(this,drawerLayout,toolbar,0,0);

        drawerToggle.syncState();
        drawerToggle.setDrawerIndicatorEnabled(true);

        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), tabTitles,
                fragments);

        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 pages on each side means that, with three pages in total, none of the
        // fragments is dropped while swiping.
        viewPager.setOffscreenPageLimit(3);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                String title = tabTitles[position];
                switch (position) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        // Only page 2 changes the tab indicator here, the counterpart of the
                        // setTabIndicator(2, 0) call made at the end of setupViewPager.
                        slidingTabLayout.setTabIndicator(2,4);
                        break;
                    default:
                        break;
                }
                if (Logger.isEnabled()) Logger.getInstance().error("st: " + " Selected: " + title);
                ProxyHolder.getInstance(AnalyticsEvents.class).pageSelected(title);

                View v = getCurrentFocus();
                if (v != null) v.clearFocus();

                currentPage = position;

                if (position == 2) {
                    setSettingAnchorShown(activity);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        //设置自定义的Tab布局
        slidingTabLayout.setCustomTabView(R.layout.item_tab_text,R.id.tv_tab);
        slidingTabLayout.setupWithViewPager(viewPager,getResources().getDisplayMetrics().widthPixels);

        //分割线颜色,0表示透明
        slidingTabLayout.setDividerColors(Color.TRANSPARENT);
        //选中指示器的颜色
        slidingTabLayout.setSelectedIndicatorColors(Color.WHITE);
        //设置指示器高度
        slidingTabLayout.setIndicatorHeight(DensityUtils.dpToPx(this, 4.0F));

        slidingTabLayout.setTabIndicator(2,0);
    }

    /**
     * The receiver and the bus registration are set up before anything else and are both undone in
     * onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerHideModeReceiver();
        BusHelper.register(this);

        // Injection happens in onInitView, so this is null unless that has already run; the
        // service is bound with the SplashActivity component name.
        if(applockService != null) {
            applockService.bindService(new ComponentName(getBaseContext(),SplashActivity.class));
        }

        // pref_install_from_market is stored as true only when onelocker_chart equals "1"; a
        // missing key gives null, which equals returns false for.
        ConfigManager manager = new ConfigManager(this, false);
        manager.setCallback(new ConfigManager.ConfigCallback() {
            @Override
            public void onConfigLoaded(HashMap<String, String> configs) {
                String chartValue = "1";
                String value = configs.get("onelocker_chart");
                boolean isForMarket = chartValue.equals(value);
                LockPreferences.getInstance(MainActivityX.this).putPreference("pref_install_from_market",
                        Boolean.valueOf(isForMarket));
            }
        });
        manager.fetchConfig();

        String key = "YOUR_BASE64_LICENSE_KEY";
        billingHelper = new f(this, key);
        // The first stream from billingHelper is subscribed: a result whose c() is true leads to
        // checkVipStatus, an a_2 error stores unsubscribed in PlayAdvPrefs, and any other error
        // leaves the stored state as it was.
        billingHelper.a().subscribe(new g() {
            @Override
            public void onNext(Object o) {
                onSuccess((c_2) o);
            }

            public void onSuccess(c_2 result) {
                if (result.c()) {
                    checkVipStatus();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof com.android.vending.billing.util.a_2) {
                    PlayAdvPrefs.getInstance().setSubscribed(false);
                }
            }
        });

        // handlePageKey calls viewPager.setCurrentItem, so viewPager must already have been set by
        // onInitView at this point.
        Intent intent = getIntent();
        handlePageKey(intent);
    }

    /**
     * Throttled to one query an hour: if the stored last check time is within 60 * 60 * 1000 =
     * 3,600,000 ms of now, in either direction because of Math.abs, it returns at once, e.g. a
     * check 1,800,000 ms ago is skipped. Otherwise it queries two product ids and handles the
     * answer on the main thread. The time is saved only in the success path, so after a failed
     * query the next trigger queries again.
     */
    private void checkVipStatus() {
        //距上次检查不到一个小时则不再查询
        if(Math.abs(System.currentTimeMillis() - PlayAdvPrefs.getInstance().getLastCheckTime()) < 60 * 60 * 1000) {
            return;
        }

        ArrayList<String> skuList = new ArrayList<>(3);
        skuList.add("infinite_vip_monthly");
        skuList.add("infinite_vip_yearly");

        billingHelper.a(false, null, skuList)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new g() {
                    @Override
                    public void onNext(Object o) {
                        onSuccess((d_2) o);
                    }

                    public void onSuccess(d_2 value) {

                        e md = value.a("infinite_vip_monthly");
                        e yd = value.a("infinite_vip_yearly");
                        // Either id returning a non-null entry counts as subscribed; only both
                        // being null stores unsubscribed.
                        if(md == null && yd == null) {
                            PlayAdvPrefs.getInstance().setSubscribed(false);
                        } else {
                            PlayAdvPrefs.getInstance().setSubscribed(true);
                        }
                        PlayAdvPrefs.getInstance().setLastCheckTime(System.currentTimeMillis());
                    }
                });
    }

    /**
     * Bus handler: opens the intruder record screen only while the activity is resumed and the
     * capture_new_intruder preference, which defaults to false, is on.
     */
    @Subscribe
    public void onIntruderCaptured(AppChangeEvents.IntruderCapturedEvent event) {
        // check intruder-photo auto-popup option
        boolean popup = (boolean) LockPreferences.getInstance(this).getPreference("capture_new_intruder",
                false, Boolean.class);
        if (!isActivityResumed()) {
            return;
        }
        if (Logger.isEnabled()) Logger.getInstance().error("onBUS:" + popup);
        if (popup) {
            openIntruderRecord();
        }
    }

    private void openIntruderRecord() {
        startActivity(new Intent(this, IntruderRecordActivity.class));
    }

    /**
     * statsHelper is used without a null check, so onInitView must have run. billingHelper is
     * released only if onCreate created it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.getInstance().debug();
        unregisterHideModeReceiver();
        BusHelper.unregister(MainActivityX.this);

        StatTracker.getInstance().reportOverallClose();

        statsHelper.setListener(null);
        statsHelper.stop();

        if(billingHelper != null) {
            billingHelper.d();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.getInstance().debug();
        ToastUtils.dismiss();
    }

    /**
     * Maps page_key to a tab: privacy 0, vault 1, setting 2, e.g. setting selects page 2. A null
     * intent, a null or empty key, or any other value leaves the page unchanged; the isEmpty check
     * also keeps a null key out of the string switch.
     */
    private void handlePageKey(Intent intent) {
        if (intent == null) {
            return;
        }
        String pageKey = intent.getStringExtra("page_key");
        if (!TextUtils.isEmpty(pageKey)) {
            switch (pageKey) {
                case "privacy":
                    viewPager.setCurrentItem(0);
                    break;
                case "vault":
                    viewPager.setCurrentItem(1);
                    break;
                case "setting":
                    viewPager.setCurrentItem(2);
                    break;
            }
        }
    }

    /**
     * Lets a running instance switch tabs from a new page_key; setIntent is not called, so
     * getIntent still returns the first intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlePageKey(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Syncs the toggle again after state restore, then gives the toolbar a navigation handler that
     * reports the current tab's name and toggles the start drawer. currentPage indexes
     * navigationNames, so it must stay below 3, which holds with three pages.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();

        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Logger.isEnabled()) Logger.getInstance().error("st: Drawer click");
                    ProxyHolder.getInstance(AnalyticsEvents.class).navigationClicked(navigationNames[currentPage]);
                    // isDrawerVisible is also true while the drawer is only partly open, so a
                    // click during a slide closes it.
                    if (drawerLayout.isDrawerVisible(GravityCompat.START)) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        drawerLayout.openDrawer(GravityCompat.START);
                    }
                }
            });
            toolbar.setNavigationIcon(R.drawable.toolbar_logo);
        }
    }

    /**
     * Every click is reported first and the drawer toggle may consume it; after any case below,
     * the call still falls through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ProxyHolder.getInstance(AnalyticsEvents.class).menuClicked();

        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.setting:
                AppLockModule module = (AppLockModule) ModuleInjector.getModule("applock", ServiceModule.class);
                if(module != null) {
                    // Only the class name of the created settings fragment is used, handed to
                    // MajorCommonActivity to open.
                    Fragment settting = module.createLockSettingFragment(null);
                    MajorCommonActivity.start(this,settting.getClass().getName());
                }
                break;
            case R.id.action_user_feedback:
                ProxyHolder.getInstance(AnalyticsEvents.class).feedbackClicked();
                MgFeedbackActivity.start(this, HelpActivity.class.getName());
                break;
            case R.id.action_help:
                ProxyHolder.getInstance(AnalyticsEvents.class).helpClicked();
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case R.id.action_about:
                ProxyHolder.getInstance(AnalyticsEvents.class).aboutClicked();
                MajorCommonActivity.start(this, AboutFragment.class.getName());
                break;
            case R.id.advance:
                startActivity(new Intent(this, AdvanceMoreActivity.class));
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back is consumed without leaving when hideTitleBarIfShown returns true or when
     * backPressListener is set and reports isCanceled. Otherwise a press more than TWO_SECOND
     * after the last stamp shows a toast and restamps, and a press within it starts DummyActivity
     * with no animation, reports the close and passes the key to super. E.g. presses 1500 ms apart
     * exit, presses 2500 ms apart only toast twice, and presses exactly 2000 ms apart still exit
     * because the test is strictly greater.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandle = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!hideTitleBarIfShown() && (backPressListener == null || !backPressListener.isCanceled())) {
                if ((System.currentTimeMillis() - lastBackPressTime) > TWO_SECOND) {
                    showToast(R.string.back_press_for_exit);
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    startActivity(new Intent(this, DummyActivity.class));
                    overridePendingTransition(0, 0);
                    StatTracker.getInstance().reportOverallClose();
                    isHandle = super.onKeyDown(keyCode, event);
                }
            } else {
                isHandle = true;
            }
        } else {
            isHandle = super.onKeyDown(keyCode, event);
        }
        return isHandle;
    }

    /**
     * Set in onPageSelected and read when the toolbar navigation is clicked.
     */
    private int currentPage = 0;
    private String[] navigationNames = {"onelocker", "more", "setting"};
    /**
     * Set through onResult; when its isCanceled returns true, back is consumed without the exit
     * logic.
     */
    private Cancelable backPressListener;

    @Override
    public void onResult(Cancelable o) {
        backPressListener = o;
    }

    private LockScreenMonitor statsHelper;

    /**
     * The start and resume callbacks both set the static AppLockActivityCallbacks.lockEnabled to
     * true; a stop leaves it unchanged.
     */
    @Override
    public void onLockStarted() {
        AppLockActivityCallbacks.lockEnabled = true;
    }

    @Override
    public void onLockStopped() {
        // No-op
    }

    @Override
    public void onLockResumed() {
        AppLockActivityCallbacks.lockEnabled = true;
    }
    /**
     * Guarded by receiverLock; null means no receiver is registered.
     */
    private BroadcastReceiver hideModeReceiver;
    private final Object receiverLock = new Object();
    /**
     * Any existing receiver is removed first, so repeated calls leave exactly one registered, and
     * the lock makes the null check and the registration one step.
     */
    private void registerHideModeReceiver() {
        IntentFilter filter = new IntentFilter();
        unregisterHideModeReceiver();
        synchronized (receiverLock) {
            if (hideModeReceiver == null) {
                hideModeReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        if ("com.lansavik.module.applock.ACTION_UPDATE_HIDE_MODE".equals(action)) {
                            updateLauncherComponent();
                        }
                    }
                };
                filter.addAction("com.lansavik.module.applock.ACTION_UPDATE_HIDE_MODE");
                registerReceiver(hideModeReceiver, filter);
            }
        }
    }

    /**
     * Does nothing when no receiver is registered; nulling the field lets the next register call
     * create a new one.
     */
    private void unregisterHideModeReceiver() {
        synchronized (receiverLock) {
            if (hideModeReceiver != null) {
                unregisterReceiver(hideModeReceiver);
                hideModeReceiver = null;
            }
        }
    }

    /**
     * Sets the SplashActivity launcher entry by service state: running restores the manifest
     * default, not running disables it, and DONT_KILL_APP keeps the process alive through the
     * change. Does nothing if applockService was not injected.
     */
    private void updateLauncherComponent() {
        if(applockService != null) {
            PackageManager pkgMgr = getPackageManager();
            ComponentName launcher = new ComponentName(getBaseContext(), SplashActivity.class);
            if (applockService.isRunning()) {
                pkgMgr.setComponentEnabledSetting(launcher, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                        PackageManager.DONT_KILL_APP);
            } else {
                pkgMgr.setComponentEnabledSetting(launcher, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            }
        }
    }

    /**
     * Created in onCreate; onDestroy calls d() on it when it is set.
     */
    private f billingHelper;
}
