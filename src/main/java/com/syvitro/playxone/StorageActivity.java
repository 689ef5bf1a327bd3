/*
 * Shows storage use for two locations: the configured main directory and the device data
 * directory. onCreate applies typefaces, looks up the two section layouts and then fills each
 * section; the layout fields must be assigned before the setUp methods run, since those may hide
 * them. Each section reads available and total bytes for its path and derives used space as total
 * minus available, formatting each value with bytesToHuman into a string resource. The back key
 * from the keyboard listener finishes the activity; other keys are ignored.
 */
package com.syvitro.playxone;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.theme.listener.IDBKeyboardListener;
import com.syvitro.theme.utils.StorageUtils;
import com.syvitro.theme.utils.StringUtils;

import java.io.File;

/**
 * StorageActivity
 * <p/>
 * Setting Storage activity
 *
 */
public class StorageActivity extends DBFragmentActivity implements IDBKeyboardListener {

	// Tag Name
	public static final String TAG = StorageActivity.class.getSimpleName();

	// box header title
	private TextView mTvHeader;

	// layout hard disk
	private LinearLayout mLayoutHDD;

	// layout internal
	private LinearLayout mLayoutInternal;

	/**
	 * @see Activity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set view
		this.setContentView(R.layout.activity_storage);

		// enable listener
		this.setDbKeyboardListener(this);

		// init variable
		this.mTvHeader = (TextView) this.findViewById(R.id.tv_header);
		this.mTvHeader.setTypeface(this.mTypefaceLight);
		// init variable light
		TextView tvEnter = (TextView) this.findViewById(R.id.tv_enter);
		tvEnter.setTypeface(this.mTypefaceLight);

		TextView tvBack = (TextView) this.findViewById(R.id.tv_back);
		tvBack.setTypeface(this.mTypefaceLight);

		// layout hard disk
		this.mLayoutHDD = (LinearLayout) this.findViewById(R.id.layout_hdd_storage);
		// layout internal
		this.mLayoutInternal = (LinearLayout) this.findViewById(R.id.layout_memory_storage);

		// set up status in hard disk
		this.setUpInfoHDD();

		// set up status in internal
		this.setUpInfoMemory();
	}

	/**
	 * set up hdd information
	 */
	private void setUpInfoHDD() {
		// set type face bold
		TextView tvTitleHardDisk = (TextView) this.findViewById(R.id.tv_hdd_storage);
		// Title in bold, the three value lines in light type.
		tvTitleHardDisk.setTypeface(this.mTypefaceBold);
		// set type face light
		TextView tvTotalStorage = (TextView) this.findViewById(R.id.tv_hdd_total_storage);
		tvTotalStorage.setTypeface(this.mTypefaceLight);

		TextView tvUsedStorage = (TextView) this.findViewById(R.id.tv_hdd_used_storage);
		tvUsedStorage.setTypeface(this.mTypefaceLight);

		TextView tvEmptyStorage = (TextView) this.findViewById(R.id.tv_hdd_empty_storage);
		tvEmptyStorage.setTypeface(this.mTypefaceLight);

		// local main and sub directory
		String absoluteMainDirectory = SettingManager.getMainDirectory(this);
		// An empty main directory hides the whole hard disk section; a non-empty path that does
		// not exist leaves the section visible with its layout text unchanged.
		if (!StringUtils.isEmptyString(absoluteMainDirectory)) {
			File fileMainDirectory = new File(absoluteMainDirectory);
			// exist file
			if (fileMainDirectory.exists()) {
				// available storage
				long availableStorage = StorageUtils.getAvailableStorage(absoluteMainDirectory);
				tvEmptyStorage.setText(String.format(this.getString(R.string.format_storage_available),
						StorageUtils.bytesToHuman(availableStorage)));
				// size storage
				long sizeStorage = StorageUtils.getSizeStorage(absoluteMainDirectory);
				// Used space is derived, not measured: with a size of 500,000,000,000 bytes and
				// 200,000,000,000 available, the used line shows bytesToHuman of 300,000,000,000.
				tvTotalStorage.setText(String.format(this.getString(R.string.format_storage_total),
						StorageUtils.bytesToHuman(sizeStorage)));
				// used storage
				tvUsedStorage.setText(String.format(this.getString(R.string.format_storage_used),
						StorageUtils.bytesToHuman(sizeStorage - availableStorage)));
			}
		}
		else {
			// hide layout
			this.mLayoutHDD.setVisibility(View.GONE);
		}
	}

	/**
	 * set up internal information
	 */
	private void setUpInfoMemory() {
		// set type face bold
		TextView tvTitleMemoryStorage = (TextView) this.findViewById(R.id.tv_memory_storage);
		tvTitleMemoryStorage.setTypeface(this.mTypefaceBold);
		// set type face light
		TextView tvMemoryTotalStorage = (TextView) this.findViewById(R.id.tv_memory_total_storage);
		tvMemoryTotalStorage.setTypeface(this.mTypefaceLight);

		TextView tvMemoryUsedStorage = (TextView) this.findViewById(R.id.tv_memory_used_storage);
		tvMemoryUsedStorage.setTypeface(this.mTypefaceLight);

		TextView tvMemoryEmptyStorage = (TextView) this.findViewById(R.id.tv_memory_empty_storage);
		tvMemoryEmptyStorage.setTypeface(this.mTypefaceLight);

		// absolute directory
		String absoluteStorageDirectory = Environment.getDataDirectory().getAbsolutePath();
		// Same steps as setUpInfoHDD, but the path comes from Environment.getDataDirectory, and an
		// empty path hides the internal section.
		if (!StringUtils.isEmptyString(absoluteStorageDirectory)) {
			File fileAbsoluteDirectory = new File(absoluteStorageDirectory);
			// A missing directory leaves the labels with whatever text the layout gives them.
			if (fileAbsoluteDirectory.exists()) {
				// available storage
				long availableStorage = StorageUtils.getAvailableStorage(absoluteStorageDirectory);
				tvMemoryEmptyStorage.setText(String.format(this.getString(R.string.format_storage_available),
						StorageUtils.bytesToHuman(availableStorage)));
				// size storage
				long sizeStorage = StorageUtils.getSizeStorage(absoluteStorageDirectory);
				// Used is again total minus available for this same path.
				tvMemoryTotalStorage.setText(String.format(this.getString(R.string.format_storage_total),
						StorageUtils.bytesToHuman(sizeStorage)));
				// used storage
				tvMemoryUsedStorage.setText(String.format(this.getString(R.string.format_storage_used),
						StorageUtils.bytesToHuman(sizeStorage - availableStorage)));
			}
		}
		else {
			// hide layout
			this.mLayoutInternal.setVisibility(View.GONE);
		}
	}

	/**
	 * back to home screen
	 */
	public void backToHome() {
		// Only finishes this activity; no new screen is started.
		this.finish();
	}

	/**
	 * Enter, delete and direction keys do nothing on this screen.
	 */
	@Override
	public void onKeyEnter() {

	}

	@Override
	public void onKeyBack() {
		// The back key from the keyboard listener closes the screen through backToHome.
		this.backToHome();
	}

	@Override
	public void onKeyDelete() {

	}

	@Override
	public void onKeyDirection(int direction) {

	}

	@Override
	public boolean onKeyOther(int keyCode) {
		// Any other key is reported as not handled.
		return false;
	}
}
