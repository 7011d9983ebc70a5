package com.evrania.sdk.common.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {

    /**
     * Null-safe; a failure to close is printed and swallowed.
     */
    public static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
