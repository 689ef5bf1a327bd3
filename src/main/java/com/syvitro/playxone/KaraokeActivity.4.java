package com.syvitro.playxone;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;
import com.google.android.youtube.player.YouTubePlayer;
import com.syvitro.playxone.constants.ICommandConstants;
import com.syvitro.playxone.dataMng.CouchBaseManager;
import com.syvitro.playxone.dataMng.ScoreManager;
import com.syvitro.playxone.dataMng.UpNextManager;
import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.fragment.FragmentKaraokeHome;
import com.syvitro.playxone.fragment.FragmentKaraokeSearch;
import com.syvitro.playxone.fragment.FragmentKaraokeTurnOff;
import com.syvitro.playxone.object.AppObject;
import com.syvitro.playxone.object.GenreObject;
import com.syvitro.playxone.object.SyrevioDataObject;
import com.syvitro.playxone.object.SettingObject;
import com.syvitro.playxone.object.SongObject;
import com.syvitro.playxone.object.UpdateObject;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.playxone.suggest.SuggestObject;
import com.syvitro.playxone.webservice.SyrevioNetUtils;
import com.syvitro.theme.listener.ISyrevioSpeechListener;
import com.syvitro.theme.shell.ShellUtils;
import com.syvitro.theme.task.IDBCallback;
import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.DirectionUtils;
import com.syvitro.theme.utils.StringUtils;
import java.util.ArrayList;
import java.util.Locale;

