/*
 * Runs app-manager, home-row, pre-install and power-screen scenarios against the app. setUp
 * prepares a fresh activated box in AppHost for each test, and tearDown shuts it down. Screens are
 * driven by their visible text: click and waitForText poll AppHost.texts, press sends remote keys,
 * and packages are added and removed through Robolectric's package manager shadow. Root commands
 * are checked by reading the SU_LOG file. setUp and openPower delete that file, so each check sees
 * only commands issued after it. The home row is also checked in the HDD's datas/apps.dat.
 */
package com.syvitro.playxone;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.syvitro.playxone.dataMng.TotalDataManager;
import com.syvitro.playxone.settings.SettingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App manager, app details and the home app row; pre-install; power off and restart. */
@RunWith(RobolectricTestRunner.class)
public class AppsAndPowerTest {
    private static final String NOTES = "com.example.notes";
    /**
     * These are the root commands the power screen may issue. shell keeps only these lines, so
     * unrelated commands in the log do not disturb the comparisons.
     */
    private static final List<String> POWER = Arrays.asList("dumpsys power", "input keyevent 26", "reboot");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;
    private File hdd;
    /**
     * The path comes from the SU_LOG environment variable. When it is unset, new File throws
     * NullPointerException and the class cannot be built.
     */
    private final File suLog = new File(System.getenv("SU_LOG"));

