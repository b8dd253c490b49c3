/*
 * Turns app UI events into analytics records. Each public method passes a fixed numeric id, an
 * event name and, when the event carries data, a parameter map keyed by StatConfig fields to the
 * inherited recordEvent. getInstance hands out one shared instance, and the StatConfig keys are
 * read on every call, so a report made before initDependencies uses the fields as stored. Several
 * methods only forward to another one, so the StatEvents and StatisticsModule names produce the
 * same record; a few methods record nothing.
 */
package com.lansavik.onelocker.stats;

import android.content.Context;

import com.lansavik.general.util.Logger;
import com.lansavik.modules.stats.StatisticsModule;
import com.lansavik.shua.util.ConfigDecryptor;
import com.lansavik.sta.analytics.AbstractStatistics;
import com.lansavik.sta.analytics.MapBuilder;

public final class StatTracker extends AbstractStatistics implements StatEvents, StatisticsModule {

    /**
     * Written only under the class lock, and read without the lock by getInstance.
     */
    private static volatile StatTracker instance;

    /**
     * Double-checked locking; the field is volatile, so no thread sees a partly constructed
     * instance, and the inner null check under the lock prevents a second instance.
     */
    public static StatTracker getInstance() {
        if (instance == null) {
            synchronized (StatTracker.class) {
                if (instance == null)
                    instance = new StatTracker();
            }
        }
        return instance;
    }

    /**
     * Private, so every caller goes through getInstance and shares one instance.
     */
    private StatTracker() {

    }

    @Override
    protected void initDependencies(Context context) {
        super.initDependencies(context);
        // the parameter keys in StatConfig are stored encrypted
        if (!StatConfig.isEnabled()) {
            // decryptFields receives the class rather than an instance because every key is a
            // static field. It runs only while isEnabled() returns false, so if enabled is still
            // false on a later call, it runs again.
            ConfigDecryptor.decryptFields(StatConfig.class);
        }
    }

    public void reportOverallClose() {
        // Events with nothing to describe pass a null map. The ids are fixed per event and skip
        // numbers such as 5, 9 and 27, so the ids do not count the events.
        recordEvent(2, "overall_close", null);
    }

    @Override
    public void useGestureLock() {
        recordEvent(3, "default_gestures_click", null);
    }

    @Override
    public void onUseNumberLockClicked() {
        recordEvent(4, "default_numbers_click", null);
    }

    @Override
    public void onHelpQuestionSaved() {
        recordEvent(6, "default_save_click", null);
    }

    @Override
    public void reportPackageInstaller(String applockNum, String space) {
        // Both arguments pass through String.valueOf(Object), so a null arrives as the text "null"
        // instead of throwing. For example, applockNum "3" and space "12" give event 7 with keyOne
        // mapped to "3" and keyTwo to "12". The same two-key shape repeats for ids 8 and 10 to 15.
        recordEvent(7, "main_install_lock", MapBuilder.toMap(
                StatConfig.keyOne, String.valueOf(applockNum),
                StatConfig.keyTwo, String.valueOf(space)));
    }

    @Override
    public void reportAdvancedCall(String applockNum, String space) {
        recordEvent(8, "main_incoming_lock", MapBuilder.toMap(
                StatConfig.keyOne, String.valueOf(applockNum),
                StatConfig.keyTwo, String.valueOf(space)));
    }

    @Override
    public void reportSettings(String applockNum, String space) {
        recordEvent(10, "main_setting_lock", MapBuilder.toMap(
                StatConfig.keyOne, String.valueOf(applockNum),
                StatConfig.keyTwo, String.valueOf(space)));
    }

    @Override
    public void reportWifi(String applockNum, String space) {
        recordEvent(11, "main_wifi_lock", MapBuilder.toMap(
                StatConfig.keyOne, String.valueOf(applockNum),
                StatConfig.keyTwo, String.valueOf(space)));
    }

    @Override
    public void reportBluetooth(String applockNum, String space) {
        recordEvent(12, "main_bluetooth_lock", MapBuilder.toMap(
                StatConfig.keyOne, String.valueOf(applockNum),
                StatConfig.keyTwo, String.valueOf(space)));
    }

    @Override
    public void reportMobile(String applockNum, String space) {
        recordEvent(13, "main_mobilenetwork_lock", MapBuilder.toMap(
                StatConfig.keyOne, String.valueOf(applockNum),
                StatConfig.keyTwo, String.valueOf(space)));
    }

    @Override
    public void reportSync(String applockNum, String space) {
        recordEvent(14, "main_sync_lock", MapBuilder.toMap(
                StatConfig.keyOne, String.valueOf(applockNum),
                StatConfig.keyTwo, String.valueOf(space)));
    }

