/*
 * Unpacks a zip file off the UI thread. doInBackground runs ZipFileExtractor on the path given to
 * the constructor, and onPostExecute, back on the UI thread, reports the outcome to the callback.
 */
package com.tormevia.toc.asynTasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.tormevia.toc.common.Callback;
import com.tormevia.toc.utilities.ZipFileExtractor;

public class UnzipAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private static String TAG = "UnzipZip";
    private Callback mCallback;
    private Context mContext;
    private String mZipFilePath;

    public UnzipAsyncTask(Context context, String zipFilePath, Callback callback) {
        this.mContext = context;
        this.mZipFilePath = zipFilePath;
        this.mCallback = callback;
    }

    @Override
    protected void onPostExecute(Boolean unzipped) {
        super.onPostExecute(unzipped);
        // Only these two outcomes reach the callback, each with a fixed message; an exception
        // thrown by the extractor skips both.
        if (unzipped) {
            mCallback.onComplete("Finished Unzipping");
        } else {
            mCallback.onFailed("Error Unzipping file");
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Log.d(TAG, "Unzipping " + mZipFilePath);
        return new ZipFileExtractor(mContext, mZipFilePath).unzipFile();
    }
}
