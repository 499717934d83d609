/*
 * Launches the activity with HarnessService's Messenger binder as the core service, then prints
 * the loaded page, the two bridges, the drawing layer's visibility and whether a connection is
 * bound. It asserts nothing, so it fails only when launch or a lookup throws.
 */
package com.tormevia.toc;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.tormevia.harnessapplock.app.HarnessService;
import com.tormevia.toc.activities.LoaderWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app with Robolectric as its host (the README's start command; not one of the tests):
 * registers the core-app stand-in for binding, launches LoaderWebViewActivity and prints what the
 * screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        // setupService creates the service and runs onCreate; the binder its onBind returns is
        // what the activity's connection receives.
        LoaderWebViewActivity activity = Launch.activity(Robolectric.setupService(HarnessService.class).onBind(null));

        ShadowWebView webView = Launch.web(activity);
        System.out.println("Activity:          " + activity.getLocalClassName() + " (resumed)");
        System.out.println("Page loaded:       " + webView.getLastLoadedUrl());
        for (String name : new String[] {"WebAppLoaderAndroidJsAdapter", "HarnessAndroidJsAdapter"}) {
            // An unregistered name makes getJavascriptInterface return null, which would throw a
            // NullPointerException here.
            System.out.println("JS interface:      " + name + " -> " + webView.getJavascriptInterface(name).getClass().getSimpleName());
        }
        boolean layerShown = activity.findViewById(R.id.view_draw_capture).getVisibility() == View.VISIBLE;
        System.out.println("Drawing layer:     " + (layerShown ? "visible" : "hidden"));
        boolean bound = !shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty();
        System.out.println("Core service:      " + (bound ? "bound to " + LoaderWebViewActivity.CORE_APP_SERVICE : "not bound"));
    }
}
