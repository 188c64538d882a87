// Stand-in for the APICloud engine's UZModule: the base of a module that a page's JavaScript calls.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.content.Intent;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {

    private final UZWebView webView;

    public UZModule(UZWebView webView) {
        this.webView = webView;
    }

    public Context context() {
        return webView.getContext();
    }

    public void startActivity(Intent intent) {
        context().startActivity(intent);
    }
}
