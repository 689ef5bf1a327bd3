/*
 * Shows an install progress screen: the header carries the app version, and each message is
 * appended as a new line in tv_info. Three seconds after creation, PreInstallManager runs on a
 * background thread and reports messages through its listener. A true result sets a flag and
 * reboots the device. A false result moves on to KaraokeActivity, HelpActivity or
 * NetworkManagerActivity, depending on the box activation and help settings. Each key handler here
 * does nothing.
 */
package com.syvitro.playxone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.syvitro.playxone.dataMng.PreInstallManager;
import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.theme.listener.IDBKeyboardListener;
import com.syvitro.theme.shell.ShellUtils;
import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.DirectionUtils;
import com.syvitro.theme.utils.StringUtils;

public class PreInstallActivity extends DBFragmentActivity implements IDBKeyboardListener {
	public static final String TAG = PreInstallActivity.class.getSimpleName();
	private TextView mTvHeader;
	private TextView mTvTitleInfo;
	/**
	 * Posts the delayed start; onDestroy removes it so that the install never begins after the
	 * screen is gone.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_install_info);
		setDbKeyboardListener(this);
		mTvHeader = (TextView) findViewById(R.id.tv_header);
		mTvHeader.setTypeface(mTypefaceLight);
		mTvHeader.setText(String.format(getString(R.string.format_title_update_data),
				ApplicationUtils.getVersionName(this)));
		mTvTitleInfo = (TextView) findViewById(R.id.tv_info);
		mTvTitleInfo.setTypeface(mTypefaceLight);
		appendText(getString(R.string.info_start_install));
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startPreinstall();
			}
		}, 3 * 1000);
	}

	private void startPreinstall() {
		DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
			// Written on the background thread and read by the UI runnable below.
			boolean isResult;
			@Override
			public void run() {
				isResult = PreInstallManager.getInstance()
						.startCheckPreInstall(PreInstallActivity.this,
						new PreInstallManager.IPreInstallListener() {
					@Override
					public void startInstall(String message) {
						appendText(message);
					}
					@Override
					public void finishInstall(String message, boolean isOk) {
						appendText(message);
					}
				});
				if (isResult) {
					appendText(getString(R.string.info_restart_box));
					// The flag is stored before the reboot call is made.
					SettingManager.setCheckUpdateV1091(PreInstallActivity.this, true);
					ShellUtils.rebootDevice();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// After a true result no navigation happens, and the screen stays up while
						// the device reboots.
						if (!isResult) {
							startGoToMainActivity();
						}
					}
				});
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Posts to the UI thread so that background work can call it; empty messages are skipped, and
	 * each kept message starts on a new line.
	 */
	private void appendText(final String data) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!StringUtils.isEmptyString(data)) {
					mTvTitleInfo.setText(mTvTitleInfo.getText().toString() + "\n"
							+ data);
				}
			}
		});
	}

	private void startGoToMainActivity() {
		// An active box goes to KaraokeActivity once help has been shown, or to HelpActivity
		// first; an inactive box goes to network setup with start_from 20, where Back returns to
		// LanguageSettingActivity.
		if (SettingManager.getBoxActive(this)) {
			// Check show help
			if (SettingManager.hasShowHelp(this)) {
				DirectionUtils.changeActivity(PreInstallActivity.this, R.anim.slide_in_from_right,
						R.anim.slide_out_to_left, true,
						new Intent(PreInstallActivity.this, KaraokeActivity.class));
			} else {
				DirectionUtils.changeActivity(PreInstallActivity.this, R.anim.slide_in_from_right,
						R.anim.slide_out_to_left, true,
						new Intent(PreInstallActivity.this, HelpActivity.class));
			}
		} else {
			Intent intent = new Intent(PreInstallActivity.this, NetworkManagerActivity.class);
			intent.putExtra("start_from", 20);
			DirectionUtils.changeActivity(PreInstallActivity.this, R.anim.slide_in_from_right,
					R.anim.slide_out_to_left, true, intent);
		}
	}

	@Override
	public void onKeyEnter() {
		// Do nothing
	}

	@Override
	public void onKeyBack() {
		// Do nothing
	}
	
	@Override
	public void onKeyDirection(int keyCode) {
		// Do nothing
	}

	@Override
	public boolean onKeyOther(int keyCode) {
		// Do nothing
		return false;
	}

	@Override
	public void onKeyDelete() {
		// Do nothing
	}
}
