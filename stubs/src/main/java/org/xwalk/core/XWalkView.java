/*
 * Stand-in for Crosswalk's org.xwalk.core.XWalkView (Crosswalk is a web renderer that no registry
 * here serves). It is a plain android.webkit.WebView holding only the members the app calls, so
 * under Robolectric the loaded pages, evaluated scripts and added interfaces are recorded.
 */
package org.xwalk.core;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class XWalkView extends WebView {

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes the size and place the layout gives it, as a renderer's view does. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified spec gives 0, and an at-most or exact spec gives its full size, so an
        // at-most height of 500 measures 500 rather than the page's height.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return new PrivateAccess().super_setFrame(left, top, right, bottom);
    }

    /** Loads the url, or the given content under that url when content is not null. */
    public void load(String url, String content) {
        if (content == null) {
            loadUrl(url);
        } else {
            loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        }
    }

    public void setResourceClient(XWalkResourceClient client) {
        setWebViewClient(client);
    }

    public void setUIClient(XWalkUIClient client) {
        setWebChromeClient(client);
    }
}
