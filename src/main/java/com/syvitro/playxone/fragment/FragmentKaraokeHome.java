/*
 * Drives the karaoke home screen: a leanback row list whose first row shows suggested songs,
 * followed at setup by singer, genre, app and setting rows. Clicks open an app or setting, load a
 * singer's or genre's songs on a background executor and swap them into row 0, or open a floating
 * action card of buttons over a song. onKeyDown moves focus between the search header, the rows
 * and that card, whose buttons share mCurrentPosSelect and mCurrentFocus. Handlers keep a clock
 * updated each minute and periodically refetch suggestions, rebuilding the rows through
 * setUpTotalInfo.
 */
package com.syvitro.playxone.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.transition.TransitionHelper;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridView;

import com.couchbase.lite.util.Log;
import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.KaraokeActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.dbleanback.DBRowFragments;
import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.object.AppObject;
import com.syvitro.playxone.object.GenreObject;
import com.syvitro.playxone.object.SyrevioDataObject;
import com.syvitro.playxone.object.SettingObject;
import com.syvitro.playxone.object.SingerObject;
import com.syvitro.playxone.object.SongObject;
import com.syvitro.playxone.presenter.AppPresenter;
import com.syvitro.playxone.presenter.GenrePresenter;
import com.syvitro.playxone.presenter.SettingPresenter;
import com.syvitro.playxone.presenter.SingerPresenter;
import com.syvitro.playxone.presenter.SongPresenter;
import com.syvitro.playxone.suggest.SuggestObject;
import com.syvitro.playxone.webservice.SyrevioNetUtils;
import com.syvitro.theme.abtractclass.fragment.DBFragment;
import com.syvitro.theme.task.IDBCallback;
import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StringUtils;
import com.syvitro.theme.view.DBCardView;
import com.syvitro.theme.view.DBKeyboardView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Implements ISyrevioConstants so the RES_SETTINGS_* arrays are used unqualified. As an
 * OnClickListener it is attached here only to the voice button; the card buttons reach onClick
 * through onKeyDown and showLayoutSelect, which call it directly with the highlighted button.
 */
public class FragmentKaraokeHome extends DBFragment implements ISyrevioConstants, View.OnClickListener {

    public static final String TAG = FragmentKaraokeHome.class.getSimpleName();
    /**
     * The hosting activity, cast in findView; data, dialogs and typefaces are reached through it,
     * so findView must run before the other methods here.
     */
    private KaraokeActivity         mContext;
    private DBRowFragments          mRowFragment;
    private ArrayObjectAdapter      mRowsAdapter;
    /**
     * Adapter of the temporary row that replaces row 0 with a singer's or genre's songs; it is
     * null whenever row 0 was last set back to the suggest row mSongRow.
     */
    private ArrayObjectAdapter      mSingerSongAdapter;
    private ListRowPresenter        mListRowsPresenter;
    private VerticalGridView        mVerticalGridView;

    /**
     * Index into mListSelected of the highlighted card button: 0 insert, 1 delete, 2 favorite.
     * invalidateFocus paints the button at this index as selected.
     */
    private int                     mCurrentPosSelect;
    private int                     mVerticalMargin;
    private Button                  mBtnInsert, mBtnDelete, mBtnAddToFavorite;
    /**
     * Card buttons in a fixed order that the indexes in mCurrentPosSelect, focusSelectLayout and
     * updateInfoInLayoutSelect rely on.
     */
    private ArrayList<Button>       mListSelected                   = new ArrayList<>();
    /**
     * Song the action card is open for; set by showLayoutSelect, cleared by resetFocusSelect and
     * read by onClick, while the async callbacks recheck it for null since resetFocusSelect may
     * have cleared it by the time they run.
     */
    private SongObject              mCurrentFocus;

    private SongPresenter           mSongPresenter;
    private SingerPresenter         mSingerPresenter;
    private GenrePresenter          mGenrePresenter;
    private AppPresenter            mAppPresenter;
    private SettingPresenter        mSettingPresenter;

    /**
     * Row holding the suggest songs, row 0 at setup. setUpSongInfo swaps it out of position 0 for
     * singer or genre results and back in on a back press, so row 0 is not always this row.
     */
    private ListRow                 mSongRow;
    private ListRow                 mSingerSongRow;
    private ListRow                 mRowGenre;
    private ListRow                 mRowSetting;

    private ArrayObjectAdapter      mSongAdapter;
    private ArrayObjectAdapter      mSingerAdapter;
    private ArrayObjectAdapter      mGenreAdapter;
    private ArrayObjectAdapter      mAppAdapter;
    private ArrayObjectAdapter      mSettingAdapter;

    /**
     * List currently shown in row 0, either the suggest songs or the latest singer or genre
     * result; isSuggestData compares it with the suggest list to tell which.
     */
    private ArrayList<SyrevioDataObject> mListSongObjects;
    private ArrayList<SyrevioDataObject> mListSingeObjects;
    private ArrayList<GenreObject>  mListGenreObjects;
    private ArrayList<AppObject>    mListAppObjects;
    private ArrayList<SettingObject> mListSettingObjects;

    /**
     * Reusable buffers for the clicked song card's screen position and visible rectangle in
     * showLayoutSelect; onDestroy nulls them.
     */
    private Rect                    mRectData                       = new Rect();
    private int[]                   mPosDatas                       = new int[2];

    /**
     * Three handlers on the creating thread: mHandler for short focus and title delays,
     * mTimerHandler for the clock, mSuggestHandler for the suggest refresh. onDestroy clears all
     * three, onPause only the suggest one.
     */
    private Handler                 mHandler                        = new Handler();
    private Handler                 mSuggestHandler                 = new Handler();
    private Handler                 mTimerHandler                   = new Handler();

