/*
 * Browses folders under the USB root and sends each folder's file listing through the connect
 * manager with command 19. Listing runs on a worker thread, and the result is posted back on the
 * UI thread. isRunning blocks a second concurrent load. onReset flags the work as interrupted,
 * interrupts the thread and drops the thread reference. Before posting, a result is checked
 * against the interrupted flag and the current thread reference, so a listing from a superseded
 * thread is thrown away. The navigation methods therefore call onReset before onLoadFolder, both
 * to clear isRunning and to invalidate any older load.
 */
package com.syvitro.playxone.object;

import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.constants.ICommandConstants;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.dataMng.ClientConnectManager;
import com.syvitro.playxone.dataMng.SyrevioFileManager;
import com.syvitro.playxone.dataMng.TotalDataManager;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/*control list songs, folder form USB*/
public class LoadFromUsbObject implements ISyrevioConstants, ICommandConstants {
	public static final String TAG = LoadFromUsbObject.class.getSimpleName();
	private static final String usbPrefix = SyrevioFileManager.USB_ROOT;
	private Thread mDBTask;
	private ArrayList<FileObject> mListFiles;
	private String mCurrentPath = usbPrefix;
	private TotalDataManager mTotalDataMng;
	private DBFragmentActivity mContext;
	private ClientConnectManager mConnectMng;
	private boolean isInterrupted;
	private boolean isRunning;
	private final int idRootHasCode;


	public LoadFromUsbObject(DBFragmentActivity context, ClientConnectManager connnectMng) {
		mTotalDataMng = TotalDataManager.getInstance();
		idRootHasCode = -562899563;
		mContext = context;
		mConnectMng = connnectMng;
	}

	public void setContext(DBFragmentActivity context) {
		mContext = context;
	}

	public boolean isRunning() {
		return isRunning;
	}

	//reload the files of the current USB folder
	public void synchronizeDataFromUSB(){
		try {
			onReset();

			// An empty path, or the string "1", falls back to the USB root.
			if(StringUtils.isEmptyString(mCurrentPath) || mCurrentPath.equalsIgnoreCase(String.valueOf(1))) {
				mCurrentPath = usbPrefix;
			}

			onLoadFolder();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//send listfile usb in mCurrentPath
	public void offUSBMode() {
		try {
			onReset();
			mCurrentPath = usbPrefix;

			// Unlike the other loads, this lists the root synchronously on the calling thread and
			// sends the result at once. An empty result is sent with "1" in place of the path.
			ArrayList<FileObject> listFiles = SyrevioFileManager.getAllFileObjects(mContext, mCurrentPath, false, false);
			String respond;

			if(listFiles == null || listFiles.size() == 0) {
				respond = mTotalDataMng.convertListFileObjectToData(null, String.valueOf(1));
			} else {
				respond = mTotalDataMng.convertListFileObjectToData(listFiles, mCurrentPath);
			}

			mConnectMng.sendCommand(19, respond);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getCurrentPath() {
		return mCurrentPath;
	}

	public void backActionWhenLoadUsb() {
		try {
			onReset();

			if(StringUtils.isEmptyString(mCurrentPath) || mCurrentPath.equalsIgnoreCase(String.valueOf(1))
					|| mCurrentPath.equalsIgnoreCase(usbPrefix)) {
				mCurrentPath = usbPrefix;
			} else {
				// Moves up one level by cutting the path at its last "/". For example, "a/b/c"
				// becomes "a/b". If the parent would fall outside the root prefix, the path resets
				// to the root.
				String lastPath = mCurrentPath.substring(0, mCurrentPath.lastIndexOf("/"));
				if(lastPath == null || lastPath.startsWith(usbPrefix)){
					mCurrentPath = lastPath;
				} else {
					mCurrentPath = usbPrefix;
				}
			}
			DBLog.d(TAG, "=============>backActionWhenLoadUsb=" + mCurrentPath);
			onLoadFolder();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the UI thread. A null list is replaced with an empty one, so a listing is always
	 * sent. isRunning is cleared only here or in onReset.
	 */
	private void onPostExcute() {
		try {
			if(mListFiles == null) {
				mListFiles = new ArrayList<FileObject>();
			}
			String respond = mTotalDataMng.convertListFileObjectToData(mListFiles,
					mCurrentPath);
			mConnectMng.sendCommand(19, respond);

			isRunning = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onLoadFolder() {
		if(isRunning == false) {
			isRunning = true;
			isInterrupted = false;
			mDBTask = new Thread(mGlobalRunnable);
			mDBTask.start();
		}
	}

	private void onDoInBackground() {
		// isInterrupted and mDBTask are checked again after the slow listing call, because onReset
		// may have run in the meantime. In that case the fresh list is discarded rather than
		// published.
		if(!StringUtils.isEmptyString(mCurrentPath)) {//do in background
			ArrayList<FileObject> listFiles = SyrevioFileManager.getAllFileObjects(mContext, mCurrentPath, false, false);
			if(!isInterrupted && Thread.currentThread() == mDBTask) {
				mListFiles = listFiles;
			} else {
				listFiles.clear();
			}
		}
	}

	public void openFolder(String entryName){
		if(!StringUtils.isEmptyString(entryName)) {
			// Any path that is the string "1", equals idRootHasCode as text, or lies outside the
			// USB root makes the browser open the root instead.
			if(!entryName.equalsIgnoreCase(String.valueOf(1)) && !entryName.equalsIgnoreCase(String.valueOf(idRootHasCode))
					&& isInsideUsbFolder(entryName)) {
				mCurrentPath = entryName;
			} else {
				mCurrentPath = usbPrefix;
			}

			// The old listing is cleared before reloading, so a stale list cannot be sent if the
			// new load is dropped.
			if(mListFiles != null) {
				mListFiles.clear();
				mListFiles = null;
			}
			onReset();
			onLoadFolder();
		}
	}

	private boolean isInsideUsbFolder(String path) {
		try {
			// Both paths are made canonical so that "." and ".." segments and links are resolved
			// before comparing. Appending the separator stops a sibling whose name merely starts
			// with the root name from matching.
			String base = new File(usbPrefix).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(base) || target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private Runnable mGlobalRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				// The worker's own thread is captured here, so the UI-thread check can tell
				// whether this run is still the current load.
				final Thread task = Thread.currentThread();
				onDoInBackground();

				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if(isInterrupted == false && task == mDBTask) {
							onPostExcute();
						}
					}

				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public void onReset() {
		try {
			if(mListFiles != null) {
				mListFiles.clear();
				mListFiles = null;
			}
			isRunning = false;
			isInterrupted = true;
			if(mDBTask != null) {
				mDBTask.interrupt();
				mDBTask = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
