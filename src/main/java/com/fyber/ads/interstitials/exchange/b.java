package com.fyber.ads.interstitials.exchange;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.fyber.utils.StringUtils;

final class b implements Handler.Callback {
    final a a_3;

    b(a owner) {
        this.a_3 = owner;
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch (message.what) {
            case 0:
                Context obj = (Context) message.obj;
                // The WebView is built from the Context carried in message.obj, on the thread that
                // handles this message.
                this.a_3.b = new WebView(obj);
                a.setContext(this.a_3, obj);
                this.a_3.b.getSettings().setJavaScriptEnabled(true);
                this.a_3.b.setWebViewClient(a.getWebViewClient(this.a_3));
                this.a_3.b.setScrollBarStyle(0);
                break;
            case 1:
                // Relies on b having been created by an earlier message 0; an empty or null h
                // loads nothing.
                if (StringUtils.notNullNorEmpty(this.a_3.h)) {
                    this.a_3.b.loadDataWithBaseURL(null, this.a_3.h, null, "UTF-8", null);
                    break;
                }
                break;
        }
        return false;
    }
}
