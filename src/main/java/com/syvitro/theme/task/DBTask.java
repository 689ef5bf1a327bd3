/*
 * Runs work off the main thread by forwarding AsyncTask's three stages to an optional listener:
 * setup before, the work itself on a background thread, and completion afterwards on the UI
 * thread.
 */
package com.syvitro.theme.task;

import android.os.AsyncTask;

public class DBTask extends AsyncTask<Void, Void, Void> {

    private IDBTaskListener mDownloadListener;

    public DBTask(IDBTaskListener listener) {
        mDownloadListener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (mDownloadListener != null)
            mDownloadListener.onPreExcute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (mDownloadListener != null)
            mDownloadListener.onDoInBackground();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (mDownloadListener != null)
            mDownloadListener.onPostExcute();
    }
}
