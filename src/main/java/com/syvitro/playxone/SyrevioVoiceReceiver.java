/*
 * Relays a recorder-state broadcast under this app's own package-prefixed action. It copies the
 * currentState and lastState flags, each false when absent.
 */
package com.syvitro.playxone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.theme.utils.StringUtils;

public class SyrevioVoiceReceiver extends BroadcastReceiver implements ISyrevioConstants {
    private static final String TAG = SyrevioVoiceReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null) {
                String action = intent.getAction();
                // The action match ignores case, and a null or empty action is skipped.
                if (!StringUtils.isEmptyString(action) && action.equalsIgnoreCase("com.sagetech.voice.action.RECODER_STATE")) {
                    boolean currentState = intent.getBooleanExtra("currentState", false);
                    boolean lastState = intent.getBooleanExtra("lastState", false);
                    // The new action is the package name plus ".action.RECODER_STATE", so each
                    // installed package gets its own action name.
                    Intent voiceSate = new Intent(context.getPackageName() + ".action.RECODER_STATE");
                    voiceSate.putExtra("currentState", currentState);
                    voiceSate.putExtra("lastState", lastState);
                    context.sendBroadcast(voiceSate);
                }
            }
        } catch (Exception ex) {
            // Any exception is printed and then swallowed.
            ex.printStackTrace();
        }
    }
}
