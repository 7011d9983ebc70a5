/*
 * Reads an asset file into a UTF-8 string. It returns an empty string, never null, when the
 * context is null, the path is empty, the asset cannot be opened or reading fails.
 */
package com.evrania.sdk.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsFileUtil {
	public static String readContent(Context context, String filePath) {
		String result = "";
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		try {
			if (context != null && !TextUtils.isEmpty(filePath)) {
				is = context.getAssets().open(filePath);
				// An asset that reports zero available bytes is not read at all, so the result
				// stays "".
				if (is != null && is.available() > 0) {
					baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[2048];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						baos.write(buffer, 0, len);
					}
					baos.flush();
					byte[] bytes = baos.toByteArray();
					if (bytes != null && bytes.length > 0) {
						result = new String(bytes, "utf-8");
					}
				}
			}
		} catch (Exception e) {
			Log.e("r2_sdk", "exception:" + e);
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException ioE) {
					ioE.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException ioE) {
					ioE.printStackTrace();
				}
			}
		}

		return result;
	}

}
