package z.hol.inject;

import android.view.View;

import java.lang.reflect.Field;

import z.hol.inject.annotation.InjectView;

/** Fills the @InjectView fields of a target (and its superclasses) from a root view. */
public final class ViewInjector {

    private ViewInjector() {
    }

    public static void inject(View root, Object target) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                InjectView iv = f.getAnnotation(InjectView.class);
                if (iv == null) continue;
                f.setAccessible(true);
                try {
                    f.set(target, root.findViewById(iv.id()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
