/*
 * Final proxy-check step, run on the UI thread after the background step, which reaches
 * autoCheckProxy through the task chain.
 */
package com.syvitro.playxone;

class CheckProxyUiRunnable implements Runnable {
    final CheckProxyBackgroundRunnable backgroundRunnable;

    CheckProxyUiRunnable(CheckProxyBackgroundRunnable backgroundRunnable) {
        this.backgroundRunnable = backgroundRunnable;
    }

    @Override
    public void run() {
        backgroundRunnable.task.activity.autoCheckProxy();
    }
}
