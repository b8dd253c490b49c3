/*
 * Shows a full-width dialog of recommended apps, lets the user tick some of them, and starts their
 * downloads in one step. Loading comes first: loadIfAllowed fetches a promo list off the main
 * thread, keeps at most nine entries, stores them in the apps field, and only then shows the
 * fragment. The fragment's onActivityCreated then builds the grid adapter from that field. Ticking
 * a cell toggles the adapter's checked state and recounts on a background thread to relabel and
 * enable the download button. The download button hands the checked positions to the download
 * manager on an IO thread and dismisses the dialog when that finishes or fails.
 */
package com.velbenix.recommend.install;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.lornerex.data.model.AppInfo;
import com.lansavik.baseui.adapter.BaseViewHolder;
import com.lansavik.baseui.adapter.CheckableAdapter;
import com.lansavik.baseui.view.shape.SolidColorDrawable;
import com.lansavik.general.util.Logger;
import com.lansavik.general.helper.NetworkUtils;
import com.lansavik.general.helper.PackageUtils;
import com.lansavik.modules.api.SimpleSubscriber;
import com.lansavik.modules.api.util.Pager;
import com.lansavik.modules.api.util.ResponseTransformers;
import com.velbenix.download.util.DownloadFiles;
import com.velbenix.recommend.R;
import com.velbenix.recommend.promo.api.PromoServiceFactory;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import z.hol.download.core.app.AppDownloadManager;

public class GanInstallItFragment extends AppCompatDialogFragment implements View.OnClickListener {
    private InstallAppAdapter adapter;
    View rootView;

    View closeButton;
    RecyclerView recyclerView;
    /**
     * Pending recount of checked items; refreshDownloadButton replaces it on each call and cancels
     * the previous one first, so only the latest count reaches the button.
     */
    Subscription countSubscription;

    /**
     * Network fetch started by loadRecommended; cancelLoading is the only place that cancels it.
     */
    private Subscription loadSubscription;
    /**
     * Download run started by downloadAll; it is cancelled in onDestroyView so its callbacks do
     * not touch a destroyed view.
     */
    private Subscription downloadSubscription;
    Button downloadAllButton;
    private AppDownloadManager downloadManager;

    /**
     * Supplies the page number for the promo request; nothing in this class advances it, so every
     * load asks for the same page.
     */
    private Pager pager = new Pager();

    public GanInstallItFragment() {
        // Set in the constructor so the style is in place before onCreateDialog builds the dialog
        // with getTheme().
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the nested FullWidthDialog so the window is stretched to the full screen width.
        return new FullWidthDialog(getActivity(), getTheme());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View bodyView = inflater.inflate(R.layout.bd__layout_install_it, container, false);
        closeButton = ButterKnife.findById(bodyView, R.id.close);
        recyclerView = ButterKnife.findById(bodyView, R.id.list);
        downloadAllButton = ButterKnife.findById(bodyView, R.id.download_all);

        this.rootView = bodyView;
        // Both buttons route to this fragment's onClick, which tells them apart by reference.
        this.closeButton.setOnClickListener(this);
        this.downloadAllButton.setOnClickListener(this);

        return bodyView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // apps must already hold the list stored by loadRecommended; showDialog is reached only
        // after a non-empty list arrives, so the adapter starts with one to nine entries.
        this.adapter = new InstallAppAdapter(getActivity(), apps);

        // At most six cells start checked: with nine apps the first six are ticked, and with four
        // apps all four are.
        int max = Math.min(adapter.getItemCount(), 6);

        // Preselect the first items without notifying for each one
        for (int i = 0; i < max; i++) {
            this.adapter.setChecked(i, true, false);
        }

        // A single refresh then draws all the preset check marks at once.
        this.adapter.notifyDataSetChanged();

        // Three columns, so the nine-item cap from loadRecommended gives at most three rows.
        this.recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        this.recyclerView.setAdapter(this.adapter);

        // Must be set before downloadAll runs, since InstallSelectedOnSubscribe passes it to
        // DownloadFiles.startDownload.
        this.downloadManager = AppDownloadManager.getInstance(getActivity());

        // Sets the first button label from the preselected count, so the button is enabled as soon
        // as at least one app was preselected.
        refreshDownloadButton();
    }

