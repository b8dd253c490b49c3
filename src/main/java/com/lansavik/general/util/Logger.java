/*
 * Logs to android.util.Log under one shared tag, prefixing each message with the logger's name,
 * the thread and the first stack frame outside the logging code. Loggers are cached by name in a
 * Hashtable. configure() sets the global enabled flag and tag; while logging is disabled,
 * getInstance() empties the cache and hands out defaultLogger. Every logging method also checks
 * the flag at call time, so a logger obtained earlier stops writing after configure(false). Short
 * aliases such as d, i and e forward to the full methods.
 */
package com.lansavik.general.util;

import android.util.Log;

import java.util.Hashtable;

public class Logger {
    private static boolean enabled = true;
    /**
     * Used as the Log tag by every logger and as the name given by getInstance(); configure()
     * changes it for all later calls.
     */
    private static String tag = "[APP_NAME]";
    private static Hashtable<String, Logger> instances = new Hashtable();
    /**
     * Its name is taken from tag when the class loads, so a later configure() does not rename it.
     */
    public static Logger defaultLogger = new NoOpLogger(tag);
    private String name;

    /**
     * Silences info, debug(Object), warn and all three error overloads; debug() ends in the empty
     * debug(Object) override, while verbose still logs whenever enabled is true.
     */
    private static class NoOpLogger extends Logger {
        private NoOpLogger(String name) {
            super(name);
        }

        @Override
        public void info(Object message) {
        }

        @Override
        public void debug() {
            // Logger.debug() calls debug("") on this object, which reaches the empty override, so
            // nothing is written.
            super.debug();
        }

        @Override
        public void debug(Object message) {
        }

        @Override
        public void verbose(Object message) {
            super.verbose(message);
        }

        @Override
        public void warn(Object message) {
        }

        @Override
        public void error(Object message) {
        }

        @Override
        public void error(Exception e) {
        }

        @Override
        public void error(String message, Throwable t) {
        }
    }

    /**
     * Cached loggers are kept; since tag is static, the new tag applies to their next call.
     */
    public static void configure(boolean isEnabled, String loggerTag) {
        enabled = isEnabled;
        tag = loggerTag;
    }

    private Logger(String name) {
        this.name = name;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static Logger getInstance() {
        return getInstance(tag);
    }

    public static Logger getInstance(String name) {
        if (!enabled) {
            // Emptied on each disabled call, so loggers created after re-enabling are new objects.
            if (!instances.isEmpty()) {
                instances.clear();
            }
            return defaultLogger;
        }
        // Example: getInstance("net") called twice while enabled returns the same object.
        Logger instance = instances.get(name);
        if (instance != null) {
            return instance;
        }
        instance = new Logger(name);
        instances.put(name, instance);
        return instance;
    }

    private String callerInfo() {
        String caller = null;
        // Scans from the innermost frame outward and takes the first frame not excluded below; it
        // returns null if every frame is excluded.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace != null) {
            for (StackTraceElement element : stackTrace) {
                // Frames of both Logger and the runtime class are skipped, so NoOpLogger
                // delegating to super still reports the real caller.
                if (!(element.isNativeMethod() || element.getClassName().equals(Thread.class.getName()) || element.getClassName().equals(Logger.class.getName()) || element.getClassName().equals(getClass().getName()))) {
                    caller = this.name + "[ " + Thread.currentThread().getName() + ": " + element.getFileName() + ":" + element.getLineNumber() + " " + element.getMethodName() + "() ]";
                    break;
                }
            }
        }
        return caller;
    }

    public void info(Object message) {
        if (enabled) {
            String caller = callerInfo();
            if (caller != null) {
                Log.i(tag, caller + " - " + message);
            } else {
                // Without a caller the message is logged alone, so a null message throws here,
                // while the branch above prints "null".
                Log.i(tag, message.toString());
            }
        }
    }

    public void debug() {
        debug("");
    }

    public void debug(Object message) {
        if (enabled) {
            if (message == null) {
                // Replaced before either branch, so neither one meets a null.
                message = "obj is null!!";
            }
            String caller = callerInfo();
            if (caller != null) {
                Log.d(tag, caller + " - " + message);
            } else {
                Log.d(tag, message.toString());
            }
        }
    }

    public void verbose(Object message) {
        if (enabled) {
            String caller = callerInfo();
            if (caller != null) {
                Log.v(tag, caller + " - " + message);
            } else {
                Log.v(tag, message.toString());
            }
        }
    }

    public void warn(Object message) {
        if (enabled) {
            String caller = callerInfo();
            if (caller != null) {
                Log.w(tag, caller + " - " + message);
            } else {
                Log.w(tag, message.toString());
            }
        }
    }

    public void error(Object message) {
        if (enabled) {
            String caller = callerInfo();
            if (caller != null) {
                Log.e(tag, caller + " - " + message);
            } else {
                Log.e(tag, message.toString());
            }
        }
    }

    public void error(Exception e) {
        if (enabled) {
            // Logs the throwable with the fixed text "error" and does no caller lookup.
            Log.e(tag, "error", e);
        }
    }

    public void error(String message, Throwable t) {
        if (enabled) {
            String caller = callerInfo();
            // Layout: "{Thread:<thread>}[<name><caller>:] <message>" followed by a newline, with
            // the throwable's stack appended by Log.e.
            Log.e(tag, "{Thread:" + Thread.currentThread().getName() + "}[" + this.name + caller + ":] " + message + "\n", t);
        }
    }

    // Names other parts of the app use for the members above.
    public static Logger get() {
        return getInstance();
    }

    public static boolean isDebug() {
        return isEnabled();
    }

    public static boolean hasInstance() {
        // Reports the enabled flag, not whether any logger is cached.
        return isEnabled();
    }

    public void d(Object message) {
        debug(message);
    }

    public void i(Object message) {
        info(message);
    }

    public void e(Object message) {
        error(message);
    }

    public void logException(Exception e) {
        error(e);
    }

    public void trace() {
        verbose("");
    }

    /** Logs the caller's stack at debug level. */
    public void logStack() {
        // The new Throwable records the stack at this point, so the logged trace starts with
        // logStack itself.
        debug(Log.getStackTraceString(new Throwable()));
    }
}
