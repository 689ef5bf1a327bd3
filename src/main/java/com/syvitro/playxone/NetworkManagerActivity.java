/*
 * Drives network setup. A home fragment comes from the layout, and the wifi list, password entry,
 * wifi info, ethernet info and checking fragments are opened on top of it in layout_container, by
 * tag, through the public goTo methods. Key events go to the topmost stacked fragment, or to the
 * home fragment when nothing is stacked. finishConnectNetWork ends the flow: start_from 56 just
 * closes the screen, and any other start moves on to TermAndConditionActivity, but only when
 * online. While the home fragment shows and the box is not active, typed digits are collected, and
 * an ending of 1234 or 5678 starts a serial check that can open KaraokeActivity in test mode.
 */
package com.syvitro.playxone;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.fragment.FragmentNetworkChecking;
import com.syvitro.playxone.fragment.FragmentNetworkEnterPass;
import com.syvitro.playxone.fragment.FragmentNetworkEthernetInfo;
import com.syvitro.playxone.fragment.FragmentNetworkHome;
import com.syvitro.playxone.fragment.FragmentNetworkWifiInfo;
import com.syvitro.playxone.fragment.FragmentNetworkWifiList;
import com.syvitro.playxone.object.ResultObject;
import com.syvitro.playxone.object.WifiObject;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.playxone.webservice.SyrevioNetUtils;
import com.syvitro.theme.abtractclass.fragment.DBFragment;
import com.syvitro.theme.listener.IDBKeyboardListener;
import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.DirectionUtils;
import com.syvitro.theme.utils.StringUtils;

import java.util.Locale;

