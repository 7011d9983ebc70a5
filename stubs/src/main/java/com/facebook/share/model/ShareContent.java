// Stand-in for the Facebook Android SDK's ShareContent: not the real SDK.
package com.facebook.share.model;

public abstract class ShareContent {

    /** What the stand-in share dialog shows and posts. */
    public abstract String describe();
}
