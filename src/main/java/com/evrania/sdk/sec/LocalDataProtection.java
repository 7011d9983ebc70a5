/*
 * Encrypts and decrypts local data with AES under a key held in the class, with Base64 string
 * wrappers on top. The constructor prepares one encrypt Cipher and one decrypt Cipher.
 * encrypt_base64 turns a string into UTF-8 bytes, then ciphertext, then Base64, and decrypt_base64
 * runs the same steps in reverse. Every method returns null instead of throwing when input is null
 * or empty or a step fails.
 */
package com.evrania.sdk.sec;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LocalDataProtection {
    private Cipher encrypt;
    private Cipher decrypt;
    private SecretKeySpec skeySpec;
    public LocalDataProtection() {
        init();
    }

    /**
     * Failures are only printed; the ciphers then stay null, and later calls hit an exception that
     * their own catch turns into a null result.
     */
    private void init() {
        try {
            byte[] raw = key.getBytes("ASCII");
            skeySpec = new SecretKeySpec(raw, "AES");
            // The transformation "AES" alone uses the provider's default mode and padding, so both
            // ciphers must be created the same way for decrypt to reverse encrypt.
            encrypt = Cipher.getInstance("AES");
            encrypt.init(Cipher.ENCRYPT_MODE, skeySpec);
            decrypt = Cipher.getInstance("AES");
            decrypt.init(Cipher.DECRYPT_MODE, skeySpec);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Field initializers run before the constructor body, so key is already set when init() reads
     * it, even though it is declared below.
     */
    private final String key = "LOCAL_KEY_PLCHLD";

    public byte[] encrypt(byte[] plain_bytes) {
        byte[] encrypted_byte = null;
        if (plain_bytes != null && plain_bytes.length > 0) {
            try {
                encrypted_byte = encrypt.doFinal(plain_bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return encrypted_byte;
    }

    /**
     * Decrypts len bytes starting at offset; a len of zero or less returns null without touching
     * the cipher.
     */
    public byte[] decrypt(byte[] encrypted_bytes, int offset, int len) {
        byte[] decrypted_byte = null;
        if (encrypted_bytes != null && len > 0) {
            try {
                decrypted_byte = decrypt.doFinal(encrypted_bytes, offset, len);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return decrypted_byte;
    }

    public String encrypt_base64(String content) {
        if (TextUtils.isEmpty(content)) return null;
        String ret = null;
        try {
            byte[] raw_bytes = encrypt(content.getBytes("utf-8"));
            if (raw_bytes != null && raw_bytes.length > 0) {
                // Base64.DEFAULT inserts line breaks into long output; decrypt_base64 decodes with
                // the same flag, which accepts them.
                ret = Base64.encodeToString(raw_bytes, Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public String decrypt_base64(String base64_encrypt_str) {
        if (TextUtils.isEmpty(base64_encrypt_str)) return null;
        String ret = null;
        try {
            byte[] encrypted_byte = Base64.decode(base64_encrypt_str, Base64.DEFAULT);
            // Input that decodes to no bytes gives len 0, so decrypt returns null and so does this
            // method.
            byte[] raw_bytes = decrypt(encrypted_byte, 0, encrypted_byte.length);
            if (raw_bytes != null && raw_bytes.length > 0) {
                ret = new String(raw_bytes, "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
