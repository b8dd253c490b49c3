/*
 * Holds one shared Otto event bus and wraps registration so that Otto's runtime errors surface as
 * BusException, with each call logged under the OTTO tag.
 */
package com.lansavik.general.helper;

import android.util.Log;

import com.squareup.otto.Bus;

public final class BusHelper {

    /**
     * Otto's default Bus enforces main-thread use, so register, unregister and post belong on the
     * main thread.
     */
    private static final Bus bus = new Bus();

    public static Bus getBus() {
        return bus;
    }

    public static void register(Object object) {
        try {
            Log.d("OTTO", "register " + object.getClass().getSimpleName());
            bus.register(object);
        } catch (RuntimeException re) {
            // Only the BusException type reaches the caller; the original exception is not
            // attached as its cause.
            throw new BusException();
        }
    }

    public static void unregister(Object object) {
        try {
            Log.d("OTTO", "unregister " + object.getClass().getSimpleName());
            bus.unregister(object);
        } catch (RuntimeException re) {
            throw new BusException();
        }
    }

    public static IntWrapper wrapInt(int value) {
        return new IntWrapper(value);
    }

    /**
     * Gives a plain int its own class, so it can be posted as an event and matched by type.
     */
    public static class IntWrapper {
        int value;

        public IntWrapper(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static class BusException extends RuntimeException {

    }
}