    @Override
    public void onClick(View v) {
        if (v == this.closeButton) {
            // dismissAllowingStateLoss avoids an exception if the click arrives after the activity
            // has saved its state.
            dismissAllowingStateLoss();
        } else if (v == this.downloadAllButton) {
            downloadAll();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // Only the download run is cancelled here; once cancelled, its subscriber no longer
        // re-enables the button or dismisses the dialog.
        if (this.downloadSubscription != null && !this.downloadSubscription.isUnsubscribed()) {
            this.downloadSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    /**
     * Starts loadRecommended when canLoad agrees; the context must be a FragmentActivity because
     * showDialog casts it to one.
     */
    public void loadIfAllowed(Context context) {
        if (canLoad()) {
            loadRecommended(context);
        }
    }

    /**
     * Stops a pending fetch so its result never reaches showDialog.
     */
    public void cancelLoading() {
        if (this.loadSubscription != null && !this.loadSubscription.isUnsubscribed()) {
            this.loadSubscription.unsubscribe();
        }
    }

    public boolean canLoad() {
        return true;
    }

    /**
     * The getActivity() null check skips showing when the fragment is already attached, so
     * repeated successful loads do not add it twice; the tag rec_ins_it identifies it in the
     * FragmentManager.
     */
    private void showDialog(Context context) {
        if (getActivity() == null) {
            show(((FragmentActivity) context).getSupportFragmentManager(), "rec_ins_it");
        }
    }

    void downloadAll() {
        // Disabled first so repeated taps cannot start a second download run while this one is in
        // progress; both outcomes below re-enable it.
        this.downloadAllButton.setEnabled(false);

        // startDownload runs for each selected app on the IO scheduler, while the callbacks run on
        // the main thread, where the button and dialog may be touched.
        this.downloadSubscription = Observable.create(new InstallSelectedOnSubscribe())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        // The emitted value is the number of checked positions, e.g. 3 when three
                        // apps were ticked, and it can be 0.
                        onInstalled((Integer) o);
                    }

                    public void onInstalled(Integer integer) {
                        super.onNext(integer);
                        downloadAllButton.setEnabled(true);
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Failure is handled like success: the button is re-enabled and the dialog
                        // closes.
                        super.onError(throwable);
                        downloadAllButton.setEnabled(true);
                        dismissAllowingStateLoss();
                    }
                });
    }

    /**
     * Filled by loadRecommended before the dialog is shown, and read in onActivityCreated to build
     * the adapter.
     */
    private ArrayList<AppInfo> apps;

