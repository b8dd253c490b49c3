/*
 * Two-part screen. The first part is a fixed three-column grid of six feature categories, each
 * opening RaListFragment for its key. The second is a three-column grid of apps fetched from
 * PromoRepository. Loading starts in onLazyLoad. A successful reply with request code 100101
 * starts a FeatureAppLoader, which wraps each AppInfo in an AppCell and builds the app grid once
 * conversion finishes. App taps share one FeatureDownloadCallback; its position is set just before
 * FeatureDownloadHelper handles the click.
 */
package com.velbenix.recommend.reapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornerex.data.model.AppInfo;
import com.lornerex.data.model.PageResult;
import com.squareup.picasso.Picasso;
import com.lansavik.baseui.util.ViewFinder;
import com.lansavik.general.async.TaskUtil;
import com.lansavik.general.base.http.line.HttpResult;
import com.lansavik.general.helper.DisplayHelper;
import com.lansavik.majorui.ActivityStartCallback;
import com.lansavik.majorui.MajorCommonActivity;
import com.lansavik.majorui.MajorFragment;
import com.velbenix.recommend.R;
import com.velbenix.recommend.promo.PromoRepository;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import z.hol.download.core.app.AppDownloadManager;

/**
 * 常用功能
 */
public class RaFeatureToolsFragment extends MajorFragment implements ActivityStartCallback {

    private Toolbar toolbar;
    private RecyclerView toolsList;
    private RecyclerView appList;

    private GenericAdapter<FeatureItem> toolsAdapter;
    private GenericAdapter<AppCell> appAdapter;

    /**
     * Both are created together in onResult and stay null until the app list has loaded; the
     * callback's stored position is the only link between a tap and the app being acted on.
     */
    private FeatureDownloadCallback clickHandler;
    private FeatureDownloadHelper downloadHelper;

    /**
     * The conversion task currently running; each new reply cancels it before starting another.
     */
    private FeatureAppLoader appLoader;

    @Override
    protected int getLayoutId() {
        return R.layout.ra__layout_main_features;
    }

