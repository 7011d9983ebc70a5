// Stand-in for the Facebook Android SDK's LikeContent: not the real SDK.
package com.facebook.share.internal;

/**
 * Not Parcelable here, unlike the SDK's LikeContent.
 */
public final class LikeContent {

    private final String objectId;
    private final String objectType;

    private LikeContent(String objectId, String objectType) {
        this.objectId = objectId;
        this.objectType = objectType;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getObjectType() {
        return objectType;
    }

    public static class Builder {
        private String objectId;
        private String objectType;

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public Builder setObjectType(String objectType) {
            this.objectType = objectType;
            return this;
        }

        public LikeContent build() {
            return new LikeContent(objectId, objectType);
        }
    }
}
