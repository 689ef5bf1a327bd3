package com.syvitro.playxone;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.youtube.player.YouTubePlayer;
import com.syvitro.playxone.anylistic.SyrevioAnylisticManager;
import com.syvitro.playxone.constants.ICommandConstants;
import com.syvitro.playxone.dataMng.ClientConnectManager;
import com.syvitro.playxone.dataMng.CouchBaseManager;
import com.syvitro.playxone.dataMng.DBDownloadSongManager;
import com.syvitro.playxone.dataMng.NextSongManager;
import com.syvitro.playxone.dataMng.ScoreManager;
import com.syvitro.playxone.dataMng.UpNextManager;
import com.syvitro.playxone.dataMng.VoiceSearchManager;
import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.fragment.FragmentKaraokeHome;
import com.syvitro.playxone.fragment.FragmentKaraokeSearch;
import com.syvitro.playxone.fragment.FragmentKaraokeTurnOff;
import com.syvitro.playxone.httpstream.NewEncryptManager;
import com.syvitro.playxone.object.SyrevioAbstractSpeechObject;
import com.syvitro.playxone.object.SyrevioDataObject;
import com.syvitro.playxone.object.LoadFromUsbObject;
import com.syvitro.playxone.object.SongObject;
import com.syvitro.playxone.suggest.SuggestManager;
import com.syvitro.playxone.suggest.SuggestObject;
import com.syvitro.playxone.videoview.SyrevioNormalVideoView;
import com.syvitro.theme.listener.ISyrevioSpeechListener;
import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StringUtils;
import com.syvitro.theme.view.SyrevioToast;
import java.util.ArrayList;

/*
 * Main karaoke screen: lifecycle (resume, pause, destroy), voice search,
 * key handling, fragment lookups and storage mount events.
 */
