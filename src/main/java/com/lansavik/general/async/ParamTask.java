/*
 * Wraps each BackgroundTask hook in a catch, so an Exception from a subclass is logged instead of
 * thrown. A failure in computeInBackground is stored and later handed to onResult together with a
 * null result.
 */
package com.lansavik.general.async;

/**
 * ParamTask支持处理画面线程与事件线程的异步处理任务
 *
 * @param <Params>   computeInBackground中使用的参数类型, 界面线程传递时使用
 * @param <Progress> 用于指示后台工作进度的参数类型
 * @param <Result>   表示执行结果的参数类型
 */
public abstract class ParamTask<Params, Progress, Result> extends BackgroundTask<Params, Progress, Result> {

    private boolean logErrors = true;
    /**
     * Set on the worker thread when computeInBackground throws, then read in onPostExecute after
     * the completion message arrives; it stays null on success.
     */
    private Exception exception;

    @Override
    protected final void onPreExecute() {
        try {
            onStart();
        } catch (Exception e) {
            if (logErrors) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected final Result doInBackground2(Params... params) {
        Result result = null;
        try {
            // Because any Exception is caught here, the future completes normally and the error
            // reaches onResult rather than the executor thread.
            result = computeInBackground(params);
        } catch (Exception e) {
            if (logErrors) {
                e.printStackTrace();
            }
            exception = e;
        }
        return result;
    }

    @Override
    protected final void onProgressUpdate(Progress... values) {
        try {
            onProgress(values);
        } catch (Exception e) {
            if (logErrors) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected final void onPostExecute(Result result) {
        try {
            onResult(result, exception);
        } catch (Exception e) {
            if (logErrors) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected final void onTaskCancelled(Result result) {
        // On cancellation onResult is skipped and the result is dropped; only onCancelled runs.
        onCancelled();
    }

    protected void onStart() {
    }

    protected abstract Result computeInBackground(Params... params);

    protected void onProgress(Progress... values) {
    }

    protected void onResult(Result result, Exception e) {
    }

}
