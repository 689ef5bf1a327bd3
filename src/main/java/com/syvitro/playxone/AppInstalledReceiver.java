/*
 * Turns package added, installed, removed, fully removed and replaced broadcasts into one
 * broadcast whose action is the app's package name plus .action.ACTION_APP_STATE, with the kind of
 * change coded in the currentState extra.
 */
package com.syvitro.playxone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvitro.playxone.constants.ISyrevioConstants;

public class AppInstalledReceiver extends BroadcastReceiver implements ISyrevioConstants {
    public static final String TAG = AppInstalledReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // Actions are compared ignoring case. Any other non-null action still sends this
                // intent, but without a currentState extra, so receivers must allow the extra to
                // be absent.
                Intent messageIntent = new Intent(context.getPackageName() + ".action.ACTION_APP_STATE");
                // 1 = added, 2 = removed, 3 = replaced
                if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)
                        || action.equalsIgnoreCase(Intent.ACTION_PACKAGE_INSTALL)) {
                    messageIntent.putExtra("currentState", 1);
                } else if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED)
                        || action.equalsIgnoreCase(Intent.ACTION_PACKAGE_FULLY_REMOVED)) {
                    messageIntent.putExtra("currentState", 2);
                } else if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REPLACED)) {
                    messageIntent.putExtra("currentState", 3);
                }
                context.sendBroadcast(messageIntent);
            }
        }
    }
}
