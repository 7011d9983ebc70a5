package com.evrania.sdk.facebook.entity;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Built from one /me/friends data object. Missing strings become "". The picture is
 * "picture.data.url" when the response holds one, else the user's Graph picture path, as in
 * FbLoginResult.
 */
public class FbFriendInGame {

    private String userId; // "id"
    private String name; // "name"
    private String image;

    public FbFriendInGame(JSONObject friendJSON) {
        this.userId = friendJSON.optString("id", "");
        this.name = friendJSON.optString("name", "");
        JSONObject picture = friendJSON.optJSONObject("picture");
        JSONObject pictureData = picture == null ? null : picture.optJSONObject("data");
        this.image = pictureData == null ? "" : pictureData.optString("url", "");
        if (TextUtils.isEmpty(this.image) && !TextUtils.isEmpty(this.userId)) {
            this.image = "https://graph.facebook.com/" + this.userId + "/picture";
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    @Override
    public String toString() {
        return "FbFriendInGame{userId='" + userId + "', name='" + name + "', image='" + image + "'}";
    }
}
