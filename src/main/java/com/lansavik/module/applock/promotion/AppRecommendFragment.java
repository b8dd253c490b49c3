/*
 * Shows a scrolling banner gallery above a three-tab list of promoted apps. Choosing a RadioGroup
 * tab swaps a cached AppChildFragment into the list container and logs the tab's index to
 * analytics. The banner list loads once in LoadBannerTask and is bound through BannerAdapter when
 * it returns, and the task is cancelled when the view is destroyed.
 */
package com.lansavik.module.applock.promotion;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.lansavik.general.async.BackgroundTask;
import com.lansavik.majorui.MajorFragment;
import com.lansavik.module.applock.data.AnalyticsEvents;
import com.lansavik.module.applock.R;
import com.lansavik.sta.analytics.ProxyHolder;
import com.lansavik.view.scrollgallery.PictureScrollContainer;
import com.velbenix.recommend.model.AppItem;
import com.velbenix.recommend.promo.PromoRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppRecommendFragment extends MajorFragment implements
    AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    private RadioGroup tabGroup;
    private PictureScrollContainer pictureContainer;

    private BannerAdapter bannerAdapter;

    private LoadBannerTask bannerTask;
    /**
     * Keyed by radio button id, so each tab's fragment is built once and reused when the tab is
     * picked again.
     */
    private Map<Integer, Fragment> fragments = new HashMap<>();


    @Override
    protected int getLayoutId() {
        return R.layout.layout_app_recomment;
    }

    @Override
    protected void onLoadData() {
        tabGroup = (RadioGroup) findView(R.id.tab_group);
        pictureContainer = (PictureScrollContainer) findView(R.id.picture_scroll_container);

        tabGroup.setOnCheckedChangeListener(this);
        // The listener is set first, so this check fires onCheckedChanged and the first tab's list
        // appears at once.
        tabGroup.check(R.id.tab_1);
        bannerTask = new LoadBannerTask();
        // owner must be set before execute because both task callbacks read it.
        bannerTask.owner = this;
        bannerTask.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (this.bannerTask != null) {
            // cancel(false) does not interrupt a fetch already running.
            this.bannerTask.cancel(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        this.showTab(checkedId);
        if (checkedId == R.id.tab_1) {
            ProxyHolder.getInstance(AnalyticsEvents.class).track(String.valueOf(0), "recommend");
        } else if (checkedId == R.id.tab_2) {
            ProxyHolder.getInstance(AnalyticsEvents.class).track(String.valueOf(1), "recommend");
        } else {
            // Any id other than tab_1 and tab_2 is logged as index 2.
            ProxyHolder.getInstance(AnalyticsEvents.class).track(String.valueOf(2), "recommend");
        }
    }

    /**
     * tabIndex holds a radio button id, not a position. Any id other than tab_1 and tab_2 gets the
     * top-games settings; for example tab_2 gives "rootmb_topapp", class 0 and download source 10.
     */
    private void showTab(int tabIndex) {
        String appType;
        int appClass, downloadFrom;
        Fragment target = fragments.get(tabIndex);
        if (target == null) {
            Bundle params = new Bundle();
            if (tabIndex == R.id.tab_1) {
                appType = "rootmb_featured";
                appClass = -1;
                downloadFrom = 9;
            } else if (tabIndex == R.id.tab_2) {
                appType = "rootmb_topapp";
                appClass = 0;
                downloadFrom = 10;
            } else {
                appType = "rootmb_topgame";
                appClass = 1;
                downloadFrom = 11;
            }

            params.putString("app_type", appType);
            params.putInt("app_class", appClass);
            params.putInt("download_from", downloadFrom);
            target = Fragment.instantiate(this.getContext(), AppChildFragment.class.getName(), params);
            fragments.put(tabIndex, target);
        }
        // replace drops whatever fragment the list container holds before adding the chosen tab.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.list, target);
        ft.commit();
    }

    private class LoadBannerTask extends BackgroundTask<Void, Void, List<AppItem>> {

        AppRecommendFragment owner;

        @Override
        protected List<AppItem> doInBackground2(Void... params) {
            Context context = owner.getContext();
            if (context == null) {
                return null;
            }
            PromoRepository repo = PromoRepository.getInstance(context);
            return repo.fetchBanners("onelocker_index_1");
        }

        @Override
        protected void onPostExecute(List<AppItem> result) {
            super.onPostExecute(result);

            Context context = owner.getContext();
            // Nothing is bound if the fragment has detached or the fetch returned null.
            if (context == null || result == null) {
                return;
            }

            owner.bannerAdapter = new BannerAdapter(context, result);
            owner.pictureContainer.setAdapter(owner.bannerAdapter);
        }
    }
}
