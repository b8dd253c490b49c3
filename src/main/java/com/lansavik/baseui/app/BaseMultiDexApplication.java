/*
 * Application base class on top of MultiDexApplication that splits startup by process.
 * attachBaseContext calls onSubProcess in the main process. onCreate sets the HTTP client's
 * context and runs onPreCreate everywhere; after that, only the main process loads the product
 * code, runs onMainProcessInit and initCore.
 */
package com.lansavik.baseui.app;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.lansavik.baseui.util.ProductCode;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.general.util.Logger;
import com.lansavik.general.helper.ProcessUtil;

/**
 * Application基类
 * <p>
 * 1. 预加载加载操作
 * 2. 主进程初始化
 * 3. 初始化运行模块
 */
public abstract class BaseMultiDexApplication extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context context) {
        // super.attachBaseContext must come first because MultiDexApplication installs the
        // secondary dex files there, before subclass code may need them.
        super.attachBaseContext(context);
        if (!isSubProcess()) {
            onSubProcess();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        com.lansavik.modules.api.http.HttpClientFactory.setAppContext(this);
        onPreCreate();
        if (!isSubProcess()) {
            ProductCode.loadProductCode(this);
            onMainProcessInit();
            initCore();
        }
    }

    /**
     * 预加载处理
     */
    protected void onPreCreate() {
    }

    /**
     * 初始化核心业务逻辑，若未调用此方法{@link super#initCore()}不会初始化模块
     */
    protected void initCore() {
        initModules();
        initApp();
    }

    /**
     * 主进程初始化
     */
    protected void onMainProcessInit() {
    }

    /**
     * 在主进程的attachBaseContext中调用
     */
    protected abstract void onSubProcess();

    /**
     * 主进程初始化
     */
    protected abstract void initApp();

    /**
     * 0 unchecked, 1 main, -1 sub; cached so the process lookup happens once.
     */
    private int processState = 0;

    public boolean isSubProcess() {
        if (processState == 0) {
            String processName = ProcessUtil.getCurrentProcessName();
            if (Logger.isEnabled()) {
                Logger.getInstance().debug("Current process is " + processName);
            }
            // A null process name counts as the main process. A name with ':' marks a sub process:
            // "pkg:push" gives -1, and "pkg" gives 1.
            processState = processName != null && processName.indexOf(':') >= 0 ? -1 : 1;
        }
        return processState == -1;
    }

    protected void initModules() {
        long start = System.currentTimeMillis();
        // Module setup is timed in milliseconds and logged only when the logger is enabled.
        ModuleInjector.getRegistry().initAll(this);
        long cost = System.currentTimeMillis() - start;
        if (Logger.isEnabled()) {
            Logger.getInstance().debug("初始化module 用时：" + cost + "ms");
        }
    }
}
