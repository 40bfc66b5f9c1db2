// Stand-in for com.facebook.AccessToken of the Facebook Android SDK. It only carries the token
// string that the app sends to its server.
package com.facebook;

/**
 * Access token of the Facebook account signed in on the device.
 */
public class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
