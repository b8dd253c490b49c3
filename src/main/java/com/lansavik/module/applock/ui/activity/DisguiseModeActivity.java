/*
 * Screen for disguise mode, which only subscribers can use. A switch turns the mode on, and while
 * it is on, a list of locked apps lets each app be marked as disguised. onCreate starts
 * LoadAppsTask, which turns the stored lock entries into AppInfo rows and passes them to
 * setupAppList. refreshState, run from onInitView and onResume, brings the switch and the visible
 * content in line with the subscription and the stored mode. Tapping a row flips the flag in both
 * the adapter's AppInfo and AppLockDatabase, so the list and the store stay in step.
 */
package com.lansavik.module.applock.ui.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.picasso.Picasso;
import com.d.b.ImageLoaderProvider;
import com.d.b.ImageUriHelper;
import com.lansavik.baseui.util.DensityUtils;
import com.lansavik.general.async.ComputeTask;
import com.lansavik.module.account.PlayAdvPrefs;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.lockutil.ScreenUtils;
import com.lansavik.module.applock.setting.AppLockDatabase;
import com.lansavik.module.applock.setting.LockPreferences;
import com.lansavik.module.applock.settings.LockConfig;
import com.lansavik.module.applock.ui.ProUpgradeLauncher;

import java.util.ArrayList;

public class DisguiseModeActivity extends LockBaseActivity {
    /**
     * appLockStore holds the per-app entries that are listed and updated here; disguiseSettings
     * holds the global on/off mode.
     */
    private AppLockDatabase appLockStore;
    private LockPreferences disguiseSettings;
    private LoadAppsTask loadTask;
    private PlayAdvPrefs licenseManager;
    private AppAdapter appAdapter;
    private Picasso imageLoader;

    private LinearLayout loadingLayout, vipLayout;
    private Button upgradeButton;
    private SwitchCompat hideSwitch;
    private ImageView sampleImage;
    private RecyclerView appList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started after super.onCreate. The task's callbacks use loadingLayout, appLockStore and
        // the appList field, so these must already be assigned when it runs.
        this.loadTask = new LoadAppsTask();
        this.loadTask.execute(new Object[0]);
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        setContentView(R.layout.activity_disguise);
        setTitle(R.string.disguise_title);

        appLockStore = AppLockDatabase.getInstance(getBaseContext());
        disguiseSettings = LockPreferences.getInstance(getBaseContext());
        licenseManager = PlayAdvPrefs.getInstance();
        imageLoader = ImageLoaderProvider.with(getBaseContext());

        loadingLayout = (LinearLayout) findViewById(R.id.linearlayout_loading);
        vipLayout = (LinearLayout) findViewById(R.id.linearlayout_vip);
        upgradeButton = (Button) findViewById(R.id.button_upgrade);
        hideSwitch = (SwitchCompat) findViewById(R.id.switchcompat_hide);
        sampleImage = (ImageView) findViewById(R.id.imageview_sample);
        appList = (RecyclerView) findViewById(R.id.recyclerview_app_list);

        // 示例图最小高度按 25:11 的宽高比计算
        int minHeight = (int) ((ScreenUtils.getScreenSize(getBaseContext()).x - DensityUtils.dpToPx(getBaseContext(), 16 + 16)) * 11.0f / 25.0f);
        // Example: on a 1080 px wide screen where 32 dp is 96 px, the height is (1080 - 96) * 11 /
        // 25 = 432.96, which the int cast truncates to 432.
        sampleImage.setMinimumHeight(minHeight);

        // skipMemoryCache keeps the sample bitmap out of Glide's memory cache, while
        // DiskCacheStrategy.SOURCE caches the original image data on disk.
        Glide.with(getBaseContext()).load(R.drawable.sample_disguise).fitCenter().skipMemoryCache(true).
            diskCacheStrategy(DiskCacheStrategy.SOURCE).into(sampleImage);

        // Sets the switch and content for the first time. onResume repeats this, so a subscription
        // bought on the upgrade screen takes effect when the user returns.
        refreshState();

        hideSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 伪装模式是VIP功能
                if (!licenseManager.isSubscribed() && hideSwitch.isChecked()) {
                    // A non-subscriber who turns the switch on is reverted: the stored mode is
                    // forced off, the switch is unchecked and the upgrade screen opens. Any other
                    // change is saved by saveDisguiseState.
                    disguiseSettings.setDisguiseMode(false);
                    hideSwitch.setChecked(false);
                    ProUpgradeLauncher.launch(getBaseContext());
                } else {
                    saveDisguiseState();
                }
            }
        });

        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProUpgradeLauncher.launch(getBaseContext());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshState();
    }

    // 加载应用列表
    private class LoadAppsTask extends ComputeTask<Object> {
        @Override
        protected Object compute() {
            return loadApps();
        }

        @Override
        protected void onResult(Object result, Exception error) {
            // The cast matches the ArrayList that loadApps returns through compute.
            onAppsLoaded((ArrayList<AppInfo>)result, error);
        }

        @Override
        protected void onStart() {
            super.onStart();
            loadingLayout.setVisibility(View.VISIBLE);
        }

        /**
         * The base onResult is given the list first, then the list is shown and the loading view
         * is hidden.
         */
        protected void onAppsLoaded(ArrayList<AppInfo> appList, Exception error) {
            super.onResult(appList, error);
            setupAppList(appList);
            loadingLayout.setVisibility(View.GONE);
        }

        protected ArrayList<AppInfo> loadApps() {
            ArrayList<AppInfo> list = new ArrayList<AppInfo>();
            PackageManager packageManager = getPackageManager();
            ArrayList<LockConfig> apps = appLockStore.getAllApps();
            for (int i = 0; i < apps.size(); i++) {
                LockConfig config = apps.get(i);
                ApplicationInfo appInfo = null;
                try {
                    // Each entry's getPassword() value is used as the package name, both for this
                    // lookup and for the row below.
                    appInfo = packageManager.getApplicationInfo(config.getPassword(), PackageManager.GET_META_DATA);
                } catch (Exception e) {
                    // 未安装的应用跳过
                }
                if (appInfo == null) {
                    continue;
                }

                AppInfo app = new AppInfo();
                app.packageName = config.getPassword();
                app.label = appInfo.loadLabel(packageManager).toString();
                // When FLAG_SYSTEM is set, the row is labelled with the system-app string;
                // otherwise it gets the third-party string.
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    app.system = false;
                } else {
                    app.system = true;
                }
                // The entry's isEnabled() value becomes the row's starting disguised state.
                app.disguised = config.isEnabled();

                list.add(app);
            }
            return list;
        }
    }

    /**
     * Builds a new adapter for the loaded list. The click handler finds the tapped row through the
     * Integer tag that bindItem stores on the state icon. It then flips that app's flag, swaps the
     * icon directly without rebinding the row, and writes the new state to AppLockDatabase. A row
     * with no state view, or a position past the end of the list, is ignored.
     */
    private void setupAppList(ArrayList<AppInfo> apps) {
        appAdapter = new AppAdapter(apps);
        appAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView stateView = (ImageView) v.findViewById(R.id.imageview_state);
                if (stateView == null) {
                    return;
                }
                int position = (Integer) stateView.getTag();
                AppInfo app = appAdapter.getApp(position);
                if (app == null) {
                    return;
                }
                boolean newState = app.disguised ? false : true;
                appAdapter.setDisguised(position, newState);
                stateView.setImageResource(newState ? R.drawable.disguise_press : R.drawable.disguise_normal);
                appLockStore.setDisguised(app.packageName, newState);
            }
        });
        appList.setAdapter(appAdapter);
        appList.setLayoutManager(new LinearLayoutManager(this));
        appList.setItemAnimator(new DefaultItemAnimator());
    }

    // 打开，或关闭，伪装模式
    private void saveDisguiseState() {
        // Stores the switch's current checked state as the global mode, then updates the title and
        // which content is shown.
        disguiseSettings.setDisguiseMode(hideSwitch.isChecked());
        updateTitleAndVisibility();
    }

    // 刷新状态，恢复开关、显隐内容
    private void refreshState() {
        // For non-subscribers the switch is shown off and the upgrade banner is visible, but the
        // stored mode is not changed here.
        if (licenseManager.isSubscribed()) {
            // VIP用户要恢复设置，保持数据一致
            hideSwitch.setChecked(disguiseSettings.isDisguiseMode());
            vipLayout.setVisibility(View.GONE);
        } else {
            hideSwitch.setChecked(false);
            vipLayout.setVisibility(View.VISIBLE);
        }
        updateTitleAndVisibility();
    }

    /**
     * The switch decides both the title suffix and which content is shown: exactly one of the
     * sample image and the app list is visible.
     */
    private void updateTitleAndVisibility() {
        if (hideSwitch.isChecked()) {
            // 关示例图，开应用列表
            sampleImage.setVisibility(View.GONE);
            appList.setVisibility(View.VISIBLE);

            setTitle(getResources().getString(R.string.disguise_title) + " " +
                getResources().getString(R.string.switch_on_title));

        } else {
            // 开示例图，关应用列表
            sampleImage.setVisibility(View.VISIBLE);
            appList.setVisibility(View.GONE);

            setTitle(getResources().getString(R.string.disguise_title) + " " +
                getResources().getString(R.string.switch_off_title));
        }
    }

    public class AppAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        /**
         * Lock object for the synchronized blocks below. new Integer creates a separate object
         * instead of the shared cached value that autoboxing 0 would give.
         */
        private Integer lock = new Integer(0);
        private ArrayList<AppInfo> apps;
        private View.OnClickListener clickListener;


        public AppAdapter(ArrayList<AppInfo> apps) {
            super();
            this.apps = apps;
        }

        public AppViewHolder createItem(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_disguise_app_list, parent, false);
            // The adapter itself is the listener for every row and forwards clicks to
            // clickListener, so setItemClickListener works whether it is called before or after
            // rows exist.
            itemView.setOnClickListener(this);
            return new AppViewHolder(itemView);
        }

        public void bindItem(AppViewHolder holder, int position) {
            synchronized (this.lock) {
                if (position >= apps.size()) {
                    return;
                }
                AppInfo app = apps.get(position);
                imageLoader.load(ImageUriHelper.forPackage(app.packageName))
                    .placeholder(R.drawable.lock__default_app).into(holder.iconView);
                holder.stateView.setImageResource(app.disguised ?
                        R.drawable.disguise_press : R.drawable.disguise_normal);
                // The position saved here is what the click handler in setupAppList reads back to
                // find the app.
                holder.stateView.setTag(position);
                holder.nameView.setText(app.label);
                holder.summaryView.setText(app.system ?
                        R.string.lock_applist_system_app : R.string.lock_applist_third_party);
            }
        }

        @Override
        public int getItemCount() {
            synchronized (this.lock) {
                return apps.size();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItem(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((AppViewHolder)holder, position);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        }

        public void setItemClickListener(View.OnClickListener listener) {
            clickListener = listener;
        }

        /**
         * Returns null when the position is at or past the list size, and the click handler treats
         * null as nothing to do.
         */
        public AppInfo getApp(int position) {
            synchronized (this.lock) {
                if (position >= apps.size()) {
                    return null;
                }
                return apps.get(position);
            }
        }

        /**
         * Changes only the in-memory AppInfo; the caller writes the state to AppLockDatabase.
         */
        public void setDisguised(int position, boolean state) {
            synchronized (this.lock) {
                if (position >= apps.size()) {
                    return;
                }
                AppInfo app = apps.get(position);
                app.disguised = state;
            }
        }

        public class AppViewHolder extends RecyclerView.ViewHolder {
            public ImageView stateView;
            public ImageView iconView;
            public TextView nameView;
            public TextView summaryView;

            public AppViewHolder(View itemView) {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(R.id.imageview_icon);
                stateView = (ImageView) itemView.findViewById(R.id.imageview_state);
                nameView = (TextView) itemView.findViewById(R.id.textview_name);
                summaryView = (TextView) itemView.findViewById(R.id.textview_title);
            }
        }
    }

    /**
     * Row data built by loadApps. After loading, disguised is the only field that changes.
     */
    public class AppInfo {
        public String packageName;
        public String label;
        public boolean system;
        public boolean disguised;
    }
}
