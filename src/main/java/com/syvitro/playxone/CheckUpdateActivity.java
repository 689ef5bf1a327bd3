/*
 * Drives an update screen: on creation it asks a web service for update info in the background,
 * then shows whether a newer version code exists and offers two download buttons. A chosen button
 * looks up a storage directory off the UI thread and starts a DBDownloadTask whose listener drives
 * a seek bar. On completion the listener records the file path, launches installation and relabels
 * the button so it installs again. Three panels (connecting spinner, progress bar, info) are
 * switched as the screen moves between states, and their visibility also decides what the back key
 * does.
 */
package com.syvitro.playxone;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvitro.playxone.download.DBDownloadListener;
import com.syvitro.playxone.download.DBDownloadTask;
import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.object.UpdateObject;
import com.syvitro.playxone.webservice.SyrevioNetUtils;
import com.syvitro.theme.listener.IDBKeyboardListener;
import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.StringUtils;

import java.net.MalformedURLException;
import java.util.ArrayList;

/**
 * Registers itself as the key listener so remote-style keys reach onKeyBack and onKeyDirection,
 * while clicks are dispatched by view id.
 */
public class CheckUpdateActivity extends DBFragmentActivity implements IDBKeyboardListener, View.OnClickListener {
	public static final String TAG = CheckUpdateActivity.class.getSimpleName();

	private TextView mTvHeader;
	private TextView mTvMessage;
	private Button mBtnDownloadSV1;
	private Button mBtnDownloadSV2;
	private SeekBar mSeekBar;
	private LinearLayout mLayoutSeekBar;

	/**
	 * The order of adds fixes the focus indices: 0 cancel, 1 server-1 button, 2 server-2 button.
	 * onDestroy sets it to null, and background callbacks check for that.
	 */
	private ArrayList<View> mListButtons = new ArrayList<View>();
	private LinearLayout mLayoutProcess;
	private ImageView mImgProgress;
	private AnimationDrawable mFrameAnimation;
	private RelativeLayout mLayoutInfo;
	/**
	 * Index into mListButtons of the button that invalidateFocus highlights.
	 */
	private int mCurrentPos;
	private DBDownloadTask mDbDownloadTask;

	private UpdateObject mUpdateObject;

