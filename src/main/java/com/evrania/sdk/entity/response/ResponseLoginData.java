/*
 * Reads a login reply where most values are looked up first in the "data" object and then, under a
 * different key, at the reply's top level. Third-party uids fall back instead to the "openRope"
 * member, an embedded JSON object keyed by account type, through getOpenIdByType. The isBoundTo
 * checks and isPureGuestAccount are built on these getters. Nothing is cached: each call re-reads
 * the JSON, and each openRope fallback parses that text again.
 */
package com.evrania.sdk.entity.response;

import android.text.TextUtils;

import com.evrania.sdk.acct.AcctConstants;

import org.json.JSONObject;

public class ResponseLoginData extends ResponseData {

    private static final String _R2_UID_ = "muid";							    //成功返回muserId
    private static final String _TOKEN_ = "token";								//成功返回token

    private static final String _FB_UID_ = "fbid";								//返回fbid
    private static final String _GP_UID_ = "gpid";								//返回google games uid
    private static final String _GP_ACCOUNT_UID_ = "gaid";                      //返回google account uid
    private static final String _TWITTER_UID_ = "twitteruid";					//返回twuid
    private static final String _MEMBER_ACCOUNT_UID_ = "memberid";

    private static final String _THIRD_PARTY_RELATED_LOGIN_DATA_ = "openid";    //平台登录的openid
    private static final String _TOKEN_RELATED_LOGIN_DATA_ = "token";           //token登录信息
    private static final String _R2_ISNEW = "is_new";                           //返回是否是新用户

    //用户在R2的账号、用户名
    private static final String _R2_EMAIL_ACCOUNT_ = "r2";
    private static final String _R2_USER_NAME_ = "username";

    //已经绑定的R2账号
    private static final String _BOUND_R2_ACCOUNT_ = "boundR2Account";

    //AF渠道信息的key
    private static final String _AF_AD_SOURCE_INFO_ = "af_ad_source";

    private static final String _RESPONSE_TIME_STAMP_ = "time";
    private static final String _RESPONSE_DATA_SIGN_ = "sign";

	public ResponseLoginData(String originalJsonResponseStr) {
		super(originalJsonResponseStr);
	}

    /**
     * 获取R2-Games平台的UID
     *
     * @return
     */
    public String getR2Uid() {
		//返回muserId
        String muserId = "";
        JSONObject jobj = getData();
        if (jobj != null) {
            // Example: data.muid "" with top-level userId "42" gives "42". An absent muid behaves
            // the same, because optString defaults to "".
            muserId = jobj.optString(_R2_UID_, "");
            if (!TextUtils.isEmpty(muserId)) {
                return muserId;
            }
        }

        return rawJsonData.optString("userId", "");
    }

    public String getToken() {
        String token = "";
        JSONObject jobj = getData();
        if (jobj != null) {
            // The same "token" key is read as an object by getTokenRelatedLoginData. If it holds
            // an object, optString here returns that object's JSON text instead of falling back.
            token = jobj.optString(_TOKEN_, "");
            if (!TextUtils.isEmpty(token)) {
                return token;
            }
        }

        return rawJsonData.optString("token", "");
    }

    /**
	 * 获取Facebook的UID
	 * 
	 * @return
	 */
	public String getFBUid() {
		//Facebook的UID
        String fbid = "";
        JSONObject jobj = getData();
        if(jobj != null){
			//返回fbid
            fbid = jobj.optString(_FB_UID_, "");
        }

		// The openRope lookup runs only when data has no non-empty fbid, so a data value overrides
		// any openRope entry.
		if (!TextUtils.isEmpty(fbid)) {
			return fbid;
		}

        //解析响应数据的openRope字段（2,3,6,8分别表示Facebook、Google Games UID、twitter、Google account UID）
        return getOpenIdByType(AcctConstants.ACCOUNT_TYPE_FACEBOOK);
    }

    /**
	 * 获取Google的UID
	 * 
	 * @return
	 */

	public String getGPUid() {
        //Google Games的UID
        String guid = "";
        JSONObject jobj = getData();
        if(jobj != null){
            //返回google games uid
            guid = jobj.optString(_GP_UID_, "");
        }

        if (!TextUtils.isEmpty(guid)) {
            return guid;
        }

        //解析响应数据的openRope字段（2,3,6,8分别表示Facebook、Google Games UID、twitter、Google account UID）
        return getOpenIdByType(AcctConstants.ACCOUNT_TYPE_GOOGLE_GAMES);


    }

