package com.syvitro.playxone;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;
import androidx.leanback.widget.ArrayObjectAdapter;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.gson.Gson;
import com.syvitro.playxone.constants.ICommandConstants;
import com.syvitro.playxone.dataMng.ClientConnectManager;
import com.syvitro.playxone.dataMng.CouchBaseManager;
import com.syvitro.playxone.dataMng.DBDownloadSongManager;
import com.syvitro.playxone.dataMng.SyrevioFileManager;
import com.syvitro.playxone.dataMng.ScoreManager;
import com.syvitro.playxone.dataMng.SettingFromTabManager;
import com.syvitro.playxone.dataMng.TotalDataManager;
import com.syvitro.playxone.dataMng.UpNextManager;
import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.fragment.FragmentKaraokeHome;
import com.syvitro.playxone.fragment.FragmentKaraokeSearch;
import com.syvitro.playxone.object.SyrevioDataObject;
import com.syvitro.playxone.object.LoadFromUsbObject;
import com.syvitro.playxone.object.OptionObject;
import com.syvitro.playxone.object.SingerObject;
import com.syvitro.playxone.object.SongObject;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.playxone.videoview.SyrevioNormalVideoView;
import com.syvitro.playxone.webservice.SyrevioNetUtils;
import com.syvitro.theme.listener.ISyrevioSpeechListener;
import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.Base64Utils;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StringUtils;
import com.syvitro.theme.view.SyrevioToast;
import java.util.ArrayList;

