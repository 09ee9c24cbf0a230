// Stand-in for Crashlytics (com.crashlytics.android): this host has no crash reporting service.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * The crash reporting kit; it reports nothing.
 */
public class Crashlytics extends Kit {
}
