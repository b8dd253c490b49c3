/*
 * Application class for the lock app that fills the base application's lifecycle hooks with shared
 * setup. onPreCreate configures logging and creates the analytics initializer, onSubProcess
 * registers the feature modules, onMainProcessInit starts the hook service, and initApp fills in
 * the shared SessionConfig and stat tracker. onCreate registers bus listeners, sets up preferences
 * before modules, and gives the applock service module a banner host.
 */
package com.lansavik.onelocker;

import android.content.Intent;
import android.os.Build;

import com.lansavik.baseui.app.BaseMultiDexApplication;
import com.lansavik.baseui.framework.ModuleRegistryConsumer;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.baseui.util.ProductCode;
import com.lansavik.filepicker.module.PickerModuleInitializer;
import com.lansavik.general.GeneralPrefs;
import com.lansavik.general.helper.AndroidIdUtil;
import com.lansavik.general.helper.BusHelper;
import com.lansavik.general.helper.DisplayHelper;
import com.lansavik.general.util.Logger;
import com.lansavik.module.applock.entry.AppLockRegistrar;
import com.lansavik.module.applock.service.HookService;
import com.lansavik.module.lockcommon.ad.DtKeys;
import com.lansavik.module.applock.data.ServiceModule;
import com.lansavik.module.account.PrefsInitializer;
import com.lansavik.module.shortcut.plugin.ShortcutRegistrar;
import com.lansavik.module.lockscreen.core.LockscreenRegistrar;
import com.lansavik.onelocker.events.StartPageHandler;
import com.lansavik.onelocker.stats.StatTracker;
import com.lansavik.sta.analytics.ProxyHolder;
import com.lansavik.sta.analytics.SessionConfig;
import com.velbenix.recommend.module.RecommendPluginRegistrar;
import com.plusive.Propaganda;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import z.hol.json.ErrorHandler;
import z.hol.json.JsonUtils;

public class MyApplication extends BaseMultiDexApplication {

    /**
     * Holds the AnalyticsInitializer, which also registers itself with GeneralPrefs for id
     * changes.
     */
    private GeneralPrefs.OnIdChangeListener initializer;

    @Override
    public void onCreate() {
        super.onCreate();
        BusHelper.getBus().register(DtKeys.getInstance());
        // JSON errors reported through JsonUtils are printed and otherwise dropped.
        JsonUtils.setErrorHandler(new ErrorHandler() {
            @Override
            public void onError(String method, Exception exception) {
                exception.printStackTrace();
            }
        });

        // Preferences are set up before the start page handler attaches.
        PrefsInitializer.initAll(this);
        initModule();

        Propaganda.start(this);
        // When the applock module yields a ServiceModule, its service gets a new banner ad host as
        // listener.
        ServiceModule svr = ModuleInjector.getModule("applock", ServiceModule.class);
        if (svr != null) {
            svr.setListener(new BannerAdModule());
        }
    }

    @Override
    protected void onPreCreate() {
        super.onPreCreate();
        // Logger is configured before the analytics initializer is created.
        Logger.configure(false, "applock");
        initializer = new AnalyticsInitializer(this);
    }

    @Override
    protected void onMainProcessInit() {
        super.onMainProcessInit();
        DisplayHelper.init(this);
        // The hook service is started only from the main-process hook.
        Intent intent = new Intent(this, HookService.class);
        startService(intent);
    }

    @Override
    protected void onSubProcess() {
        // super process moudle register
        ModuleInjector.registerTo(new LockscreenRegistrar(this));

        // shotcut moudle register
        ModuleInjector.registerTo(new ShortcutRegistrar());

        // applock moudle register
        ModuleInjector.registerTo(new AppLockRegistrar());

        // custom photo picker
        ModuleInjector.registerTo(new PickerModuleInitializer());

        ModuleInjector.registerTo(new RecommendPluginRegistrar());

        // ga
        try {
            // The analytics plugin registrar is loaded by name, so a missing or unconstructible
            // class only prints its stack trace; the loaded class must implement
            // ModuleRegistryConsumer for the cast below.
            Class<?> plugin = Class.forName("com.lansavik.ga.plugin.ModuleGaRegister");
            if (plugin != null) {
                Object register = plugin.newInstance();
                ModuleInjector.registerTo((ModuleRegistryConsumer) register);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initApp() {
        OnlineConfigAgent.getInstance().updateOnlineConfig(getApplicationContext());

        // Sets the shared product code before it is copied into SessionConfig as the tag.
        ProductCode.productCodeCopy = "onelocker";
        // 更新mida的配置
        SessionConfig config = SessionConfig.getInstance();
        try {
            // The Android id serves as the session app key; if reading it throws, the key is set
            // to null.
            String deviceId = AndroidIdUtil.getAndroidId(this);
            config.setAppKey(deviceId);
        } catch (Exception e) {
            config.setAppKey(null);
        }
        config.setLogEnabled(false);
        config.setDeviceId(Build.DEVICE);
        config.setTag(ProductCode.productCodeCopy);
        // The same app id that AnalyticsInitializer passes to SessionConfig when the id changes.
        config.setAppVersionCode(GeneralPrefs.getAppId(this));
        // The tracker gets its context before ProxyHolder exposes it.
        StatTracker.getInstance().initContext(this);
        ProxyHolder.setInstance(StatTracker.getInstance());
        // With debug logging on, Umeng stops capturing uncaught exceptions and runs in debug mode.
        if (Logger.isDebug()) {
            MobclickAgent.setCatchUncaughtExceptions(false);
            MobclickAgent.setDebugMode(true);
        }
    }

    private void initModule() {
        // The start page handler is built from the application context and attached to this
        // application.
        StartPageHandler handler = new StartPageHandler(getApplicationContext());
        handler.attach(this);

    }
}
