// Stand-in for the Adjust Android SDK's LogLevel (com.adjust.sdk): the level R2AJ sets.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE
}
