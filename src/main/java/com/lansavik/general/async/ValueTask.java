/*
 * Parameterless task: doInBackground2 ignores its params and returns compute().
 */
package com.lansavik.general.async;

public abstract class ValueTask<T> extends BackgroundTask<Object, Object, T> {
    protected abstract T compute();

    protected T doInBackground2(Object... params) {
        return compute();
    }
}
