package com.syvitro.playxone;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app under Robolectric, as Android on the TV box would do it:
 * the box's serial, the services the app starts, the activities it opens, the HDD it plugs in
 * and the media the player decodes. The app's own code runs unchanged.
 */
public final class AppHost {
    /**
     * The value Build reports as the serial; tests compare the app's boxId with it.
     */
    public static final String SERIAL = "PXO2025A0001";

    /**
     * One instance per service class name: a second start of the same service reuses it, as
     * Android does.
     */
    private final Map<String, Service> mServices = new HashMap<>();
    private final vendor.VendorServer mVendor;
    private ActivityController<? extends Activity> mCurrent;
    // The box's clock for the app's RxJava timers, kept in step with the main looper's clock.
    private final io.reactivex.schedulers.TestScheduler mClock = new io.reactivex.schedulers.TestScheduler();
    /**
     * The HDD last mounted; shutdown unplugs it.
     */
    private File mHdd;

    /**
     * A box with its serial and, as after its first boot, the SoundTouch effect installed (that
     * root install writes /system, which only the box has) and the vendor keyboard pre-installed.
     * active: as the activation success path leaves the box, with help already shown.
     */
    public AppHost(boolean active) throws IOException {
        // First, before any line below touches the app's classes, so the settings written next do
        // not land in a previous test's singletons.
        freshProcess();
        // Every computation scheduler the app asks for is this clock, so its RxJava timers fire
        // only when run or passTime advance it; shutdown resets the plugins.
        io.reactivex.plugins.RxJavaPlugins.setComputationSchedulerHandler(scheduler -> mClock);
        // The vendor's servers, reached through the JVM's proxy setting.
        mVendor = vendor.VendorServer.start();
        ShadowBuild.setSerial(SERIAL);
        Context context = app();
        com.syvitro.playxone.settings.SettingManager.setInitSoundTouch(context, true);
        setKeyboardInstalled(true);
        if (active) {
            com.syvitro.playxone.settings.SettingManager.setBoxActive(context, true);
            com.syvitro.playxone.settings.SettingManager.setShowHelp(context, true);
        }
        // Media decoding is the host's: every file the app opens has a short clip's length.
        ShadowMediaPlayer.setMediaInfoProvider(DataSource -> new ShadowMediaPlayer.MediaInfo(3000, 10));
    }

