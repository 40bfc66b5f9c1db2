// Stand-in for com.facebook.FacebookException of the Facebook Android SDK.
package com.facebook;

/**
 * Error of a Facebook operation. The stand-in never raises one.
 */
public class FacebookException extends RuntimeException {
}
