/*
 * Holds one Google Play purchase result in two forms: request parameters posted to the pay-result
 * URL, and ContentValues for a row in PayResultDbHelper's table. buildPayResultFromCursor rebuilds
 * an instance from a stored row, so a saved result can be posted again later. The table keeps
 * product id, game id and Play order id, but the request does not send them.
 */
package com.evrania.sdk.google.iab.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evrania.sdk.config.R2PayRequestURL;
import com.evrania.sdk.entity.RequestParamsMap;
import com.evrania.sdk.google.iab.PayResultDbHelper;

/**
 * The result of a Google Play purchase, sent to the SDK server and kept in PayResultDbHelper's table
 * until the server has it. missed is "n" for a live purchase, "y" for one recovered later.
 */
public class R2PayResult extends BaseRequest {
    /**
     * Form field names the server reads. The table stores the same values under
     * PayResultDbHelper's column constants instead.
     */
    private static final String _CNO = "cno";
    private static final String _ORDER_JSON = "order_json";
    private static final String _SIGNATURE = "signature";
    private static final String _USERID = "userid";
    private static final String _ADREF = "adref";
    private static final String _MISSED = "missed";

    private String productId;
    private String userId;
    private String gameId;
    private String cno;
    private String iabOrderId;
    private String originalJson;
    private String signature;
    private String adref;
    private String missed;

    public R2PayResult(Context context, String productId, String userId, String gameId, String cno,
                       String iabOrderId, String originalJson, String signature, String adref, String missed) {
        super(context);
        this.productId = productId;
        this.userId = userId;
        this.gameId = gameId;
        this.cno = cno;
        this.iabOrderId = iabOrderId;
        this.originalJson = originalJson;
        this.signature = signature;
        this.adref = adref;
        this.missed = missed;
    }

    public String getProductId() {
        return productId;
    }

    public String getCno() {
        return cno;
    }

    public String getIabOrderId() {
        return iabOrderId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    protected RequestParamsMap buildRequestParams() {
        // Starts from BaseRequest's map so the common parameters are kept, then adds six fields to
        // it. productId, gameId and iabOrderId are not added here.
        RequestParamsMap params = super.buildRequestParams();
        params.put(_CNO, cno);
        params.put(_ORDER_JSON, originalJson);
        params.put(_SIGNATURE, signature);
        params.put(_USERID, userId);
        params.put(_ADREF, adref);
        params.put(_MISSED, missed);
        return params;
    }

    @Override
    public String getUrl() {
        // This is "" when no server URL is configured, because R2RequestURL.url returns an empty
        // string without a base.
        return R2PayRequestURL.getGooglePlayPayResultUrl(ctx);
    }

    /**
     * Each of the nine fields goes to its own column, so a row read back by
     * buildPayResultFromCursor restores every field except the Context.
     */
    public ContentValues toContenValues() {
        ContentValues values = new ContentValues();
        values.put(PayResultDbHelper.IAB_ORDER_ID, iabOrderId);
        values.put(PayResultDbHelper.IAB_PRODUCT_ID, productId);
        values.put(PayResultDbHelper.IAB_USER_ID, userId);
        values.put(PayResultDbHelper.IAB_ORIGINAL_JSON, originalJson);
        values.put(PayResultDbHelper.IAB_SIGNATURE, signature);
        values.put(PayResultDbHelper.IAB_GAME_ID, gameId);
        values.put(PayResultDbHelper.IAB_CNO, cno);
        values.put(PayResultDbHelper.IAB_ADREF, adref);
        values.put(PayResultDbHelper.IAB_MISSED, missed);
        return values;
    }

    /**
     * Reads the cursor's current row; null when it cannot be read.
     */
    public static R2PayResult buildPayResultFromCursor(Context context, Cursor cursor) {
        try {
            // Columns are passed in constructor order: product, user, game, cno, order id, JSON,
            // signature, adref, missed. Reading them in any other order would swap fields without
            // any error.
            return new R2PayResult(context,
                    column(cursor, PayResultDbHelper.IAB_PRODUCT_ID),
                    column(cursor, PayResultDbHelper.IAB_USER_ID),
                    column(cursor, PayResultDbHelper.IAB_GAME_ID),
                    column(cursor, PayResultDbHelper.IAB_CNO),
                    column(cursor, PayResultDbHelper.IAB_ORDER_ID),
                    column(cursor, PayResultDbHelper.IAB_ORIGINAL_JSON),
                    column(cursor, PayResultDbHelper.IAB_SIGNATURE),
                    column(cursor, PayResultDbHelper.IAB_ADREF),
                    column(cursor, PayResultDbHelper.IAB_MISSED));
        } catch (Exception e) {
            // Any failure while reading the row, such as a cursor not on a valid row, is printed
            // and turned into null. Callers must skip a null result.
            e.printStackTrace();
            return null;
        }
    }

    private static String column(Cursor cursor, String name) {
        // A column absent from the cursor's projection gives index -1 and reads as "". A present
        // column holding SQL NULL gives null from getString.
        int index = cursor.getColumnIndex(name);
        return index < 0 ? "" : cursor.getString(index);
    }
}
