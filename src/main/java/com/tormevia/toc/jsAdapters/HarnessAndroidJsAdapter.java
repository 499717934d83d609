/*
 * JavaScript bridge for the web page. Most calls wrap a message ID, sometimes with a Bundle of
 * strings, into a Message and send it one way through a Messenger to a service. Other calls read
 * package info, open a URL, report the screen size or adjust the draw capture layer. The Messenger
 * comes from the constructor or later from injectService; until then sendMessage sends nothing.
 * Each messaging method returns a fixed acknowledgment string, not a reply from the service.
 */
package com.tormevia.toc.jsAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.tormevia.toc.R;
import com.tormevia.toc.activities.LoaderWebViewActivity;
import com.tormevia.toc.views.DrawCaptureView;

import org.xwalk.core.JavascriptInterface;

/**
 * Android Javascript Bridge Added to Java Script Code
 */
public class HarnessAndroidJsAdapter {

    static final String TAG = "HarnessAndroidJsAdapter";

    // Message IDs
    static final int BLANK_ALL = 1;
    static final int UNBLANK_ALL =2;
    static final int LOCK_ALL = 3;
    static final int UNLOCK_ALL = 4;
    static final int GET_JSON_AND_SAVE = 5;
    static final int LOCK_TO_SINGLE_APP = 6;
    static final int UNLOCK_FROM_SINGLE_APP = 7;
    static final int DOWNLOAD_APP = 8;

    /**
     * Bundle keys shared with the receiving service. lockToApp, unlockFromSingleApp and
     * downLoadApp store their string arguments under these keys.
     */
    static final String USER_NAME = "USER_NAME";
    static final String APP_NAME = "APP_NAME";
    static final String APP_DISPLAY_NAME="APP_DISPLAY_NAME";
    static final String APP_URI = "APP_URI";
    static final String NETWORK_ID = "NETWORK_ID";

    /**
     * Null until supplied through the two-argument constructor or injectService. sendMessage
     * checks it on every call.
     */
    private Messenger mService = null;
    private Context mContext = null;

    public HarnessAndroidJsAdapter(Context context) {
        this.mContext = context;
    }

    public HarnessAndroidJsAdapter(Messenger service, Context context) {
        this.mService = service;
        this.mContext = context;
    }

    public void injectService(Messenger service) {
        this.mService = service;
    }

    @JavascriptInterface
    public String blankAll() {
        sendMessage(BLANK_ALL);
        Log.d(TAG, "BlankAll Student Screens");
        return "Overlay Shown";
    }

    @JavascriptInterface
    public String unBlankAll() {
        sendMessage(UNBLANK_ALL);
        Log.d(TAG, "UNBlankAll student Screens");
        return "Overlay hidden";
    }

    @JavascriptInterface
    public String lockAll() {
        sendMessage(LOCK_ALL);
        Log.d(TAG, "Lock All Student Screens");
        return "Transparent Overlay shown";
    }

    @JavascriptInterface
    public String unLockAll() {
        sendMessage(UNLOCK_ALL);
        Log.d(TAG, "Unlock all Student Screens !!");
        return "Transparent Overlay shown";
    }

    @JavascriptInterface
    public String saveJsonForUser(String userName) {
        Log.d(TAG, "Get Json And Save !! UserName ::" + userName);
        // The returned text is fixed and does not confirm that anything was saved, because the
        // send is one way.
        Bundle arg = new Bundle();
        arg.putString(USER_NAME, userName);
        sendMessage(GET_JSON_AND_SAVE, arg);
        Log.d(TAG, "Message sent with username ::" + userName);
        return "Json Saved";
    }

    /**
     * Used to check the version of the installed apps
     */
    @JavascriptInterface
    public String getInstalledAppDetails() {
        // Builds a JSON array by string concatenation. It has one entry for this app and, when the
        // is_mdm_required string resource equals "true" ignoring case, a second entry for
        // com.tormevia.harnessapplock.app. If either package is missing, NameNotFoundException is
        // thrown and the method returns an error string instead of JSON, so callers must check
        // before parsing.
        String res;
        try {
            PackageInfo tocPackage = mContext.getPackageManager().getPackageInfo("com.tormevia.toc", 0);
            if(mContext.getString(R.string.is_mdm_required).equalsIgnoreCase("true")) {
                PackageInfo coreApp = mContext.getPackageManager().getPackageInfo("com.tormevia.harnessapplock.app", 0);
                res = "[" +
                        "{" +
                            "\t\"appName\": \"Unio Android\", \"version\": \"" + tocPackage.versionName +"\", \"os\":\"android\""+
                        " }," +
                        "    { "+
                            "\"appName\": \"Unio Core\", \"version\": \"" + coreApp.versionName +"\" , \"os\":\"android\""+
                        "    }"+
                        "]";
            }
            else {
                res = "[" +
                        "{" +
                            "\t\"appName\": \"Unio Android\", \"version\": \"" + tocPackage.versionName +"\", \"os\":\"android\""+
                        " }]";
            }
            Log.d(TAG, res);
            return res;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "Error :: One of the packages is Not installed";
        }
    }

