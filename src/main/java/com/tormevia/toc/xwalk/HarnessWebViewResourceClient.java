package com.tormevia.toc.xwalk;

import android.webkit.WebResourceResponse;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

/**
 *         The HarnessWebViewResourceClient is the XWalkResourceClient used
 *         for the app's XWalkViews.
 * 
 */
public class HarnessWebViewResourceClient extends XWalkResourceClient {

	/**
	 * Only binds the client to the view. Every callback except load interception keeps the base
	 * behaviour.
	 */
	public HarnessWebViewResourceClient(XWalkView view) {
		super(view);
	}

	/**
	 * Intercepts no request; returning null lets the view load it normally.
	 */
	@Override
	public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
		return null;
	}

}