    @Before
    public void setUp() throws Exception {
        host = new AppHost(true);
        // Auto-next off (the user's setting), so that no song plays and the home rows stay shown.
        SettingManager.setAutoNextSong(AppHost.app(), false);
        hdd = AppHost.makeHdd(tmp.newFolder("hdd"));
        // The tests share one process: the HDD an earlier test plugged in is gone.
        TotalDataManager.getInstance().unmountHDD(AppHost.app());
        // With the log gone, shell returns an empty list until a root command is run.
        suLog.delete();
    }

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void appManagerListsOpensAddsToHomeAndUninstallsApps() throws Exception {
        install("net.fptplay.ottbox", "FPT Play");
        install(NOTES, "Notes");
        KaraokeActivity karaoke = host.startKaraoke(hdd);
        AppManagerActivity manager = openAppManager(karaoke);
        // Each installed launcher app appears in the manager under its label.
        assertTrue(AppHost.texts(manager).containsAll(Arrays.asList("FPT Play", "Notes")));

        click(manager, "Notes");
        DetailAppActivity detail = host.runUntil(DetailAppActivity.class, 10000);
        click(detail, "Add to home");
        // The button's text switching to "Remove from home" marks the change as saved. The extra
        // 500 ms lets the karaoke screen and apps.dat catch up; apps.dat holds the package as an
        // "id" entry.
        waitForText(detail, "Remove from home");
        host.run(500);
        assertTrue(AppHost.texts(karaoke).contains("Notes"));
        assertTrue(appsDat().contains("\"id\":\"" + NOTES + "\""));

        click(detail, "Open");
        // Open starts the launcher activity that install registered, which is the package name
        // plus ".MainActivity".
        assertEquals(new ComponentName(NOTES, NOTES + ".MainActivity"),
                shadowOf(detail).getNextStartedActivity().getComponent());

        click(detail, "Uninstall");
        // Uninstall does not remove the package itself. It asks the system with
        // ACTION_UNINSTALL_PACKAGE and a package: Uri, then waits for the result.
        ShadowActivity.IntentForResult uninstall = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.intent.getAction());
        assertEquals("package:" + NOTES, uninstall.intent.getDataString());
        // The system removes the package, announces it and answers the request.
        shadowOf(AppHost.app().getPackageManager()).removePackage(NOTES);
        // The test plays the system's part in order: package removed, then the broadcast, then
        // RESULT_OK. After that the details screen finishes and the app is gone from the home row,
        // apps.dat and the manager list.
        packageChanged(Intent.ACTION_PACKAGE_REMOVED, NOTES);
        shadowOf(detail).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        host.run(1000);
        assertTrue(detail.isFinishing());
        assertFalse(AppHost.texts(karaoke).contains("Notes"));
        assertFalse(appsDat().contains(NOTES));
        assertFalse(AppHost.texts(manager).contains("Notes"));
    }

    @Test
    public void homeAppsOpenAtOnceNewPackagesJoinTheListSystemAppsStayAndHomeToggles() throws Exception {
        install("net.fptplay.ottbox", "FPT Play");
        KaraokeActivity karaoke = host.startKaraoke(hdd);
        AppManagerActivity manager = openAppManager(karaoke);
        // FPT Play is on the home row as an app to open (type 41): no details screen.
        click(manager, "FPT Play");
        // An app already on the home row opens straight from the manager: the next intent targets
        // its package rather than the details screen.
        assertEquals("net.fptplay.ottbox", shadowOf(manager).getNextStartedActivity().getPackage());

        install("com.example.tv", "TV");
        shadowOf(AppHost.app().getPackageManager()).getInternalMutablePackageInfo("com.example.tv")
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        // The new package is announced while the manager is already open, so it must join the list
        // that is shown.
        packageChanged(Intent.ACTION_PACKAGE_ADDED, "com.example.tv");
        click(manager, "TV");
        DetailAppActivity detail = host.runUntil(DetailAppActivity.class, 10000);
        waitForText(detail, "Add to home");
        assertFalse(AppHost.texts(detail).contains("Uninstall"));
        click(detail, "Add to home");
        host.run(500);
        // On the home row an app opens at once, whatever its type.
        click(karaoke, "TV");
        assertEquals("com.example.tv", shadowOf(karaoke).getNextStartedActivity().getPackage());
        // Removing takes only this app off the home row and out of apps.dat; the other app's entry
        // stays.
        click(detail, "Remove from home");
        waitForText(detail, "Add to home");
        host.run(500);
        assertFalse(AppHost.texts(karaoke).contains("TV"));
        assertFalse(appsDat().contains("com.example.tv"));
        assertTrue(appsDat().contains("net.fptplay.ottbox"));
    }

    @Test
    public void preInstallInstallsTheBundledKeyboardMakesItTheSystemKeyboardAndRestarts() throws Exception {
        // A box without the vendor keyboard: the splash finds it missing and opens the pre-install.
        host.setKeyboardInstalled(false);
        host.start(SplashActivity.class, new Intent());
        PreInstallActivity preInstall = host.runUntil(PreInstallActivity.class, 20000);
        assertNotNull(preInstall);
        // Pre-install can take a while, so waitForLine gives it up to 15 s.
        waitForLine(preInstall, "Done. Please restart the box.");
        File apk = new File(android.os.Environment.getExternalStorageDirectory(), "preApp/SyvitroKeyboard.apk");
        // Expected root sequence: the keyboard's path is queried twice, the bundled APK is
        // installed with -r from external storage, input methods are listed, the keyboard's IME is
        // enabled and set, and the box reboots. Because shell keeps every matching line in log
        // order, the repeated query must appear exactly twice.
        List<String> commands = Arrays.asList("pm path com.syvitro.keyboard", "pm path com.syvitro.keyboard",
                "pm install -r '" + apk.getAbsolutePath() + "'", "ime list -a -s",
                "ime enable com.syvitro.keyboard/.SoftKeyboard", "ime set com.syvitro.keyboard/.SoftKeyboard",
                "reboot");
        assertEquals(commands, shell(commands));
        assertTrue(AppHost.texts(preInstall).toString().contains("Syvitro Keyboard has been installed"));
        // The copy goes once it is installed.
        assertFalse(apk.exists());
    }

    @Test
    public void powerScreenTurnsTheScreenOffAndRestartsTheBox() throws Exception {
        KaraokeActivity karaoke = host.startKaraoke(hdd);
        // BACK leaves the power screen and sends nothing.
        openPower(karaoke);
        press(karaoke, KeyEvent.KEYCODE_BACK);
        // A null power fragment means the power screen was closed.
        assertNull(karaoke.getFragmentPower());
        assertEquals(Collections.emptyList(), shell(POWER));

        openPower(karaoke);
        // Turning off issues "dumpsys power" and then key event 26, with no reboot.
        karaoke.findViewById(R.id.img_turn_off).performClick();
        host.run(2000);
        assertNull(karaoke.getFragmentPower());
        assertEquals(Arrays.asList("dumpsys power", "input keyevent 26"), shell(POWER));

        openPower(karaoke);
        // Moving right and pressing ENTER picks the other option, which issues only reboot.
        press(karaoke, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(karaoke, KeyEvent.KEYCODE_ENTER);
        host.run(2000);
        assertEquals(Collections.singletonList("reboot"), shell(POWER));
    }

    private void openPower(KaraokeActivity karaoke) {
        host.run(2000);
        // Stops pressing as soon as "Turn off" is visible. If it is still missing after five
        // presses, click's wait fails the test.
        for (int i = 0; i < 5 && !AppHost.texts(karaoke).contains("Turn off"); i++) {
            press(karaoke, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        // Clearing the log here means each later shell check counts only what this power screen
        // issued.
        suLog.delete();
        click(karaoke, "Turn off");
        host.run(500);
        assertNotNull(karaoke.getFragmentPower());
    }

    /** Those of the commands that the box's root shell was given, in its order. */
    private List<String> shell(List<String> commands) throws Exception {
        List<String> lines = new ArrayList<>();
        if (suLog.exists()) {
            for (String line : Files.readAllLines(suLog.toPath())) {
                // Lines are compared whole and kept in log order, once per occurrence. A missing
                // log file gives an empty list.
                if (commands.contains(line)) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    private void waitForLine(Activity activity, String line) {
        long end = System.currentTimeMillis() + 15000;
        // Matching is done on the list's toString, so a substring of any one text counts, unlike
        // waitForText's exact match.
        while (!AppHost.texts(activity).toString().contains(line) && System.currentTimeMillis() < end) {
            host.run(200);
        }
        assertTrue(AppHost.texts(activity).toString(), AppHost.texts(activity).toString().contains(line));
    }

    private AppManagerActivity openAppManager(KaraokeActivity karaoke) {
        // Down the home rows to the settings row, then OK on its Applications item (id 34).
        host.run(2000);
        for (int i = 0; i < 5 && !AppHost.texts(karaoke).contains("Applications"); i++) {
            press(karaoke, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        click(karaoke, "Applications");
        AppManagerActivity manager = host.runUntil(AppManagerActivity.class, 10000);
        assertNotNull(manager);
        // Waiting for an app's label ensures the list has loaded before the caller reads it.
        waitForText(manager, "FPT Play");
        return manager;
    }

    private String appsDat() throws Exception {
        // Reads the test's own HDD copy as UTF-8 text, so checks can look for package names as
        // plain substrings.
        return new String(Files.readAllBytes(new File(hdd, "datas/apps.dat").toPath()), StandardCharsets.UTF_8);
    }

    /** Installs a launcher app as the package manager knows it. */
    private static void install(String packageName, String label) {
        ShadowPackageManager pm = shadowOf(AppHost.app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = 3;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        // The MAIN/LAUNCHER filter makes the package resolve as a launcher app when the package
        // manager is queried for such activities.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /**
     * Android announces a package change (with its package: Uri) to the receiver the manifest
     * registers for it; Robolectric registers manifest receivers without their data scheme, so the
     * host hands the broadcast to a new instance as Android does.
     */
    private void packageChanged(String action, String packageName) {
        // onReceive runs directly on the test thread. The 500 ms afterwards lets any work it posts
        // to the looper or its threads finish.
        new AppInstalledReceiver().onReceive(AppHost.app(), new Intent(action, Uri.parse("package:" + packageName)));
        host.run(500);
    }

    /** A remote key: to the activity, then, unhandled, as focus navigation (as ViewRootImpl does). */
    private void press(Activity activity, int keyCode) {
        // handled reflects only the ACTION_DOWN. The matching ACTION_UP is still sent so the
        // activity sees a complete press.
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        View focused = activity.getWindow().getDecorView().findFocus();
        // Only an unhandled DPAD_DOWN falls back to focus search; other unhandled keys do nothing
        // further.
        if (!handled && focused != null && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            View next = focused.focusSearch(View.FOCUS_DOWN);
            if (next != null) {
                next.requestFocus(View.FOCUS_DOWN);
            }
        }
        // After every key, the app gets 300 ms to redraw and settle focus before the next step.
        host.run(300);
    }

    private void waitForText(Activity activity, String text) {
        long end = System.currentTimeMillis() + 10000;
        // Gives up after 10 s. The match is exact against a single trimmed text, and the failure
        // message lists every text shown.
        while (!AppHost.texts(activity).contains(text) && System.currentTimeMillis() < end) {
            host.run(200);
        }
        assertTrue(AppHost.texts(activity).toString(), AppHost.texts(activity).contains(text));
    }

    /** OK on the view that shows the text (the clickable view that holds it). */
    private void click(Activity activity, String text) {
        // Waits for the text first. If no clickable view holds it, the test fails with the text as
        // the message.
        waitForText(activity, text);
        assertTrue(text, AppHost.clickText(activity, text));
    }
}