    @Override
    public void reportAppState(String applockNum, String space) {
        recordEvent(15, "main_apps_lock", MapBuilder.toMap(
                StatConfig.keyOne, String.valueOf(applockNum),
                StatConfig.keyTwo, String.valueOf(space)));
    }

    @Override
    public void onSearchFocused() {
        recordEvent(16, "main_search_click", null);
    }

    @Override
    public void menuClicked() {
        recordEvent(17, "main_more_click", null);
    }

    @Override
    public void navigationClicked(String position) {
        // Only keyTwo is set here, and the drawer position is passed on unchanged except that a
        // null becomes "null".
        recordEvent(18, "main_drawer_click", MapBuilder.toMap(
                StatConfig.keyTwo, String.valueOf(position)));
    }

    @Override
    public void pageSelected(String position) {
        recordEvent(19, "main_tab_switch", MapBuilder.toMap(
                StatConfig.keyTwo, String.valueOf(position)));
    }

    @Override
    public void onPasswordClick() {
        recordEvent(20, "setting_password_click", null);
    }

    @Override
    public void onSecurityClick() {
        recordEvent(21, "setting_protection_click", null);
    }

    @Override
    public void onHelpQuestionSavedInSettings() {
        recordEvent(22, "protection_save_click", null);
    }

    @Override
    public void onLockMode(String status, int delaytime) {
        // delaytime goes through String.valueOf(int), so 30 becomes "30" under keyFive, while
        // status stays under keyTwo.
        recordEvent(23, "setting_timelock", MapBuilder.toMap(
                StatConfig.keyTwo, String.valueOf(status),
                StatConfig.keyFive, String.valueOf(delaytime)));
    }

    @Override
    public void onPromptSwitch(boolean isOpen) {
        // The boolean becomes "true" or "false" under keyTwo.
        recordEvent(24, "setting_newapplock", MapBuilder.toMap(
                StatConfig.keyTwo, String.valueOf(isOpen)));
    }

    @Override
    public void onVersionClick() {
        recordEvent(25, "setting_check_upgrade", null);
    }

    @Override
    public void onUpgradeChoice(String action) {
        // The action text is recorded exactly as the caller supplies it.
        recordEvent(26, "upgrade", MapBuilder.toMap(
                StatConfig.keyTwo, String.valueOf(action)));
    }

    @Override
    public void feedbackClicked() {
        recordEvent(29, "drawer_feedback_click", null);
    }

    @Override
    public void helpClicked() {
        recordEvent(30, "drawer_help_click", null);
    }

    @Override
    public void aboutClicked() {
        recordEvent(31, "drawer_about_click", null);
    }

    @Override
    public void trackLockShown(String packageName) {
        // The package name goes under keyOne, the key that the lock reports above use for
        // applockNum.
        recordEvent(35, "unlock_show_suc", MapBuilder.toMap(
                StatConfig.keyOne, String.valueOf(packageName)));
    }

    @Override
    public void trackForgotPassword() {
        recordEvent(36, "unlock_forgot_click", null);
    }

    @Override
    public void onGuideConfirmed() {
        recordEvent(37, "popup_ture_click", null);
    }

    @Override
    public void onGuideCancelled() {
        recordEvent(38, "popup_false_click", null);
    }

    @Override
    public void trackPhotoVaultClick() {
        recordEvent(39, "more_picture_click", null);
    }

    @Override
    public void logAddPhoto() {
        recordEvent(40, "picure_add_click", null);
    }

    @Override
    public void trackVideoVaultClick() {
        recordEvent(41, "more_video_click", null);
    }

    @Override
    public void logAddVideo() {
        recordEvent(42, "video_add_click", null);
    }

    @Override
    public void trackPopupRatingShow() {
        // Ids 43 to 45 track the rating popup in order: shown, five stars chosen, cancelled.
        recordEvent(43, "popup_rating_show", null);
    }

    @Override
    public void trackRatingFiveStarClick() {
        recordEvent(44, "rating_fivestar_click", null);
    }

    @Override
    public void trackRatingCancelClick() {
        recordEvent(45, "rating_cancle_click", null);
    }

    @Override
    public void recommendLock() {
        // Ids 46 and 47 record the two answers to the one-key lock prompt, as 48 and 49 do for the
        // main popup and 64 and 65 do for the spy popup.
        recordEvent(46, "recommend_onekeylock_click", null);
    }

    @Override
    public void recommendSkip() {
        recordEvent(47, "recommend_onekeylock_later", null);
    }

    @Override
    public void logOpenNowClick() {
        recordEvent(48, "main_popup_open", null);
    }

    @Override
    public void logNextTimeClick() {
        recordEvent(49, "main_popup_later", null);
    }

    @Override
    public void onLockModeClick() {
        recordEvent(50, "setting_timelock_click", null);
    }