    private RelativeLayout          mLayoutHeader;
    private TextView                mTvSearchHome, mTvHour, mTvMinute;
    private ImageView               mBtnVoice, mImgConnectStatus;
    private DBCardView              mLayoutSelect;
    private BrowseFrameLayout       mBrowseFrame;
    private TransitionHelper        sTransitionHelper               = null;
    private Object                  mTitleUpTransition;
    private Object                  mTitleDownTransition;
    private Object                  mSceneWithTitle;
    private Object                  mSceneWithoutTitle;
    /**
     * Whether the header is shown; showTitle compares against it so a transition only runs on an
     * actual change.
     */
    private boolean                 mShowingTitle                   = true;
    /**
     * True while focus is on the search header; onKeyDown routes up and down keys by it.
     */
    private boolean                 isFocusHeader;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_karaoke_home, container, false);
    }

    @Override
    public void findView() {
        // Looks up the header views, then starts the clock and builds the action card, the row
        // list and the header transitions; createTransitions needs mBrowseFrame and mLayoutHeader
        // from the lookups above.
        mContext                = (KaraokeActivity) getActivity();
        mTvSearchHome           = (TextView) mRootView.findViewById(R.id.tv_search_voice);
        mTvSearchHome.setTypeface(mContext.mTypefaceItalic);

        mBtnVoice               = (ImageView) mRootView.findViewById(R.id.btn_voice);
        mBtnVoice.setOnClickListener(this);
        // Focusing the voice button, like any selection or click in the rows, calls
        // autoHideHomeWhenFree(false) on the activity.
        mBtnVoice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mContext.autoHideHomeWhenFree(false);
                }
            }
        });

        mBrowseFrame            = (BrowseFrameLayout) mRootView.findViewById(R.id.browse_frame);
        mImgConnectStatus       = (ImageView) mRootView.findViewById(R.id.img_connect_status);
        // Hidden until updateConnectState(true) shows the connection badge.
        mImgConnectStatus.setVisibility(View.GONE);

        mLayoutHeader           = (RelativeLayout) mRootView.findViewById(R.id.layout_header);
        mVerticalMargin         = mContext.getResources().getDimensionPixelOffset(R.dimen.activity_select_song_margin);

        mTvHour                 = (TextView) mRootView.findViewById(R.id.tv_hour);
        mTvHour.setTypeface(mContext.mTypefaceNormal);
        mTvMinute               = (TextView) mRootView.findViewById(R.id.tv_minute);
        mTvMinute.setTypeface(mContext.mTypefaceNormal);

        // The clock is filled at once and then refreshed by the handler loop.
        startUpdateTime();
        initLayoutSelect();
        setUpBrowseFragment();
        createTransitions();
    }

    /**
     * Fills the clock and reposts itself on mTimerHandler every 60000 ms, counted from this call;
     * the loop runs until onDestroy removes the handler's callbacks.
     */
    private void startUpdateTime() {
        updateTime();
        mTimerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startUpdateTime();
            }
        }, 1000 * 60);
    }

    private void updateTime() {
        Calendar calendar   = Calendar.getInstance();
        // Calendar.HOUR is the 12-hour field, 0 to 11, so the hour starting at noon reads 0.
        String mHour        = String.valueOf(calendar.get(Calendar.HOUR));
        // Example: at 12:07 PM, HOUR is 0 and AM_PM is 1, so the hour becomes 12 and the views
        // show 12 and 07 PM.
        if ((calendar.get(Calendar.HOUR) == 0) && (calendar.get(Calendar.AM_PM) == 1)) {
            mHour           = "12";
        }
        String mMinute      = String.valueOf(calendar.get(Calendar.MINUTE));
        String mAm         = null;
        if (calendar.get(Calendar.AM_PM) == 0) {                // 0: morning
            mAm             = "AM";
        } else if (calendar.get(Calendar.AM_PM) == 1) {         // 1: afternoon
            mAm             = "PM";
        }

        // Pads both fields to two digits: hour 9 and minute 5 give 09 and 05.
        if (mHour.length() == 1) {
            mHour = "0" + mHour;
        }
        if (mMinute.length() == 1) {
            mMinute = "0" + mMinute;
        }

        mTvHour.setText(mHour);
        // Minute and the AM or PM marker share one view, as in 07 PM.
        mTvMinute.setText(mMinute + " " + mAm);
    }

    /******************************************** CODE FOR BROWSE FRAGMENT *******************************************/
    private void createTransitions() {
        // Loads leanback's headers-out and headers-in transitions to slide the header, and binds
        // two scenes on the browse frame whose runnables hide or show mLayoutHeader.
        mTitleUpTransition = sTransitionHelper.loadTransition(mContext, R.transition.lb_browse_headers_out);
        mTitleDownTransition = sTransitionHelper.loadTransition(mContext, R.transition.lb_browse_headers_in);

        mSceneWithTitle = sTransitionHelper.createScene(mBrowseFrame, new Runnable() {
            @Override
            public void run() {
                // The header only changes visibility when some song row has items, so on an empty
                // home the header keeps its current state.
                if (isContainsData()) {
                    mLayoutHeader.setVisibility(View.VISIBLE);
                }
            }
        });
        mSceneWithoutTitle = sTransitionHelper.createScene(mBrowseFrame, new Runnable() {
            @Override
            public void run() {
                if (isContainsData()) {
                    mLayoutHeader.setVisibility(View.GONE);
                }
            }
        });
    }

    private void checkShowTitle() {
        // While the action card is visible the header is left as it is.
        if (mLayoutSelect.getVisibility() == View.VISIBLE) return;

        // Only rows 0 and 1 change the header: row 0 shows it, row 1 hides it, and deeper rows
        // leave it unchanged.
        int selectPos = mVerticalGridView.getSelectedPosition();
        if (selectPos == 0) {
            showTitle(true);
        } else if (selectPos == 1) {
            showTitle(false);
        }
    }

    private void showTitle(boolean show) {
        if (mShowingTitle == show) return;

        mShowingTitle = show;
        if (show) {
            // The scene's runnable makes the visibility change and the paired transition animates
            // it.
            sTransitionHelper.runTransition(mSceneWithTitle, mTitleDownTransition);
        } else {
            sTransitionHelper.runTransition(mSceneWithoutTitle, mTitleUpTransition);
        }
    }

    private void setUpBrowseFragment() {
        // The row list is a DBRowFragments found through the activity's FragmentManager under
        // R.id.row_fragment; it must already be attached when findView runs, or the calls below
        // throw on null.
        mRowFragment            = (DBRowFragments) mContext.getFragmentManager().findFragmentById(R.id.row_fragment);
        mRowFragment.setVerticalMargin(mContext.getResources().getDimensionPixelOffset(R.dimen.grid_vertical_margin));
        mRowFragment.setPadding(0, mContext.getResources().getDimensionPixelOffset(R.dimen.grid_top_margin), 0, 0);

        // Uses zoom factor 3 (ZOOM_FACTOR_LARGE, leanback's largest) for focused items. Non-focused
        // rows are dimmed by the select effect.
        mListRowsPresenter      = new ListRowPresenter(3);
        mListRowsPresenter.setShadowEnabled(false);
        mListRowsPresenter.setSelectEffectEnabled(true);
        // Dispatches a click by item class: apps and settings go to the activity, singers and
        // genres start a background song load, and songs open the action card over the clicked
        // card.
        mRowFragment.setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (item != null) {
                    mContext.autoHideHomeWhenFree(false);
                    if (item instanceof AppObject) {
                        mContext.openApp((AppObject) item);
                    } else if (item instanceof SettingObject) {
                        mContext.goToSetting((SettingObject) item);
                    } else if (item instanceof SingerObject) {
                        showSongOfSinger((SingerObject) item);
                    } else if (item instanceof GenreObject) {
                        showSongOfGenre((GenreObject) item);
                    } else if (item instanceof SongObject) {
                        // The item view holder is passed on so showLayoutSelect can place the card
                        // over the clicked song.
                        showLayoutSelect((SongObject) item, itemViewHolder);
                    }
                }
            }
        });

        // Any selection change closes an open action card and, 100 ms later, updates the header
        // from the grid's selected row at that moment.
        mRowFragment.setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                       RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (item != null) {
                    mContext.autoHideHomeWhenFree(false);
                    resetFocusSelect();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkShowTitle();
                        }
                    }, 100);
                }
            }
        });

        // Rows are added in a fixed order, songs, singers, genres, apps, settings, giving indexes
        // 0 to 4; checkShowTitle and the row-0 helpers rely on songs coming first.
        mRowsAdapter            = new ArrayObjectAdapter(mListRowsPresenter);
        mRowFragment.setAdapter(mRowsAdapter);

        mSongPresenter          = new SongPresenter(mContext, mContext.mTypefaceNormal, mContext.mTypefaceItalic);
        mSongAdapter            = new ArrayObjectAdapter(mSongPresenter);
        mSongRow                = new ListRow(mSongAdapter);
        mRowsAdapter.add(mSongRow);

        mSingerPresenter        = new SingerPresenter(mContext, mContext.mTypefaceNormal);
        mSingerAdapter          = new ArrayObjectAdapter(mSingerPresenter);
        // The singer row itself is kept only inside mRowsAdapter at index 1; just its adapter is
        // held in a field.
        ListRow listRowDemo     = new ListRow(mSingerAdapter);
        mRowsAdapter.add(listRowDemo);

        mGenrePresenter         = new GenrePresenter(mContext);
        mGenreAdapter           = new ArrayObjectAdapter(mGenrePresenter);
        mRowGenre               = new ListRow(mGenreAdapter);
        mRowsAdapter.add(mRowGenre);

        mAppPresenter           = new AppPresenter(mContext, mContext.mTypefaceLight);
        mAppAdapter             = new ArrayObjectAdapter(mAppPresenter);
        ListRow listRowApp      = new ListRow(mAppAdapter);
        mRowsAdapter.add(listRowApp);
        // The app row's adapter is also handed to the activity's data manager, so the app row can
        // be changed from outside this fragment.
        mContext.mTotalDataMng.setAppApdapter(mAppAdapter);

        mSettingPresenter       = new SettingPresenter(mContext, mContext.mTypefaceLight);
        mSettingAdapter         = new ArrayObjectAdapter(mSettingPresenter);
        mRowSetting             = new ListRow(mSettingAdapter);
        mRowsAdapter.add(mRowSetting);
        // Read once here; checkShowTitle and onKeyDown use its selected position as the current
        // row index.
        mVerticalGridView       = mRowFragment.getVerticalGridView();
    }

    private void initLayoutSelect() {
        mLayoutSelect               = (DBCardView) mRootView.findViewById(R.id.layout_home_select);
        // INVISIBLE rather than GONE keeps the card laid out, so showLayoutSelect can read its
        // width when positioning it before the first show.
        mLayoutSelect.setVisibility(View.INVISIBLE);

        mBtnInsert                  = (Button) mRootView.findViewById(R.id.btn_insert);
        mBtnDelete                  = (Button) mRootView.findViewById(R.id.btn_delete);
        mBtnAddToFavorite           = (Button) mRootView.findViewById(R.id.btn_add_favorite);

        // The insertion order fixes the indexes 0, 1 and 2 that mCurrentPosSelect uses.
        mListSelected.add(mBtnInsert);
        mListSelected.add(mBtnDelete);
        mListSelected.add(mBtnAddToFavorite);

        // Labels are upper-cased with Locale.US, which is why onClick compares button text with
        // equalsIgnoreCase.
        mBtnInsert.setText(getString(R.string.title_insert).toUpperCase(Locale.US));
        mBtnAddToFavorite.setText(getString(R.string.title_add_favorite).toUpperCase(Locale.US));
        mBtnDelete.setText(getString(R.string.title_delete).toUpperCase(Locale.US));

        mBtnInsert.setTypeface(mContext.mTypefaceNormal);
        mBtnAddToFavorite.setTypeface(mContext.mTypefaceNormal);
    }

    /**
     * Setting row for home
     */
    private void setUpRowSetting() {
        mListSettingObjects = new ArrayList<>();
        // RES_SETTINGS_ICONS, RES_SETTINGS_IDS and RES_SETTINGS_TEXT_VIEW are indexed together;
        // the loop length comes from the icon array, so the other two must be at least as long.
        int size            = RES_SETTINGS_ICONS.length;
        for (int i = 0; i < size; i++) {
            SettingObject mObj  = new SettingObject(RES_SETTINGS_IDS[i], getString(RES_SETTINGS_TEXT_VIEW[i]), RES_SETTINGS_ICONS[i]);
            // The setting with id 36 takes its icon from the current online state;
            // updateNetworkState later swaps the same icon when connectivity changes.
            if (RES_SETTINGS_IDS[i] == 36) {
                mObj.setResIcon(ApplicationUtils.isOnline(mContext) ? R.drawable.ic_connection : R.drawable.ic_connection_error);
            }
            mListSettingObjects.add(mObj);
            // Each object goes into mListSettingObjects, whose presence tells destroySyrevioData
            // to clear the row, and into the visible adapter.
            mSettingAdapter.add(mObj);
        }
    }

    /**
     * get song of Singer
     */
    public void showSongOfSinger(final SingerObject object) {
        // Moves the grid to row 0 after 50 ms, where the singer's songs will land once loaded.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRowFragment.setSelectedPosition(0, true);
            }
        }, 50);
        // Logs the singer pick with the activity's current play song, then shows the progress
        // dialog unless isPrepaireOnlineVideo is true; onExcute dismisses it on the UI thread.
        mContext.mAnylisticMng.logSingerEvent(object, mContext.mTotalDataMng.getPlaySong());
        if (!mContext.isPrepaireOnlineVideo()) {
            mContext.showIndicatorProgressDialog(R.string.info_searching_song);
        }

        // The lookup may call the network, so it runs on the lightweight background executor;
        // onExcute posts its result back to the UI thread itself.
        DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                onExcute(object);
            }
        });
    }

    public void showSongOfGenre(final GenreObject object) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRowFragment.setSelectedPosition(0, true);
            }
        }, 50);
        // The progress dialog is shown only when online; onExcute calls dismissProgressDialog on
        // the UI thread in either case.
        if (ApplicationUtils.isOnline(mContext)) {
            mContext.showIndicatorProgressDialog(R.string.info_searching_song);
        }

        DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                onExcute(object);
            }
        });
    }

    /**
     * Compares row 0's current list with the suggest list through ArrayList.equals, element by
     * element, so a distinct list with equal contents also counts; null on either side gives
     * false.
     */
    private boolean isSuggestData() {
        ArrayList<SyrevioDataObject> mListSuggest     = mContext.mTotalDataMng.getListSuggestSongs();
        return (mListSongObjects != null) && (mListSuggest != null) && mListSongObjects.equals(mListSuggest);
    }

    /**
     * setup song of singer or genre
     * @param mListSongsOfSinger
     */
    private void setUpSongInfo(ArrayList<SyrevioDataObject> mListSongsOfSinger, boolean isClear, boolean isBtnBack) {
        // A null or empty result leaves row 0, the song list and the result adapter unchanged, so
        // a failed singer or genre lookup leaves the screen as it was apart from the dismissed
        // dialog.
        if (mListSongsOfSinger != null && mListSongsOfSinger.size() > 0) {
            ArrayObjectAdapter mTempAdapter     = null;
            ListRow mTempRowSong                = null;
            // Not a back press: wraps the results in a new adapter and row, reusing
            // mSongPresenter, and replaces row 0 with it.
            if (!isBtnBack) {
                mTempAdapter                    = new ArrayObjectAdapter(mSongPresenter);
                mTempRowSong                    = new ListRow(mTempAdapter);
                for (SyrevioDataObject object: mListSongsOfSinger) {
                    mTempAdapter.add(object);
                }

                mRowsAdapter.replace(0, mTempRowSong);
            } else if (mSongRow != null) {
                mRowsAdapter.replace(0, mSongRow);
            }

            // clear() empties the list object itself, so callers pass isClear false when the
            // current list equals the suggest list, keeping its contents.
            if ((mListSongObjects != null) && isClear) {
                mListSongObjects.clear();
                mListSongObjects    = null;
            }
            // mListSongObjects now tracks row 0; after a back press it holds the suggest list, so
            // isSuggestData turns true and the next back key is not consumed.
            mListSongObjects = mListSongsOfSinger;

            // Empties the previous result adapter before dropping it, then installs the new
            // adapter and row, which are null on the back path.
            if (mSingerSongAdapter != null) {
                mSingerSongAdapter.clear();
                mSingerSongAdapter = null;
            }
            mSingerSongRow  = null;

            mSingerSongAdapter  = mTempAdapter;
            mSingerSongRow      = mTempRowSong;
            // Repaints the card buttons from mCurrentPosSelect, then selects row 0 after 50 ms.
            invalidateFocus();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRowFragment.setSelectedPosition(0, true);
                }
            }, 50);
        }
    }

    /**
     * Prepends the song to the suggest adapter mSongAdapter even while row 0 shows a singer or
     * genre result, then refreshes position 0; exceptions are printed and swallowed.
     */
    public void addSongObjectToSuggest(SongObject object) {
        try {
            if (object != null  && mSongAdapter != null) {
                mSongAdapter.add(0, object);
                mSongAdapter.notifyArrayItemRangeChanged(0 ,1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setup total info for home
     */
    public void setUpTotalInfo(ArrayList<SyrevioDataObject> mTotalSongs, ArrayList<SyrevioDataObject> mTotalSingers,
                               ArrayList<GenreObject> mTotalGenres, boolean isDestroy, int isRefresh) {
        // Clears the song and singer adapters first; apps, genres and settings are cleared only
        // when isDestroy is true.
        destroySyrevioData(isDestroy);
        // Rebuilds only when both songs and singers are non-empty; genres may be null or empty,
        // which, when isDestroy is true, removes the genre row below.
        if ((mTotalSingers != null) && (mTotalSingers.size() > 0) && (mTotalSongs != null) && (mTotalSongs.size() > 0)) {
            this.mListSongObjects       = mTotalSongs;
            this.mListSingeObjects      = mTotalSingers;
            this.mListGenreObjects      = mTotalGenres;

            for (SyrevioDataObject object: mTotalSongs) {
                mSongAdapter.add(object);
            }

            for (SyrevioDataObject object: mTotalSingers) {
                mSingerAdapter.add(object);
            }

            // Refreshes every row after the bulk adds.
            mRowsAdapter.notifyArrayItemRangeChanged(0, mRowsAdapter.size());

            // Apps and genres are reloaded only on a full rebuild; otherwise those rows keep their
            // items, since destroySyrevioData left them alone too.
            if (isDestroy) {
                mListAppObjects         = mContext.mTotalDataMng.getListAppObjects();
                if ((mListAppObjects != null) && (mListAppObjects.size() > 0)) {
                    for (AppObject object: mListAppObjects) {
                        mAppAdapter.add(object);
                    }
                }
                // remove Youtube App
                mContext.mTotalDataMng.removeAppObject(mContext, "com.google.android.youtube.tv");

                if ((mListGenreObjects != null) && (mListGenreObjects.size() > 0)) {
                    // indexOf returns -1 when the row is absent; re-adding appends it, so a
                    // restored genre row comes after the app and setting rows instead of at index
                    // 2.
                    if (mRowsAdapter.indexOf(mRowGenre) == -1) {
                        mRowsAdapter.add(mRowGenre);
                        mRowsAdapter.notifyArrayItemRangeChanged(0, mRowsAdapter.size());
                    }
                    for (GenreObject object: mListGenreObjects) {
                        mGenreAdapter.add(object);
                    }
                } else {
                    // With no genres the whole genre row is removed, shifting the app and setting
                    // rows up by one.
                    if (mRowsAdapter.indexOf(mRowGenre) != -1) {
                        mRowsAdapter.remove(mRowGenre);
                        mRowsAdapter.notifyArrayItemRangeChanged(0, mRowsAdapter.size());
                    }
                }
            }
            setUpRowSetting();
        } else if (isRefresh >= 1) {
            setUpRowSetting();
            if (mSongAdapter == null || mSongAdapter.size() == 0) {
                mRowsAdapter.notifyArrayItemRangeChanged(0, mRowsAdapter.size());
                // With an empty song row, selection moves to the setting row, found by indexOf so
                // it stays correct after the genre row moves.
                mRowFragment.setSelectedPosition(mRowsAdapter.indexOf(mRowSetting));
            }
        }
    }

    /**
     * destroy and clear all data
     */
    private void destroySyrevioData(boolean isDestroy) {

        // Each adapter is cleared only once a list for it has been set; the song row's header item
        // is reset at the same time.
        if (mListSongObjects != null) {
            if (mSongAdapter != null) {
                mSongAdapter.clear();
            }
            mSongRow.setHeaderItem(null);
        }

        if (mListSingeObjects != null) {
            if (mSingerAdapter != null) {
                mSingerAdapter.clear();
            }
        }

        // With isDestroy the app, genre and setting rows are emptied too; only the setting list is
        // also nulled, so setUpRowSetting rebuilds it from scratch.
        if (isDestroy) {
            if (mListAppObjects != null) {
                if (mAppAdapter != null) {
                    mAppAdapter.clear();
                }
            }

            if (mListGenreObjects != null) {
                if (mGenreAdapter != null) {
                    mGenreAdapter.clear();
                }
            }

            if (mListSettingObjects != null) {
                if (mSettingAdapter != null) {
                    mSettingAdapter.clear();
                }
                mListSettingObjects.clear();
                mListSettingObjects     = null;
            }
        }

        // refreshTab is called on both presenters whether or not anything was cleared.
        if (mSongPresenter != null) {
            mSongPresenter.refreshTab();
        }

        if (mSingerPresenter != null) {
            mSingerPresenter.refreshTab();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pending posts are removed first so no clock, selection or suggest runnable runs against
        // the fields nulled below.
        mHandler.removeCallbacksAndMessages(null);
        mTimerHandler.removeCallbacksAndMessages(null);
        mSuggestHandler.removeCallbacksAndMessages(null);

        mRectData                       = null;
        mPosDatas                       = null;
        // destroySyrevioData(true) empties the row adapters it tracks; the result adapter is
        // cleared separately because that method does not touch it.
        destroySyrevioData(true);

        if (mSingerSongAdapter != null) {
            mSingerSongAdapter.clear();
            mSingerSongAdapter          = null;
        }

        mSongAdapter                    = null;
        mSingerAdapter                  = null;
    }

    /**
     * move focus to or away from the search header
     * @param isFocus
     */
    public void focusSearchHeader(boolean isFocus) {
        // Leaving the header reselects row 0 and unfocuses the voice button; entering it closes
        // any open card first and focuses the voice button.
        this.isFocusHeader              = isFocus;
        if (!isFocus) {
            mRowFragment.setSelectedPosition(0, true);
            DBFragmentActivity.focusView(mBtnVoice, false);
        } else {    // move focus to search Header
            resetFocusSelect();
            DBFragmentActivity.focusView(mBtnVoice, true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Up from row 0, with focus not already on the header and no card open, moves focus to
            // the voice button and consumes the key.
            if (DBKeyboardView.isUpKey(keyCode)) {         // up
                if (!isFocusHeader &&
                        (mVerticalGridView.getSelectedPosition() == 0) &&
                        (mLayoutSelect.getVisibility() != View.VISIBLE)) {
                    focusSearchHeader(true);
                    mContext.autoHideHomeWhenFree(false);
                    return true;
                }
                // Otherwise the header state is rechecked and the key moves the card highlight up;
                // with no card open focusSelectLayout returns false, so the key is reported as not
                // consumed.
                checkShowTitle();
                return focusSelectLayout(8);
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Whenever the current list does not equal the suggest list, back calls
                // setUpSongInfo with the suggest songs and returns true, restoring mSongRow at row
                // 0 when that list is non-empty; otherwise back is not consumed here.
                if (!isSuggestData()) {
                    mContext.autoHideHomeWhenFree(false);
                    setUpSongInfo(mContext.mTotalDataMng.getListSuggestSongs(), true, true);
                    return true;
                }
            } else if (DBKeyboardView.isDownKey(keyCode)) {        // down
                // Down from the header returns focus to row 0; otherwise it mirrors up, moving the
                // card highlight the other way.
                if (isFocusHeader) {
                    focusSearchHeader(false);
                    mContext.autoHideHomeWhenFree(false);
                    return true;
                }
                checkShowTitle();
                return focusSelectLayout(9);
            } else if (DBKeyboardView.isEnterKey(keyCode) && (mLayoutSelect.getVisibility() == View.VISIBLE)) {
                int size        = mListSelected.size();
                for (int i = 0; i < size; i++) {
                    if (mListSelected.get(i).isSelected()) {
                        onClick(mListSelected.get(i));
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // kEYCODE: 8 moves the selection up, anything else moves it down
    private boolean focusSelectLayout(int kEYCODE) {
        if (mLayoutSelect.getVisibility() == View.VISIBLE) {
            // Example with only the favorite button visible at index 2: up gives 1, hidden, so the
            // call recurses; 0 is hidden too; -1 clamps to 0 and closes the card. The recursion's
            // result is not used, so the outer call still returns true.
            mCurrentPosSelect   = kEYCODE == 8 ? mCurrentPosSelect - 1 : mCurrentPosSelect + 1;
            if (mCurrentPosSelect < 0) {
                mCurrentPosSelect = 0;
                resetFocusSelect();
            } else if (mCurrentPosSelect >= mListSelected.size()) {
                mCurrentPosSelect = mListSelected.size() - 1;
                resetFocusSelect();
            } else {
                // Hidden buttons are skipped by repeating the step in the same direction; the
                // clamps above end the recursion.
                if (mListSelected.get(mCurrentPosSelect).getVisibility() != View.VISIBLE) {
                    focusSelectLayout(kEYCODE);
                    return true;
                }
                invalidateFocus();
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Repaints the buttons with the index as it was, then resets the index and focused song, hides
     * the card and clears the click mark on every row-0 song; nothing happens when the card is
     * already hidden.
     */
    public void resetFocusSelect() {
        if (mLayoutSelect.getVisibility() == View.VISIBLE) {
            invalidateFocus();
            mCurrentPosSelect       = 0;
            mCurrentFocus           = null;
            mLayoutSelect.setVisibility(View.INVISIBLE);
            updateAllInRowAdapter(null);
        }
    }

    @Override
    public void invalidateFocus() {
        int size            = mListSelected.size();
        for (int i = 0; i < size; i++) {
            // Only the button at mCurrentPosSelect is marked selected; an index outside 0 to 2
            // leaves none selected.
            boolean selected    = (i == mCurrentPosSelect);
            mListSelected.get(i).setSelected(selected);
            mListSelected.get(i).invalidate();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case    R.id.btn_voice:
                mContext.goToSearch();
                break;

            case    R.id.btn_add_favorite:
                if (mCurrentFocus != null) {
                    if (mCurrentFocus.isOnline()) {
                        // For online songs the favorite button doubles as the select, download or
                        // insert button, and its current label, set by updateInfoInLayoutSelect,
                        // picks the action; a label matching none of these falls through to the
                        // favorite toggle.
                        String mData        = mBtnAddToFavorite.getText().toString();
                        // Labels are compared case-insensitively because they were stored
                        // upper-cased.
                        if (mData.equalsIgnoreCase(getString(R.string.title_select))) {
                            // Select starts the activity's timed selection; the card stays open
                            // until its callback refreshes the song's row-0 item and closes it.
                            mContext.startCheckTimeOutWhenSelectSong(mCurrentFocus, new IDBCallback() {
                                @Override
                                public void onAction() {
                                    if (mCurrentFocus != null) {
                                        updateCurrentSongInRowAdapterWithCheck(mCurrentFocus.getId());
                                    } else {
                                        Log.e("kdev", "mCurrentFocus == null");
                                    }
                                    resetFocusSelect();
                                    DBLog.e(TAG, "updateCurrentSongInRowAdapterWithCheck : true");
                                }
                            });
                            return;
                        } else if (mData.equalsIgnoreCase(getString(R.string.title_download))) {
                            mContext.addDownloadSong(mCurrentFocus.getId());
                            resetFocusSelect();
                            return;
                        } else if (mData.equalsIgnoreCase(getString(R.string.title_insert))) {
                            insertSong(mCurrentFocus);
                            return;
                        }
                    }

                    // Offline songs and unmatched labels toggle the favorite state: removal
                    // relabels the button as add, a successful add of a cloned song relabels it as
                    // remove, and the add callback shows the limit message formatted with 100. The
                    // card closes either way.
                    if (mContext.mTotalDataMng.isSongObjectInFavorite(mCurrentFocus)) {
                        if (mContext.mTotalDataMng.removeSongToFavorite(mContext, mCurrentFocus)) {
                            mBtnAddToFavorite.setText(getString(R.string.title_add_favorite).toUpperCase(Locale.US));
                        }
                    } else {
                        if (mContext.mTotalDataMng.addSongToFavorite(mContext, mCurrentFocus.cloneSong(), new IDBCallback() {
                            @Override
                            public void onAction() {
                                mContext.showToast(String.format(getString(R.string.format_favorite_limit),
                                        String.valueOf(100)));
                            }
                        })) {
                            mBtnAddToFavorite.setText(getString(R.string.title_remove_favorite).toUpperCase(Locale.US));
                        }
                    }
                    resetFocusSelect();
                }
                break;

            case    R.id.btn_insert:
                if (mCurrentFocus != null) {
                    // Insert acts as download only for an online song whose button reads download;
                    // otherwise the song goes to insertSong, which closes the card itself.
                    if ((mCurrentFocus.isOnline()) &&
                            (mBtnInsert.getText().toString().equalsIgnoreCase(getString(R.string.title_download)))) {
                        mContext.addDownloadSong(mCurrentFocus.getId());
                        resetFocusSelect();
                        return;
                    }
                    insertSong(mCurrentFocus);
                }
                break;
        }
    }

    /**
     * update network state in home setting row when connect or disconnect
     * @param isConnect
     */
    public void updateNetworkState(boolean isConnect) {
        // Scans the setting row for the item with id 36, swaps its icon for the given state and
        // refreshes that single item; it stops at the first match and does nothing if the row is
        // empty or has no such item.
        if (mSettingAdapter != null) {
            int size            = mSettingAdapter.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    SettingObject mObject   = (SettingObject) mSettingAdapter.get(i);
                    if (mObject.getId() == 36) {
                        mObject.setResIcon(isConnect ? R.drawable.ic_connection : R.drawable.ic_connection_error);
                        mSettingAdapter.notifyArrayItemRangeChanged(i, 1);
                        return;
                    }
                }
            }
        }
    }

    /**
     * update connect state and status
     */
    public void updateConnectState(final boolean isConnect) {
        // Posts to the UI thread, so it may be called from any thread; true shows the connection
        // badge, false hides it.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isConnect) {
                    mImgConnectStatus.setVisibility(View.GONE);
                } else {
                    mImgConnectStatus.setVisibility(View.VISIBLE);
                    mImgConnectStatus.setImageResource(R.drawable.ic_box_connect);
                }
            }
        });
    }

    private void showLayoutSelect(final SongObject object, Presenter.ViewHolder itemViewHolder) {
        // An online song already downloading with selection type 55 or 56 gets no card; the click
        // is ignored.
        boolean isDownloading                   = mContext.mTotalDataMng.isInListDownload(object.getId());
        int mCurrentType                        = mContext.mTotalDataMng.getTypeSelected(object);
        if ((object.isOnline()) && (isDownloading) &&
                ((mCurrentType == 55) || (mCurrentType == 56))) {
            return;
        }
        mCurrentFocus                           = object;
        // Type 0 for an offline song skips the card and starts the timed selection directly,
        // refreshing the song's item when its callback fires.
        if ((mCurrentType == 0) && (!object.isOnline())) {
            mContext.startCheckTimeOutWhenSelectSong(object, new IDBCallback() {
                @Override
                public void onAction() {
                    if (mCurrentFocus != null) {
                        updateCurrentSongInRowAdapterWithCheck(mCurrentFocus.getId());
                    } else {
                        Log.e("kdev", "mCurrentFocus == null");
                    }
                }
            });
        } else {
            DBLog.e(TAG, TAG + "isActive: " + object.isActive());
            // A click on a song while the card is open acts like enter: it clicks the highlighted
            // visible button, or does nothing if none qualifies. mCurrentFocus has already been
            // replaced by the newly clicked song at this point.
            if (mLayoutSelect.getVisibility() == View.VISIBLE) {
                int size                        = mListSelected.size();
                for (int i = 0; i < size; i++) {
                    if ((mListSelected.get(i).isSelected()) && (mListSelected.get(i).getVisibility() == View.VISIBLE)) {
                        onClick(mListSelected.get(i));
                        return;
                    }
                }
                return;
            }

            // The holder is cast to SongPresenter.SongHolder, so this path expects a song card;
            // the action card is only shown when that holder has an image view.
            ImageView mImageView                = ((SongPresenter.SongHolder) itemViewHolder).mImgSong;
            if (mImageView != null) {
                // Reads the clicked card's screen position and visible rectangle into the reusable
                // buffers, then marks the row and configures the buttons before positioning.
                itemViewHolder.view.getLocationOnScreen(mPosDatas);
                itemViewHolder.view.getLocalVisibleRect(mRectData);
                updateAllInRowAdapter(mCurrentFocus);
                updateInfoInLayoutSelect(mCurrentFocus, mCurrentType, isDownloading);

                // Centres the card horizontally over the visible part of the song card in integer
                // arithmetic: screen x 400, visible width 200 and card width 300 give 400 + 100 -
                // 150 = 350.
                float x                         = mPosDatas[0] + mRectData.width() / 2 - mLayoutSelect.getWidth() / 2;
                float y;
                // The default centres the card on the image and lifts it 5 px; types 55 and 56
                // subtract a sixth of height_select instead of half, placing it lower. With y 300,
                // image 200 and height_select 180: default 305, type 56 gives 370, type 55 gives
                // 365.
                if (mCurrentType == 56) {
                    y                           = mPosDatas[1] + mImageView.getHeight() / 2 - getResources().getDimensionPixelOffset(R.dimen.height_select) / 6;
                } else if (mCurrentType == 55) {
                    y                           = mPosDatas[1] + mImageView.getHeight() / 2 - getResources().getDimensionPixelOffset(R.dimen.height_select) / 6 - 5;
                } else {
                    y                           = mPosDatas[1] + mImageView.getHeight() / 2 - getResources().getDimensionPixelOffset(R.dimen.height_select) / 2 - 5;
                }
                mLayoutSelect.setX(x);
                mLayoutSelect.setY(y);

                mLayoutSelect.setVisibility(View.VISIBLE);
                invalidateFocus();
            }
        }
    }

    private void updateInfoInLayoutSelect(SongObject object, int type, boolean isDownloading) {
        // isCondition1 is true for an online song not currently downloading; with the selection
        // type it decides which buttons show, their labels and the starting highlight.
        boolean isCondition1            = (object.isOnline()) && (!isDownloading);

        final String mData;
        int mVisibilityAddToFavorite    = View.VISIBLE;
        if (object != null) {
            // Type 56 shows only the favorite button, highlighted at index 2; every other type
            // hides delete.
            if (type == 56) {
                mBtnInsert.setVisibility(View.GONE);
                mBtnDelete.setVisibility(View.GONE);
                mCurrentPosSelect       = 2;
            } else {
                mBtnDelete.setVisibility(View.GONE);
                // Insert is hidden for type 55, and for type 0 unless the song is online and not
                // downloading; otherwise it shows, labelled download for an online non-downloading
                // song and insert for the rest, and starts highlighted.
                if ((type == 55) || ((!isCondition1) && (type == 0))) {
                    mBtnInsert.setVisibility(View.GONE);
                    mCurrentPosSelect   = 2;
                } else {
                    mBtnInsert.setVisibility(View.VISIBLE);
                    if (!isCondition1) {
                        mBtnInsert.setText(getString(R.string.title_insert).toUpperCase(Locale.US));
                    } else {
                        mBtnInsert.setText(getString(R.string.title_download).toUpperCase(Locale.US));
                    }
                    mCurrentPosSelect   = 0;
                }
            }

            // for add and remove favorite
            boolean isFavorite          = mContext.mTotalDataMng.isSongObjectInFavorite(object);
            // Online songs get an action label: when not downloading, download for types 55 and
            // 56, select for 0, insert for 54; while downloading only type 0 gets select. Offline
            // songs get add or remove favorite by current state.
            if (object.isOnline()) {
                if (isCondition1) {
                    if ((type == 55) || (type == 56)) {
                        mData           = getString(R.string.title_download);
                    } else if (type == 0) {
                        mData           = getString(R.string.title_select);
                    } else if (type == 54) {
                        mData           = getString(R.string.title_insert);
                    } else {
                        mData           = null;
                    }
                } else {
                    mData               = type == 0 ? getString(R.string.title_select) : null;
                }
            } else {
                mData                   = getString(isFavorite ? R.string.title_remove_favorite : R.string.title_add_favorite);
            }


            DBLog.d(TAG, "===============>mData=" + mData);
            // A null or empty label hides the button; ids ending in _U also hide it even with a
            // label.
            if (!StringUtils.isEmptyString(mData)) {
                mBtnAddToFavorite.setText(mData.toUpperCase(Locale.US));
                if (object.getId().endsWith("_U")) {
                    mVisibilityAddToFavorite        = View.GONE;
                }
                mBtnAddToFavorite.setVisibility(mVisibilityAddToFavorite);
            } else {
                mBtnAddToFavorite.setVisibility(View.GONE);
            }
        }
    }

    private void updateAllInRowAdapter(SongObject object) {
        try {
            if (mRowsAdapter.size() > 0) {
                // Works on whatever row sits at index 0, suggest or singer or genre result,
                // casting each item to SongObject; any exception is printed and swallowed.
                ListRow mRow                = (ListRow) mRowsAdapter.get(0);
                ArrayObjectAdapter mAdapter = (ArrayObjectAdapter) mRow.getAdapter();
                if (mAdapter != null) {
                    int size                = mAdapter.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            SongObject songObject    = (SongObject) mAdapter.get(i);
                            // Flags the song whose id matches case-insensitively as clicked and
                            // clears the flag on all others; null clears every flag. The whole row
                            // is then refreshed.
                            if ((object != null) && (songObject.getId().equalsIgnoreCase(object.getId()))) {
                                songObject.setIsClick(true);
                            } else {
                                songObject.setIsClick(false);
                            }
                        }
                        mAdapter.notifyArrayItemRangeChanged(0 , mAdapter.size());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes only the first row-0 item whose id matches case-insensitively; no match or an
     * empty row does nothing.
     */
    private void updateCurrentSongInRowAdapterWithCheck(String songId) {
        if (mRowsAdapter.size() > 0) {
            ListRow mRow                = (ListRow) mRowsAdapter.get(0);
            ArrayObjectAdapter mAdapter = (ArrayObjectAdapter) mRow.getAdapter();
            if (mAdapter != null && mAdapter.size() > 0) {
                int size                = mAdapter.size();
                for (int i = 0; i < size; i++) {
                    SongObject songObject    = (SongObject) mAdapter.get(i);
                    if ((songObject.getId().equalsIgnoreCase(songId))) {
                        mAdapter.notifyArrayItemRangeChanged(i , 1);
                        return;
                    }
                }
            }
        }
    }

    public void callBackForFragmentHome(SongObject mObject, int mActionCode, int action) {
        // Action codes 3, 4, 28 and 29 refresh just the affected song in row 0, closing the card
        // as well when action is 55; any other code refreshes both song lists through notifyData.
        if ((mActionCode == 4) ||
                (mActionCode == 3) ||
                (mActionCode == 28) ||
                (mActionCode == 29)) {
            updateCurrentSongInRowAdapterWithCheck(mObject.getId());
            if (action == 55) {
                resetFocusSelect();
            }
        } else {
            notifyData();
        }
    }

    private void insertSong(SongObject mObject) {
        int mCurrentType        = mContext.mTotalDataMng.getTypeSelected(mObject);
        // For types 55 and 56 insert only closes the card; other types add the song to playing,
        // and the activity's callback closes the card.
        if (mCurrentType == 56 || mCurrentType == 55) {
            resetFocusSelect();
        } else {
            mContext.addToPlaying(mObject, true, false, new IDBCallback() {
                @Override
                public void onAction() {
                    resetFocusSelect();
                }
            }, true);
        }
    }

    public void notifyData() {
        // Refreshes the suggest adapter and the result adapter when non-empty, then closes the
        // card.
        if (mSongAdapter != null && mSongAdapter.size() > 0) {
            mSongAdapter.notifyArrayItemRangeChanged(0, mSongAdapter.size());
        }
        if (mSingerSongAdapter != null && mSingerSongAdapter.size() > 0) {
            mSingerSongAdapter.notifyArrayItemRangeChanged(0, mSingerSongAdapter.size());
        }
        resetFocusSelect();
    }

    public void notifyAllDataWhenUpdate(String key, int value, int action) {
        // Actions 81 and 84 update only the adapter of the row currently at index 0; 82 and 83
        // update both the suggest adapter and the result adapter. The activity does the per-item
        // update, and the card is closed for any action.
        if (action == 81 || (action == 84)) {
            if (mRowsAdapter != null && mRowsAdapter.size() > 0) {
                ObjectAdapter mAdapter      = ((ListRow) mRowsAdapter.get(0)).getAdapter();
                if (mAdapter != null && mAdapter.size() > 0) {
                    mContext.notifyDataOfAdapterWhenUpdate(key, value, action, (ArrayObjectAdapter) mAdapter);
                }
            }
        } else if ((action == 82) || (action == 83)) {
            if (mSongAdapter != null && mSongAdapter.size() > 0) {
                mContext.notifyDataOfAdapterWhenUpdate(key, value, action, mSongAdapter);
            }
            if (mSingerSongAdapter != null && mSingerSongAdapter.size() > 0) {
                mContext.notifyDataOfAdapterWhenUpdate(key, value, action, mSingerSongAdapter);
            }
        }
        resetFocusSelect();
    }

    private boolean isContainsData() {
        // True when either song adapter has items; it gates the header scenes in
        // createTransitions.
        return (mSongAdapter != null && mSongAdapter.size() > 0) ||
                (mSingerSongAdapter != null && mSingerSongAdapter.size() > 0);
    }

    /**
     * Get list data for home
     */
    public void onExcute(Object mObject) {
        ArrayList<SyrevioDataObject> mListFinals       = null;
        // Runs on a background thread. A singer's songs come from the network when online and
        // isGoodNetwork is set, falling back to the local store on a null or empty answer;
        // offline, only the local store is used.
        if (mObject != null) {
            if (mObject instanceof SingerObject) {
                SingerObject object             = (SingerObject) mObject;
                try {
                    if (ApplicationUtils.isOnline(mContext) && mContext.isGoodNetwork) {
                        mListFinals             = SyrevioNetUtils.getListSongOfSingers(mContext, object.getId(), 150);
                        if ((mListFinals == null) || (mListFinals.size() == 0)) {
                            mListFinals         = mContext.mCouchBaseMng.getSongOfSingers(object.getId());
                        }
                    } else {
                        mListFinals             = mContext.mCouchBaseMng.getSongOfSingers(object.getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (mObject instanceof GenreObject) {
                GenreObject object              = (GenreObject) mObject;
                try {
                    // Genre songs always come from the local store, whatever the connection.
                    mListFinals                 = mContext.mCouchBaseMng.getDatasOfGenres(-1,
                            String.valueOf(object.getId()), 150);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        final ArrayList<SyrevioDataObject> mListFinalDatas    = mListFinals;
        // Back on the UI thread the dialog is dismissed and the result replaces row 0; the old
        // list is cleared only if it does not equal the suggest list.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mContext.dismissProgressDialog();
                boolean isSuggest           = isSuggestData();
                setUpSongInfo(mListFinalDatas, !isSuggest, false);
                mContext.autoHideHomeWhenFree(false);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops the suggest loop; startSuggest must be called again to resume it.
        mSuggestHandler.removeCallbacksAndMessages(null);
    }

    public void startSuggest(boolean isFastMode) {
        // Any pending check, including one checkSuggestAgain posted, is removed first, so only one
        // loop runs.
        mSuggestHandler.removeCallbacksAndMessages(null);
        mSuggestHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkSuggestAgain();
            }
        }, (isFastMode ? 5 : 50) * 60 * 1000); // delay 5 minutes or 50 minutes
    }

    /**
     * get suggest every 5 minutes until the first online suggest, then every 50 minutes
     */
    private boolean isFirstTimeSugggestOnline                           = true;
    private void checkSuggestAgain() {
        // Fetches only when the activity is not playing, or plays nothing online while this
        // fragment is not visible; the reschedule below happens either way.
        if ((!mContext.isPlayingState()) || ((!mContext.isPlayingOnline()) && (!isDBVisibleFragment()))) {
            DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                public ArrayList<GenreObject> mListGenre;
                public SuggestObject mSuggestObject;
                @Override
                public void run() {
                    // Both fetches run on the background executor, then the result is applied on
                    // the UI thread.
                    mSuggestObject              = mContext.startSuggestAgain(true, false);
                    mListGenre                  = SyrevioNetUtils.getListGenreObject();

                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null suggest object, or mSongAdapter nulled by onDestroy, skips
                            // the update and keeps the shorter interval.
                            if (mSuggestObject != null && mSongAdapter != null) {
                                isFirstTimeSugggestOnline       = false;
                                ArrayList<SyrevioDataObject> mListSongObjects     = mSuggestObject.getListSongObjects();
                                ArrayList<SyrevioDataObject> mListSingerObjects   = mSuggestObject.getListSingerObjects();

                                // A null or empty genre list from the network falls back to the
                                // stored suggest genres.
                                if (mListGenre == null) {
                                    mListGenre                      = mContext.mTotalDataMng.getListSuggestGenreObjects();
                                } else if (mListGenre.size() <= 0) {
                                    mListGenre                      = mContext.mTotalDataMng.getListSuggestGenreObjects();
                                }
                                // Applies a full rebuild with isDestroy true and isRefresh 2, so
                                // an incomplete result still rebuilds the setting row.
                                setUpTotalInfo(mListSongObjects, mListSingerObjects, mListGenre, true, 2);

                                // The stored suggest lists are replaced only when both songs and
                                // singers are non-empty, the same condition setUpTotalInfo checks.
                                if ((mListSingerObjects != null) && (mListSingerObjects.size() > 0) &&
                                        (mListSongObjects != null) && (mListSongObjects.size() > 0)) {
                                    mContext.mTotalDataMng.setListSuggestSongs(mListSongObjects);
                                    mContext.mTotalDataMng.setListSuggestSingers(mListSingerObjects);
                                }
                            }
                        }
                    });
                }
            });
        }

        // The next check is posted now, before the background fetch finishes, so the interval
        // right after the first online success is still 300000 ms and later ones are 3000000 ms.
        mSuggestHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkSuggestAgain();
            }
        }, (isFirstTimeSugggestOnline ? 300000L : 3000000L)); // delay 5 minutes or 50 minutes
    }

    /**
     * Shows the suggest songs again without clearing the current list: row 0 is mSongRow again,
     * the row that checkSuggestAgain refreshes.
     */
    public void onCheckWhenPlayingDone() {
        setUpSongInfo(mContext.mTotalDataMng.getListSuggestSongs(), false, true);
    }
}
