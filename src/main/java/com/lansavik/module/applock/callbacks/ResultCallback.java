/*
 * Callback that receives a Cancelable, so the receiver can check its canceled flag.
 */
package com.lansavik.module.applock.callbacks;

import com.lansavik.module.applock.callbacks.Cancelable;

public interface ResultCallback {

    void onResult(Cancelable cancelable);

}
