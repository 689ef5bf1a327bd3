package com.syvitro.playxone.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.syvitro.theme.utils.DBLog;

/**
 * The control service: started from the splash screen at once and from the karaoke screen after
 * a short delay, it then stays running. The tree shows no further work for it.
 */
public class SyrevioControlService extends Service {

    public static final String TAG = SyrevioControlService.class.getSimpleName();

    /**
     * Wait in milliseconds before a start that is not immediate.
     */
    private static final long DELAY_START = 3000;

    public static void startServiceControl(Context context, boolean isImmediately) {
        // Uses the application context, so a delayed start does not hold on to the caller's
        // activity.
        final Context appContext = context.getApplicationContext();
        Runnable start = new Runnable() {
            @Override
            public void run() {
                try {
                    appContext.startService(new Intent(appContext, SyrevioControlService.class));
                } catch (Exception e) {
                    // Android 8+ refuses a start while the app is in the background.
                    e.printStackTrace();
                }
            }
        };
        if (isImmediately) {
            start.run();
        } else {
            // Posted to the main looper, so this works from any thread; it is not cancelled when
            // the caller goes away.
            new Handler(Looper.getMainLooper()).postDelayed(start, DELAY_START);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DBLog.d(TAG, "onStartCommand");
        // The system recreates the service after killing it.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
