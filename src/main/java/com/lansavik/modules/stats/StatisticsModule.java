package com.lansavik.modules.stats;

/** The app's statistics events; reached through the stats proxy, so every method is void. */
public interface StatisticsModule {
    void onMenuItemClick();

    void onFeedbackClick();

    void onHelpClick();

    void onAboutClick();

    void onCleanerEntryClick(String name, int index);

    void onWp8LauncherClick();

    void onAdClick();

    void onPasswordSettingClick();

    void onSecuritySettingClick();

    void onPromptSettingChanged(boolean checked);

    void onVersionClick();

    void notifyResume();
}