    /**
     * Whether the box holds the vendor keyboard, as the first boot's pre-install leaves it:
     * Android's package manager knows it at the bundled version code, and the root shell's pm
     * finds its path (the package list beside SU_LOG that stubs/bin/su reads).
     */
    public void setKeyboardInstalled(boolean installed) throws IOException {
        String keyboard = "com.syvitro.keyboard";
        // The list sits in the folder of the SU_LOG file; SU_LOG has to be set, or new File(null)
        // throws NullPointerException.
        File list = new File(new File(System.getenv("SU_LOG")).getAbsoluteFile().getParentFile(), "packages.list");
        if (installed) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = keyboard;
            info.versionCode = 1;
            info.applicationInfo = new android.content.pm.ApplicationInfo();
            info.applicationInfo.packageName = keyboard;
            shadowOf(app().getPackageManager()).installPackage(info);
            list.getParentFile().mkdirs();
            // Overwrites the list, leaving the keyboard as its only line.
            Files.write(list.toPath(), (keyboard + "\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } else {
            shadowOf(app().getPackageManager()).removePackage(keyboard);
            Files.deleteIfExists(list.toPath());
        }
    }

    /**
     * Each box starts as a new process: the app's singletons begin empty (Robolectric keeps the
     * statics of a class from one test to the next in the same JVM).
     */
    private static void freshProcess() {
        // Each of these must load; a missing class ends as IllegalStateException.
        String[] singletons = {"com.syvitro.playxone.util.SharedPreferenceHelper",
                "com.syvitro.playxone.anylistic.AnylisticSqliteDAO",
                "com.syvitro.playxone.anylistic.SyrevioAnylisticManager",
                "com.syvitro.playxone.suggest.SuggestManager",
                "com.syvitro.playxone.dataMng.DBDownloadSongManager",
                "com.syvitro.playxone.dataMng.TotalDataManager",
                "com.syvitro.playxone.dataMng.VoiceSearchManager",
                "com.syvitro.playxone.dataMng.HotspotManager",
                "com.syvitro.playxone.dataMng.PreInstallManager",
                "com.syvitro.playxone.midi.SyrevioLyricProcessor",
                "com.syvitro.playxone.dataHandler.RetrofitClient",
                "com.syvitro.theme.utils.DBListExcuteAction"};
        try {
            for (String name : singletons) {
                Class<?> cls = Class.forName(name);
                for (java.lang.reflect.Field field : cls.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Only static non-final fields; booleans get false because a primitive field
                    // cannot take null.
                    if (java.lang.reflect.Modifier.isStatic(modifiers) && !java.lang.reflect.Modifier.isFinal(modifiers)) {
                        field.setAccessible(true);
                        field.set(null, field.getType() == boolean.class ? (Object) false : null);
                    }
                }
            }
            // TotalDataManager makes its instance when the class loads, not on demand.
            java.lang.reflect.Constructor<?> constructor =
                    com.syvitro.playxone.dataMng.TotalDataManager.class.getDeclaredConstructor();
            // The loop above set ourInstance to null, so a fresh instance has to be put back.
            constructor.setAccessible(true);
            java.lang.reflect.Field instance =
                    com.syvitro.playxone.dataMng.TotalDataManager.class.getDeclaredField("ourInstance");
            instance.setAccessible(true);
            instance.set(null, constructor.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public vendor.VendorServer vendor() {
        return mVendor;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the app as the start job does (SplashActivity, its 12 s, the HDD plugged in) and
     * returns the karaoke screen once its home rows hold the HDD's songs, or null.
     */
    public KaraokeActivity startKaraoke(File hdd) {
        start(SplashActivity.class, new Intent());
        // The splash's 12 s plus one more second.
        run(13000);
        // Plugged in only after the splash has run its course.
        mountHdd(hdd);
        KaraokeActivity karaoke = runUntil(KaraokeActivity.class, 20000);
        // Up to 20 s of real time; the activity is returned even if the suggestions never fill,
        // null only when it never opened.
        long end = System.currentTimeMillis() + 20000;
        while (karaoke != null && karaoke.mTotalDataMng.getListSuggestSongs() == null
                && System.currentTimeMillis() < end) {
            run(200);
        }
        return karaoke;
    }

    /** Copies the HDD stand-in (stubs/hdd) into dir, so that a run can change it. */
    public static File makeHdd(File dir) throws IOException {
        Path from = new File("stubs/hdd").toPath();
        // Files.walk gives a directory before its contents, so each folder exists before files are
        // copied into it.
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // stubs/hdd/x lands at dir/x.
                Path to = dir.toPath().resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(to);
                } else {
                    // Replacing lets a second copy into the same folder succeed.
                    Files.copy(path, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return dir;
    }

    /** Plugs the HDD in: Android announces a mounted volume with its file:// Uri. */
    public void mountHdd(File hdd) {
        mHdd = hdd;
        app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(hdd)));
    }

    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume, and it becomes the one run
        // follows.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        mCurrent = controller;
        return controller.get();
    }

    public Activity current() {
        return mCurrent == null ? null : mCurrent.get();
    }

    /**
     * Lets the app run for about ms of its clock and of real time (its executors are real
     * threads): the main looper, the services it starts and the next activity it opens.
     */
    public void run(long ms) {
        // A do-while, so even ms of 0 gives one round; each round moves both clocks by 100 ms.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            mClock.advanceTimeBy(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            startServices();
            followActivity();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and stops early.
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Lets ms of the app's clock pass (its timers fire as on the box), a second at a time, each
     * with a little real time for its background threads.
     */
    public void passTime(long ms) {
        // Whole seconds: ms of 2500 passes three steps, 3 s.
        for (long passed = 0; passed < ms; passed += 1000) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
            mClock.advanceTimeBy(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
            run(30);
        }
    }

    /** Runs until the current activity is of the class, or ms passed; returns it. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T runUntil(Class<T> cls, long ms) {
        // Checked after each 200 ms run, and once more when time is up.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            run(200);
            if (cls.isInstance(current())) {
                return (T) current();
            }
        }
        return cls.isInstance(current()) ? (T) current() : null;
    }

    private void startServices() {
        ShadowApplication shadowApp = shadowOf(app());
        Intent intent;
        // Drains every service started since the last round; a service is created on its first
        // start only.
        while ((intent = shadowApp.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Service service = mServices.get(name);
            try {
                if (service == null) {
                    service = Robolectric.buildService(
                            Class.forName(name).asSubclass(Service.class), intent).create().get();
                    mServices.put(name, service);
                }
                // The startId given is the number of services created so far.
                service.onStartCommand(intent, 0, mServices.size());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void followActivity() {
        Activity activity = current();
        if (activity == null) {
            return;
        }
        // At most one started activity is followed per round.
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Intents without a component leave the queue without opening anything; a test that checks
        // one reads it before the next run.
        if (next != null && next.getComponent() != null) {
            try {
                Class<? extends Activity> cls =
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // A finishing activity is destroyed; one that stays is only stopped.
                if (activity.isFinishing()) {
                    mCurrent.pause().stop().destroy();
                } else {
                    mCurrent.pause().stop();
                }
                start(cls, next);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The texts the screen shows, in view order. */
    public static java.util.List<String> texts(Activity activity) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(android.view.View view, java.util.List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree.
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.TextView) {
            CharSequence text = ((android.widget.TextView) view).getText();
            // Texts are trimmed; blank ones are left out.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Stops the services and the current activity, as Android does when the box shuts down. */
    public void shutdown() {
        // The HDD is unplugged first: the app's singletons outlive a test, and the removal is
        // what makes them forget the drive (its folder is gone after the test).
        if (mHdd != null) {
            app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(mHdd)));
            // Time for the app's receivers to handle the removal before anything is torn down.
            run(1000);
        }
        if (mCurrent != null) {
            try {
                mCurrent.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        for (Service service : mServices.values()) {
            // onDestroy is called directly, not through a controller.
            service.onDestroy();
        }
        mServices.clear();
        // Drops the clock handler, so the next box sets its own.
        io.reactivex.plugins.RxJavaPlugins.reset();
        mVendor.stop();
    }

    /** The box leaves the current screen for a moment and comes back (onPause, onResume). */
    public void pauseAndResume() {
        // Needs a started activity; with none, mCurrent is null and this throws.
        mCurrent.pause().resume();
    }

    /** Runs until the screen shows the text, or ms passed; whether it does. */
    public boolean waitForText(Activity activity, String text, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!texts(activity).contains(text) && System.currentTimeMillis() < end) {
            run(200);
        }
        return texts(activity).contains(text);
    }

    /** Clicks the first shown text that sits in a clickable view, as OK on that view does. */
    public static boolean clickText(Activity activity, String text) {
        android.view.View view = find(activity.getWindow().getDecorView(), text);
        return view != null && view.performClick();
    }

    private static android.view.View find(android.view.View view, String text) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return null;
        }
        if (view instanceof android.widget.TextView
                && text.equals(String.valueOf(((android.widget.TextView) view).getText()).trim())) {
            // From the text view up to the first view with a click listener, the text view itself
            // first.
            for (android.view.View v = view; v != null;
                    v = v.getParent() instanceof android.view.View ? (android.view.View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v;
                }
            }
        }
        // Depth-first in view order, the first match wins; a matching text with no clickable
        // ancestor does not stop the search.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
