/*
 * Sends form-encoded HTTP POST requests and wraps each outcome in a NetworkResponse. A RequestData
 * is routed by its method, and a POST is sent up to a given number of times until a response
 * reports success. Each attempt opens a fresh connection with 30-second connect and read timeouts.
 * Exceptions become exception responses instead of being thrown.
 */
package com.evrania.sdk.invite.util;

import android.text.TextUtils;

import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.invite.RequestData;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {
	
	public static NetworkResponse doRequest(RequestData data) {
		return doRequest(data, 1);
	}

	public static NetworkResponse doRequest(RequestData data, int maxRepeatTimes) {
		NetworkResponse response = null;
		String requestMethod = data.getRequestMethod();
		// Only POST is handled; any other method returns null.
		if ("POST".equals(requestMethod)) {
			response = doPostRequest(data, maxRepeatTimes);
		}
		return response;
	}

	private static NetworkResponse doPostRequest(RequestData data, int maxRepeatTimes) {
		NetworkResponse response = null;
		// Retries stop at the first successful response; with maxRepeatTimes 3 and two failures
		// the third response is returned, and with 0 the loop never runs and null is returned.
		for (int i = 0; i < maxRepeatTimes; i++) {
			response = doPostRequest(data);
			if (response.isSuccess()) {
				break;
			}
		}
		return response;
	}

	public static NetworkResponse doPostRequest(String url, String params) {
		NetworkResponse response = null;
		R2Logger.d("requestUrl : " + url);
		R2Logger.d("requestParams : " + params);
		HttpURLConnection connection = null;
		OutputStream os = null;
		DataOutputStream dos = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			os = connection.getOutputStream();
			dos = new DataOutputStream(os);
			// The body uses the platform default charset, since getBytes is called without one.
			dos.write(params.getBytes());
			dos.flush();
			response = getResponse(connection);
		} catch (Exception e) {
			response = NetworkResponse.initException(e.getMessage());
			e.printStackTrace();
		} finally {
			// Both the raw and the wrapping stream are closed, each null-checked and with close
			// errors only printed, so the connection is still disconnected after a failure at any
			// step.
			closeStream(os);
			closeStream(dos);
			if (connection != null) {
				connection.disconnect();
			}
		}
		return response;
	}

	private static NetworkResponse doPostRequest(RequestData data) {
		String url = data.getRequestUrl();
		String params = data.getRequestParams();
		return doPostRequest(url, params);
	}

	private static NetworkResponse getResponse(HttpURLConnection connection) {
		NetworkResponse response = null;
		InputStream is = null;
		ByteArrayOutputStream bos = null;
		try {
			int responseCode = connection.getResponseCode();
			R2Logger.d("HttpURLConnection responseCode : " + responseCode);
			// Only status 200 reads the body; any other code becomes an error response carrying
			// that code, and an empty 200 body gets its own null response.
			if(responseCode == HttpURLConnection.HTTP_OK) {
				is = connection.getInputStream();
				bos = new ByteArrayOutputStream();
				byte[] temp = new byte[1024];
				int length;
				while ((length = is.read(temp)) > 0) {
					bos.write(temp, 0, length);
				}
				String res = new String(bos.toByteArray(),"utf-8");
				R2Logger.d("response : " + res);
				if (TextUtils.isEmpty(res)) {
					response = NetworkResponse.initNullResponse();
				} else {
					response = NetworkResponse.initSuccessResponse(res);
				}
			} else {
				response = NetworkResponse.initHttpResponseCodeError(responseCode);
			}
		} catch (Exception e) {
			response = NetworkResponse.initException(e.getMessage());
			e.printStackTrace();
		} finally {
			closeStream(is);
			closeStream(bos);
		}
		return response;
	}
	
	private static void closeStream(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
