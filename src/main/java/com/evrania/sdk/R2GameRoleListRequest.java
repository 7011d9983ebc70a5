/*
 * Role list request: the constructor builds RequestRoleListData, and setR2Uid fills in the user id
 * before execution. The base class sends it with a request count of 1 to the GAME_ROLE_LIST URL
 * and parses any non-empty reply into ResponseRoleListData.
 */
package com.evrania.sdk;

import android.content.Context;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.config.R2RequestURL;
import com.evrania.sdk.entity.request.RequestRoleListData;
import com.evrania.sdk.entity.response.ResponseRoleListData;

public class R2GameRoleListRequest extends R2ApiRequest<RequestRoleListData, ResponseRoleListData> {

    RequestRoleListData requestData = null;

    ResponseRoleListData responseData = null;

    public R2GameRoleListRequest(final Context mContext,final R2Callback<ResponseRoleListData> callback) {

        super(mContext,callback);

        this.requestData = new RequestRoleListData(this.getContext());
    }

    /**
     * Writes into the same object that requestData() returns, so it must be called before
     * executeSync or executeAsync to take effect.
     */
    public void setR2Uid(final String r2uid){

        this.requestData.setR2Uid(r2uid);
    }

    /**
     * 处理角色列表查询请求后的响应结果
     * @param content
     * @return
     */
    @Override
    public ResponseRoleListData handleResponse(final String content) {

        // Null or empty content gives null, which executeAsync reports as onCancel.
        this.responseData = null;
        if(null != content && !"".equals(content)) {

            this.responseData = new ResponseRoleListData(content);
        }

        return this.responseData;
    }

    @Override
    public RequestRoleListData requestData() {

        return this.requestData;
    }

    @Override
    public String requestUrl() {

        // Looked up from appContext at send time; appContext is null if a null context was passed
        // in.
        return R2RequestURL.GAME_ROLE_LIST.getUrl(this.appContext);
    }

    @Override
    public int requestTimes() {

        return 1;
    }
}