public class NetworkManagerActivity extends DBFragmentActivity implements IDBKeyboardListener {
	/**
	 * Class variables
	 */
	public static final String TAG = NetworkManagerActivity.class.getSimpleName();
	private TextView mTvHeader;
	/**
	 * The start_from extra, or -1 when it is absent; 56 changes how the flow finishes and turns
	 * off digit collection, while 20 and 21 make Back return to LanguageSettingActivity.
	 */
	private int mStartFrom;
	/**
	 * Fragment declared in the layout and found by id after setContentView; it is not one of the
	 * stacked fragments.
	 */
	private FragmentNetworkHome mFragmentWifiHome;
	/**
	 * Every digit typed on the home screen is appended here; only its ending is ever checked.
	 */
	private String dataTest = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_network);
		setDbKeyboardListener(this);
		Intent intent = getIntent();
		if (intent != null) {
			mStartFrom = intent.getIntExtra("start_from", -1);
		}
		mTvHeader = (TextView) findViewById(R.id.tv_header);
		mTvHeader.setTypeface(mTypefaceLight);
		// Set typeface
		((TextView) findViewById(R.id.tv_enter)).setTypeface(mTypefaceLight);
		((TextView) findViewById(R.id.tv_back)).setTypeface(mTypefaceLight);
		createArrayFragment();
		mFragmentWifiHome = (FragmentNetworkHome) getSupportFragmentManager().findFragmentById(
				R.id.fragment_network_home);
	}

	public void goToWifiNetwork() {
		// Save type of network
		SettingManager.setTypeNetwork(this, 18);
		// go to list wifi
		Bundle bundle = new Bundle();
		// The wifi list is registered under TAG_NETWORK_WIFI_LIST, the tag that other methods use
		// to find it and to name it as the parent of the fragments opened from it.
		goToFragment("TAG_NETWORK_WIFI_LIST", R.id.layout_container,
				FragmentNetworkWifiList.class.getName(), R.id.fragment_network_home, bundle);
	}

	public void goToCableNetwork() {
		// Save type of network
		SettingManager.setTypeNetwork(this, 19);
		DBLog.d(TAG, "=========>goToCableNetwork");
		// go to information of ethernet
		goToFragment("TAG_NETWORK_ETHERNET_INFO", R.id.layout_container,
				FragmentNetworkEthernetInfo.class.getName(),
				R.id.fragment_network_home, new Bundle());
	}

	public void goToWifiConnecting(boolean isAddToBackStack) {
		DBLog.d(TAG, "=========>goToWifiConnecting=" + isAddToBackStack);
		// With isAddToBackStack the current top fragment is popped first, and the checking
		// fragment opens only if backStack(null) returns true; without it, the checking fragment
		// opens directly.
		if (isAddToBackStack) {
			if (backStack(null)) {
				goToFragment("TAG_NETWORK_CHECKING", R.id.layout_container,
						FragmentNetworkChecking.class.getName(), "TAG_NETWORK_WIFI_LIST",
						new Bundle());
			}
		} else {
			goToFragment("TAG_NETWORK_CHECKING", R.id.layout_container,
					FragmentNetworkChecking.class.getName(), "TAG_NETWORK_WIFI_LIST",
					new Bundle());
		}
	}

	public void goToEthernetChecking() {
		Bundle bundle = new Bundle();
		// Ethernet checking passes type_network 19 in its bundle, while wifi checking passes an
		// empty bundle.
		bundle.putInt("type_network", 19);
		goToFragment("TAG_NETWORK_CHECKING", R.id.layout_container,
				FragmentNetworkChecking.class.getName(),
				"TAG_NETWORK_ETHERNET_INFO",
				bundle);
	}

	public void finishConnectNetWork() {
		// Check start from
		if (mStartFrom == 56) {
			finish();
		} else {
			// Check has internet
			if (ApplicationUtils.isOnline(this)) {
				DirectionUtils.changeActivity(NetworkManagerActivity.this,
						R.anim.slide_in_from_right, R.anim.slide_out_to_left, true,
						new Intent(NetworkManagerActivity.this, TermAndConditionActivity.class));
			} else {
				showToast(R.string.info_lose_internet);
			}
		}
	}

	public void goToEnterPass(boolean isFromEdit) {
		// Coming from an edit, the top fragment is popped before the password entry opens,
		// whatever backStack returns.
		if (isFromEdit) {
			backStack(null);
		}
		goToFragment("TAG_NETWORK_WIFI_ENTER_PASS", R.id.layout_container,
				FragmentNetworkEnterPass.class.getName(), "TAG_NETWORK_WIFI_LIST", new Bundle());
	}

	public void goToWifiInfo() {
		goToFragment("TAG_NETWORK_WIFI_INFO", R.id.layout_container,
				FragmentNetworkWifiInfo.class.getName(), "TAG_NETWORK_WIFI_LIST", new Bundle());
	}

	public void forgetWifi(WifiObject wifiObject) {
		// Both wifi helpers find the list by its tag and do nothing while it is not added.
		FragmentNetworkWifiList fragmentWifiList = (FragmentNetworkWifiList) getSupportFragmentManager()
				.findFragmentByTag("TAG_NETWORK_WIFI_LIST");
		if (fragmentWifiList != null) {
			fragmentWifiList.forgetWifi(wifiObject);
		}
	}

	public void updateWifiStatus(WifiObject wifiObject, int status) {
		FragmentNetworkWifiList fragmentWifiList = (FragmentNetworkWifiList) getSupportFragmentManager()
				.findFragmentByTag("TAG_NETWORK_WIFI_LIST");
		if (fragmentWifiList != null) {
			fragmentWifiList.updateWifiStatus(wifiObject, status);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the selected wifi in the shared data manager so that it does not outlive this
		// screen.
		mTotalDataMng.setCurrentWifiObject(null);
	}

	@Override
	public void onKeyEnter() {
		// Enter is acted on only while the home fragment is shown and no fragment is stacked; in
		// any other state this handler ignores it.
		if (mFragmentWifiHome != null && !mFragmentWifiHome.isHidden() && mListFragments != null && mListFragments.size() == 0) {
			mFragmentWifiHome.onCheckNetworkEnter();
		}
	}

	@Override
	public void onKeyBack() {
		// Ignore back while the wifi list is checking
		FragmentNetworkWifiList fragmentList = (FragmentNetworkWifiList) getSupportFragmentManager()
				.findFragmentByTag("TAG_NETWORK_WIFI_LIST");
		// Back is swallowed while the wifi list reports that it is checking.
		if (fragmentList != null && fragmentList.isChecking()) {
			return;
		}
		// A stacked fragment is popped first; only when there is nothing left to pop does Back
		// leave the activity.
		if (!backStack(null)) {
			if (mStartFrom == 20
					|| mStartFrom == 21) {
				DirectionUtils.changeActivity(this, R.anim.slide_in_from_left,
						R.anim.slide_out_to_right, true, new Intent(NetworkManagerActivity.this,
								LanguageSettingActivity.class));
			} else {
				finish();
			}
		}
	}

	@Override
	public boolean onKeyOther(int keyCode) {
		// Digit keys are consumed only when start_from is not 56, the home fragment is visible and
		// the box is not active; all other keys and states return false.
		if (mStartFrom != 56 && mFragmentWifiHome.isDBVisibleFragment() && !SettingManager.getBoxActive(this)) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_0:
				dataTest += "0";
				return true;
			case KeyEvent.KEYCODE_1:
				dataTest += "1";
				return true;
			case KeyEvent.KEYCODE_2:
				dataTest += "2";
				return true;
			case KeyEvent.KEYCODE_3:
				dataTest += "3";
				return true;
			case KeyEvent.KEYCODE_4:
				dataTest += "4";
				// Typing 9, 1, 2, 3, 4 builds 91234, which ends with 1234 and starts the online
				// check; only the 4 and 8 keys test the ending.
				if (dataTest != null && dataTest.endsWith("1234")) {
					startCheckingLicense(true);
				}
				return true;
			case KeyEvent.KEYCODE_5:
				dataTest += "5";
				return true;
			case KeyEvent.KEYCODE_6:
				dataTest += "6";
				return true;
			case KeyEvent.KEYCODE_7:
				dataTest += "7";
				return true;
			case KeyEvent.KEYCODE_8:
				dataTest += "8";
				// An ending of 5678 runs the same serial validation but skips the server and
				// enters test mode directly.
				if (dataTest != null && dataTest.endsWith("5678")) {
					startCheckingLicense(false);
				}
				return true;
			case KeyEvent.KEYCODE_9:
				dataTest += "9";
				return true;
			}
		}
		return false;
	}

	@Override
	public void onDestroyData() {
		super.onDestroyData();
	}

	@Override
	public void onKeyDelete() {
		// Do nothing
	}

	@Override
	public void onKeyDirection(int keyCode) {
		// Direction keys go to the last entry of mListFragments when one exists; the home fragment
		// gets them only when nothing is stacked and it is visible.
		if (mListFragments != null && mListFragments.size() > 0) {
			DBFragment dbFragment = (DBFragment) mListFragments.get(mListFragments.size() - 1);
			if (dbFragment != null) {
				dbFragment.onKeyDirection(keyCode);
				return;
			}
		}
		if (mFragmentWifiHome != null && mFragmentWifiHome.isVisible()) {
			mFragmentWifiHome.onKeyDirection(keyCode);
		}
	}

	/**
	 * Checks the device serial in a fixed order and shows a long toast for the first failure:
	 * empty, containing a space, containing a special character, shorter than 8 characters,
	 * containing unknown, or failing isCorrectPrefixForSerial. A serial of AB12 stops at the
	 * length test, and the toast shows 4. Only a serial that passes every test reaches test mode,
	 * directly or after the server check.
	 */
	private void startCheckingLicense(final boolean isCheckOnline) {
		final String serial_number = ApplicationUtils.getSerialNumber();
		if (StringUtils.isEmptyString(serial_number)) {
			showToastWithLongTime(R.string.info_license_empty);
		} else if (StringUtils.isContainsSpaceCharacter(serial_number)) {
			showToastWithLongTime(String.format(getString(R.string.format_license_has_space),
					serial_number));
		} else if (StringUtils.isContainsSpecialCharacter(serial_number)) {
			showToastWithLongTime(String.format(
					getString(R.string.format_license_has_special_character), serial_number));
		} else if (serial_number.length() < 8) {
			showToastWithLongTime(String.format(getString(R.string.format_license_wrong_lenght),
					serial_number, String.valueOf(serial_number.length())));
		} else if (serial_number.toLowerCase(Locale.US).contains("unknown")) {
			showToastWithLongTime(R.string.info_license_unknown);
		} else if (!isCorrectPrefixForSerial(serial_number)) {
			showToastWithLongTime(String.format(getString(R.string.format_license_wrong_format),
					serial_number));
		} else if (!isCheckOnline) {
			Intent intent = new Intent(NetworkManagerActivity.this, KaraokeActivity.class);
			mTotalDataMng.setTestMode(true);
			DirectionUtils.changeActivity(NetworkManagerActivity.this, R.anim.slide_in_from_right,
					R.anim.slide_out_to_left, true, intent);
		} else { // online
			if (!ApplicationUtils.isOnline(this)) {
				showToastWithLongTime(R.string.info_lose_internet);
			} else {
				showIndicatorProgressDialog();
				DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
					// Holds the server result so that the UI runnable below can read what the
					// background thread fetched.
					ResultObject mResultObject;
					@Override
					public void run() {
						mResultObject = SyrevioNetUtils.checkDeviceExisted(ApplicationUtils.getSerialNumber());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissProgressDialog();
								// A null result is shown as a server error; a result that is not
								// ok shows the serial in an error toast, and the user stays on
								// this screen.
								if (mResultObject == null) {
									showToastWithLongTime(R.string.info_server_error);
								} else {
									if (mResultObject.isResultOk()) {
										Intent intent = new Intent(NetworkManagerActivity.this, KaraokeActivity.class);
										mTotalDataMng.setTestMode(true);
										DirectionUtils.changeActivity(NetworkManagerActivity.this, R.anim.slide_in_from_right,
												R.anim.slide_out_to_left, true, intent);
									} else {
										String message = String.format(getString(R.string.format_serial_error),
												ApplicationUtils.getSerialNumber());
										showToastWithLongTime(message);
									}
								}
							}
						});
					}
				});
			}
		}
	}
}