    @Override
    public void onLockAfterScreen(String status) {
        recordEvent(51, "setting_timelock_switch", MapBuilder.toMap(
                StatConfig.keyTwo, String.valueOf(status)));
    }

    @Override
    public void onLockDelay(String delaytime) {
        // Unlike onLockMode, the delay already arrives as a String and goes under keyTwo rather
        // than keyFive.
        recordEvent(52, "setting_timelock_delaytime", MapBuilder.toMap(
                StatConfig.keyTwo, String.valueOf(delaytime)));
    }

    @Override
    public void onAdvancedProtectClick() {
        recordEvent(53, "setting_advanced_click", null);
    }

    @Override
    public void logAccessibilityClick() {
        recordEvent(54, "advanced_addfunction_click", null);
    }

    @Override
    public void logAdvancedProtectToggle(String status) {
        recordEvent(55, "advanced_addfunction_switch", MapBuilder.toMap(
                StatConfig.keyTwo, String.valueOf(status)));
    }

    @Override
    public void onPreventUninstallSwitch() {
        recordEvent(56, "advanced_preventuninstall_click", null);
    }

    @Override
    public void trackPreventUninstall(String status) {
        recordEvent(57, "advanced_preventuninstall_switch", MapBuilder.toMap(
                StatConfig.keyTwo, String.valueOf(status)));
    }

    @Override
    public void logAutoStartClick() {
        recordEvent(58, "advanced_speedup_click", null);
    }


    @Override
    public void recordInstallClick(String position) {
        recordEvent(61, "chart_download_click", MapBuilder.toMap(
                StatConfig.keyOne, String.valueOf(position)));
    }

    @Override
    public void onDailyLockedCount(int size) {
        // The count is an int, so it can never become "null". This is the only event in this class
        // stored under keyThree.
        recordEvent(62, "main_app_number", MapBuilder.toMap(
                StatConfig.keyThree, String.valueOf(size)));
    }

    @Override
    public void intruderSwitch(String status) {
        // Switch events such as 51, 55, 57, 63 and 75 put the caller's status text under keyTwo
        // exactly as given.
        recordEvent(63, "setting_spy_switch", MapBuilder.toMap(
                StatConfig.keyTwo, String.valueOf(status)));
    }

    @Override
    public void intruderDialogConfirm() {
        recordEvent(64, "spy_popup_yes", null);
    }

    @Override
    public void intruderDialogCancel() {
        recordEvent(65, "spy_popup_no", null);
    }

    @Override
    public void trackErrorTimeSetting(String status) {
        recordEvent(67, "setting_spy_wrongtimes", MapBuilder.toMap(
                StatConfig.keyTwo, String.valueOf(status)));
    }

    @Override
    public void intruderRateClick() {
        recordEvent(69, "spy_record_rate", null);
    }

    @Override
    public void drawerOpened() {
        // Id 70 records that the drawer opened; id 18 separately records which drawer item was
        // chosen.
        recordEvent(70, "main_drawer_show", null);
    }

    @Override
    public void trackPageView(String position) {
        recordEvent(71, "main_tab_show", MapBuilder.toMap(
                StatConfig.keyTwo, String.valueOf(position)));
    }

    @Override
    public void onFloatNotificationClick() {
        recordEvent(72, "notification_enable_popup", null);
    }

    @Override
    public void onLockScreenSwitch(String status) {
        recordEvent(75, "setting_screenlock_switch", MapBuilder.toMap(
                StatConfig.keyTwo, String.valueOf(status)));
    }

    @Override
    public void onLockScreenNotifySwitch(String status) {
        recordEvent(76, "setting_notification_switch", MapBuilder.toMap(
                StatConfig.keyTwo, String.valueOf(status)));
    }

    @Override
    public void onWallpaperClick() {
        recordEvent(77, "setting_wallpaper_click", null);
    }

    @Override
    public void onWallpaperSet(String wallpaper) {
        // Stores the chosen wallpaper under keyTwo; onSetWallpaper further down forwards here.
        recordEvent(78, "screenlock_wallpaperset_click", MapBuilder.toMap(
                StatConfig.keyTwo, String.valueOf(wallpaper)));
    }

    @Override
    public void onLocalPictureClick() {
        recordEvent(79, "screenlock_localpic_click", null);
    }



    @Override
    public void adShowLockSelf() {
        // Ids 85 to 97 count ad placements being shown, one id per screen, and none carries
        // parameters.
        recordEvent(85, "ad_unlock_show", null);
    }

    @Override
    public void adShowLockOther() {
        recordEvent(86, "ad_unlockapp_show", null);
    }

    @Override
    public void adShowHome() {
        recordEvent(87, "ad_home_show", null);
    }

    @Override
    public void adShowDrawer() {
        recordEvent(88, "ad_drawer_show", null);
    }

