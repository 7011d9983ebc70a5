// Stand-in for the Facebook Android SDK's SharePhotoContent: not the real SDK.
package com.facebook.share.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * A null photo is added as is, whereas the SDK's builder skips null.
 */
public final class SharePhotoContent extends ShareContent {

    private final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) {
        this.photos = photos;
    }

    @Override
    public String describe() {
        StringBuilder text = new StringBuilder("Photos:");
        for (SharePhoto photo : photos) {
            Bitmap bitmap = photo.getBitmap();
            text.append(bitmap == null ? " none" : " " + bitmap.getWidth() + "x" + bitmap.getHeight());
        }
        return text.toString();
    }

    public static class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(new ArrayList<>(photos));
        }
    }
}
