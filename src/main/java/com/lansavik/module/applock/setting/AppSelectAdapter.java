/*
 * Drives the app-lock selection list: a RecyclerView adapter with a search row fixed at position
 * 0, followed by the entries in items. Tapping a row flips its lock state in memory, then
 * applyLockState saves it to AppLockDatabase, reports analytics and sends a LockManager action.
 * allItems holds the full snapshot that searching filters and resetting restores. groupItems keeps
 * locked and special entries first, then places unlocked apps under sorted sort-key headers. Row
 * layout and binding both dispatch on AppEntry.getType(), so the header offset of one must be
 * applied in every position calculation.
 */
package com.lansavik.module.applock.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.d.b.ImageUriHelper;
import com.d.b.ImageLoaderProvider;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.module.applock.lockutil.ScreenUtils;
import com.lansavik.baseui.util.ViewFinder;
import com.lansavik.majorui.MajorCommonActivity;
import com.lansavik.module.applock.data.AnalyticsEvents;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.lock.LockManager;
import com.lansavik.module.applock.lockutil.AppLockManager;
import com.lansavik.module.applock.lockutil.FloatWindowHelper;
import com.lansavik.module.applock.lockutil.SystemHelper;
import com.lansavik.module.applock.promotion.AppEssentialFragment;
import com.lansavik.module.applock.ui.activity.AdvancedProtectActivity;
import com.lansavik.modules.card.AdBanner;
import com.lansavik.modules.card.AdProvider;
import com.lansavik.sta.analytics.ProxyHolder;
import pinyin.lib.core.PinyinConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AppSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Optional hook that can take over a tap that would lock an entry; unlocking taps never reach
     * it.
     */
    private SelectAppFragment.SelectHandler selectListener;
    /**
     * Rows after the search header, shifted by one: adapter position p shows items.get(p - 1). It
     * can be the caller's own list, so clear and add calls here change that list as well.
     */
    private List<AppEntry> items;
    /**
     * Unfiltered snapshot that searching reads and resetItems rebuilds from. Kept as a separate
     * list so that filtering items never loses entries.
     */
    private List<AppEntry> allItems = new ArrayList<AppEntry>();
    protected Context context;
    private InputMethodManager inputMethodManager;
    private Filter filter;
    private Picasso imageLoader;
    /**
     * Lowercased text of the last non-empty search, or null once the field is cleared.
     */
    private String searchKeyword;
    /**
     * Search field from the most recently bound search row; null until that row is bound.
     */
    private EditText searchInput;
    /**
     * Sort key of the first group header made by the latest groupItems call, used by
     * findTargetPosition.
     */
    private String targetPackage;

    /**
     * Copies items into allItems, so later changes to the given list don't reach the snapshot
     * until updateData or resetItems runs.
     */
    public AppSelectAdapter(Context context, List<AppEntry> items) {
        this.context = context;
        this.items = items;
        allItems.addAll(items);
        this.imageLoader = ImageLoaderProvider.get(context);
        this.inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }

    /**
     * Shared by every app and group row; it finds the bound AppEntry through the tag on the row's
     * CheckBox.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Depends on the row layout putting the CheckBox at child index 1 of the
            // RelativeLayout; changing that layout breaks this cast.
            CheckBox checkBox = (CheckBox) ((RelativeLayout) view).getChildAt(1);
            // The new state is the opposite of what the box shows, so a checked box means this tap
            // unlocks.
            final boolean locked = !checkBox.isChecked();
            if (locked && selectListener != null && selectListener.handleSelect(view)) {
                return;
            }
            // only locking requires a configured lock
            if (locked && !AppLockManager.getInstance().ensureLockConfigured(context)) {
                return;
            }

            // Unlocking resets the modified time to 0; locking stamps the current time.
            final long lastModify = locked ? System.currentTimeMillis() : 0L;
            AppEntry object = (AppEntry) checkBox.getTag();
            if (object != null) {
                // One package can appear in several rows, so every row with the same package name
                // gets the new state. For example, an app listed both in a recommended row and
                // under its letter shows as locked in both after one tap.
                if (object.isFromResolveInfo()) {
                    final String packageName = object.getPackageName();
                    for (AppEntry entry : items) {
                        if (packageName.equals(entry.getPackageName())) {
                            entry.setLocked(locked);
                            entry.setLastModified(lastModify);
                        }
                    }
                    // The whole list is refreshed because matching rows can be anywhere in it.
                    notifyDataSetChanged();
                    applyLockState(object, locked);
                } else if (object.isGroupEntry()) {
                    object.setLocked(locked);
                    notifyDataSetChanged();
                    applyLockState(object, locked);
                }
            }
        }
    };

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Skips the work when the text matches the stored keyword, for example after a
            // callback that did not change the text.
            if (!editable.toString().equals(searchKeyword)) {
                if (editable.length() > 0) {
                    // Filtering runs on the lowercased text, and the same value becomes the stored
                    // keyword.
                    searchKeyword = editable.toString().toLowerCase();
                    getFilter().filter(searchKeyword);
                } else {
                    // Clearing the field restores the full grouped list from allItems instead of
                    // filtering on an empty string.
                    resetItems();
                    searchKeyword = null;

                }
            }
        }
    };

    /**
     * Saves a state change made in the list, then shows a toast, reports analytics and sends a
     * lock action.
     */
    private void applyLockState(AppEntry entry, boolean locked) {
        int tipRes = locked ? R.string.lock_status_locked : R.string.lock_status_unlocked;
        ToastUtils.show(context, context.getString(tipRes, entry.getName()));
        // App entries are keyed by package name; advanced and switch entries are keyed by their
        // subtitle, for example "lock_switcher.wifi".
        String global_pkg_name = entry.isFromResolveInfo() ? entry.getPackageName() : entry.getSubtitle();
        // Only app entries get a real timestamp; other entries are stored with 0.
        long lastModify = entry.isFromResolveInfo() ? System.currentTimeMillis() : 0;
        if (locked) {
            AppLockDatabase.addAppWithDate(context, global_pkg_name, lastModify);
            if (entry.isFromResolveInfo()) {
                ProxyHolder.getInstance(AnalyticsEvents.class).reportAppState(global_pkg_name, "locked");
            } else {
                // Non-app entries report through their subtitle-specific event; subtitles not
                // listed in reportLockEvent report nothing.
                reportLockEvent(entry, "locked");
            }
        } else {
            AppLockDatabase.removeApp(context, global_pkg_name);
            if (entry.isFromResolveInfo()) {
                ProxyHolder.getInstance(AnalyticsEvents.class).reportAppState(global_pkg_name, "unlocked");
            } else {
                reportLockEvent(entry, "unlocked");
            }
        }

        // Action codes: 0 or 1 (lock or unlock) for apps and for the package installer and
        // settings keys, 2 or 3 for other keys. Example: locking the entry keyed
        // "lock_switcher.bluetooth" sends action 2 with that key.
        int actionType;
        if (entry.isFromResolveInfo()
                || "com.android.packageinstaller".equals(global_pkg_name)
                || "com.android.settings".equals(global_pkg_name)) {
            actionType = locked
                    ? 0
                    : 1;
        } else {
            actionType = locked
                    ? 2
                    : 3;
        }

        LockManager.getInstance(context).dispatchAction(actionType, new String[]{global_pkg_name});
    }

    /**
     * Maps an entry's subtitle to its own analytics call; the first argument is always an empty
     * string.
     */
    private void reportLockEvent(AppEntry entry, String state) {
        //上报高级保护
        if (entry.getSubtitle().equals("com.android.packageinstaller")) {
            ProxyHolder.getInstance(AnalyticsEvents.class).reportPackageInstaller("", state);
        } else if (entry.getSubtitle().equals("lock_advanced.call")) {
            ProxyHolder.getInstance(AnalyticsEvents.class).reportAdvancedCall("", state);
        } else if (entry.getSubtitle().equals("com.android.settings")) {
            ProxyHolder.getInstance(AnalyticsEvents.class).reportSettings("", state);
        } else if (entry.getSubtitle().equals("lock_switcher.wifi")) {
            ProxyHolder.getInstance(AnalyticsEvents.class).reportWifi("", state);
        } else if (entry.getSubtitle().equals("lock_switcher.mobile")) {
            ProxyHolder.getInstance(AnalyticsEvents.class).reportMobile("", state);
        } else if (entry.getSubtitle().equals("lock_switcher.sync")) {
            ProxyHolder.getInstance(AnalyticsEvents.class).reportSync("", state);
        } else if (entry.getSubtitle().equals("lock_switcher.bluetooth")) {
            ProxyHolder.getInstance(AnalyticsEvents.class).reportBluetooth("", state);
        }
    }

    /**
     * Replaces both the visible list and the snapshot without grouping; call sortAndGroup
     * afterwards to get headers.
     */
    public void updateData(List<AppEntry> items) {
        this.items = items;
        allItems.clear();
        allItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Replaces items with a new grouped list, so the list passed in earlier is no longer the one
     * displayed.
     */
    public void sortAndGroup() {
        Collections.sort(items, new AppEntry.SortComparator());
        items = groupItems(items);
        notifyDataSetChanged();
    }

    /**
     * Builds the display order. Locked apps and all non-app entries keep their input order at the
     * top. Unlocked apps are bucketed by sort key, and each bucket goes after a header in sorted
     * key order. Example: unlocked apps keyed B, A, B come out as [header A, A-app, header B,
     * B-app, B-app] after any kept entries. Entries reporting isOtherEntry are dropped from the
     * input.
     */
    private ArrayList<AppEntry> groupItems(List<AppEntry> itemList) {
        ArrayList<AppEntry> data = new ArrayList<AppEntry>();
        HashMap<String, ArrayList<AppEntry>> groups = new HashMap<String, ArrayList<AppEntry>>();
        for (AppEntry entry : itemList) {
            if (entry.isFromResolveInfo() && !entry.isLocked()) {
                String key = entry.getSortKey();
                if (groups.containsKey(key)) {
                    groups.get(key).add(entry);
                } else {
                    ArrayList<AppEntry> group = new ArrayList<AppEntry>();
                    group.add(entry);
                    groups.put(key, group);
                }
            } else {
                if (!entry.isOtherEntry()) {
                    data.add(entry);
                }
            }
        }
        // Keys are sorted because HashMap iteration order is undefined.
        List<String> keys = new ArrayList<String>(groups.keySet());
        if (!keys.isEmpty()) {
            Collections.sort(keys);
            // The first key in sort order becomes the target even if a previous target existed;
            // with no buckets the old target is left as it was.
            setTargetPackage(keys.get(0));
            for (String key : keys) {

                // Headers are built with view type 4 and hidden set to true; bindTitleHolder
                // collapses type 4 headers only when hidden is false, so these headers stay
                // visible.
                AppEntry title = new AppEntry(key, 4);
                title.setHidden(true);
                data.add(title);
                data.addAll(groups.get(key));
            }

        }

        return data;
    }

    public void setSelectHandler(SelectAppFragment.SelectHandler selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * View types: 0 search, 1 section title, 4 letter header, 5 guide card, 6 and 7 ad slots, 8
     * essential-apps promotion, 2 app row with description; anything else is a plain app row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        if (viewType == 6 || viewType == 7) {
            // Ad rows are filled once here, when the view is created. With no "cads" module or no
            // card returned, the frame stays empty.
            FrameLayout adLayout = new FrameLayout(context);
            AdProvider adProvider = ModuleInjector.getModule("cads", AdProvider.class);
            if (adProvider != null) {
                String adId = "";
                if (viewType == 6) {
                    adId = "YOUR_AD_ID_1";
                } else if (viewType == 7) {
                    adId = "YOUR_AD_ID_2";
                }
                AdBanner adBanner = adProvider.createCard(context, adId, -1, 1);
                if (adBanner != null) {
                    adBanner.bindView(adLayout);
                }
            }
            holder = new AppViewHolder(adLayout);
        } else if (viewType == 8) {
            View view = inflater.inflate(R.layout.item_ad_app, viewGroup, false);
            holder = new AppViewHolder(view);
        } else if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_select_search, viewGroup, false);
            holder = new SearchViewHolder(view);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_select_app_title, viewGroup, false);
            holder = new TitleViewHolder(view);
        } else if (viewType == 4) {
            View view = inflater.inflate(R.layout.item_select_app_letter, viewGroup, false);
            holder = new TitleViewHolder(view);
        } else if (viewType == 5) {
            View view = inflater.inflate(R.layout.item_select_app_guide, viewGroup, false);
            holder = new GuideViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_select_app, viewGroup, false);
            holder = new AppViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding uses the same type dispatch as creation, so each cast matches the holder class
        // built for that type.
        int viewType = getItemViewType(position);
        if (viewType == 8) {
            bindEssentialHolder((AppViewHolder) holder, position);
        } else if (viewType == 6 || viewType == 7) {
            // ad views are filled in onCreateViewHolder
        } else if (viewType == 0) {
            bindSearchHolder((SearchViewHolder) holder, position);
        } else if (viewType == 5) {
            bindGuideHolder((GuideViewHolder) holder, position);
        } else if (viewType == 1 || viewType == 4) {
            bindTitleHolder((TitleViewHolder) holder, position);
        } else if (viewType == 2) {
            bindAppWithDescHolder((AppViewHolder) holder, position);
        } else {
            bindAppHolder((AppViewHolder) holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the search row, whatever items contains.
        return position == 0 ? 0 : getItem(position).getType();
    }

    @Override
    public int getItemCount() {
        // The extra row is the search header; with a null list nothing is shown at all, not even
        // search.
        return items == null ? 0 : items.size() + 1;
    }

    /**
     * Links the search field to filtering and the cancel button. It also records the field so that
     * clearSearchText and the focus request after filtering can reach it.
     */
    private void bindSearchHolder(SearchViewHolder holder, int position) {
        searchInput = holder.searchEdit;
        holder.searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // The same watcher instance is registered on every bind of this row.
        holder.searchEdit.addTextChangedListener(searchWatcher);
        holder.searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The cancel text is shown only while the field has focus, and gaining focus is
                // reported to analytics.
                if (!b) {
                    holder.cancelText.setVisibility(View.GONE);
                } else {
                    ProxyHolder.getInstance(AnalyticsEvents.class).onSearchFocused();
                    holder.cancelText.setVisibility(View.VISIBLE);
                }
            }
        });
        holder.cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
                hideKeyboard(holder.searchEdit.getWindowToken());
                // Setting empty text goes through searchWatcher, which restores the full list.
                holder.searchEdit.setText("");
                holder.searchEdit.clearFocus();
            }
        });
    }

    /**
     * Picks guide text and icon for the device family, checking MIUI before Huawei, with a generic
     * protection message otherwise.
     */
    private void bindGuideHolder(GuideViewHolder holder, int position) {
        final boolean isMiuiDevice = FloatWindowHelper.isMiuiDevice(context);
        final boolean isHuaweiDevice = FloatWindowHelper.isHuaweiDevice(context);
        if (isMiuiDevice) {
            holder.miuiTipIcon.setImageResource(FloatWindowHelper.getMiuiTipIcon());
            holder.miuiTipIcon.setVisibility(View.VISIBLE);
            holder.messageView.setText(R.string.lock_guide_miui_desc);
        } else if (isHuaweiDevice){
            holder.miuiTipIcon.setImageResource(R.drawable.ic_guide_emui);
            holder.miuiTipIcon.setVisibility(View.VISIBLE);
            holder.messageView.setText(R.string.lock_guide_huawei_desc);
        } else {
            holder.miuiTipIcon.setVisibility(View.GONE);
            holder.messageView.setText(R.string.lock_guide_protect_desc);
        }
        // The guide card is assumed to be the first entry, so both buttons remove index 0 from
        // both lists and notify adapter position 1, which is that entry shifted past the search
        // row.
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                items.remove(0);
                allItems.remove(0);
                notifyItemRemoved(1);
                ProxyHolder.getInstance(AnalyticsEvents.class).onGuideCancelled();
            }
        });

        holder.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                items.remove(0);
                allItems.remove(0);
                notifyItemRemoved(1);
                ProxyHolder.getInstance(AnalyticsEvents.class).onGuideConfirmed();
                if (isMiuiDevice) {
                    FloatWindowHelper.openMiuiSetting(context);
                } else if (isHuaweiDevice) {
                    FloatWindowHelper.openHuaweiSetting(context);
                    // Only the Huawei path stores pref_need_protect as false after opening the
                    // settings screen.
                    LockPreferences.getInstance(context).putPreference(
                            "pref_need_protect", Boolean.valueOf(false));
                } else {
                    Intent intent = new Intent(context, AdvancedProtectActivity.class);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Section and letter headers share this binder; layout params are changed in place on the
     * recycled view.
     */
    private void bindTitleHolder(TitleViewHolder holder, int position) {
        AppEntry entry = getItem(position);
        if (entry != null) {
            holder.titleText.setText(entry.getName());
        }
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.titleText.getLayoutParams();
        if (holder.defaultTopMargin == null) {
            holder.defaultTopMargin = layoutParams.topMargin;
        }
        // The advanced-protection section title loses its top margin; other titles get the
        // layout's own margin back.
        if (entry.getType() == 1 && entry.getName().equals(context.getString(R.string.lock_advanced))) {
            layoutParams.topMargin = 0;
        } else {
            layoutParams.topMargin = holder.defaultTopMargin;
        }
        // Letter headers with hidden set to false get zero height, so they take no space.
        if (entry.getType() == 4 && !entry.isHidden()) {
            layoutParams.height = 0;
        }
        holder.titleText.setLayoutParams(layoutParams);
    }

    private void bindEssentialHolder(AppViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProxyHolder.getInstance(AnalyticsEvents.class).onEssentialClicked();
                MajorCommonActivity.start(context, AppEssentialFragment.class.getName());
            }
        });
    }

    /**
     * Binds a plain app row: icon keyed by package name with a default drawable, name, lock state,
     * and whether the app is a system or third-party app.
     */
    private void bindAppHolder(AppViewHolder holder, int position) {
        AppEntry appEntry = getItem(position);
        if (appEntry != null) {
            // 40dp is converted to pixels and passed as both icon dimensions.
            int iconSize = ScreenUtils.dpToPx(context, 40f);
            imageLoader.load(ImageUriHelper.forPackage(appEntry.getPackageName()))
                    .placeholder(R.drawable.lock__default_app)
                    .resize(iconSize, iconSize).into(holder.iconView);
            holder.nameView.setText(appEntry.getName());
            holder.checkBox.setChecked(appEntry.isLocked());
            // Uses the alternate checkbox drawable whenever locking can't work yet: no lock is
            // set, usage access is still needed, or usage stats come back empty.
            if (!AppLockManager.getInstance().isLockConfigured(context)
                    || SystemHelper.needsUsageAccess(context)
                    || SystemHelper.isUsageStatsEmpty(context)) {
                holder.checkBox.setButtonDrawable(R.drawable.selector_checkbox_lock_exception);
            } else {
                holder.checkBox.setButtonDrawable(R.drawable.selector_checkbox_lock);
            }
            holder.checkBox.setTag(appEntry);
            holder.itemLayout.setOnClickListener(itemClickListener);
            holder.itemLayout.setTag(position);
            // Requires a non-null ResolveInfo with activity info; only the FLAG_SYSTEM bit decides
            // the label.
            if ((appEntry.getPkgInfo().activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                holder.descView.setText(R.string.lock_applist_third_party);
            } else {
                holder.descView.setText(R.string.lock_applist_system_app);
            }
            // The recommendation badge shows only for apps that are recommended and still
            // unlocked.
            if (appEntry.getRecommend() > 0 && !appEntry.isLocked()) {
                holder.recommendView.setVisibility(View.VISIBLE);
            } else {
                holder.recommendView.setVisibility(View.GONE);
            }
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemLayout.getLayoutParams();
            // Only the last adapter row gets an 8dp bottom margin; other rows are reset to 0
            // because recycled views keep the old margin.
            if (position == getItemCount() - 1) {
                layoutParams.bottomMargin = ScreenUtils.dpToPx(context, 8);
            } else {
                layoutParams.bottomMargin = 0;
            }
            holder.itemLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Binds advanced or switch entries: the icon comes from the group id, and the description line
     * collapses when the entry's title is empty.
     */
    private void bindAppWithDescHolder(AppViewHolder holder, int position) {
        AppEntry entry = getItem(position);
        if (entry != null) {
            int iconSize = ScreenUtils.dpToPx(context, 40f);
            imageLoader.load(entry.getGroupId()).resize(iconSize, iconSize).into(holder.iconView);
            holder.nameView.setText(entry.getName());
            holder.descView.setText(entry.getTitle());
            if (TextUtils.isEmpty(entry.getTitle())) {
                holder.descView.setVisibility(View.GONE);
            } else {
                holder.descView.setVisibility(View.VISIBLE);
            }
            holder.checkBox.setChecked(entry.isLocked());
            holder.checkBox.setTag(entry);
            holder.itemLayout.setOnClickListener(itemClickListener);
            holder.itemLayout.setTag(position);
        }
    }

    /**
     * Turns an adapter position into a list index by subtracting the search row; position 0 and
     * negative positions give null.
     */
    public AppEntry getItem(int position) {
        return position >= 1 && position <= items.size() ? items.get(position - 1) : null;
    }

    private void hideKeyboard(IBinder windowToken) {
        // Does nothing when the input method is inactive or the view has no window token.
        if (inputMethodManager.isActive() && windowToken != null) {
            inputMethodManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Rebuilds the full list from allItems. The removal notice uses the old size before clearing,
     * and the insertion notice uses the new size after regrouping, so RecyclerView sees matching
     * counts. It also replaces allItems with a sorted copy.
     */
    public void resetItems() {
        notifyItemRangeRemoved(1, items.size());
        items.clear();
        List<AppEntry> sortedItems = new ArrayList<AppEntry>(allItems);
        Collections.sort(sortedItems, new AppEntry.SortComparator());
        allItems = sortedItems;
        items.addAll(groupItems(allItems));
        notifyItemRangeInserted(1, items.size());
    }

    /**
     * Works only after the search row has been bound; before that searchInput is null. The empty
     * text then flows through searchWatcher and resets the list.
     */
    public void clearSearchText() {
        searchInput.setText("");
    }

    @Override
    public Filter getFilter() {
        // Created once and reused for every query.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    String keyword = charSequence.toString().toLowerCase();
                    PinyinConverter converter = new PinyinConverter(context);
                    String pinyinKeyword = converter.toPinyin(keyword, "").toLowerCase();
                    List<AppEntry> resultList = new ArrayList<AppEntry>();
                    if (allItems != null && !allItems.isEmpty()) {
                        for (AppEntry entry : allItems) {
                            if (entry.isFromResolveInfo() || entry.isGroupEntry()) {
                                // isChinese applied to the first typed character picks the branch.
                                // Either the name must contain the lowercased keyword, or one of
                                // the two pinyin forms of the name must contain
                                // pinyinKeyword.
                                if (PinyinConverter.isChinese(charSequence.charAt(0))) {
                                    if (entry.getName().contains(keyword) || entry.getName().contains(keyword)) {
                                        resultList.add(entry);
                                    }
                                } else {
                                    String pinyin = converter.toPinyin(entry.getName(), "").toLowerCase();
                                    String initial = converter.toInitials(entry.getName(), "").toLowerCase();
                                    if (pinyin.contains(pinyinKeyword) || initial.contains(pinyinKeyword)) {
                                        resultList.add(entry);
                                    }
                                }
                            }
                        }
                    }
                    converter.release();
                    FilterResults results = new FilterResults();
                    // Matches are regrouped with letter headers before publishing, but count holds
                    // the number of matches without headers.
                    results.values = groupItems(resultList);
                    results.count = resultList.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // The list is replaced with the regrouped matches whenever results are
                    // published.
                    if (filterResults.values != null) {
                        notifyItemRangeRemoved(1, items.size());
                        items.clear();
                        items.addAll((ArrayList<AppEntry>)filterResults.values);
                        notifyItemRangeInserted(1, items.size());
                        // After 350 ms, if the search field has lost focus, it is made focusable
                        // again and focused. The soft keyboard is requested only when that focus
                        // request succeeds.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (searchInput != null && !searchInput.hasFocus()) {
                                    searchInput.setFocusable(true);
                                    searchInput.setFocusableInTouchMode(true);
                                    boolean success = searchInput.requestFocus();
                                    if (success) {
                                        inputMethodManager.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
                                    }
                                }
                            }
                        }, 350);
                    }
                }
            };
        }
        return filter;
    }

    public String getTargetPackage() {
        return targetPackage;
    }

    public void setTargetPackage(String targetPackage) {
        this.targetPackage = targetPackage;
    }

    /**
     * Scans from position 1 to skip the search row. Returns the first entry that is an other-entry
     * with a sort key equal to targetPackage, or -1 if none matches.
     */
    public int findTargetPosition() {
        for (int i = 1; i < getItemCount(); i++) {
            AppEntry entry  = getItem(i);
            if (entry.isOtherEntry() && entry.getSortKey().equals(targetPackage)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Holds the guide card's views, found by id in the inflated guide layout.
     */
    public static class GuideViewHolder extends RecyclerView.ViewHolder {
        ImageView miuiTipIcon;
        TextView messageView;
        Button helpButton;
        TextView okButton;
        TextView cancelButton;
        public GuideViewHolder(View view) {
            super(view);
            helpButton = (Button) ViewFinder.findView(view, R.id.help);
            cancelButton = (TextView) ViewFinder.findView(view, R.id.btn_cancel);
            okButton = (TextView) ViewFinder.findView(view, R.id.btn_ok);
            messageView = (TextView) ViewFinder.findView(view, R.id.text);
            miuiTipIcon = (ImageView) ViewFinder.findView(view, R.id.miui_tip);
        }
    }

    /**
     * Holds the search field, its cancel text and the enclosing layout.
     */
    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        EditText searchEdit;
        TextView cancelText;
        LinearLayout searchLayout;
        public SearchViewHolder(View view) {
            super(view);
            searchEdit = (EditText) ViewFinder.findView(view, R.id.edit_search);
            cancelText = (TextView) ViewFinder.findView(view, R.id.text_cancel);
            searchLayout = (LinearLayout) ViewFinder.findView(view, R.id.layout);
        }
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        Integer defaultTopMargin;
        public TitleViewHolder(View view) {
            super(view);
            titleText = (TextView) ViewFinder.findView(view, R.id.title);
        }
    }

    /**
     * Used for app rows, app rows with a description, the promotion row and ad frames. Views the
     * given layout lacks are whatever ViewFinder returns for a missing id.
     */
    public static class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView descView;
        TextView recommendView;
        CheckBox checkBox;
        RelativeLayout itemLayout;
        public AppViewHolder(View view) {
            super(view);
            iconView = (ImageView) ViewFinder.findView(view, R.id.icon);
            nameView = (TextView) ViewFinder.findView(view, R.id.text);
            descView = (TextView) ViewFinder.findView(view, R.id.text_desc);
            recommendView = (TextView) ViewFinder.findView(view, R.id.recommend);
            checkBox = (CheckBox) ViewFinder.findView(view, R.id.check);
            itemLayout = (RelativeLayout) ViewFinder.findView(view, R.id.layout);
        }
    }
}