    /**
     * Checks whether the package was installed by the Play Store.
     */
    @JavascriptInterface
    public boolean isAppInstalledFromPlayStore(String packageName) {
        boolean res = false;
        PackageManager packageManager = mContext.getPackageManager();
        try {
            // getApplicationInfo throws NameNotFoundException for an uninstalled package, which
            // gives false. If the installer is null, the equals call on the constant also gives
            // false.
            String packageInstaller = packageManager.getInstallerPackageName(packageManager.getApplicationInfo(packageName, 0).packageName);
            if ("com.android.vending".equals(packageInstaller)) {
                res = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            res = false;
        }
        return res;
    }

    @JavascriptInterface
    public String openChrome(String url) {
        // No target package is set, so whichever app the system resolves for ACTION_VIEW opens the
        // URL.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mContext.startActivity(intent);
        return "opened";
    }

    @JavascriptInterface
    public String lockToApp(String appName, String appDisplayName, String appUri, String networkId) {
        Log.d(TAG, "Lock To App " + appName);
        Bundle arg = new Bundle();
        arg.putString(APP_NAME, appName);
        arg.putString(APP_DISPLAY_NAME, appDisplayName);
        arg.putString(APP_URI, appUri);
        arg.putString(NETWORK_ID,networkId);
        // All four strings travel in one Bundle, and the receiver reads them by the key constants
        // above.
        sendMessage(LOCK_TO_SINGLE_APP, arg);
        return "Lock "+ appName;
    }

    @JavascriptInterface
    public String unlockFromSingleApp(String consumerStudentId) {
        Bundle arg = new Bundle();
        // The student id travels under the NETWORK_ID key, the same key lockToApp uses for
        // networkId.
        arg.putString(NETWORK_ID,consumerStudentId);
        sendMessage(UNLOCK_FROM_SINGLE_APP, arg);
        return "UnLock from Single App";
    }

    @JavascriptInterface
    public String downLoadApp(String appUri, String appDisplayName) {
        Log.d(TAG, "Get app from Uri " + appUri);
        Bundle args = new Bundle();
        args.putString(APP_URI, appUri);
        args.putString(APP_DISPLAY_NAME, appDisplayName);
        sendMessage(DOWNLOAD_APP, args);
        return "Get App from ::" + appUri;
    }

    @JavascriptInterface
    public void showHideDrawCaptureLayer(final String toShow) {
        // Using variable as final.
        final Activity tocXWebViewActivity = (Activity) mContext;
        // Views must be changed on the UI thread, so the update is posted through runOnUiThread.
        tocXWebViewActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View viewDrawCapture = tocXWebViewActivity.findViewById(R.id.view_draw_capture);
                final int visibility;
                // Only "true", in any letter case, shows the layer. Any other value makes it
                // INVISIBLE, which keeps its layout space, unlike GONE.
                if (toShow.equalsIgnoreCase("true")) {
                    visibility = View.VISIBLE;
                } else {
                    visibility = View.INVISIBLE;
                }
                viewDrawCapture.setVisibility(visibility);
            }
        });
    }

    /**
     * Sets the ViewportDimensions in the LoaderWebViewActivity
     */
    @JavascriptInterface
    public void setUnioWebAppViewport(float viewportWidth, float viewportHeight) {
        Log.d(TAG, "Request to setViewportDimensions " + viewportWidth + " X " + viewportHeight);
        final LoaderWebViewActivity tocXWebViewActivity = (LoaderWebViewActivity) mContext;
        // The layer's margins are recomputed only when the activity's setUnioWebAppViewport
        // returns true.
        boolean isChanged = tocXWebViewActivity.setUnioWebAppViewport(viewportWidth, viewportHeight);
        if (isChanged) {
            // Run the code in Main thread.
            tocXWebViewActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DrawCaptureView viewDrawCapture = (DrawCaptureView) tocXWebViewActivity.findViewById(R.id.view_draw_capture);
                    // Margins can only be set through MarginLayoutParams; with any other params
                    // the update is skipped.
                    if(viewDrawCapture.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewDrawCapture.getLayoutParams();

                        // Set the borders based on viewport Dimensions.
                        // Fixed offsets given in web app coordinates
                        viewDrawCapture.setMarginLeft(tocXWebViewActivity.getXForAndroidView(70.0F));
                        viewDrawCapture.setMarginTop(tocXWebViewActivity.getYForAndroidView(45.0F));

                        // The left margin is reused as the right margin, so the layer is inset
                        // equally on both sides, and the bottom margin is zero. The int casts
                        // truncate the float margins.
                        params.setMargins((int) viewDrawCapture.getMarginLeft(),
                                (int) viewDrawCapture.getMarginTop(),
                                (int) viewDrawCapture.getMarginLeft(),
                                0);
                        // requestLayout makes the new margins take effect in the next layout pass.
                        viewDrawCapture.requestLayout();
                        Log.d(TAG, "ViewportDimensions changed effectively.");
                    }
                }
            });
        } else {
            Log.d(TAG, "No change in ViewportDimensions.");
        }
    }

    @JavascriptInterface
    public String getScreenCoords(){
        Display mdisp = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        Point mdispSize = new Point();
        // getSize fills the Point with the display size in pixels. Both values are quoted, so a
        // 1080 by 1920 screen gives {"maxX":"1080","maxY":"1920"}.
        mdisp.getSize(mdispSize);
        int maxX = mdispSize.x;
        int maxY = mdispSize.y;
        return "{\"maxX\":\"" + maxX + "\",\"maxY\":\"" + maxY + "\"}";
    }

    /**
     * The shorter overloads funnel into the three-argument form with a null handler, and the
     * one-argument form also passes a null Bundle.
     */
    private void sendMessage(int messageId, Bundle arg) {
        sendMessage(null, messageId, arg);
    }

    private void sendMessage(int messageId) {
        sendMessage(messageId, null);
    }

    private void sendMessage(Handler replyTo, int messageId, Bundle arg) {
        if (mService != null) {
            // The first argument of Message.obtain sets the message's target handler, which is
            // null from both overloads above. The ID goes in what, and arg1, arg2 and obj are left
            // unused.
            Message msg = Message.obtain(replyTo, messageId, 0, 0, null);
            if (arg != null) {
                msg.setData(arg);
            }
            try {
                // A RemoteException, such as from a service that has gone away, is only printed,
                // and the JavaScript caller still gets its acknowledgment string.
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

}
