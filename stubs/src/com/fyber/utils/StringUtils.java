// Stand-in for the Fyber SDK's StringUtils (com.fyber.utils), which
// com.fyber.ads.interstitials.exchange.b uses.
package com.fyber.utils;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean notNullNorEmpty(String string) {
        return string != null && string.length() > 0;
    }
}
