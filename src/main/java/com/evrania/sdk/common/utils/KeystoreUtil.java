/*
 * Both public methods share getSignatureSha1, which digests the first signing certificate.
 * getKeyHashes encodes the digest as Base64, and getSHA1Print writes it as colon-separated hex;
 * each logs its result through R2Logger.
 */
package com.evrania.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * Logs the app's signing certificate as the Facebook key hash (Base64 of its SHA-1) and as the
 * SHA-1 fingerprint, which the developer registers with Facebook and Google. Never throws.
 */
public class KeystoreUtil {

    private static byte[] getSignatureSha1(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature is used, and an app with none gives null.
            if (info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            Signature signature = info.signatures[0];
            // "SHA" is the standard JCA alias for SHA-1, so the digest is always 20 bytes.
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(signature.toByteArray());
            return md.digest();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getKeyHashes(Context context) {
        if (context == null) {
            return null;
        }
        byte[] sha1 = getSignatureSha1(context);
        if (sha1 == null) {
            return null;
        }
        // NO_WRAP keeps the Base64 on one line with no trailing newline.
        String keyHash = Base64.encodeToString(sha1, Base64.NO_WRAP);
        R2Logger.i("KeyHash => " + keyHash);
        return keyHash;
    }

    public static String getSHA1Print(Context context) {
        if (context == null) {
            return null;
        }
        byte[] sha1 = getSignatureSha1(context);
        if (sha1 == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < sha1.length; i++) {
            if (i > 0) {
                builder.append(':');
            }
            // %02X formats each byte as two uppercase hex digits and treats a negative byte as
            // unsigned, so -93 becomes "A3". The 20 bytes give 40 digits and 19 colons, 59
            // characters in all.
            builder.append(String.format("%02X", sha1[i]));
        }
        String print = builder.toString();
        R2Logger.i("SHA1 => " + print);
        return print;
    }
}
