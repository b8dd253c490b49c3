/*
 * Implements every DownloadListener callback as an empty method, so a subclass can override only
 * the events it needs and ignore the rest.
 */
package com.velbenix.download;

import z.hol.download.core.base.DownloadListener;

public class DownloadEventAdapter extends DownloadListener {

    @Override
    public void onTaskResumed(long id) {

    }

    @Override
    public void onTaskPaused(long id) {

    }

    @Override
    public void onTaskStarted(long id) {

    }

    @Override
    public void onTaskRemoved(long dLdId) {

    }

    @Override
    public void onTaskCompleted(long id) {

    }

    @Override
    public void onTaskAdded(long id) {

    }

    @Override
    public void onTaskProgress(long id, long done, long total) {

    }

    @Override
    public void onTaskSizeChanged(long id, long done, long total) {

    }

    @Override
    public void onStateChanged(long id, int newstate) {

    }

}
