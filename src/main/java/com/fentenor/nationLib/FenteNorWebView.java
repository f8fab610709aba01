package com.fentenor.nationLib;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Off-screen WebView that runs an ad's pixel HTML. Redirects the pixel makes stay in this view
 * instead of opening a browser.
 */
public class FenteNorWebView extends WebView {

    public FenteNorWebView(Context context) {
        super(context);
        setWebViewClient(new WebViewClient());
    }
}
