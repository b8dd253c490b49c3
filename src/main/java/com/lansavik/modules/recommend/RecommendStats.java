package com.lansavik.modules.recommend;

/** Statistics of the recommend screens; reached through the stats proxy. */
public interface RecommendStats {
    void onToolsShown();

    void onToolClick(int position, String packageName);

    void onDownload(String packageName, String from);

    void onAppClick(String packageName);

    void onInstall(String packageName);
}
