/*
 * Lets a type fill itself from JSON, write itself back, and name its key.
 */
package com.evrania.sdk.json;

import org.json.JSONObject;

public interface IJsonParsable {

    String getMyJsonName();

    void parseJson(JSONObject jsonObject);

    JSONObject buildJson();
}
