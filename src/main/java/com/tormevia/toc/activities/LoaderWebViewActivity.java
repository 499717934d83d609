/*
 * Hosts the app in one screen. onCreate wires the web view's clients and two JavaScript bridges,
 * gives the drawing layer this activity, binds to the other app's service and only then loads the
 * loader page. The service's Messenger reaches HarnessAndroidJsAdapter through
 * coreServiceConnection, and onDestroy unbinds it. Bridges and the layer call the public methods,
 * which queue page work on the UI thread or map web app coordinates to pixels from the stored
 * viewport.
 */
package com.tormevia.toc.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import com.tormevia.toc.R;
import com.tormevia.toc.jsAdapters.HarnessAndroidJsAdapter;
import com.tormevia.toc.jsAdapters.WebAppLoaderAndroidJsAdapter;
import com.tormevia.toc.views.DrawCaptureView;
import com.tormevia.toc.xwalk.HarnessWebViewResourceClient;
import com.tormevia.toc.xwalk.HarnessWebViewUIClient;

import org.xwalk.core.XWalkView;

/**
 * Launcher activity: hosts the loader page and the downloaded web app in an XWalkView, with the
 * DrawCaptureView layer above it, and binds to the core app's service for classroom commands.
 */
public class LoaderWebViewActivity extends Activity {

    private static final String TAG = "LoaderWebViewActivity";

    public static final String LOADER_PAGE_URL = "file:///android_asset/loader.html";
    public static final String CORE_APP_PACKAGE = "com.tormevia.harnessapplock.app";
    public static final String CORE_APP_SERVICE = "com.tormevia.harnessapplock.app.HarnessService";

    private XWalkView xWalkWebView;
    private HarnessAndroidJsAdapter harnessAndroidJsAdapter;
    /**
     * Holds bindService's result so that onDestroy unbinds only a connection that was bound;
     * calling unbindService on an unregistered connection throws IllegalArgumentException.
     */
    private boolean isCoreServiceBound;

    /** The web app's viewport, in web app coordinates. */
    private float unioWebAppViewportWidth;
    /**
     * Both fields start at 0 until the first setUnioWebAppViewport call, so the mapping methods
     * divide by zero before then and give an infinite or NaN float instead of throwing.
     */
    private float unioWebAppViewportHeight;

    private final ServiceConnection coreServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "Core service connected");
            // Runs on the main thread after binding. harnessAndroidJsAdapter is already set
            // because onCreate builds it before calling bindService.
            harnessAndroidJsAdapter.injectService(new Messenger(service));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "Core service disconnected");
            harnessAndroidJsAdapter.injectService(null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loader_web_view);

        xWalkWebView = (XWalkView) findViewById(R.id.xwalk_web_view);
        // The clients and bridges are installed before the load at the end of onCreate, so the
        // loader page's first load already goes through them.
        xWalkWebView.setResourceClient(new HarnessWebViewResourceClient(xWalkWebView));
        xWalkWebView.setUIClient(new HarnessWebViewUIClient(xWalkWebView));

        harnessAndroidJsAdapter = new HarnessAndroidJsAdapter(this);
        // The second argument is the global name the page's JavaScript uses. Launch.bridge finds
        // bridges by their class's simple name, so this name must keep matching the class.
        xWalkWebView.addJavascriptInterface(new WebAppLoaderAndroidJsAdapter(this), "WebAppLoaderAndroidJsAdapter");
        xWalkWebView.addJavascriptInterface(harnessAndroidJsAdapter, "HarnessAndroidJsAdapter");

        ((DrawCaptureView) findViewById(R.id.view_draw_capture)).setParentActivity(this);

        Intent coreService = new Intent().setComponent(new ComponentName(CORE_APP_PACKAGE, CORE_APP_SERVICE));
        isCoreServiceBound = bindService(coreService, coreServiceConnection, Context.BIND_AUTO_CREATE);
        Log.d(TAG, "Binding to core service " + isCoreServiceBound);

        xWalkWebView.load(LOADER_PAGE_URL, null);
    }

    @Override
    protected void onDestroy() {
        if (isCoreServiceBound) {
            unbindService(coreServiceConnection);
            isCoreServiceBound = false;
        }
        super.onDestroy();
    }

    /**
     * Runs the script in the web view, on the UI thread.
     */
    public void executeJavascript(final String script) {
        // Bridge methods are called from the page off the UI thread. runOnUiThread posts the call
        // to the UI thread, or runs it at once when already there; that is why tests that dispatch
        // touches on the main thread see the script immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                xWalkWebView.evaluateJavascript(script, null);
            }
        });
    }

    /**
     * Loads the loader page again, on the UI thread.
     */
    public void redirectToLoaderPage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                xWalkWebView.load(LOADER_PAGE_URL, null);
            }
        });
    }

    /**
     * Keeps the web app's viewport.
     *
     * @return true when it differs from the one kept before.
     */
    public boolean setUnioWebAppViewport(float viewportWidth, float viewportHeight) {
        // This is an exact float comparison. The adapter tests call 1400x900 (true), then 1400x900
        // again (false, nothing stored), then 700x450 (true). A first call with 0x0 returns false,
        // since both fields start at 0.
        if (viewportWidth == unioWebAppViewportWidth && viewportHeight == unioWebAppViewportHeight) {
            return false;
        }
        unioWebAppViewportWidth = viewportWidth;
        unioWebAppViewportHeight = viewportHeight;
        return true;
    }

    /**
     * Maps an x in web app coordinates to the web view's pixels.
     */
    public float getXForAndroidView(float x) {
        // Multiplies before dividing, in float. With a 1080 px wide view and a 1400 wide viewport,
        // x 70 gives 70 * 1080 / 1400 = 54 px.
        return x * xWalkWebView.getWidth() / unioWebAppViewportWidth;
    }

    /**
     * Maps a y in web app coordinates to the web view's pixels.
     */
    public float getYForAndroidView(float y) {
        return y * xWalkWebView.getHeight() / unioWebAppViewportHeight;
    }

    /**
     * Hands a pen stroke's direction (DrawCaptureView.TOUCH_START and the like) and point to the
     * web app.
     */
    public void relayCapturedPoints(int direction, DrawCaptureView.Point point) {
        // Numbers concatenate in Java's decimal form, so direction 1 at (10, 200) becomes
        // relayCapturedPoints(1, 10.0, 200.0). In DrawCaptureViewTest, 1 is a down, 2 a move, 3 an
        // up and 4 a takeover by another pointer.
        executeJavascript("NativePlatformAdapter.relayCapturedPoints(" + direction + ", " + point.x + ", " + point.y + ");");
    }
}
