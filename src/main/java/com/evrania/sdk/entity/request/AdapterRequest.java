package com.evrania.sdk.entity.request;

import android.content.Context;

import com.evrania.sdk.network.NetworkRequestData;

import java.net.URLEncoder;

/**
 * Sends a RequestData in the per-endpoint format: the form field "data" holds its JSON, AES
 * encrypted and Base64 encoded (NewNetworkService reads the same field back).
 */
public class AdapterRequest extends NetworkRequestData {
	private final RequestData reqData;
	private final String url;
	private final int times;

	public AdapterRequest(RequestData reqData, String url, int times) {
		this.reqData = reqData;
		this.url = url;
		this.times = times;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public String getParams() {
		String encrypted = reqData.toBase64EncodedEncryptedData();
		if (encrypted == null) {
			return "";
		}
		try {
			return "data=" + URLEncoder.encode(encrypted, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	public String getRepresentation() {
		return reqData.toString();
	}

	@Override
	public Context getCtx() {
		return reqData.mContext;
	}

	@Override
	public int getRequestTimes() {
		return times;
	}
}
