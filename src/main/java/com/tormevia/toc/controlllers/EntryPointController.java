/*
 * Chains the web app update: it downloads the zip from the given host, unzips the saved file, then
 * tells the page the new version through JavaScript. Each stage starts the next one from its
 * completion callback, so the steps always run in order. A failure at either stage ends the chain
 * with UI.showError. mContext must be a LoaderWebViewActivity, because every JavaScript call casts
 * it to that type.
 */
package com.tormevia.toc.controlllers;

import android.content.Context;
import android.util.Log;

import com.tormevia.toc.activities.LoaderWebViewActivity;
import com.tormevia.toc.asynTasks.DownLoadZipAsyncTask;
import com.tormevia.toc.asynTasks.UnzipAsyncTask;
import com.tormevia.toc.common.Callback;
import com.tormevia.toc.common.ProgressCallback;

import java.net.URL;

public class EntryPointController {

    private static String TAG = "EntryPointController";
    private URL ZIP_FILE_URL ;
    Context mContext;

    public EntryPointController(Context context) {
        mContext = context;
    }

    public void downLoadAndExtract(String hostName, final String clientAppVersion) {
        try {
            // The fixed path /apps/www_files.zip is appended to hostName, so hostName must include
            // a protocol. Otherwise new URL throws, the catch below only prints the exception, and
            // nothing is started.
            ZIP_FILE_URL = new URL(hostName + "/apps/" + "www_files.zip"	);
            Log.d(TAG, "zipFile url to download from :: "+ ZIP_FILE_URL );
            new DownLoadZipAsyncTask(this.mContext, new Callback() {
                @Override
                public void onComplete(Object res) {
                    Log.d(TAG, "OnComplete called");
                    Log.d(TAG, "Starting unzip of Downloaded file") ;
                    // Runs on the main thread from onPostExecute, after the file has been fully
                    // written and closed.
                    unZipDownloadedFile(clientAppVersion);
                }

                @Override
                public void onFailed(Object err) {
                    showError("Unable to Download File");
                }
            }, new ProgressCallback() {
                @Override
                public void onProgress(String progress) {
                    Log.d(TAG, "onProgress called " + progress);
                    // AsyncTask delivers progress on the main thread, so this JavaScript call is
                    // made there.
                    showProgressBar(progress);
                }
            }).execute(ZIP_FILE_URL);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void unZipDownloadedFile(final String clientAppVersion) {
        // Must match the name DownLoadZipAsyncTask passes to openFileOutput, which writes under
        // getFilesDir().
        String zipFileDownloadedPath = mContext.getFilesDir().getAbsolutePath() + "/Downloaded_Files.zip";
        UnzipAsyncTask unzipper = new UnzipAsyncTask(this.mContext, zipFileDownloadedPath, new Callback(){

            @Override
            public void onComplete(Object res) {
                Log.d(TAG, "OnComplete of UnZip Called");
                onDownloadAndExtractComplete(clientAppVersion);
            }

            @Override
            public void onFailed(Object err) {
                showError("Unable to Unzip File");
            }
        });
        unzipper.execute();
    }

    public void onDownloadAndExtractComplete(String clientAppVersion) {
        Log.d(TAG, "Command Sent " + String.format("NativePlatformAdapter.onDownloadAndExtractComplete(\'%s\');", clientAppVersion));
        ((LoaderWebViewActivity) mContext).executeJavascript(String.format("NativePlatformAdapter.onDownloadAndExtractComplete(\'%s\');", clientAppVersion));
    }

    public void showBusyThrobber() {
        ((LoaderWebViewActivity) mContext).executeJavascript("NativePlatformAdapter.showBusyThrobber();");
    }

    public void hideBusyThrobber() {
        ((LoaderWebViewActivity) mContext).executeJavascript("NativePlatformAdapter.hideBusyThrobber();");
    }

    /**
     * progressString is inserted without quotes, so a percent such as "50" reaches JavaScript as
     * the number 50.
     */
    public void showProgressBar(String progressString) {
        ((LoaderWebViewActivity) mContext).executeJavascript(String.format("NativePlatformAdapter.showProgress(%s);", progressString));
    }

    /**
     * The message is wrapped in single quotes inside the script text.
     */
    public void showError(String error) {
        ((LoaderWebViewActivity) mContext).executeJavascript(String.format("UI.showError('%s')", error));

    }
}
