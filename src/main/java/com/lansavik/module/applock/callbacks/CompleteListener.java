/*
 * Single-method callback with no arguments and no result, invoked through onComplete.
 */
package com.lansavik.module.applock.callbacks;

  public interface CompleteListener {

      void onComplete();

  }
