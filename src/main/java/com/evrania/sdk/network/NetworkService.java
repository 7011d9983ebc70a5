/*
 * Sends form-encoded POST requests with 30-second timeouts and returns the response body as a
 * string, with an empty string for failures. sendRequest repeats sendPostRequest until a non-empty
 * body arrives. sendPostRequest may first rewrite the URL and body through NewNetworkService,
 * depending on MetadataHelper checks. It then shares buildConnection and receiveResponse with
 * sendNewPostRequest, which skips the rewrite.
 */
package com.evrania.sdk.network;

import android.text.TextUtils;

import com.evrania.sdk.common.utils.IOUtil;
import com.evrania.sdk.common.utils.MetadataHelper;
import com.evrania.sdk.common.utils.R2Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class NetworkService {

	/**
	 * Used for both the connect and read timeouts, in milliseconds.
	 */
	private static int TIME_OUT = 30 * 1000;
	
	public static String sendRequest(NetworkRequestData data) {
		String result = "";
		String requestMethod = data.getMethod();
		if ("POST".equals(requestMethod)) {
			// Tries up to getRequestTimes attempts, and an empty body counts as failure, so an
			// empty server reply is retried like an error; non-POST methods return an empty
			// string.
			for (int i = 0; i < data.getRequestTimes(); i++) {
				result = sendPostRequest(data);
				if (!TextUtils.isEmpty(result)) {
					break;
				}
			}
		}
		return result;
	}

	public static String sendPostRequest(NetworkRequestData data) {
		String url = data.getUrl();
		String params = data.getParams();
		String newUrl = url;
		String newParams = params;
		String result = "";
		R2Logger.d("(NetworkService)request url => " + url);
		R2Logger.d("(NetworkService)request data => " + params);
		// New-server games must have the request converted; unsupported APIs are rejected locally
		if (MetadataHelper.isNewGame(data.getCtx())
				|| MetadataHelper.isGZNPGame(data.getCtx())) {
			// handled becomes true only when the converted map holds both url and data as
			// non-empty strings; a null map, a missing key or an empty value all lead to the local
			// error reply below.
			boolean handled = false;
			HashMap<String, String> converted = NewNetworkService.process(data.getCtx(), url, params);
			if (converted != null) {
				if (converted.containsKey("url")
						&& converted.containsKey("data")) {
					String tempUrl = converted.get("url");
					String tempData = converted.get("data");
					if (!TextUtils.isEmpty(tempUrl)
							&& !TextUtils.isEmpty(tempData)) {
						R2Logger.d("converted request url => " + tempUrl);
						R2Logger.d("converted request data => " + tempData);
						newUrl = tempUrl;
						newParams = tempData;
						handled = true;
					}
				}
			}
			if (!handled) {
				// This JSON reply is returned without any network call, so sendRequest sees a
				// non-empty result and stops retrying.
				result = "{\"code\":-500,\"message\":\"API is not supported in the new sdk server\"}";
				return result;
			}
		}

		HttpURLConnection connection = null;
		OutputStream os = null;
		DataOutputStream dos = null;
		// A URL that fails to open yields null here, which skips the send and leaves result empty.
		connection = buildConnection(newUrl);
		if (connection != null) {
			try {
				os = connection.getOutputStream();
				dos = new DataOutputStream(os);
				// The body is encoded as UTF-8, matching how the response is decoded.
				dos.write(newParams.getBytes("utf-8"));
				dos.flush();
				result = receiveResponse(connection);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				IOUtil.closeStream(os);
				IOUtil.closeStream(dos);
				connection.disconnect();
			}
		}
		if (!TextUtils.isEmpty(result)) {
			R2Logger.d("sdk raw response => " + result);
		} else {
			R2Logger.e("sdk raw response => null(empty)");
		}
		return result;
	}
	
	// Sends an already converted request as is
	public static String sendNewPostRequest(final String url, final String params) {
		String result = "";
		R2Logger.d("new request url => " + url);
		R2Logger.d("new request data => " + params);
		HttpURLConnection connection = null;
		OutputStream os = null;
		DataOutputStream dos = null;
		connection = buildConnection(url);
		if (connection != null) {
			try {
				os = connection.getOutputStream();
				dos = new DataOutputStream(os);
				dos.write(params.getBytes("utf-8"));
				dos.flush();
				result = receiveResponse(connection);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				IOUtil.closeStream(os);
				IOUtil.closeStream(dos);
				connection.disconnect();
			}
		}
		if (!TextUtils.isEmpty(result)) {
			R2Logger.d("sdk raw response => " + result);
		} else {
			R2Logger.e("sdk raw response => null(empty)");
		}
		return result;
	}
	
	/**
	 * Returns null instead of throwing when the URL is malformed or the connection cannot be set
	 * up.
	 */
	private static HttpURLConnection buildConnection(final String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setConnectTimeout(TIME_OUT);
			connection.setReadTimeout(TIME_OUT);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		} catch (Exception e) {
			e.printStackTrace();
			connection = null;
		}
		return connection;
	}

	private static String receiveResponse(HttpURLConnection connection) {
		String result = "";
		InputStream is = null;
		ByteArrayOutputStream bos = null;
		try {
			int responseCode = connection.getResponseCode();
			R2Logger.d("HttpURLConnection responseCode => " + responseCode);
			// Any status other than 200 returns an empty string, as does an exception while
			// reading, so callers cannot tell these apart from an empty body.
			if(responseCode == HttpURLConnection.HTTP_OK) {
				is = connection.getInputStream();
				bos = new ByteArrayOutputStream();
				byte[] temp = new byte[1024];
				int length;
				// Reads in 1024-byte chunks until read returns no more bytes.
				while ((length = is.read(temp)) > 0) {
					bos.write(temp, 0, length);
				}
				result = new String(bos.toByteArray(),"utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtil.closeStream(is);
			IOUtil.closeStream(bos);
		}
		return result;
	}
}