    @Override
    protected void onLoadData() {
        View root = getRootView();
        toolbar = (Toolbar) ViewFinder.findView(root, R.id.toolbar);
        toolsList = (RecyclerView) ViewFinder.findView(root, R.id.tools_list);
        appList = (RecyclerView) ViewFinder.findView(root, R.id.list);

    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();

        toolbar.setTitle("常用功能");

        // Requests the promo list for this screen's key with the same argument pattern as
        // RaListFragment.requestList, using rankCategory's default of -1; the reply comes back
        // through getLineHandler to onSuccess.
        PromoRepository.getInstance(getActivity())
                .fetchPromoListAsync("rootmobtools_list_new",
                        0L,
                        -1,
                        1,
                        50,
                        "appcool",
                        getLineHandler());

        // Six static entries; the third value is the list key that is passed on as "pkey".
        List<FeatureItem> items = new ArrayList<>(6);
        items.add(new FeatureItem(R.drawable.ra__ic_feature_1, "实用工具", "rootmb_tools_button1"));
        items.add(new FeatureItem(R.drawable.ra__ic_feature_2, "装机必备", "rootmb_tools_button2"));
        items.add(new FeatureItem(R.drawable.ra__ic_feature_3, "游戏辅助", "rootmb_tools_button3"));
        items.add(new FeatureItem(R.drawable.ra__ic_feature_4, "手机美化", "rootmb_tools_button4"));
        items.add(new FeatureItem(R.drawable.ra__ic_feature_5, "系统工具", "rootmb_tools_button5"));
        items.add(new FeatureItem(R.drawable.ra__ic_feature_6, "网游专区", "rootmb_tools_button6"));
        toolsAdapter = new GenericAdapter<>(getContext(), items);

        toolsList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        toolsList.setAdapter(toolsAdapter);
        toolsList.addItemDecoration(new GridSpacingDecoration());
        toolsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                FeatureItem item = toolsAdapter.getItem(position);
                if (item != null) {
                    // The bundle keys match what RaListFragment.onCreate reads: "pkey" becomes its
                    // categoryKey, "from" its from, and "title" its action-bar title.
                    // startOnCreated set to true makes it request its lists in onActivityCreated.
                    Bundle bundle = new Bundle();
                    bundle.putString("pkey", item.packageKey);
                    bundle.putInt("from", 10103);
                    bundle.putBoolean("startOnCreated", true);
                    bundle.putString("title", item.title);
                    MajorCommonActivity.startWithArgs(getActivity(), RaListFragment.class.getName(), bundle);
                }
            }
        });

        // Both grids turn off nested scrolling and declare a fixed size, which lets RecyclerView
        // skip re-measuring itself when adapter contents change.
        toolsList.setNestedScrollingEnabled(false);
        toolsList.setHasFixedSize(true);

        appList.setNestedScrollingEnabled(false);
        appList.setHasFixedSize(true);
    }

    @Override
    public void onActivityStart(Activity activity) {
        if (!isLoaded()) {

        }
    }

    @Override
    public void onDestroy() {
        TaskUtil.cancelIfActive(appLoader);
        super.onDestroy();
    }

    @Override
    public void onSuccess(int requestCode, int statusCode, Header[] headers, HttpResult result) {
        if (requestCode == 100101) {
            // Any conversion still running for an earlier reply is cancelled first, so only the
            // latest reply is converted.
            TaskUtil.cancelIfActive(appLoader);
            PageResult pageInfo = (PageResult) result.getTypedValue();
            // An empty page leaves the app grid untouched.
            if (!pageInfo.isEmpty()) {
                appLoader = new FeatureAppLoader(getActivity(), pageInfo.items);
                appLoader.execute();
            }
        }
    }

    private class FeatureAppLoader extends BaseSearchTask<AppCell> {

        public FeatureAppLoader(Context context, List<AppInfo> items) {
            super(context, items);
        }

        @Override
        protected AppCell mapItem(AppInfo item) {
            return new AppCell(item);
        }

        @Override
        protected void onResult(List<AppCell> cells, Exception ex) {
            super.onResult(cells, ex);
            final FragmentActivity context = getActivity();
            // Runs after conversion: builds a new adapter over the converted cells and lays it out
            // in a three-column grid with the same spacing as the tools grid.
            RaFeatureToolsFragment.this.appAdapter = new GenericAdapter<>(context, cells);

            appList.setLayoutManager(new GridLayoutManager(context, 3));
            appList.setAdapter(RaFeatureToolsFragment.this.appAdapter);
            appList.addItemDecoration(new GridSpacingDecoration());

            // One callback and one helper serve every cell. A tap stores its position in the
            // callback, then calls the helper's onClick with a null view, so getApp answers for
            // the tapped cell. The position must be set first, or the previous tap's app would be
            // used.
            clickHandler = new FeatureDownloadCallback();
            downloadHelper = new FeatureDownloadHelper(context, AppDownloadManager.getInstance(context), false, clickHandler);
            RaFeatureToolsFragment.this.appAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    clickHandler.setPosition(position);
                    downloadHelper.onClick(null);
                }
            });
        }
    }

    private class FeatureDownloadHelper extends BaseCellAdapter {

        public FeatureDownloadHelper(Context context, AppDownloadManager manager, boolean needRound, @NonNull PreviewCallback callback) {
            super(context, manager, needRound, callback);
        }
    }

    private class FeatureDownloadCallback implements BaseCellAdapter.PreviewCallback {

        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        /**
         * Looks the app up in appAdapter at the stored position; a missing cell gives null.
         */
        @Override
        public AppInfo getApp() {
            AppCell cell = appAdapter.getItem(position);
            return cell != null ? cell.app : null;
        }

        @Override
        public boolean needConfirm() {
            return false;
        }

        @Override
        public int getFrom() {
            return 10103;
        }

        @Override
        public boolean isEnabled(int tag) {
            return true;
        }
    }

    private static class AppCell extends GenericAdapter.BaseCell {

        public AppInfo app;

        public AppCell(AppInfo app) {
            this.app = app;
        }

        @Override
        public void bindTitle(TextView v) {
            String title = app.getDisplayName();
            title = TextUtils.isEmpty(title) ? app.getName() : title;
            v.setText(title);
        }

        @Override
        public void bindIcon(Picasso il, ImageView v) {
            // The small icon is preferred; when it is empty, the full icon URL is used instead,
            // and both are loaded at 26x26.
            String icon = app.getSmallIconUrl();
            if (!TextUtils.isEmpty(icon)) {
                il.load(icon).resize(26, 26)
                        .into(v);
            } else {
                il.load(app.getIconUrl()).resize(26, 26)
                        .into(v);
            }
        }
    }

    private static class FeatureItem extends GenericAdapter.BaseCell {

        public int iconRes;
        public String title;
        public String packageKey;

        public FeatureItem(@DrawableRes int iconRes, String title, String packageKey) {
            this.iconRes = iconRes;
            this.title = title;
            this.packageKey = packageKey;
        }

        @Override
        public void bindTitle(TextView v) {
            v.setText(title);
        }

        @Override
        public void bindIcon(Picasso il, ImageView v) {
            // These icons are local drawables, so the image loader is not used.
            v.setImageResource(iconRes);
        }
    }

    private static class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        /**
         * 1dp converted to pixels, computed once per decoration instance.
         */
        int spacing = DisplayHelper.dpToPx(1.0F);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildViewHolder(view).getAdapterPosition();

            // The column is the position mod 3. Columns 0 and 1 get spacing above and on the
            // right, and column 2 only above, so gaps appear between columns but not at the right
            // edge. For example, position 4 is column 1 (top and right), and position 5 is column
            // 2 (top only).
            switch (position % 3) {
                case 0:
                    outRect.set(0, spacing, spacing, 0);
                    break;
                case 1:
                    outRect.set(0, spacing, spacing, 0);
                    break;
                case 2:
                    outRect.set(0, spacing, 0, 0);
                    break;
            }
        }
    }
}