public class KaraokeActivity extends DBFragmentActivity implements DBFragmentActivity.IDBHDDListener,
		ISyrevioSpeechListener, ICommandConstants, DBFragmentActivity.ISelectSongListener,
		DBFragmentActivity.INetworkListener, YouTubePlayer.OnInitializedListener {

	public static final String TAG = KaraokeActivity.class.getSimpleName();
	private boolean isNeedSuggestAgain;

	public VoiceSearchManager mVoiceManager;

	private UpNextManager mUpNextManager;
	private NextSongManager mNextManager;

	private SuggestManager mSuggestManager;

	private SyrevioNormalVideoView mVideoView;


	private boolean isNextSong, isPausing;

	private boolean isTestMode;
	private boolean isScreenOff;

	public boolean checkVolume;
	public boolean volumeSet;
	private int volumeAudioSystem;
	private AudioManager audioManager;

	public ClientConnectManager mConnectMng;

	private DBDownloadSongManager mDownloadMng;
	public NewEncryptManager mEncryptMng;
	public LoadFromUsbObject mLoadFromUsb;
	public CouchBaseManager mCouchBaseMng;

	private boolean isCheckingVoice;

	private SyrevioToast mSyrevioToast;

	private SyrevioAbstractSpeechObject mSyrevioSpeechObject;
	private ScoreManager mScoreManager;

	FragmentKaraokeHome mFragmentKaraokeHome;
	private CommondComtrolBroadCast mComtrolBroadCast;

	private PlayerView mPlayerView;
	private SimpleExoPlayer player;
	private LinearLayout mLayoutProgressBar;

	private Handler mDelayHandler = new Handler();
	private Handler mPivotHandler = new Handler();
	private Handler mProxyHandler = new Handler();
	public Handler mPreventHandler = new Handler();
	private Handler mHomeHandler = new Handler();
	private Handler mAnimVoiceHandler = new Handler();
	private Handler mHDDCheckError = new Handler();
	private Handler mScreenOffHandler = new Handler();
	private AccelerateInterpolator mAccelate = new AccelerateInterpolator();
	private DecelerateInterpolator mDecelate = new DecelerateInterpolator();

	/*check processing*/
	public boolean isPrepaireOnlineVideo() {
		return mVideoView.isPlayUriOnline()
				&& !mVideoView.isInPlaybackState()
				&& mLayoutProgressBar.getVisibility() == View.VISIBLE;
	}

	/**
	 * Clears managers, every handler and the receiver, then logs app finish and the current song
	 * as finished.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("KaraokeDev", "onDestroy");
		if (mUpNextManager != null) {
			mUpNextManager.onDestroy();
		}

		// Closing the database here also covers the case where unMountHDD never ran.
		if (mCouchBaseMng != null)
			mCouchBaseMng.closeDatabase();
		if (mSyrevioSpeechObject != null) {
			mSyrevioSpeechObject.onDestroy();
		}

		if (mLoadFromUsb != null) {
			mLoadFromUsb.onReset();
			mLoadFromUsb = null;
		}

		mConnectMng = null;

		mDownloadMng.onDestroy();
		mTotalDataMng.resetListDownload();
		mSyrevioToast.onDestroy();

		mVoiceManager.onDestroy();
		mScoreManager.onDestroy();
		mNextManager.onDestroy();
		mDecelate = null;
		mAccelate = null;
		mSuggestManager.onDestroy();
		mPreventHandler.removeCallbacksAndMessages(null);
		mScreenOffHandler.removeCallbacksAndMessages(null);
		mProxyHandler.removeCallbacksAndMessages(null);
		mAnimVoiceHandler.removeCallbacksAndMessages(null);
		mHomeHandler.removeCallbacksAndMessages(null);

		mDelayHandler.removeCallbacksAndMessages(null);
		mHDDCheckError.removeCallbacksAndMessages(null);
		mPivotHandler.removeCallbacksAndMessages(null);

		mTotalDataMng.setListSelectedSongs(new ArrayList<SongObject>());
		mSuggestManager.onDestroy();

		// Stopping playback can throw during teardown; the exception is caught so the later
		// cleanup and logging still run.
		try {
			mVideoView.stopPlayback();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mEncryptMng != null)
			mEncryptMng.onDestroy();

		if (mComtrolBroadCast != null)
			unregisterReceiver(mComtrolBroadCast);

		SyrevioAnylisticManager.getInstance().logEventGroupStartStop("GROUP_HEARTBEAT", "EVENT_APP_FINISH");

		//SONG FINISHED
		SyrevioAnylisticManager.getInstance().pushEventGroupContast("GROUP_CURRENT_SONG", "EVENT_SONG_FINISHED"
				, mTotalDataMng.getPlaySong(), -1, null, null, null, false);
	}

	public SuggestObject startSuggestAgain(boolean first, boolean isEnableData) {
		ArrayList<SyrevioDataObject> listSong = mTotalDataMng.getListSuggestSongs();
		ArrayList<SyrevioDataObject> listSinger = mTotalDataMng.getListSuggestSingers();
		// Suggestions are rebuilt on the first call, when either cached list is null or empty, or
		// when the network is not good; otherwise null is returned and the cached lists stay in
		// use.
		if (first || listSong == null || listSong.size() == 0
				|| listSinger == null || listSinger.size() == 0 || !isGoodNetwork) {
			SuggestObject object = mSuggestManager.startSuggestData(this, mCouchBaseMng, isEnableData, true);
			isNeedSuggestAgain = false;

			return object;
		}

		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkSerial();
		// After a screen-off pause the screen holds a stale playback state, so the finished song
		// is cleared and the playlist is wiped.
		if (isScreenOff) {
			if (mFragmentKaraokeHome != null) {
				mFragmentKaraokeHome.onCheckWhenPlayingDone();
			}
			releaseVideoWhenOnPause();

			if (getFragmentSearch() != null) {
				getFragmentSearch().clearPlaylistData();
			}

			// The screen-off flag is cleared only after one second, so key and pause handling
			// still treat the screen as off during that window.
			mScreenOffHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					DBLog.e(TAG, "isScreenOff: " + isScreenOff);
					isScreenOff = false;
				}
			}, 1000);
		}

		if (mConnectMng != null) {
			// Connecting may block, so it runs on a background executor instead of the UI thread.
			DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
				@Override
				public void run() {
					mConnectMng.startConnect(mMessageListener);
				}
			});
		}

		// The resume-only steps run once per pause, because onPause sets this flag.
		if (isPausing) {
			isPausing = false;

			setEnableRecord(false);

			if (mVoiceManager != null)
				mVoiceManager.onResume();

			// A pending request from startSuggestAgain's caller reloads all data; otherwise the
			// home screen only refreshes its suggestions.
			if (isNeedSuggestAgain) {
				onStartInitData(null, false);
			} else {
				if (mFragmentKaraokeHome != null) {
					mFragmentKaraokeHome.startSuggest(false);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("KaraokeDev", "onPause resetExoplayer");
		// The ExoPlayer is reset on every pause, whether or not the screen went off.
		resetExoplayer();
		if (mConnectMng != null) {
			mConnectMng.stopRemote();
			mConnectMng.onStopBroadcaster();

			if (mFragmentKaraokeHome != null) {
				mFragmentKaraokeHome.updateConnectState(false);
			}
		}

		isPausing = true;
		if (mUpNextManager != null) {
			mUpNextManager.stopSuggest();
		}
		if (mVoiceManager != null)
			mVoiceManager.onResetState();
		setEnableRecord(true);
		// On a normal pause the current song is dropped; with the screen off the video is only
		// paused so that playback can be cleaned up on resume.
		if (!isScreenOff)
			releaseVideoWhenOnPause();
		else {
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				try {
					// -1 is logged as the position if it cannot be read.
					int time = -1;
					if (mVideoView != null)
						time = mVideoView.getCurrentPosition();

					/*SONG PAUSE*/
					SyrevioAnylisticManager.getInstance().pushEventGroupContast("GROUP_CURRENT_SONG", "EVENT_SONG_PAUSE"
							, mTotalDataMng.getPlaySong(), time, null, null, null, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	private void releaseVideoWhenOnPause() {
		// Does nothing when no song is selected, so calling it twice is harmless.
		if (mTotalDataMng.getListSelectedSongs() != null && mTotalDataMng.getListSelectedSongs().size() > 0) {
			onResetVideoView(null, false);
			mNextManager.stopShowAnim();
			updateStatusHome();
			checkFragmentPower();

			// The first selected song (index 0) is the one playing; it is removed and the search
			// screen's playlist is told with the value 65.
			SongObject song = mTotalDataMng.removeSelectedSong(KaraokeActivity.this, 0);
			FragmentKaraokeSearch fragmentSearch = getFragmentSearch();
			if (song != null && fragmentSearch != null)
				fragmentSearch.editPlaylist(song, 65, false);

			mVideoView.setVisibility(View.GONE);
			if (mPlayerView != null)
				mPlayerView.setVisibility(View.GONE);
			updateBackground(false);

			if (fragmentSearch == null)
				showHideHomeFragment(true);
			else
				fragmentSearch.checkShowWhenPlayingDone();
			// The selection is replaced with a new empty list instead of being set to null, so
			// later size checks need no null test.
			mTotalDataMng.setListSelectedSongs(new ArrayList<SongObject>());
			showLoadingBuffering(false, true);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing any key re-arms voice start, so the search key pressed again while held closes
		// search through autoHideSearch.
		isCheckingVoice = false;
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Synchronized so two callers cannot start recognition at once; returns false when offline,
	 * after showing the offline message.
	 */
	public synchronized boolean startVoice(boolean isResume) {
		if (ApplicationUtils.isOnline(this)) {
			return mVoiceManager.startRecognition(this, isResume);
		} else {
			setTextVoiceStatus(R.string.info_lose_internet);
		}
		return false;
	}

	public void stopVoice() {
		try {
			mVoiceManager.stopRecognition();
			setEnableRecord(false);
			FragmentKaraokeSearch fragmentSearch = getFragmentSearch();
			if (fragmentSearch != null) {
				fragmentSearch.resetRadius();
			}
			setTextVoiceStatus("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onLongPressToStartVoice() {
		if (mTotalDataMng.isFindHDDDone()) {
			// A repeated key-down while the key is held does not restart recognition.
			if (!isCheckingVoice) {
				checkFragmentPower();
				isCheckingVoice = true;
				FragmentKaraokeSearch fragmentSearch = getFragmentSearch();
				if (fragmentSearch == null) {
					// Without a connection the search screen still opens, showing the offline
					// message.
					if (!ApplicationUtils.isOnline(this))
						setTextVoiceStatus(R.string.info_lose_internet);
					goToSearch();
				} else {
					if (startVoice(false)) {
						setTextVoiceStatus(R.string.title_preparing);
						fragmentSearch.setStatusWhenStartingVoice();
					}
				}
				showHideHomeFragment(false);
				updateBackground(false);
			} else {
				autoHideSearch();
			}
		}
	}

	/*Opens the search screen, or shows its header when it is already open*/
	private void onGoShowSearch() {
		if (mTotalDataMng.isFindHDDDone()) {
			FragmentKaraokeSearch fragmentSearch = getFragmentSearch();
			if (fragmentSearch == null)
				goToSearch(70);
			else {
				setTextVoiceStatus("");
				fragmentSearch.updateStatusHeader(true);
			}
			showHideHomeFragment(false);
			updateBackground(false);
		}
	}

	private void onGoToPlaylist() {
		if (mTotalDataMng.isFindHDDDone()) {
			checkFragmentPower();

			FragmentKaraokeSearch fragmentSearch = getFragmentSearch();
			if (fragmentSearch == null)
				goToSearch(68);
			else
				fragmentSearch.startShowPlaylist();

			showHideHomeFragment(false);
			updateBackground(false);
		}
	}

	private void checkFragmentPower() {
		FragmentKaraokeTurnOff fragmentKaraokeTurnOff = getFragmentPower();
		if (fragmentKaraokeTurnOff != null) {
			fragmentKaraokeTurnOff.backToHome(this, false);
			updateBackground(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DBLog.e(TAG, "onKeyDown: "+keyCode);
		// Any key except media stop clears the volume-set flag.
		if (volumeSet && keyCode != KeyEvent.KEYCODE_MEDIA_STOP)
			volumeSet = false;

		FragmentKaraokeTurnOff fragmentPower = getFragmentPower();
		// The power screen, when shown, gets the first chance at every key.
		if (fragmentPower != null && fragmentPower.onKeyDown(keyCode, event))
			return true;

		/*SEARCH KEY STARTS VOICE SEARCH*/
		if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == 145) {
			onLongPressToStartVoice();
			return true;
		}
			// Key code 8 selects a test song only in test mode.
			if (keyCode == 8 && isTestMode) {
				startSelectSongForTest();
				return true;
			}

			FragmentKaraokeSearch fragmentSearch = getFragmentSearch();
			/*D-PAD KEYS BRING UP SEARCH WHILE A VIDEO IS PLAYING*/
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
					|| keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				if (fragmentPower == null) {
					if (!mFragmentKaraokeHome.isDBVisibleFragment()) {
						if (fragmentSearch == null || !fragmentSearch.isShowingHeader()) {
							// D-pad keys open search only while something plays (video view or
							// ExoPlayer) and neither home nor the search header is showing.
							if (isPlayingState()) {
								onGoShowSearch();
								return true;
							} else if (player!= null && player.getPlayWhenReady()) {
								onGoShowSearch();
								return true;
							}
						}
					} else {
						if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
							mFragmentKaraokeHome.resetFocusSelect();
					}
				}
			}

			if (keyCode == KeyEvent.KEYCODE_MENU) {
				// Menu is ignored while the screen is off so it falls through to the later
				// handlers.
				if (!isScreenOff) {
					onGoToPlaylist();
					return true;
				}
			}

			// Keys taken by processKeyDown also close the power screen and restart the auto-hide
			// timer.
			if (processKeyDown(keyCode)) {
				checkFragmentPower();
				autoHideWhenVideoPlaying();
				return true;
			}


			if (fragmentSearch != null) {
				if (fragmentSearch.onKeyDown(keyCode, event))
					return true;
			} else {
				autoHideHomeWhenFree(false);

				if (mFragmentKaraokeHome.isDBVisibleFragment()) {
					if (mFragmentKaraokeHome.onKeyDown(keyCode, event))
						return true;
				}

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Back toggles the home overlay only during playback; otherwise it falls
					// through to the default handling.
					if (isPlayingState() || (player != null && player.getPlayWhenReady())) {
						if (checkShowHideHome())
							return true;
					}
				}
			}


			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				// The stream volume is remembered before the key is consumed or passed on,
				// depending on checkVolume.
				volumeAudioSystem = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				return checkVolume;
			}
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns true only when the home fragment was actually shown or hidden.
	 */
	private boolean checkShowHideHome() {
		mFragmentKaraokeHome.resetFocusSelect();
		boolean show = !mFragmentKaraokeHome.isDBVisibleFragment();
		updateBackground(show);
		if (showHideHomeFragment(show))
			return true;

		return false;
	}

	public FragmentKaraokeSearch getFragmentSearch() {
		return (FragmentKaraokeSearch) getSupportFragmentManager().findFragmentByTag(
				"TAG_KARAOKE_DETAIL");
	}

	public FragmentKaraokeTurnOff getFragmentPower() {
		return (FragmentKaraokeTurnOff) getSupportFragmentManager().findFragmentByTag(
				"TAG_KARAOKE_TURN_OFF");
	}

	@Override
	public boolean isChecking() {
		// When a fragment was popped, home is shown again with its auto-hide timer instead of the
		// default handling.
		if (backStack(null)) {
			updateBackground(true);
			autoHideHomeWhenFree(true);
			return true;
		}
		return super.isChecking();
	}

	@Override
	public void mountHDD(String path, boolean isMainPoint, boolean isDashConnect) {
		// Only the main mount point reloads data; other mounts just report the new state to
		// connected clients.
		if (isMainPoint) {
			// Pending HDD error checks are dropped first so a delayed error cannot fire after the
			// drive has come back.
			mHDDCheckError.removeCallbacksAndMessages(null);
			onStartInitData(null, true);
		} else {
			if (isDashConnect)
				mConnectMng.sendCommand(89, 1);
			mConnectMng.sendCommand(19,
					String.valueOf(1));
		}
	}

	@Override
	public void unMountHDD(String path, boolean isMainPoint, boolean isDashConnect) {
		if (isMainPoint) {
			showIndicatorProgressDialog();
			// Closing the database runs off the UI thread while a progress dialog blocks input;
			// the dialog is dismissed back on the UI thread once the close returns.
			DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {
				@Override
				public void run() {
					if (mCouchBaseMng != null)
						mCouchBaseMng.closeDatabase();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();
						}
					});
				}
			});
		} else {
			if (mLoadFromUsb != null) {
				String currentPath = mLoadFromUsb.getCurrentPath();
				DBLog.d(TAG, "======>currentPath="
						+ currentPath + "==>path="
						+ path);
				if (!StringUtils
						.isEmptyString(currentPath)) {
					SongObject playSong = mTotalDataMng.getPlaySong();
					if (playSong != null) {
						// Only songs whose id ends in "_U" are checked here; the current one is
						// skipped when its audio or video path lies under the removed mount point.
						if (playSong.getId().endsWith("_U")) {
							String audioPath = playSong.getAudioPath();
							String videoPath = playSong.getVideoPath();
							if ((audioPath != null && audioPath.startsWith(path))
									|| (videoPath != null && videoPath.startsWith(path))) {
								isNextSong = false;
								onActionNextSong(false, false);
							}
						}
					}

					// The "/mnt/usb_storage" root itself never triggers the back-stack check; only
					// a browsed path under the removed mount does.
					if (!currentPath.equalsIgnoreCase("/mnt/usb_storage")) {
						if (currentPath.startsWith(path)) {
							isChecking();
						}
					}

					mLoadFromUsb.offUSBMode();
				}
			}

			// The caller updates remote data if this removal changed the list, or whenever a dash
			// device went away.
			boolean update = mTotalDataMng
					.removeAllSongFromUSB(path);
			if (isDashConnect) {
				mConnectMng.sendCommand(89, -1);
				isChecking();
				SongObject playSong = mTotalDataMng.getPlaySong();
				if (playSong != null) {
					// A playing song of type -6 is skipped whenever the dash storage is removed,
					// whatever path was unmounted.
					if (playSong.getType() == -6) {
						isNextSong = false;
						onActionNextSong(false, false);
					}
				}
				mTotalDataMng.removeAllBannedSong(KaraokeActivity.this);
				update = true;
			}
			if (update)
				updateDataWhenRemote(false);
		}
	}

}
