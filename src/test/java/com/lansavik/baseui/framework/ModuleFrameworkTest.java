package com.lansavik.baseui.framework;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.FieldNamingPolicy;
import com.lansavik.baseui.framework.module.Inject;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.baseui.framework.service.LansavikService;
import com.lansavik.baseui.framework.service.LansavikWorkService;
import com.lansavik.baseui.framework.service.ServiceModule;
import com.lansavik.baseui.framework.service.ServiceModuleManager;
import com.lansavik.general.helper.BusHelper;
import com.lansavik.module.host.IntentModule;
import com.lansavik.module.shortcut.plugin.ShortcutPlugin;
import com.lansavik.module.shortcut.plugin.ShortcutRegistrar;
import com.lansavik.modules.download.DownloadEvent;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import z.hol.json.JsonUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The module registry and injector, service routing, the event bus. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModuleFrameworkTest {

    static class Holder {
        @Inject("shortcut")
        IntentModule shortcut;
    }

    static class InitModule implements ModuleInitializer, Module {
        final CountDownLatch done = new CountDownLatch(1);
        volatile Thread thread;

        @Override
        public boolean initModule(Context context) {
            thread = Thread.currentThread();
            done.countDown();
            return true;
        }
    }

    static class BackgroundInitModule extends InitModule implements BackgroundModule {
    }

    @Test
    public void registrarsRegisterInjectorFillsInitializersRun() throws Exception {
        ModuleInjector.registerTo(new ShortcutRegistrar());
        ModuleRegistry registry = ModuleInjector.getRegistry();
        InitModule foreground = new InitModule();
        BackgroundInitModule background = new BackgroundInitModule();
        registry.registerModule("fg", Module.class, foreground);
        registry.registerModule("bg", Module.class, background);

        assertTrue(ModuleInjector.getModule("shortcut", IntentModule.class) instanceof ShortcutPlugin);
        assertNull(ModuleInjector.getModule("shortcut", Module.class)); // the type is part of the key
        Holder holder = new Holder();
        ModuleInjector.inject(holder);
        assertSame(ModuleInjector.getModule("shortcut", IntentModule.class), holder.shortcut);

        registry.initAll(RuntimeEnvironment.getApplication());
        assertSame(Looper.getMainLooper().getThread(), foreground.thread);
        assertTrue(background.done.await(5, TimeUnit.SECONDS));
        assertNotSame(Looper.getMainLooper().getThread(), background.thread);
        // the Gson that initAll builds is the one the JSON helper hands out
        assertSame(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES, JsonUtils.getGson().fieldNamingStrategy());
    }

    static class RecordingModule implements ServiceModule {
        final List<String> calls = new ArrayList<>();
        final CountDownLatch worked = new CountDownLatch(1);
        final IBinder binder = new Binder();
        Service host;

        public void onCreateModule() { calls.add("create"); }
        public IBinder onBindModule(Intent intent) { calls.add("bind"); return binder; }
        public boolean onUnbindModule(Intent intent) { return false; }
        public void onStartModule(Intent intent, int startId) { calls.add("start " + startId); }
        public int handleStartCommand(Intent intent, int flags, int startId) { return Service.START_NOT_STICKY; }
        public void handleWork(Intent intent) { calls.add("work " + (host != null)); worked.countDown(); }
        public void onDestroyModule() { calls.add("destroy"); }
        public void attach(Service host) { this.host = host; }
        public void detach(Service host) { this.host = null; }
    }

    @Test
    public void serviceIntentsReachTheirTargetModule() throws Exception {
        RecordingModule target = new RecordingModule();
        RecordingModule other = new RecordingModule();
        RecordingModule worker = new RecordingModule();
        ServiceModuleManager.getInstance().registerService("target", target);
        ServiceModuleManager.getInstance().registerService("other", other);
        ServiceModuleManager.getInstance().registerWorkService("target", worker);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LansavikService.class)
                .putExtra("targetMockService", "target");
        LansavikService service = Robolectric.buildService(LansavikService.class, intent).create().startCommand(0, 7).get();
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(intent, 0, 8));
        assertSame(target.binder, service.onBind(intent));
        assertEquals("[create, start 7, start 8, bind]", target.calls.toString());
        assertEquals("[create]", other.calls.toString());

        Intent work = new Intent(RuntimeEnvironment.getApplication(), LansavikWorkService.class)
                .putExtra("targetMockService", "target");
        Robolectric.buildService(LansavikWorkService.class, work).create().startCommand(0, 1);
        assertTrue(worker.worked.await(5, TimeUnit.SECONDS));
        assertEquals("[work true]", worker.calls.toString());
    }

    public static class Subscriber {
        final List<DownloadEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(DownloadEvent event) {
            events.add(event);
        }
    }

    @Test
    public void busDeliversPostedEventsToSubscribers() {
        Subscriber subscriber = new Subscriber();
        BusHelper.register(subscriber);
        DownloadEvent event = new DownloadEvent();
        BusHelper.getBus().post(event);
        BusHelper.unregister(subscriber);
        BusHelper.getBus().post(new DownloadEvent());
        assertEquals(1, subscriber.events.size());
        assertSame(event, subscriber.events.get(0));
    }
}
