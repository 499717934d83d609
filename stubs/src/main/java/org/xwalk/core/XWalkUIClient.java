/*
 * Stand-in for Crosswalk's org.xwalk.core.XWalkUIClient: a WebChromeClient with the default UI
 * behaviour.
 */
package org.xwalk.core;

import android.webkit.WebChromeClient;

public class XWalkUIClient extends WebChromeClient {

    public XWalkUIClient(XWalkView view) {
    }
}
