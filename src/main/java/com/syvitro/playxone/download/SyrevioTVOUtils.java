package com.syvitro.playxone.download;

import android.content.Context;
import android.content.res.AssetManager;

import com.syvitro.theme.utils.DBLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Static file helpers; each returns false instead of throwing when an I/O step fails.
 */
public class SyrevioTVOUtils {
    public static final String TAG = SyrevioTVOUtils.class.getSimpleName();
    private static final int BUFFER = 2048;

    public static boolean copyFileAssetsToSdCard(Context context, String inputFileName,
                                                 String outputFileName, String pathToTargetLocation) {
        try {
            AssetManager assetManager = context.getAssets();
            // Creating the output first means a missing asset still leaves an empty target file
            // behind.
            OutputStream out = new FileOutputStream(new File(pathToTargetLocation, outputFileName));
            byte[] buffer = new byte[1024];
            int read;
            InputStream in = assetManager.open(inputFileName);

            // read returns -1 only at end of stream, so only the bytes actually read are written
            // each pass.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Make zip file
     *
     * @param files       list of file contains
     * @param zipFileName path of the zip file to create
     * @return true if make zip file success, else otherwise
     */
    public static boolean zipFiles(File[] files, String zipFileName) {

        // A null or empty array counts as failure and no zip file is created.
        if (files == null || files.length == 0)
            return false;

        try {
            File zipFile = new File(zipFileName);
            FileOutputStream dest = new FileOutputStream(zipFile);
            ZipOutputStream out = new ZipOutputStream(
                    new BufferedOutputStream(dest));
            byte data[] = new byte[BUFFER];

            // Files not ending in "cblite" are skipped, so a set with no matching file still
            // yields an empty but valid zip and returns true.
            for (File fileIn : files) {

                // Include only .cblite file
                if (!fileIn.getAbsolutePath().endsWith("cblite"))
                    continue;

                FileInputStream fi = new FileInputStream(fileIn);
                BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
                // Only the bare file name is stored, so two inputs with the same name from
                // different folders give duplicate entries.
                ZipEntry entry = new ZipEntry(fileIn.getName());
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            // Closing the zip stream writes the central directory; without it the archive cannot
            // be read.
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * pathToZipDir is joined to names by plain concatenation, so it must end with a separator,
     * e.g. "/data/db/" + "a.zip".
     */
    public static boolean unzipFiles(String pathToZipDir, String zipFileName) {
        try {
            // Open the zip file stream
            FileInputStream fin = new FileInputStream(pathToZipDir + zipFileName);
            ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fin));

            byte data[] = new byte[BUFFER];
            // Canonical form resolves "..", so the prefix check below compares real locations.
            String destDir = new File(pathToZipDir).getCanonicalPath();

            // Iterate through each entry in the zipfile
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                String entryName = entry.getName();

                // Skip entries that would end up outside the target directory
                if (!new File(pathToZipDir + entryName).getCanonicalPath().startsWith(destDir + File.separator)) {
                    continue;
                }
                /*
                 * Check if the entry is directory
                 */
                if (entry.isDirectory()) {
                    /*
                     * If it is folder, then create a blank folder
                     */
                    File file = new File(pathToZipDir + entryName);
                    file.mkdirs();
                } else {
                    /*
                     * If it is file, then create the file and copy the
                     * inputstream to the outputstream
                     */
                    FileOutputStream fos = new FileOutputStream(pathToZipDir + entryName);

                    int count;
                    // ZipInputStream.read returns -1 at the end of the current entry, not the
                    // whole archive.
                    while ((count = zin.read(data)) != -1) {
                        fos.write(data, 0, count);
                    }

                    fos.close();
                    zin.closeEntry();

                }
            }
            zin.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    //Move a file from src folder to dest folder
    public static boolean moveFile(String srcFolder, String destFolder, String fileName) {

        // Only a plain existing file is moved; folders are rejected.
        File file = new File(srcFolder, fileName);

        // Not an existing file, do not execute
        if (!file.exists() || !file.isFile())
            return false;

        try {

            File destDirectory = new File(destFolder);

            if (!destDirectory.exists()) {
                destDirectory.mkdirs();
            }
            // renameTo cannot cross file systems, so moving between storage volumes returns false.
            return file.renameTo(new File(destFolder, fileName));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copy file to path value
     *
     * @param filePath  path of the file to copy
     * @param pathValue target folder
     * @return true if the file was copied, false otherwise
     */
    public static boolean copyFileToPath(String filePath, String pathValue) {

        // Fails early when the source is missing or is a folder.
        File file = new File(filePath);

        // File not exist, do not execute
        if (!file.exists() || !file.isFile())
            return false;

        try {
            InputStream in = new FileInputStream(file);

            // Create new file
            OutputStream out = new FileOutputStream(pathValue + "/" +
                    file.getName());

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();

            // Write the output file
            out.flush();
            out.close();

            return true;
        } catch (FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
            DBLog.d(TAG, fileNotFoundException.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            DBLog.d(TAG, e.getMessage());
        }
        return false;
    }
}
