/*
 * Installs APKs bundled in the assets when the device lacks the package or has an older version
 * code than the bundled copy. A catalog at "preApp/preInstallData.dat" is parsed into mListApps
 * and kept until onDestroy. Each entry is checked with isNeedInstallApp. For each entry that needs
 * it, the APK is copied to a "preApp" folder on external storage, checked against its MD5, and
 * installed through a shell helper; the copy is deleted after a successful install. An optional
 * listener gets a message before each install and a message with the result after it.
 */
package com.syvitro.playxone.dataMng;

import android.content.Context;
import android.os.Environment;

import com.syvitro.playxone.R;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.download.SyrevioTVOUtils;
import com.syvitro.playxone.object.PreInstallAppObject;
import com.syvitro.theme.shell.ShellUtils;
import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.IOUtils;
import com.syvitro.theme.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PreInstallManager implements ISyrevioConstants {

	public static final String TAG = PreInstallManager.class.getSimpleName();

	private ArrayList<PreInstallAppObject> mListApps;
	private static PreInstallManager ourInstance;

	/**
	 * Creates the shared instance on first use. After onDestroy sets it to null, the next call
	 * builds a new instance with no parsed list.
	 */
	public static PreInstallManager getInstance() {
		if (ourInstance == null) {
			ourInstance = new PreInstallManager();
		}

		return ourInstance;
	}

	private PreInstallManager() {
	}

	public void onDestroy() {
		if (mListApps != null) {
			mListApps.clear();
			mListApps = null;
		}
		
		ourInstance = null;
	}
	
	private void parsingData(final Context mContext) {
		// The asset is parsed only when the list is missing or empty, so it is normally read once
		// per instance. If parsing yields an empty list, every later call reads and parses the
		// asset again.
		if (mListApps == null || mListApps.size() == 0) {
			String data = IOUtils
					.readStringFromAssets(mContext, "preApp/preInstallData.dat");
			mListApps = JsonParsingUtils.parsingPreInstallAppObjects(data);
		}
	}

	public boolean startCheckPreInstall(final Context mContext, final IPreInstallListener mPreListener) {
		try {
			parsingData(mContext);

			if (mListApps != null && mListApps.size() > 0) {
				// totalTask counts the entries that need installing and index counts the installs
				// that succeeded. For example, three outdated apps with one failed install give
				// index 2 and totalTask 3, so the method returns false. When nothing needs
				// installing, both stay 0 and the method returns true.
				int index = 0, totalTask = 0;
				for (PreInstallAppObject info : mListApps) {
					final boolean needUpdate = isNeedInstallApp(mContext, info);
					if (needUpdate) {
						totalTask++;
						if (startInstallApp(mContext, info, mPreListener)) {
							index++;
						}
					}
				}

				DBLog.d(TAG, "==========>totalTask=" + totalTask + "=>index=" + index);

				return index == totalTask;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only when the catalog is missing or empty, or when an exception was thrown.
		return false;
	}

	/**
	 * Only checks and never installs. It returns at the first entry that isNeedInstallApp reports
	 * as needing an install.
	 */
	public boolean needGoToPreInStall(final Context mContext) {
		try {
			parsingData(mContext);

			if (mListApps != null && mListApps.size() > 0) {
				for (PreInstallAppObject info : mListApps) {
					final boolean needUpdate = isNeedInstallApp(mContext, info);
					if (needUpdate) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	private boolean startInstallApp(final Context mContext, PreInstallAppObject mInfo, final IPreInstallListener mPreListener) {
		final String pathApk = copyApkToHDDToInstall(mContext, mInfo);

		// An empty path means the copy or the checksum failed. In that case the listener is never
		// called and the entry counts as a failed install.
		if (!StringUtils.isEmptyString(pathApk)) {

			if (mPreListener != null) {
				mPreListener.startInstall(String.format(mContext.getString(R.string.format_install), mInfo.getName()));
			}

			boolean isInstallDone = ShellUtils.installAPKFromHDD(pathApk);

			//with keyboard
			if (isInstallDone) {
				// After a successful install, the keyboard package is also set as the system
				// keyboard. A failure in that step is only logged and does not change the result.
				if (mInfo.getPackageName().equalsIgnoreCase("com.syvitro.keyboard")) {
					try {
						ShellUtils.setKeyboardForSystem(mInfo.getPackageName());
					} catch (IOException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			// The copied APK is removed only after a successful install, so a failed install
			// leaves its copy in the folder.
			if (isInstallDone) {
				try {
					new File(pathApk).delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (mPreListener != null) {
				mPreListener.finishInstall(String.format(mContext.getString(isInstallDone ? R.string.format_install_done : R.string.format_install_error), mInfo.getName()), isInstallDone);
			}

			return isInstallDone;
		}

		return false;
	}

	private boolean isNeedInstallApp(final Context mContext, final PreInstallAppObject mInfo) {
		if (ShellUtils.isPackageInstalled(mInfo.getPackageName())) {
			final int versionCode = ApplicationUtils
					.getVersionCodeWithPackage(mContext, mInfo.getPackageName());
			// A version code of 0 is treated as unknown and forces an install. Otherwise the
			// install is skipped when the installed version is equal or newer: installed 12
			// against catalog 12 skips, while installed 11 installs.
			if (versionCode != 0 && versionCode >= mInfo.getVersionCode()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns the absolute path of the copy only when the external storage root is an existing
	 * directory, the asset copy succeeds, and the file's MD5 matches the catalog value ignoring
	 * case. Otherwise it returns null.
	 */
	public String copyApkToHDDToInstall(final Context mContext, final PreInstallAppObject mInfo) {
		final String mSDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (!StringUtils.isEmptyString(mSDCardPath)) {
			final File extSDPath = new File(mSDCardPath);
			if (extSDPath.exists() && extSDPath.isDirectory()) {
				File folderPreApp = new File(extSDPath, "preApp");
				if (!folderPreApp.exists()) {
					folderPreApp.mkdirs();
				}

				// The source is the asset at "preApp/" plus getPathOri, and the target file name
				// is getPathHDD inside the folder.
				boolean isSuccess = SyrevioTVOUtils
						.copyFileAssetsToSdCard(mContext, "preApp/" + mInfo.getPathOri(),
								mInfo.getPathHDD(), folderPreApp.getAbsolutePath());

				if (isSuccess) {
					File apkFile = new File(folderPreApp, mInfo.getPathHDD());

					//check md5
					try {
						if (ApplicationUtils.getMD5Checksum(apkFile.getAbsolutePath()).equalsIgnoreCase(mInfo.getMd5())) {
							return apkFile.getAbsolutePath();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return null;
	}
	
	public interface IPreInstallListener {
		void startInstall(final String mMsg);

		void finishInstall(final String mMsg, final boolean isSuccess);
	}
}
