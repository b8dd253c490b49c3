/*
 * Subclass of UnlockActivity that adds nothing, running the same unlock screen as a separate
 * activity class.
 */
package com.lansavik.module.applock.ui.activity;

public class UnlockActivity1 extends UnlockActivity {
}
