/*
 * Computes MD5 and SHA-1 digests over a byte range or a UTF-8 string and renders them as lowercase
 * hex. Both algorithms share DIGEST, which validates the range with checkInputs first. Failure
 * paths return null instead of throwing, so callers must check for null.
 */
package com.evrania.sdk.google.iab.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 一些消息摘要处理
 */
public class MessageDigestHelper {

	
	private static final String HASH_TYPE_SHA1 = "SHA1";
	private static final String HASH_TYPE_MD5  = "MD5";

	private final static char[] HEX_CHARS = { '0', '1', '2', '3', '4', '5',
		'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	
	/**
	 * Each byte becomes two characters, high nibble first, so a 16-byte MD5 gives 32 characters
	 * and a 20-byte SHA-1 gives 40; null or empty input gives null.
	 */
	private static String toHexString(byte[] data) {
	    if (data == null || data.length <= 0) {
		return null;
	    }
	    
	    final int N = data.length;
	    final StringBuilder ret = new StringBuilder(N * 2);
	    
	    for (int i = 0; i < N; i ++) {
		// Masking before the unsigned shift keeps sign extension out: byte -1 gives (0xFF & 0xF0)
		// >>> 4 = 15, i.e. 'f', where a plain shift of the byte would give a negative index.
		ret.append(HEX_CHARS[(data[i] & 0xF0) >>> 4]);
		ret.append(HEX_CHARS[(data[i] & 0x0F)]);
	    }
	    return ret.toString();
	}
	

    /**
     * 检验输入
     * @param input 输入数据
     * @param offset 起始位置
     * @param len  长度
     * @return 输入是否有效
     */
	public static boolean checkInputs(byte[] input, int offset, int len) {
		// Requires a non-null array and a positive len; an empty array is rejected as well.
		if (input == null || offset < 0 || len <= 0) {
			return false;
		}
		final int N = input.length;
		if (N <= 0) {
			return false;
		}
		int last = N - 1;
		// The range must end within the array: with length 4, offset 2 and len 2 end at index 3
		// and pass, while len 3 would end at 4 and fail.
		if ((offset > last) ||  // invalid offset
			(offset + len - 1 > last) // invalid
			) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns null both for an invalid range and when the algorithm name is not available.
	 */
	private static byte[] DIGEST(byte[] input, int offset, int len, String hashType) {
		byte[] data = null;
		if (!checkInputs(input, offset, len)) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance(hashType);
			digest.update(input, offset, len);
			data = digest.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return data;
	}
	
	
	public static byte[] MD5_DIGEST(byte[] input, int offset, int len) {
		return DIGEST(input, offset, len, HASH_TYPE_MD5);
	}
	
	public static String MD5_DIGEST_HEX(byte[] input, int offset, int len) {
		byte[] digest = MD5_DIGEST(input, offset, len);
		return toHexString(digest);
	}
	
	public static String MD5_DIGEST_HEX(final String src) {
		// An empty string returns null rather than the digest of zero bytes, matching checkInputs,
		// which rejects a zero length anyway.
		if (src == null || "".equals(src)) {
			return null;
		}
		try {
			byte[] inputData = src.getBytes("utf-8");
			return MD5_DIGEST_HEX(inputData, 0, inputData.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	public static byte[] SHA1_DIGEST(byte[] input, int offset, int len) {
		return DIGEST(input, offset, len, HASH_TYPE_SHA1);
	}
	
	public static String SHA1_DIGEST_HEX(byte[] input, int offset, int len) {
		byte[] digest = SHA1_DIGEST(input, offset, len);
		return toHexString(digest);
	}
	
	/**
	 * Same contract as the MD5 string version: null for null, empty or failed input.
	 */
	public static String SHA1_DIGEST_HEX(final String src) {
		if (src == null || "".equals(src)) {
			return null;
		}
		try {
			byte[] inputData = src.getBytes("utf-8");
			return SHA1_DIGEST_HEX(inputData, 0, inputData.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
