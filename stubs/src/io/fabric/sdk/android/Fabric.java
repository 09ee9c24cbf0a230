// Stand-in for Fabric (io.fabric.sdk.android): this host has no crash reporting service.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Starting the kits does nothing more: nothing is reported anywhere.
 */
public final class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
