/*
 * Wraps another f provider and lets a source decoder and a source encoder be set over it. Each
 * getter returns its own field when it is non-null and otherwise asks the wrapped provider, so an
 * unset override changes nothing; e() always goes straight to the wrapped provider. Copies come
 * from Object.clone, which copies field references, so a copy shares the wrapped provider and any
 * decoder or encoder already set.
 */
package com.bumptech.glide.e;

import com.bumptech.glide.load.b.l;

import java.io.File;

public class a_2<A, T, Z, R> implements f<A, T, Z, R>, Cloneable {

    private final f<A, T, Z, R> a;
    private com.bumptech.glide.load.e<T, Z> c;
    private com.bumptech.glide.load.b_2<T> f;
    private com.bumptech.glide.load.e<File, Z> b;
    private com.bumptech.glide.load.f<Z> d;
    private com.bumptech.glide.load.c.f.c_2<Z, R> e;

    public a_2(f<A, T, Z, R> provider) {
        this.a = provider;
    }

    @Override
    public l<A, T> e() {
        return a.e();
    }

    public void a(com.bumptech.glide.load.e<T, Z> sourceDecoder) {
        this.c = sourceDecoder;
    }

    public void a(com.bumptech.glide.load.b_2<T> sourceEncoder) {
        this.f = sourceEncoder;
    }

    @Override
    public com.bumptech.glide.load.e<File, Z> a() {
        // A null field means no override, so the wrapped provider's answer is used.
        return b != null ? b : a.a();
    }

    @Override
    public com.bumptech.glide.load.e<T, Z> b() {
        return c != null ? c : a.b();
    }

    @Override
    public com.bumptech.glide.load.b_2<T> c() {
        return f != null ? f : a.c();
    }

    @Override
    public com.bumptech.glide.load.f<Z> d() {
        return d != null ? d : a.d();
    }

    @Override
    public com.bumptech.glide.load.c.f.c_2<Z, R> f() {
        return e != null ? e : a.f();
    }

    @SuppressWarnings("unchecked")
    public a_2<A, T, Z, R> g() {
        try {
            return (a_2<A, T, Z, R>) super.clone();
        } catch (CloneNotSupportedException e) {
            // Should never happen.
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("CloneDoesntCallSuperClone")
    @Override
    public Object clone() {
        return g();
    }
}
