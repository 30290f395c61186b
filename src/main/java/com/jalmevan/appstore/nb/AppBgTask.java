/*
 * Runs a job in three steps for a screen: a hook on the UI thread, then the work on a new plain
 * thread, then a second hook posted back to the UI thread through the held activity.
 */
package com.jalmevan.appstore.nb;

import android.app.Activity;

/**
 * Runs onPreExecute on the UI thread, doInBackground on a worker thread, then onPostExecute back
 * on the UI thread.
 */
public abstract class AppBgTask {

    private final Activity activity;

    public AppBgTask(Activity activity) {
        this.activity = activity;
    }

    public void onPreExecute() {
    }

    public abstract void doInBackground();

    public void onPostExecute() {
    }

    public void execute() {
        activity.runOnUiThread(() -> {
            onPreExecute();
            // Each call starts a new thread, so calling execute twice runs the work twice. If
            // doInBackground throws, the worker thread ends and onPostExecute is never posted.
            new Thread(() -> {
                doInBackground();
                activity.runOnUiThread(this::onPostExecute);
            }).start();
        });
    }
}
