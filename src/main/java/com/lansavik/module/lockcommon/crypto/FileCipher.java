/*
 * Applies a position-keyed XOR to a file in place and optionally strips a trailing .mxloc from its
 * name. XOR with the same key stream is its own inverse. LockFileCipher uses the identical
 * transform on the same byte ranges, so running this over its output restores the original bytes.
 */
package com.lansavik.module.lockcommon.crypto;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileCipher {
    
    private static final int ENCRYPET_SIZE = 1024;

    public File encryptFile(File file, boolean withRename) throws IOException {

        RandomAccessFile rfile = new RandomAccessFile(file, "rw");
        try {
        long sz = rfile.length();

        // Files over 2048 bytes have only their first and last 1024 bytes transformed, each keyed
        // by its absolute offset so ScrambledInputStream can decode it while streaming. Smaller
        // non-empty files are transformed whole, and an empty file is left untouched.
        if (sz > ENCRYPET_SIZE * 2) {
            byte[] bytes = new byte[ENCRYPET_SIZE];

            rfile.readFully(bytes);
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = transformByte(i, bytes[i]);
            }
            rfile.seek(0);
            rfile.write(bytes);

            // Absolute offset of the tail block. For example, a 5000-byte file gives 3976, so the
            // tail is keyed by offsets 3976 to 4999.
            int w = (int)(sz - ENCRYPET_SIZE);

            rfile.seek(sz - ENCRYPET_SIZE);
            rfile.readFully(bytes);
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = transformByte(w + i, bytes[i]);
            }
            rfile.seek(sz - bytes.length);
            rfile.write(bytes);

        } else if (sz > 0) {
            byte[] bytes = new byte[(int)sz];

            rfile.readFully(bytes);

            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = transformByte(i, bytes[i]);
            }

            rfile.seek(0);
            rfile.write(bytes);
        }

        // Forces the rewritten bytes to disk before the file is closed and possibly renamed.
        rfile.getFD().sync();
        } finally {
            rfile.close();
        }

        if (withRename) {
            String rawFileName = file.getName();
            // A name without the suffix is kept as it is. A failed rename throws after the content
            // has already been transformed.
            if (rawFileName.endsWith(".mxloc")) {
                File newFile = new File(file.getParent(), rawFileName.substring(0,
                        rawFileName.length() - ".mxloc".length()));
                if (!file.renameTo(newFile)) {
                    throw new IOException("Cannot rename " + file.getAbsolutePath() + " to " + newFile.getAbsolutePath());
                }
                file = newFile;
            }
        }

        return file;
    }

    /**
     * Example: offset 0 becomes 2, 2*2*2 = 8, and shifting right once gives 4, so the byte is
     * XORed with 0x73 and 4. The int cube wraps for large offsets, and it wraps the same way in
     * ScrambledInputStream.
     */
    private byte transformByte(int pos, byte b) {
        pos += 2;
        return (byte)(b ^ 0x73 ^ (pos * pos * pos >> 1 & 0xFF));
    }
    
}
