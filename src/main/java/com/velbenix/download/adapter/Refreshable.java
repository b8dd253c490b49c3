/*
 * Declares a single callback for asking a screen to refresh itself.
 */
package com.velbenix.download.adapter;

/**
 * 刷新界面的回调接口
 */

public interface Refreshable {
    void refresh();
}
