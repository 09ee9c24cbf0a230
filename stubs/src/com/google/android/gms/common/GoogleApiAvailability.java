// Stand-in for Google Play services' GoogleApiAvailability (com.google.android.gms.common): the
// services of this host are the stand-ins in stubs/, which are always there.
package com.google.android.gms.common;

import android.content.Context;

/**
 * The stand-in services are always available, so no error comes up for a user to resolve.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public boolean isUserResolvableError(int errorCode) {
        return false;
    }
}