	/**
	 * Absolute paths of completed downloads, one per server, read when a button's label is the
	 * install action; they stay unset until finishDownload fills them.
	 */
	private String pathFileUpdatedS1, pathFileUpdatedS2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_check_update);
		setDbKeyboardListener(this);

		mTvHeader = (TextView) findViewById(R.id.tv_header);
		mTvHeader.setTypeface(mTypefaceLight);

		TextView tvEnter = (TextView) findViewById(R.id.tv_enter);
		tvEnter.setTypeface(mTypefaceLight);

		mTvMessage = (TextView) findViewById(R.id.tv_message);
		mTvMessage.setTypeface(mTypefaceLight);

		TextView tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setTypeface(mTypefaceLight);

		mSeekBar = (SeekBar) findViewById(R.id.progressBar);
		TextView tvTitleSeekBar = (TextView) findViewById(R.id.tv_downloading);
		tvTitleSeekBar.setTypeface(mTypefaceLight);

		TextView tvTitleLoadProgress = (TextView) findViewById(R.id.tv_connecting);
		tvTitleLoadProgress.setTypeface(mTypefaceLight);

		Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setTypeface(mTypefaceLight);
		mListButtons.add(btnCancel);

		mBtnDownloadSV1 = (Button) findViewById(R.id.btn_download_sv1);
		mBtnDownloadSV1.setTypeface(mTypefaceLight);
		mListButtons.add(mBtnDownloadSV1);

		mBtnDownloadSV2 = (Button) findViewById(R.id.btn_download_sv2);
		mBtnDownloadSV2.setTypeface(mTypefaceLight);
		mListButtons.add(mBtnDownloadSV2);

		mLayoutProcess = (LinearLayout) findViewById(R.id.layout_process);
		mLayoutInfo = (RelativeLayout) findViewById(R.id.layout_info_download);
		mLayoutSeekBar = (LinearLayout) findViewById(R.id.layout_process_bar);

		mImgProgress = (ImageView) findViewById(R.id.img_loading);
		mImgProgress.setBackgroundResource(R.drawable.progressbar_animation);
		// The animation is read from getDrawable, so the image in the layout must itself be an
		// AnimationDrawable or this cast fails.
		mFrameAnimation = (AnimationDrawable) mImgProgress.getDrawable();
		mFrameAnimation.start();

		// Runs at once, so the screen opens on the connecting spinner, or on the offline message.
		startCheckUpdate();
	}

	/**
	 * Hides the spinner and info panels and shows the progress bar starting at the given value;
	 * preDownload calls it with 0.
	 */
	private void showProcessDownload(int stringID) {
		mSeekBar.setProgress(stringID);
		mLayoutProcess.setVisibility(View.GONE);
		mLayoutInfo.setVisibility(View.GONE);
		mLayoutSeekBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Always hides the progress bar and info panel; the spinner shows only when isShow is true.
	 */
	private void showLayoutProcess(boolean isShow) {
		mLayoutSeekBar.setVisibility(View.GONE);
		mLayoutProcess.setVisibility(isShow ? View.VISIBLE : View.GONE);
		mLayoutInfo.setVisibility(View.GONE);
	}

	/**
	 * Reached after a finished download: the chosen server's button is relabelled as an install
	 * action, which onClick recognises by its text, and focus moves to index 1.
	 */
	private void showInfoInstall(int server) {
		mLayoutInfo.setVisibility(View.VISIBLE);
		mLayoutSeekBar.setVisibility(View.GONE);
		mLayoutSeekBar.setVisibility(View.GONE);
		if(server == 1){
			mBtnDownloadSV1.setVisibility(View.VISIBLE);
			mBtnDownloadSV1.setText(R.string.title_install_from_s1);
		}else{
			mBtnDownloadSV2.setVisibility(View.VISIBLE);
			mBtnDownloadSV2.setText(R.string.title_install_from_s2);
		}
		mTvMessage.setText(R.string.info_download_done);

		mCurrentPos = 1;
		invalidateFocus();
	}

	/**
	 * Stores obj, even when null, so backToHome can redraw the same result after a cancelled
	 * download. Null means no result: an offline or server-error message, with button 1 turned
	 * into retry. Otherwise the remote version code is compared with the installed one. For
	 * example, remote 12 over installed 10 shows both download buttons with focus on button 1,
	 * while 10 or lower reports up to date, hides them and focuses cancel.
	 */
	private void showLayoutInfo(UpdateObject obj) {
		mUpdateObject = obj;
		mLayoutInfo.setVisibility(View.VISIBLE);
		mLayoutSeekBar.setVisibility(View.GONE);
		mLayoutSeekBar.setVisibility(View.GONE);

		if (obj == null) {
			mCurrentPos = 0;
			if(ApplicationUtils.isOnline(this)){
				showMessage(getString(R.string.info_server_error));
			}else{
				showMessage(getString(R.string.info_lose_internet));
			}
			mBtnDownloadSV1.setVisibility(View.VISIBLE);
			mBtnDownloadSV1.setText(R.string.title_try_again);
			mBtnDownloadSV2.setVisibility(View.GONE);
		} else {
			int versionApp = ApplicationUtils.getVersionCode(CheckUpdateActivity.this);
			if (obj.getVersionCode() > versionApp) {
				mCurrentPos = 1;
				// The formatted version name is followed directly by the server's message text.
				String message = String.format(getString(R.string.info_update_data), obj.getVersionName()) + obj.getMessage();
				showMessage(message);
				mBtnDownloadSV1.setVisibility(View.VISIBLE);
				mBtnDownloadSV1.setText(R.string.title_download_from_sv_1);
				mBtnDownloadSV2.setVisibility(View.VISIBLE);
				mBtnDownloadSV2.setText(R.string.title_download_from_sv_2);
			} else {
				mCurrentPos = 0;
				mBtnDownloadSV1.setVisibility(View.GONE);
				mBtnDownloadSV2.setVisibility(View.GONE);
				String message = getString(R.string.info_software_updated);
				showMessage(message);
			}
		}
		invalidateFocus();
	}

	/**
	 * Handles three states: during the check, back is ignored; during a download, the task is
	 * stopped and the info panel is rebuilt from the stored result; otherwise the activity
	 * finishes.
	 */
	public void backToHome() {
		if (mLayoutProcess.getVisibility() == View.VISIBLE) {
			// dang loading thi khong cho back
			return;
		}
		if (mLayoutSeekBar.getVisibility() == View.VISIBLE) {
			// huy download va hien lai thong tin
			try {
				if (mDbDownloadTask != null) {
					// Sets both the task's interrupt flag and cancel. Any exception is only
					// logged, so the screen still returns to the info panel.
					mDbDownloadTask.setInterrupt(true);
					mDbDownloadTask.cancel(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			showLayoutProcess(false);
			showLayoutInfo(mUpdateObject);
		} else {
			finish();
		}
	}

	@Override
	public void onKeyBack() {
		backToHome();
	}

	@Override
	public void onKeyEnter() {
	}

	@Override
	public void onKeyDirection(int direction) {
		// 17 advances and 16 steps back through mListButtons, wrapping at both ends; from index 2,
		// a 17 gives 0. Any other value only refreshes focus.
		if (direction == 17) {
			mCurrentPos++;
			if (mCurrentPos >= mListButtons.size()) {
				mCurrentPos = 0;
			}
		} else if (direction == 16) {
			mCurrentPos--;
			if (mCurrentPos < 0) {
				mCurrentPos = mListButtons.size() - 1;
			}
		}
		invalidateFocus();
	}

	@Override
	public void onKeyDelete() {
	}

	@Override
	public boolean onKeyOther(int keyCode) {
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mUpdateObject = null;
		if (mFrameAnimation != null) {
			mFrameAnimation.stop();
		}
		// Nulling the list tells the pending UI callback in startCheckUpdate that the activity is
		// gone.
		if (mListButtons != null) {
			mListButtons.clear();
			mListButtons = null;
		}
	}

	@Override
	public void onClick(View view) {
		// A download button's current label picks its action: retry the check, install the file
		// already downloaded, or start a download from that server.
		switch (view.getId()) {
		case R.id.btn_cancel:
			backToHome();
			break;

		case R.id.btn_download_sv1:
			if(mBtnDownloadSV1.getText().toString().equalsIgnoreCase(getString(R.string.title_try_again))){
				startCheckUpdate();
			}else if (mBtnDownloadSV1.getText().toString().equalsIgnoreCase(getString(R.string.title_install_from_s1))) {
				// Nothing happens when no path has been recorded.
				if(!StringUtils.isEmptyString(pathFileUpdatedS1)){
					ApplicationUtils.installAPK(this, pathFileUpdatedS1);
				}
			} else {
				startDownloadAPK(1);
			}
			break;

		case R.id.btn_download_sv2:
			if(mBtnDownloadSV2.getText().toString().equalsIgnoreCase(getString(R.string.title_try_again))){
				startCheckUpdate();
			}else if (mBtnDownloadSV2.getText().toString().equalsIgnoreCase(getString(R.string.title_install_from_s2))) {
				if(!StringUtils.isEmptyString(pathFileUpdatedS2)){
					ApplicationUtils.installAPK(this, pathFileUpdatedS2);
				}
			} else {
				startDownloadAPK(2);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * When offline, it falls back to the error info. Otherwise the progress panel shows first, the
	 * download directory is looked up on a background thread, and the download starts back on the
	 * UI thread.
	 */
	private void startDownloadAPK(final int fromServer) {
		if (!ApplicationUtils.isOnline(this)) {
			showLayoutProcess(false);
			showLayoutInfo(null);
			return;
		}
		showProcessDownload(R.string.info_loading);
		// dang download
		DBExecutorSupplier.getInstance().forBackgroundTasks()
				.execute(new Runnable() {
					// Written on the background thread and read by the runnable posted to the UI
					// thread.
					public String dirStr;

					@Override
					public void run() {
						// lay duong dan luu tru file
						dirStr = mTotalDataMng
								.getDownloadUpdatePath(CheckUpdateActivity.this);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dismissProgressDialog();
								startDownload(dirStr, fromServer);
							}
						});
					}
				});
	}

	/**
	 * An empty directory path shows a storage error toast instead of downloading. The link comes
	 * from mUpdateObject, which is non-null whenever the download buttons show a newer version.
	 */
	private void startDownload(String path, int server) {
		if (!StringUtils.isEmptyString(path)) {
			// tien hanh download
			String url = mUpdateObject.getLink();
			// Server 2 uses the same link with one substring replaced; server 1 uses it unchanged.
			if(server == 2){
				// change url
				url = url.replace("OldKey", "NewKey");
				Log.e("dbg", "url 2: " + url);
			}
			Log.e("dbg", "url 1: " + url);
			try {
				// Keeping the task in a field lets backToHome cancel it. A malformed URL is only
				// logged, and the progress panel stays visible.
				mDbDownloadTask = new DBDownloadTask(this, url, path,
						new DBDownloadListener() {

					@Override
					public void updateProcess(DBDownloadTask task) {
						mSeekBar.setProgress(mDbDownloadTask.getDownloadPercent());
					}

					@Override
					public void preFinishDownload(DBDownloadTask task) {
					}

					@Override
					public void preDownload(DBDownloadTask task) {
						showProcessDownload(0);
					}

					@Override
					public void finishDownload(DBDownloadTask task) {
						// The path is saved before installation starts, so the relabelled install
						// button can launch the file again later.
						if(server == 1){
							pathFileUpdatedS1 = task.getDownloadFile().getAbsolutePath();
							ApplicationUtils.installAPK(
									CheckUpdateActivity.this, pathFileUpdatedS1);
							Log.e("dbg", "apk: " + pathFileUpdatedS1);
							showInfoInstall(1);
						}else{
							pathFileUpdatedS2 = task.getDownloadFile().getAbsolutePath();
							ApplicationUtils.installAPK(
									CheckUpdateActivity.this, pathFileUpdatedS2);
							Log.e("dbg", "apk: " + pathFileUpdatedS2);
							showInfoInstall(2);
						}
					}

					@Override
					public void errorDownload(DBDownloadTask task,
							Throwable e) {
						// A download error shows the same info as a failed check, with button 1
						// offering retry.
						showLayoutProcess(false);
						showLayoutInfo(null);
					}
				});
				mDbDownloadTask.execute();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		} else {
			showToast(R.string.info_hdd_error);
		}
	}

	/**
	 * Focuses only the button whose list index equals mCurrentPos and unfocuses the rest.
	 */
	public void invalidateFocus() {
		for (View view : mListButtons) {
			focusView(view, (mCurrentPos == mListButtons.indexOf(view)));
		}
	}

	/**
	 * When offline, the no-connection message shows at once. Otherwise the spinner runs while
	 * update info is fetched in the background, and the result goes to showLayoutInfo on the UI
	 * thread.
	 */
	private void startCheckUpdate() {
		if (!ApplicationUtils.isOnline(this)) {
			showLayoutProcess(false);
			showLayoutInfo(null);
			return;
		}
		showLayoutProcess(true);
		DBExecutorSupplier.getInstance().forBackgroundTasks()
		.execute(new Runnable() {
			// This field belongs to the Runnable, not the activity; showLayoutInfo copies the
			// value into the activity's own field.
			private UpdateObject mUpdateObject;

			@Override
			public void run() {
				mUpdateObject = SyrevioNetUtils.getUpdateInfo();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Stops if the activity was destroyed during the fetch, since onDestroy
						// nulls the list.
						if (mListButtons == null) {
							return;
						}
						showLayoutProcess(false);
						showLayoutInfo(mUpdateObject);
					}
				});
			}
		});
	}

	private void showMessage(String message) {
		mTvMessage.setVisibility(View.VISIBLE);
		mTvMessage.setText(message);
	}
}
