/*
 * Exercises the page-facing bridge against Robolectric fakes. A main-looper Messenger records what
 * the bound service would receive, the shadow package manager supplies installed packages and
 * installer names, and the shadow activity captures started intents. Layer visibility and margins
 * are read straight from the inflated views.
 */
package com.tormevia.toc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;

import com.tormevia.toc.activities.LoaderWebViewActivity;
import com.tormevia.toc.jsAdapters.HarnessAndroidJsAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HarnessAndroidJsAdapterTest {

    /** What the core app's service received: "what" and the Bundle of each message. */
    private final List<String> received = new ArrayList<>();
    private LoaderWebViewActivity activity;
    private HarnessAndroidJsAdapter harness;

    @Before
    public void setUp() {
        Messenger coreService = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.what + " " + msg.getData());
            }
        });
        // Launch registers this Messenger's binder for the core component, so onServiceConnected
        // wraps it and the adapter's sends land in handleMessage above.
        activity = Launch.activity(coreService.getBinder());
        harness = Launch.bridge(activity, HarnessAndroidJsAdapter.class);
    }

    @Test
    public void classroomCommandsReachTheCoreAppService() {
        harness.blankAll();
        harness.unBlankAll();
        harness.lockAll();
        harness.unLockAll();
        harness.saveJsonForUser("ana");
        harness.lockToApp("com.maths", "Maths", "market://maths", "net7");
        harness.unlockFromSingleApp("student9");
        harness.downLoadApp("market://art", "Art");
        // Handling is queued on the main looper, so idling it delivers all eight messages in order
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idle();

        // Each command has its own what value, 1 to 8 in call order. getData yields an empty
        // Bundle for commands sent without data, printed as Bundle[{}].
        assertEquals(Arrays.asList("1 Bundle[{}]", "2 Bundle[{}]", "3 Bundle[{}]", "4 Bundle[{}]", "5 Bundle[{USER_NAME=ana}]",
                "6 Bundle[{APP_URI=market://maths, NETWORK_ID=net7, APP_DISPLAY_NAME=Maths, APP_NAME=com.maths}]",
                "7 Bundle[{NETWORK_ID=student9}]", "8 Bundle[{APP_URI=market://art, APP_DISPLAY_NAME=Art}]"), received);
    }

    @Test
    public void installedAppDetailsAndInstaller() {
        // Without the other app's package installed, the adapter returns this error string instead
        // of JSON.
        assertEquals("Error :: One of the packages is Not installed", harness.getInstalledAppDetails());

        PackageInfo core = new PackageInfo();
        core.packageName = LoaderWebViewActivity.CORE_APP_PACKAGE;
        core.versionName = "5.2";
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.installPackage(core);
        String details = harness.getInstalledAppDetails();
        assertTrue(details, details.contains("\"appName\": \"Unio Android\", \"version\": \"1.0\""));
        assertTrue(details, details.contains("\"appName\": \"Unio Core\", \"version\": \"5.2\""));

        assertFalse(harness.isAppInstalledFromPlayStore(LoaderWebViewActivity.CORE_APP_PACKAGE));
        // com.android.vending is the Play Store's installer package name. The check passes only
        // once it is recorded, and an uninstalled package gives false instead of an exception.
        activity.getPackageManager().setInstallerPackageName(LoaderWebViewActivity.CORE_APP_PACKAGE, "com.android.vending");
        assertTrue(harness.isAppInstalledFromPlayStore(LoaderWebViewActivity.CORE_APP_PACKAGE));
        assertFalse(harness.isAppInstalledFromPlayStore("com.not.installed"));
    }

    @Test
    public void openChromeStartsViewIntent() {
        harness.openChrome("https://school.example/lesson");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://school.example/lesson"), started.getData());
    }

    @Test
    public void drawCaptureLayerShowsAndHides() {
        View layer = activity.findViewById(R.id.view_draw_capture);
        harness.showHideDrawCaptureLayer("true");
        assertEquals(View.VISIBLE, layer.getVisibility());
        harness.showHideDrawCaptureLayer("false");
        // Hiding uses INVISIBLE, not GONE, so the layer keeps its place in the layout.
        assertEquals(View.INVISIBLE, layer.getVisibility());
    }

    @Test
    public void viewportSetsLayerMarginsOnlyWhenChanged() {
        View web = activity.findViewById(R.id.xwalk_web_view);
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) activity.findViewById(R.id.view_draw_capture).getLayoutParams();
        // Without this guard, a zero-size view would make every expected margin 0 and the checks
        // would prove nothing.
        assertTrue(web.getWidth() > 0 && web.getHeight() > 0);

        harness.setUnioWebAppViewport(1400, 900);
        // 70 and 45 web app units go through the activity's mapping. A 1400 wide viewport over a
        // 1400 px view gives a 70 px left margin; over a 700 px view it gives 35.
        assertEquals((int) (70f * web.getWidth() / 1400), margins.leftMargin);
        assertEquals((int) (45f * web.getHeight() / 900), margins.topMargin);
        assertEquals(margins.leftMargin, margins.rightMargin);

        // Resetting the margins by hand and repeating the same viewport shows they are set only
        // when setUnioWebAppViewport reports a change.
        margins.setMargins(0, 0, 0, 0);
        harness.setUnioWebAppViewport(1400, 900);
        assertEquals(0, margins.leftMargin);

        harness.setUnioWebAppViewport(700, 450);
        assertEquals((int) (70f * web.getWidth() / 700), margins.leftMargin);
        assertEquals((int) (45f * web.getHeight() / 450), margins.topMargin);
    }
}
