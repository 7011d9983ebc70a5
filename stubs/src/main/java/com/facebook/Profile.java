// Stand-in for the Facebook Android SDK's Profile: not the real SDK. Set with the token by the
// stand-in LoginManager.
package com.facebook;

public final class Profile {

    private static volatile Profile current;

    private final String name;

    public Profile(String name) {
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getName() {
        return name;
    }
}
