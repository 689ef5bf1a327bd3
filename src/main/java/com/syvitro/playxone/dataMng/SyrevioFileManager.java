package com.syvitro.playxone.dataMng;

import android.content.Context;
import android.os.Environment;

import com.syvitro.playxone.download.SyrevioTVOUtils;
import com.syvitro.playxone.object.FileObject;
import com.syvitro.playxone.object.OptionObject;
import com.syvitro.playxone.object.SongObject;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.theme.shell.ShellUtils;
import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Random;

/**
 * HDD layout and file work. Everything lives under the main directory (the HDD root saved by
 * SettingManager.setMainDirectory): "datas" (app configs and the Couchbase databases),
 * "song_datas/basic" (catalogue: temp2 is the EncFS mount of .temp2, temp2_new holds AES files,
 * temp2_decrypt plain files), "song_datas/import/{audio,midi,video}", "song_datas/temp_download"
 * and "anylistic".
 */
public class SyrevioFileManager {
    public static final String TAG = SyrevioFileManager.class.getSimpleName();

    /**
     * Name of the EncFS binary in the app's files folder (copied from the asset of that name).
     */
    private static final String ENCFS_BINARY = "encfs";
    /**
     * The EncFS config ships as this asset (assets skip names starting with a dot) and is
     * written as ".encfs6.xml" beside the encrypted folder.
     */
    private static final String ENCFS_CONFIG_ASSET = "encfs6.xml";
    /**
     * The leading dot is what the mount command in mountFolder expects beside ".temp2"; the asset
     * name has none.
     */
    private static final String ENCFS_CONFIG_NAME = ".encfs6.xml";

    /**
     * The USB stick's mount point on the box; the system property "usb.root" points it at another
     * folder (the tests' stand-in for the stick).
     */
    public static final String USB_ROOT = System.getProperty("usb.root", "/mnt/usb_storage");

    private static final String DB_BASIC = "karaoke";
    private static final String DB_DOWNLOAD = "karaoke_download";

    /**
     * getExtension lowercases before comparing, so every entry here must be lowercase.
     */
    private static final String[] AUDIO_TYPES = {"mp3", "m4a", "aac", "wav", "ogg", "flac", "wma", "amr"};
    private static final String[] VIDEO_TYPES = {"mp4", "mkv", "avi", "mov", "3gp", "ts", "m4v", "mpg", "mpeg", "vob", "wmv", "flv", "webm"};

    /**
     * Mount roots scanned when no root is given: USB and storage mount points, then the shared
     * storage of the box.
     */
    private static final String[] MOUNT_ROOTS = {USB_ROOT, "/storage", "/mnt/media_rw", "/mnt/sdcard"};

    /**
     * Copies the EncFS binary from assets into the app's files folder and makes it executable.
     */
    public static boolean startCopyCryptonie(Context context, String assetName) {
        File file = copyAssetToFilesDir(context, assetName);
        // false for the second argument makes the file executable for all users, not only the
        // owner. The result is false when that change fails.
        return file != null && file.setExecutable(true, false);
    }

    /**
     * Copies the Google voice proxy script from assets into the app's files folder; returns its
     * path, or "" when nothing was copied.
     */
    public static String startCopyProxyGoogleVoice(Context context, String assetName) {
        File file = copyAssetToFilesDir(context, assetName);
        if (file == null) {
            return "";
        }
        file.setExecutable(true, false);
        return file.getAbsolutePath();
    }

