package com.evrania.sdk.sec;

/**
 * The AES key of the per-endpoint request format: a placeholder the SDK and its server share, in
 * the style of LocalDataProtection's key.
 */
public class NetworkDataProtectionKey {
    private static final String KEY = "NETWORK_KEY_PLHD";

    public static String get() {
        return KEY;
    }
}
