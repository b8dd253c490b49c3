/*
 * Runs work in the style of Android's AsyncTask. executeOnExecutor marks the task RUNNING, calls
 * onPreExecute on the calling thread, stores the params in the worker and hands a FutureTask to an
 * executor. The worker runs doInBackground2 at background priority and posts the result to a
 * static handler bound to the main looper. There, finish calls either onPostExecute or
 * onTaskCancelled plus the optional TaskCallback, then marks the task FINISHED. Each instance runs
 * once, and all instances share one unbounded thread pool and a concurrency-capping executor with
 * a bounded LIFO queue.
 */
package com.lansavik.general.async;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 不要直接使用BackgroundTask, 应该覆盖并配合线程池使用
 */
public abstract class BackgroundTask<Params, Progress, Result> {

    /**
     * 指示异步任务当前的状态
     */
    public enum Status {

        /**
         * 用于指示异步任务没有被执行
         */
        PENDING,
        /**
         * 异步任务正在执行中
         */
        RUNNING,
        /**
         * 异步任务已经结束执行
         */
        FINISHED,
    }

    /**
     * Pairs the data with its task, so one shared handler can route each message back to the right
     * instance. For completion, data[0] holds the result.
     */
    private static class TaskResult<Data> {
        final BackgroundTask task;
        final Data[] data;

        TaskResult(BackgroundTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    /**
     * Message code 1 (TASK_COMPLETE) completes the task; code 2 delivers progress values.
     */
    private static class ResultHandler extends Handler {
        public ResultHandler() {
        }

        public ResultHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            TaskResult result = (TaskResult) msg.obj;
            switch (msg.what) {
                case 1:
                    result.task.finish(result.data[0]);
                    break;
                case 2:
                    result.task.onProgressUpdate(result.data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * params is written by executeOnExecutor before the future is handed to the executor, then
     * read in call() on the pool thread.
     */
    private static abstract class WorkerCallable<Params, Result> implements
            Callable<Result> {
        Params[] params;
    }

    public static final ThreadPoolExecutor threadPool;
    protected static ResultHandler handler;

    private volatile Status status = Status.PENDING;
    private final AtomicBoolean cancelRequested = new AtomicBoolean();
    /**
     * Set as soon as the worker starts. onFutureDone uses it to post a result only when the worker
     * never ran, which prevents a second completion message.
     */
    private final AtomicBoolean taskInvoked = new AtomicBoolean();

    private static int cpuCount = Runtime.getRuntime().availableProcessors();

    private static final int corePoolSize = cpuCount;

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "AsyncTask #" + count.getAndIncrement());
        }
    };

    /**
     * A SynchronousQueue holds no tasks, so with a maximum of Integer.MAX_VALUE threads, each
     * submission without an idle thread creates a new thread. Threads beyond the core count die
     * after 10 seconds idle.
     */
    private static final BlockingQueue<Runnable> workQueue = new SynchronousQueue();

    public static final Executor serialExecutor = new SerialExecutor();

    private static volatile Executor defaultExecutor;

    static {
        threadPool = new ThreadPoolExecutor(corePoolSize, Integer.MAX_VALUE, 10,
                TimeUnit.SECONDS, workQueue, threadFactory);
        // When the class loads off the main thread, the handler is bound to the main looper
        // explicitly. Otherwise the current looper is the main one, so both branches deliver
        // callbacks on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler = new ResultHandler(Looper.getMainLooper());
        } else {
            handler = new ResultHandler();
        }
        // execute() uses the raw pool, not serialExecutor, so by default nothing caps how many
        // tasks run at once.
        defaultExecutor = threadPool;
    }

    private final FutureTask<Result> future;

    private final WorkerCallable<Params, Result> worker = new WorkerCallable<Params, Result>() {
        public Result call() {
            taskInvoked.set(true);
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // The result is posted from the worker thread before call() returns. The later done()
            // sees taskInvoked set and posts nothing more.
            return postResult(BackgroundTask.this.doInBackground2(params));
        }
    };

    public BackgroundTask() {
        this.future = new FutureTask<Result>(this.worker) {
            protected void done() {
                try {
                    BackgroundTask.this.onFutureDone(get());
                } catch (InterruptedException e) {
                    Log.w("AsyncTask", e);
                } catch (ExecutionException e) {
                    // An exception from doInBackground2 is rethrown from done() on the pool
                    // thread, and no completion message is posted.
                    throw new RuntimeException(
                            "An error occured while executing doInBackground()",
                            e.getCause());
                } catch (CancellationException e) {
                    // When cancelled, get() throws. A worker that never started gets a null result
                    // posted here, so finish still runs and takes the cancelled path.
                    onFutureDone(null);
                }
            }
        };
    }

    private void onFutureDone(Result result) {
        if (!taskInvoked.get())
            postResult(result);
    }

