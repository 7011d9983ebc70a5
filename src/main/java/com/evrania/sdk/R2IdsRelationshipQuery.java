/*
 * Two constructors fill one request object for an id-link lookup. One sets the R2 uid and blanks
 * both third-party fields; the other blanks the R2 uid and sets the third-party user id and type.
 * The base class sends the request to the QUERY_IDS_RELATIONSHIP URL with a request count of 3.
 * Both the request and the latest parsed response are public fields that callers can read
 * directly.
 */
package com.evrania.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.config.R2RequestURL;
import com.evrania.sdk.entity.request.RequestQueryIdsRelationshipData;
import com.evrania.sdk.entity.response.ResponseQueryIdsRelationshipData;

/**
 * 查询R2 uid与第三方uid之间的关联关系，可按R2 uid或按第三方uid及类型查询
 */
public class R2IdsRelationshipQuery extends R2ApiRequest<RequestQueryIdsRelationshipData, ResponseQueryIdsRelationshipData> {

    /**
     * Replaced on each handleResponse call, and null after an empty reply.
     */
    public ResponseQueryIdsRelationshipData responseData = null;

    public RequestQueryIdsRelationshipData requestData = null;

    public R2IdsRelationshipQuery(final Context mContext,final String r2Uid,final R2Callback<ResponseQueryIdsRelationshipData> callback) {

        super(mContext,callback);

        this.requestData = new RequestQueryIdsRelationshipData(this.getContext());

        this.requestData.setR2Uid(r2Uid);

        // Empty strings, not nulls, fill the fields that take no part in the lookup; for example,
        // new R2IdsRelationshipQuery(ctx, "123", cb) sends r2Uid "123" with an empty third-party
        // user id and type.
        this.requestData.setThirdPartyType("");

        this.requestData.setThirdPartyUserId("");
    }

    public R2IdsRelationshipQuery(final Context mContext, final String thirdPartyUserId, final String thirdPartyType,final R2Callback<ResponseQueryIdsRelationshipData> callback) {

        super(mContext, callback);

        this.requestData = new RequestQueryIdsRelationshipData(this.getContext());

        // The mirror case: the R2 uid is blank and the third-party pair carries the query.
        this.requestData.setR2Uid("");

        this.requestData.setThirdPartyUserId(thirdPartyUserId);

        this.requestData.setThirdPartyType(thirdPartyType);
    }

    /**
     * 处理ID关联关系查询请求后的响应结果
     * @param content
     * @return
     */
    @Override
    public ResponseQueryIdsRelationshipData handleResponse(final String content) {

        // TextUtils.isEmpty covers both null and "", like the explicit checks in the sibling
        // requests. An empty reply gives null.
        this.responseData = null;
        if (!TextUtils.isEmpty(content)) {

            this.responseData = new ResponseQueryIdsRelationshipData(content);
        }

        return this.responseData;
    }

    @Override
    public RequestQueryIdsRelationshipData requestData() {

        return this.requestData;
    }

    @Override
    public String requestUrl() {

        return R2RequestURL.QUERY_IDS_RELATIONSHIP.getUrl(this.appContext);
    }

    @Override
    public int requestTimes() {

        // Passed as the request count, the same 3 that device activation uses.
        return 3;
    }
}
