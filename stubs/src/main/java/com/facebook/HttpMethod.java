// Stand-in for the Facebook Android SDK's HttpMethod: not the real SDK.
package com.facebook;

public enum HttpMethod {
    GET, DELETE
}