    private Result postResult(Result result) {
        Message message = handler.obtainMessage(TASK_COMPLETE, new TaskResult(this,
                result));
        message.sendToTarget();
        return result;
    }

    public final Status getStatus() {
        return this.status;
    }

    protected void onPreExecute() {
    }

    /**
     * doInBackground2() 的返回值作为参数传给onPostExecute()
     */
    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onTaskCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    public final boolean isCancelled() {
        return this.cancelRequested.get();
    }

    /**
     * The flag is set before cancelling the future. Even when the future has already completed, a
     * result still waiting in the handler is routed to onTaskCancelled.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelRequested.set(true);
        return this.future.cancel(mayInterruptIfRunning);
    }

    public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(defaultExecutor, params);
    }

    public final BackgroundTask<Params, Progress, Result> execute2(Params... params) {
        return execute(params);
    }

    public final BackgroundTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
        // Only a PENDING task may start. Calling execute a second time, while running or after
        // finishing, throws.
        if (this.status != Status.PENDING) {
            switch (this.status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: "
                            + "the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task: "
                            + "the task has already been executed" + " (a task can be executed only once)");
                default:
                    break;
            }
        }

        this.status = Status.RUNNING;

        onPreExecute();

        this.worker.params = params;
        // If the executor discards the future, as serialExecutor does with its oldest queued entry
        // when full, no callback runs and the status stays RUNNING.
        executor.execute(this.future);

        return this;
    }

    public static interface TaskCallback {
        public void onFinished();

        public void onCancelled();
    }

    private static final int TASK_COMPLETE = 1;

    private TaskCallback listener;

    /**
     * Runs on the main thread. The status becomes FINISHED only after the callbacks, so getStatus
     * still reports RUNNING inside them.
     */
    private void finish(Result result) {
        if (isCancelled()) {
            onTaskCancelled(result);
            if (listener != null)
                listener.onCancelled();
        } else {
            onPostExecute(result);
            if (listener != null)
                listener.onFinished();
        }
        this.status = Status.FINISHED;
    }

    protected abstract Result doInBackground2(Params... params);

    /**
     * Runs commands on the shared pool while its active count is below maxActive, and queues them
     * otherwise. Each wrapped command starts at most one queued command when it finishes.
     */
    private static class SerialExecutor implements Executor {
        /**
         * maxActive and queueCapacity are static, so configure on any instance changes them for
         * every instance.
         */
        private static int maxActive;
        private static int queueCapacity;
        /**
         * This initializer runs before the constructor calls configure, while queueCapacity is
         * still 0, so the deque starts at 8 slots and grows by doubling.
         */
        private CircularDeque<Runnable> tasks = new CircularDeque(queueCapacity);
        private QueueOrder order = QueueOrder.LIFO;
        private int poolSize;

        public SerialExecutor() {
            this.poolSize = cpuCount;

            configure(this.poolSize);
        }

        /**
         * Example: 4 cores give maxActive 4 and queueCapacity (4 + 3) * 16 = 112.
         */
        private void configure(int poolSize) {
            this.poolSize = poolSize;

            // 并行线程与CPU核心数相同
            maxActive = poolSize;

            // 队列容量为 (并行数 + 3) * 16
            queueCapacity = (poolSize + 3) * 16;
        }

        public synchronized void execute(final Runnable command) {
            Runnable t = new Runnable() {
                public void run() {
                    command.run();
                    // 执行完毕后, 尝试调度队列中其他任务
                    scheduleNext();
                }
            };

            // getActiveCount covers every task in the shared pool, including those started through
            // execute(), so they also count against maxActive.
            if (BackgroundTask.threadPool.getActiveCount() < maxActive) {
                // 未超过最大并行数时直接执行, 否则新任务将加入队列
                BackgroundTask.threadPool.execute(t);
            } else {
                // 队列大小超过限制时, 抛弃最早加入的任务
                if (tasks.size() >= queueCapacity) {
                    // The discarded command never runs.
                    tasks.pollFirst();
                }

                // 加入队列
                tasks.add(t);
            }
        }

        /**
         * Called on a pool thread after each command finishes. It shares the instance lock with
         * execute, so the queue is never changed concurrently.
         */
        public synchronized void scheduleNext() {
            Runnable r;

            switch (order) {
                case LIFO:
                    r = tasks.pollLast();
                    break;
                case FIFO:
                    r = tasks.pollFirst();
                    break;
                default:
                    r = tasks.pollLast();
                    break;
            }

            if (r != null) {
                // Goes straight to the pool, skipping the maxActive check.
                BackgroundTask.threadPool.execute(r);
            }
        }

        private enum QueueOrder {
            LIFO, // 调度时优先执行最后加入的任务
            FIFO  // 调度时优先执行最早加入的任务
        }
    }

}
