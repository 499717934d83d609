/*
 * Builds a launched LoaderWebViewActivity for the tests and reaches into its web view. controller
 * registers the optional binder under the core service's component, runs the full setup lifecycle
 * and drains the main looper. web and bridge read the shadow of the XWalkView, which they cast to
 * WebView.
 */
package com.tormevia.toc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.IBinder;
import android.os.Looper;
import android.webkit.WebView;

import com.tormevia.toc.activities.LoaderWebViewActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** Starts the app as its launcher does, with the given binder standing for the core app's service. */
final class Launch {

    static ActivityController<LoaderWebViewActivity> controller(IBinder coreService) {
        if (coreService != null) {
            // This must run before setup, since onCreate calls bindService.
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName(LoaderWebViewActivity.CORE_APP_PACKAGE, LoaderWebViewActivity.CORE_APP_SERVICE),
                    coreService);
        }
        ActivityController<LoaderWebViewActivity> controller = Robolectric.buildActivity(LoaderWebViewActivity.class).setup();
        // Runs what launch left queued on the main thread, so posted callbacks have run before a
        // test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static LoaderWebViewActivity activity(IBinder coreService) {
        return controller(coreService).get();
    }

    static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.xwalk_web_view));
    }

    /** The bridge the activity added to its web view under the class's name. */
    static <T> T bridge(Activity activity, Class<T> type) {
        // Gives null when no bridge has that name, because type.cast lets null through.
        return type.cast(web(activity).getJavascriptInterface(type.getSimpleName()));
    }
}
