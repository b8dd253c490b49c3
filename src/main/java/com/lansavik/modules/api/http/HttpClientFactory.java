/*
 * Builds Retrofit services on top of up to four reused OkHttpClients, one per combination of the
 * logging and cached flags. All clients share one 10 MiB disk cache in the "responses" folder of
 * the app cache directory, and every request gets a fixed User-Agent. setAppContext must run
 * before the first getClient, since both the cache folder and the offline check read appContext.
 * The customizers and debug are read only when a client or service is built, so a client already
 * stored in its slot keeps the settings it was built with.
 */
package com.lansavik.modules.api.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.lansavik.general.helper.NetworkUtils;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import z.hol.json.JsonUtils;

public final class HttpClientFactory {

    /**
     * Read only while a client is being built: true adds a body-level logging interceptor to that
     * client.
     */
    public static boolean debug = false;

    /*
     * 参数配置
     */

    private static Context appContext;

    private static BuilderCustomizer builderCustomizer;

    private static ClientCustomizer customizer;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        // Keeps the application context rather than the given one, falling back to the given
        // context when it has none.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void setBuilderCustomizer(BuilderCustomizer builderCustomizer) {
        HttpClientFactory.builderCustomizer = builderCustomizer;
    }

    public static void setCustomizer(ClientCustomizer customizer) {
        HttpClientFactory.customizer = customizer;
    }


    /*
     * Client 工程
     */

    private static OkHttpClient[] clients = new OkHttpClient[4];

    /**
     * Created on the first getClient call and shared by every client built afterwards.
     */
    private static okhttp3.Cache responseCache;

    /**
     * Maps the flags to a slot: logging with cached gives 1, logging alone 0, cached alone 3,
     * neither 2.
     */
    private static int clientIndex(boolean logging, boolean cached) {
        int index;
        if (logging) {
            index = cached ? 1 : 0;
        } else {
            index = cached ? 3 : 2;
        }
        return index;
    }

    /**
     * When the network is down, the request Cache-Control is rewritten to accept cached copies up
     * to 28 days old. 28 days is 2,419,200 seconds.
     */
    private static final Interceptor cacheInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            // Added as an application interceptor, so it runs before OkHttp's cache and the
            // rewritten header decides whether the cache alone must answer.
            if (!NetworkUtils.isNetworkAvailable(getAppContext())) {
                long maxStale = TimeUnit.DAYS.toSeconds(28);
                String cacheControl = "public, only-if-cached, max-stale=" + maxStale;
                request = request.newBuilder().header("Cache-Control", cacheControl).build();
            }
            return chain.proceed(request);
        }
    };

    /**
     * Built once when the class loads: "Apache ", OkHttp's own user-agent string, then "
     * android/", the SDK level and ";".
     */
    private static final UserAgentInterceptor userAgentInterceptor = new UserAgentInterceptor(
            "Apache " + okhttp3.internal.Version.userAgent() + " android/" + Build.VERSION.SDK_INT + ";");

    /**
     * Returns the client in the flags' slot, building and storing it on first use; later calls
     * with the same flags get that same instance.
     */
    public static OkHttpClient getClient(boolean logging, boolean cached) {
        int index = clientIndex(logging, cached);
        OkHttpClient client = clients[index];
        if (client != null) {
            return client;
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Interceptors run in the order added, so User-Agent and the offline Cache-Control are set
        // before any customizer interceptor and before logging, which comes last and so logs the
        // final request.
        builder.addInterceptor(userAgentInterceptor);
        if (cached) {
            builder.addInterceptor(cacheInterceptor);
        }

        if (responseCache == null) {
            File cacheRoot = new File(getAppContext().getCacheDir(), "responses");
            responseCache = new okhttp3.Cache(cacheRoot, 10 * 1024 * 1024);
        }
        builder.cache(responseCache);

        // The customizer runs before the redirect settings below, so for clients without the
        // logging flag those settings override its redirect choices.
        if (customizer != null) {
            customizer.customizeClient(builder);
        }

        if (debug) {
            okhttp3.logging.HttpLoggingInterceptor loggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor();
            loggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(loggingInterceptor);
        }

        // The logging flag controls redirects, not logging: without it the client hands back 3xx
        // responses instead of following them.
        if (!logging) {
            builder.followRedirects(false);
            builder.followSslRedirects(false);
        }

        client = builder.build();
        clients[index] = client;

        return client;
    }

    static class UserAgentInterceptor implements Interceptor {

        private String baseAgent;

        private String userAgent;

        private UserAgentInterceptor(String baseAgent) {
            this.baseAgent = baseAgent;
            userAgent = baseAgent;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            String ua = userAgent;
            // An empty agent leaves the request untouched; otherwise header replaces any
            // User-Agent already present.
            if (!TextUtils.isEmpty(ua)) {
                Request.Builder builder = request.newBuilder();
                builder.header("User-Agent", ua);
                builder.method(request.method(), request.body());
                request = builder.build();
                return chain.proceed(request);
            } else {
                return chain.proceed(request);
            }
        }
    }

    /*
     * Service 工程
     */

    private static final BuilderCustomizer identityCustomizer = new BuilderCustomizer() {
        @Override
        public CallAdapter.Factory customizeClientBuilder(CallAdapter.Factory builder) {
            return builder;
        }

        @Override
        public Converter.Factory customizeClientBuilder(Converter.Factory builder) {
            return builder;
        }
    };

    /**
     * The one setting for the vendor servers: the system property lansavik.api.base (for example
     * http://127.0.0.1:8765) replaces the url's scheme, host and port; unset, the url stays.
     */
    public static String applyApiBase(String url) {
        String base = System.getProperty("lansavik.api.base");
        if (!TextUtils.isEmpty(base)) {
            HttpUrl to = HttpUrl.parse(base);
            HttpUrl from = HttpUrl.parse(url);
            if (to != null && from != null) {
                return from.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build().toString();
            }
        }
        return url;
    }

    public static <S> S createService(Class<S> serviceClass, String serviceAddress, boolean logging, boolean cached) {
        // A null address becomes empty and skips both the trailing slash and the base override.
        if (serviceAddress == null) {
            serviceAddress = "";
        } else if (serviceAddress.length() > 0) {
            char last = serviceAddress.charAt(serviceAddress.length() - 1);
            // Retrofit requires a base URL ending in '/', and the slash is added before
            // applyApiBase so the rewritten URL keeps it.
            if (last != '/') {
                serviceAddress += '/';
            }
            serviceAddress = applyApiBase(serviceAddress);
        }

        // Without a set BuilderCustomizer the identity one passes both factories through
        // unchanged, so the calls below need no null check.
        BuilderCustomizer customizer = builderCustomizer != null ? builderCustomizer : identityCustomizer;
        // Gson from JsonUtils converts bodies, and Rx calls subscribe on the io scheduler.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(serviceAddress)
                .addConverterFactory(customizer.customizeClientBuilder(retrofit2.converter.gson.GsonConverterFactory.create(JsonUtils.getGson())))
                .addCallAdapterFactory(customizer.customizeClientBuilder(retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.createWithScheduler(rx.schedulers.Schedulers.io())));

        OkHttpClient client = getClient(logging, cached);
        builder.client(client);

        // Runs after the client is set, so it can replace the client or any other builder setting
        // for this one service.
        if (HttpClientFactory.customizer != null) {
            HttpClientFactory.customizer.customizeRetrofit(serviceClass, builder);
        }
        return builder.build().create(serviceClass);
    }

    /**
     * Each method receives a default factory and returns the one actually registered, which may be
     * the same object.
     */
    public interface BuilderCustomizer {

        Converter.Factory customizeClientBuilder(Converter.Factory builder);

        CallAdapter.Factory customizeClientBuilder(CallAdapter.Factory builder);
    }


    public interface ClientCustomizer {

        void customizeClient(OkHttpClient.Builder builder);


        void customizeRetrofit(Class<?> serviceClass, Retrofit.Builder builder);
    }

}
