/*
 * Shows the download manager screen as two action-bar tabs over a ViewPager: page 0 lists finished
 * tasks and page 1 lists all other tasks. onCreate reads the launching Intent, splits the
 * manager's tasks into one shared TaskLists, builds the tabs and pages, picks the page and may
 * show a banner. loadTasks must run before setupTabs, because setupTabs ends in updateTabTitles,
 * which reads taskLists. A DownloadListener added in onCreate and removed in onDestroy updates
 * TaskLists on task events and then calls refreshFragments, which puts counts in the tab titles
 * and asks each Refreshable fragment to redraw.
 */
package com.velbenix.download;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.Tab;
import android.view.ViewGroup;

import com.lansavik.majorui.MajorActivity;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.modules.card.AdBanner;
import com.lansavik.modules.card.AdProvider;
import com.lansavik.modules.loading.Refreshable;
import com.lansavik.sta.analytics.ProxyHolder;
import com.velbenix.download.adapter.ActionBarPageListener;
import com.velbenix.download.adapter.TabPagerAdapter;
import com.velbenix.download.fragment.DownloadedFragment;
import com.velbenix.download.fragment.DownloadingFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import z.hol.download.core.app.AppDownloadTask;
import z.hol.download.core.base.DownloadListener;
import z.hol.download.core.app.AppDownloadManager;

public class DownloadManagerActivity extends MajorActivity implements ActionBar.TabListener {
    /**
     * Last fromNotify extra that was read; 1 makes selectPageFromIntent show page 1, and the old
     * value is kept when getIntent returns null.
     */
    private int fromNotify = 0;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private AppDownloadManager downloadManager;
    /**
     * Parcelable read from the launching Intent's emptyIntent extra, or null when the extra is
     * absent; getEmptyIntent hands it out.
     */
    private Intent emptyIntent;
    /**
     * Built again by loadTasks and then changed in place by taskListener; getTaskLists returns
     * this object, whose getters return the live lists rather than copies.
     */
    private TaskLists taskLists;

    /**
     * Set by loadAd only when an advert id and an AdProvider are both present; otherwise it stays
     * null and releaseAd does nothing.
     */
    private AdBanner adHolder;

    @Override
    protected void onInitView() {
        setContentView(R.layout.dw__layout_activity);
        viewPager = (ViewPager) findView(R.id.pager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.dw__download_title);
        Intent intent = getIntent();
        if (intent != null) {
            // A launch from a notification also calls refresh on the Refreshable taken from
            // ProxyHolder, before any tab or page exists.
            if (intent.getIntExtra("fromNotify", 0) == 1) {
                ProxyHolder.getInstance(Refreshable.class).refresh();
            }
            emptyIntent = (Intent) intent.getParcelableExtra("emptyIntent");
        }

        downloadManager = AppDownloadManager.getInstance(activity);
        // taskListener refers to this activity and its taskLists, so onDestroy must remove it
        // again.
        downloadManager.addListener(taskListener);

        ActionBar bar = getSupportActionBar();
        // setupTabs calls bar.newTab without a null check, so this screen needs an action bar even
        // though this line skips a null bar.
        if (bar != null) {
            bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        }

        // 载入下载任务
        loadTasks();
        // 设置选项卡
        setupTabs(bar);
        // 根据Intent确定选中哪个选项卡
        selectPageFromIntent();
        loadAd();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is required because selectPageFromIntent reads getIntent; without it a new
        // notification Intent sent to a running activity would be ignored.
        setIntent(intent);
        selectPageFromIntent();
    }

