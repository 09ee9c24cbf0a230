// Stand-in for Fabric's Kit (io.fabric.sdk.android).
package io.fabric.sdk.android;

/**
 * A service that Fabric starts.
 */
public abstract class Kit {
}
