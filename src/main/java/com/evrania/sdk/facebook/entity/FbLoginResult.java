/*
 * Mutable holder for a Facebook login outcome: user id, display name, access token, and a profile
 * picture URL derived from the id.
 */
package com.evrania.sdk.facebook.entity;

import com.facebook.AccessToken;

public class FbLoginResult {

	private String FB_UID ="";
	private String FB_ImageUrl = "";
	private String FB_Name;
	private AccessToken accessToken;
	
	public String getFB_UID() {
		return FB_UID;
	}
	/**
	 * A non-null, non-empty id also overwrites the image URL with the Graph picture address for
	 * that id. A null or empty id leaves the previous URL as it was, so the URL can still belong
	 * to an earlier id.
	 */
	public void setFB_UID(String fB_UID) {
		FB_UID = fB_UID;
		if (fB_UID != null && !"".equals(fB_UID)) {
			FB_ImageUrl = "https://graph.facebook.com/" + FB_UID + "/picture";
		}
	}
	public AccessToken getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}
	public String getFB_Name() {
		return FB_Name;
	}
	public void setFB_Name(String fB_Name) {
		FB_Name = fB_Name;
	}
	public String getFB_ImageUrl() {
		return FB_ImageUrl;
	}
	public void setFB_ImageUrl(String fB_ImageUrl) {
		FB_ImageUrl = fB_ImageUrl;
	}
	
	@Override
	public String toString() {
		return "[ FB_Name=" + FB_Name + ", FB_UID=" + FB_UID + ", FB_ImageUrl="
				+ FB_ImageUrl + " ]";
	}
	
}
