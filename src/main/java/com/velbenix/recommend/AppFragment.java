/*
 * Shows one paged list of promoted apps in a RecyclerView, configured from its fragment arguments.
 * setupViews reads the app type, class, source, layout style and row layout, sets up a list or
 * two-column grid with dividers, and binds an AppListAdapter through the parent's bindAdapter.
 * requestPage fetches each page from PromoRepository, and the parent's load task appends the
 * results.
 */
package com.velbenix.recommend;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;

import com.lornerex.data.model.AppInfo;
import com.lornerex.data.model.PageResult;
import com.lansavik.general.util.Logger;
import com.velbenix.recommend.adapter.AppListAdapter;
import com.velbenix.recommend.promo.PromoRepository;
import com.velbenix.recommend.view.DividerDecoration;

import java.util.ArrayList;

/**
 * Promotion list fragment.
 */

public class AppFragment extends CommonAppFragment {
    protected AppListAdapter appAdapter;

    private String appType;
    private int appClass;
    private int downloadFrom;
    private int layoutType;

    private int layoutId;

    @Override
    protected void setupViews() {
        Bundle args = getArguments();
        if (args != null) {
            String title = args.getString("title");
            if (!TextUtils.isEmpty(title)) {
                setTitleText(title);
            }

            appType = args.getString("app_type");
            // Missing keys fall back to app class -1, source 0, layout type 0 and the rec_item_app
            // row layout.
            appClass = args.getInt("app_class", -1);
            downloadFrom = args.getInt("download_from");
            layoutType = args.getInt("layout_type", 0);
            layoutId = args.getInt("layout_id", R.layout.rec_item_app);
        }

        Resources res = getResources();
        DividerDecoration decoration = new DividerDecoration();
        decoration.setSize(res.getDimensionPixelSize(R.dimen.rec_list_divider));
        decoration.setColor(res.getColor(R.color.rec_list_divider));
        LinearLayoutManager lm;
        // Only layout type 1 gives a two-column grid and adds vertical spacing to the divider; any
        // other value gives a single-column list.
        if (layoutType == 1) {
            lm = new GridLayoutManager(getContext(), 2);
            decoration.setSpanCountAndSpacing(2, res.getDimensionPixelSize(R.dimen.rec_grid_vertical_space));
        } else {
            lm = new LinearLayoutManager(getContext());
        }
        c.setLayoutManager(lm);
        c.setItemAnimator(null);
        c.addItemDecoration(decoration);

        // Starts empty; the parent's load task appends each page through this adapter, and the
        // listener registered here is released in onDestroyView.
        appAdapter = new AppListAdapter(getContext(), new ArrayList<>(), layoutId);
        appAdapter.setSource(downloadFrom);
        bindAdapter(appAdapter);
        appAdapter.registerListener();

        Logger.getInstance().info((Object) ("mAppType " + appType + " mAppClass " + appClass + " mDownloadFrom " + downloadFrom));
    }

    @Override
    protected PageResult<AppInfo> requestPage(int pageIndex) {
        Context ctx = getContext();
        // Returning null makes the parent treat the page as failed, so its page index does not
        // move.
        if (ctx == null) {
            return null;
        }
        PromoRepository repo = PromoRepository.getInstance(ctx);

        return repo.fetchPromoList(appType, 0L, appClass, pageIndex, 50, "appcool");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        appAdapter.unregisterListener();
    }
}
