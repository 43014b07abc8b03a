package com.velvarix.MultitaskingSplitScreen.presenter.utils;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links loading in the tab's own WebView instead of handing them to a browser app.
 */
public class WebViewAppClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return false;
    }
}
