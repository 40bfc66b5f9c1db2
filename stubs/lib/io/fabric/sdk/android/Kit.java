// Stand-in for io.fabric.sdk.android (Fabric SDK, not served): the base type of the kits passed to
// Fabric.with. No crash reporting happens here.
package io.fabric.sdk.android;

/**
 * A component started by Fabric.with.
 */
public abstract class Kit {
}
