/*
 * Handles two messages that set up and fill the owner's WebView. Message 0 builds a WebView with
 * JavaScript enabled from the Context in message.obj and stores it in owner.b. Message 1 loads
 * owner.h into that view as HTML. Message 1 needs an earlier message 0, since it calls owner.b.
 */
package com.fyber.ads.interstitials.exchange;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.fyber.utils.StringUtils;

final class b implements Handler.Callback {
    final a owner;

    b(a owner) {
        this.owner = owner;
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch (message.what) {
            case 0:
                Context context = (Context) message.obj;
                this.owner.b = new WebView(context);
                a.setContext(this.owner, context);
                this.owner.b.getSettings().setJavaScriptEnabled(true);
                this.owner.b.setWebViewClient(a.getWebViewClient(this.owner));
                this.owner.b.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                break;
            case 1:
                if (StringUtils.notNullNorEmpty(this.owner.h)) {
                    this.owner.b.loadDataWithBaseURL(null, this.owner.h, null, "UTF-8", null);
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
}
