package com.syvitro.playxone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app from SplashActivity as a TV box would, with Robolectric as its host; run by the
 * README's start command only (the normal test run leaves it out). System properties:
 * hdd (the HDD folder, default a copy of stubs/hdd in target/hdd) and active (true: the box as
 * the activation success path leaves it). Prints each screen it reaches with its texts and saves
 * the last one as target/last-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncher {

    @Test
    public void start() throws Exception {
        // The box changes its HDD (the marker file, the analytics cache): stubs/hdd runs as a copy.
        File hdd = System.getProperty("hdd") != null ? new File(System.getProperty("hdd")).getAbsoluteFile()
                : AppHost.makeHdd(new File("target/hdd").getAbsoluteFile());
        // Without the active property, the box starts as not yet activated.
        AppHost host = new AppHost(Boolean.parseBoolean(System.getProperty("active", "false")));
        try {
            host.start(SplashActivity.class, new Intent());
            Activity shown = null;
            boolean mounted = false;
            // The whole start is capped at 60 s of wall-clock time.
            long end = System.currentTimeMillis() + 60000;
            while (System.currentTimeMillis() < end) {
                host.run(1000);
                Activity current = host.current();
                // Each new screen gets 3 s more to settle before its texts are printed.
                if (current != shown) {
                    shown = current;
                    host.run(3000);
                    print(current);
                }
                // Mounted only once, on the first screen after the splash.
                if (!mounted && !(current instanceof SplashActivity)) {
                    // The box's HDD is plugged in once the splash has started the HDD service.
                    host.mountHdd(hdd);
                    mounted = true;
                }
                if (current instanceof KaraokeActivity) {
                    // Five minutes on, the home screen asks the server for the newest songs too.
                    host.passTime(5 * 60 * 1000 + 10000);
                    host.run(5000);
                    print(current);
                    break;
                }
            }
            // Saves whichever screen is current, even when the loop ended on its time limit.
            save(host.current(), new File("target/last-screen.png"));
        } finally {
            // In finally, so the host is shut down even when a step throws.
            host.shutdown();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : AppHost.texts(activity)) {
            System.out.println("   " + text);
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View view = activity.getWindow().getDecorView();
        // Needs a laid-out window, since createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen saved as " + file.getPath());
    }
}
