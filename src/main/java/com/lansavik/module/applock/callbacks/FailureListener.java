/*
 * Single-method callback with no arguments and no result, invoked through onFailure.
 */
package com.lansavik.module.applock.callbacks;

  public interface FailureListener {

      void onFailure();

  }
