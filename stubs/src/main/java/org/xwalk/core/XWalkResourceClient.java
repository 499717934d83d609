/*
 * Stand-in for Crosswalk's org.xwalk.core.XWalkResourceClient: a WebViewClient that hands each
 * load request to shouldInterceptLoadRequest.
 */
package org.xwalk.core;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Extends Android's WebViewClient here, unlike Crosswalk, whose XWalkResourceClient is not a
 * WebViewClient.
 */
public class XWalkResourceClient extends WebViewClient {

    private final XWalkView view;

    public XWalkResourceClient(XWalkView view) {
        this.view = view;
    }

    /** Returns the response to use for the url, or null to load it normally. */
    public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
        return null;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        return shouldInterceptLoadRequest(view, url);
    }
}
