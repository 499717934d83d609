/*
 * Downloads a zip from one URL on a background thread into the app's private file
 * Downloaded_Files.zip, reporting percent progress and a final outcome through callbacks.
 * doInBackground sets the errorDownloadingFile flag on a non-200 response or on any IOException.
 * onPostExecute, which AsyncTask runs on the main thread after the background work, reads that
 * flag and calls either onFailed or onComplete. Progress strings pass from publishProgress to
 * onProgressUpdate, which also runs on the main thread.
 */
package com.tormevia.toc.asynTasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.tormevia.toc.common.Callback;
import com.tormevia.toc.common.ProgressCallback;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadZipAsyncTask extends AsyncTask<URL, String, String> {

    private static String TAG = "DownLoadZip";
    private Callback mCallback;
    private Context mContext;
    private ProgressCallback mProgressCallback;
    /**
     * Written on the background thread and read in onPostExecute. doInBackground always returns
     * null, so this flag is the only outcome signal.
     */
    private boolean errorDownloadingFile = false;

    public DownLoadZipAsyncTask(Context context, Callback callback, ProgressCallback progressCallback) {
        this.mContext = context;
        this.mCallback = callback;
        this.mProgressCallback = progressCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String value) {
        super.onPostExecute(value);
        if(errorDownloadingFile) {
            mCallback.onFailed("Error Downloading file");
        } else {
            mCallback.onComplete("Finished Downloading");
        }
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
        Log.d(TAG, "Progress updated to " + progress[0]);
        // The progress callback may be null, but the completion callback is called without a
        // check, so it must not be null.
        if (mProgressCallback != null) {
            mProgressCallback.onProgress(progress[0]);
        }
    }

    @Override
    protected String doInBackground(URL... urls) {
        try {
            URL url = urls[0];
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            httpConn.connect();
            int resCode = httpConn.getResponseCode();
            if (resCode == HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "URL Connected ");
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int lenghtOfFile = httpConn.getContentLength();
                Log.d(TAG, "Length of File " + lenghtOfFile);

                // download the file
                InputStream input = new BufferedInputStream(url.openStream());
                // MODE_PRIVATE replaces any earlier file of this name. EntryPointController later
                // reads the file from getFilesDir() under the same name.
                OutputStream output = mContext.openFileOutput("Downloaded_Files.zip", Context.MODE_PRIVATE);

                byte data[] = new byte[1024];

                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress, when the length is known....
                    if (lenghtOfFile > 0) {
                        // total is a long, so total * 100 is computed in long arithmetic. For
                        // example, 512000 of 1024000 bytes gives 51200000 / 1024000 = 50, sent as
                        // the string "50". Progress is published for every chunk of up to 1024
                        // bytes, so the same percent repeats many times.
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    }
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } else {
                errorDownloadingFile = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            errorDownloadingFile = true;
        }
        return null;
    }
}