    /**
     * Example: fromNotify 1 moves the pager to page 1, the DownloadingFragment page. Any other
     * value leaves the current page as it is and does not go back to page 0.
     */
    private void selectPageFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            fromNotify = intent.getIntExtra("fromNotify", 0);
        }

        switch (fromNotify) {
            case 1:
                viewPager.setCurrentItem(1);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check covers an activity destroyed before onCreate reached
        // DownloadManager.getInstance.
        if (downloadManager != null) {
            downloadManager.removeListener(taskListener);
        }

        releaseAd();
    }

    public Intent getEmptyIntent() {
        return emptyIntent;
    }

    public TaskLists getTaskLists() {
        return taskLists;
    }

    /**
     * Only tasks whose manager state is 3 go to the completed list. Every other state, -1
     * included, goes to the downloading list, in the order the manager returns the tasks. Each
     * item is cast to DownloadTask, so the manager's list must hold DownloadTask objects. A null
     * list leaves both lists empty.
     */
    private void loadTasks() {
        taskLists = new TaskLists();
        List<AppDownloadTask> list = downloadManager.getTasks();
        if (list != null) {
            for (AppDownloadTask item : list) {
                long id = item.getId();
                int state = downloadManager.getState(id);

                if (state == 3) {
                    // 已完成任务
                    taskLists.addCompleted((AppDownloadTask) item);
                } else if (state == -1) {
                    if (item != null) {
                        taskLists.addDownloading((AppDownloadTask) item);
                    }
                } else {
                    // 其他任务
                    taskLists.addDownloading((AppDownloadTask) item);
                }
            }
        }
    }

    /**
     * Page order decides what each index means: 0 is DownloadedFragment and 1 is
     * DownloadingFragment. selectPageFromIntent and the switch in updateTabTitles both rely on
     * this order. Swipes reach the bar through ActionBarPageListener and tab taps come back
     * through onTabSelected, so pager and tabs stay in step. The tabs first get the adapter's
     * titles, which updateTabTitles then replaces with titles that carry counts.
     */
    private void setupTabs(ActionBar bar) {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this);
        pagerAdapter.addPage(DownloadedFragment.class.getName());
        pagerAdapter.addPage(DownloadingFragment.class.getName());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ActionBarPageListener(bar));

        final int nTabCount = pagerAdapter.getCount();
        for (int i = 0; i < nTabCount; i++) {
            Tab tab = bar.newTab();
            tab.setTabListener(this).setText(pagerAdapter.getPageTitle(i));
            bar.addTab(tab);
        }

        updateTabTitles();
    }

    @Override
    public void onTabSelected(Tab tab, FragmentTransaction ft) {
        if (viewPager != null) {
            // Tab positions match page indices because the tabs were added in adapter order.
            viewPager.setCurrentItem(tab.getPosition());
        }
    }

    @Override
    public void onTabUnselected(Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabReselected(Tab tab, FragmentTransaction ft) {

    }

    /**
     * Called after every change to the task lists. It reaches only fragments that the support
     * FragmentManager already holds, and it tests for the adapter package's Refreshable, not the
     * modules one used in onCreate.
     */
    public void refreshFragments() {
        updateTabTitles();
        FragmentManager manager = getSupportFragmentManager();
        List<Fragment> list = manager.getFragments();
        for (Fragment f : list) {
            if (f instanceof com.velbenix.download.adapter.Refreshable) {
                ((com.velbenix.download.adapter.Refreshable) f).refresh();
            }
        }
    }

    /**
     * Example: with 2 completed and 3 other tasks, tab 0 gets the downloaded title plus the count
     * string formatted with 2, and tab 1 gets the downloading title plus the count formatted with
     * 3. A count of zero shows the bare title. The index i chooses the list, so the tabs must stay
     * in the order set by setupTabs.
     */
    public void updateTabTitles() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            int count = bar.getTabCount();
            for (int i = 0; i < count; i++) {
                Tab tab = bar.getTabAt(i);
                int title = 0;
                int size = 0;
                switch (i) {
                    case 0:
                        title = R.string.dw__title_downloaded;
                        size = taskLists.getCompletedCount();
                        break;

                    case 1:
                        title = R.string.dw__title_downloading;
                        size = taskLists.getDownloadingCount();

                    default:
                        break;
                }

                String text = getString(title);
                if (size > 0) {
                    text += getString(R.string.dw__title_section_count, size);
                }
                tab.setText(text);
            }
        }
    }

    /**
     * @param id task id
     * @return True return the task list changed.
     */
    private boolean addTaskIfMissing(long id) {
        // Linear search by id over the downloading list only; when the id is found nothing changes
        // and the method returns false.
        List<AppDownloadTask> list = taskLists.getDownloadingTasks();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            if (id == list.get(i).getId()) {
                return false;
            }
        }

        // When the id is not found, the manager's task for that id is appended to the end of the
        // downloading list, and true is returned.
        AppDownloadTask task = (AppDownloadTask) downloadManager.getTask(id);
        taskLists.addDownloading(task);

        return true;
    }

    /**
     * Keeps taskLists in step with manager events. Start and resume add the task only if it is
     * missing, completion moves it to the completed list, removal drops it from whichever list
     * holds it, and an added event appends the task without a duplicate check. Each event it
     * handles ends with refreshFragments; pause, progress, prepared and state-change events are
     * ignored here.
     */
    private DownloadListener taskListener = new DownloadListener() {

        @Override
        public void onTaskResumed(long id) {
            addTaskIfMissing(id);
            refreshFragments();
        }

        @Override
        public void onTaskPaused(long id) {

        }

        @Override
        public void onTaskStarted(long id) {
            addTaskIfMissing(id);
            refreshFragments();
        }

        @Override
        public void onTaskRemoved(long dLdId) {
            taskLists.removeTask(dLdId);
            refreshFragments();
        }

        @Override
        public void onTaskCompleted(long id) {
            taskLists.markCompleted(id);
            refreshFragments();
        }

        @Override
        public void onTaskAdded(long id) {
            AppDownloadTask task = (AppDownloadTask) downloadManager.getTask(id);
            if (task != null) {
                taskLists.restoreDownloading(task);
            }
            refreshFragments();
        }

        @Override
        public void onTaskProgress(long id, long done, long total) {

        }

        @Override
        public void onTaskSizeChanged(long id, long done, long total) {

        }

        @Override
        public void onStateChanged(long id, int state) {

        }
    };

    /**
     * Two ordered lists that the activity and its pages share. The getters return the lists
     * themselves, so changes made through them are seen by every holder.
     */
    public static class TaskLists {
        private List<AppDownloadTask> downloadingTasks = new ArrayList<AppDownloadTask>();
        private List<AppDownloadTask> completedTasks = new ArrayList<AppDownloadTask>();

        public void addDownloading(AppDownloadTask task) {
            downloadingTasks.add(task);
        }

        public void addCompleted(AppDownloadTask task) {
            completedTasks.add(task);
        }

        public List<AppDownloadTask> getDownloadingTasks() {
            return downloadingTasks;
        }

        public List<AppDownloadTask> getCompletedTasks() {
            return completedTasks;
        }

        public int getCompletedCount() {
            return completedTasks.size();
        }

        public int getDownloadingCount() {
            return downloadingTasks.size();
        }

        /**
         * Moves the first downloading task with this id to the end of the completed list. Example:
         * with downloading [A(5), B(7)], markCompleted(7) leaves downloading [A], and completed
         * ends with B.
         */
        public void markCompleted(long id) {
            Iterator<AppDownloadTask> it = downloadingTasks.iterator();
            AppDownloadTask task = null;
            while (it.hasNext()) {
                AppDownloadTask next = it.next();
                if (next.getId() == id) {
                    task = next;
                    break;
                }
            }

            if (task != null) { // an id not in the downloading list adds no null row
                downloadingTasks.remove(task);
                completedTasks.add(task);
            }
        }

        public void restoreDownloading(AppDownloadTask task) {
            downloadingTasks.add(task);
        }

        /**
         * Searches the completed list before the downloading list and removes only the first task
         * with this id; an id in neither list changes nothing.
         */
        public void removeTask(long id) {
            Iterator<AppDownloadTask> downloading = completedTasks.iterator();
            while (downloading.hasNext()) {
                if (downloading.next().getId() == id) {
                    downloading.remove();
                    return;
                }
            }

            downloading = downloadingTasks.iterator();
            while (downloading.hasNext()) {
                if (downloading.next().getId() == id) {
                    downloading.remove();
                    return;
                }
            }
        }

    }

    /**
     * The banner is shown only when the Intent carries a key_advert_id extra and the cads module
     * supplies an AdProvider. It goes into the ad_container view and is kept in adHolder for
     * releaseAd.
     */
    private void loadAd() {
        Intent intent = getIntent();
        String advertId = null;
        if (intent != null) {
            advertId = intent.getStringExtra("key_advert_id");
        }
        if (advertId != null) {
            ViewGroup layout = (ViewGroup) findView(R.id.ad_container);
            AdProvider provider = (AdProvider) ModuleInjector.getModule("cads", AdProvider.class);
            if (provider != null) {
                adHolder = provider.createCard(this, advertId, -1, 1);
                if (adHolder != null) {
                    adHolder.bindView(layout);
                }
            }

        }
    }

    /**
     * The only call made on the banner at destroy time is refresh; when no banner was created,
     * nothing happens.
     */
    private void releaseAd() {
        if (adHolder != null) {
            adHolder.refresh();
        }
    }
}
