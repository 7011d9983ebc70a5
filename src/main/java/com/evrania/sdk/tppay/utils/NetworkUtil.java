/*
 * Sends a BaseRequest over HttpURLConnection and returns the response body as a string, using the
 * empty string to signal any failure. doRequest picks GET or POST from the request's method. The
 * times overloads call the single-attempt senders again until a non-empty body arrives. Both
 * senders hand the open connection to getResponse, which reads the body only on HTTP 200.
 */
package com.evrania.sdk.tppay.utils;

import android.text.TextUtils;

import com.evrania.sdk.tppay.entity.request.BaseRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {

    /**
     * Makes a single attempt with no retry.
     */
    public static String doRequest(BaseRequest requestData) {
        return doRequest(requestData, 1);
    }

    /**
     * @param times :how much times we will request this
     * */
    public static String doRequest(BaseRequest requestData, int times) {
        String requestMethod = requestData.getRequestMethod();
        // The method name is matched case-sensitively, so "post" or any other verb falls through
        // and returns "" without a network call.
        if ("POST".equals(requestMethod)) {
            return doPostRequest(requestData, times);
        } else if ("GET".equals(requestMethod)) {
            return doGetRequest(requestData, times);
        }
        return "";
    }

    private static String doPostRequest(BaseRequest requestData, int times) {
        String response = "";
        // Tries up to times attempts and stops at the first non-empty body; with times of zero or
        // less, no request is made and "" is returned.
        for (int i = 0; i < times; i++) {
            response = doPostRequest(requestData);
            // A 200 response with an empty body counts as a failure and is retried too.
            if (!TextUtils.isEmpty(response)) {
                break;
            }
        }
        return response;
    }

    private static String doGetRequest(BaseRequest requestData, int times) {
        String response = "";
        for (int i = 0; i < times; i++) {
            response = doGetRequest(requestData);
            if (!TextUtils.isEmpty(response)) {
                break;
            }
        }
        return response;
    }

    private static String doGetRequest(BaseRequest requestData) {
        String requestUrl = requestData.getRequestUrl();
        String requestParams = requestData.getRequestParams();

        LogUtil.d("requestUrl : " + requestUrl);
        LogUtil.d("requestParams : " + requestParams);

        HttpURLConnection connection = null;
        try {
            // Parameters are appended after '?' as given, so they must already be encoded; with
            // empty params the URL still ends in '?'.
            connection = (HttpURLConnection) new URL(requestUrl + "?" + requestParams).openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(false);
            // Connect and read timeouts are 30 seconds each, so one attempt can block for about a
            // minute and a call with times of 3 for several minutes; Android rejects network calls
            // on the main thread, so callers must run this in the background.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            return getResponse(connection);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return "";
    }

    private static String doPostRequest(BaseRequest requestData) {
        String requestUrl = requestData.getRequestUrl();
        String requestParams = requestData.getRequestParams();

        LogUtil.d("requestUrl : " + requestUrl);
        LogUtil.d("requestParams : " + requestParams);

        HttpURLConnection connection = null;
        OutputStream os = null;
        DataOutputStream dos = null;
        try {
            connection = (HttpURLConnection) new URL(requestUrl).openConnection();
            connection.setDoInput(true);
            // Output must be enabled before getOutputStream is called, or that call throws.
            connection.setDoOutput(true);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            os = connection.getOutputStream();
            dos = new DataOutputStream(os);
            // The body is encoded with the platform default charset, while the response is decoded
            // as UTF-8.
            dos.write(requestParams.getBytes());
            dos.flush();

            // getResponse triggers the actual exchange; the finally block then closes the streams
            // and disconnects, whether the exchange succeeded or threw.
            return getResponse(connection);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.closeStream(os);
            IoUtil.closeStream(dos);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return "";
    }

    private static String getResponse(HttpURLConnection connection) {
        String response = "";
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            int responseCode = connection.getResponseCode();
            LogUtil.d("HttpURLConnection responseCode : " + responseCode);
            // Any status other than 200, even another 2xx such as 201, yields "" so the retry loop
            // tries again.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = connection.getInputStream();
                baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                // Copies the stream in 1 KB chunks until read reports end of stream.
                while ((len = is.read(buffer)) > 0) {
                    baos.write(buffer, 0, len);
                }
                response = new String(baos.toByteArray(), "utf-8");
                LogUtil.d("response : [" + response + "]");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtil.closeStream(is);
            IoUtil.closeStream(baos);
        }

        // Returns "" when the status was not 200 or reading threw an IOException.
        return response;
    }

}
