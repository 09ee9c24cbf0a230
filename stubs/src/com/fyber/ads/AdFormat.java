// Stand-in for the Fyber SDK's AdFormat (com.fyber.ads).
package com.fyber.ads;

/**
 * The kinds of ad the stand-in serves.
 */
public enum AdFormat {
    REWARDED_VIDEO
}
