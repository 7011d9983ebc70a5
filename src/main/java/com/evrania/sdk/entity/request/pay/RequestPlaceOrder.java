/*
 * Place-order payment request that adds user, product, server, role and transaction parameters to
 * the signed common set. The payment type only selects the endpoint URL.
 */
package com.evrania.sdk.entity.request.pay;

import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.config.R2PayRequestURL;

public class RequestPlaceOrder extends PayBaseRequest {
	private static final String _PRODUCTID    = "productId";
	private static final String _USERID       = "userid";
	private static final String _SERVERID     = "server";
	private static final String _ROLEID       = "role";
	private static final String _MOBILE_TRANSID = "mobile_transid";
	private static final String _GAME_CNO = "game_cno";
	/**
	 * Used only by getUrl to choose the endpoint; it is never put into the parameters.
	 */
	public String paymentType;
	public String productId;
	public String userId;
	public String serverId;
	public String roleId;
	public String mobile_transid;
	public String gameCno;
	
	public RequestPlaceOrder(Context context, String paymentType, String userId, 
				String productId, String serverId, String roleId, String mobile_transid, String game_cno) {
		super(context);
		this.paymentType = paymentType;
		this.userId = userId;
		this.productId = productId;
		this.serverId = serverId;
		this.roleId = roleId;
		this.mobile_transid = mobile_transid;
		this.gameCno = game_cno;
	}

	@Override
	protected void buildRequestParams() {
		// These five values are put as given with no emptiness check, so a null or empty value
		// goes to the map unchanged.
		requestParamsMap.put(_USERID, userId);
		requestParamsMap.put(_PRODUCTID, productId);
		requestParamsMap.put(_SERVERID, serverId);
		requestParamsMap.put(_ROLEID, roleId);
		requestParamsMap.put(_MOBILE_TRANSID, mobile_transid);
		// game_cno is optional and is omitted when null or empty.
		if( !TextUtils.isEmpty(gameCno) ) {
			requestParamsMap.put(_GAME_CNO, gameCno);
		}
	}

	@Override
	public String getUrl() {
		// Matched case-insensitively, so "OneStore" also selects the OneStore URL; every other
		// type yields an empty URL.
		if("onestore".equalsIgnoreCase(paymentType)) {
			return R2PayRequestURL.getOneStorePlaceOrderUrl(mContext);
		}
		return "";
	}

}
