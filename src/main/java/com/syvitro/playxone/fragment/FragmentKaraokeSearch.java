/*
 * Drives a karaoke search screen. Text typed or dictated into the edit field is turned into a
 * SearchObject, queried on a background executor by onExcute, and posted back to the UI thread
 * into row 0 of a leanback rows fragment. Row 0 is swapped between suggestions, search results, a
 * singer's songs, the playlist and favorites, and the isShowingPlaylist, isShowingFavorite and
 * isLoadingSinger flags record which one is shown. Focus is kept by hand: mCurrentLayout chooses
 * the header controls (0) or the list (1), mCurrentPosButton indexes the header controls, and
 * mCurrentPosSelect indexes the buttons of a popup action card shown over a clicked song. findView
 * must run first, because it creates the views and adapters every other method uses.
 */
package com.syvitro.playxone.fragment;

import android.animation.AnimatorSet;
import android.app.FragmentTransaction;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.KaraokeActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.anylistic.SyrevioAnylisticManager;
import com.syvitro.playxone.anylistic.IDBAnylisticConstants;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.dataMng.TotalDataManager;
import com.syvitro.playxone.dbleanback.DBRowFragments;
import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.object.SyrevioDataObject;
import com.syvitro.playxone.object.SingerObject;
import com.syvitro.playxone.object.SongObject;
import com.syvitro.playxone.presenter.SmallSongPresenter;
import com.syvitro.playxone.presenter.SongInPlaylistPresenter;
import com.syvitro.playxone.webservice.SyrevioNetUtils;
import com.syvitro.theme.abtractclass.fragment.DBFragment;
import com.syvitro.theme.task.DBTask;
import com.syvitro.theme.task.IDBCallback;
import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StringUtils;
import com.syvitro.theme.view.DBAnimVoiceView;
import com.syvitro.theme.view.DBCardView;
import com.syvitro.theme.view.DBKaraKeyboardView;
import com.syvitro.theme.view.DBKeyboardView;
import com.syvitro.theme.view.SyrevioKaraEditText;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The host passes key events to onKeyDown, and onClick receives clicks on this fragment's own
 * buttons; the activity is cast to KaraokeActivity in findView and its data managers are used
 * throughout.
 */
