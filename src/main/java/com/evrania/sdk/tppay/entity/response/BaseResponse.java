/*
 * Reads a JSON envelope of code, msg and data; code stays -1 and msg stays "Unknown Error" when
 * the text is invalid JSON or lacks those keys.
 */
package com.evrania.sdk.tppay.entity.response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseResponse {
    private static final String _CODE = "code";
    private static final String _MSG = "msg";
    private static final String _DATA = "data";

    private int code = -1;
    private String msg = "Unknown Error";
    private JSONObject dataJSON;

    public BaseResponse(String response) {
        try {
            JSONObject responseJSON = new JSONObject(response);

            code = responseJSON.optInt(_CODE, -1);
            msg = responseJSON.optString(_MSG, "Unknown Error");
            dataJSON = responseJSON.optJSONObject(_DATA);

            if (dataJSON != null) {
                parseData(dataJSON);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs inside this constructor, before subclass field initializers run, so a field set here
     * must have no initializer or it would be overwritten; it is skipped when data is missing or
     * is not an object.
     */
    protected abstract void parseData(JSONObject json);

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public JSONObject getData() {
        return dataJSON;
    }
}
