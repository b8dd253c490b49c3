/*
 * Parameterless task: the final background step ignores its params and returns compute().
 */
package com.lansavik.general.async;

public abstract class ComputeTask<T> extends ParamTask<Object, Object, T> {

    protected final T computeInBackground(Object... params) {
        return compute();
    }

    protected abstract T compute();

}
