/*
 * Static holder for a shared z.hol.shell.ShellApi behind a private constructor; getInstance
 * returns the stored instance and throws ShellException while that field is null.
 */
package com.lansavik.shell;

/**
 * 壳操作模块接口获得实例
 */
public final class ShellModule {

    private static z.hol.shell.ShellApi instance;
    private static boolean initialized = false;

    private ShellModule() {
        // denied
    }

    public static z.hol.shell.ShellApi getInstance() {
        if (instance == null) {
            synchronized (ShellModule.class) {
                if (instance == null) {
                    throw new ShellException("Shell Module never calls init(context).");
                }
            }
        }

        return instance;
    }
}
