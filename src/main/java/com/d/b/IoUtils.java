package com.d.b;

import java.io.Closeable;
import java.io.IOException;

final class IoUtils {

    private IoUtils() {
    }

    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