    /**
     * 获取绑定的Google的UID
     *
     * @return
     */
    public String getGPAccountUid() {
        String guid = "";
        JSONObject jobj = getData();
        if(jobj != null){
            //返回google account uid
            guid = jobj.optString(_GP_ACCOUNT_UID_, "");
        }

        // gaid and gpid are separate keys with separate openRope types, so getGPUid and this
        // getter can disagree for the same user.
        if (!TextUtils.isEmpty(guid)) {
            return guid;
        }

        //解析响应数据的openRope字段（2,3,6,8分别表示Facebook、Google Games UID、twitter、Google account UID）
        return getOpenIdByType(AcctConstants.ACCOUNT_TYPE_GOOGLE);
    }

    /**
	 * 获取旧登陆方式的UID
	 * 
	 * @return
	 */
	public String getMemberAccountUid() {
		String memberId = "";
        JSONObject jobj = getData();
        if(jobj != null){
            memberId = jobj.optString(_MEMBER_ACCOUNT_UID_, "");
        }
        if (!TextUtils.isEmpty(memberId)) {
            return memberId;
        }
		//回退到第一层的email字段
		return rawJsonData.optString("email", "");
	}

    /**
     * 获取twitter的UID，data中没有时解析openRope字段。
     *
     * @return
     */
    public String getTwitterUid(){
        //Twitter的UID
        String twitterUid = "";

        JSONObject jobj = getData();
        if(jobj != null){
            twitterUid = jobj.optString(_TWITTER_UID_, "");
        }

        if(!TextUtils.isEmpty(twitterUid)){
            return twitterUid;
        }

        //openRope中6对应的值为Twitter UID
        return getOpenIdByType(AcctConstants.ACCOUNT_TYPE_TWITTER);
    }

    /**
     * 解析数据中的openRope字段，并返回指定类型对应的openid
     * 2,3,6,8分别表示Facebook、Google Games UID、twitter、Google account UID
     * @param type (openid对应的类型)
     * @return
     */
    public String getOpenIdByType(String type){
        //解析业务返回的openRope字段的值
        String openIdJson = rawJsonData.optString("openRope", "");

        // openRope is read with optString, so either a string holding JSON text or a nested object
        // works; the object's text is parsed again below. Example: "openRope":"{\"k\":\"abc\"}"
        // with type "k" gives "abc".
        if(!TextUtils.isEmpty(openIdJson)){
            try{
                JSONObject jsonObject = new JSONObject(openIdJson);
                return jsonObject.optString(type,"");
            }catch (Exception e){
                e.printStackTrace();
                // Malformed openRope text is printed and treated as no id; the caller sees ""
                // rather than an error.
                return "";
            }
        }

        return "";
    }

    /**
     * 获取目前用户在R2申请的账号
     * @return
     */
    public String getR2EmailAccount(){
        JSONObject jsonObject = getData();
        if(jsonObject != null){
            return jsonObject.optString(_R2_EMAIL_ACCOUNT_,"");
        }

        return "";
    }

    /**
     * 获取目前用户在R2的账号昵称
     * @return
     */
    public String getR2UserName(){
        JSONObject jsonObject = getData();
        if (jsonObject != null){
            return jsonObject.optString(_R2_USER_NAME_, "");
        }

        return "";
    }

    public boolean isNewUser() {
        JSONObject jobj = getData();
        int isNew = 0;
        if (jobj != null) {
            isNew = jobj.optInt(_R2_ISNEW, 0);
        }
        // Only exactly 1 counts as new. Example: data.is_new 0 with top-level isNew 1 gives true.
        // data.is_new 2 skips the fallback because it is non-zero, then fails the equality test
        // and gives false.
        if (isNew == 0) {
            isNew = rawJsonData.optInt("isNew", 0);
        }
        if (isNew == 1) {
            return true;
        }
        return false;
    }

	/**
	 * 是否绑旧定用户
	 * 
	 * @return
	 */
	public boolean isBoundToMemberAccount() {
		if (!TextUtils.isEmpty(getMemberAccountUid())) {
			return true;
		}
		return false;
	}

	/**
	 * 是否绑FB用户
	 * 
	 * @return
	 */
	public boolean isBoundToFbAccount() {
		if (!TextUtils.isEmpty(getFBUid())) {
			return true;
		}
		return false;
	}

