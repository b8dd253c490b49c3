package com.lansavik.modules.api.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import b.ab;
import b.t;
import b.w;
import b.z_2;

import com.lansavik.general.helper.NetworkUtils;

import d.l;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import z.hol.json.JsonUtils;

/**
 * Builds and caches HTTP clients and service instances. appContext must be set before the first
 * getClient call, because the cache directory comes from it.
 */
public final class HttpClientFactory {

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

    /*
     * Client 工程
     */

    private static w[] clients = new w[4];

    /**
     * Maps the two flags to one of four slots: logging uncached is 0, logging cached is 1, plain
     * uncached is 2, plain cached is 3.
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
     * When the network is down, the response Cache-Control is rewritten to accept cached copies up
     * to 28 days old. 28 days is 2,419,200 seconds.
     */
    private static final t cacheInterceptor = new t() {
        @Override
        public ab a(t.a_2 chain) throws IOException {
            z_2 request = chain.a();
            ab response = chain.a(request);
            if (!NetworkUtils.isNetworkAvailable(getAppContext())) {
                long maxStale = TimeUnit.DAYS.toSeconds(28);
                String cacheControl = "public, only-if-cached, max-stale=" + maxStale;
                response = response.i().a("Cache-Control", cacheControl).a();
            }
            return response;
        }
    };

    private static final UserAgentInterceptor userAgentInterceptor = new UserAgentInterceptor(
            "Apache " + b.a.d_2.a() + " android/" + Build.VERSION.SDK_INT + ";");

    /**
     * Builds the client for a flag pair once and reuses it afterwards. Customizer or debug changes
     * made after the first build never reach a client that is already cached.
     */
    public static w getClient(boolean logging, boolean cached) {
        int index = clientIndex(logging, cached);
        w client = clients[index];
        if (client != null) {
            return client;
        }

        w.a_2 builder = new w.a_2();

        // Every client gets the user agent. Only cached clients get the offline cache rule.
        builder.a(userAgentInterceptor);
        if (cached) {
            builder.a(cacheInterceptor);
        }

        File cacheRoot = new File(getAppContext().getCacheDir(), "responses");
        // All four clients share one response cache directory, capped at 10 MB (10 * 1024 * 1024 =
        // 10,485,760 bytes).
        builder.a(new b.c_2(cacheRoot, 10 * 1024 * 1024));

        // The customizer runs before the debug step, so the debug logger is added after anything
        // the customizer adds.
        if (customizer != null) {
            customizer.customizeClient(builder);
        }

        if (debug) {
            b.b.a_2 loggingInterceptor = new b.b.a_2();
            loggingInterceptor.a(b.b.a_2.a_3.BODY);
            builder.a(loggingInterceptor);
        }

        if (!logging) {
            builder.b(false);
            builder.a(false);
        }

        client = builder.a();
        clients[index] = client;

        return client;
    }

    static class UserAgentInterceptor implements t {

        private String baseAgent;

        private String userAgent;

        private UserAgentInterceptor(String baseAgent) {
            this.baseAgent = baseAgent;
            userAgent = baseAgent;
        }

        @Override
        public ab a(t.a_2 chain) throws IOException {
            z_2 request = chain.a();
            // An empty user agent leaves the request untouched. Otherwise the request is rebuilt
            // with the User-Agent header set.
            String ua = userAgent;
            if (!TextUtils.isEmpty(ua)) {
                z_2.a_2 builder = request.e();
                builder.a("User-Agent", ua);
                builder.a(request.b(), request.d());
                request = builder.a();
                return chain.a(request);
            } else {
                return chain.a(request);
            }
        }
    }

    /*
     * Service 工程
     */

    private static final BuilderCustomizer identityCustomizer = new BuilderCustomizer() {
        @Override
        public d.d_2.a_2 customizeClientBuilder(d.d_2.a_2 builder) {
            return builder;
        }

        @Override
        public d.c_2.a_2 customizeClientBuilder(d.c_2.a_2 builder) {
            return builder;
        }
    };

    /**
     * A null address becomes empty. A non-empty address gets a trailing slash, so "host/api"
     * becomes "host/api/".
     */
    public static <S> S createService(Class<S> serviceClass, String serviceAddress, boolean logging, boolean cached) {
        if (serviceAddress == null) {
            serviceAddress = "";
        } else if (serviceAddress.length() > 0) {
            char last = serviceAddress.charAt(serviceAddress.length() - 1);
            if (last != '/') {
                serviceAddress += '/';
            }
        }

        // Without a registered BuilderCustomizer, the identity one passes both builders through
        // unchanged.
        BuilderCustomizer customizer = builderCustomizer != null ? builderCustomizer : identityCustomizer;
        l.a_2 builder = new l.a_2()
                .a(serviceAddress)
                .a(customizer.customizeClientBuilder(d.b.a.a_2.a(JsonUtils.getGson())))
                .a(customizer.customizeClientBuilder(d.a.a.e.a(rx.f.a_2.b())));

        w client = getClient(logging, cached);
        builder.a(client);

        // The client customizer gets the final say on the builder for each service class before it
        // is built.
        if (HttpClientFactory.customizer != null) {
            HttpClientFactory.customizer.customizeRetrofit(serviceClass, builder);
        }
        return builder.a().a(serviceClass);
    }

    /**
     * Hooks for the two builders passed in createService; each hook must return the builder to
     * use.
     */
    public interface BuilderCustomizer {

        d.c_2.a_2 customizeClientBuilder(d.c_2.a_2 builder);

        d.d_2.a_2 customizeClientBuilder(d.d_2.a_2 builder);
    }


    public interface ClientCustomizer {

        void customizeClient(w.a_2 builder);


        void customizeRetrofit(Class<?> serviceClass, l.a_2 builder);
    }

}
