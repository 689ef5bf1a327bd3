package com.syvitro.theme.shell;

import com.syvitro.theme.utils.DBLog;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The device commands of the box, run as root through Shell.SU.
 */
public class ShellUtils {
    public static final String TAG = ShellUtils.class.getSimpleName();

    private static final String MEDIA_SCANNER_RECEIVER =
            "com.android.providers.media/com.android.providers.media.MediaScannerReceiver";

    /**
     * Installs (or replaces) the APK silently with "pm install -r"; true when pm reports Success.
     */
    public static boolean installAPKFromHDD(String apkPath) {
        // -r replaces an installed app. Null output, when su failed, counts as no "Success".
        List<String> output = Shell.SU.run("pm install -r " + quote(apkPath));
        boolean success = contains(output, "Success");
        DBLog.d(TAG, "installAPKFromHDD " + apkPath + ": " + success);
        return success;
    }

    public static void rebootDevice() {
        Shell.SU.run("reboot");
    }

    /**
     * True when the power manager reports the display on (dumpsys power).
     */
    public static boolean isScreenOn() {
        List<String> output = Shell.SU.run("dumpsys power");
        if (output == null) return false;
        for (String line : output) {
            String text = line.trim();
            // Any of the three lines counts, since dumpsys power names the field differently
            // across Android releases.
            if (text.startsWith("mWakefulness=Awake")
                    || text.startsWith("mScreenOn=true")
                    || text.startsWith("Display Power: state=ON")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Presses the power key, which turns the screen off.
     */
    public static void screenOffDevice() {
        // 26 is KeyEvent.KEYCODE_POWER. The key toggles, so on a screen already off it turns the
        // screen on.
        Shell.SU.run("input keyevent 26");
    }

    /**
     * Stops the system media scanner from scanning the mounted HDD.
     */
    public static void disableMediaScanner() {
        Shell.SU.run("pm disable " + MEDIA_SCANNER_RECEIVER);
    }

    /**
     * Enables the package's input method and makes it the system keyboard (ime enable / ime set).
     * Nothing changes when the package has no input method.
     */
    public static void setKeyboardForSystem(String packageName) throws IOException, InterruptedException {
        int[] exitCode = new int[1];
        // runOrThrow lets a failure to start su reach the caller; the list is used whatever the
        // exit code.
        List<String> imes = Shell.runOrThrow("su", new String[]{"ime list -a -s"}, exitCode);
        String imeId = null;
        for (String line : imes) {
            String id = line.trim();
            // The "/" keeps one package from matching another whose name it begins, such as
            // "com.a" against "com.ab/...".
            if (id.startsWith(packageName + "/")) {
                imeId = id;
                break;
            }
        }
        if (imeId == null) {
            DBLog.e(TAG, "setKeyboardForSystem: no input method in " + packageName);
            return;
        }
        // Both commands run in one session, in this order: the method is enabled before it is set.
        Shell.runOrThrow("su", new String[]{"ime enable " + imeId, "ime set " + imeId}, exitCode);
        DBLog.d(TAG, "setKeyboardForSystem " + imeId + ": exit " + exitCode[0]);
    }

    /**
     * True when the package manager knows the package (pm path).
     */
    public static boolean isPackageInstalled(String packageName) {
        // pm path prints "package:" followed by the APK path for an installed package.
        List<String> output = Shell.SU.run("pm path " + packageName);
        if (output == null) return false;
        for (String line : output) {
            if (line.trim().startsWith("package:")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Brings the Ethernet interface up or down (ifconfig eth0); true when the shell ran.
     */
    public static boolean setEthernetEnabled(boolean on) {
        // True means only that su ran and exited 0, not that the link came up.
        return Shell.SU.run("ifconfig eth0 " + (on ? "up" : "down")) != null;
    }

    /**
     * Mounts the EncFS folder encryptedDir on mountDir (created if needed) with the encfs binary
     * at encfsPath, using the EncFS config that sits in the encrypted folder's parent
     * (ENCFS6_CONFIG=&lt;parent&gt;/.encfs6.xml). True when the shell ran and exited 0.
     */
    public static boolean mountEncryptedFolder(String encfsPath, String encryptedDir, String mountDir) {
        File mount = new File(mountDir);
        if (!mount.isDirectory()) {
            // The result of mkdirs is not checked; "mkdir -p" runs again as root in the session
            // below.
            mount.mkdirs();
        }
        // getAbsoluteFile first, so a relative path still has a parent. For example,
        // "/mnt/hdd/enc" gives the config "/mnt/hdd/.encfs6.xml".
        File parent = new File(encryptedDir).getAbsoluteFile().getParentFile();
        String config = new File(parent, ".encfs6.xml").getAbsolutePath();
        List<String> output = Shell.SU.run(new String[]{
                "mkdir -p " + quote(mountDir),
                "ENCFS6_CONFIG=" + quote(config) + " " + quote(encfsPath) + " "
                        + quote(encryptedDir) + " " + quote(mountDir)});
        return output != null;
    }

    private static boolean contains(List<String> output, String text) {
        if (output == null) return false;
        for (String line : output) {
            if (line.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The path in single quotes for the shell (paths on the HDD may hold spaces).
     */
    private static String quote(String value) {
        // Each quote closes the string, adds an escaped quote and reopens it: it's a b becomes
        // 'it'\''s a b'.
        return "'" + value.replace("'", "'\\''") + "'";
    }
}
