/*
 * Login request that adds user id, role id, role name, level, server id and ext to the common
 * fields. Values are held in plain fields set by the setters or initGameLoginData and copied into
 * myJson only when the request is serialized.
 */
package com.evrania.sdk.entity.request;

import android.content.Context;

import com.evrania.sdk.common.utils.R2Checker;

import org.json.JSONException;

public class RequestGameLoginData extends RequestData {
	private static final String _R2_UID_ = "userid";
	private static final String _ROLE_ID_ = "roleid";
	private static final String _ROLE_NAME_ = "rolename";
	private static final String _LEVEL_ = "level";
	private static final String _SERVER_ID_ = "server_id";
	private static final String _EXT_ = "ext";
	
	private String r2Uid = "";
	private String roleId = "";
	private String roleName = "";
	private String level = "";
	private String serverId = "";
	private String ext = "";
	
	public RequestGameLoginData(Context context) {
		super(context);
	}
	
	public String getR2Uid() {
		return r2Uid;
	}

	public void setR2Uid(String r2Uid) {
		this.r2Uid = r2Uid;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}
	
	/**
	 * Sets the role details in one call; r2Uid is not touched here and must be set through
	 * setR2Uid.
	 */
	public void initGameLoginData(String roleId, String roleName, String level, String serverId, String ext) {
		setRoleId(roleId);
		setRoleName(roleName);
		setLevel(level);
		setServerId(serverId);
		setExt(ext);
	}
	
	@Override
	public void setMyDataIntoJson() {
		// Each field is written only when the checker accepts it. A field later cleared to empty
		// keeps whatever value an earlier serialization put in myJson, since nothing removes the
		// key.
		if(myJson != null) {
			if(R2Checker.isStringNotNullAndEmpty(r2Uid)) {
				try {
					myJson.put(_R2_UID_, r2Uid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(R2Checker.isStringNotNullAndEmpty(roleId)) {
				try {
					myJson.put(_ROLE_ID_, roleId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(R2Checker.isStringNotNullAndEmpty(roleName)) {
				try {
					myJson.put(_ROLE_NAME_, roleName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// level is held and sent as a string, not a number.
			if(R2Checker.isStringNotNullAndEmpty(level)) {
				try {
					myJson.put(_LEVEL_, level);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(R2Checker.isStringNotNullAndEmpty(serverId)) {
				try {
					myJson.put(_SERVER_ID_, serverId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(R2Checker.isStringNotNullAndEmpty(ext)) {
				try {
					myJson.put(_EXT_, ext);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
