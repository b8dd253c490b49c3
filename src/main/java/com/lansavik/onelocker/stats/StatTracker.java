package com.lansavik.onelocker.stats;

import android.content.Context;

import com.lansavik.general.util.Logger;
import com.lansavik.shua.util.ConfigDecryptor;
import com.lansavik.sta.analytics.AbstractStatistics;
import com.lansavik.sta.analytics.MapBuilder;

/**
 * Lazily created singleton that maps each UI event to a numeric id and a name.
 */
public final class StatTracker extends AbstractStatistics implements StatEvents {

    private static StatTracker instance;

    /**
     * Double-checked locking; the field is not volatile, so the inner null check under the lock is
     * what prevents a second instance.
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

    private StatTracker() {

    }

    @Override
    protected void initDependencies(Context context) {
        super.initDependencies(context);
        // the parameter keys in StatConfig are stored encrypted
        if (!StatConfig.isEnabled()) {
            ConfigDecryptor.decryptFields(StatConfig.class);
        }
    }

    public void reportOverallClose() {
        // Each event's number and name pair must stay unchanged, because reports are matched on
        // both.
        recordEvent(2, "overall_close", null);
    }

    @Override
    public void trackDefaultGesturesClick() {
        recordEvent(3, "default_gestures_click", null);
    }

    @Override
    public void trackDefaultNumbersClick() {
        recordEvent(4, "default_numbers_click", null);
    }

    @Override
    public void trackDefaultSaveClick() {
        recordEvent(6, "default_save_click", null);
    }

    @Override
    public void trackMainInstallLock(String applockNum, String space) {
        // String.valueOf turns a null argument into the text "null" rather than throwing.
        recordEvent(7, "main_install_lock", MapBuilder.toMap(
                StatConfig.keyOne, String.valueOf(applockNum),
                StatConfig.keyTwo, String.valueOf(space)));
    }

    @Override
    public void trackMainIncomingLock(String applockNum, String space) {
        recordEvent(8, "main_incoming_lock", MapBuilder.toMap(
                StatConfig.keyOne, String.valueOf(applockNum),
                StatConfig.keyTwo, String.valueOf(space)));
    }

    @Override
    public void trackMainSettingLock(String applockNum, String space) {
        recordEvent(10, "main_setting_lock", MapBuilder.toMap(
                StatConfig.keyOne, String.valueOf(applockNum),
                StatConfig.keyTwo, String.valueOf(space)));
    }

    @Override
    public void trackMainWifiLock(String applockNum, String space) {
        recordEvent(11, "main_wifi_lock", MapBuilder.toMap(
                StatConfig.keyOne, String.valueOf(applockNum),
                StatConfig.keyTwo, String.valueOf(space)));
    }

    @Override
    public void trackMainBluetoothLock(String applockNum, String space) {
        recordEvent(12, "main_bluetooth_lock", MapBuilder.toMap(
                StatConfig.keyOne, String.valueOf(applockNum),
                StatConfig.keyTwo, String.valueOf(space)));
    }

    @Override
    public void trackMainMobileNetworkLock(String applockNum, String space) {
        recordEvent(13, "main_mobilenetwork_lock", MapBuilder.toMap(
                StatConfig.keyOne, String.valueOf(applockNum),
                StatConfig.keyTwo, String.valueOf(space)));
    }

    @Override
    public void trackMainSyncLock(String applockNum, String space) {
        recordEvent(14, "main_sync_lock", MapBuilder.toMap(
                StatConfig.keyOne, String.valueOf(applockNum),
                StatConfig.keyTwo, String.valueOf(space)));
    }

    @Override
    public void trackMainAppsLock(String applockNum, String space) {
        recordEvent(15, "main_apps_lock", MapBuilder.toMap(
                StatConfig.keyOne, String.valueOf(applockNum),
                StatConfig.keyTwo, String.valueOf(space)));
    }

    @Override
    public void trackMainSearchClick() {
        recordEvent(16, "main_search_click", null);
    }

    @Override
    public void trackMainMoreClick() {
        recordEvent(17, "main_more_click", null);
    }

    @Override
    public void trackMainDrawerClick(String position) {
        // Position is reported under the second key, the same key used for status-like values
        // elsewhere.
        recordEvent(18, "main_drawer_click", MapBuilder.toMap(
                StatConfig.keyTwo, String.valueOf(position)));
    }

    @Override
    public void trackMainTabSwitch(String position) {
        recordEvent(19, "main_tab_switch", MapBuilder.toMap(
                StatConfig.keyTwo, String.valueOf(position)));
    }

    @Override
    public void trackSettingPasswordClick() {
        recordEvent(20, "setting_password_click", null);
    }

    @Override
    public void trackSettingProtectionClick() {
        recordEvent(21, "setting_protection_click", null);
    }

    @Override
    public void trackProtectionSaveClick() {
        recordEvent(22, "protection_save_click", null);
    }

    @Override
    public void trackSettingTimeLock(String status, int delaytime) {
        // The delay is an int here, reported as its decimal text, for example 30 becomes "30".
        recordEvent(23, "setting_timelock", MapBuilder.toMap(
                StatConfig.keyTwo, String.valueOf(status),
                StatConfig.keyFive, String.valueOf(delaytime)));
    }

    @Override
    public void trackSettingNewAppLock(boolean isOpen) {
        recordEvent(24, "setting_newapplock", MapBuilder.toMap(
                StatConfig.keyTwo, String.valueOf(isOpen)));
    }

    @Override
    public void trackSettingCheckUpgrade() {
        recordEvent(25, "setting_check_upgrade", null);
    }

    @Override
    public void trackUpgrade(String action) {
        recordEvent(26, "upgrade", MapBuilder.toMap(
                StatConfig.keyTwo, String.valueOf(action)));
    }

    @Override
    public void trackDrawerFeedbackClick() {
        recordEvent(29, "drawer_feedback_click", null);
    }

    @Override
    public void trackDrawerHelpClick() {
        recordEvent(30, "drawer_help_click", null);
    }

    @Override
    public void trackDrawerAboutClick() {
        recordEvent(31, "drawer_about_click", null);
    }

    @Override
    public void trackUnlockShowSuccess(String packageName) {
        recordEvent(35, "unlock_show_suc", MapBuilder.toMap(
                StatConfig.keyOne, String.valueOf(packageName)));
    }

    @Override
    public void trackUnlockForgotClick() {
        recordEvent(36, "unlock_forgot_click", null);
    }

    @Override
    public void trackPopupTrueClick() {
        recordEvent(37, "popup_ture_click", null);
    }

    @Override
    public void trackPopupFalseClick() {
        recordEvent(38, "popup_false_click", null);
    }

    @Override
    public void trackMorePictureClick() {
        recordEvent(39, "more_picture_click", null);
    }

    @Override
    public void trackPictureAddClick() {
        recordEvent(40, "picure_add_click", null);
    }

    @Override
    public void trackMoreVideoClick() {
        recordEvent(41, "more_video_click", null);
    }

    @Override
    public void trackVideoAddClick() {
        recordEvent(42, "video_add_click", null);
    }

    @Override
    public void trackPopupRatingShow() {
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
    public void trackRecommendOneKeyLockClick() {
        recordEvent(46, "recommend_onekeylock_click", null);
    }

    @Override
    public void trackRecommendOneKeyLockLater() {
        recordEvent(47, "recommend_onekeylock_later", null);
    }

    @Override
    public void trackMainPopupOpen() {
        recordEvent(48, "main_popup_open", null);
    }

    @Override
    public void trackMainPopupLater() {
        recordEvent(49, "main_popup_later", null);
    }

    @Override
    public void trackSettingTimeLockClick() {
        recordEvent(50, "setting_timelock_click", null);
    }

    @Override
    public void trackSettingTimeLockSwitch(String status) {
        recordEvent(51, "setting_timelock_switch", MapBuilder.toMap(
                StatConfig.keyTwo, String.valueOf(status)));
    }

    @Override
    public void trackSettingTimeLockDelayTime(String delaytime) {
        recordEvent(52, "setting_timelock_delaytime", MapBuilder.toMap(
                StatConfig.keyTwo, String.valueOf(delaytime)));
    }

    @Override
    public void trackSettingAdvancedClick() {
        recordEvent(53, "setting_advanced_click", null);
    }

    @Override
    public void trackAdvancedAddFunctionClick() {
        recordEvent(54, "advanced_addfunction_click", null);
    }

    @Override
    public void trackAdvancedAddFunctionSwitch(String status) {
        recordEvent(55, "advanced_addfunction_switch", MapBuilder.toMap(
                StatConfig.keyTwo, String.valueOf(status)));
    }

    @Override
    public void trackAdvancedPreventUninstallClick() {
        recordEvent(56, "advanced_preventuninstall_click", null);
    }

    @Override
    public void trackAdvancedPreventUninstallSwitch(String status) {
        recordEvent(57, "advanced_preventuninstall_switch", MapBuilder.toMap(
                StatConfig.keyTwo, String.valueOf(status)));
    }

    @Override
    public void trackAdvancedSpeedUpClick() {
        recordEvent(58, "advanced_speedup_click", null);
    }


    @Override
    public void trackChartDownloadClick(String position) {
        recordEvent(61, "chart_download_click", MapBuilder.toMap(
                StatConfig.keyOne, String.valueOf(position)));
    }

    @Override
    public void trackMainAppNumber(int size) {
        // The count goes under the third key, for example 12 apps is sent as "12".
        recordEvent(62, "main_app_number", MapBuilder.toMap(
                StatConfig.keyThree, String.valueOf(size)));
    }

    @Override
    public void trackSettingSpySwitch(String status) {
        recordEvent(63, "setting_spy_switch", MapBuilder.toMap(
                StatConfig.keyTwo, String.valueOf(status)));
    }

    @Override
    public void trackSpyPopupYes() {
        recordEvent(64, "spy_popup_yes", null);
    }

    @Override
    public void trackSpyPopupNo() {
        recordEvent(65, "spy_popup_no", null);
    }

    @Override
    public void trackSettingSpyWrongTimes(String status) {
        recordEvent(67, "setting_spy_wrongtimes", MapBuilder.toMap(
                StatConfig.keyTwo, String.valueOf(status)));
    }

    @Override
    public void trackSpyRecordRate() {
        recordEvent(69, "spy_record_rate", null);
    }

    @Override
    public void trackMainDrawerShow() {
        recordEvent(70, "main_drawer_show", null);
    }

    @Override
    public void trackMainTabShow(String position) {
        recordEvent(71, "main_tab_show", MapBuilder.toMap(
                StatConfig.keyTwo, String.valueOf(position)));
    }

    @Override
    public void trackNotificationEnablePopup() {
        recordEvent(72, "notification_enable_popup", null);
    }

    @Override
    public void trackSettingScreenLockSwitch(String status) {
        recordEvent(75, "setting_screenlock_switch", MapBuilder.toMap(
                StatConfig.keyTwo, String.valueOf(status)));
    }

    @Override
    public void trackSettingNotificationSwitch(String status) {
        recordEvent(76, "setting_notification_switch", MapBuilder.toMap(
                StatConfig.keyTwo, String.valueOf(status)));
    }

    @Override
    public void trackSettingWallpaperClick() {
        recordEvent(77, "setting_wallpaper_click", null);
    }

    @Override
    public void trackScreenLockWallpaperSetClick(String wallpaper) {
        recordEvent(78, "screenlock_wallpaperset_click", MapBuilder.toMap(
                StatConfig.keyTwo, String.valueOf(wallpaper)));
    }

    @Override
    public void trackScreenLockLocalPicClick() {
        recordEvent(79, "screenlock_localpic_click", null);
    }



    @Override
    public void trackAdUnlockShow() {
        recordEvent(85, "ad_unlock_show", null);
    }

    @Override
    public void trackAdUnlockAppShow() {
        recordEvent(86, "ad_unlockapp_show", null);
    }

    @Override
    public void trackAdHomeShow() {
        recordEvent(87, "ad_home_show", null);
    }

    @Override
    public void trackAdDrawerShow() {
        recordEvent(88, "ad_drawer_show", null);
    }

    @Override
    public void trackAdVaultShow() {
        recordEvent(89, "ad_vault_show", null);
    }

    @Override
    public void trackAdVaultPicShow() {
        recordEvent(90, "ad_vaultpic_show", null);
    }

    @Override
    public void trackAdVaultVideoShow() {
        recordEvent(91, "ad_vaultvideo_show", null);
    }

    @Override
    public void trackAdSettingsShow() {
        recordEvent(92, "ad_settings_show", null);
    }

    @Override
    public void trackAdFeedbackShow() {
        recordEvent(93, "ad_feedback_show", null);
    }

    @Override
    public void trackAdHelpShow() {
        recordEvent(94, "ad_help_show", null);
    }

    @Override
    public void trackAdAboutShow() {
        recordEvent(95, "ad_about_show", null);
    }

    @Override
    public void trackAdGeneralShow() {
        recordEvent(96, "ad_general_show", null);
    }

    @Override
    public void trackAdHotShow() {
        recordEvent(97, "ad_hot_show", null);
    }

    @Override
    public void trackEssoft() {
        recordEvent(98, "essoft", null);
    }

    @Override
    public void trackEssoftTab(String tab, String from) {
        // Unlike the other events, the first parameter name is the tab value itself, so each tab
        // produces its own key.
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
        // Logged at debug level before recording, so the package and source can be checked in
        // logs.
        Logger.getInstance().debug("stConfirmDownload " + pkgname + " from " + from);
        recordEvent(103, "confirm_download", MapBuilder.toMap(
                StatConfig.keyOne, String.valueOf(pkgname),
                StatConfig.keySeven, String.valueOf(from)));
    }

    /**
     * Pairs with trackConfirmDownload and uses the same keys so the two events can be compared per
     * package and source.
     */
    public void trackSuccessDownload(String pkgname, String from) {
        Logger.getInstance().debug("stSuccessDownload " + pkgname + " from " + from);
        recordEvent(104, "success_download", MapBuilder.toMap(
                StatConfig.keyOne, String.valueOf(pkgname),
                StatConfig.keySeven, String.valueOf(from)));
    }
}
