// Stand-in for the Facebook Android SDK's LikeView: not the real SDK; only the object type the
// code names.
package com.facebook.share.widget;

public class LikeView {

    public enum ObjectType {
        PAGE("page");

        private final String text;

        ObjectType(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
