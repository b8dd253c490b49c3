// Stand-in for the Mobvista SDK's reflection helper (com.mobvista.msdk.hack.Hack), which the SDK's
// plugin bridges in the tree (com.mobvista.msdk.config.system.bridge) use to reach classes inside
// a loaded plugin. Plain reflection: into() loads a class from a loader, method()/staticMethod()
// look up a declared method, invoke() calls it. A lookup that fails goes to the assertion-failure
// handler, if one is set; when the handler takes it (returns true), resolution goes on with an
// unresolved member, otherwise the failure is thrown.
package com.mobvista.msdk.hack;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class Hack {
    private static AssertionFailureHandler failureHandler;

    public interface AssertionFailureHandler {
        /** true when the failure is recorded and resolution may go on. */
        boolean onAssertionFailure(HackDeclaration.HackAssertionException e);
    }

    public abstract static class HackDeclaration {
        /** A class or method a bridge declares that could not be found. */
        public static class HackAssertionException extends Throwable {
            public HackAssertionException(String message) {
                super(message);
            }

            public HackAssertionException(Throwable cause) {
                super(cause);
            }
        }
    }

    public static class HackedClass<C> {
        private final Class<C> clazz;

        HackedClass(Class<C> clazz) {
            this.clazz = clazz;
        }

        public HackedMethod method(String name, Class<?>... types) throws HackDeclaration.HackAssertionException {
            return find(name, false, types);
        }

        public HackedMethod staticMethod(String name, Class<?>... types) throws HackDeclaration.HackAssertionException {
            return find(name, true, types);
        }

        private HackedMethod find(String name, boolean isStatic, Class<?>[] types)
                throws HackDeclaration.HackAssertionException {
            if (clazz == null) {
                fail(new HackDeclaration.HackAssertionException("class not resolved for method " + name));
                return new HackedMethod(null);
            }
            try {
                Method m = clazz.getDeclaredMethod(name, types);
                if (Modifier.isStatic(m.getModifiers()) != isStatic) {
                    fail(new HackDeclaration.HackAssertionException(clazz.getName() + "." + name
                            + (isStatic ? " is not static" : " is static")));
                    return new HackedMethod(null);
                }
                m.setAccessible(true);
                return new HackedMethod(m);
            } catch (NoSuchMethodException e) {
                fail(new HackDeclaration.HackAssertionException(e));
                return new HackedMethod(null);
            }
        }
    }

    public static class HackedMethod {
        private final Method method;

        HackedMethod(Method method) {
            this.method = method;
        }

        /** Calls the method on receiver (null for a static one). */
        public Object invoke(Object receiver, Object... args) throws InvocationTargetException {
            if (method == null) {
                throw new IllegalStateException("method not resolved");
            }
            try {
                return method.invoke(receiver, args);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static HackedClass<Object> into(ClassLoader loader, String className)
            throws HackDeclaration.HackAssertionException {
        try {
            return new HackedClass<>((Class<Object>) Class.forName(className, false, loader));
        } catch (ClassNotFoundException | LinkageError e) {
            fail(new HackDeclaration.HackAssertionException(e));
            return new HackedClass<>(null);
        }
    }

    public static void setAssertionFailureHandler(AssertionFailureHandler handler) {
        failureHandler = handler;
    }

    private static void fail(HackDeclaration.HackAssertionException e) throws HackDeclaration.HackAssertionException {
        AssertionFailureHandler h = failureHandler;
        if (h == null || !h.onAssertionFailure(e)) {
            throw e;
        }
    }
}