    @Override
    public void adShowVault() {
        recordEvent(89, "ad_vault_show", null);
    }

    @Override
    public void adShowVaultImage() {
        recordEvent(90, "ad_vaultpic_show", null);
    }

    @Override
    public void adShowVaultVideo() {
        recordEvent(91, "ad_vaultvideo_show", null);
    }

    @Override
    public void adShowSetting() {
        recordEvent(92, "ad_settings_show", null);
    }

    @Override
    public void adShowFeedback() {
        recordEvent(93, "ad_feedback_show", null);
    }

    @Override
    public void adShowHelp() {
        recordEvent(94, "ad_help_show", null);
    }

    @Override
    public void adShowAbout() {
        recordEvent(95, "ad_about_show", null);
    }

    @Override
    public void adShowHome2() {
        recordEvent(96, "ad_general_show", null);
    }

    @Override
    public void adShowHot() {
        recordEvent(97, "ad_hot_show", null);
    }

    @Override
    public void trackAppEssentialClick() {
        // Id 98 records the essentials entry; track below records which tab was chosen, under id
        // 100.
        recordEvent(98, "essoft", null);
    }

    @Override
    public void track(String tab, String from) {
        // The source goes under keySeven, the key the download events also use for their from
        // value.
        recordEvent(100, "essoft_tab", MapBuilder.toMap(
                tab, String.valueOf(tab),
                StatConfig.keySeven, String.valueOf(from)));
    }

    /**
     * 确认下载统计
     *
     * @param pkgname
     */
    public void trackConfirmDownload(String pkgname, String from) {
        // Logs the package and source at debug level before recording, so each confirmation
        // appears in the debug log next to its event.
        Logger.getInstance().debug("stConfirmDownload " + pkgname + " from " + from);
        // For example, pkgname "com.example.app" and from "home" give event 103 with keyOne
        // "com.example.app" and keySeven "home". trackSuccessDownload records the same shape under
        // 104.
        recordEvent(103, "confirm_download", MapBuilder.toMap(
                StatConfig.keyOne, String.valueOf(pkgname),
                StatConfig.keySeven, String.valueOf(from)));
    }

    public void trackSuccessDownload(String pkgname, String from) {
        Logger.getInstance().debug("stSuccessDownload " + pkgname + " from " + from);
        recordEvent(104, "success_download", MapBuilder.toMap(
                StatConfig.keyOne, String.valueOf(pkgname),
                StatConfig.keySeven, String.valueOf(from)));
    }

    // Second names that callers use for the same events.

    @Override
    public void onForgetPasswordClick() {
        // Forwards instead of recording directly, so both names produce id 36 and a change of id
        // only needs editing trackForgotPassword.
        trackForgotPassword();
    }

    @Override
    public void onPageView(String value) {
        // Routes to id 71, the tab view, and not to id 19, the tab switch.
        trackPageView(value);
    }

    @Override
    public void onSetWallpaper(String value) {
        onWallpaperSet(value);
    }

    @Override
    public void onEssentialClicked() {
        trackAppEssentialClick();
    }

    @Override
    public void recordState(String name, String value) {
        // Keeps reportAppState's argument order: name goes under keyOne and value under keyTwo, as
        // event 15.
        reportAppState(name, value);
    }

    @Override
    public void trackPackageResume(String value) {
        // No event id is defined for a package resume; nothing is recorded.
    }

    // The StatisticsModule names (drawer and settings screens) for the same events.

    @Override
    public void onMenuItemClick() {
        // Each StatisticsModule name here forwards to its counterpart above, so screens using
        // either interface record the same ids, for example 17 for the menu.
        menuClicked();
    }

    @Override
    public void onFeedbackClick() {
        feedbackClicked();
    }

    @Override
    public void onHelpClick() {
        helpClicked();
    }

    @Override
    public void onAboutClick() {
        aboutClicked();
    }

    @Override
    public void onPasswordSettingClick() {
        onPasswordClick();
    }

    @Override
    public void onSecuritySettingClick() {
        onSecurityClick();
    }

    @Override
    public void onPromptSettingChanged(boolean checked) {
        // The checked flag passes straight through, giving event 24 with "true" or "false".
        onPromptSwitch(checked);
    }

    @Override
    public void onCleanerEntryClick(String name, int index) {
        // No event id is defined for the drawer's cleaner entries; nothing is recorded.
    }

    @Override
    public void onWp8LauncherClick() {
        // No event id is defined for the launcher banner; nothing is recorded.
    }

    @Override
    public void onAdClick() {
        // No event id is defined for a drawer ad click; nothing is recorded.
    }

    @Override
    public void notifyResume() {
        // No event id is defined for a resume; nothing is recorded.
    }
}
