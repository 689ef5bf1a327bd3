/*
 * Reports filesystem space through StatFs, formats byte counts as readable strings, and deletes
 * files or directory trees recursively. The check methods build on the getters, which turn a null
 * path or a StatFs failure into 0.
 */
package com.syvitro.theme.utils;

import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

public class StorageUtils {
    private static final String TAG = StorageUtils.class.getSimpleName();

    /**
     * Return the available bytes of path filesystem.
     *
     * @param path A path in filesystem
     * @return Available space in bytes
     */
    public static long getAvailableStorage(String path) {
        if (path == null)
            return 0;

        try {
            StatFs fs = new StatFs(path);
            // Counts only the blocks usable by the app, each multiplied by the block size; for
            // example, 1000 blocks of 4096 bytes gives 4,096,000.
            long available = fs.getAvailableBlocksLong() * fs.getBlockSizeLong();
            return available;
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    public static long getSizeStorage(String path) {
        if (path == null) return 0;
        try {
            StatFs fs = new StatFs(path);
            long usage = fs.getTotalBytes();
            return usage;
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Check free available filesystem space
     *
     * @param path      A path on filesystem
     * @param byteLimit The free space needed
     * @return true if available in bytes is greater or equals byteLimit,<br>
     * otherwise false
     */
    public static boolean checkAvailableStorage(String path, long byteLimit) {
        long available = getAvailableStorage(path);

        // A failed lookup reads as 0 available, so in that case only a byteLimit of 0 or less
        // passes.
        if (available >= byteLimit)
            return true;
        else
            return false;
    }

    public static boolean checkStorageSize(String path, long byteLimit) {
        long byteSize = getSizeStorage(path);
        if (byteSize >= byteLimit) return true;
        else return false;
    }

    /**
     * Get file human readable size
     *
     * @param bytes file size in bytes
     * @return string
     **/
    public static String size(long bytes) {
        // Picks the largest unit with a nonzero integer quotient: 1,572,864 bytes gives "1.5MB",
        // while 2,560 bytes gives "2KB" because the KB branch divides as integers and drops the
        // fraction.
        if (bytes / (1024 * 1024) > 0) {
            DecimalFormat df = new DecimalFormat("#.##");
            return df.format(bytes / (1024 * 1024.0f)) + "MB";
        } else if (bytes / 1024 > 0) {
            return (bytes / 1024) + "KB";
        } else {
            return bytes + "B";
        }
    }

    public static boolean delete(File path) {
        boolean result = true;
        if (path.exists()) {
            if (path.isDirectory()) {
                File[] children = path.listFiles();
                // listFiles returns null when the directory cannot be listed, and the whole delete
                // then fails without touching anything inside it.
                if (children == null) {
                    DBLog.e(TAG, "Delete failed;");
                    return false;
                }
                for (File child : children) {
                    // Using &= keeps deleting the remaining children after one fails, while still
                    // reporting the failure.
                    result &= delete(child);
                }
                result &= path.delete(); // Delete empty directory.
            }

            // isFile is false for a directory whether or not it was just removed, so this branch
            // runs only for plain files.
            if (path.isFile()) {
                result &= path.delete();
            }
            if (!result) {
                DBLog.e(TAG, "Delete failed;");
            }
            return result;
        } else {
            DBLog.e(TAG, "File does not exist.");
            return false;
        }

    }


    private static String floatForm(double d) {
        // Rounds to at most two decimals and omits trailing zeros, using the default locale's
        // number format.
        return new java.text.DecimalFormat("#.##").format(d);
    }

    public static String bytesToHuman(long size) {
        long Kb = 1 * 1024;
        long Mb = Kb * 1024;
        long Gb = Mb * 1024;
        long Tb = Gb * 1024;
        long Pb = Tb * 1024;
        long Eb = Pb * 1024;

        // Each range ends just below the next power of 1024: for example, 1536 gives "1.5 Kb" and
        // exactly 1,048,576 gives "1 Mb"; negative sizes fall into the byte case.
        if (size < Kb) return floatForm((double) size) + " byte";
        if (size >= Kb && size < Mb) return floatForm((double) size / Kb) + " Kb";
        if (size >= Mb && size < Gb) return floatForm((double) size / Mb) + " Mb";
        if (size >= Gb && size < Tb) return floatForm((double) size / Gb) + " Gb";
        if (size >= Tb && size < Pb) return floatForm((double) size / Tb) + " Tb";
        if (size >= Pb && size < Eb) return floatForm((double) size / Pb) + " Pb";
        if (size >= Eb) return floatForm((double) size / Eb) + " Eb";

        return "???";
    }

    public static long getTotalFreeSpace(long sizeTotal){
        // Integer division truncates to whole gibibytes: 3,221,225,472 gives 3, and anything under
        // 1,073,741,824 gives 0.
        return sizeTotal / (1024*1024*1024);
    }
}