public class FragmentKaraokeSearch extends DBFragment
		implements ISyrevioConstants, View.OnClickListener, IDBAnylisticConstants {
	public static final String TAG = FragmentKaraokeSearch.class.getSimpleName();
	private SyrevioKaraEditText mEditSearch;
	private DBRowFragments mRowsFragment;
	private ArrayObjectAdapter mRowsAdapter;
	/**
	 * Last full result list handed to setUpInfo for a new search; destroyAllData clears it when
	 * the next search replaces it.
	 */
	private ArrayList<? extends SyrevioDataObject> mListObjects;
	/**
	 * Only one of these rows is shown at a time, always at index 0 of mRowsAdapter; mSongRow keeps
	 * the current search results so back navigation can restore them after a singer, playlist or
	 * favorites view.
	 */
	private ListRow mSongRow, mSuggestSongRow, mExtraSongRow, mFavoriteSongRow, mPlaylistSongRow;
	private ArrayObjectAdapter mSongAdapter, mSuggestSongAdapter, mExtraSongAdapter, mFavoriteSongAdapter,
			mPlaylistSongAdapter;
	private ListRowPresenter mListRowsPresenter;
	/**
	 * Incremented in onExcute each time a full page of `length` items arrives and reset to 0 by
	 * resetData for each new search; once it reaches 40, no further pages are requested.
	 */
	private int mCurrentPage;
	/**
	 * Set in onExcute after each query; while it is false the selection listener does not request
	 * another page.
	 */
	private boolean isAllowIncreasingPage;
	/**
	 * isLoadingSinger is true from startLoadSinger until destroySingerData and also marks that the
	 * singer's songs row is showing; isLoadingMorePage stops a second page request while one is in
	 * flight.
	 */
	private boolean isLoadingSinger, isLoadingMorePage;
	/**
	 * Placeholder item appended to mSongAdapter as a footer while a further page loads; setUpInfo
	 * creates a new one for every new search.
	 */
	private SyrevioDataObject mLoadingObject;
	private KaraokeActivity mContext;
	private SmallSongPresenter mSongPresenter;
	private SongInPlaylistPresenter mSongInPlaylistPresenter;
	private ArrayList<SyrevioDataObject> mListSongOfSingers;
	/**
	 * Set when the last query returned items; the click listener only clears it.
	 */
	private boolean isAlloCheckSearchSelected;
	/**
	 * SearchObject of the latest search; load-more requests reuse it, so its page counters carry
	 * on from one page to the next.
	 */
	private SearchObject mCurrentDatas;
	/**
	 * mRectData and mPosDatas are reused buffers for placing the action card in showLayoutSelect,
	 * filled on each song click.
	 */
	private Rect mRectData = new Rect();
	private int[] mPosDatas = new int[2];
	private Button mBtnPlaylist, mBtnInsert, mBtnDelete, mBtnAddToFavorite, mBtnPlayFavorite;
	/**
	 * Action card buttons in the order insert, delete, favorite, as added by initLayoutSelect;
	 * mCurrentPosSelect indexes this list.
	 */
	private ArrayList<Button> mListSelected = new ArrayList<>();
	/**
	 * Header controls in the order favorite, playlist, voice, edit field, as added in findView;
	 * mCurrentPosButton indexes this list, so the default 2 is the voice button.
	 */
	private ArrayList<View> mListButtons = new ArrayList<>();
	private RelativeLayout mLayoutHeader;
	private RelativeLayout mLayoutSearch;
	private DBCardView mLayoutSelect;
	/**
	 * Separate handlers let each kind of delayed work be cancelled alone; mDelayHandler carries
	 * only the header auto-hide, which startHideHeaderAuto clears on every call.
	 */
	private Handler mInputHandler = new Handler();
	private Handler mDelayHandler = new Handler();
	private Handler mFindHandler = new Handler();
	private Handler mResetHander = new Handler();
	private ImageView mBtnVoice;
	private AnimatorSet mAnimationSet;
	private DBAnimVoiceView mAnimVoice;
	private DBKaraKeyboardView mKeyboardKara;
	/**
	 * mTypeShow comes from the "t" argument in onExtractData and decides in findView which control
	 * starts focused.
	 */
	private int mCurrentPosSelect, mTypeShow;
	/**
	 * Song the action card was opened for; resetFocusSelect clears it, and the card's buttons act
	 * on it.
	 */
	private SongObject mCurrentFocus;
	private boolean isShowingFavorite;
	private boolean isShowingPlaylist;
	private int mCurrentPosButton = 2;
	private int mCurrentLayout = 0; // 0 = Button, 1 = List
	private DBTask mDBTask;

	@Override
	public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_karaoke_search, container, false);
	}

	@Override
	public void findView() {
		// The fragment depends on a KaraokeActivity host for typefaces, data managers, dialogs and
		// playback state.
		mContext = (KaraokeActivity) getActivity();
		mKeyboardKara = (DBKaraKeyboardView) mRootView.findViewById(R.id.kara_keyboard);
		mBtnVoice = (ImageView) mRootView.findViewById(R.id.btn_voice);
		mAnimVoice = (DBAnimVoiceView) mRootView.findViewById(R.id.anim_voice);
		mAnimVoice.setColor(getResources().getColor(R.color.voice_color));

		mEditSearch = (SyrevioKaraEditText) mRootView.findViewById(R.id.ed_karaoke_search);
		// Every key typed into the search field restarts the header auto-hide timer.
		mEditSearch.setOnKeyDownListener(new SyrevioKaraEditText.OnKeyDownListener() {
			@Override
			public void onKeyDown(int keyCode, KeyEvent event) {
				startHideHeaderAuto();
			}
		});

		// Returning true consumes every touch on img_touch, so touches do not reach the views
		// beneath it.
		mRootView.findViewById(R.id.img_touch).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// The second setTypeface call below replaces this one, so the field ends up with the
		// normal typeface.
		mEditSearch.setTypeface(mContext.mTypefaceLight);
		mEditSearch.setKeyboard(mKeyboardKara);
		mEditSearch.setTypeface(mContext.mTypefaceNormal);

		// Focus on the field switches its width and shows the on-screen kara keyboard; onKeyDown
		// checks that keyboard's visibility to decide how back is handled.
		mEditSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				updateWidthEditSearch(hasFocus);
				if (hasFocus) {
					mCurrentLayout = 0;
					mKeyboardKara.setVisibility(View.VISIBLE);
					setTextHintStatus("");
				} else {
					mKeyboardKara.setVisibility(View.INVISIBLE);
				}
			}
		});
		mEditSearch.addTextChangedListener(mListenerInput);
		// The preparing hint stays until a branch below, or setStatusWhenStartingVoice, replaces
		// it.
		setTextHintStatus(getString(R.string.title_preparing));

		// The voice animation is shown only while the device is online; losing focus on the voice
		// button stops voice recognition in the activity.
		mBtnVoice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (ApplicationUtils.isOnline(mContext)) {
						mAnimVoice.setVisibility(View.VISIBLE);
					} else {
						mAnimVoice.setVisibility(View.INVISIBLE);
					}

					mCurrentLayout = 0;
				} else {
					mAnimVoice.setVisibility(View.INVISIBLE);
					mContext.stopVoice();
				}
			}
		});
		mBtnPlaylist = (Button) mRootView.findViewById(R.id.btn_playlist);
		mBtnPlaylist.setTypeface(mContext.mTypefaceLight);
		// Focus alone swaps row 0 to the playlist, so moving along the header with arrow keys
		// changes the list without a click; the favorite button below works the same way.
		mBtnPlaylist.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mCurrentLayout = 0;
					showSongPlaylist();
				}
			}
		});
		mBtnPlayFavorite = (Button) mRootView.findViewById(R.id.btn_favorite);
		mBtnPlayFavorite.setTypeface(mContext.mTypefaceLight);
		mBtnPlayFavorite.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mCurrentLayout = 0;
					showSongFavorite();
				}
			}
		});
		mLayoutHeader = (RelativeLayout) mRootView.findViewById(R.id.layout_total_header);
		mLayoutSearch = (RelativeLayout) mRootView.findViewById(R.id.layout_search);
		mBtnPlaylist.setOnClickListener(this);
		mBtnPlayFavorite.setOnClickListener(this);
		mBtnVoice.setOnClickListener(this);
		// The order of these adds fixes the indexes used by mCurrentPosButton and by the left and
		// right keys in checkLeftRightKey.
		mListButtons.add(mBtnPlayFavorite);
		mListButtons.add(mBtnPlaylist);
		mListButtons.add(mBtnVoice);
		mListButtons.add(mEditSearch);
		// Both calls must run before invalidateFocus at the end, which reads mLayoutSelect and
		// mListButtons.
		initLayoutSelect();
		setUpBrowseFragment();

		// mTypeShow 69 starts in voice mode on the voice button, 68 opens the playlist with focus
		// on the playlist button (index 1), and any other value focuses the voice button (index
		// 2).
		if (mTypeShow == 69) {
			mCurrentPosButton = 2;
			setStatusWhenStartingVoice();
		} else if (mTypeShow == 68) {
			mCurrentPosButton = 1;
			setTextHintStatus("");
			startShowPlaylist();
		} else {
			mCurrentPosButton = 2;
			setTextHintStatus("");
		}
		invalidateFocus();
	}

	/**
	 * Empties the playlist row's items without replacing the row, so a playlist already on screen
	 * goes empty in place.
	 */
	public void clearPlaylistData() {
		try {
			if (mPlaylistSongAdapter != null) {
				mPlaylistSongAdapter.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A focused field gets the width_kara_edit dimension and an unfocused one width_big_kara_edit;
	 * the layout params are set again so the new width is applied.
	 */
	private void updateWidthEditSearch(boolean hasFocus) {
		RelativeLayout.LayoutParams parramLayout = (RelativeLayout.LayoutParams) mEditSearch.getLayoutParams();
		parramLayout.width =
				getResources().getDimensionPixelOffset(hasFocus ? R.dimen.width_kara_edit : R.dimen.width_big_kara_edit);
		mEditSearch.setLayoutParams(parramLayout);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public boolean isShowingHeader() {
		return mLayoutHeader.getVisibility() == View.VISIBLE;
	}

	/**
	 * The rows fragment is looked up in the activity's fragment manager rather than created here,
	 * so the layout must contain search_fragment.
	 */
	private void setUpBrowseFragment() {
		mRowsFragment =
				(DBRowFragments) this.mContext.getFragmentManager().findFragmentById(R.id.search_fragment);
		mListRowsPresenter = new ListRowPresenter(3);
		mListRowsPresenter.setShadowEnabled(false);
		mListRowsPresenter.setSelectEffectEnabled(false);
		// Song clicks open the action card or select the song directly, and singer clicks load
		// that singer's songs in the background; an exception from either analytics call is caught
		// and printed so the click handling still completes.
		mRowsFragment.setOnItemViewClickedListener(new OnItemViewClickedListener() {
			@Override
			public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
			                          RowPresenter.ViewHolder rowViewHolder, Row row) {
				if (item != null) {
					if (isAlloCheckSearchSelected) {
						isAlloCheckSearchSelected = false;
						if (mCurrentDatas != null) {
							if (mCurrentDatas instanceof SearchObject) {
							}
						}
					}
					startHideHeaderAuto();
					if (item instanceof SongObject) {
						showLayoutSelect((SongObject) item, itemViewHolder);
						try {
							SongObject mCurrentSelectedSong = (SongObject) item;
							SyrevioAnylisticManager.getInstance().pushEventGroupContast("GROUP_UI_RELATED",
									"EVENT_SEARCH_SELECTED", mContext.mTotalDataMng.getPlaySong(), -1,
									mCurrentSelectedSong != null ? mCurrentSelectedSong.getId() : null, null,
									mCurrentDatas.keyword, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (item instanceof SingerObject) {
						startLoadSinger((SingerObject) item);
						try {
							SingerObject mCurrentSelectedSinger = (SingerObject) item;
							SyrevioAnylisticManager.getInstance().pushEventGroupContast("GROUP_UI_RELATED",
									"EVENT_SEARCH_SELECTED", mContext.mTotalDataMng.getPlaySong(), -1,
									mCurrentSelectedSinger != null ? mCurrentSelectedSinger.getId() : null, null,
									mCurrentDatas.keyword, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		// Paging is triggered only when the selected item sits exactly five from the end of
		// mSongAdapter, e.g. index 5 of 10 items; while a page is already loading, only the footer
		// is shown again.
		mRowsFragment.setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
			@Override
			public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
			                           RowPresenter.ViewHolder rowViewHolder, Row row) {
				if (item != null) {
					// 1. Check if need show or hide header
					startHideHeaderAuto();
					resetFocusSelect();
					// 2. Load the next page when reaching near the end of the list
					if (!isLoadingSinger && mSongAdapter != null
							&& (mSongAdapter.indexOf(item) == (mSongAdapter.size() - 5))
							&& isAllowIncreasingPage) {
						if (!isLoadingMorePage) {
							isLoadingMorePage = true;
							showFooterView();
							// The query is posted 500 ms later on the UI thread and then run on a
							// background executor; the LoadingMoreObject carries mCurrentDatas so
							// the same search continues.
							mInputHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									final LoadingMoreObject mLoadingMore = new LoadingMoreObject();
									mLoadingMore.mSearchObject = mCurrentDatas;
									DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
										@Override
										public void run() {
											onExcute(mLoadingMore);
										}
									});
								}
							}, 500);
						} else {
							showFooterView();
						}
					}
				}
			}
		});
		// At first row 0 is the suggestion row; mSongRow is built here but not shown, and
		// setUpInfo later replaces both it and mSongAdapter with new ones.
		mRowsAdapter = new ArrayObjectAdapter(mListRowsPresenter);
		mRowsFragment.setAdapter(mRowsAdapter);
		mSongPresenter = new SmallSongPresenter(mContext, mContext.mTypefaceNormal, mContext.mTypefaceItalic);
		mSongInPlaylistPresenter = new SongInPlaylistPresenter(mContext, mContext.mTypefaceNormal, mContext.mTypefaceItalic);
		mSongAdapter = new ArrayObjectAdapter(mSongPresenter);
		mSongRow = new ListRow(mSongAdapter);
		// Suggest songs
		mSuggestSongAdapter = new ArrayObjectAdapter(mSongPresenter);
		mSuggestSongRow = new ListRow(mSuggestSongAdapter);
		mRowsAdapter.add(mSuggestSongRow);
		initData();
	}

	/**
	 * Fills the playlist, favorites and suggestion adapters once from the activity's data manager;
	 * later changes reach the playlist and favorites rows through editPlaylist and editFavorite.
	 */
	private void initData() {
		mPlaylistSongAdapter = new ArrayObjectAdapter(mSongInPlaylistPresenter);
		mPlaylistSongRow = new ListRow(mPlaylistSongAdapter);
		mFavoriteSongAdapter = new ArrayObjectAdapter(mSongPresenter);
		mFavoriteSongRow = new ListRow(mFavoriteSongAdapter);
		ArrayList<SongObject> listSelectedSongs = mContext.mTotalDataMng.getListSelectedSongs();
		if (listSelectedSongs != null && listSelectedSongs.size() > 0) {
			for (SongObject mSong : listSelectedSongs) {
				mPlaylistSongAdapter.add(mSong);
			}
		}
		ArrayList<SyrevioDataObject> listFavoriteSongs = mContext.mTotalDataMng.getListTrack(9);
		if (listFavoriteSongs != null && listFavoriteSongs.size() > 0) {
			for (SyrevioDataObject mSong : listFavoriteSongs) {
				mFavoriteSongAdapter.add(mSong);
			}
		}
		// add suggest song
		ArrayList<SyrevioDataObject> listSuggestSong = mContext.mTotalDataMng.getListSuggestSongInSearch();
		if (listSuggestSong != null && listSuggestSong.size() > 0) {
			for (SyrevioDataObject mSong : listSuggestSong) {
				mSuggestSongAdapter.add(mSong);
			}
		}
	}

	/**
	 * Removes the placeholder only when it is present, so repeated calls do no harm.
	 */
	public void hideFooterView() {
		try {
			if (mLoadingObject != null && mSongAdapter != null && mSongAdapter.indexOf(mLoadingObject) >= 0) {
				mSongAdapter.remove(mLoadingObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the placeholder only when it is absent, so repeated calls during one load show a single
	 * footer; before the first search mLoadingObject is null and nothing happens.
	 */
	public void showFooterView() {
		try {
			if (mLoadingObject != null && mSongAdapter != null && mSongAdapter.indexOf(mLoadingObject) == -1) {
				mSongAdapter.add(mLoadingObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 17 steps right and 16 steps left through mListButtons, clamped at both ends: right at index
	 * 3 stays at 3 and left at 0 stays at 0; either case returns true, so the key counts as
	 * consumed even when clamped.
	 */
	private boolean checkLeftRightKey(int keyCode) {
		if (keyCode == 17) {
			mCurrentPosButton++;
			if (mCurrentPosButton >= mListButtons.size()) {
				mCurrentPosButton = mListButtons.size() - 1;
			}
			invalidateFocus();
			return true;
		} else if (keyCode == 16) {
			mCurrentPosButton--;
			if (mCurrentPosButton < 0) {
				mCurrentPosButton = 0;
			}
			invalidateFocus();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only ACTION_DOWN events are handled, and each one restarts the auto-hide timer; returning
	 * false leaves the key to the host's default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DBLog.e(TAG, "keyCode: " + keyCode);
		int action = event.getAction();
		if (action == KeyEvent.ACTION_DOWN) {
			startHideHeaderAuto();
			// Back is handled in this order of priority: show a hidden header while singer songs
			// are loaded, move focus off the open keyboard to the voice button, leave the playlist
			// or favorites, leave the singer's songs, then hide the header during playback; if
			// none applies, false is returned.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (mLayoutHeader.getVisibility() != View.VISIBLE && isLoadingSinger) {
					updateStatusHeader(true);
					return true;
				} else if (mKeyboardKara.getVisibility() == View.VISIBLE) {
					mCurrentPosButton = 2;
					invalidateFocus();
					return true;
				} else if ((isShowingFavorite || isShowingPlaylist) && onBackFromPlaylistOrFavorite()) {
					return true;
				} else if (isLoadingSinger) {
					onBackToListSongs(true);
					return true;
				} else if ((mContext.isPlayingState() || mContext.isPlayingOnline())
						&& mLayoutHeader.getVisibility() == View.VISIBLE) {
					updateStatusHeader(false);
					return true;
				}
			} else if (DBKeyboardView.isUpKey(keyCode)) {
				if (mLayoutHeader.getVisibility() != View.VISIBLE) {
					updateStatusHeader(true);
					return true;
				} else if (focusSelectLayout(8)) {
					return true;
				}
				mCurrentLayout--;
				if (mCurrentLayout < 0) {
					mCurrentLayout = 0;
				}
				invalidateFocus();
			} else if (DBKeyboardView.isRightKey(keyCode)) {
				if (mCurrentLayout == 0) {
					if (checkLeftRightKey(17)) {
						return true;
					}
				} else {
					if (mLayoutSelect.getVisibility() == View.VISIBLE) {
						resetFocusSelect();
					}
				}
			} else if (DBKeyboardView.isLeftKey(keyCode)) {
				if (mCurrentLayout == 0) {
					if (checkLeftRightKey(16)) {
						return true;
					}
				} else {
					if (mLayoutSelect.getVisibility() == View.VISIBLE) {
						resetFocusSelect();
					}
				}
			} else if (DBKeyboardView.isDownKey(keyCode)) {
				if (focusSelectLayout(9)) {
					return true;
				}
				mCurrentLayout++;
				if (mCurrentLayout > 1) {
					mCurrentLayout = 1;
				}
				invalidateFocus();
			} else if (DBKeyboardView.isEnterKey(keyCode)) {
				if (mLayoutSelect.getVisibility() == View.VISIBLE) {
					int size = mListSelected.size();
					for (int i = 0; i < size; i++) {
						if (mListSelected.get(i).isSelected()) {
							onClick(mListSelected.get(i));
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Shows the header if it is hidden and clears the hint while the field has focus, so
	 * recognition status is visible.
	 */
	public void showHideControlWhenStartRecoginizing() {
		if (mLayoutHeader.getVisibility() != View.VISIBLE) {
			updateStatusHeader(true);
		}
		if (mEditSearch.isFocused()) {
			setTextHintStatus("");
		}
	}

	/**
	 * Puts the screen into voice input: a no-internet hint when offline, header shown, field text
	 * cleared, focus on the voice button, and the field set to its unfocused width; the animation
	 * starts at half of height_voices.
	 */
	public void setStatusWhenStartingVoice() {
		if (!ApplicationUtils.isOnline(mContext)) {
			setTextHintStatus(getString(R.string.info_lose_internet));
		}
		mCurrentLayout = 0;
		showHideControlWhenStartRecoginizing();
		mAnimVoice.startAnimRadius(getResources().getDimensionPixelOffset(R.dimen.height_voices) / 2f);
		mEditSearch.resetText();
		mCurrentPosButton = 2;
		invalidateFocus();
		updateWidthEditSearch(false);
		startHideHeaderAuto();
	}

	/**
	 * 8 moves up one card button and any other value moves down; moving above the first button
	 * closes the card and returns false. Hidden buttons are skipped by recursing in the same
	 * direction: with insert and delete hidden, up from favorite reaches index -1, closes the
	 * card, and the outer call still returns true.
	 */
	private boolean focusSelectLayout(int keyCode) {
		if (mLayoutSelect.getVisibility() == View.VISIBLE) {
			mCurrentPosSelect = mCurrentPosSelect + (keyCode == 8 ? -1 : 1);
			if (mCurrentPosSelect < 0) {
				mCurrentPosSelect = 0;
				resetFocusSelect();
				return false;
			}
			// Past the last button the index is clamped back to the last visible button, or to
			// the first button if none after it is visible.
			if (mCurrentPosSelect >= mListSelected.size()) {
				mCurrentPosSelect = mListSelected.size() - 1;
				while (mCurrentPosSelect > 0 && mListSelected.get(mCurrentPosSelect).getVisibility() != View.VISIBLE) {
					mCurrentPosSelect--;
				}
				invalidateFocus();
				return true;
			}
			if (mListSelected.get(mCurrentPosSelect).getVisibility() != View.VISIBLE) {
				focusSelectLayout(keyCode);
				return true;
			} else {
				invalidateFocus();
			}
			return true;
		}
		return false;
	}

	/**
	 * Acts only while the card is showing: button highlights are refreshed once, then the song and
	 * index are forgotten, the card is hidden and every click mark in row 0 is cleared.
	 */
	public void resetFocusSelect() {
		if (mLayoutSelect.getVisibility() == View.VISIBLE) {
			invalidateFocus();
			mCurrentPosSelect = 0;
			mCurrentFocus = null;
			mLayoutSelect.setVisibility(View.INVISIBLE);
			updateAllInRowAdapter(null);
		}
	}

	/**
	 * When the card is visible, only its buttons are marked, by mCurrentPosSelect; otherwise the
	 * header controls are marked by mCurrentPosButton, using setFocus for the edit field and
	 * focusView for the rest.
	 */
	@Override
	public void invalidateFocus() {
		super.invalidateFocus();
		if (mLayoutSelect.getVisibility() == View.VISIBLE) {
			int size = mListSelected.size();
			boolean isFocus;
			for (int i = 0; i < size; i++) {
				isFocus = i == mCurrentPosSelect;
				mListSelected.get(i).setSelected(isFocus);
				mListSelected.get(i).invalidate();
			}
		} else {
			int size = mListButtons.size();
			boolean isFocus;
			for (int i = 0; i < size; i++) {
				isFocus = i == mCurrentPosButton;
				View mChildView = mListButtons.get(i);
				if (mChildView instanceof SyrevioKaraEditText) {
					((SyrevioKaraEditText) mChildView).setFocus(isFocus);
				} else {
					DBFragmentActivity.focusView(mChildView, isFocus);
				}
			}
		}
	}

	/**
	 * Appends recognized text plus a space, which fires the TextWatcher and so starts a search for
	 * the whole field text.
	 */
	public void setDataSearch(String data) {
		try {
			mEditSearch.append(data + " ");
			mEditSearch.scrollToZero();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The order of these adds gives insert index 0, delete 1 and favorite 2, which are the indexes
	 * updateInfoInLayoutSelect assigns to mCurrentPosSelect.
	 */
	private void initLayoutSelect() {
		mLayoutSelect = (DBCardView) mRootView.findViewById(R.id.layout_select);
		mLayoutSelect.setVisibility(View.INVISIBLE);

		mBtnInsert = (Button) mRootView.findViewById(R.id.btn_insert);
		mBtnDelete = (Button) mRootView.findViewById(R.id.btn_delete);
		mBtnAddToFavorite = (Button) mRootView.findViewById(R.id.btn_add_favorite);
		mListSelected.add(mBtnInsert);
		mListSelected.add(mBtnDelete);
		mListSelected.add(mBtnAddToFavorite);
		mBtnInsert.setText(getString(R.string.title_insert).toUpperCase(Locale.US));
		mBtnAddToFavorite.setText(getString(R.string.title_add_favorite).toUpperCase(Locale.US));
		mBtnDelete.setText(getString(R.string.title_delete).toUpperCase(Locale.US));
		mBtnInsert.setTypeface(mContext.mTypefaceNormal);
		mBtnAddToFavorite.setTypeface(mContext.mTypefaceNormal);
	}

	/**
	 * An online song that is already downloaded is ignored for the listed select types. An offline
	 * song of type 0 is selected at once through the activity's timeout check, with no card. If
	 * the card is already open, the marked visible button is clicked; otherwise the card is filled
	 * in and placed over the item.
	 */
	private void showLayoutSelect(SongObject songObject, Presenter.ViewHolder itemViewHolder) {
		boolean isDownloaded = mContext.mTotalDataMng.isInListDownload(songObject.getId());
		int mTypeSelect = mContext.mTotalDataMng.getTypeSelected(songObject);
		if (songObject.isOnline() && isDownloaded) {
			// Không cho chọn bài online (PlayNow hay Playlast) khi bài đã download nếu ko ở màn hình playlist
			if (!isShowingPlaylist && (mTypeSelect == 55 || mTypeSelect == 56)) {
				return;
			}
			// Không cho chọn Playlast(bài online) khi bài đã download
			else if (isShowingPlaylist && mTypeSelect == 56) {
				return;
			}
		}
		mCurrentFocus = songObject;
		if (mTypeSelect == 0 && !songObject.isOnline()) {
			mContext.startCheckTimeOutWhenSelectSong(songObject, new IDBCallback() {
				@Override
				public void onAction() {
					if (mCurrentFocus != null) {
						callBackWhenAddSong(mCurrentFocus, false);
					} else {
						Log.e("nhat", "mCurrentFocus == null");
					}
				}
			});
		} else {
			if (mLayoutSelect.getVisibility() == View.VISIBLE) {
				int size = mListSelected.size();
				for (int i = 0; i < size; i++) {
					if (mListSelected.get(i).isSelected() && mListSelected.get(i).getVisibility() == View.VISIBLE) {
						onClick(mListSelected.get(i));
						return;
					}
				}
			} else {
				ImageView mImgSong;
				// Any holder that is not a SmallSongPresenter.SongHolder is cast to
				// SongInPlaylistPresenter.SongHolder, the only other presenter used for songs
				// here.
				if (itemViewHolder instanceof SmallSongPresenter.SongHolder) {
					mImgSong = ((SmallSongPresenter.SongHolder) itemViewHolder).mImgSong;
				} else {
					mImgSong = ((SongInPlaylistPresenter.SongHolder) itemViewHolder).mImgSong;
				}
				if (mImgSong != null) {
					itemViewHolder.view.getLocationOnScreen(mPosDatas);
					itemViewHolder.view.getLocalVisibleRect(mRectData);
					// Update ALl In Row Adapter
					updateAllInRowAdapter(mCurrentFocus);
					updateInfoInLayoutSelect(mCurrentFocus, mTypeSelect, isDownloaded);
					// The card is centred on the item: screen x plus half the visible width minus
					// half the card width, e.g. 400 + 200/2 - 160/2 = 420.
					float mPosX = mPosDatas[0] + mRectData.width() / 2 - mLayoutSelect.getWidth() / 2;
					float mPosY = 0;
					// Y starts at the item's screen top plus half the image height and subtracts a
					// fraction of a card height dimension chosen by type and by playlist view,
					// mostly with 5 more pixels; the halves and sixths are integer divisions done
					// before the result becomes float.
					if (mTypeSelect == 56) {
						mPosY =
								mPosDatas[1] + mImgSong.getHeight() / 2 - getResources().getDimensionPixelOffset(R.dimen.height_select) / 6;
					} else {
						if (isShowingPlaylist) {
							if (mTypeSelect != 55) {
								mPosY = mPosDatas[1] + mImgSong.getHeight() / 2 - getResources().getDimensionPixelOffset(
										R.dimen.height_select_3) / 2 - 5;
							} else {
								mPosY =
										mPosDatas[1] + mImgSong.getHeight() / 2 - getResources().getDimensionPixelOffset(
												R.dimen.height_select) / 2 - 5;
							}
						} else {
							if (mTypeSelect == 55) {
								mPosY =
										mPosDatas[1] + mImgSong.getHeight() / 2 - getResources().getDimensionPixelOffset(
												R.dimen.height_select) / 6 - 5;
							} else {
								mPosY =
										mPosDatas[1] + mImgSong.getHeight() / 2 - getResources().getDimensionPixelOffset(
												R.dimen.height_select) / 2 - 5;
							}
						}
					}
					mLayoutSelect.setX(mPosX);
					mLayoutSelect.setY(mPosY);
					mLayoutSelect.setVisibility(View.VISIBLE);
					invalidateFocus();
				}
			}
		}
	}

	/**
	 * The activity reports changes here: typeId 7 removes the song from the playlist row, and 4,
	 * 3, 28 or 29 insert it (selectMode 55) or append it; any other typeId is ignored.
	 */
	public void callBackForFragmentSearch(SongObject songClick, int typeId, int selectMode) {
		if (typeId == 7) {
			callBackWhenRemoveSong(songClick);
		} else if (typeId == 4 || typeId == 3
				|| typeId == 28 || typeId == 29) {
			if (selectMode == 55) {
				callBackWhenInsertSong(songClick);
			} else {
				callBackWhenAddSong(songClick, true);
			}
		}
	}

	/**
	 * Adds a copy to the playlist row (mode 57 does nothing if the id is already there), then
	 * refreshes the song in row 0, matched by object when checkReselectedSong is false and by id
	 * otherwise.
	 */
	private void callBackWhenAddSong(SongObject selectedSong, boolean checkReselectedSong) {
		editAdapter(mPlaylistSongAdapter, selectedSong, 57);
		if (!checkReselectedSong)
			updateCurrentSongInRowAdapter(selectedSong);
		else updateCurrentSongInRowAdapterWithCheck(selectedSong.getId());
		// Update status home
		mContext.updateStatusHome();
	}

	/**
	 * Mode 64 places the song at index 1 of the playlist row; focus returns to the list only while
	 * the playlist is shown.
	 */
	private void callBackWhenInsertSong(SongObject selectedSong) {
		editPlaylist(selectedSong, 64, isShowingPlaylist);
		resetFocusSelect();
		// Update status home
		mContext.updateStatusHome();
	}

	/**
	 * Removal always returns focus to the list, because it happens from the playlist view.
	 */
	private void callBackWhenRemoveSong(SongObject selectedSong) {
		editPlaylist(selectedSong, 65, true);
		resetFocusSelect();
		// Update status home
		mContext.updateStatusHome();
	}

	/**
	 * Songs of select type 55 or 56 only close the card; others go through addToPlaying, and its
	 * callback moves the song in the playlist row.
	 */
	private void insertSong(final SongObject songObject) {
		int mTypeSelect = mContext.mTotalDataMng.getTypeSelected(songObject);
		if (mTypeSelect != 55 && mTypeSelect != 56) {
			mContext.addToPlaying(songObject, true, false, new IDBCallback() {
				@Override
				public void onAction() {
					callBackWhenInsertSong(songObject);
				}
			}, true);
		} else {
			resetFocusSelect();
		}
	}

	/**
	 * Refreshes the one cell holding this exact object in whichever row is at index 0.
	 */
	private void updateCurrentSongInRowAdapter(SongObject mCurrentSong) {
		if (mRowsAdapter.size() > 0) {
			ArrayObjectAdapter mAllRowAdapter = (ArrayObjectAdapter) ((ListRow) mRowsAdapter.get(0)).getAdapter();
			if (mAllRowAdapter != null) {
				mAllRowAdapter.notifyArrayItemRangeChanged(mAllRowAdapter.indexOf(mCurrentSong), 1);
			}
		}
	}

	/**
	 * Matches the id ignoring case and only on items of type -1, stopping at the first match.
	 */
	private void updateCurrentSongInRowAdapterWithCheck(String id) {
		if (mRowsAdapter.size() > 0) {
			ArrayObjectAdapter mAllRowAdapter = (ArrayObjectAdapter) ((ListRow) mRowsAdapter.get(0)).getAdapter();
			if (mAllRowAdapter != null && mAllRowAdapter.size() > 0) {
				int size = mAllRowAdapter.size();
				for (int i = 0; i < size; i++) {
					SyrevioDataObject object = (SyrevioDataObject) mAllRowAdapter.get(i);
					if (object.getId().equalsIgnoreCase(id) && object.getType() == -1) {
						mAllRowAdapter.notifyArrayItemRangeChanged(i, 1);
						return;
					}
				}
			}
		}
	}

	/**
	 * Clears the click mark on every song in row 0, sets it on the given song (null leaves all
	 * cleared), then rebinds the whole row; any exception is caught and printed.
	 */
	private void updateAllInRowAdapter(SongObject mCurrentSong) {
		try {
			if (mRowsAdapter.size() > 0) {
				ArrayObjectAdapter mAllRowAdapter = (ArrayObjectAdapter) ((ListRow) mRowsAdapter.get(0)).getAdapter();
				if (mAllRowAdapter != null) {
					int size = mAllRowAdapter.size();
					if (size > 0) {
						Object mObject;
						for (int i = 0; i < size; i++) {
							mObject = mAllRowAdapter.get(i);
							if (mObject instanceof SongObject) {
								((SongObject) mObject).setIsClick(false);
							}
						}
						if (mCurrentSong != null) {
							mCurrentSong.setIsClick(true);
						}
						if (mAllRowAdapter != null) mAllRowAdapter.notifyArrayItemRangeChanged(0, mAllRowAdapter.size());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * isLoadingSinger blocks another singer load until destroySingerData runs; the query runs on
	 * the light-weight executor, and onExcute's UI callback dismisses the progress dialog.
	 */
	private void startLoadSinger(final SingerObject mSingerObject) {
		if (!isLoadingSinger) {
			isLoadingSinger = true;
			mContext.showIndicatorProgressDialog(R.string.info_searching_song);
			DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {
				@Override
				public void run() {
					onExcute(mSingerObject);
				}
			});
		}
	}

	/**
	 * Page size for every paged search call and the count onExcute compares against to decide
	 * whether another page may exist.
	 */
	private int length = 10;

	/**
	 * While a page load is in flight, the singer result is dropped with a toast. Otherwise a new
	 * row of the singer's songs replaces row 0; mSongRow is left untouched so back can restore the
	 * search results. A null list still moves focus.
	 */
	private void setUpInfoOfSingerObject(ArrayList<SyrevioDataObject> mListObj) {
		try {
			if (isLoadingMorePage) {
				mContext.showToast(R.string.info_loading_more);
				return;
			}
			if (mListObj != null) {
				mExtraSongAdapter = new ArrayObjectAdapter(mSongPresenter);
				mExtraSongRow = new ListRow(mExtraSongAdapter);
				for (SyrevioDataObject object : mListObj) {
					mExtraSongAdapter.add(object);
				}
				mRowsAdapter.replace(0, mExtraSongRow);
				mListSongOfSingers = mListObj;
			}
			resetFocusAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears header highlights and briefly marks the voice button; 100 ms later focus moves to the
	 * list and the first item of row 0 is selected.
	 */
	private void resetFocusAll() {
		for (View view : mListButtons) {
			DBFragmentActivity.focusView(view, false);
		}
		mCurrentLayout = 0;
		DBFragmentActivity.focusView(mBtnVoice, true);
		// Change focus
		mResetHander.postDelayed(new Runnable() {
			@Override
			public void run() {
				mCurrentLayout = 1;
				DBFragmentActivity.focusView(mBtnVoice, false);
				mRowsFragment.setSelectedPosition(0, true);
			}
		}, 100);
	}

	/**
	 * Restores the search results row; returns false when no results row exists, before any search
	 * or after destroyAllData, so back handling goes on to its next case.
	 */
	private boolean onBackToListSongs(boolean isNeedClearData) {
		if (mSongRow != null) {
			resetFocusSelect();
			mRowsAdapter.replace(0, mSongRow);
			destroySingerData(isNeedClearData);
			resetFocusAll();
			startHideHeaderAuto();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Drops the singer row references and the loading flag; the singer's list is cleared only when
	 * asked.
	 */
	private void destroySingerData(boolean isNeedClearData) {
		mExtraSongAdapter = null;
		mExtraSongRow = null;
		isLoadingSinger = false;
		if (isNeedClearData && mListSongOfSingers != null) {
			mListSongOfSingers.clear();
			mListSongOfSingers = null;
		}
	}

	/**
	 * A new search (isLoadinhMore false) builds a new adapter without duplicates, swaps it into
	 * row 0, then releases the old data and creates a new footer placeholder; focus moves to the
	 * list only if results exist and the field is unfocused. A further page appends non-duplicates
	 * to mSongAdapter. A null list only dismisses the progress dialog.
	 */
	public void setUpInfo(ArrayList<? extends SyrevioDataObject> mListObj, boolean isLoadinhMore) {
		if (mListObj != null) {
			try {
				if (!isLoadinhMore) {
					resetFocusSelect();
					ArrayObjectAdapter mNewSongAdapter = new ArrayObjectAdapter(mSongPresenter);
					ListRow mNewSongRow = new ListRow(mNewSongAdapter);
					for (SyrevioDataObject object : mListObj) {
						if (!isSongExisted(object, mNewSongAdapter)) {
							mNewSongAdapter.add(object);
						}
					}
					mRowsAdapter.replace(0, mNewSongRow);
					// destroyAllData must run after the swap and before the new fields are
					// assigned, since it clears and nulls the old adapter, row and list.
					destroyAllData();
					mListObjects = mListObj;
					mSongAdapter = mNewSongAdapter;
					mSongRow = mNewSongRow;
					mLoadingObject = new SyrevioDataObject(true);
					if (mListObj.size() > 0) {
						if (!mEditSearch.isFocused()) {
							resetFocusAll();
						}
					}
				} else {
					if (mListObj.size() > 0) {
						for (SyrevioDataObject object : mListObj) {
							if (!isSongExisted(object, mSongAdapter)) {
								mSongAdapter.add(object);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mContext.dismissProgressDialog();
	}

	/**
	 * Linear scan by type and id, ignoring case in the id; a song and a singer with the same id
	 * are both kept because their types differ.
	 */
	private boolean isSongExisted(SyrevioDataObject mObjInput, ArrayObjectAdapter mObjectAdapter) {
		if (mObjectAdapter != null && mObjectAdapter.size() > 0) {
			SyrevioDataObject mObjInDB;
			int size = mObjectAdapter.size();
			for (int i = 0; i < size; i++) {
				mObjInDB = (SyrevioDataObject) mObjectAdapter.get(i);
				if (mObjInDB.getType() == mObjInput.getType() && mObjInDB.getId().equalsIgnoreCase(mObjInput.getId())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Releases the search results, the row and the footer placeholder; the singer list is kept
	 * because false is passed.
	 */
	private void destroyAllData() {
		destroySingerData(false);
		if (mSongAdapter != null) {
			mSongAdapter.clear();
			mSongAdapter = null;
		}
		mLoadingObject = null;
		mSongRow = null;
		if (mListObjects != null) {
			if (mSongAdapter != null) {
				mSongAdapter.clear();
			}
			mListObjects.clear();
			mListObjects = null;
		}
	}

	/**
	 * Pending handler work is removed so no delayed runnable touches views after destruction, the
	 * data manager's suggestion list is set to null, and the rows fragment is removed from the
	 * activity's fragment manager where it was found.
	 */
	@Override
	public void onDestroy() {
		destroyAllData();
		if (mSuggestSongAdapter != null) {
			mSuggestSongAdapter.clear();
			mSuggestSongAdapter = null;
		}
		mSuggestSongRow = null;
		mContext.mTotalDataMng.setListSuggestSongInSearch(null);
		mInputHandler.removeCallbacksAndMessages(null);
		mFindHandler.removeCallbacksAndMessages(null);
		mDelayHandler.removeCallbacksAndMessages(null);
		mResetHander.removeCallbacksAndMessages(null);
		mAnimVoice.onDestroy();
		if (mListSelected != null) {
			mListSelected.clear();
			mListSelected = null;
		}
		if (mListButtons != null) {
			mListButtons.clear();
			mListButtons = null;
		}
		if (mPlaylistSongAdapter != null) {
			mPlaylistSongAdapter.clear();
			mPlaylistSongAdapter = null;
		}
		if (mFavoriteSongAdapter != null) {
			mFavoriteSongAdapter.clear();
			mFavoriteSongAdapter = null;
		}
		if (mAnimationSet != null) {
			mAnimationSet.cancel();
			mAnimationSet = null;
		}
		if (mDBTask != null) {
			mDBTask.cancel(true);
			mDBTask = null;
		}
		onDestroyOldFragment();

		mRectData = null;
		mPosDatas = null;
		// onExcute's UI callback checks this field and, when it is null, only dismisses the
		// dialog.
		mRowsFragment = null;
		super.onDestroy();
	}

	private void onDestroyOldFragment() {
		if (mRowsFragment != null) {
			try {
				FragmentTransaction transaction = mContext.getFragmentManager().beginTransaction();
				transaction.remove(mRowsFragment);
				transaction.commitAllowingStateLoss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * For an online song, the insert button downloads when its label is download. The favorite
	 * button's label chooses select, download or insert for online songs, and otherwise the button
	 * toggles the favorite. Delete acts only in the playlist view.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_insert: {
				if (mCurrentFocus != null) {
					if (mCurrentFocus.isOnline() && mBtnInsert.getText().toString().equalsIgnoreCase(getString(
							R.string.title_download))) {
						mContext.addDownloadSong(mCurrentFocus.getId());
						resetFocusSelect();
					} else {
						insertSong(mCurrentFocus);
					}
				}
				break;
			}
			case R.id.btn_add_favorite: {
				if (mCurrentFocus != null) {
					if (mCurrentFocus.isOnline()) {
						String mTextAdd = mBtnAddToFavorite.getText().toString();
						if (mTextAdd.equalsIgnoreCase(getString(R.string.title_select))) {
							mContext.startCheckTimeOutWhenSelectSong(mCurrentFocus, new IDBCallback() {
								@Override
								public void onAction() {
									if (mCurrentFocus != null) {
										callBackWhenAddSong(mCurrentFocus, false);
									} else {
										Log.e("nhat", "mCurrentFocus == null");
									}
									resetFocusSelect();
								}
							});
							return;
						} else if (mTextAdd.equalsIgnoreCase(getString(R.string.title_download))) {
							mContext.addDownloadSong(mCurrentFocus.getId());
							resetFocusSelect();
							return;
						} else if (mTextAdd.equalsIgnoreCase(getString(R.string.title_insert))) {
							insertSong(mCurrentFocus);
							return;
						}
					}
					// Offline songs, and online ones whose label matched none of the above, toggle
					// the favorite: the label flips and the favorites row is edited with mode 65
					// or 57; the add callback shows the limit toast with 100.
					if (mContext.mTotalDataMng.isSongObjectInFavorite(mCurrentFocus)) {
						if (mContext.mTotalDataMng.removeSongToFavorite(mContext, mCurrentFocus)) {
							mBtnAddToFavorite.setText(getString(R.string.title_add_favorite).toUpperCase(
									Locale.US));
							editFavorite(mCurrentFocus, 65);
							// While favorites are shown, removing a song moves focus back to the
							// list.
							if (isShowingFavorite) {
								resetFocusAll();
							}
						}
					} else {
						if (mContext.mTotalDataMng.addSongToFavorite(mContext, mCurrentFocus.cloneSong(),
								new IDBCallback() {
									@Override
									public void onAction() {
										mContext.showToast(String.format(getString(R.string.format_favorite_limit),
												String.valueOf(100)));
									}
								})) {
							mBtnAddToFavorite.setText(getString(R.string.title_remove_favorite).toUpperCase(
									Locale.US));
							editFavorite(mCurrentFocus, 57);
						}
					}
					resetFocusSelect();
				}
				break;
			}
			case R.id.btn_delete: {
				if (isShowingPlaylist) {
					mContext.deleteSongObject(mCurrentFocus, false);
				}
				break;
			}
			case R.id.btn_playlist: {
				showSongPlaylist();
				break;
			}
			case R.id.btn_favorite: {
				showSongFavorite();
				break;
			}
		}
	}

	public void editFavorite(SongObject mSong, int mMode) {
		editAdapter(mFavoriteSongAdapter, mSong, mMode);
	}

	/**
	 * When isOutReset is true, focus first returns to the list; all rows are rebound afterwards so
	 * play marks update.
	 */
	public void editPlaylist(SongObject mSong, int mTypeSelect, boolean isOutReset) {
		if (isOutReset) {
			resetFocusAll();
		}
		editAdapter(mPlaylistSongAdapter, mSong, mTypeSelect);
		startHideHeaderAuto();
		notifyData();
	}

	/**
	 * Mode 57 appends a copy when the id is absent; mode 64 puts the song at index 1, moving an
	 * existing entry there, e.g. [A,B,C] with C gives [A,C,B], and with at most one item it
	 * appends; mode 65 removes by id; other modes change nothing.
	 */
	private void editAdapter(ArrayObjectAdapter mAdapter, SongObject mSong, int mTypeSelect) {
		if (mSong == null || mAdapter == null) {
			return;
		}
		SongObject mSongInDB = getSongInArray(mAdapter, mSong);
		if (mTypeSelect == 57) {
			if (mSongInDB == null) {
				synchronized (mAdapter) {
					mAdapter.add(mSong.cloneSong());
				}
			}
		} else if (mTypeSelect == 64) {
			if (mSongInDB == null) {
				synchronized (mAdapter) {
					if (mAdapter.size() <= 1) {
						mAdapter.add(mSong.cloneSong());
					} else {
						mAdapter.add(1, mSong.cloneSong());
					}
				}
			} else {
				synchronized (mAdapter) {
					if (mAdapter.size() <= 1) {
						mAdapter.add(mSong.cloneSong());
					} else {
						mAdapter.remove(mSongInDB);
						mAdapter.add(1, mSongInDB);
					}
				}
			}
		} else if (mTypeSelect == 65) {
			if (mSongInDB != null) {
				synchronized (mAdapter) {
					removeSongFromArray(mAdapter, mSong);
				}
			}
		}
	}

	/**
	 * Compares ids with exact equals, unlike isSongExisted, and casts every item to SongObject.
	 */
	private SongObject getSongInArray(ArrayObjectAdapter mAdapter, SongObject mSong) {
		if (mAdapter != null) {
			int size = mAdapter.size();
			if (size > 0) {
				SongObject mDataObj;
				for (int i = 0; i < size; i++) {
					mDataObj = (SongObject) mAdapter.get(i);
					if (mDataObj.getId().equals(mSong.getId())) {
						return mDataObj;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Removes only the first item whose id matches.
	 */
	private void removeSongFromArray(ArrayObjectAdapter mAdapter, SongObject mSong) {
		if (mAdapter != null) {
			int size = mAdapter.size();
			if (size > 0) {
				SongObject mDataObj, mObjectSelected = null;
				for (int i = 0; i < size; i++) {
					mDataObj = (SongObject) mAdapter.get(i);
					if (mDataObj.getId().equals(mSong.getId())) {
						mObjectSelected = mDataObj;
						break;
					}
				}
				if (mObjectSelected != null) {
					mAdapter.remove(mObjectSelected);
				}
			}
		}
	}

	/**
	 * Closes the card, shows the header or hides it with GONE, reselects the first list item if
	 * the list had focus, and restarts the timer.
	 */
	public void updateStatusHeader(boolean isShow) {
		resetFocusSelect();
		mLayoutHeader.setVisibility(isShow ? View.VISIBLE : View.GONE);
		if (mCurrentLayout == 1) {
			resetFocusAll();
		}
		startHideHeaderAuto();
	}

	/**
	 * Every call cancels the pending hide and re-arms it only while the header is visible, media
	 * is playing, voice is not listening and no dialog is open; the run re-checks all of these
	 * except header visibility, since they may change within the 10 s.
	 */
	public void startHideHeaderAuto() {
		mDelayHandler.removeCallbacksAndMessages(null);
		if (mLayoutHeader.getVisibility() == View.VISIBLE && (mContext.isPlayingState()
				|| mContext.isPlayingOnline())
				&& !mContext.mVoiceManager.isIsListening() && !mContext.isDialogShowing()) {
			// 10 seconds
			mDelayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (((mContext.isPlayingState() || mContext.isPlayingOnline())
							&& !mContext.mVoiceManager.isIsListening()) && !mContext.isDialogShowing()) {
						updateStatusHeader(false);
					}
				}
			}, 10000);
		}
	}

	/**
	 * Acts only while the header is hidden: shows it, clears the text, leaves playlist, favorites
	 * or singer views, and returns row 0 to the suggestions, dropping the search results.
	 */
	public void checkShowWhenPlayingDone() {
		ListRow mRow = (ListRow) mRowsAdapter.get(0);
		if (mRow != null) {
			resetFocusSelect();
			if (mLayoutHeader.getVisibility() != View.VISIBLE) {
				updateStatusHeader(true);
				mEditSearch.resetText();
				if (isShowingFavorite || isShowingPlaylist) {
					onBackFromPlaylistOrFavorite();
				}
				if (isLoadingSinger) {
					onBackToListSongs(true);
				}
				if (!mRow.equals(mSuggestSongRow)) {
					mRowsAdapter.replace(0, mSuggestSongRow);
					destroyAllData();
				}
			}
		}
	}

	/**
	 * Maps volume linearly onto the radius: with min 20, max 60 and volume 5 the radius is 20 + 40
	 * * 0.5 = 40; results above the maximum, from volumes over 10, are capped.
	 */
	public void updateAnim(final float mVolumn) {
		mAnimVoice.queueAnimCallback(new IDBCallback() {
			@Override
			public void onAction() {
				float mRadius = 0;
				float mMaxRadius = mAnimVoice.getMaxRadius();
				float mMinRadius = mAnimVoice.getMinRadius();
				mRadius =
						mMinRadius + (mMaxRadius - mMinRadius) * (mVolumn / 10.0F);
				if (mRadius > mMaxRadius) {
					mRadius = mMaxRadius;
				}
				mAnimVoice.startAnimRadius(mRadius);
			}
		});
	}

	public void resetRadius() {
		mAnimVoice.resetRadius();
	}

	public void setTextHintStatus(String data) {
		mEditSearch.setHint(data);
	}

	/**
	 * Each new text posts a search 100 ms later; earlier posts are not removed, and each reads
	 * mCurrentMsg when it runs, so every one searches the latest text.
	 */
	private TextWatcher mListenerInput = new TextWatcher() {
		private String mCurrentMsg = "";

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(final CharSequence text, int start, int before, int count) {
			// Text equal to the previous text posts nothing.
			if (!text.toString().equals(mCurrentMsg)) {
				mCurrentMsg = text.toString();
				mInputHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						DBLog.e(TAG, mCurrentMsg + "");
						startSearch(mCurrentMsg);
					}
				}, 100);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Search request passed to the background query; genreId defaults to -12, the value for which
	 * startSearch splits the text into tokens, and the page counters are advanced by the query
	 * calls that receive it.
	 */
	public static class SearchObject {
		public int genreId;
		public String[] data;
		public int currentPageNext;
		public int currentPageContains, currentPageEqual;
		public String keyword;
		public int currentExternalSong, currentOnlinePage;
		public boolean searchOfflineFirstTime, isOnline;

		public SearchObject() {
			genreId = -12;
		}
	}

	/**
	 * Marks a request as the next page of the search it carries, so onExcute appends instead of
	 * replacing.
	 */
	public static class LoadingMoreObject {
		public SearchObject mSearchObject;
	}

	/**
	 * Runs on a background thread and picks its query by type: a next page, a singer's songs, or a
	 * new search (any other object is cast to SearchObject); the results go back to the UI thread.
	 */
	public void onExcute(Object mObject) {
		boolean mIsOnline = ApplicationUtils.isOnline(mContext) && mContext.isGoodNetwork;
		ArrayList<SyrevioDataObject> mListDatas = null;
		if (mObject instanceof LoadingMoreObject) {
			LoadingMoreObject mLoadingObject = (LoadingMoreObject) mObject;
			// A next page uses the online choice made when the search started, not the current
			// network state.
			if (mLoadingObject.mSearchObject.isOnline && mLoadingObject.mSearchObject.genreId == -12) {
				mListDatas =
						mContext.mCouchBaseMng.searchOnline(mContext, mLoadingObject.mSearchObject, length);
			} else {
				mListDatas = mContext.mCouchBaseMng.findSyrevioDataObjects(mLoadingObject.mSearchObject, length);
			}
		} else if (mObject instanceof SingerObject) {
			SingerObject mSingerObject = (SingerObject) mObject;
			// Online, local songs come first in the query, then up to 150 online songs; each one
			// not already present is inserted at the front, so online songs lead in reverse order,
			// e.g. online [X,Y] gives [Y,X,local...].
			if (mIsOnline) {
				// Load local Song
				mListDatas = mContext.mCouchBaseMng.getSongOfSingers(mSingerObject.getId());
				if (mListDatas == null || mListDatas.size() == 0) {
					mListDatas = new ArrayList<>();
				}
				// Load Online Song;
				ArrayList<SyrevioDataObject> mListOnlineDatas =
						SyrevioNetUtils.getListSongOfSingers(mContext, mSingerObject.getId(), 150);
				if (mListOnlineDatas != null && mListOnlineDatas.size() > 0) {
					for (SyrevioDataObject object : mListOnlineDatas) {
						if (!TotalDataManager.isHasObjects(mListDatas, object)) {
							mListDatas.add(0, object);
						}
					}
				}
			} else {
				mListDatas = mContext.mCouchBaseMng.getSongOfSingers(mSingerObject.getId());
			}
		} else {
			// A new search resets paging and view flags before it becomes mCurrentDatas; if the
			// online search returns nothing, isOnline is set false and offline results are used,
			// so later pages stay offline.
			SearchObject mInputObject = (SearchObject) mObject;
			resetData();
			mCurrentDatas = mInputObject;
			mCurrentDatas.isOnline = mIsOnline;
			if (mCurrentDatas.isOnline && mCurrentDatas.genreId == -12) {
				mListDatas = mContext.mCouchBaseMng.searchOnline(mContext, mCurrentDatas, length);
				// If list song null, try offline
				if (mListDatas == null || mListDatas.size() == 0) {
					mInputObject.isOnline = false;
					mListDatas = mContext.mCouchBaseMng.findSyrevioDataObjects(mCurrentDatas, length);
				}
			} else if (mInputObject.genreId == 17) {
				mListDatas = suggestNewestSongFromServer();
			} else {
				mListDatas = mContext.mCouchBaseMng.findSyrevioDataObjects(mCurrentDatas, length);
			}
		}
		// Genre 17 never pages, and paging stops at 40 pages; otherwise a full page allows another
		// and increments mCurrentPage, e.g. 10 results with length 10 gives page 1 with paging on,
		// and 7 results turns paging off. Singer loads pass through here too.
		boolean checkLoadMore;
		if (mCurrentDatas != null && mCurrentDatas.genreId == 17) {
			isAllowIncreasingPage = false;
		} else if (mCurrentPage >= 40) {
			isAllowIncreasingPage = false;
		} else {
			checkLoadMore = mListDatas != null && mListDatas.size() >= length;
			isAllowIncreasingPage = checkLoadMore;
			if (checkLoadMore) {
				mCurrentPage++;
			}
		}
		final ArrayList<SyrevioDataObject> mFinalListDatas = mListDatas;
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// If the fragment was destroyed while the query ran, only the dialog is dismissed.
				if (mRowsFragment == null) {
					mContext.dismissProgressDialog();
					return;
				}
				// The success event is sent only for a non-empty result with a keyword.
				if (mFinalListDatas != null && mFinalListDatas.size() > 0
						&& !StringUtils.isEmptyString(mCurrentDatas.keyword)) {
					try {
						SyrevioAnylisticManager.getInstance().pushEventGroupContast("GROUP_UI_RELATED",
								"EVENT_SEARCH_SUCCESSFULL", mContext.mTotalDataMng.getPlaySong(), -1, null, null,
								mCurrentDatas.keyword, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				isAlloCheckSearchSelected = mFinalListDatas != null && mFinalListDatas.size() > 0;
				if (mObject instanceof SingerObject) {
					SingerObject mSingerObject = (SingerObject) mObject;
					mContext.dismissProgressDialog();
					mContext.mAnylisticMng.logSingerEvent(mSingerObject, mContext.mTotalDataMng.getPlaySong());
					setUpInfoOfSingerObject(mFinalListDatas);

					startHideHeaderAuto();
				} else {
					// The footer and the in-flight flag are cleared before appending, so selecting
					// near the new end can request the next page.
					boolean isLoadingMore = mObject instanceof LoadingMoreObject;
					if (isLoadingMore) {
						hideFooterView();
						isLoadingMorePage = false;
					}
					setUpInfo(mFinalListDatas, isLoadingMore);
					startHideHeaderAuto();
				}
			}
		});
	}

	/**
	 * Resets paging and the view flags, so a new search starts from page 0 in the plain results
	 * view.
	 */
	private void resetData() {
		mCurrentPage = 0;
		isAllowIncreasingPage = false;
		isLoadingSinger = false;
		isShowingFavorite = false;
		isShowingPlaylist = false;
	}

	/**
	 * Empty text is ignored. Without a genre match, the text is uppercased and tokenized: plain
	 * text loses whitespace and splits per character, e.g. "my song" gives M,Y,S,O,N,G; text with
	 * special characters splits per character for Han script and on whitespace otherwise. Another
	 * genre sends "-1" and its id; genre 17 sends no data.
	 */
	private void startSearch(String mCurrentMsg) {
		if (!StringUtils.isEmptyString(mCurrentMsg)) {
			int mGenreId = mContext.mTotalDataMng.getGenreId(mCurrentMsg.trim());
			if (mGenreId != -12) {
				SyrevioAnylisticManager.getInstance().pushEventGroupContast("GROUP_UI_RELATED", "EVENT_GENRE_SELECTED",
						mContext.mTotalDataMng.getPlaySong(), -1, String.valueOf(mGenreId), null, null, false);
			}
			String mData[] = null;
			if (mGenreId == -12) {
				String mInput = mCurrentMsg.trim().toUpperCase(Locale.US);
				if (!StringUtils.isContainsSpecialCharacter(mInput)) {
					if (StringUtils.isContainsSpaceCharacter(mInput)) {
						mData = mInput.replaceAll("\\s", "").split("");
					} else {
						mData = mInput.split("");
					}
				} else {
					if (StringUtils.containsHanScript(mInput)) {
						mData = mInput.split("");
					} else {
						mData = mInput.split("\\s");
					}
				}
			} else if (mGenreId != 17) {
				mData = new String[] { String.valueOf(-1), String.valueOf(mGenreId) };
			}
			if ((mData != null && mData.length > 0) || mGenreId == 17) {
				final SearchObject mSearchObject = new SearchObject();
				mSearchObject.genreId = mGenreId;
				mSearchObject.data = mData;
				mSearchObject.keyword = mCurrentMsg.trim();
				DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
					@Override
					public void run() {
						onExcute(mSearchObject);
					}
				});
				// The progress dialog appears only when the keyboard is hidden and no online video
				// is preparing, so typing on the on-screen keyboard shows none.
				if (!mContext.isPrepaireOnlineVideo() && mKeyboardKara.getVisibility() != View.VISIBLE) {
					mContext.showIndicatorProgressDialog(R.string.info_searching_song);
				}
			}
		}
	}

	/**
	 * Focuses the playlist button, shows the header and the playlist; the analytics event is sent
	 * only when a song was focused.
	 */
	public void startShowPlaylist() {
		mCurrentLayout = 0;
		mCurrentPosButton = 1;
		invalidateFocus();
		updateStatusHeader(true);
		showSongPlaylist();
		if (mCurrentFocus != null) {
			try {
				SyrevioAnylisticManager.getInstance().pushEventGroupContast("GROUP_SONG_SELECTION_RELATED",
						"EVENT_PLAYLIST_SHOW_WHEN_PLAY", mContext.mTotalDataMng.getPlaySong(), -1, null, null,
						null, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onExtractData() {
		super.onExtractData();
		Bundle mBundle = getArguments();
		if (mBundle != null) {
			// Read here so findView, which runs later, can choose the starting focus from it.
			mTypeShow = mBundle.getInt("t");
		}
	}

	/**
	 * Does nothing if the playlist is already shown; an open singer view is discarded, while
	 * mSongRow is kept for back; showSongFavorite below works the same way.
	 */
	private void showSongPlaylist() {
		if (!isShowingPlaylist) {
			resetFocusSelect();
			if (isLoadingSinger) {
				destroySingerData(true);
			}
			isShowingPlaylist = true;
			isShowingFavorite = false;
			mRowsAdapter.replace(0, mPlaylistSongRow);
			startHideHeaderAuto();
		}
	}

	private void showSongFavorite() {
		if (!isShowingFavorite) {
			resetFocusSelect();
			if (isLoadingSinger) {
				destroySingerData(true);
			}
			isShowingFavorite = true;
			isShowingPlaylist = false;
			mRowsAdapter.replace(0, mFavoriteSongRow);
			startHideHeaderAuto();
		}
	}

	/**
	 * Clears both flags even when no results row exists to return to, in which case false is
	 * returned.
	 */
	private boolean onBackFromPlaylistOrFavorite() {
		isShowingFavorite = false;
		isShowingPlaylist = false;
		return onBackToListSongs(false);
	}

	/**
	 * isHasInter is true for an online song that is not downloaded. Select type 56 shows only the
	 * favorite button; in the playlist, delete is always shown and insert unless type 55;
	 * elsewhere insert appears as insert or download by the rule below. The favorite button's
	 * label then follows online state and type, and it is hidden for ids ending in "_U" or when no
	 * label applies.
	 */
	private void updateInfoInLayoutSelect(SongObject mSelectedSong, int mTypeSelect, boolean isDownloaded) {
		boolean isHasInter = (mSelectedSong.isOnline() && !isDownloaded);
		if (mTypeSelect == 56) {
			mBtnInsert.setVisibility(View.GONE);
			mBtnDelete.setVisibility(View.GONE);
			mCurrentPosSelect = 2;
		} else {
			if (isShowingPlaylist) {
				mBtnInsert.setVisibility(mTypeSelect != 55 ? View.VISIBLE : View.GONE);
				mBtnDelete.setVisibility(View.VISIBLE);
				if (mTypeSelect == 55) {
					mCurrentPosSelect = 1;
				} else {
					mBtnInsert.setText(getString(R.string.title_insert).toUpperCase(Locale.US));
					mCurrentPosSelect = 0;
				}
			} else {
				mBtnDelete.setVisibility(View.GONE);
				// Outside the playlist, insert shows when the type is not 55 and the song needs
				// downloading or has a nonzero type; e.g. an online, undownloaded type-0 song
				// shows a download button at index 0.
				if (mTypeSelect != 55 && (isHasInter || mTypeSelect != 0)) {
					mBtnInsert.setVisibility(View.VISIBLE);
					if (!isHasInter) {
						mBtnInsert.setText(getString(R.string.title_insert).toUpperCase(Locale.US));
					} else {
						mBtnInsert.setText(getString(R.string.title_download).toUpperCase(Locale.US));
					}
					mCurrentPosSelect = 0;
				} else {
					mBtnInsert.setVisibility(View.GONE);
					mCurrentPosSelect = 2;
				}
			}
		}
		String mButtonText = null;
		boolean isFavo = mContext.mTotalDataMng.isSongObjectInFavorite(mSelectedSong);
		if (mSelectedSong.isOnline()) {
			if (isHasInter) {
				if (mTypeSelect == 55 || mTypeSelect == 56 || isShowingPlaylist) {
					mButtonText = getString(R.string.title_download);
				} else if (mTypeSelect == 0) {
					mButtonText = getString(R.string.title_select);
				} else if (mTypeSelect == 54) {
					mButtonText = getString(R.string.title_insert);
				}
			} else {
				if (mTypeSelect == 0) {
					mButtonText = getString(R.string.title_select);
				}
			}
		} else {
			mButtonText =
					getString(isFavo ? R.string.title_remove_favorite : R.string.title_add_favorite);
		}
		if (!StringUtils.isEmptyString(mButtonText)) {
			mBtnAddToFavorite.setText(mButtonText.toUpperCase(Locale.US));
			mBtnAddToFavorite.setVisibility(
					mSelectedSong.getId().endsWith("_U") ? View.GONE : View.VISIBLE);
		} else {
			mBtnAddToFavorite.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebinds every non-empty row adapter, whether shown or not, so marks update in rows brought
	 * back later.
	 */
	public void notifyData() {
		try {
			if (mSongAdapter != null && mSongAdapter.size() > 0) {
				mSongAdapter.notifyArrayItemRangeChanged(0, mSongAdapter.size());
			}
			if (mSuggestSongAdapter != null && mSuggestSongAdapter.size() > 0) {
				mSuggestSongAdapter.notifyArrayItemRangeChanged(0, mSuggestSongAdapter.size());
			}
			if (mExtraSongAdapter != null && mExtraSongAdapter.size() > 0) {
				mExtraSongAdapter.notifyArrayItemRangeChanged(0, mExtraSongAdapter.size());
			}
			if (mFavoriteSongAdapter != null && mFavoriteSongAdapter.size() > 0) {
				mFavoriteSongAdapter.notifyArrayItemRangeChanged(0, mFavoriteSongAdapter.size());
			}
			if (mPlaylistSongAdapter != null && mPlaylistSongAdapter.size() > 0) {
				mPlaylistSongAdapter.notifyArrayItemRangeChanged(0, mPlaylistSongAdapter.size());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Modes 81 and 84 update only the row currently at index 0; modes 82 and 83 update the
	 * results, suggestion, singer and playlist adapters but not favorites.
	 */
	public void notifyAllDataWhenUpdate(String mId, int mTotalSpace, int mMode) {
		if (mMode == 81 || mMode == 84) {
			if (mRowsAdapter != null && mRowsAdapter.size() > 0) {
				ObjectAdapter mObjectAdapter = ((ListRow) mRowsAdapter.get(0)).getAdapter();
				if (mObjectAdapter != null && mObjectAdapter.size() > 0) {
					mContext.notifyDataOfAdapterWhenUpdate(mId, mTotalSpace, mMode,
							(ArrayObjectAdapter) mObjectAdapter);
				}
			}
		} else if (mMode == 82 || mMode == 83) {
			if (mSongAdapter != null && mSongAdapter.size() > 0) {
				mContext.notifyDataOfAdapterWhenUpdate(mId, mTotalSpace, mMode, mSongAdapter);
			}
			if (mSuggestSongAdapter != null && mSuggestSongAdapter.size() > 0) {
				mContext.notifyDataOfAdapterWhenUpdate(mId, mTotalSpace, mMode, mSuggestSongAdapter);
			}
			if (mExtraSongAdapter != null && mExtraSongAdapter.size() > 0) {
				mContext.notifyDataOfAdapterWhenUpdate(mId, mTotalSpace, mMode, mExtraSongAdapter);
			}
			if (mPlaylistSongAdapter != null && mPlaylistSongAdapter.size() > 0) {
				mContext.notifyDataOfAdapterWhenUpdate(mId, mTotalSpace, mMode, mPlaylistSongAdapter);
			}
		}
	}

	/**
	 * Asks for up to 150 online songs when online on a good network, then fills up to 150 with
	 * local newest songs not already present, e.g. 120 online asks for 30 local; returns null only
	 * on an exception.
	 */
	private ArrayList<SyrevioDataObject> suggestNewestSongFromServer() {
		try {
			DBLog.e(TAG, mContext.isGoodNetwork + " - " + ApplicationUtils.isOnline(mContext));
			ArrayList<SyrevioDataObject> mListDatas = ApplicationUtils.isOnline(mContext) && mContext.isGoodNetwork
					? SyrevioNetUtils.getListSuggestNewestSongOf(mContext, 150) : null;
			if (mListDatas == null) mListDatas = new ArrayList<>();
			int size = mListDatas.size();
			if (size < 150) {
				ArrayList<SyrevioDataObject> mListExternal = mContext.mCouchBaseMng.getNewestDatas(-1, 150 - size);
				if (mListExternal != null && mListExternal.size() > 0) {
					for (SyrevioDataObject obj : mListExternal) {
						if (!TotalDataManager.isHasObjects(mListDatas, obj)) {
							mListDatas.add(obj);
						}
					}
					mListExternal.clear();
					mListExternal = null;
				}
			}
			return mListDatas;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
