/*
 * Keeps one static SparseArray of WebViews keyed by int, handed out by reference so every caller
 * shares it.
 */
package com.velvarix.MultitaskingSplitScreen.presenter.utils;

import android.util.SparseArray;
import android.webkit.WebView;

public class PresentationUtils {

    private static SparseArray<WebView> webViewList = new SparseArray<>();

    public static SparseArray<WebView> getWebViewList() {
        return webViewList;
    }
}
