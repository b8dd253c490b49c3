package z.hol.download.core.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import z.hol.net.download.Downloader;
import z.hol.net.download.util.ProgressUtils;

/**
 * Download queue: at most a few tasks run at once, each a resumable {@link Downloader}; the task
 * list is written to a file on every state change and read back on creation, and listeners are
 * called on the main thread.
 */
public abstract class DownloadEngine<T extends BaseDownloadTask> {
    public static final int STATE_IDLE = -1;
    public static final int STATE_PREPARE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_COMPLETED = 3;
    public static final int STATE_WAITING = 4;

    protected final Context context;
    private final File storeFile;
    private final List<T> tasks = new ArrayList<T>();
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long nextId = 1;

    protected DownloadEngine(Context context, String storeName, int maxRunning) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.storeFile = new File(this.context.getFilesDir(), storeName);
        this.executor = Executors.newFixedThreadPool(maxRunning);
        load();
    }

    public static int computeProgress(long total, long done) {
        return ProgressUtils.percent(done, total);
    }

    /** Called on the main thread after each event of a task, e.g. to update a notification. */
    protected void onTaskChanged(T task) {
    }

    public void addListener(DownloadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    public synchronized List<T> getTasks() {
        return new ArrayList<T>(tasks);
    }

    public synchronized T getTask(long id) {
        for (T task : tasks) {
            if (task.id == id) {
                return task;
            }
        }
        return null;
    }

    public synchronized T findTask(long key, int type) {
        for (T task : tasks) {
            if (task.key == key && task.type == type) {
                return task;
            }
        }
        return null;
    }

    /** State of the task, or -1 when there is none. */
    public int getTaskState(long id) {
        T task = getTask(id);
        return task == null ? STATE_IDLE : task.state;
    }

    protected long addTask(T task, long key, int type, String url, String savePath, String title,
                           Serializable payload, boolean autoStart) {
        synchronized (this) {
            task.id = nextId++;
            task.key = key;
            task.type = type;
            task.url = url;
            task.savePath = savePath;
            task.title = title;
            task.payload = payload;
            task.state = STATE_IDLE;
            tasks.add(task);
            save();
        }
        dispatch(task, EVENT_ADDED, 0);
        if (autoStart) {
            startTask(task.id);
        }
        return task.id;
    }

    /** Queues an idle, failed or paused task; true when it was queued. */
    public boolean startTask(long id) {
        final T task = getTask(id);
        if (task == null) {
            return false;
        }
        final boolean resumed;
        synchronized (this) {
            if (task.state != STATE_IDLE && task.state != STATE_PAUSED) {
                return false;
            }
            resumed = task.state == STATE_PAUSED;
            task.state = STATE_WAITING;
            save();
        }
        dispatch(task, EVENT_WAITING, 0);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runTask(task, resumed);
            }
        });
        return true;
    }

    /** Pauses a queued or running task; its temp file is kept for a Range resume. */
    public boolean pauseTask(long id) {
        T task = getTask(id);
        if (task == null) {
            return false;
        }
        synchronized (this) {
            if (task.state != STATE_WAITING && task.state != STATE_PREPARE && task.state != STATE_RUNNING) {
                return false;
            }
            task.state = STATE_PAUSED;
            if (task.downloader != null) {
                task.downloader.stop(false);
            }
            save();
        }
        dispatch(task, EVENT_PAUSED, 0);
        return true;
    }

    /** Drops the task and its files. */
    public void deleteTask(long id) {
        T task = drop(id, true);
        if (task != null) {
            new File(task.savePath).delete();
            Downloader.tempFile(task.savePath).delete();
            dispatch(task, EVENT_CANCELED, 0);
            dispatch(task, EVENT_REMOVED, 0);
        }
    }

    /** Drops the task's record, keeping its files. */
    public void removeTask(long id) {
        T task = drop(id, false);
        if (task != null) {
            dispatch(task, EVENT_REMOVED, 0);
        }
    }

    private synchronized T drop(long id, boolean cancel) {
        T task = getTask(id);
        if (task != null) {
            tasks.remove(task);
            if (task.downloader != null) {
                task.downloader.stop(cancel);
            }
            task.state = STATE_IDLE;
            save();
        }
        return task;
    }

    private void runTask(final T task, final boolean resumed) {
        Downloader downloader;
        synchronized (this) {
            if (task.state != STATE_WAITING || !tasks.contains(task)) {
                return;
            }
            task.state = STATE_PREPARE;
            downloader = new Downloader(task.id, task.url, task.savePath, new Downloader.Listener() {
                @Override
                public void onPrepare(long id) {
                    dispatch(task, EVENT_STATE, 0);
                }

                @Override
                public void onAdd(long id) {
                }

                @Override
                public void onStart(long id, long completeSize, long fileSize) {
                    synchronized (DownloadEngine.this) {
                        task.downloadedSize = completeSize;
                        task.totalSize = fileSize;
                        if (task.state == STATE_PREPARE) {
                            task.state = STATE_RUNNING;
                        }
                        save();
                    }
                    dispatch(task, EVENT_SIZE, 0);
                    dispatch(task, resumed || completeSize > 0 ? EVENT_RESUMED : EVENT_STARTED, 0);
                }

                @Override
                public void onProgress(long id, long completeSize, long fileSize) {
                    task.downloadedSize = completeSize;
                    task.totalSize = fileSize;
                    dispatch(task, EVENT_PROGRESS, 0);
                }

                @Override
                public void onError(long id, int errorCode) {
                    synchronized (DownloadEngine.this) {
                        task.state = STATE_IDLE;
                        save();
                    }
                    dispatch(task, EVENT_ERROR, errorCode);
                }

                @Override
                public void onCancel(long id) {
                }

                @Override
                public void onWait(long id) {
                }

                @Override
                public void onPause(long id) {
                }

                @Override
                public void onComplete(long id) {
                    synchronized (DownloadEngine.this) {
                        task.downloadedSize = new File(task.savePath).length();
                        task.totalSize = task.downloadedSize;
                        task.state = STATE_COMPLETED;
                        save();
                    }
                    dispatch(task, EVENT_COMPLETED, 0);
                }
            });
            task.downloader = downloader;
        }
        downloader.download();
        synchronized (this) {
            if (task.downloader == downloader) {
                task.downloader = null;
            }
        }
    }

    private static final int EVENT_ADDED = 1, EVENT_WAITING = 2, EVENT_STARTED = 3, EVENT_RESUMED = 4,
            EVENT_SIZE = 5, EVENT_PROGRESS = 6, EVENT_PAUSED = 7, EVENT_COMPLETED = 8, EVENT_ERROR = 9,
            EVENT_CANCELED = 10, EVENT_REMOVED = 11, EVENT_STATE = 12;

    private void dispatch(final T task, final int event, final int code) {
        final int state = task.state;
        final long done = task.downloadedSize;
        final long total = task.totalSize;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                long id = task.id;
                for (DownloadListener l : listeners) {
                    if (!l.accept(id)) {
                        continue;
                    }
                    switch (event) {
                        case EVENT_ADDED: l.onTaskAdded(id); break;
                        case EVENT_WAITING: l.onWaiting(id); break;
                        case EVENT_STARTED: l.onTaskStarted(id); break;
                        case EVENT_RESUMED: l.onTaskResumed(id); break;
                        case EVENT_SIZE: l.onTaskSizeChanged(id, done, total); break;
                        case EVENT_PROGRESS: l.onTaskProgress(id, done, total); break;
                        case EVENT_PAUSED: l.onTaskPaused(id); break;
                        case EVENT_COMPLETED: l.onTaskCompleted(id); break;
                        case EVENT_ERROR: l.onTaskError(id, code); break;
                        case EVENT_CANCELED: l.onTaskCanceled(id); break;
                        case EVENT_REMOVED: l.onTaskRemoved(id); break;
                        default: break;
                    }
                    if (event != EVENT_PROGRESS && event != EVENT_SIZE) {
                        l.onStateChanged(id, state);
                    }
                }
                onTaskChanged(task);
            }
        });
    }

    /** Writes the task list; called with the engine's lock held. */
    private void save() {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(storeFile));
            try {
                out.writeLong(nextId);
                out.writeObject(new ArrayList<T>(tasks));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            storeFile.delete();
        }
    }

    /** Reads the saved tasks; those that were queued or running come back paused at their temp file's length. */
    @SuppressWarnings("unchecked")
    private synchronized void load() {
        if (!storeFile.exists()) {
            return;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(storeFile));
            try {
                nextId = in.readLong();
                tasks.addAll((List<T>) in.readObject());
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            tasks.clear();
            return;
        }
        for (T task : tasks) {
            if (task.state == STATE_WAITING || task.state == STATE_PREPARE || task.state == STATE_RUNNING) {
                task.state = STATE_PAUSED;
                task.downloadedSize = Downloader.tempFile(task.savePath).length();
            }
        }
    }
}
