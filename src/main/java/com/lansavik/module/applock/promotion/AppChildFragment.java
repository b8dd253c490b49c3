/*
 * A paged list of promoted apps whose category string, class and download source come from the
 * fragment arguments set by its parent fragments. setupViews reads the arguments, sets a linear
 * layout manager and creates the adapter once. requestPage fetches each page of 100 items from the
 * promotion repository. The adapter's listener is registered in setupViews and unregistered in
 * onDestroyView.
 */
package com.lansavik.module.applock.promotion;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.lansavik.general.util.Logger;
import com.lansavik.module.applock.R;
import com.velbenix.recommend.CommonAppFragment;
import com.velbenix.recommend.adapter.AppListAdapter;
import com.velbenix.recommend.promo.PromoRepository;
import com.lornerex.data.model.AppInfo;
import com.lornerex.data.model.PageResult;

import java.util.ArrayList;

public class AppChildFragment extends CommonAppFragment {

    private String appType;
    private int appClass, downloadFrom;

    private AppListAdapter adapter;

    @Override
    protected void setupViews() {
        // initial appType and appClass for promotion list
        Bundle bundle = getArguments();
        if (bundle != null) {
            appType = bundle.getString("app_type");

            // initial appClass field
            appClass = bundle.getInt("app_class", -1);

            // initial downloadFrom field for every sub-tab
            downloadFrom = bundle.getInt("download_from");
        }

        LinearLayoutManager layout = new LinearLayoutManager(this.getContext());
        c.setLayoutManager(layout);

        // The adapter outlives view recreation, so only the first setup creates it, while
        // registerListener runs each time to balance the unregister in onDestroyView.
        if (adapter == null) {
            adapter = new AppListAdapter(this.getContext(), new ArrayList<Object>(), R.layout.rec_item_app_3);
            adapter.setSource(this.downloadFrom);
            bindAdapter(adapter);
        }
        adapter.registerListener();
        Logger.getInstance().info("mAppType " + appType + " mAppClass " + appClass + " mDownloadFrom " + downloadFrom);
    }

    @Override
    protected PageResult<AppInfo> requestPage(int pageNum) {
        // A detached fragment yields a null page instead of a request.
        Context context = this.getContext();
        if (context == null) {
            return null;
        }
        return PromoRepository.getInstance(context)
            .fetchPromoList(appType, 0L, appClass, pageNum, 100, "appcool");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.unregisterListener();
    }
}
