/*
 * Converts between bytes and Base64 text using Android's DEFAULT flags, which add padding and line
 * breaks. Null or empty input gives "" when encoding and null when decoding.
 */
package com.evrania.sdk.common.utils;

import android.util.Base64;

public class DefaultBase64Helper {
    public static String toString(byte[] bytes) {
        String data = "";
        if(bytes != null && bytes.length > 0){
            data = Base64.encodeToString(bytes, Base64.DEFAULT);
        }
        return data;
    }

    public static byte[] toBytes(String data) {
        byte[] bytes = null;
        if( data != null && data.length() > 0 ) {
            try {
                // Malformed input makes decode throw; the exception is caught and null is
                // returned.
                bytes = Base64.decode(data, Base64.DEFAULT);
            }catch ( Exception e){
                e.printStackTrace();
            }
        }
        return bytes;
    }
}
