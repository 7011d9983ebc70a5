package com.evrania.sdk.facebook.entity;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Built from one /me/friends data object. Missing strings become "". The picture is
 * "picture.data.url" when the response holds one, else the user's Graph picture path, as in
 * FbLoginResult.
 */
public class FbFriendInGame extends FbFriend {

    public FbFriendInGame(JSONObject friendJSON) {
        super(friendJSON.optString("id", ""), friendJSON.optString("name", ""), image(friendJSON));
    }

    private static String image(JSONObject friendJSON) {
        String userId = friendJSON.optString("id", "");
        JSONObject picture = friendJSON.optJSONObject("picture");
        JSONObject pictureData = picture == null ? null : picture.optJSONObject("data");
        String image = pictureData == null ? "" : pictureData.optString("url", "");
        if (TextUtils.isEmpty(image) && !TextUtils.isEmpty(userId)) {
            image = "https://graph.facebook.com/" + userId + "/picture";
        }
        return image;
    }
}
