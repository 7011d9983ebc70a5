/*
 * Holds the server's ad reply, filled from JSON text whose "data" object gives the image address,
 * link and size. Malformed text or a missing field leaves defaults such as Integer.MIN_VALUE,
 * which the dialog rejects.
 */
package com.evrania.sdk.r2api.ad;

import org.json.JSONObject;

public class R2AdResponse {

	/** 返回的状态码，如果为1表示正确，如果为其他值则表示错误 */
	public int status = -1;
	/** 返回的信息 */
	public String message = "";
	/** 广告图片的地址 */
	public String imageUrl = null;
	/**
	 * 广告图片对应点击后所跳转的网页地址
	 */
	public String imageLinkUrl = null;
	/** 图片的宽度 */
	public int width = 0;
	/** 图片的高度 */
	public int height = 0;
	
	public R2AdResponse(){
		// Overrides the -1 initializer, so an unparsed reply has status Integer.MIN_VALUE, the
		// same value parseJson uses when "status" is absent.
		this.status = Integer.MIN_VALUE;
	}
	
	public void initWithJsonString(String mResponseInString){
		if(mResponseInString==null || "".equals(mResponseInString)) return ;
		try {
			this.parseJson(new JSONObject(mResponseInString));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析服务器返回的json
	 */
	public void parseJson(JSONObject json) {
		if (json == null)
			return ;
		try {
			status = json.optInt("status", Integer.MIN_VALUE);
			message = json.optString("message", "");
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
				// When a data object is present these fields are never null: missing strings
				// become empty and missing sizes become Integer.MIN_VALUE.
				imageUrl = data.optString("pic", "");
				imageLinkUrl = data.optString("url", "");
				width = data.optInt("width", Integer.MIN_VALUE);
				height = data.optInt("height", Integer.MIN_VALUE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
