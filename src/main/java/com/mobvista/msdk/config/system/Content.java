/*
 * String constants for a plugin version and the names of the plugin root, optimized, plugins,
 * temporary and snapshot directories.
 */
package com.mobvista.msdk.config.system;

public interface Content {

	public static final String PLUGIN_VERSION = "1.0";
	
	public static final String PLUGIN_ROOT = "mvplugins_raw";

	public static final String OPTIMIZED_DIR = "opt";

	public static final String PLUGIN_DIR = "plugins";

	public static final String PLUGIN_TMP_DIR = "tmp";

	public static final String PLUGIN_SNAPSHOT_DIR = "snapshot";

}
