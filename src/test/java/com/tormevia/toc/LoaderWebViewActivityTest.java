/*
 * Checks one launch end to end. The loader page is the last loaded URL, and the resource and UI
 * clients sit where the shadow WebView keeps its WebViewClient and WebChromeClient. Both bridges
 * are registered, the drawing layer starts hidden, and the binding made in onCreate is undone by
 * onDestroy.
 */
package com.tormevia.toc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Binder;
import android.view.View;

import com.tormevia.toc.activities.LoaderWebViewActivity;
import com.tormevia.toc.jsAdapters.HarnessAndroidJsAdapter;
import com.tormevia.toc.jsAdapters.WebAppLoaderAndroidJsAdapter;
import com.tormevia.toc.xwalk.HarnessWebViewResourceClient;
import com.tormevia.toc.xwalk.HarnessWebViewUIClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LoaderWebViewActivityTest {

    @Test
    public void launchLoadsLoaderPageWithBridgesAndHiddenLayerAndBindsCoreApp() {
        // Any Binder will do, since it is only wrapped in a Messenger and nothing is sent in this
        // test.
        ActivityController<LoaderWebViewActivity> controller = Launch.controller(new Binder());
        LoaderWebViewActivity activity = controller.get();
        ShadowWebView web = Launch.web(activity);

        assertEquals(LoaderWebViewActivity.LOADER_PAGE_URL, web.getLastLoadedUrl());
        assertTrue(web.getWebViewClient() instanceof HarnessWebViewResourceClient);
        assertTrue(web.getWebChromeClient() instanceof HarnessWebViewUIClient);
        assertNotNull(Launch.bridge(activity, WebAppLoaderAndroidJsAdapter.class));
        assertNotNull(Launch.bridge(activity, HarnessAndroidJsAdapter.class));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.view_draw_capture).getVisibility());

        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals(1, application.getBoundServiceConnections().size());
        // destroy runs onDestroy, which unbinds because bindService returned true at launch.
        controller.destroy();
        assertEquals(1, application.getUnboundServiceConnections().size());
    }
}
