// Stand-in for com.crashlytics.android:crashlytics (not served): a no-op crash reporting kit. The
// user details the app sets (AppConfig.setUser) are only kept in memory.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Crash reporting kit passed to Fabric.with. Nothing is reported.
 */
public class Crashlytics extends Kit {

    private static String userIdentifier;
    private static String userEmail;
    private static String userName;

    public Crashlytics() {
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }

    public static void setUserName(String name) {
        userName = name;
    }
}