    private static File copyAssetToFilesDir(Context context, String assetName) {
        try {
            File dir = context.getFilesDir();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The asset name is used both as the source and as the target file name.
            if (SyrevioTVOUtils.copyFileAssetsToSdCard(context, assetName, assetName, dir.getAbsolutePath())) {
                return new File(dir, assetName);
            }
            // A missing asset leaves an empty target behind.
            new File(dir, assetName).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static File getMainDir(Context context) {
        String mainPath = SettingManager.getMainDirectory(context);
        // With no main directory saved, every getDir-based path is null.
        if (StringUtils.isEmptyString(mainPath)) {
            return null;
        }
        return new File(mainPath);
    }

    private static String getDir(Context context, String child, boolean create) {
        File main = getMainDir(context);
        if (main == null) {
            return null;
        }
        File dir = new File(main, child);
        // Without create, the path is returned whether or not the folder exists.
        if (create && !dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * &lt;main&gt;/song_datas/temp_download, created when missing; null without a main directory.
     */
    public static String getTempDownloadDir(Context context) {
        return getDir(context, "song_datas/temp_download", true);
    }

    /**
     * &lt;main&gt;/datas; null without a main directory.
     */
    public static String getDatasDir(Context context) {
        return getDir(context, "datas", false);
    }

    /**
     * The folder of the Couchbase databases: &lt;main&gt;/datas (see SyrevioContext).
     */
    public static String getDatabaseDir(Context context) {
        return getDatasDir(context);
    }

    /**
     * &lt;main&gt;/anylistic; null without a main directory.
     */
    public static String getAnylisticDir(Context context) {
        return getDir(context, "anylistic", false);
    }

    /**
     * The absolute path of baseDir/subFolder/fileName when that file exists, else null.
     */
    public static String getPath(File baseDir, String subFolder, String fileName) {
        // Null or empty parts give null rather than a path resolved against baseDir alone.
        if (baseDir == null || StringUtils.isEmptyString(subFolder) || StringUtils.isEmptyString(fileName)) {
            return null;
        }
        File file = new File(new File(baseDir, subFolder), fileName);
        // isFile keeps a folder of the same name from counting.
        if (file.exists() && file.isFile()) {
            return file.getAbsolutePath();
        }
        return null;
    }

    private static File getImportDir(Context context) {
        File main = getMainDir(context);
        if (main == null) {
            return null;
        }
        return new File(main, "song_datas/import");
    }

    /**
     * A random video of song_datas/import/video, the background of an audio or MIDI song; null
     * when there is none.
     */
    public static String getRandomVideoPath(Context context, SongObject songObject) {
        File importDir = getImportDir(context);
        // No main directory or an unreadable folder leaves files null, which ends in the null
        // return below.
        File[] files = importDir != null ? new File(importDir, "video").listFiles() : null;
        ArrayList<File> videos = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && isCorrectVideoType(file.getName())) {
                    videos.add(file);
                }
            }
        }
        if (videos.size() == 0) {
            return null;
        }
        return videos.get(new Random().nextInt(videos.size())).getAbsolutePath();
    }

    /**
     * The lyric file of an imported MIDI song (song_datas/import/midi/&lt;name&gt;.dat); null when
     * missing.
     */
    public static String getSongLyricPath(Context context, SongObject songObject) {
        if (songObject == null) {
            return null;
        }
        // With no main directory, getImportDir is null and getPath returns null.
        return getPath(getImportDir(context), "midi", songObject.getLyricData());
    }

    /**
     * Mounts the EncFS folder "." + folder of baseDir on baseDir/folder with the binary copied by
     * startCopyCryptonie.
     */
    public static boolean mountFolder(Context context, File baseDir, String folder) {
        try {
            // For folder "temp2": ".temp2" is the encrypted source, mounted on "temp2".
            File encryptedDir = new File(baseDir, "." + folder);
            File encfs = new File(context.getFilesDir(), ENCFS_BINARY);
            // Both must exist: the encrypted folder on the disk and the binary from
            // startCopyCryptonie.
            if (!encryptedDir.isDirectory() || !encfs.isFile()) {
                DBLog.d(TAG, "=========>mountFolder nothing to mount in " + baseDir);
                return false;
            }
            return ShellUtils.mountEncryptedFolder(encfs.getAbsolutePath(), encryptedDir.getAbsolutePath(),
                    new File(baseDir, folder).getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes the EncFS config from assets into &lt;hdd&gt;/song_datas/basic.
     */
    public static void startCopyEncFsXMLInBasic(Context context, String hddPath) {
        File basic = new File(hddPath, "song_datas/basic");
        if (!basic.exists()) {
            basic.mkdirs();
        }
        // The source name has no dot; the target ".encfs6.xml" has one.
        if (!SyrevioTVOUtils.copyFileAssetsToSdCard(context, ENCFS_CONFIG_ASSET, ENCFS_CONFIG_NAME, basic.getAbsolutePath())) {
            // As in copyAssetToFilesDir, a failed copy would leave an empty config behind.
            new File(basic, ENCFS_CONFIG_NAME).delete();
        }
    }

    /**
     * True when the song's file is in the catalogue folders. A finished download still in
     * temp_download is first moved into basic/temp2_new, where the catalogue lookups find it.
     */
    public static boolean isFileDownloaded(Context context, SongObject songObject) {
        try {
            if (songObject == null || StringUtils.isEmptyString(songObject.getSongFileData())) {
                return false;
            }
            // A non-null result means the catalogue folders already hold the file.
            if (TotalDataManager.getInstance().checkSongDBvsSongFile(context, songObject) != null) {
                return true;
            }
            String tempDir = getTempDownloadDir(context);
            String fileName = songObject.getSongFileData();
            // tempDir is null when there is no main directory.
            if (StringUtils.isEmptyString(tempDir) || !new File(tempDir, fileName).isFile()) {
                return false;
            }
            String basicNew = getDir(context, "song_datas/basic/temp2_new", true);
            // The move result is the answer: a failed move reports the song as not downloaded.
            return SyrevioTVOUtils.moveFile(tempDir, basicNew, fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static File getDatabaseFile(Context context, boolean useDownloadDb) {
        String dir = getDatabaseDir(context);
        if (StringUtils.isEmptyString(dir)) {
            return null;
        }
        // Gives "karaoke.cblite" or "karaoke_download.cblite"; null when that file is missing.
        File file = new File(dir, (useDownloadDb ? DB_DOWNLOAD : DB_BASIC) + ".cblite");
        return file.isFile() ? file : null;
    }

    /**
     * MD5 of the database file (karaoke_download when useDownloadDb, else karaoke); it also names
     * the database's zip in datas. Null when the file is missing.
     */
    public static String getMd5OfDatabase(Context context, boolean useDownloadDb) {
        try {
            File file = getDatabaseFile(context, useDownloadDb);
            if (file != null) {
                return ApplicationUtils.getMD5Checksum(file.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The root of the first mounted disk that holds the karaoke data; null when none.
     */
    public static String findRightHDD() {
        // Order matters: the USB root is tried first, and the first disk holding the data wins.
        for (String root : MOUNT_ROOTS) {
            String hdd = findRightHDD(root);
            if (!StringUtils.isEmptyString(hdd)) {
                return hdd;
            }
        }
        // Shared external storage is the last fallback.
        return findRightHDD(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * The folder at or up to two levels below rootDir that holds both "song_datas" and "datas";
     * null when none.
     */
    public static String findRightHDD(String rootDir) {
        if (StringUtils.isEmptyString(rootDir)) {
            return null;
        }
        // Depth 2 checks the root, its children and their children, e.g. /storage,
        // /storage/<volume>, /storage/<volume>/<folder>.
        File hdd = findDataFolder(new File(rootDir), 2);
        return hdd != null ? hdd.getAbsolutePath() : null;
    }

    private static File findDataFolder(File dir, int depth) {
        if (dir == null || !dir.isDirectory()) {
            return null;
        }
        // Tested before descending, so a shallower match wins. Among siblings, the first in
        // listFiles order wins, and that order is not defined.
        if (new File(dir, "song_datas").isDirectory() && new File(dir, "datas").isDirectory()) {
            return dir;
        }
        if (depth > 0) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    File found = findDataFolder(child, depth - 1);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The key directory that unlocks hidden songs. What makes a folder a key is not in this code,
     * so no folder is taken for one and hidden songs stay hidden.
     */
    public static String findKeyHDD() {
        return "";
    }

    public static String findKeyHDD(String mountPath) {
        return "";
    }

    /**
     * True when &lt;hdd&gt;/datas/apps.dat exists.
     */
    public static boolean isAppConfigsExitsOnHDD(Context context, String hddPath) {
        if (StringUtils.isEmptyString(hddPath)) {
            return false;
        }
        return getPath(new File(hddPath), "datas", "apps.dat") != null;
    }

    /**
     * Puts the analytics database from assets into &lt;main&gt;/anylistic when it is missing; true
     * when a new file was placed.
     */
    public static boolean startCheckCopyAnylisticDB(Context context) {
        String dir = getDir(context, "anylistic", true);
        if (StringUtils.isEmptyString(dir)) {
            return false;
        }
        String name = "syrevio_playxone_anlylistics.db";
        // An existing database is kept and never replaced by the asset.
        if (new File(dir, name).isFile()) {
            return false;
        }
        if (SyrevioTVOUtils.copyFileAssetsToSdCard(context, name, name, dir)) {
            return true;
        }
        new File(dir, name).delete();
        return false;
    }

    /**
     * Makes sure the datas folder exists, so the download database is created there beside the
     * catalogue database rather than in the app's own folder.
     */
    public static void startCheckDBDownload(Context context) {
        // create=true; the returned path is not needed here.
        getDir(context, "datas", true);
    }

    /**
     * Which databases are present: 1 for karaoke, 2 for karaoke_download, 3 for both, 0 for none.
     */
    public static int checkTypeBeforeZip(Context context) {
        // Bit flags: both files present gives 1 | 2 = 3.
        int type = 0;
        if (getDatabaseFile(context, false) != null) {
            type |= 1;
        }
        if (getDatabaseFile(context, true) != null) {
            type |= 2;
        }
        return type;
    }

    /**
     * Zips each database the option's save type names (1 karaoke, 2 karaoke_download) into
     * datas/&lt;md5 of the database&gt;.zip for the phone, drops zips of older versions, then saves
     * the options. isStartSaving is true while this runs.
     */
    public static void checkZipDatabase(Context context, OptionObject optionObject) {
        if (optionObject == null) {
            return;
        }
        // Set before any early return. The finally block clears it and saves the options on every
        // path, the return at the datas check included.
        optionObject.setStartSaving(true);
        try {
            String datas = getDatasDir(context);
            if (StringUtils.isEmptyString(datas)) {
                return;
            }
            ArrayList<String> zipNames = new ArrayList<>();
            int type = optionObject.getTypeSaveDB();
            // Bit 1 is karaoke and bit 2 is karaoke_download, so type 3 zips both.
            for (int bit = 1; bit <= 2; bit++) {
                if ((type & bit) == 0) {
                    continue;
                }
                File database = getDatabaseFile(context, bit == 2);
                String md5 = getMd5OfDatabase(context, bit == 2);
                if (database == null || StringUtils.isEmptyString(md5)) {
                    continue;
                }
                // The name comes from the content: an unchanged database keeps its zip name, and
                // the zip is not rebuilt.
                String zipName = md5 + ".zip";
                zipNames.add(zipName);
                File zip = new File(datas, zipName);
                if (!zip.isFile()) {
                    // Written to ".tmp" and then renamed, so a half-written zip never carries the
                    // name that getTypeSynchoronizingZipDB looks for.
                    File temp = new File(datas, zipName + ".tmp");
                    if (SyrevioTVOUtils.zipFiles(new File[]{database}, temp.getAbsolutePath())) {
                        temp.renameTo(zip);
                    } else {
                        temp.delete();
                    }
                }
            }
            File[] files = new File(datas).listFiles();
            if (files != null) {
                for (File file : files) {
                    // Any zip not produced in this run is removed, including the zip of a database
                    // whose bit is absent from the save type. ".zip.tmp" files do not end in
                    // ".zip" and are kept.
                    if (file.isFile() && file.getName().endsWith(".zip") && !zipNames.contains(file.getName())) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            optionObject.setStartSaving(false);
            // Saved after setStartSaving(false), so the stored options show saving as finished.
            TotalDataManager.getInstance().saveOptionObjects(context);
        }
    }

    /**
     * The phone's "id|type|md5" request: the type (1 karaoke, 2 karaoke_download) when that
     * database's zip is ready and differs from the md5 the phone holds; 0 when there is nothing to
     * fetch; -1 for a request of an unknown type.
     */
    public static int getTypeSynchoronizingZipDB(Context context, String[] fields) {
        // fields[0], the id, is not read here. "7|2|<md5>" splits to type 2 and the phone's md5.
        if (fields == null || fields.length < 3 || !StringUtils.isNumber(fields[1])) {
            return -1;
        }
        int type = Integer.parseInt(fields[1]);
        if (type != 1 && type != 2) {
            return -1;
        }
        String md5 = getMd5OfDatabase(context, type == 2);
        String datas = getDatasDir(context);
        // A matching md5 in any letter case means the phone is up to date. A missing zip also
        // gives 0 until checkZipDatabase has built it.
        if (StringUtils.isEmptyString(md5) || md5.equalsIgnoreCase(fields[2])
                || !new File(datas, md5 + ".zip").isFile()) {
            return 0;
        }
        return type;
    }

    private static String getExtension(String path) {
        if (StringUtils.isEmptyString(path)) {
            return "";
        }
        // Only the file name is used, so a dot in a folder name is not taken for an extension.
        String name = new File(path).getName();
        int index = name.lastIndexOf('.');
        // "Song.MP3" gives "mp3", "a.tar.gz" gives "gz", and a name with no dot gives "".
        // Locale.US keeps the lowercasing the same on every device locale.
        return index >= 0 ? name.substring(index + 1).toLowerCase(Locale.US) : "";
    }

    private static boolean hasExtension(String path, String[] extensions) {
        String extension = getExtension(path);
        for (String item : extensions) {
            if (item.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCorrectAudioType(String path) {
        return hasExtension(path, AUDIO_TYPES);
    }

    public static boolean isCorrectVideoType(String path) {
        return hasExtension(path, VIDEO_TYPES);
    }

    /**
     * Lists dirPath as FileObjects, folders first and then by name: 115 folder, 116 audio, 117
     * video, 118 any other file. Names starting with "." only with showHidden; other files only
     * with showAllFiles. Null when dirPath is not a readable folder.
     */
    public static ArrayList<FileObject> getAllFileObjects(Context context, String dirPath, boolean showHidden, boolean showAllFiles) {
        if (StringUtils.isEmptyString(dirPath)) {
            return null;
        }
        File dir = new File(dirPath);
        File[] files = dir.isDirectory() ? dir.listFiles() : null;
        if (files == null) {
            return null;
        }
        ArrayList<FileObject> result = new ArrayList<>();
        for (File file : files) {
            String name = file.getName();
            if (!showHidden && name.startsWith(".")) {
                continue;
            }
            // 118 stays for any file with neither an audio nor a video extension.
            int type = 118;
            if (file.isDirectory()) {
                type = 115;
            } else if (isCorrectAudioType(name)) {
                type = 116;
            } else if (isCorrectVideoType(name)) {
                type = 117;
            }
            // showAllFiles drops only type 118; folders, audio and video are always listed.
            if (type == 118 && !showAllFiles) {
                continue;
            }
            result.add(new FileObject(type, file.getAbsolutePath(), name));
        }
        Collections.sort(result, new Comparator<FileObject>() {
            @Override
            public int compare(FileObject o1, FileObject o2) {
                boolean folder1 = o1.getType() == 115;
                boolean folder2 = o2.getType() == 115;
                if (folder1 != folder2) {
                    return folder1 ? -1 : 1;
                }
                // Ignoring case, so "abc" sorts before "Bcd".
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
        return result;
    }
}
