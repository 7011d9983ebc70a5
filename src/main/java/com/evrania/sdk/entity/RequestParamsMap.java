/*
 * Keeps request parameters in TreeMap key order, so the encoded string and the signature input
 * list the pairs in the same sorted order. getURLEncodeRepresentation fills the signature input,
 * which signMap then hashes together with the app key.
 */
package com.evrania.sdk.entity;

import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.common.utils.MessageDigestHelper;
import com.evrania.sdk.config.R2Constants;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 如果是该类的key值是null或空，或者value是null和空，会被Ignore
 *
 */
public class RequestParamsMap extends TreeMap<String, String>{
	
	private volatile String stringDataToBeSigned;
	
	@Override
	public String put(String key, String value){
		// A rejected pair returns an empty string instead of the previous value, and any existing
		// entry for that key is left as it is.
		if(TextUtils.isEmpty(key)
			||
			TextUtils.isEmpty(value)){
			return "";
		}
		else
			return super.put(key, value);
	}
	
	/**
	 * 获取所有的参数的名称和值
	 * 
	 * key=value&key=value
	 * 并且会对value进行urlEncode，同时记录未编码的待签名数据
	 * @return
	 * 	传递到URL里的参数串
	 */
	public String getURLEncodeRepresentation(){
		Set<Map.Entry<String, String>> entrySet = this.entrySet();
		String signData = "";
		String result = "";
		
		try{
			StringBuilder stringBuilderForSignature = new StringBuilder();
			StringBuilder stringBuilderForRequest = new StringBuilder();
			for(Map.Entry<String, String> entry:entrySet){
				String key = entry.getKey();
				String value = entry.getValue();
				
				// The signature input keeps raw values while the request string encodes them.
				// Example: {api=a b, appId=7} gives "api=a b&appId=7" for signing and
				// "api=a+b&appId=7" for the request, once the trailing & is trimmed.
				stringBuilderForSignature.append(key).append("=").append(value).append("&");
				stringBuilderForRequest.append(key).append("=").append(URLEncoder.encode(value, "utf-8")).append("&");
			}
			
			signData = stringBuilderForSignature.toString();
			result = stringBuilderForRequest.toString();
		}
		catch(Exception ex){
			ex.printStackTrace();
			result = "";
		}
		
		// On an empty map, or when encoding throws, the earlier signature input is left unchanged.
		if(signData.length()>0){
			this.stringDataToBeSigned = signData.substring(0, signData.length()-1);
		}
		
		if(result.length()>0){
			result = result.substring(0, result.length()-1);
		}
		
		return result;
	}
	
	/**
	 * 
	 * @param context
	 * 	需要当前上下文应用的一些信息
	 * @return
	 * 	签名的内容
	 */
	public String signMap(Context context){
		// Appends the app key directly to the signature input, with no separator, then lowercases
		// the hex digest.
		return MessageDigestHelper.MD5_DIGEST_HEX(this.stringDataToBeSigned + R2Constants.getAppKey(context)).toLowerCase();
	}
}