	/**
	 * 是否绑Google用户
	 * 
	 * @return
	 */
	public boolean isBoundToGoogleGamesAccount() {
		if (!TextUtils.isEmpty(getGPUid())) {
			return true;
		}
		return false;
	}

    /**
     * 是否绑定Twitter账号
     * @return
     */
    public boolean isBoundToTwitterAccount(){
        if(!TextUtils.isEmpty(getTwitterUid())){
            return true;
        }
        return false;
    }

    /**
     * 是否绑定Google账号
     * @return
     */
    public boolean isBoundToGoogleAccount(){
        if(!TextUtils.isEmpty(getGPAccountUid())){
            return true;
        }
        return false;
    }

	/**
	 * 是否纯游客账号
	 * 
	 * @return
	 */
	public boolean isPureGuestAccount() {
		// The checks stop at the first non-empty uid. When all are empty, openRope is parsed four
		// times, once per third-party getter. A bound R2 account from getBoundR2Account is not
		// part of this test.
		if (TextUtils.isEmpty(getMemberAccountUid())
				&& TextUtils.isEmpty(getFBUid()) && TextUtils.isEmpty(getGPUid())
                && TextUtils.isEmpty(getTwitterUid()) && TextUtils.isEmpty(getGPAccountUid())) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * token与平台关联的登录信息
	 * 解析data中token对应的JSONObject
	 * @return
	 */
	public LoginData getTokenRelatedLoginData(){
		JSONObject data = getData();
		if(data != null){
			// Returns null, not an empty LoginData, when "token" is missing or is a plain string,
			// so callers must check the result.
			JSONObject tokenData = data.optJSONObject(_TOKEN_RELATED_LOGIN_DATA_);
			if(tokenData != null) {
				LoginData loginData = new LoginData();//构建LoginData对象
				loginData.parseData(tokenData);
				return loginData;
			}
		}

		return null;
	}

    //返回时间戳
    public String getTimestamp(){
        String timeStampStr = "";
        JSONObject jobj = getData();
        if (jobj != null){
            timeStampStr = jobj.optString(_RESPONSE_TIME_STAMP_, "");
            if (!TextUtils.isEmpty(timeStampStr)){
                return timeStampStr;
            }
        }
        // The fallback keys differ from the data keys: data.time falls back to top-level
        // timestamp, and in getSign data.sign falls back to top-level vSign.
        return rawJsonData.optString("timestamp", "");
    }

    /**
     *  获取签名信息
     * @return
     */
    public String getSign(){
        String signStr = "";
        JSONObject jobj = getData();
        if (jobj != null){
            signStr = jobj.optString(_RESPONSE_DATA_SIGN_, "");
            if(!TextUtils.isEmpty(signStr)){
                return signStr;
            }
        }
        return rawJsonData.optString("vSign", "");
    }

    /**
     * 第三方平台关联的登录信息
     * 解析data中openid对应的JSONObject
     * @return
     */
	public LoginData getThirdPartyRelatedLoginData(){
		JSONObject data = getData();
		if(data != null) {
			// Here "openid" is read as a nested object; a plain string under that key gives null.
			JSONObject openIdData = data.optJSONObject(_THIRD_PARTY_RELATED_LOGIN_DATA_);
			if(openIdData != null) {
				LoginData loginData = new LoginData();//构建LoginData对象
				loginData.parseData(openIdData);
				return loginData;
			}
		}
		return null;
	}


    /**
     * 获取服务端返回的已经绑定的R2账号
     */
    public String getBoundR2Account(){
        JSONObject jsonObject = getData();
        if(jsonObject != null){
            return jsonObject.optString(_BOUND_R2_ACCOUNT_,"");
        }

        return "";
    }

    /**
     * 登陆的用户是否已经有了绑定的R2账号
     * @return
     */
    public boolean isBoundToR2Account(){
        // Depends only on data.boundR2Account; there is no top-level fallback as with uid and
        // token.
        if(!TextUtils.isEmpty(getBoundR2Account())){
            return true;
        }
        return false;
    }

    //获取AF渠道数据
    public String getAppsFlyerSourceInfo() {
        JSONObject jobj = getData();
        if (jobj != null){
            return jobj.optString(_AF_AD_SOURCE_INFO_, "");
        }

        return "";
    }

    /**
     * Left empty because the getters read lazily from getData and rawJsonData on each call.
     */
    @Override
    public void parseData(JSONObject jobj) {

    }

}
