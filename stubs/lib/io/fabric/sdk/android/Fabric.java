// Stand-in for io.fabric.sdk.android (Fabric SDK, not served): Fabric.with as MainApplication calls
// it. No crash reporting service exists here; the kits are only kept.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

/**
 * Starts the given kits for the application. Reports go nowhere.
 */
public class Fabric {

    private static final String TAG = "Fabric";

    private static Fabric singleton;

    private final List<Kit> mKits;

    private Fabric(List<Kit> kits) {
        mKits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        singleton = new Fabric(Arrays.asList(kits));
        Log.d(TAG, "Started with " + kits.length + " kit(s), reports are not sent");
        return singleton;
    }
}
