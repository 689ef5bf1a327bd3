package com.syvitro.theme.utils;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.SparseArray;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Device, network and package helpers of the box.
 */
public class ApplicationUtils {
    private static final String TAG = ApplicationUtils.class.getSimpleName();

    // Host that checkInternet asks, the connectivity probe the app uses (DBFragmentActivity).
    private static final String PROBE_HOST = "api.vendor.example";
    /**
     * Milliseconds. It is both the connect and the read timeout of the probe, and also how long
     * checkInternet waits. A probe can take 5 s to connect plus 5 s to read, so an answer slower
     * than 5 s in total already counts as offline.
     */
    private static final int CONNECT_TIMEOUT = 5000;

    /**
     * True when the active network is connected. Asks ConnectivityManager only, so it does not
     * block.
     */
    public static boolean isOnline(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getSystemService may give null. Then, as with no active network, the result is
            // false.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            DBLog.e(TAG, "isOnline: " + e.getMessage());
            return false;
        }
    }

    /**
     * True when the Ethernet network is connected.
     */
    public static boolean isEthernetOnline(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // This asks about the wired link only, whatever the active network is. It is null when
            // the box has no Ethernet network, which gives false.
            NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            return info != null && info.isConnected();
        } catch (Exception e) {
            DBLog.e(TAG, "isEthernetOnline: " + e.getMessage());
            return false;
        }
    }

    /**
     * The box's serial number (its device id for the servers): Build.getSerial() where the app
     * may read it, else Build.SERIAL. It can be "unknown" when neither is readable.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        String serial = null;
        // getSerial exists from API 26 and needs a permission. Without it a SecurityException is
        // thrown and the older field is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                serial = Build.getSerial();
            } catch (SecurityException e) {
                DBLog.e(TAG, "getSerialNumber: " + e.getMessage());
            }
        }
        // An empty or "unknown" answer from getSerial falls back to the deprecated Build.SERIAL
        // field.
        if (StringUtils.isEmptyString(serial) || Build.UNKNOWN.equalsIgnoreCase(serial)) {
            serial = Build.SERIAL;
        }
        return serial;
    }

    /**
     * True when the connectivity probe host answers. The request runs on its own thread, so this
     * may be called on the UI thread; it waits at most CONNECT_TIMEOUT.
     */
    public static boolean checkInternet() {
        FutureTask<Boolean> probe = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return testConnectToUrl(PROBE_HOST);
            }
        });
        // A new thread per call. After a timeout it is not stopped; it ends when testConnectToUrl
        // returns.
        new Thread(probe).start();
        try {
            // A timeout, an interruption or an exception from the probe all give false.
            return probe.get(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            DBLog.e(TAG, "checkInternet: " + e.getMessage());
            return false;
        }
    }

    /**
     * True when an HTTP request to the host (a name without scheme) gets any answer. Never throws.
     */
    public static boolean testConnectToUrl(String host) {
        HttpURLConnection connection = null;
        try {
            String url = host.contains("://") ? host : "http://" + host;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(CONNECT_TIMEOUT);
            // HEAD asks for headers only, so no body is downloaded.
            connection.setRequestMethod("HEAD");
            int code = connection.getResponseCode();
            DBLog.d(TAG, "testConnectToUrl " + host + ": " + code);
            // Any HTTP status, even 404 or 500, proves the host was reached. getResponseCode gives
            // -1 for a reply that is not valid HTTP.
            return code > 0;
        } catch (Exception e) {
            DBLog.e(TAG, "testConnectToUrl " + host + ": " + e.getMessage());
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static String getVersionName(Context context) {
        return getVersionNameWithPackage(context, context.getPackageName());
    }

    public static int getVersionCode(Context context) {
        return getVersionCodeWithPackage(context, context.getPackageName());
    }

    /**
     * The package's version code, or 0 when it is not installed.
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCodeWithPackage(Context context, String packageName) {
        try {
            // A missing package throws NameNotFoundException, which maps to 0.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The package's version name, or "" when it is not installed.
     */
    public static String getVersionNameWithPackage(Context context, String packageName) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            // versionName can be null when the manifest sets none.
            return versionName == null ? "" : versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Only NameNotFoundException is caught; other failures reach the caller.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True for an app the user installed: neither a system app nor an update of one.
     */
    public static boolean isUserApp(ApplicationInfo applicationInfo) {
        // Masking both flags keeps preinstalled apps out even after they were updated.
        int mask = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        return (applicationInfo.flags & mask) == 0;
    }

    /**
     * Starts the package's TV launcher activity, or its normal launcher activity when it has no
     * TV one.
     */
    public static void openApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        // The Leanback intent comes first, so TV apps open their TV activity. Apps without one
        // fall back to the normal launcher.
        Intent intent = pm.getLeanbackLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = pm.getLaunchIntentForPackage(packageName);
        }
        if (intent == null) {
            DBLog.e(TAG, "openApp: no launch intent for " + packageName);
            return;
        }
        // NEW_TASK lets a non-Activity context start the app, in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            DBLog.e(TAG, "openApp " + packageName + ": " + e.getMessage());
        }
    }

    /**
     * Opens the system installer for the APK file; the user confirms. From Android 7 the file is
     * handed over through the app's FileProvider (authority "<package>.fileprovider").
     */
    public static void installAPK(Context context, String apkPath) {
        try {
            File file = new File(apkPath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            DBLog.e(TAG, "installAPK " + apkPath + ": " + e.getMessage());
        }
    }

    /**
     * Asks the system to uninstall the package; the fragment gets RESULT_OK in
     * onActivityResult(requestCode, …) when it was removed.
     */
    @SuppressWarnings("deprecation")
    public static void uninstallApp(Fragment fragment, String packageName, int requestCode) {
        // EXTRA_RETURN_RESULT makes the uninstaller report back through onActivityResult.
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:" + packageName));
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            DBLog.e(TAG, "uninstallApp " + packageName + ": " + e.getMessage());
        }
    }

    /**
     * MD5 of the UTF-8 text as 32 lower-case hex characters.
     */
    public static String getMd5Hash(String input) {
        return StringUtils.getMD5(input);
    }

    /**
     * The raw 16-byte MD5 of the UTF-8 text (PHP's md5($s, true)), or null on error.
     */
    public static byte[] getPHPMD5HashInByte(String input) {
        try {
            // UTF-8 is fixed so the digest is the same whatever the device's default charset is.
            return MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            DBLog.e(TAG, "getPHPMD5HashInByte: " + e.getMessage());
            return null;
        }
    }

    /**
     * MD5 of the file's bytes as 32 lower-case hex characters.
     */
    public static String getMD5Checksum(String filePath) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // Reading in 8 KB blocks means the file is never held in memory whole.
        InputStream in = new FileInputStream(filePath);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : digest.digest()) {
            // & 0xff stops a negative byte from widening to ffffffxx, and %02x keeps the leading
            // zero: 0x0a gives "0a".
            builder.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return builder.toString();
    }

    /**
     * The values of the SparseArray in key order; an empty list for null.
     */
    public static <T> List<T> asList(SparseArray<T> sparseArray) {
        List<T> list = new ArrayList<>();
        if (sparseArray == null) return list;
        // valueAt follows ascending key order: keys put as 5 then 1 come out as the value of 1,
        // then the value of 5.
        for (int i = 0; i < sparseArray.size(); i++) {
            list.add(sparseArray.valueAt(i));
        }
        return list;
    }
}
