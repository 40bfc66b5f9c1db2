// Stand-in for com.facebook.CallbackManager of the Facebook Android SDK (login). Only the members
// the app calls. The stand-in starts no login screen, so there is never an activity result for it.
package com.facebook;

import android.content.Intent;

/**
 * Routes activity results to the callbacks registered through LoginManager.
 */
public interface CallbackManager {

    /**
     * Returns true when the result belonged to a Facebook screen. The stand-in opens none, so it
     * always returns false.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
