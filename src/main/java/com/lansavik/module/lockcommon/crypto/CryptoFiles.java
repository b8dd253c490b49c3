/*
 * Static entry point for the reversible byte scrambling of stored files. encrypt runs FileCipher,
 * encryptWithMark runs LockFileCipher, and wrapStream returns a ScrambledInputStream that undoes
 * the scrambling while reading. Both ciphers live in one lazily created instance built with
 * double-checked locking.
 */
package com.lansavik.module.lockcommon.crypto;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class CryptoFiles {

    /**
     * Volatile, so a thread that sees a non-null instance from the unlocked check also sees its
     * constructed cipher fields.
     */
    private static volatile CryptoFiles instance;
    private FileCipher fileCipher;
    private LockFileCipher lockFileCipher;

    private static CryptoFiles getInstance() {
        if (instance == null) {
            synchronized (CryptoFiles.class) {
                if (instance == null) {
                    instance = new CryptoFiles();
                }
            }
        }
        return instance;
    }

    private CryptoFiles() {
        fileCipher = new FileCipher();
        lockFileCipher = new LockFileCipher();
    }

    private File encryptPlain(File file, boolean rename) throws IOException {
        return fileCipher.encryptFile(file, rename);
    }

    private File encryptMarked(File file, boolean rename) throws IOException {
        return lockFileCipher.lockFile(file, rename);
    }

    public static String toUri(File file) {
        return "filexm://" + file.getAbsolutePath();
    }

    public static File encrypt(File file, boolean rename) throws IOException {
        return getInstance().encryptPlain(file, rename);
    }

    public static File encryptWithMark(File file, boolean rename) throws IOException {
        return getInstance().encryptMarked(file, rename);
    }

    public static InputStream wrapStream(InputStream stream, long size) {
        return new ScrambledInputStream(stream, size);
    }
}
