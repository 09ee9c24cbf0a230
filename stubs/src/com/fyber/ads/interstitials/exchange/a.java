// Stand-in for the Fyber SDK's exchange-interstitial holder (com.fyber.ads.interstitials.exchange.a),
// with only the members that b.java in this package uses: the web view it
// builds, the HTML it loads, and the two accessors it calls.
package com.fyber.ads.interstitials.exchange;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class a {

    WebView b;
    String h;
    Context c;
    final WebViewClient webViewClient = new WebViewClient();

    /** Keeps the context the web view was built for. */
    static void setContext(a owner, Context context) {
        owner.c = context;
    }

    static WebViewClient getWebViewClient(a owner) {
        return owner.webViewClient;
    }
}
