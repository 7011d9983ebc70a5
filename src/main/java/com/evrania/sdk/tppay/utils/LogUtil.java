package com.evrania.sdk.tppay.utils;

import com.evrania.sdk.common.utils.R2Logger;

/**
 * tppay's debug log: the SDK's own logger.
 */
public class LogUtil {
    public static void d(String msg) {
        R2Logger.d(msg);
    }
}
