/*
 * Implements every DownloadListener callback as an empty method, so a subclass can override only
 * the events it needs and ignore the rest.
 */
package com.velbenix.download;

import z.hol.net.download.DownloadTaskManager.DownloadListener;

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
    public void onProgress(long id, long total, long done) {

    }

    @Override
    public void onPrepared(long id, long total, long done) {

    }

    @Override
    public void onStateChanged(long id, int newstate) {

    }

}
