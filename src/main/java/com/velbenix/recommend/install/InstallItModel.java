/*
 * Declares no members; InstallItPresenter creates one and keeps it in a field.
 */
package com.velbenix.recommend.install;

public class InstallItModel {
}
