/*
 * Background half of the proxy check, which runs checkProxyChinese only while the activity reports
 * a good network.
 */
package com.syvitro.playxone;

class CheckProxyBackgroundRunnable implements Runnable {
    final CheckProxyTask task;

    CheckProxyBackgroundRunnable(CheckProxyTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.activity.isGoodNetwork) {
            task.activity.checkProxyChinese();
        }

        // Posted even when the check is skipped, so the UI step always follows.
        task.activity.runOnUiThread(new CheckProxyUiRunnable(CheckProxyBackgroundRunnable.this));
    }
}
