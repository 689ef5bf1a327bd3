/*
 * Starts the proxy check by moving it onto the shared background executor, passing itself so later
 * steps can reach the activity.
 */
package com.syvitro.playxone;

import com.syvitro.playxone.executor.DBExecutorSupplier;

class CheckProxyTask implements Runnable {
    final KaraokeActivity activity;

    CheckProxyTask(KaraokeActivity karaokeActivity) {
        this.activity = karaokeActivity;
    }

    @Override
    public void run() {
        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new CheckProxyBackgroundRunnable(CheckProxyTask.this));
    }
}
