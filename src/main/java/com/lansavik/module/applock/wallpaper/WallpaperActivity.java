/*
 * Hosts two tabs in a ViewPager, with recommended wallpapers at index 0 and local pictures at
 * index 1. It owns the public editing flag that LocalPicturesFragment reads and sets. The edit and
 * done menu items appear only on tab 1 and reflect that flag. Each change to editing here is
 * followed by updateMenuItems and a reload of the local list through
 * localFragment.cancelLineRequest. At startup a background task runs
 * WallpaperUtils.initDefaultWallpaper and then reloads the local list if tab 1 is showing.
 */
package com.lansavik.module.applock.wallpaper;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.lansavik.baseui.util.DensityUtils;
import com.lansavik.general.async.ComputeTask;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.lockutil.DimenUtils;
import com.lansavik.module.applock.ui.activity.LockBaseActivity;
import com.lansavik.module.applock.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class WallpaperActivity extends LockBaseActivity {

    private AppBarLayout appBarLayout;
    private Toolbar toolbar;

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private WallpaperPagerAdapter pagerAdapter;

    private String[] titles;
    private List<Fragment> fragments;

    /**
     * Index of the selected tab; updateMenuItems and the startup reload treat 1 as the local tab,
     * matching the order in which initData adds fragments.
     */
    private int currentPage = 0;
    private MenuItem editItem;
    private MenuItem doneItem;
    /**
     * Shared with LocalPicturesFragment, which reads it on clicks and sets it on long presses.
     */
    public boolean editing = false;

    /**
     * Kept so the activity can call the local tab's reload and deletion check directly, whichever
     * tab is showing.
     */
    LocalPicturesFragment localFragment;

    @Override
    protected void onInitView() {
        setContentView(R.layout.activity_wallpaper);
        // findViews also builds the fragments and the pager, so localFragment exists before the
        // background task below can call back.
        findViews();
        loadWallpaperData();
    }

    private void findViews() {
        appBarLayout = (AppBarLayout) findViewById(R.id.id_appbarlayout);
        toolbar = (Toolbar) findViewById(R.id.id_toolbar);

        viewPager = (ViewPager) findViewById(R.id.id_viewpager);
        tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tab_layout);

        initData();
        initViewPager();
    }

    private void initData() {
        titles = getResources().getStringArray(R.array.wallpaper_titles);
        fragments = new ArrayList<>();

        final int topPadding = DimenUtils.getActionBarSize(this) + DimenUtils.getTabHeight(this);

        Bundle bundle = new Bundle();
        bundle.putInt("top_padding", topPadding);

        RecommendPicturesFragment recommendFragment = new RecommendPicturesFragment();
        // Positions 0 and 1 are fixed here; the wallpaper_titles array needs at least as many
        // entries, or getPageTitle throws ArrayIndexOutOfBoundsException.
        fragments.add(0, recommendFragment);

        localFragment = new LocalPicturesFragment();
        fragments.add(1, localFragment);
    }

    private void initViewPager() {
        setSupportActionBar(toolbar);

        pagerAdapter = new WallpaperPagerAdapter(getSupportFragmentManager(), titles, fragments);
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 3 keeps both fragments alive, so localFragment stays
        // created while the recommended tab is shown.
        viewPager.setOffscreenPageLimit(3);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;

                // Switching tabs always leaves edit mode, so the local tab is always entered in
                // normal mode.
                editing = false;
                updateMenuItems();
                localFragment.cancelLineRequest();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.setTabViewResources(R.layout.item_tab_text, R.id.tv_tab);
        tabLayout.setViewPager(viewPager, getResources().getDisplayMetrics().widthPixels);
        tabLayout.setDividerColors(Color.TRANSPARENT);
        tabLayout.setSelectedIndicatorColors(Color.WHITE);
        tabLayout.setIndicatorHeight(DensityUtils.dpToPx(this, 4));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_new, menu);
        editItem = menu.findItem(R.id.action_edit);
        doneItem = menu.findItem(R.id.action_done);
        // Applies the current tab and editing state to the new items; before this point
        // updateMenuItems does nothing.
        updateMenuItems();
        return super.onCreateOptionsMenu(menu);
    }

    void updateMenuItems() {
        // Both items must exist; calls that arrive before the menu is created, such as from early
        // fragment reloads, are ignored.
        if (doneItem != null && editItem != null) {
            if (currentPage == 1) {
                if (editing) {
                    doneItem.setVisible(true);
                    editItem.setVisible(false);
                } else {
                    editItem.setVisible(true);
                    doneItem.setVisible(false);
                }
            } else {
                editItem.setVisible(false);
                doneItem.setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            // Edit mode starts only when canDeletePictures(true, null) returns false; a true
            // result shows the no-picture toast and leaves the menu as it is.
            if (!localFragment.canDeletePictures(true, null)) {
                editing = true;
                updateMenuItems();
                localFragment.cancelLineRequest();
            }
        } else if (item.getItemId() == R.id.action_done) {
            editing = false;
            updateMenuItems();
            localFragment.cancelLineRequest();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // While editing, back leaves edit mode instead of closing the activity.
        if (editing) {
            editing = false;
            updateMenuItems();
            localFragment.cancelLineRequest();
        } else
            super.onBackPressed();
    }



    private void loadWallpaperData() {
        new ComputeTask() {
            @Override
            protected void onResult(Object result, Exception error) {
                onLoaded((Void) result, error);
            }

            @Override
            protected Object compute() {
                return initWallpapers();
            }

            protected Void initWallpapers() {
                WallpaperUtils.initDefaultWallpaper(WallpaperActivity.this);
                return null;
            }

            protected void onLoaded(Void v, Exception error) {
                // The error is ignored, and the reload runs only when the local tab is already
                // selected; selecting that tab later reloads it through onPageSelected.
                if (currentPage == 1 && localFragment != null) {
                    localFragment.cancelLineRequest();
                }
            }
        }.execute2();
    }

    /**
     * Returns the prebuilt fragment instances by position instead of creating new ones, and reads
     * titles with the same index.
     */
    public class WallpaperPagerAdapter extends FragmentStatePagerAdapter {

        private String[] titles;
        private List<Fragment> fragments;

        public WallpaperPagerAdapter(FragmentManager fm,
                                     String[] titles, List<Fragment> fragments) {
            super(fm);
            this.titles = titles;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Parcelable saveState() {
            // MajorActivity drops the fragment state, so no page fragment is ever restored;
            // saving none keeps restoreState from looking them up after recreation.
            return null;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
