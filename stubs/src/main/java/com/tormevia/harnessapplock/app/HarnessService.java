/*
 * Stand-in for the core app's service (package com.tormevia.harnessapplock.app, another program
 * that commands the classroom's devices). Its Messenger receives the classroom commands that
 * HarnessAndroidJsAdapter sends and logs each one with its data.
 */
package com.tormevia.harnessapplock.app;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

public class HarnessService extends Service {

    static final String TAG = "HarnessService";

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            StringBuilder text = new StringBuilder("Command " + msg.what);
            for (String key : data.keySet()) {
                text.append(' ').append(key).append('=').append(data.getString(key));
            }
            Log.i(TAG, text.toString());
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
