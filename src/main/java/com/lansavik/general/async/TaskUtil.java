/*
 * Null-safe helpers. A task counts as active while PENDING or RUNNING, and only active tasks are
 * cancelled.
 */
package com.lansavik.general.async;

/**
 *
 * 任务处理的辅助类
 *
 */
public final class TaskUtil {

    public static boolean isActive(BackgroundTask task) {
        return task != null && task.getStatus() != BackgroundTask.Status.FINISHED;
    }

    public static boolean cancelIfActive(BackgroundTask task) {
        // Passes true, so a running worker thread may be interrupted. Returns false for null or
        // finished tasks.
        return isActive(task) && task.cancel(true);
    }

    public static boolean isRunning(BackgroundTask task) {
        return isActive(task);
    }

    public static boolean cancel(BackgroundTask task) {
        return cancelIfActive(task);
    }

}
