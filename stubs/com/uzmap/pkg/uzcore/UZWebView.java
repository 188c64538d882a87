// Stand-in for the APICloud engine's UZWebView: the page a module belongs to.
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZWebView {

    private final Context context;

    public UZWebView(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
