package com.evrania.sdk.tppay.utils;

import com.evrania.sdk.common.utils.IOUtil;

import java.io.Closeable;

/**
 * tppay's name for the SDK's IOUtil.
 */
public class IoUtil {
    public static void closeStream(Closeable closeable) {
        IOUtil.closeStream(closeable);
    }
}
