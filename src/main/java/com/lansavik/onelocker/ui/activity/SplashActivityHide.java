/*
 * Reuses SplashActivity unchanged under a second activity class.
 */
package com.lansavik.onelocker.ui.activity;

public class SplashActivityHide extends SplashActivity {
}
