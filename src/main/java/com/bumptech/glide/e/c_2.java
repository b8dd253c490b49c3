package com.bumptech.glide.e;

import com.bumptech.glide.util.g;

import java.util.HashMap;
import java.util.Map;

public class c_2 {
    /**
     * Static, so every c_2 instance shares this key and its lock.
     */
    private static final g a = new g();

    private final Map<g, b_2<?, ?>> b = new HashMap<g, b_2<?, ?>>();

    /**
     * Registers the provider for the given pair of classes, replacing any provider registered
     * for the same pair before.
     */
    public <Z, R> void a(Class<Z> resourceClass, Class<R> transcodeClass, b_2<Z, R> provider) {
        // A fresh key object is stored because the shared lookup key is changed on every query.
        b.put(new g(resourceClass, transcodeClass), provider);
    }

    @SuppressWarnings("unchecked")
    public <Z, R> b_2<Z, R> a(Class<Z> resourceClass, Class<R> transcodeClass) {
        b_2<Z, R> result;
        synchronized (a) {
            // The shared lookup key is reused for every query, so it is only touched under its lock.
            a.a(resourceClass, transcodeClass);
            result = (b_2<Z, R>) b.get(a);
        }
        // An unregistered pair yields d_2.e() rather than null.
        return result != null ? result : (b_2<Z, R>) d_2.e();
    }
}