    void loadRecommended(final Context context) {
        // Returns without fetching unless NetworkUtils.getNetworkType reports the value 1.
        if (NetworkUtils.getNetworkType(context) != 1) {
            return;
        }

        // Requests the pager's current page with a page size of 20; the unwrap transformer yields
        // the app list that map then filters.
        this.loadSubscription = PromoServiceFactory.getService()
                .fetchPromoList("app_openrecv311", -1L, -1, pager.getPage(), 20, "appcool", PromoServiceFactory.getCommonParams())
                .compose(ResponseTransformers.unwrap())
                .map(new Func1<ArrayList<AppInfo>, ArrayList<AppInfo>>() {
                    @Override
                    public ArrayList<AppInfo> call(ArrayList<AppInfo> list) {
                        // Keeps, in server order, only apps whose checkVersion result is 0, and
                        // stops at nine; e.g. if two of twelve entries give a nonzero result, ten
                        // remain and the first nine of them are kept.
                        ArrayList<AppInfo> r = new ArrayList<>(9);
                        list.size();
                        for (final AppInfo info : list) {
                            int result = PackageUtils.checkVersion(context, info.getPackageName(), 1, false);
                            if (result != 0) continue;
                            r.add(info);
                            if (r.size() >= 9) {
                                break;
                            }
                        }

                        return r;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber() {
                    @Override
                    public void onNext(Object list) {
                        onAppsLoaded((ArrayList) list);
                    }

                    public void onAppsLoaded(ArrayList<AppInfo> appInfoList) {
                        // An empty or null list is still stored, but the dialog is not shown, so
                        // nothing opens when every app was filtered out.
                        apps = appInfoList;

                        if (apps != null && !apps.isEmpty()) {
                            showDialog(context);
                        }
                    }
                });
    }

    private void refreshDownloadButton() {
        // Cancels a still-pending count so an earlier, stale result cannot overwrite the label
        // after a newer toggle.
        if (this.countSubscription != null && !this.countSubscription.isUnsubscribed()) {
            this.countSubscription.unsubscribe();
        }

        // Counting runs on the computation scheduler, and the label update runs on the main
        // thread.
        this.countSubscription = Observable.create(new SelectedCountOnSubscribe())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        updateButton((String) o);
                    }

                    public void updateButton(String s) {
                        // A null from SelectedCountOnSubscribe means nothing is checked, which
                        // disables the button; a value such as "4" puts 4 in parentheses after the
                        // label and enables the button.
                        if (!TextUtils.isEmpty(s)) {
                            downloadAllButton.setText(String.format("一键安装(%s)", s));
                            downloadAllButton.setEnabled(true);
                        } else {
                            downloadAllButton.setText("一键安装");
                            downloadAllButton.setEnabled(false);
                        }
                    }
                });
    }

    /**
     * Dialog whose window fills the screen width and sizes its height to its content.
     */
    static class FullWidthDialog extends AppCompatDialog {

        public FullWidthDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Window window = getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Replaces the window's own background, so only the inflated layout's drawing shows.
            window.setBackgroundDrawable(new SolidColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Starts a download for every checked position, then emits how many positions were checked,
     * whatever each startDownload returned.
     */
    private class InstallSelectedOnSubscribe implements Observable.OnSubscribe<Integer> {
        @Override
        public void call(Subscriber<? super Integer> subscriber) {
            final int[] positions = adapter.getCheckedPositions();
            if (positions.length > 0) {
                for (int selectPosition : positions) {
                    final AppInfo app = (AppInfo) adapter.getItem(selectPosition);
                    // A result of 1 is not logged; 3 and every other value only produce a debug
                    // log line.
                    int result = DownloadFiles.startDownload(app, downloadManager);
                    if (result != 1) {
                        if (result == 3) {
                            Logger.getInstance().debug(app.getName() + " instlal ");
                        } else {
                            if (Logger.isEnabled()) {
                                Logger.getInstance().debug(app.getName() + " already exist");
                            }
                        }
                    }
                }
            }

            // The count is emitted only while the subscriber is still listening, so nothing
            // reaches the view after onDestroyView has unsubscribed it.
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(positions.length);
            }
        }
    }

    /**
     * Reads the adapter's checked count, emits it as text, and then completes.
     */
    private class SelectedCountOnSubscribe implements Observable.OnSubscribe<String> {
        @Override
        public void call(Subscriber<? super String> subscriber) {
            int selectCount = adapter.getCheckedCount();
            if (!subscriber.isUnsubscribed()) {
                // An empty count is sent as null
                if (selectCount > 0) {
                    subscriber.onNext(String.valueOf(selectCount));
                } else {
                    subscriber.onNext(null);
                }

                subscriber.onCompleted();
            }
        }
    }

    /**
     * Grid adapter over the loaded apps; CheckableAdapter keeps the checked state, and each bind
     * shows it in the cell's check box.
     */
    private class InstallAppAdapter extends CheckableAdapter {

        private Picasso imageLoader;

        public InstallAppAdapter(Context context, List<AppInfo> apps) {
            super(context, apps);
            imageLoader = Picasso.with(context);
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItem(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((AppViewHolder) holder, position);
        }

        public AppViewHolder inflateItem(ViewGroup parent, int viewType) {
            // The inflater and items fields come from CheckableAdapter.
            return new AppViewHolder(inflater.inflate(R.layout.bd__item_install_it_app, parent, false));
        }

        public void bindItem(AppViewHolder viewHolder, int position) {
            final AppInfo app = (AppInfo) this.items.get(position);
            // Icons are resized to 48 by 48 pixels, with a default picture shown until loading
            // finishes.
            imageLoader.load(app.getIconUrl()).resize(48, 48)
                    .placeholder(R.drawable.mj_default_pic)
                    .into(viewHolder.iconView);
            viewHolder.titleView.setText(app.getName());
            viewHolder.sizeView.setText(app.getSize());
            // The check mark is set on every bind because recycled holders keep the previous
            // item's state.
            viewHolder.checkBox.setChecked(this.isChecked(position));
        }
    }

    /**
     * A tap anywhere on the cell toggles that app's selection.
     */
    private class AppViewHolder extends BaseViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView titleView;
        TextView sizeView;
        CheckedTextView checkBox;

        public AppViewHolder(View v) {
            super(v);

            titleView = ButterKnife.findById(v, R.id.title);
            iconView = ButterKnife.findById(v, R.id.icon);
            sizeView = ButterKnife.findById(v, R.id.size);
            checkBox = ButterKnife.findById(v, R.id.check);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION appears while the holder has no current adapter position; such taps are
            // ignored.
            if (position != RecyclerView.NO_POSITION) {
                // Toggles without notifying, then redraws the whole list and recounts for the
                // download button.
                adapter.toggleChecked(position, false);
                adapter.notifyDataSetChanged();
                refreshDownloadButton();
            }
        }
    }
}
