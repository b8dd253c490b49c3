/*
 * Declares two callbacks that each receive a Context, one with a g and one with an h.
 */
package com.bumptech.glide.d;

import android.content.Context;

import com.bumptech.glide.g;
import com.bumptech.glide.h;

public interface a_2 {

    void a(Context context, g builder);

    void a(Context context, h glide);
}