public class KaraokeActivity extends DBFragmentActivity implements
		DBFragmentActivity.IDBHDDListener, ISyrevioSpeechListener, ICommandConstants,
		DBFragmentActivity.ISelectSongListener, DBFragmentActivity.INetworkListener,
		YouTubePlayer.OnInitializedListener {

	public static final String TAG = KaraokeActivity.class.getSimpleName();

	private FrameLayout mFramelayout;
	private ScoreManager mScoreManager;
	public CouchBaseManager mCouchBaseMng;
	FragmentKaraokeHome mFragmentKaraokeHome;
	private boolean isLoadingData;
	private boolean isNeedSuggestAgain;
	private int timeOutInit;
	private boolean isPivotNetworkCheck;
	private boolean isScreenOff;
	private UpNextManager mUpNextManager;

	/* Control main loading data in fragment home */
	private boolean isFirstTimeSuggest = true;

	/* Initialite animation button voice */
	private Handler mAnimVoiceHandler = new Handler();

	public void onStartInitData(final IDBCallback mCallback,
			final boolean showProgress) {

		// Re-entry guard: a call made while a load is in progress is dropped, and its callback is
		// never invoked. The flag is cleared only on the UI thread after the load finishes.
		if (mCouchBaseMng == null || isLoadingData) {
			return;
		}

		isLoadingData = true;

		if (showProgress) {
			showIndicatorProgressDialog();
		}

		// Data loading runs off the UI thread; all view and fragment updates are posted back
		// through runOnUiThread below.
		DBExecutorSupplier.getInstance().forBackgroundTasks()
				.execute(new Runnable() {

					private ArrayList<GenreObject> mListGenreObjects;
					private ArrayList<SyrevioDataObject> mListSingers;
					private ArrayList<SyrevioDataObject> mListSongs;
					private UpdateObject mUpdateObject;

					@Override
					public void run() {

						autoConnectHDD();

						mUpdateObject = SyrevioNetUtils.getUpdateInfo();

						if (mUpdateObject != null) {

							int delta = mUpdateObject.getUpNext();

							DBLog.d(TAG, "===========>delta=" + delta);

							// A negative up-next value from the update info leaves the stored
							// setting and the up-next maximum unchanged.
							if (delta >= 0) {

								SettingManager.setUpNext(
										KaraokeActivity.this, delta);
								mUpNextManager.calculateAgainMax();

							}
						}

						getPreLink();

						if (isPivotNetworkCheck) {
							checkProxyChinese();
						}

						boolean isInitiated = true;

						// The database is opened only once; if opening fails, the suggestion step
						// is skipped and the UI falls back to the stored lists.
						if (!mCouchBaseMng.isInitDone()) {
							isInitiated = mCouchBaseMng.openDatabase(
									KaraokeActivity.this,
									SettingManager
											.getMainDirectory(KaraokeActivity.this));
						}

						if (isInitiated) {
							// A re-suggest is forced whenever either stored suggestion list is
							// null or empty, even if isNeedSuggestAgain is false.
							boolean isNeedReSuggest = isNeedSuggestAgain;
							ArrayList<SyrevioDataObject> listSongSuggests = mTotalDataMng
									.getListSuggestSongs();
							ArrayList<SyrevioDataObject> listSingerSuggests = mTotalDataMng
									.getListSuggestSingers();

							if (listSongSuggests == null
									|| listSongSuggests.size() == 0
									|| listSingerSuggests == null
									|| listSingerSuggests.size() == 0) {
								isNeedReSuggest = true;
							}

							if (isNeedReSuggest) {
								boolean needReDownloadData = SettingManager
										.hasJustDownload(KaraokeActivity.this)
										|| isFirstTimeSuggest;
								SuggestObject mSuggestObject = startSuggestAgain(
										isNeedSuggestAgain, needReDownloadData);

								if (mSuggestObject != null) {
									mListSongs = mSuggestObject
											.getListSongObjects();
									mListSingers = mSuggestObject
											.getListSingerObjects();

									ArrayList<GenreObject> listGenres = mTotalDataMng
											.getListGenreObjects();

									if (listGenres != null
											&& listGenres.size() > 0) {

										mListGenreObjects = new ArrayList<GenreObject>();

										for (GenreObject mGenreObject : listGenres) {

											// Skip genres that are not displayed
											if (isNoNeedDisplayGenres(mGenreObject
													.getId())) {
												continue;
											}

											// A genre is kept only when a query for one item in it
											// returns something, so empty genres never appear on
											// the home screen.
											ArrayList<SyrevioDataObject> listSongs = mCouchBaseMng
													.getDatasOfGenres(
															-1,
															String.valueOf(mGenreObject
																	.getId()),
															1);

											if (listSongs != null
													&& listSongs.size() > 0) {
												mListGenreObjects
														.add(mGenreObject);
											}
										}

										// Genres are stored only when the genre list is non-empty.
										// A pass that keeps no genres still stores an empty list.
										mTotalDataMng
												.setListSuggestGenreObjects(mListGenreObjects);
									}

								}
							}
						}

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								dismissProgressDialog();

								// When this pass produced no fresh suggestions, the previously
								// stored lists are shown instead. Only a non-empty result for both
								// songs and singers replaces the stored lists.
								if (mListSingers == null
										|| mListSingers.size() == 0
										|| mListSongs == null
										|| mListSongs.size() == 0) {
									mListSongs = mTotalDataMng
											.getListSuggestSongs();
									mListSingers = mTotalDataMng
											.getListSuggestSingers();
									mListGenreObjects = mTotalDataMng
											.getListSuggestGenreObjects();
								} else {
									mTotalDataMng.setListSuggestSongs(mListSongs);
									mTotalDataMng.setListSuggestSingers(mListSingers);
								}

								if (mFragmentKaraokeHome != null) {
									mFragmentKaraokeHome.setUpTotalInfo(
											mListSongs, mListSingers,
											mListGenreObjects, true, timeOutInit);
								}

								if (mCallback != null) {
									mCallback.onAction();
								}

								isLoadingData = false;
								// This counter is passed to the home fragment on every load, so
								// each completed load increments it once.
								timeOutInit++;

								if (mListSongs != null && mListSongs.size() > 0) {

									if (mFragmentKaraokeHome != null) {
										mFragmentKaraokeHome.startSuggest(isFirstTimeSuggest);
									}

									// The first-time flag is cleared only after a load that yields
									// songs, so an empty first load keeps the first-time
									// re-download behaviour for the next call.
									if (isFirstTimeSuggest) {
										isFirstTimeSuggest = false;

										if (mUpNextManager != null
												&& mTotalDataMng
														.isNeedUpNext()) {
											// The flag is reset before up-next starts, so that
											// start runs at most once per time the flag is set.
											mTotalDataMng
													.setNeedUpNext(false);

											mUpNextManager
											.startSuggest(null);
										}
									}

									autoCheckProxy();

								} else {
									// No songs after loading points to missing data, so the disk
									// check is run instead of the proxy check.
									startCheckErrorHDD();
								}
							}
						});
					}
				});

	}

	final void checkProxyChinese() {
		// The proxy address is fetched only while none is stored; an empty reply leaves it unset,
		// so a later call tries again.
		if (StringUtils.isEmptyString(mTotalDataMng.getProxyIp())) {
			String proxyIp = SyrevioNetUtils.getIPProxySyrevioVoice();

			if (!StringUtils.isEmptyString(proxyIp)) {
				mTotalDataMng.setProxyIp(proxyIp);
			}
		}
	}

	@Override
	public void openApp(AppObject mAppObject) {
		ApplicationUtils.openApp(this, mAppObject.getPackageName());
	}

	public void goToSetting(SettingObject settingObjectType) {

		// Settings navigation is ignored while a score is on screen.
		if (mScoreManager.isShowingScore()) {
			return;
		}

		switch (settingObjectType.getId()) {
		case 34:

			DirectionUtils.changeActivity(this, R.anim.slide_in_from_right,
					R.anim.slide_out_to_left,false, new Intent(this,
							AppManagerActivity.class));
			break;

		case 32:

			DirectionUtils.changeActivity(this, R.anim.slide_in_from_right,
					R.anim.slide_out_to_left,true, new Intent(this,
							SettingActivity.class));
			break;

		case 36:

			Intent mIntent;
			mIntent = new Intent(KaraokeActivity.this,
					NetworkManagerActivity.class);
			mIntent.putExtra("start_from", 56);
			DirectionUtils
					.changeActivity(this, R.anim.slide_in_from_right,
							R.anim.slide_out_to_left, false, mIntent);
			break;

		case 40:

			mIntent = new Intent(this, HelpActivity.class);
			mIntent.putExtra("start_from", 56);
			DirectionUtils
					.changeActivity(this, R.anim.slide_in_from_right,
							R.anim.slide_out_to_left, false, mIntent);
			break;

		case 41:
			goToTurnOffScreen();
			break;

		default:
			break;
		}

	}

	public void onActionTurnOff(final int type) {
		if (backStack(null)) {
			// Turning off is refused while an online video is being prepared, so preparation is
			// not cut short.
			if (isPrepaireOnlineVideo()) {
				showToast(R.string.info_box_loading);
				return;
			}

			updateBackground(false);

			DBExecutorSupplier.getInstance().forBackgroundTasks()
					.execute(new Runnable() {

						@Override
						public void run() {

							// 73: turn the screen off, 80: reboot
							if (type == 73) {

								// The screen-off flag is set only when the screen was actually on,
								// so a repeated request does not change it.
								if (ShellUtils.isScreenOn()) {
									isScreenOff = true;
									ShellUtils.screenOffDevice();
								}

							} else if (type == 80) {
								ShellUtils.rebootDevice();
							}
						}
					});

		}
	}

	public void goToSearch() {
		startVoice(false);
		goToSearch(69);
	}

	public void goToSearch(int type) {

		// Only one search fragment is opened at a time; a second request is ignored.
		if (getFragmentSearch() != null) {
			return;
		}

		mTotalDataMng.cloneListSuggestSongInSearch();
		mFramelayout.setBackgroundColor(0);
		Bundle mBundle = new Bundle();
		mBundle.putInt("t", type);

		goToFragment("TAG_KARAOKE_DETAIL",
				R.id.layout_container, FragmentKaraokeSearch.class.getName(),
				R.id.fragment_karaoke_home, mBundle);
	}

	public void goToTurnOffScreen() {
		Bundle bundle = new Bundle();
		goToFragment("TAG_KARAOKE_TURN_OFF", R.id.layout_container,
				FragmentKaraokeTurnOff.class.getName(),
				R.id.fragment_karaoke_home, bundle);
		showHideHomeFragment(false);
		updateBackground(true);
	}

	// ==========
	// SPEECH TO TEXT
	// ==============

	@Override
	public void onResults(String results) {

		FragmentKaraokeSearch lastFragment = (FragmentKaraokeSearch) getSupportFragmentManager()
				.findFragmentByTag("TAG_KARAOKE_DETAIL");

		if (lastFragment != null) {

			lastFragment.startHideHeaderAuto();

			if (!StringUtils.isEmptyString(results)) {
				// Recognised text is upper-cased with a fixed locale so the result does not depend
				// on the device language.
				lastFragment.setDataSearch(results.toUpperCase(Locale.US));
			}
		}

		stopVoice();

	}

	@Override
	public void onRmsChanged(final float rmsdB) {

		// Only positive levels animate, and each update is delayed by 100 ms. The fragment is
		// looked up again when the update runs, since search may have closed in the meantime.
		if (rmsdB > 0) {
			mAnimVoiceHandler.postDelayed( new Runnable() {

				@Override
				public void run() {

					FragmentKaraokeSearch lastFragment = (FragmentKaraokeSearch) getSupportFragmentManager()
							.findFragmentByTag("TAG_KARAOKE_DETAIL");

					if (lastFragment != null) {
						lastFragment.updateAnim(rmsdB);

					}
				}
			}, 100);
		}
	}

	@Override
	public void onError(int errorCode) {

		stopVoice();

		setTextVoiceStatus(getString(R.string.info_recognize_error));

		FragmentKaraokeSearch lastFragment = getFragmentSearch();
		if (lastFragment != null) {
			lastFragment.startHideHeaderAuto();
		}
	}

	@Override
	public void onReadyForSpeech() {

		// For language codes containing "BAI", recording is enabled only at the beginning of
		// speech (see onBeginningOfSpeech); for all other codes it is enabled as soon as the
		// recogniser is ready.
		if (!SettingManager.getLanguageCode(this).contains("BAI")) {
			setEnableRecord(true);
		}

		setTextVoiceStatus(R.string.title_please_say);

		FragmentKaraokeSearch lastFragment = getFragmentSearch();
		if (lastFragment != null) {
			lastFragment.showHideControlWhenStartRecoginizing();
		}
	}

	@Override
	public void onBeginningOfSpeech() {
		if (SettingManager.getLanguageCode(this).contains("BAI")) {
			setEnableRecord(true);
		}

		setTextVoiceStatus(R.string.title_listening);
	}

	@Override
	public void onEndOfSpeech() {
		setTextVoiceStatus(R.string.title_anylistic);
	}

	public void setTextVoiceStatus(String val) {
		FragmentKaraokeSearch mFragmentKaraokeSuggestDetail = (FragmentKaraokeSearch) getSupportFragmentManager()
				.findFragmentByTag("TAG_KARAOKE_DETAIL");

		if (mFragmentKaraokeSuggestDetail != null) {
			mFragmentKaraokeSuggestDetail.setTextHintStatus(val);
		}

	}

	public void setTextVoiceStatus(int val) {
		setTextVoiceStatus(getString(val));
	}

	/**
	 * This updates the song's file data in place before reading its path, so the returned path
	 * reflects that check. The credits argument is unused.
	 */
	private String processVideoPathBeforeRunning(SongObject mSongObject, int credits) {

		mTotalDataMng.checkSongFileData(this, mSongObject,
				false);

		return mSongObject.getVideoPath();
	}

}