public class KaraokeActivity extends DBFragmentActivity implements
		DBFragmentActivity.IDBHDDListener,
		ISyrevioSpeechListener, ICommandConstants, DBFragmentActivity.ISelectSongListener,
		DBFragmentActivity.INetworkListener, YouTubePlayer.OnInitializedListener {

	public static final String TAG = KaraokeActivity.class.getSimpleName();

	private SyrevioNormalVideoView mVideoView;

	private SimpleExoPlayer player;

	private Handler mDelayHandler = new Handler();
	private Handler mPivotHandler = new Handler();
	private Handler mHomeHandler = new Handler();

	/** ClientConnectionManager */
	public ClientConnectManager mConnectMng;

	/** CouchBaseManager */
	public CouchBaseManager mCouchBaseMng;

	private AudioManager audioManager;

	private int volumeAudioSystem;

	private SettingFromTabManager mSettingFromTabManager;

	private boolean isNeedSuggestAgain;

	private boolean isPivotNetworkCheck;

	private DBDownloadSongManager mDownloadMng;

	public boolean volumeSet;

	private ScoreManager mScoreManager;

	private UpNextManager mUpNextManager;

	private SyrevioToast mSyrevioToast;

	public LoadFromUsbObject mLoadFromUsb;

	private long pivotTimeNext;

	FragmentKaraokeHome mFragmentKaraokeHome;

	private ProgressBar progressBarDownload;

	String dirStr;

	/**
	 * Returns true only for the key codes handled below, and false for any other key.
	 */
	private boolean processKeyDown(int keyCode) {
		// While the score screen is showing, every key returns false. No key is handled here then,
		// and the event is left to the caller.
		if (mScoreManager.isShowingScore()) {
			return false;
		}
		switch (keyCode) {
		case 214:
			onActionChangeTone(214);
			return true;
		case 215:
			onActionChangeTone(215);
			return true;
		case 86:
			onActionSwitchTrack();
			return true;
		case 85:
			onActionCheckPlayState(true);
			return true;
		case 88:
			// When a player exists and is paused, it is started before seeking to 0, so replay
			// always ends up playing. Without a player, the replay action handles it instead.
			if (player != null) {
				if(!player.getPlayWhenReady()){
					this.startPlayer();
				}
				player.seekTo(0);
			} else {
				onActionReplay();
			}
			return true;
		case 87:
			Log.e("trace", "COMMAND_NEXT_TRACK");
			SongObject mSongObject = mTotalDataMng.getPlaySong();
			if (mSongObject != null) {
				volumeSet = false;
				// Only a song with a positive playback position is logged as skipped. The position
				// is read again below inside a try, so a failure there logs -1 instead of aborting
				// the key press.
				int videoPosition = mVideoView.getCurrentPosition();
				if (videoPosition > 0) {
					int duration = -1;
					try {
						duration = mVideoView != null ? mVideoView
								.getCurrentPosition() : -1;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					mAnylisticMng.logSongEvent(
							7, mSongObject,
							String.valueOf(videoPosition),
							mTotalDataMng.getPlaySong(), duration);
				}
			}

			// With auto-next on, two next presses within 2000 ms stop the up-next suggestion. The
			// first press records the time and arms a 2000 ms reset. A second press inside that
			// window calls stopSuggest. Either way the timestamp goes back to 0, so a third press
			// starts a new window.
			if (SettingManager.getAutoNextSong(this)) {
				// A second next within 2 seconds stops the suggestion
				if (pivotTimeNext == 0) {
					pivotTimeNext = System.currentTimeMillis();
					// Cancels any pending reset from an earlier press, so only one timer clears
					// pivotTimeNext.
					mPivotHandler.removeCallbacksAndMessages(null);
					mPivotHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							pivotTimeNext = 0;
						}
					}, 2000);
				} else {
					// Example: a first press at t=10000 and a second at t=11500 give diff=1500,
					// which is within the window, so the suggestion stops. A second press at
					// t=12500 gives 2500 and does not stop it.
					long diff = System.currentTimeMillis() - pivotTimeNext;
					DBLog.d(TAG, "========>pivotTimeNext=" + diff);
					if (diff <= 2000) {
						if (mUpNextManager != null) {
							mUpNextManager.stopSuggest();
						}
					}
					pivotTimeNext = 0;
				}
			}
			Log.e("trace", "OnKeyDownNextSong onActionNextSong");
			onActionNextSong(false, false);
			// The next-song action runs whether or not the double-press check stopped the
			// suggestion.
			return true;
		default:
			return false;
		}
	}

	/**
	 * Switch Track id
	 */
	private void switchTrackid() {
		// Volume is dropped to 0 first, so the fade-in always starts from silence and rises toward
		// the saved system music volume.
		mVideoView.setVolume(0);
		mVideoView.startFadeIn(true, volumeAudioSystem);
	}

	private void showStatusPitch() {
		int pitchID = (int) mTotalDataMng.getCurrentPitch();
		if (pitchID > 0) {
			mSyrevioToast.showMyToast("+" + String.valueOf(pitchID));
		} else {
			mSyrevioToast.showMyToast(String.valueOf(pitchID));
		}
	}

	@Override
	public void onShowAddInformation(SongObject mSongObject, int commandType) {
		if (commandType == 54) {
			int duration = -1;
			try {
				duration = mVideoView != null ? mVideoView
						.getCurrentPosition() : -1;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			mAnylisticMng.logSongEvent(1,
					mSongObject, null, mTotalDataMng.getPlaySong(), duration);
		}
	}

	@Override
	public void onSongAlreadySelected(SongObject mSongObject, int commandType) {
		mConnectMng.sendCommand(60, -3);
	}

	@Override
	public void onSelectedLimit() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showToast(String.format(
						getString(R.string.format_selected_limit),
						String.valueOf(100)));
			}
		});
		mConnectMng.sendCommand(60, -4);
	}

	public void autoHideHomeWhenFree(boolean isHideNow) {
		// Every call cancels the pending hide, so only the latest request counts. An early return
		// below therefore also cancels any earlier scheduled hide.
		mHomeHandler.removeCallbacksAndMessages(null);
		if (mFragmentKaraokeHome == null
				|| !(isPlayingState() || isPlayingOnline())) {
			return;
		}
		// While search is open, only an explicit hide-now request schedules the hide.
		if (getFragmentSearch() != null && !isHideNow) {
			return;
		}
		if (isDialogShowing()) {
			return;
		}
		mHomeHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The state is checked again after the 10 s delay, because playback, fragment
				// visibility or a dialog may have changed while waiting.
				if (!(isPlayingState() || isPlayingOnline())
						|| !mFragmentKaraokeHome.isDBVisibleFragment()
						|| isDialogShowing()) {
					return;
				}
				mFragmentKaraokeHome.notifyData();
				checkShowHideHome();
			}
		}, 10000);
	}

	private void autoHideWhenVideoPlaying() {
		autoHideHomeWhenFree(false);
		autoHideSearch();
	}

	private void autoHideSearch() {
		FragmentKaraokeSearch mFragmentSearch = getFragmentSearch();
		if (mFragmentSearch != null) {
			mFragmentSearch.startHideHeaderAuto();
		}
	}

	@Override
	public void onNetworkState(final boolean isNetworkOn) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mFragmentKaraokeHome != null) {
					mFragmentKaraokeHome.updateNetworkState(isNetworkOn);
				}
				DBLog.d(TAG, "======================>isNetworkOn="
						+ isNetworkOn + "==>isPivotNetworkCheck="
						+ isPivotNetworkCheck);
				// Initial data is reloaded only when the network comes on and the value differs
				// from isPivotNetworkCheck. A repeated "on" event with the same state does not
				// reload.
				if (isNetworkOn && isPivotNetworkCheck != isNetworkOn) {
					isNeedSuggestAgain = false;
					onStartInitData(null, false);
				}
			}
		});
		// Server settings are fetched on a background thread, and only if none are cached yet.
		if (isNetworkOn && isGoodNetwork) {
			DBExecutorSupplier.getInstance().forBackgroundTasks()
					.execute(new Runnable() {

						@Override
						public void run() {
							if (mTotalDataMng.getServerSettingObject() == null) {
								getSettingV2(ApplicationUtils.getSerialNumber());
							}
						}
					});
		}
	}

	/**
	 * Add Download
	 */
	public synchronized void addDownloadSong(final String songId) {
		if (mTotalDataMng.isStorageFull(this)) {
			showToastWithLongTime(R.string.info_auto_sync_storage_full);
			return;
		}
		final boolean isDownloadning = mDownloadMng
				.isSongInDownloadList(songId);
		if (isDownloadning) {
			showToastWithLongTime(R.string.info_song_downloading);
			return;
		}

		if (!ApplicationUtils.isOnline(this)) {
			showToastWithLongTime(R.string.info_lose_internet);
			return;
		}

		int errorDownload = mTotalDataMng.checkErrorDownload();
		if (errorDownload == -1) {
			showToastWithLongTime(R.string.info_download_error_login);
			return;
		} else if (errorDownload == -2) {
			showToastWithLongTime(String.format(
					getString(R.string.format_download_maximum),
					String.valueOf(3)));
			return;
		} else if (errorDownload == -3) {
			// For -3 the server settings are requested and the download is dropped. The user has
			// to ask again.
			mTotalDataMng.getServerSettingObject();
			return;
		} else if (errorDownload == -12) {
			showToastWithLongTime(R.string.info_download_error_server);
			return;
		}
		DBExecutorSupplier.getInstance().forBackgroundTasks()
				.execute(new Runnable() {

					@Override
					public void run() {
						if (StringUtils.isEmptyString(songId)) {
							return;
						}
						SongObject mSongObject = SyrevioNetUtils
								.getDetailSongObject(KaraokeActivity.this,
										songId);
						if (mSongObject == null) {
							return;
						}
						boolean isDownloaded = SyrevioFileManager
								.isFileDownloaded(KaraokeActivity.this,
										mSongObject);

						// A song that is not online, or whose file already exists, skips
						// downloading and is finished at once as a success (82).
						if (!mSongObject.isOnline() || isDownloaded) {
							downloadDone(mSongObject, 82);
							return;
						}
						String md5 = mSongObject.getMd5();
						String fullName = mSongObject.getSongFileData();
						// Start ADD download
						DBLog.e(TAG, "md5: " + md5 + "\nmSongObject Download: " + new Gson().toJson(mSongObject));
						if (StringUtils.isEmptyString(fullName)) {
							return;
						}
						// The song must be accepted both by the data manager's list and by the
						// download manager. If either refuses, no progress is shown and no command
						// is sent.
						final boolean isAddToDownload = mTotalDataMng
								.addSongToDownload(KaraokeActivity.this,
										mSongObject);
						if (!isAddToDownload) {
							return;
						}

						final boolean isReadyDownload = mDownloadMng
								.addDownloadObject(mSongObject);
						if (!isReadyDownload) {
							return;
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								notifyDataWhenUpdate(songId, 0, 84);
							}
						});
						String name = mSongObject.getFullName();
						// The name is Base64 encoded, presumably because fields in the command are
						// joined with "|".
						name = Base64Utils.encode(name);
						mConnectMng
								.sendCommand(
										5,
										84 + "|"
												+ songId + "|" + name);
					}
				});
	}

	public void startImportDataToDB(SongObject mSongObject) {
		try {
			if (mCouchBaseMng != null) {
				mCouchBaseMng.addDocument(mSongObject, true);
				ArrayList<SingerObject> mSingerObjects = mSongObject
						.getSingerObjects();
				if (mSingerObjects != null && mSingerObjects.size() > 0) {
					for (SingerObject mSingerObject : mSingerObjects) {
						mCouchBaseMng.addDocument(mSingerObject, true);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void startImportSongData(SongObject mSongObject) {
		if (mCouchBaseMng != null) {
			startImportDataToDB(mSongObject);
			ArrayList<SyrevioDataObject> listSuggestSongs = mTotalDataMng
					.getListSuggestSongs();
			// The song is added to suggestions only when the list is non-empty and does not
			// already hold it. A clone marked offline goes to the front, so the cached list entry
			// differs from the downloaded object.
			if (listSuggestSongs != null && listSuggestSongs.size() > 0
					&& !TotalDataManager.isHasObjects(listSuggestSongs, mSongObject)) {
				final SongObject mNewSong = mSongObject.cloneSong();
				mNewSong.setIsOnline(false);
				listSuggestSongs.add(0, mNewSong);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mFragmentKaraokeHome.addSongObjectToSuggest(mNewSong);
					}
				});
			}
		}
	}

	/**
	 * After download Done
	 */
	private void downloadDone(final SongObject mSongObject, final int type) {
		// Only a successful download (82) imports the song into the database. The download entry
		// is removed and the client is notified for every type.
		if (type == 82) {
			startImportSongData(mSongObject);
		}
		mTotalDataMng.removeDownloadSongs(getApplicationContext(),
				mSongObject.getId(), false, null);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Progress is 100 on success and 0 on error (83), and only an error shows a toast.
				notifyDataWhenUpdate(mSongObject.getId(),
						type == 82 ? 100 : 0, type);
				if (type == 83) {
					String format = String.format(
							getString(R.string.format_download_error),
							mSongObject.getFullName());
					showToast(format);
				}
			}
		});

		String name = mSongObject.getFullName();
		name = Base64Utils.encode(name);
		mConnectMng.sendCommand(5, type + "|"
				+ mSongObject.getId() + "|" + name);
	}

	/**
	 * Receives download progress, completion and errors
	 */
	private void setUpUpdateBroadcast() {
		registerUpdateBroadcastReceiver(new IDownloadListener() {

			@Override
			public void onDownloadPrepaire(String songId) {

			}

			@Override
			public void onDownloadError(final String songId) {
				// Both callbacks look up the song on a background thread. An id no longer in the
				// download list is ignored.
				DBLog.e(TAG, "==========>songId: " + songId);
				DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks()
						.execute(new Runnable() {
							@Override
							public void run() {
								SongObject mSongDownloadObject = mTotalDataMng
										.getSongObjectInDownload(songId);
								if (mSongDownloadObject == null) {
									return;
								}
								downloadDone(mSongDownloadObject, 83);
							}
						});
			}

			@Override
			public void onDownloadDone(final String songId) {
				DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks()
						.execute(new Runnable() {
							@Override
							public void run() {
								// Selected songs are updated before the download lookup, so they
								// change even when the song is no longer in the download list.
								mTotalDataMng
										.updateSelectedSongsWhenDownloadDone(songId);
								SongObject mSongDownloadObject = mTotalDataMng
										.getSongObjectInDownload(songId);
								if (mSongDownloadObject == null) {
									return;
								}
								SettingManager.setJustDownload(
										KaraokeActivity.this, true);
								downloadDone(mSongDownloadObject, 82);
							}
						});
			}

			@Override
			public void onDownloadPercent(final String songId, int percent) {
				notifyDataWhenUpdate(songId, percent, 81);
			}
		});
	}

	private void notifyDataWhenUpdate(final String songId, final int percent,
			final int typeDownload) {
		// The update is delayed by 500 ms and is not cancelled, so rapid percent callbacks queue
		// one runnable each.
		mDelayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				FragmentKaraokeSearch mFragmentSearch = getFragmentSearch();
				if (mFragmentSearch != null) {
					mFragmentSearch.notifyAllDataWhenUpdate(songId, percent,
							typeDownload);
				}
				if (mFragmentKaraokeHome != null) {
					mFragmentKaraokeHome.notifyAllDataWhenUpdate(songId,
							percent, typeDownload);
				}
			}
		}, 500);

	}

	public void notifyDataOfAdapterWhenUpdate(String songId, int percent,
			int typeDownload, ArrayObjectAdapter mAdapter) {
		try {
			if (mAdapter == null || mAdapter.size() <= 0 || songId == null) {
				return;
			}
			int size = mAdapter.size();
			for (int i = 0; i < size; i++) {
				SyrevioDataObject mSyrevioDataObject = (SyrevioDataObject) mAdapter
						.get(i);
				// Only entries of type -1 with a matching id (case ignored) are updated. The loop
				// stops at the first match. On 82 the entry becomes offline, and on 83 it becomes
				// online again.
				if (mSyrevioDataObject.getType() != -1) {
					continue;
				}
				if (!mSyrevioDataObject.getId().equalsIgnoreCase(songId)) {
					continue;
				}
				SongObject mSongObject = (SongObject) mSyrevioDataObject;
				mSongObject.setPercent(percent);
				if (typeDownload == 82) {
					mSyrevioDataObject.setIsOnline(false);
				} else if (typeDownload == 83) {
					mSyrevioDataObject.setIsOnline(true);
				}
				mAdapter.notifyArrayItemRangeChanged(i, 1);
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Process Other command
	 */
	synchronized private void processOtherCommand(int command, final String data) {
		DBLog.e(TAG, "command: " + command + "\n" + data);
		if (command == 2) {
			DBExecutorSupplier.getInstance().forBackgroundTasks()
					.execute(new Runnable() {

						@Override
						public void run() {
							String nameFile = null;
							String[] split = null;
							if (!StringUtils.isEmptyString(data)) {
								// The data is split on runs of "|". With at least 3 fields and an
								// option object present, the zip sync type is answered with
								// command 98 and processing ends. That answer is -1 while saving,
								// the type when positive, and -2 otherwise.
								split = data.split("\\|+");
							}
							if (split != null && split.length >= 3) {
								int rev = 0;
								OptionObject mOptionObject = mTotalDataMng
										.getOptionObject();
								if (mOptionObject != null) {
									rev = SyrevioFileManager
											.getTypeSynchoronizingZipDB(
													KaraokeActivity.this, split);
									if (rev > 0) {
										if (mOptionObject.isStartSaving()) {
											mConnectMng.sendCommand(
													98,
													split[0] + "|-1");
										} else {
											mConnectMng.sendCommand(
													98,
													split[0] + "|" + rev);
										}
										return;
									} else {
										mConnectMng
												.sendCommand(
														98,
														split[0] + "|-2");
										return;
									}
								}
							}
							boolean isHasDownloadDB = false;
							if (mCouchBaseMng != null) {
								isHasDownloadDB = mCouchBaseMng
										.isHasDownloadDB();
							}
							nameFile = SyrevioFileManager.getMd5OfDatabase(
									KaraokeActivity.this, isHasDownloadDB);
							// When no database md5 is available, the error is sent with command
							// 60, -2.
							if (StringUtils.isEmptyString(nameFile)) {
								mConnectMng.sendCommand(60, -2);
								return;
							}
							// The md5 is sent back with the whole data when it was not split, and
							// otherwise with only the first field.
							if (split == null || split.length < 3) {
								mConnectMng.sendCommand(2,
										nameFile + "|" + data);
							} else {
								mConnectMng.sendCommand(2,
										nameFile + "|" + split[0]);
							}
						}
					});
		} else if (command == 10 || command == 9) {
			// Volume commands are ignored while the video view reports state 4.
			if (mVideoView.getmCurrentState() == 4) {
				return;
			}
			volumeAudioSystem = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			changeVolume(command);
		} else if (command == 19) {
			// A folder is opened only when the USB loader is idle. Back is used when idle, and
			// reset while it is running.
			if (mLoadFromUsb != null && !mLoadFromUsb.isRunning()) {
				mLoadFromUsb.openFolder(data);
			}
		} else if (command == 25) {
			if (mLoadFromUsb != null) {
				if (!mLoadFromUsb.isRunning()) {
					mLoadFromUsb.backActionWhenLoadUsb();
				} else {
					mLoadFromUsb.onReset();
				}
			}
		} else if (command == 3 || command == 4) {
			processSongFromClient(command, data);
		} else if (command == 28 || command == 29) {
			processSongUSBFromClient(command, data);
		} else if (command == 8) {
			Log.e("trace","COMMAND_SELECT_FAVORITE_SONG");
			processFavoriteSongFromClient(3, data);
		} else if (command == 7) {
			SongObject mSongObject = mTotalDataMng.getSelectedSongWithId(data);
			if (mSongObject != null) {
				deleteSongObject(mSongObject, true);
			}
		} else if (command == 5) {
			if (!StringUtils.isEmptyString(data)) {
				addDownloadSong(data);
			}
		} else if (command == 99) {
			if (!StringUtils.isEmptyString(data)) {
				mSettingFromTabManager.processSettingFromTab(data);
			}
		} else if (command == 197) {
            checkDownloadAppYoutube();
		}
	}

    public void checkDownloadAppYoutube() {
        DBExecutorSupplier.getInstance().forBackgroundTasks()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        final String dirStr = mTotalDataMng.getDownloadUpdatePath(KaraokeActivity.this);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The path is resolved in the background. The internet check and
                                // the progress bar run on the UI thread.
                                if (ApplicationUtils.checkInternet()) {
                                    progressBarDownload.setVisibility(View.VISIBLE);
                                    startDownloadAppYoutube(dirStr);
                                } else {
                                    Toast.makeText(KaraokeActivity.this, getString(R.string.info_lose_internet), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
    }

}
