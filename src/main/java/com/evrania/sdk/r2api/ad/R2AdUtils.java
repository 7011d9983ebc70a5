/*
 * Gives the ad dialog resource ids and screen size through the SDK's common utilities. Keeps one
 * timestamp per image name in shared preferences and fetches the game's ad info over HTTP.
 * Timestamps are stored as decimal text and read back as long, with unreadable values treated as
 * 0.
 */
package com.evrania.sdk.r2api.ad;

import android.content.Context;

import com.evrania.sdk.common.utils.DeviceUtil;
import com.evrania.sdk.common.utils.IOUtil;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.ResourceIdUtil;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;
import com.evrania.sdk.config.R2RequestURL;
import com.evrania.sdk.r2api.R2SDKAPI;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Resource ids, screen size and timestamps for the ad dialog, and the request for the ad info.
 * Timestamps are in seconds, kept per image name.
 */
public final class R2AdUtils {

	/**
	 * Prefix of the preference key; for example, image "a.png" is kept under "ad_image_ts_a.png".
	 */
	private static final String AD_TIMESTAMP_KEY_PREFIX = "ad_image_ts_";

	private R2AdUtils() {
	}

	public static int getStyleId(Context context, String name) {
		return ResourceIdUtil.getStyleId(context, name);
	}

	public static int getLayoutId(Context context, String name) {
		return ResourceIdUtil.getLayoutId(context, name);
	}

	public static int getId(Context context, String name) {
		return ResourceIdUtil.getId(context, name);
	}

	public static int getDrawableId(Context context, String name) {
		return ResourceIdUtil.getDrawableId(context, name);
	}

	public static int getScreenWidth(Context context) {
		return DeviceUtil.getScreenWidthInPixel(context);
	}

	public static int getScreenHeight(Context context) {
		return DeviceUtil.getScreenHeightInPixel(context);
	}

	public static long getNowTimestamp() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * 0 when the image was never suppressed, so it shows.
	 */
	public static long getLatestTimestampForShowingAdImage(Context context, String imageName) {
		String saved = SharedPreferenceUtil.getString(context, AD_TIMESTAMP_KEY_PREFIX + imageName);
		try {
			// A missing or non-numeric saved value makes parseLong throw, which falls back to 0.
			return Long.parseLong(saved);
		} catch (Exception e) {
			return 0L;
		}
	}

	public static void saveLatestTimestampForShowingAdImage(Context context, String imageName, long timestamp) {
		SharedPreferenceUtil.putString(context, AD_TIMESTAMP_KEY_PREFIX + imageName, "" + timestamp);
	}

	/**
	 * Asks the game server for the game's ad. Blocking; returns the JSON text, or null when there
	 * is no answer.
	 */
	public static String retrieveAdImageInfo(String gameId) {
		// If R2SDKAPI holds no application, no request is made and null is returned.
		Context context = R2SDKAPI.getInstance().getApplication();
		if (context == null) {
			return null;
		}
		HttpURLConnection connection = null;
		InputStream is = null;
		try {
			String url = R2RequestURL.AD_IMAGE_INFO.getUrl(context) + "?gameId=" + URLEncoder.encode(gameId, "utf-8");
			R2Logger.d("ad info url => " + url);
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each wait up to 5 seconds; a timeout throws and ends in the
			// catch, returning null.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			// Any status but 200 returns null; the finally block still runs and disconnects.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			is = connection.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			// Copies the body 1024 bytes at a time, then decodes it all as UTF-8 at once, so a
			// multi-byte character split across two reads stays whole.
			while ((length = is.read(buffer)) > 0) {
				bos.write(buffer, 0, length);
			}
			return new String(bos.toByteArray(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every return path, including the early null returns, closing the stream and
			// releasing the connection.
			IOUtil.closeStream(is);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
