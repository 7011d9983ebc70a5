package com.evrania.sdk.common.utils;

/**
 * The SDK's digest helper, under the name common code imports: the same class as the IAB copy,
 * whose static MD5/SHA1 methods it inherits.
 */
public class MessageDigestHelper extends com.evrania.sdk.google.iab.utils.MessageDigestHelper {
}
