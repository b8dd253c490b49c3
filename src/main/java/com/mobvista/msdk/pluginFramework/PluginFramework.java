/*
 * Loads a framework plugin at runtime from a file kept under the app's cache directory, first
 * copying a bundled raw resource there when no cached copy exists or the bundled one has a higher
 * version. init runs its body at most once per process. It finds or refreshes the plugin file,
 * loads it through a DexClassLoader and keeps the loaded FrameworkLoader class in shared static
 * state. It then hands further setup to RuntimeBridge and gathers plugin names into a shared set.
 * The asset manager, class loader and resource accessors call same-named methods on that class by
 * reflection, so they work only after init has set it.
 */
package com.mobvista.msdk.pluginFramework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.mobvista.msdk.config.system.Res;
import com.mobvista.msdk.config.system.bridge.RuntimeBridge;
import com.mobvista.msdk.hack.Hack.HackDeclaration.HackAssertionException;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class PluginFramework {

    /**
     * Flipped by the first init call and never reset, so an init that fails or returns null is not
     * retried in the same process.
     */
    private static AtomicBoolean inited = new AtomicBoolean(false);
    /**
     * Class loaded from the framework plugin; it stays null until init loads it, and the accessors
     * below throw while it is null.
     */
    private static Class<?> frameworkLoader = null;
    /**
     * Names reported as loaded; init returns this same instance rather than a copy, so callers see
     * later additions.
     */
    private static Set<String> mLoadedPlugins = new HashSet<String>();

    public static final String KEY_UPDATE_ANDROID_ID = "android_id";
    public static final String KEY_UPDATE_IMEI = "imei";
    public static final String KEY_UPDATE_GAID = "gaid";
    public static final String KEY_UPDATE_MAC = "mac";
    public static final String KEY_UPDATE_MODEL = "model";
    public static final String KEY_UPDATE_USERAGENT = "useragent";
    public static final String KEY_UPDATE_SCREEN_SIZE = "screen_size";
    public static final String KEY_UPDATE_ORIENTATION = "orientation";
    public static final String KEY_UPDATE_LANGUAGE = "language";
    public static final String KEY_UPDATE_TIMEZONE = "timezone";
    public static final String KEY_UPDATE_OSVERSION = "os_version";
    public static final String KEY_UPDATE_SDK_VERSION = "sdk_version";
    public static final String KEY_UPDATE_PLATFORM = "platform";
    public static final String KEY_UPDATE_MCC = "mcc";
    public static final String KEY_UPDATE_MNC = "mnc";
    public static final String KEY_UPDATE_CLIENT_IP = "client_ip";
    public static final String KEY_UPDATE_APP_VERSION_CODE = "app_version_code";
    public static final String KEY_UPDATE_APP_VERSION_NAME = "app_version_name";
    public static final String KEY_UPDATE_PACKAGE_NAME = "package_name";
    public static final String KEY_UPDATE_APP_ID = "app_id";
    public static final String KEY_UPDATE_APP_KEY = "app_key";
    public static final String KEY_UPDATE_NETWORK_TYPE = "network_type";
    public static final String KEY_UPDATE_PLUGIN_VER = "plugin_ver";
    public static final String KEY_UPDATE_SIGN = "sign";

    /**
     * Layout under cacheDir: mvplugins_raw/plugins holds plugin files and mvplugins_raw/opt
     * receives the DexClassLoader's optimized output.
     */
    public static String PLUGIN_ROOT = "mvplugins_raw";
    public static String PLUGIN_DIR = "plugins";
    public static String OPTIMIZED_DIR = "opt";

    public static String FRAMEWORK_PLUGIN_NAME = "mvframeworkplugin";
    /**
     * Computed once at class initialization, so assigning FRAMEWORK_PLUGIN_NAME later does not
     * change the prefix used for matching.
     */
    private static String FRAMEWORK_PLUGIN_PREFIX = FRAMEWORK_PLUGIN_NAME + "_";

    /**
     * 比较新版和旧版的插件，新版较大时删除旧版文件
     *
     * @param oldPath 旧版路径
     * @param newPath 新版文件名
     * @return 是否删除了旧版
     */
    public static boolean compareLessFrameworkPlugin(String oldPath, String newPath) {
        boolean isDelete = false;
        try {
            if (oldPath != null && !"".equals(oldPath)) {
                //旧文件
                String[] oldStr = oldPath.split("\\/");
                // A last segment without an underscore makes substring throw, which the catch
                // turns into a false result.
                String oldPluginName = oldStr[oldStr.length - 1].substring(0, oldStr[oldStr.length - 1].indexOf("_"));//旧版名称
                // 第一个下划线之后为版本号，下划线换成点，并去掉 .zip 后缀
                String oldPluginVersion = oldStr[oldStr.length - 1].substring(oldStr[oldStr.length - 1].indexOf("_") + 1).replace("_", ".");
                // Only a .zip suffix is stripped: mvframeworkplugin_1_2_3.zip gives 1.2.3.zip,
                // then 1.2.3; any other extension stays part of the version string.
                if (oldPluginVersion != null && !"".equals(oldPluginVersion) && oldPluginVersion.contains(".zip")) {
                    oldPluginVersion = oldPluginVersion.substring(0, oldPluginVersion.lastIndexOf("."));//旧版版本
                }
                //新文件
                if (newPath != null && !"".equals(newPath)) {
                    //新版名称
                    String newPluginName = newPath.substring(0, newPath.indexOf("_"));//新版名称
                    //版本号处理
                    String newPluginVersion = newPath.substring(newPath.indexOf("_") + 1).replace("_", ".");
                    if (newPluginVersion != null && !"".equals(newPluginVersion) && newPluginVersion.contains(".zip")) {
                        newPluginVersion = newPluginVersion.substring(0, newPluginVersion.lastIndexOf("."));//新版版本
                    }
                    // Versions are compared part by part, numerically where both parts are numbers.
                    if (newPluginName.equals(oldPluginName) && compareVersion(newPluginVersion, oldPluginVersion) > 0) {
                        //删除旧版本
                        File oldFile = new File(oldPath);
                        if (oldFile.exists()) {
                            oldFile.delete();
                            // True is reported whenever the file existed, whatever delete
                            // returned.
                            isDelete = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //false:不删除；
        return isDelete;
    }

    /**
     * Returns negative, zero or positive like compareTo, walking dot-separated parts; a missing
     * part counts as 0, so 1.2 equals 1.2.0, and numeric parts compare as numbers, so 1.10 is
     * above 1.9.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            try {
                // If either part is not a number both are compared as strings, e.g. 2a against 10
                // compares '2' with '1', so 2a ranks higher.
                c = Long.valueOf(x).compareTo(Long.valueOf(y));
            } catch (NumberFormatException e) {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Removes the top-level files in the plugins directory and then the directory itself; the opt
     * directory is left in place, and any failure is only logged.
     */
    private static void deletePlugins(String cacheDir) {
        try {
            File pluginsRoot = new File(cacheDir, PLUGIN_ROOT);
            File pluginDir = new File(pluginsRoot, PLUGIN_DIR);
            if (pluginDir != null) {
                if (pluginDir.listFiles() != null && pluginDir.listFiles().length > 0) {
                    File[] files = pluginDir.listFiles();
                    for (File file : files) {
                        file.delete();
                    }
                }
                pluginDir.delete();
            }
        } catch (Exception e) {
            Log.i("", "delete plugin failed");
        }
    }

    public static AssetManager getPluginAssetManager() throws Exception {
        if (frameworkLoader == null) {
            throw new Exception("plugin framework not init...");
        }
        // The public no-argument method is looked up by name on every call, and reflection errors
        // propagate to the caller.
        Method getPluginAssetManager = frameworkLoader.getMethod("getPluginAssetManager");
        AssetManager assetManager = (AssetManager) getPluginAssetManager.invoke(frameworkLoader);
        return assetManager;
    }

    public static ClassLoader getPluginClassLoader() throws Exception {
        if (frameworkLoader == null) {
            Log.i("wt", "==null");
            throw new Exception("plugin framework not init...");
        }
        Method getPluginClassLoader = frameworkLoader.getMethod("getPluginClassLoader");
        ClassLoader classLoader = (ClassLoader) getPluginClassLoader.invoke(frameworkLoader);
        return classLoader;
    }

    public static Resources getPluginResources() throws Exception {
        if (frameworkLoader == null) {
            throw new Exception("plugin framework not init...");
        }
        Method getPluginResources = frameworkLoader.getMethod("getPluginResources");
        return (Resources) getPluginResources.invoke(frameworkLoader);
    }

    /**
     * Returns the loaded plugin names, or null when no framework plugin is cached or bundled; the
     * first entry in plugins with the framework prefix names the bundled framework plugin.
     */
    public static Set<String> init(Context context, ApplicationInfo appInfo, AssetManager assetManager, String cacheDir,
                                   Resources resources, String applicationName, Map<String, String> matchInfo, List<String> plugins)
            throws IOException, ClassNotFoundException, InvocationTargetException {
        // Only the first caller proceeds; later calls get the current set, which may be empty if
        // that attempt failed.
        if (!inited.compareAndSet(false, true)) {
            return mLoadedPlugins;
        }
        try {
            String hostPackageName = null;
            String frameworkPluginFile = null;
            File pluginRoot = new File(cacheDir, PLUGIN_ROOT);
            File pluginDir = new File(pluginRoot, PLUGIN_DIR);
            pluginRoot.mkdir();
            pluginDir.mkdir();

            // Takes the first cached file with the prefix in listing order; if the directory could
            // not be created listFiles returns null and the catch below handles the resulting
            // exception.
            for (File f : pluginDir.listFiles()) {
                if (f.getName().startsWith(FRAMEWORK_PLUGIN_PREFIX)) {
                    frameworkPluginFile = f.getAbsolutePath();
                    break;
                }
            }

            if (plugins != null && plugins.size() > 0) {
                for (String plugin : plugins) {
                    if (plugin.startsWith(FRAMEWORK_PLUGIN_PREFIX)) {
                        hostPackageName = plugin;
                        break;
                    }
                }
            }

            // Copy the bundled plugin when nothing is cached, or when compareLessFrameworkPlugin
            // has just deleted an older cached version; without a bundled name nothing is copied.
            if (frameworkPluginFile == null || compareLessFrameworkPlugin(frameworkPluginFile, hostPackageName)) {
                if (!TextUtils.isEmpty(hostPackageName)) {
                    // 去掉扩展名得到raw资源名
                    String rawName = hostPackageName.substring(0, hostPackageName.lastIndexOf("."));
                    InputStream is = resources.openRawResource(Res.getInstance(context).raw(rawName));
                    // The copy keeps the bundled file name, so the cached name carries the version
                    // for the next comparison.
                    byte[] hostPlugin = new byte[is.available()];
                    is.read(hostPlugin);
                    is.close();
                    File hostPluginFile = new File(pluginDir, hostPackageName);
                    FileOutputStream os = new FileOutputStream(hostPluginFile);
                    os.write(hostPlugin);
                    os.close();
                    frameworkPluginFile = hostPluginFile.getAbsolutePath();
                }
            }

            if (frameworkPluginFile == null) {
                // Returns null rather than the shared set, while inited stays true.
                return null;
            }

            File optDir = new File(pluginRoot, OPTIMIZED_DIR);
            optDir.mkdir();
            Log.i("wt", "loadAPK:" + frameworkPluginFile);
            // This class's loader is the parent, so the plugin resolves classes it shares with the
            // host through it.
            DexClassLoader dexClassLoader = new DexClassLoader(frameworkPluginFile, optDir.getAbsolutePath(), null, PluginFramework.class.getClassLoader());
            frameworkLoader = dexClassLoader.loadClass("com.mobvista.msdk.framework.FrameworkLoader");
            // The name is recorded before the bridge call, so it stays in the set even if that
            // call throws and the catch deletes the files.
            mLoadedPlugins.add(FRAMEWORK_PLUGIN_NAME);

            // Further setup goes to RuntimeBridge with the plugin's class loader and the dex
            // loader; its result is cast to a set of names unchecked.
            Set<String> loadedPlugins = (Set<String>) RuntimeBridge.FrameworkLoader_invoke(context,
                    frameworkLoader.getClassLoader(), appInfo, assetManager, cacheDir, resources, applicationName, dexClassLoader, plugins);
            mLoadedPlugins.addAll(loadedPlugins);
            return mLoadedPlugins;
        } catch (Exception e1) {
            // Wipes the plugin directory so a later start falls back to the bundled copy, then
            // rethrows; frameworkLoader keeps any value already assigned.
            deletePlugins(cacheDir);
            throw e1;
        } catch (HackAssertionException e2) {
            // Unlike other failures this one is logged and swallowed: the framework name is still
            // added and the set returned, though the plugin files are deleted.
            Log.e("wl", "加载插件失败。", e2);
            mLoadedPlugins.add(FRAMEWORK_PLUGIN_NAME);
            deletePlugins(cacheDir);
            return mLoadedPlugins;
        }
    }
}
