/*
 * Applies the same position-keyed XOR as FileCipher to a file in place, then optionally appends
 * .mxloc to its name. This produces the marked form that FileCipher reverses and
 * ScrambledInputStream reads.
 */
package com.lansavik.module.lockcommon.crypto;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class LockFileCipher {
    
    private static final int LOCK_SIZE = 1024;

    public LockFileCipher() {
    }

    public File lockFile(File file, boolean withRename) throws IOException {

        RandomAccessFile rfile = new RandomAccessFile(file, "rw");
        try {
        long length = rfile.length();
        
        // These ranges match FileCipher and ScrambledInputStream: beyond 2048 bytes only the first
        // and last 1024 bytes change, otherwise every byte does. The three must stay in step or
        // decoding breaks.
        if (length > LOCK_SIZE * 2) {
            byte[] bytes = new byte[LOCK_SIZE];

            rfile.readFully(bytes);
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = transformByte(i, bytes[i]);
            }
            rfile.seek(0);
            rfile.write(bytes);

            // Tail bytes are keyed by their absolute offset in the file, not by their index in the
            // buffer.
            int w = (int)(length - LOCK_SIZE);

            rfile.seek(length - LOCK_SIZE);
            rfile.readFully(bytes);
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = transformByte(w + i, bytes[i]);
            }
            rfile.seek(length - bytes.length);
            rfile.write(bytes);

        } else if (length > 0) {
            byte[] bytes = new byte[(int)length];

            rfile.readFully(bytes);

            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = transformByte(i, bytes[i]);
            }

            rfile.seek(0);
            rfile.write(bytes);
        }

        // Flushes the rewritten bytes to disk before any rename.
        rfile.getFD().sync();
        } finally {
            rfile.close();
        }

        if (withRename) {
            // The suffix is appended unconditionally, so locking an already marked file yields a
            // doubled .mxloc name. A failed rename throws with the content already transformed.
            File newFile = new File(file.getAbsolutePath() + ".mxloc");
            if (!file.renameTo(newFile)) {
                throw new IOException("Cannot rename " + file.getAbsolutePath() + " to " + newFile.getAbsolutePath());
            }
            file = newFile;
        }

        return file;
    }

    /**
     * Must stay identical to FileCipher.transformByte and to the key used in ScrambledInputStream.
     */
    private byte transformByte(int pos, byte b) {
        pos += 2;
        return (byte)(b ^ 0x73 ^ (pos * pos * pos >> 1 & 0xFF));
    }
    
}
