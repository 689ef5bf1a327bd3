/*
 * Installs the SoundTouch native effect onto a rooted device's system partition and registers it
 * in the audio effects config. install scans the config on the caller's thread. If the library
 * file exists and the config already lists both the library path and the effect UUID, install
 * reports success at once; otherwise it passes its findings and the lines it read to
 * InstallerThread. That thread stages the library and the patched config in the app cache. It then
 * runs root shell commands to remount /system writable, copy the files in, remount it read-only
 * and restart media.
 */
package com.syvitro.playxone.soundtouch;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.syvitro.theme.shell.Shell;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class SoundTouchInstaller {
	
	/**
	 * Name under which the library is staged in the cache and installed; the V2 and V3 names are
	 * only asset names, chosen by Android release.
	 */
	private static final String LIBRARY_FILENAME = "libandtouch.so";
	private static final String LIBRARY_FILENAME_V2 = "libandtouch-v2.so";
	private static final String LIBRARY_FILENAME_V3 = "libandtouch-v3.so";
	private static final String LIBRARY_PATH = "/system/lib/soundfx/" + LIBRARY_FILENAME;
	private static final String AUDIO_EFFECTS_CONFIG_FILENAME = "audio_effects.conf";
	private static final String AUDIO_EFFECTS_CONFIG_PATH = "/system/etc/" + AUDIO_EFFECTS_CONFIG_FILENAME;
	private static final String LIBRARIES_SECTION_HEADER = "libraries {";
	private static final String EFFECTS_SECTION_HEADER = "effects {";
	/**
	 * Inserted right after the section headers. The effect entry refers to the library entry by
	 * name and carries SoundTouch.UUID, which install searches for.
	 */
	private static final String[] LIBRARY_DECLARATION = new String[] {
			"  soundtouch {",
			"    path " + LIBRARY_PATH,
			"  }"
	};
	private static final String[] EFFECT_DECLARATION = new String[] {
			"  soundtouch {",
			"    library soundtouch",
			"    uuid " + SoundTouch.UUID.toString(),
			"  }"
	};
	
	/**
	 * Holds install's detection results and the config lines it read. Each flag that is true skips
	 * the matching step, and patchConfig edits configFileContent in place.
	 */
	private static class InstallerThread extends Thread {
		Context context;
		InstallerCallback callback;
		boolean libraryInstalled;
		boolean libraryRegistered;
		boolean effectRegistered;
		ArrayList<String> configFileContent;
		Handler handler;
		
		public InstallerThread(
				Context context,
				InstallerCallback callback,
				boolean libraryInstalled,
				boolean libraryRegistered,
				boolean effectRegistered,
				ArrayList<String> configFileContent) {
			Log.d("SoundTouch", "Library is " + (libraryInstalled ? "installed" : "not installed"));
			Log.d("SoundTouch", "Library is " + (libraryRegistered ? "registered" : "not registered"));
			Log.d("SoundTouch", "Effect is " + (!effectRegistered ? "not registered" : "registered"));
			this.context = context;
			this.callback = callback;
			this.libraryInstalled = libraryInstalled;
			this.libraryRegistered = libraryRegistered;
			this.effectRegistered = effectRegistered;
			this.configFileContent = configFileContent;
			// Outcomes are posted to the main looper, so callbacks run on the UI thread rather
			// than on this worker thread.
			handler = new Handler(context.getMainLooper());
		}
		
		@Override
		public void run() {
			try {
				doInstall();
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onSuccess();
					}
				});
			} catch (final InstallerException e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onFailure(e);
					}
				});
				
			}
		}
		
		private void doInstall() throws InstallerException {
			
			if (!Shell.SU.available()) {
				throw new InstallerException("Device is not rooted");
			}
			
			// these functions only write files to app's cache dir
			// if the files already exist, quickly overwrite them
			if (!libraryInstalled) {
				prepareLibrary();
			}
			if (!libraryRegistered) {
				patchConfig(LIBRARIES_SECTION_HEADER, LIBRARY_DECLARATION);
			}
			if (!effectRegistered) {
				patchConfig(EFFECTS_SECTION_HEADER, EFFECT_DECLARATION);
			}
			// Both patches edit the same list, so when both are needed the file is written once
			// with both insertions.
			if (!libraryRegistered || !effectRegistered) {
				prepareConfig();
			}
			
			// we have successfully done all our preparations
			// time to copy all files to /system
			if (Shell.SU.run("mount -o rw,remount /system") == null) {
				// A null result from Shell.SU.run is treated as failure here and below, so nothing
				// is copied unless /system became writable.
				throw new InstallerException("Could not remount /system as writable");
			}
			if (!libraryInstalled) {
				copyTempFile(LIBRARY_FILENAME, LIBRARY_PATH);
			}
			if (!effectRegistered || !libraryRegistered) {
				copyTempFile(AUDIO_EFFECTS_CONFIG_FILENAME, AUDIO_EFFECTS_CONFIG_PATH);
			}
			// A failed read-only remount only logs a warning, whereas a failed media restart fails
			// the install even though the files are already copied.
			if (Shell.SU.run("mount -o ro,remount /system") == null) {
				Log.w("SoundTouch", "Could not remount /system as readonly");
			}
			if (Shell.SU.run("setprop ctl.restart media") == null) {
				throw new InstallerException("Could not restart AudioFlinger");
			}
		}
		
		private void prepareLibrary() throws InstallerException {
			// Picks the asset by release-string prefix: "4.2.2" uses the V2 build, while "4.4.4"
			// and "5.1" use V3. "4.3" or "6.0" match nothing and fail the install.
			String androidVersion = Build.VERSION.RELEASE;
			String assetFragment;
			if (androidVersion.startsWith("4.1") || androidVersion.startsWith("4.2")) {
				assetFragment = LIBRARY_FILENAME_V2;
			} else if (androidVersion.startsWith("4.4")) {
				assetFragment = LIBRARY_FILENAME_V3;
			} else if (androidVersion.startsWith("5.")) {
				assetFragment = LIBRARY_FILENAME_V3;
				// UNOFFICIAL Android 5 support
				Log.w("SoundTouch", "Android 5.* is not officially supported");
			} else {
				throw new InstallerException("Unsupported Android version");
			}
			// Whichever asset is chosen, it is staged as LIBRARY_FILENAME, the name copyTempFile
			// later reads from the cache.
			String tempLibraryPath = context.getCacheDir().getAbsolutePath() + File.separator + LIBRARY_FILENAME;
			try {
				InputStream is = context.getAssets().open(assetFragment);
				OutputStream os = new FileOutputStream(tempLibraryPath);
				byte[] buf = new byte[4096];
				int n;
				while ((n = is.read(buf)) > 0) {
					os.write(buf, 0, n);
				}
				os.close();
				is.close();
			} catch (IOException e) {
				throw new InstallerException("Could not prepare library", e);
			}
		}
		
		/**
		 * Inserts newLines directly after the first line starting with sectionHeader, so they
		 * become the first entries of that section; a header at index 3 puts them at index 4
		 * onward. An indented header does not match and fails the install as an unknown format.
		 */
		private void patchConfig(String sectionHeader, String[] newLines) throws InstallerException {
			int linesProcessed = -1;
			boolean headerFound = false;
			for (String line: configFileContent) {
				linesProcessed++;
				if (line.startsWith(sectionHeader)) {
					headerFound = true;
					break;
				}
			}
			if (!headerFound) {
				throw new InstallerException("Config file is in an unknown format");
			}
			configFileContent.addAll(linesProcessed + 1, Arrays.asList(newLines));
		}

		private void prepareConfig() throws InstallerException {
			String tempConfigPath = context.getCacheDir().getAbsolutePath() + File.separator + AUDIO_EFFECTS_CONFIG_FILENAME;
			try {
				FileWriter fileWriter = new FileWriter(tempConfigPath);
				BufferedWriter writer = new BufferedWriter(fileWriter);
				for (String line: configFileContent) {
					writer.write(line);
					writer.newLine();
				}
				writer.close();
				fileWriter.close();
			} catch (IOException e) {
				throw new InstallerException("Could not prepare config file", e);
			}
		}		
		
		private void copyTempFile(String filename, String path) throws InstallerException {
			// Copies through cat redirection in the root shell, then sets root ownership and mode
			// 644 on the destination, with all three commands in one call.
			String src = context.getCacheDir().getPath() + File.separator + filename;
			String dest = path;
			if (Shell.SU.run(new String[] {
					"cat " + src + " > " + dest,
					"chown root:root " + dest,
					"chmod 644 " + dest}) == null) {
				throw new InstallerException("Could not copy " + filename + " to " + path);
			}
		}
	}

	/**
	 * Synchronized so that two calls do not scan and start threads at the same time. A read
	 * failure or an existing install calls back synchronously on the caller's thread, unlike the
	 * posted callbacks from InstallerThread.
	 */
	public synchronized static void install(final Context context, InstallerCallback callback) {
		// Only checks that the file exists; its contents are not compared with the asset.
		boolean libraryInstalled = new File(LIBRARY_PATH).isFile();
		String uuid = SoundTouch.UUID.toString();
		boolean libraryRegistered = false;
		boolean effectRegistered = false;
		ArrayList<String> lines = new ArrayList<String>();
		try {
			FileReader fileReader =	new FileReader(AUDIO_EFFECTS_CONFIG_PATH);
			BufferedReader reader = new BufferedReader(fileReader);
			String line = null;
			// Stopping once both entries are seen leaves lines incomplete, which does no harm:
			// with both flags true, the config is neither patched nor rewritten.
			while (null != (line = reader.readLine())) {
				lines.add(line);
				if (line.contains(uuid)) {
					effectRegistered = true;
				}
				if (line.contains(LIBRARY_PATH)) {
					libraryRegistered = true;
				}
				if (libraryRegistered && effectRegistered) {
					break;
				}
			}
			reader.close();
			fileReader.close();
		} catch (IOException e) {
			callback.onFailure(new InstallerException("Could not read " + AUDIO_EFFECTS_CONFIG_FILENAME, e));
			return;
		}
		if (libraryInstalled && libraryRegistered && effectRegistered) {
			Log.d("SoundTouch", "Library is already installed");
			// already installed!
			callback.onSuccess();
			return;
		}
		InstallerThread thread = new InstallerThread(context, callback, libraryInstalled, libraryRegistered, effectRegistered, lines);
		thread.start();
	}
}
