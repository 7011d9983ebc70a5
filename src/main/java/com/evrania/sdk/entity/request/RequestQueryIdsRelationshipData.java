package com.evrania.sdk.entity.request;

import android.content.Context;

/**
 * Which accounts an R2 uid or a third-party uid is bound to (/api/bindQuery). The same fields as a
 * bind.
 */
public class RequestQueryIdsRelationshipData extends RequestBindThirdPartyUidData {

	public RequestQueryIdsRelationshipData(Context context) {
		super(context);
	}
}
