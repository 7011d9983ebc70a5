/*
 * Request that looks up user ids for a set of third-party user ids of one type. The ids are
 * collected into a JSONArray sent under "openid", and the type is sent under "openType" when the
 * request is serialized.
 */
package com.evrania.sdk.entity.request;

import android.content.Context;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

public class RequestQueryR2UidsByTPUidsData extends RequestData {
	private static final String _THIRD_PARTY_USER_IDS_ = "openid";
	private static final String _THIRD_PARTY_TYPE_ = "openType";
	
	private JSONArray thirdPartyIdsJsonArray = new JSONArray();
	private String thirdPartyType = "";
	
	public RequestQueryR2UidsByTPUidsData(Context context) {
		super(context);
	}

	/**
	 * Fills the ids and type right after the common fields are built.
	 */
	public RequestQueryR2UidsByTPUidsData(Context context, HashSet<String> thirdPartyIds, String thirdPartyType) {
		super(context);
		setThirdPartyUserIds(thirdPartyIds);
		setThirdPartyType(thirdPartyType);
	}
	
	/**
	 * Returns the array as JSON text, e.g. ["a","b"], or "[]" when no ids were added.
	 */
	public String getThirdPartyUserIds() {
		return thirdPartyIdsJsonArray.toString();
	}

	/**
	 * Appends to the existing array, so calling this twice accumulates ids across calls. A null or
	 * empty set leaves the array unchanged, and element order follows HashSet iteration.
	 */
	public void setThirdPartyUserIds(HashSet<String> thirdPartyIds) {
		if(thirdPartyIds != null && thirdPartyIds.size() > 0) {
			Iterator<String> it = thirdPartyIds.iterator();
			if( it != null ) {
				while (it.hasNext()) {
					String thirdPartyId = it.next();
					thirdPartyIdsJsonArray.put(thirdPartyId);
				}
			}
		}
	}

	public String getThirdPartyType() {
		return thirdPartyType;
	}

	public void setThirdPartyType(String thirdPartyType) {
		this.thirdPartyType = thirdPartyType;
	}

	@Override
	public void setMyDataIntoJson() {
		if(myJson != null) {
			try {
				// The type is written even when empty. In org.json, a null value removes the key
				// instead of writing it.
				myJson.put(_THIRD_PARTY_TYPE_, thirdPartyType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				myJson.put(_THIRD_PARTY_USER_IDS_, thirdPartyIdsJsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
}
