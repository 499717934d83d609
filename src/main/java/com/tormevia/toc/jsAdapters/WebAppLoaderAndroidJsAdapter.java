/*
 * Bridge for the loader page. It keeps the host name, the installed web app version and a
 * change-URL flag as strings in the default SharedPreferences. Download requests go to an
 * EntryPointController, which reports back through JavaScript calls on the page. mContext must be
 * an Activity, and a LoaderWebViewActivity for the redirect methods.
 */
package com.tormevia.toc.jsAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;

import com.tormevia.toc.activities.LoaderWebViewActivity;
import com.tormevia.toc.controlllers.EntryPointController;

import org.xwalk.core.JavascriptInterface;

public class WebAppLoaderAndroidJsAdapter {
    public static final String TAG="WebAppLoadJsAdapter";

    final String SETTINGS_USER_SETHOSTNAME = "TOCUserSetHostName";
    final String SETTINGS_CLIENT_WEBAPPVERSION = "ClientWebAppVersion";

    Context mContext;
    EntryPointController entryPointController;
    SharedPreferences settings;

    public WebAppLoaderAndroidJsAdapter (Context context) {
        this.mContext = context;
        this.entryPointController = new EntryPointController(this.mContext);
        this.settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * apply writes to disk in the background but updates the in-memory preferences at once, so a
     * following getSetting already sees the new value.
     */
    public void setSetting(String key, String value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String getSetting(String key, String defaultValue) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        return settings.getString(key, defaultValue);
    }

    @JavascriptInterface
    public String getFilesDir() {
        return mContext.getFilesDir().getAbsolutePath();
    }

    @JavascriptInterface
    public void redirectToLoaderPage() {
        // The flag is stored before the redirect, so the reloaded loader page can read "true"
        // through doesUserWantToChangeSetting. redirectAndUpdateWebLayer stores "false" instead.
        userWantsToChangeSettings("true");
        ((LoaderWebViewActivity) mContext).redirectToLoaderPage();
    }

    @JavascriptInterface
    public void redirectAndUpdateWebLayer() {
        userWantsToChangeSettings("false");
        ((LoaderWebViewActivity) mContext).redirectToLoaderPage();
    }

    /**
     * Downloads the web app zip from the given host and extracts it.
     */
    @JavascriptInterface
    public void downLoadAndExtractZipFile(String hostName, String clientAppVersion) {
        Log.d(TAG, "hostName to download" + hostName);
        Log.d(TAG, "clientVersion to download" + clientAppVersion);
        // Returns at once, because the download and unzip run as AsyncTasks. The outcome reaches
        // the page as NativePlatformAdapter.onDownloadAndExtractComplete or as UI.showError.
        this.entryPointController.downLoadAndExtract(hostName, clientAppVersion);
    }

    @JavascriptInterface
    public String getCurrentInstalledVersion() {
        // Returns an empty string until setCurrentInstalledVersion has been called. The host name
        // and the change-URL flag use the same empty default.
        return getSetting(SETTINGS_CLIENT_WEBAPPVERSION, "");
    }

    @JavascriptInterface
    public void setCurrentInstalledVersion(String version) {
        setSetting(SETTINGS_CLIENT_WEBAPPVERSION, version);
    }

    @JavascriptInterface
    public void userWantsToChangeSettings(String doesUserWantToChangeSetting) {
        Log.d(TAG, "User Wants to change url " + doesUserWantToChangeSetting);
        setSetting("USER_WANTS_CHANGE_URL", doesUserWantToChangeSetting);
    }

    @JavascriptInterface
    public String doesUserWantToChangeSetting() {
        Log.d(TAG, "doesUserWantToChangeSetting" + getSetting("USER_WANTS_CHANGE_URL", ""));
        return getSetting("USER_WANTS_CHANGE_URL", "");
    }

    @JavascriptInterface
    public void setUserSetHostName(String hostName) {
        setSetting(SETTINGS_USER_SETHOSTNAME, hostName);
    }

    @JavascriptInterface
    public String getUserSetHostName() {
        return getSetting(SETTINGS_USER_SETHOSTNAME, "");
    }

    @JavascriptInterface
    public boolean isInternetAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network means there is no connection at all. isConnected only reports the
        // link state, not whether any host can be reached.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }

    @JavascriptInterface
    public String getScreenCoords(){
        // Reports the same quoted pixel size as HarnessAndroidJsAdapter.getScreenCoords.
        Display mdisp = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        Point mdispSize = new Point();
        mdisp.getSize(mdispSize);
        int maxX = mdispSize.x;
        int maxY = mdispSize.y;
        return "{\"maxX\":\"" + maxX + "\",\"maxY\":\"" + maxY + "\"}";
    }
}
