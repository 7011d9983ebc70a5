/*
 * Reads, writes and deletes UTF-8 text files in the app's private files directory. Each method
 * returns false or null, instead of throwing, when the context is null, the path is empty or an
 * exception occurs.
 */
package com.evrania.sdk.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * app目录里的文件读写
 */
public class AppFileHelper {

	/**
	 * 删除文件
	 * 
	 * @param filePath：文件路径
	 */
	public static boolean deleteContent(Context context, String filePath) {
		if (context == null) {
			return false;
		}
		
		if (TextUtils.isEmpty(filePath)) {
			return false;
		}
		
		boolean deleteResult = false;
		try {
			// Resolves against getFilesDir, the same directory openFileOutput and openFileInput
			// use. Those two reject names containing a path separator, so saving and reading work
			// only with plain file names.
			File file = new File(context.getFilesDir().getAbsolutePath() + File.separator + filePath);
			if (file.exists()) {
				deleteResult = file.delete();
			} else {
				// 文件不存在也当成删除成功
				deleteResult = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return deleteResult;
	}

	/**
	 * 保存文件
	 * 
	 * @param filePath
	 *            : 文件名
	 * @param fileContent
	 *            : 文件内容
	 */
	public static boolean saveContent(Context context, String filePath, String fileContent) {
		if (context == null) {
			return false;
		}

		if (TextUtils.isEmpty(filePath)) {
			return false;
		}

		if (fileContent == null) {
			return false;
		}

		boolean saveStatus = false;
		FileOutputStream fos = null;

		try {
			// MODE_PRIVAT 刷新内容
			fos = context.openFileOutput(filePath, Context.MODE_PRIVATE);
			// Encoded as UTF-8 to match the decoding in getContent.
			fos.write(fileContent.getBytes("utf-8"));
			fos.flush();
			fos.close();

			saveStatus = true;
		} catch (Exception e) {
			e.printStackTrace();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ioE) {
					ioE.printStackTrace();
				}
			}
		}

		return saveStatus;
	}

	/**
	 * 获取文件内容
	 * 
	 * @param filePath
	 *            : 文件名
	 */
	public static String getContent(Context context, String filePath) {
		if (context == null) {
			return null;
		}

		if (TextUtils.isEmpty(filePath)) {
			return null;
		}

		String loadString = null;
		FileInputStream fis = null;
		ByteArrayOutputStream baos = null;

		try {
			fis = context.openFileInput(filePath);
			baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			int len = 0;
			while ((len = fis.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			baos.flush();
			byte[] bytes = baos.toByteArray();
			// An empty file yields null, the same as a missing one.
			if (bytes != null && bytes.length > 0) {
				loadString = new String(bytes, "utf-8");
			}
			baos.close();
			fis.close();
		} catch (Exception e) {
			// Every failure, including a read or decode error, is logged as a missing file.
			Log.i("sdk", "App File Is Not Found");
		} finally {
			// The streams may already be closed in the try block; closing them a second time has
			// no further effect.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ioE) {
					ioE.printStackTrace();
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException ioE) {
					ioE.printStackTrace();
				}
			}
		}
		return loadString;
	}
}
