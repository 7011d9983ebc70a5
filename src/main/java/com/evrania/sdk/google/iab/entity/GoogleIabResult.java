package com.evrania.sdk.google.iab.entity;

/**
 * A completed Google Play purchase as the game gets it; GoogleIabAct fills the fields.
 */
public class GoogleIabResult {
    public int mResponse;
    public String mMessage;
    public String mItemType;
    public String mOrderId;
    public String mPackageName;
    public String mSku;
    public long mPurchaseTime;
    public String mDeveloperPayload;
    public String mToken;
    public String mOriginalJson;
    public String mSignature;
    public int mPurchaseState;

    public String getSignature() {
        return mSignature;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }
}
