/*
 * Drives a TV-style delete screen where the user types or speaks a query, sees the results as one
 * Leanback row, and marks songs in the activity's shared selection list before the delete button
 * passes the count to the activity for confirmation. Each text change posts a short delayed
 * search, which runs onExecute on a background executor. onExecute picks the query source, updates
 * paging state, then posts setUpInfo or setUpInfoOfSingerObject to the UI thread, and both of
 * those replace index 0 of mRowsAdapter. Clicking a singer swaps row 0 for that singer's songs,
 * and back restores the saved search row. D-pad focus is tracked by hand: mCurrentLayout (0 for
 * the header, 1 for results), mCurrentPosButton over mListButtons, and mCurrentPosSelect over the
 * two buttons of a floating select card.
 */
package com.syvitro.playxone.fragment;

import android.app.FragmentTransaction;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.DeleteActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.dataMng.TotalDataManager;
import com.syvitro.playxone.dbleanback.DBRowFragments;
import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.object.SyrevioDataObject;
import com.syvitro.playxone.object.SingerObject;
import com.syvitro.playxone.object.SongObject;
import com.syvitro.playxone.presenter.DeletePresenter;
import com.syvitro.playxone.presenter.SongInPlaylistPresenter;
import com.syvitro.playxone.webservice.SyrevioNetUtils;
import com.syvitro.theme.abtractclass.fragment.DBFragment;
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

public class FragmentDeleteHome extends DBFragment implements ISyrevioConstants, View.OnClickListener {
    private static final String TAG = FragmentDeleteHome.class.getSimpleName();
    /**
     * Header controls in left-to-right order; mCurrentPosButton indexes this list, so the order in
     * which findView adds them decides what the left and right keys move through.
     */
    private ArrayList<View> mListButtons = new ArrayList<>();
    /**
     * The two select-card buttons, delete-choose at index 0 and cancel at index 1;
     * mCurrentPosSelect indexes this list and updateInfoInLayoutSelect relies on that order.
     */
    private ArrayList<Button> mListSelected = new ArrayList<>();
    /**
     * Index into mListButtons of the header control drawn as focused; 2 is the voice button given
     * the order set up in findView.
     */
    private int mCurrentPosButton = 2;
    /**
     * 0 while a header control is active, 1 while the results row is; the up and down keys clamp
     * it to that range and resetFocusAll sets it to 1 after its delay.
     */
    private int mCurrentLayout = 0;
    /**
     * Reused buffers that showLayoutSelect fills with the clicked item's screen position and
     * visible rect to place the select card.
     */
    private int[] mPosDatas = new int[2];
    private Rect mRectData = new Rect();

    private SyrevioKaraEditText mEtSearch;
    private DBKaraKeyboardView mKeyboardView;
    private DBAnimVoiceView mAnimVoice;
    private RelativeLayout mLayoutHeader;
    private RelativeLayout mLayoutSearch;
    private ImageView mImgTouchSearch;
    private TextView mTvDeleteGuide;
    private Button mBtnSelectAll;
    private Button mBtnDelete;
    private ImageView mBtnVoice;

    /**
     * Separate handlers let each kind of delayed work be cancelled on its own: typing debounce and
     * load-more requests, the focus hand-off in resetFocusAll, footer add and remove, and the
     * voice animation loop.
     */
    private Handler mInputHandler = new Handler();
    private Handler mResetHandler = new Handler();
    private Handler mFooterHandler = new Handler();
    private Handler mHandler = new Handler();
    //----------layout select-----------------------
    private DBCardView mLayoutSelect;
    private Button mBtnDeleteChoose;
    private Button mBtnCancel;
    /**
     * Index into mListSelected of the highlighted select-card button.
     */
    private int mCurrentPosSelect;

    private DeleteActivity mContext;
    private DBRowFragments mRowsFragment;
    private ListRowPresenter mListRowsPresenter;
    private ArrayObjectAdapter mRowsAdapter;
    /**
     * Mode read from the "t" argument; 69 starts the screen in the voice status, and any other
     * value starts with an empty hint.
     */
    private int mTypeShow;
    /**
     * Items currently behind row 0, either search results or a singer's songs; destroyAllData
     * clears and drops them.
     */
    private ArrayList<? extends SyrevioDataObject> mListSearchObjects;
    /**
     * Query of the latest search. It is volatile because onExecute writes it on a background
     * thread. Load-more requests capture it, so a page that arrives for an older query can be
     * recognised by reference.
     */
    private volatile FragmentKaraokeSearch.SearchObject mCurrentSearchDatas;
    /**
     * Singer whose songs are shown; getCurrentSinger reports it only while isLoadingSinger is
     * true.
     */
    private SingerObject mCurrentSinger;
    /**
     * Song the last click or the select card acts on; resetFocusSelect clears it when the card
     * closes.
     */
    private SongObject mCurrentFocus;

    /**
     * Placeholder item appended to the search row as a loading footer; setUpInfo creates a new one
     * for each result set, so indexOf looks for the one that belongs to the current adapter.
     */
    private SyrevioDataObject mLoadingObject;
    /**
     * Adapter and row of the latest search results; they stay set while a singer's songs replace
     * row 0, so onBackToListSongs can put the row back.
     */
    private ArrayObjectAdapter mSearchAdapter;
    private ListRow mSearchRow;
    private DeletePresenter mSearchPresenter;

    private ArrayList<SyrevioDataObject> mListSongOfSingers;
    /**
     * Adapter and row for a singer's songs while they replace the search row; select all and
     * updateUI use this adapter in singer mode.
     */
    private ArrayObjectAdapter mExtraSongAdapter;
    private ListRow mExtraSongRow;
    /**
     * Number of keyword-result pages counted so far; onExecute stops paging once it reaches 40.
     */
    private volatile int mCurrentSearchPage;
    /**
     * True when the last keyword fetch returned a full page of 10, which lets the selection
     * listener request the next page.
     */
    private volatile boolean isAllowIncreasingPage;
    /**
     * Set on a singer click and cleared when the singer's data is dropped. It blocks a second
     * singer load, and it tells select all, updateUI, back handling and getCurrentSinger which
     * list is live.
     */
    private volatile boolean isLoadingSinger;
    private boolean isSelectAll;
    private boolean isLoadingMorePage;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_delete_home, group, false);
    }

    @Override
    public void onExtractData() {
        super.onExtractData();
        // Without arguments mTypeShow stays 0, so findView takes the normal start path.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTypeShow = bundle.getInt("t");
        }
    }

    @Override
    public void findView() {
        // The cast ties this fragment to DeleteActivity; typefaces, voice control, dialogs,
        // queries and the shared selection all come from it.
        mContext = (DeleteActivity) getActivity();
        mLayoutHeader = (RelativeLayout) mRootView.findViewById(R.id.layout_total_header);
        mLayoutSearch = (RelativeLayout) mRootView.findViewById(R.id.layout_search);
        mKeyboardView = (DBKaraKeyboardView) mRootView.findViewById(R.id.kara_keyboard);
        mBtnSelectAll = (Button) mRootView.findViewById(R.id.btn_select_all);
        mBtnSelectAll.setOnFocusChangeListener(mListenerSelectAllFocus);
        mBtnSelectAll.setOnClickListener(this);
        // setIsSelectAll only touches mBtnSelectAll, so it can run before the other views are
        // found.
        setIsSelectAll(false);
        mBtnDelete = (Button) mRootView.findViewById(R.id.btn_delete);
        mBtnDelete.setOnFocusChangeListener(mListenerDeleteFocus);
        mBtnDelete.setOnClickListener(this);
        mBtnVoice = (ImageView) mRootView.findViewById(R.id.btn_voice);
        mBtnVoice.setOnFocusChangeListener(mListenerVoiceFocus);
        mBtnVoice.setOnClickListener(this);

        mAnimVoice = (DBAnimVoiceView) mRootView.findViewById(R.id.anim_voice);
        mAnimVoice.setColor(getResources().getColor(R.color.voice_color));
        mEtSearch = (SyrevioKaraEditText) mRootView.findViewById(R.id.ed_karaoke_search);
        mEtSearch.setTypeface(mContext.mTypefaceNormal);
        // Every text change, typed or appended by voice through setDataSearch, goes through
        // mListenerSearchWatcher and so schedules a search.
        mEtSearch.addTextChangedListener(mListenerSearchWatcher);
        mEtSearch.setOnFocusChangeListener(mListenerSearchFocus);
        mEtSearch.setKeyboard(mKeyboardView);
        mEtSearch.setOnKeyDownListener(mListenerSearchKeyDown);
        // Placeholder hint; the branch below replaces it either with an empty hint or with the
        // voice status.
        setTextHintStatus(getString(R.string.title_preparing));
        mImgTouchSearch = (ImageView) mRootView.findViewById(R.id.img_touch);
        mImgTouchSearch.setOnTouchListener(mListenerSearchTouch);

        mTvDeleteGuide = (TextView) mRootView.findViewById(R.id.tv_delete_guide);
        mTvDeleteGuide.setTypeface(mContext.mTypefaceNormal);
        // Insertion order fixes the indexes used by mCurrentPosButton: 0 select all, 1 delete, 2
        // voice, 3 search field.
        mListButtons.add(mBtnSelectAll);
        mListButtons.add(mBtnDelete);
        mListButtons.add(mBtnVoice);
        mListButtons.add(mEtSearch);
        // Both must run before invalidateFocus below, which reads the select card's visibility and
        // walks mListButtons.
        initLayoutSelect();
        createUIBrowseFragment();
        // Both branches put header focus on the voice button; mode 69 also clears the field,
        // resets the pulse and applies the offline hint if needed.
        if (mTypeShow == 69) {
            mCurrentPosButton = 2;
            setStatusWhenStartingVoice();
        } else {
            mCurrentPosButton = 2;
            setTextHintStatus("");
        }
        invalidateFocus();
    }

    private void initLayoutSelect() {
        // The card starts hidden; its visibility decides whether invalidateFocus,
        // focusSelectLayout and the enter key act on the card or on the header.
        mLayoutSelect = (DBCardView) mRootView.findViewById(R.id.layout_select);
        mLayoutSelect.setVisibility(View.INVISIBLE);
        mBtnDeleteChoose = (Button) mRootView.findViewById(R.id.btn_delete_choose);
        mBtnDeleteChoose.setText(getString(R.string.title_delete).toUpperCase(Locale.US));
        mBtnDeleteChoose.setTypeface(mContext.mTypefaceNormal);
        mBtnCancel = (Button) mRootView.findViewById(R.id.btn_cancel);
        mBtnCancel.setText(getString(R.string.title_cancel).toUpperCase(Locale.US));
        mBtnCancel.setTypeface(mContext.mTypefaceNormal);
        // Add order gives delete-choose index 0 and cancel index 1.
        mListSelected.add(mBtnDeleteChoose);
        mListSelected.add(mBtnCancel);
    }

    private void createUIBrowseFragment() {
        // The constructor argument is the Leanback focus zoom factor; shadows and the selection
        // dim effect are turned off below.
        mListRowsPresenter = new ListRowPresenter(3);
        mListRowsPresenter.setShadowEnabled(false);
        mListRowsPresenter.setSelectEffectEnabled(false);
        // Uses the rows fragment already declared in the activity layout rather than creating one;
        // onDestroyOldFragment removes it again.
        mRowsFragment = (DBRowFragments) mContext
                .getFragmentManager().findFragmentById(R.id.search_fragment);
        mRowsFragment.setOnItemViewClickedListener(mListenerRowsFragmentClick);
        mRowsFragment.setOnItemViewSelectedListener(mListenerRowsFragmentSelected);
        mRowsAdapter = new ArrayObjectAdapter(mListRowsPresenter);
        mRowsFragment.setAdapter(mRowsAdapter);
        mSearchPresenter = new DeletePresenter(mContext, mContext.mTypefaceNormal, mContext.mTypefaceItalic);
        mSearchAdapter = new ArrayObjectAdapter(mSearchPresenter);
        // Row 0 starts as an empty search row; every later result set or singer list replaces
        // index 0 instead of adding rows.
        mSearchRow = new ListRow(mSearchAdapter);
        mRowsAdapter.add(mSearchRow);
    }

    private View.OnFocusChangeListener mListenerSelectAllFocus = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Focus on this button only marks the header as active; invalidateFocus draws the
            // highlight.
            if (hasFocus) {
                mCurrentLayout = 0;
            }
        }
    };

    private View.OnFocusChangeListener mListenerDeleteFocus = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                mCurrentLayout = 0;
            }
        }
    };

    private View.OnFocusChangeListener mListenerVoiceFocus = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The voice animation is shown only while the button is focused and the device is
            // online; losing focus hides it and asks the activity to stop voice input.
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
    };

    private SyrevioKaraEditText.OnKeyDownListener mListenerSearchKeyDown = new SyrevioKaraEditText.OnKeyDownListener() {
        @Override
        public void onKeyDown(int keyCode, KeyEvent event) {
        }
    };

    private TextWatcher mListenerSearchWatcher = new TextWatcher() {
        String mCurrentMsg = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {
            // A callback whose text matches the last seen text posts nothing. Each change that
            // differs posts its own runnable, and each runnable reads mCurrentMsg when it runs
            // after 100 ms, so it searches the latest text rather than the text that posted it.
            if (!s.toString().equals(mCurrentMsg)) {
                mCurrentMsg = s.toString();
                mInputHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startSearch(mCurrentMsg);
                    }
                }, 100);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private View.OnFocusChangeListener mListenerSearchFocus = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // hasFocus picks width_kara_edit, and losing focus picks width_big_kara_edit.
            updateWidthEditSearch(hasFocus);
            if (hasFocus) {
                mCurrentLayout = 0;
                mKeyboardView.setVisibility(View.VISIBLE);
                setTextHintStatus("");
                // Cancels any pending voice animation loop, because the on-screen keyboard takes
                // over from voice input.
                stopAnimation();
            } else {
                mKeyboardView.setVisibility(View.GONE);
            }
        }
    };

    private View.OnTouchListener mListenerSearchTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every touch on mImgTouchSearch, so no other handler on that
            // view receives it.
            return true;
        }
    };

    private OnItemViewClickedListener mListenerRowsFragmentClick = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Clicks are ignored while the activity reports a delete in progress. A song toggles
            // its selection, and a singer opens that singer's songs in place of the results.
            if (item != null && !mContext.checkDeleting()) {
                if (item instanceof SongObject) {
                    mCurrentFocus = (SongObject) item;
                    eventHandlerOnClick(mCurrentFocus);
                } else if (item instanceof SingerObject) {
                    mCurrentSinger = (SingerObject) item;
                    startLoadSinger(mCurrentSinger);
                }
            }
        }


    };

    private OnItemViewSelectedListener mListenerRowsFragmentSelected = new OnItemViewSelectedListener() {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item != null) {
                // Any change of selection in the row closes the select card.
                resetFocusSelect();
                // load the next page once the selection nears the end of the search row
                if (!isLoadingSinger && mSearchAdapter != null
                        && mSearchAdapter.indexOf(item) == (mSearchAdapter.size() - 5)
                        && isAllowIncreasingPage
                        ) {
                    // Only one page load runs at a time; a later trigger only makes sure the
                    // footer is shown. The UI step in onExecute clears the flag when the page
                    // arrives. For example, with 30 items the trigger fires when index 25 is
                    // selected.
                    if (!isLoadingMorePage) {
                        isLoadingMorePage = true;
                        showFooterView();
                        // The request waits 500 ms, then captures mCurrentSearchDatas as it is at
                        // that moment and runs onExecute on the background executor.
                        mInputHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final FragmentKaraokeSearch.LoadingMoreObject loadingMore
                                        = new FragmentKaraokeSearch.LoadingMoreObject();
                                loadingMore.mSearchObject = mCurrentSearchDatas;
                                DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        onExecute(loadingMore);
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
    };

    /**
     * Loop that repeats itself: each run reapplies the voice status through startAnimation and
     * posts itself again after 400 ms, until stopAnimation removes it.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            DBLog.e(TAG, "START SPEECH");
            startAnimation();
            startAnimationControlVoice();
        }
    };

    public void startAnimation() {
        DBLog.e(TAG, "isOnline: " + ApplicationUtils.isOnline(mContext));
        // Online, it shows the pulse and reapplies the voice start state on every tick; offline,
        // it hides the pulse and stops the loop.
        if (ApplicationUtils.isOnline(mContext)) {
            mAnimVoice.setVisibility(View.VISIBLE);
            setStatusWhenStartingVoice();
        } else {
            mAnimVoice.setVisibility(View.INVISIBLE);
            stopAnimation();
        }
    }

    public void startAnimationControlVoice() {
        try {
            if (mHandler == null) {
                mHandler = new Handler();
            }
            mHandler.postDelayed(mRunnable, 400);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void stopAnimation() {
        try {
            // removeCallbacks drops every pending post of mRunnable, which ends the loop.
            mHandler.removeCallbacks(mRunnable);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAnimation();
        destroyAllData();
        // Clears the selection held in the activity's shared data manager so it does not outlive
        // this screen, and drops the suggestion list stored there.
        mContext.mTotalDataMng.destroyListSelectedDelete();
        mContext.mTotalDataMng.setListSuggestSongInSearch(null);
        // Removes every pending runnable and message on these handlers, so no debounce, focus
        // hand-off or footer change runs after destruction.
        if (mInputHandler != null) {
            mInputHandler.removeCallbacksAndMessages(null);
        }
        if (mResetHandler != null) {
            mResetHandler.removeCallbacksAndMessages(null);
        }
        if (mFooterHandler != null) {
            mFooterHandler.removeCallbacksAndMessages(null);
        }
        if (mListSongOfSingers != null) {
            mListSongOfSingers.clear();
            mListSongOfSingers = null;
        }
        if (mExtraSongAdapter != null) {
            mExtraSongAdapter.clear();
            mExtraSongAdapter = null;
        }
        mExtraSongRow = null;
        if (mListSearchObjects != null) {
            mListSearchObjects.clear();
            mListSearchObjects = null;
        }
        if (mSearchAdapter != null) {
            mSearchAdapter.clear();
            mSearchAdapter = null;
        }
        mSearchRow = null;
        if (mListButtons != null) {
            mListButtons.clear();
            mListButtons = null;
        }
        if (mListSelected != null) {
            mListSelected.clear();
            mListSelected = null;
        }
        mAnimVoice.onDestroy();
        onDestroyOldFragment();
    }

    /**
     * Removes the rows fragment from the activity's fragment manager. commitAllowingStateLoss lets
     * the removal go through even after the activity state was saved, and any exception is only
     * printed.
     */
    private void onDestroyOldFragment() {
        if(mRowsFragment != null) {
            try {
                FragmentTransaction fragmentTransaction = mContext.getFragmentManager().beginTransaction();
                fragmentTransaction.remove(mRowsFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        mRowsFragment = null;
    }

    @Override
    public void onClick(View v) {
        // Every button is ignored while the activity reports a delete in progress.
        if (!mContext.checkDeleting()) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    // Cancel unmarks the current song; a successful removal also turns off select
                    // all, because the selection is no longer complete.
                    if (mContext.mTotalDataMng.removeSongInListSelectedDelete(mCurrentFocus)) {
                        setIsSelectAll(false);
                        updateCurrentSongInRowAdapter(mCurrentFocus);
                    }
                    resetFocusSelect();
                    break;
                case R.id.btn_delete:
                    // The count comes from the shared selection list; with nothing selected a
                    // toast is shown instead of the confirmation.
                    int sizeSelected = mContext.mTotalDataMng.getSizeListSelectedDelete();
                    if (sizeSelected > 0) {
                        mContext.goToConfirm(sizeSelected);
                    } else {
                        mContext.showToast(R.string.message_choose_song);
                    }
                    break;
                case R.id.btn_delete_choose:
                    if (mContext.mTotalDataMng.addSongInListSelectedDelete(mCurrentFocus)) {
                        updateCurrentSongInRowAdapter(mCurrentFocus);
                    }
                    resetFocusSelect();
                    break;
                case R.id.btn_select_all:
                    // Select all toggles. When it is on, the whole selection is cleared. When it
                    // is off, every song of the live adapter is added (the singer list in singer
                    // mode, otherwise the search row), and the toggle turns on only if the
                    // selection list is then non-empty.
                    if (isSelectAll) {
                        setIsSelectAll(false);
                        removeAllSongInListSelectedDelete();
                    } else {
                        selectAllSongInListSearch(isLoadingSinger);
                        int size = mContext.mTotalDataMng.getSizeListSelectedDelete();
                        if (size > 0) {
                            setIsSelectAll(true);
                        } else {
                            mContext.showToast(R.string.message_choose_song_fail);
                            setIsSelectAll(false);
                        }
                    }
                    // Redraws every item of row 0 with no item marked as clicked, so the check
                    // marks match the new selection.
                    updateAllInRowAdapter(null);
                    break;
            }
        }
    }

    public void setTextHintStatus(String msg) {
        mEtSearch.setHint(msg);
    }

    private void updateWidthEditSearch(boolean hasFocus) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mEtSearch.getLayoutParams();
        params.width = getResources().getDimensionPixelOffset(hasFocus ?
                R.dimen.width_kara_edit : R.dimen.width_big_kara_edit);
        mEtSearch.setLayoutParams(params);
    }


    private void startSearch(String text) {
        // Text that StringUtils treats as empty starts nothing. Otherwise the old selection is
        // cleared, the text is mapped to a genre id, and a keyword is split into search terms.
        if (!StringUtils.isEmptyString(text)) {
            removeAllSongInListSelectedDelete();
            int typeSearch = mContext.mTotalDataMng.getGenreId(text.trim());
            String[] data = null;
            // -12: plain keyword search, 17: newest songs, anything else: a genre id
            if (typeSearch == -12) {
                // For "HELLO WORLD" with no special characters, the space is removed and split("")
                // yields one term per letter, H E L L O W O R L D.
                String tmpSearch = text.trim().toUpperCase(Locale.US);
                if (!StringUtils.isContainsSpecialCharacter(tmpSearch)) {
                    if (StringUtils.isContainsSpaceCharacter(tmpSearch)) {
                        tmpSearch = tmpSearch.replaceAll("\\s", "");
                    }
                    data = tmpSearch.split("");
                } else if (StringUtils.containsHanScript(tmpSearch)) {
                    data = tmpSearch.split("");
                } else {
                    data = tmpSearch.split("\\s");
                }

            } else {
                // A genre search carries -1 and the genre id as its terms. The newest-songs case
                // keeps data null, and the check below lets it through anyway.
                if (typeSearch != 17) {
                    data = new String[]{String.valueOf(-1), String.valueOf(typeSearch)};
                }
            }

            if ((data != null && data.length > 0) || typeSearch == 17) {
                final FragmentKaraokeSearch.SearchObject mSearchObject = new FragmentKaraokeSearch.SearchObject();
                mSearchObject.genreId = typeSearch;
                mSearchObject.data = data;
                mSearchObject.keyword = text.trim();
                // The query runs on the background executor; onExecute is synchronized, so
                // searches, page loads and singer loads run one after another.
                DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                    @Override
                    public void run() {
                        onExecute(mSearchObject);
                    }
                });

            }

        }
    }

    /**
     * Handles three request kinds. A load-more object fetches the next 10 items for its captured
     * query. A singer fetches up to 150 of that singer's songs. A plain search object resets
     * paging, becomes mCurrentSearchDatas and fetches its first results. The results are then
     * passed to the UI thread.
     */
    public synchronized void onExecute(Object object) {
        ArrayList<SyrevioDataObject> listDatas;
        if (object instanceof FragmentKaraokeSearch.LoadingMoreObject) {
            FragmentKaraokeSearch.LoadingMoreObject loadingMore = (FragmentKaraokeSearch.LoadingMoreObject) object;
            if (loadingMore.mSearchObject.isOnline && loadingMore.mSearchObject.genreId == -12) {
                // Online keyword queries page through searchOnline; every other load-more goes
                // through findSyrevioDataObjects, 10 at a time.
                listDatas = mContext.mCouchBaseManager.searchOnline(mContext, loadingMore.mSearchObject, 10);
            } else {
                listDatas = mContext.mCouchBaseManager.findSyrevioDataObjects(loadingMore.mSearchObject, 10);
            }
        } else if (object instanceof SingerObject) { // loading songs
            SingerObject mSingerObject = (SingerObject) object;
            listDatas = mContext.mCouchBaseManager.getSongOfSingers(mSingerObject.getId(), 150);
        } else {
            final FragmentKaraokeSearch.SearchObject mSearchObject = (FragmentKaraokeSearch.SearchObject) object;
            resetData();
            this.mCurrentSearchDatas = mSearchObject;
            this.mCurrentSearchDatas.isOnline = false;
            if (mSearchObject.isOnline && mSearchObject.genreId == -12) {
                listDatas = mContext.mCouchBaseManager.searchOnline(mContext, mCurrentSearchDatas, 10);
                if (listDatas == null || listDatas.size() == 0) {
                    mCurrentSearchDatas.isOnline = false;
                    listDatas = mContext.mCouchBaseManager.findSyrevioDataObjects(mCurrentSearchDatas, 10);
                }
            } else {
                // Genre 17 merges server suggestions with the newest local songs, other genre ids
                // load up to 150 items of that genre, and a keyword search loads its first 10.
                if (mSearchObject.genreId == 17) {
                    listDatas = suggestNewestSongFromServer();
                } else {
                    if (mSearchObject.genreId != -12) {
                        listDatas = mContext.mCouchBaseManager.getDatasOfGenres(-1, String.valueOf(mSearchObject.genreId), 150);
                    } else {
                        listDatas = mContext.mCouchBaseManager.findSyrevioDataObjects(mCurrentSearchDatas, 10);
                    }
                }
            }
        }
        // Paging applies only to keyword searches (-12); any other current query turns it off. A
        // keyword fetch allows another page only when it returned a full 10 and fewer than 40
        // pages were counted. For example, a first fetch of 10 raises the count to 1 and keeps
        // paging on, while a fetch of 7 turns it off.
        if (mCurrentSearchDatas != null && mCurrentSearchDatas.genreId != -12) {
            isAllowIncreasingPage = false;
        } else {
            if (mCurrentSearchPage >= 40) {
                isAllowIncreasingPage = false;
            } else {
                isAllowIncreasingPage = listDatas != null && listDatas.size() >= 10;
                if (isAllowIncreasingPage) {
                    mCurrentSearchPage++;
                }
            }
        }

        final ArrayList<SyrevioDataObject> finalListDatas = listDatas;
        // UI work is posted to the main thread because this method runs on a background executor.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (object instanceof SingerObject) {
                    SingerObject mCurrentSinger = (SingerObject) object;
                    mContext.dismissProgressDialog();
                    setUpInfoOfSingerObject(finalListDatas);
                } else {
                    boolean isLoadingMore = object instanceof FragmentKaraokeSearch.LoadingMoreObject;
                    // A finished page load always removes the footer, clears the in-flight flag
                    // and turns off select all, since the new items are not selected.
                    if (isLoadingMore) {
                        hideFooterView();
                        isLoadingMorePage = false;
                        setIsSelectAll(false);
                        // A page fetched for an older query is dropped by reference comparison, so
                        // it never mixes into newer results.
                        if (((FragmentKaraokeSearch.LoadingMoreObject) object).mSearchObject != mCurrentSearchDatas) {
                            return;
                        }
                    }
                    setUpInfo(finalListDatas, isLoadingMore);
                }
            }
        });
    }


    /**
     * Runs for every new search before the query is stored, so paging and singer mode start fresh.
     */
    private void resetData() {
        mCurrentSearchPage = 0;
        isAllowIncreasingPage = false;
        isLoadingSinger = false;
    }

    /**
     * Takes up to 150 suggestions from the server when online and the activity reports a good
     * network, then tops up with the newest local songs and skips any already present. For
     * example, 120 from the server asks for 30 local songs, and duplicates among them are left
     * out, so the result can hold fewer than 150. Any exception yields null, which setUpInfo
     * ignores.
     */
    private ArrayList<SyrevioDataObject> suggestNewestSongFromServer() {
        try {
            ArrayList<SyrevioDataObject> tmp = null;
            if (ApplicationUtils.isOnline(mContext) && mContext.isGoodNetwork) {
                tmp = SyrevioNetUtils.getListSuggestNewestSongOf(mContext, 150);
            }
            if (tmp == null) {
                tmp = new ArrayList<>();
            }
            // fill up with the newest local songs
            int size = tmp.size();
            if (size < 150) {
                ArrayList<SyrevioDataObject> songOfNewest = mContext.mCouchBaseManager.getNewestDatas(-1, 150 - size);
                if (songOfNewest != null && songOfNewest.size() > 0) {
                    for (SyrevioDataObject object : songOfNewest) {
                        if (!TotalDataManager.isHasObjects(tmp, object)) {
                            tmp.add(object);
                        }
                    }
                    songOfNewest.clear();
                }
            }
            return tmp;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public void setUpInfo(ArrayList<? extends SyrevioDataObject> songDatas, boolean isLoadingMore) {
        // A new result set builds a fresh deduplicated adapter and row, swaps it into index 0,
        // then releases the previous data and adopts the new objects. A load-more page only
        // appends items missing from the current search adapter. Null input changes nothing.
        if (songDatas != null) {
            try {
                if (!isLoadingMore) {
                    resetFocusSelect();
                    ArrayObjectAdapter adapter = new ArrayObjectAdapter(mSearchPresenter);
                    ListRow listRow = new ListRow(adapter);
                    for (SyrevioDataObject object : songDatas) {
                        if (!isSongExisted(object, adapter)) {
                            adapter.add(object);
                        }
                    }
                    // The new row is in place before destroyAllData clears the old adapter, singer
                    // state and selection below.
                    mRowsAdapter.replace(0, listRow);

                    destroyAllData();
                    mListSearchObjects = songDatas;
                    mSearchAdapter = adapter;
                    mSearchRow = listRow;
                    // Each result set gets its own footer placeholder for showFooterView and
                    // hideFooterView.
                    mLoadingObject = new SyrevioDataObject(true);
                    if (songDatas.size() > 0) {
                        // Focus moves to the results only when the user is not typing in the
                        // search field.
                        if (!mEtSearch.isFocused()) {
                            resetFocusAll();
                        }
                    }
                } else {
                    if (songDatas.size() > 0) {
                        boolean isExisted;
                        for (SyrevioDataObject object : songDatas) {
                            isExisted = isSongExisted(object, mSearchAdapter);
                            if (!isExisted) {
                                mSearchAdapter.add(object);
                            }
                        }
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Dismissed on every path, including a null result or a caught exception.
        mContext.dismissProgressDialog();
    }


    /**
     * Two items match when they have the same type and ids that are equal ignoring case. The scan
     * is linear, so filling an adapter of n items costs about n squared comparisons.
     */
    private boolean isSongExisted(SyrevioDataObject obj, ArrayObjectAdapter adapter) {
        if (adapter != null && adapter.size() > 0) {
            final int size = adapter.size();
            SyrevioDataObject object;
            for (int i = 0; i < size; i++) {
                object = (SyrevioDataObject) adapter.get(i);
                if (object.getType() == obj.getType()) {
                    if (object.getId().equalsIgnoreCase(obj.getId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * While a page load is in flight, the singer's songs are dropped with a toast and singer mode
     * ends. Otherwise they replace row 0 without deduplication, and mSearchAdapter and mSearchRow
     * stay untouched so back can restore them. A null list also ends singer mode.
     */
    private void setUpInfoOfSingerObject(ArrayList<SyrevioDataObject> listSongs) {
        try {
            if (isLoadingMorePage) {
                mContext.showToast(R.string.info_loading_more);
                isLoadingSinger = false;
                return;
            }
            if (listSongs != null) {
                mExtraSongAdapter = new ArrayObjectAdapter(mSearchPresenter);
                mExtraSongRow = new ListRow(mExtraSongAdapter);
                for (SyrevioDataObject object : listSongs) {
                    mExtraSongAdapter.add(object);
                }
                mRowsAdapter.replace(0, mExtraSongRow);
                mListSearchObjects = listSongs;
            } else {
                isLoadingSinger = false;
            }
            resetFocusAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears every header highlight and briefly highlights the voice button. After 100 ms it
     * removes that highlight, marks the results as active and selects the first item of row 0.
     */
    private void resetFocusAll() {
        for (View view : mListButtons) {
            DBFragmentActivity.focusView(view, false);
        }
        mCurrentLayout = 0;

        DBFragmentActivity.focusView(mBtnVoice, true);
        mResetHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCurrentLayout = 1;
                DBFragmentActivity.focusView(mBtnVoice, false);
                mRowsFragment.setSelectedPosition(0, true);
            }
        }, 100);
    }

    /**
     * Adds the loading placeholder only if it is not already in the search adapter. The add itself
     * is posted to mFooterHandler, so it runs after the check.
     */
    public void showFooterView() {
        try {
            if (mLoadingObject != null && mSearchAdapter != null && mSearchAdapter.indexOf(mLoadingObject) == -1) {
                mFooterHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSearchAdapter.add(mLoadingObject);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes the loading placeholder if it is present; like the add, the removal is posted to
     * mFooterHandler.
     */
    public void hideFooterView() {
        try {
            if (mLoadingObject != null && mSearchAdapter != null && mSearchAdapter.indexOf(mLoadingObject) >= 0) {
                mFooterHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSearchAdapter.remove(mLoadingObject);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void startLoadSinger(final SingerObject singerObject) {
        // Ignored while a singer load is already running. The progress dialog stays up until the
        // UI step in onExecute dismisses it, and the selection is cleared right after the request
        // is submitted because the visible list is about to change.
        if (!isLoadingSinger) {
            isLoadingSinger = true;
            mContext.showIndicatorProgressDialog(R.string.info_searching_song);
            // Uses the lightweight executor, unlike searches and page loads; the lock on onExecute
            // still orders it against them.
            DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {
                @Override
                public void run() {
                    onExecute(singerObject);
                }
            });
            removeAllSongInListSelectedDelete();
        }
    }

    /**
     * Drops singer state, the selection, the search adapter and its items, and the footer
     * placeholder. Clearing the adapter also empties any row that still shows it.
     */
    private void destroyAllData() {
        destroySingerData(false);
        if (mSearchAdapter != null) {
            mSearchAdapter.clear();
            mSearchAdapter = null;
        }
        mLoadingObject = null;
        mSearchRow = null;
        if (mListSearchObjects != null) {
            if (mSearchAdapter != null) {
                mSearchAdapter.clear();
            }
            mListSearchObjects.clear();
            mListSearchObjects = null;
        }
    }


    /**
     * The selection, the singer and the singer adapter are always cleared, and singer mode ends;
     * isClearSongs only decides whether mListSongOfSingers is dropped too.
     */
    private void destroySingerData(boolean isClearSongs) {
        removeAllSongInListSelectedDelete();
        if (mCurrentSinger != null) {
            mCurrentSinger = null;
        }
        if (mExtraSongAdapter != null) {
            mExtraSongAdapter.clear();
            mExtraSongAdapter = null;
        }
        isLoadingSinger = false;
        mExtraSongRow = null;
        if (isClearSongs && mListSongOfSingers != null) {
            mListSongOfSingers.clear();
            mListSongOfSingers = null;
        }
    }

    public void setDataSearch(String item) {
        try {
            // A recognised word is appended with a trailing space, so the next word stays
            // separate; the text watcher then schedules a search with the new text.
            mEtSearch.append(item + " ");
            mEtSearch.scrollToZero();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setDataSearchControl(String cmd) {
        try {
            // Appends raw text without a separator; this also schedules a search through the text
            // watcher.
            mEtSearch.append(cmd);
            mEtSearch.scrollToZero();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void updateAnim(final float soundLevel) {
        // Maps the sound level linearly onto the radius range and caps it at the maximum. With min
        // 20, max 80 and level 5 the radius is 20 + 60 * 0.5 = 50, and a level of 12 would give
        // 92, capped to 80.
        mAnimVoice.queueAnimCallback(new IDBCallback() {
            @Override
            public void onAction() {
                float min = mAnimVoice.getMinRadius();
                float max = mAnimVoice.getMaxRadius();
                float radius = min + (max - min) * (soundLevel / 10);
                if (radius > max) {
                    radius = max;
                }
                mAnimVoice.startAnimRadius(radius);
            }
        });
    }

    public void showHideControlWhenStartRecoginizing() {
        // Brings back a hidden header; if the search field has focus, it clears the hint and stops
        // the voice loop.
        if (mLayoutHeader.getVisibility() != View.VISIBLE) {
            updateStatusHeader(true);
        }
        if (mEtSearch.isFocused()) {
            setTextHintStatus("");
            stopAnimation();
        }

    }

    public void updateStatusHeader(boolean isShow) {
        // Closes the select card and shows or hides the header; if the results were active, it
        // runs the focus hand-off to the first result again.
        resetFocusSelect();
        mLayoutHeader.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (mCurrentLayout == 1) {
            resetFocusAll();
        }
    }

    public void resetRadius() {
        mAnimVoice.resetRadius();
    }

    public void setStatusWhenStartingVoice() {
        // Shows the offline hint when there is no connection, restores the header, resets the
        // pulse to half the voice view height, empties the field, highlights the voice button and
        // gives the field its unfocused width.
        if (!ApplicationUtils.isOnline(mContext)) {
            setTextHintStatus(getString(R.string.info_lose_internet));
        }
        mCurrentLayout = 0;
        showHideControlWhenStartRecoginizing();
        mAnimVoice.startAnimRadius(getResources().getDimensionPixelOffset(R.dimen.height_voices) / 2f);
        mEtSearch.resetText();
        mCurrentPosButton = 2;
        invalidateFocus();
        updateWidthEditSearch(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true when the key was consumed; only ACTION_DOWN events are handled.
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Back first restores a hidden header in singer mode, then leaves the
                    // on-screen keyboard by moving header focus to the voice button, then leaves a
                    // singer's list for the search results; otherwise it is not consumed.
                    if (mLayoutHeader.getVisibility() != View.VISIBLE && isLoadingSinger) {
                        updateStatusHeader(true);
                        return true;
                    } else if (mKeyboardView.getVisibility() == View.VISIBLE) {
                        mCurrentPosButton = 2;
                        invalidateFocus();
                        return true;
                    } else {
                        if (isLoadingSinger) {
                            onBackToListSongs(true);
                            return true;
                        }
                    }
                    break;
                default:
                    // Up first shows a hidden header, then moves inside the select card, and only
                    // then moves from the results to the header.
                    if (DBKeyboardView.isUpKey(keyCode)) {
                        if (mLayoutHeader.getVisibility() != View.VISIBLE) {
                            updateStatusHeader(true);
                            return true;
                        }
                        if (focusSelectLayout(8)) {
                            return true;
                        }
                        --mCurrentLayout;
                        if (mCurrentLayout < 0) {
                            mCurrentLayout = 0;
                        }
                        invalidateFocus();
                    } else if (DBKeyboardView.isRightKey(keyCode)) {
                        // Left and right move along the header only while the header is active; in
                        // the results row they close the select card and return false, so the row
                        // handles the move.
                        if (mCurrentLayout == 0) {

                            if (checkLeftRightKey(17)) {
                                return true;
                            }
                        } else {
                            resetFocusSelect();
                        }
                    } else if (DBKeyboardView.isLeftKey(keyCode)) {
                        if (mCurrentLayout == 0) {
                            if (checkLeftRightKey(16)) {
                                return true;
                            }
                        } else {
                            resetFocusSelect();
                        }
                    } else if (DBKeyboardView.isDownKey(keyCode)) {
                        // Down is consumed and does nothing while there are no results, so focus
                        // cannot enter an empty row.
                        if (mSearchAdapter == null) {
                            return true;
                        }
                        if (mSearchAdapter.size() == 0) {
                            return true;
                        }
                        if (focusSelectLayout(9)) {
                            return true;
                        }
                        ++mCurrentLayout;
                        if (mCurrentLayout > 1) {
                            mCurrentLayout = 1;
                        }
                        invalidateFocus();
                    } else if (DBKeyboardView.isEnterKey(keyCode)) {
                        // Enter presses the highlighted select-card button through onClick; when
                        // the card is hidden the key is not consumed.
                        if (mLayoutSelect.getVisibility() == View.VISIBLE) {
                            final int size = mListSelected.size();
                            Button mBtnSelect = null;
                            for (int i = 0; i < size; i++) {
                                if (mListSelected.get(i).isSelected()) {
                                    mBtnSelect = mListSelected.get(i);
                                    break;
                                }
                            }
                            if (mBtnSelect != null) {
                                onClick(mBtnSelect);
                                return true;
                            }
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                        // The menu key is consumed and does nothing.
                        return true;
                    }
                    break;
            }
        }
        return false;
    }

    // 17 moves right, 16 moves left
    private boolean checkLeftRightKey(int keyCode) {
        // Moves mCurrentPosButton within the bounds of mListButtons and redraws, so right from
        // index 3 stays at 3 and left from 0 stays at 0; any other code returns false.
        if (keyCode == 17) {
            ++mCurrentPosButton;
            if (mCurrentPosButton >= mListButtons.size()) {
                mCurrentPosButton = mListButtons.size() - 1;
            }
            invalidateFocus();
            return true;
        } else if (keyCode == 16) {
            --mCurrentPosButton;
            if (mCurrentPosButton < 0) {
                mCurrentPosButton = 0;
            }
            invalidateFocus();
            return true;
        }
        return false;
    }

    @Override
    public void invalidateFocus() {
        // When the select card is showing, only its buttons are redrawn and the header keeps its
        // highlights. Otherwise only the header control at mCurrentPosButton is highlighted, and
        // the search field uses its own setFocus.
        super.invalidateFocus();
        if (mLayoutSelect.getVisibility() == View.VISIBLE) {
            final int size = mListSelected.size();
            boolean isActived;
            for (int i = 0; i < size; i++) {
                isActived = (i == mCurrentPosSelect);
                mListSelected.get(i).setSelected(isActived);
                mListSelected.get(i).invalidate();

            }
        } else {
            View view;
            boolean mIsFocused;
            final int size = mListButtons.size();
            for (int i = 0; i < size; i++) {
                mIsFocused = i == mCurrentPosButton;
                view = mListButtons.get(i);
                if (view instanceof SyrevioKaraEditText) {
                    ((SyrevioKaraEditText) view).setFocus(mIsFocused);
                } else {
                    DBFragmentActivity.focusView(view, mIsFocused);
                }
            }
        }
    }


    private boolean onBackToListSongs(boolean isClearDatas) {
        // Works only if a search row exists. The row goes back into index 0, singer data and the
        // selection are cleared, and focus returns to the results; without a search row it returns
        // false and changes nothing.
        if (mSearchRow != null) {
            resetFocusSelect();
            mRowsAdapter.replace(0, mSearchRow);//replace row songs old
            destroySingerData(isClearDatas);
            resetFocusAll();
            return true;
        }
        return false;
    }


    private void showLayoutSelect(SongObject object, Presenter.ViewHolder viewHolder) {
        // If the card is already open, the call acts like enter on its highlighted visible button.
        // Otherwise it marks the song as clicked, chooses the button that fits the song's
        // selection state, and places the card over the item.
        this.mCurrentFocus = object;
        if (mLayoutSelect.getVisibility() == View.VISIBLE) {
            final int size = mListSelected.size();
            Button mBtnSelect = null;
            for (int i = 0; i < size; i++) {
                if (mListSelected.get(i).isSelected() && mListSelected.get(i).getVisibility() == View.VISIBLE) {
                    mBtnSelect = mListSelected.get(i);
                    break;
                }
            }
            if (mBtnSelect != null) {
                onClick(mBtnSelect);
            }
        } else {
            ImageView mImgSong;
            if (viewHolder instanceof DeletePresenter.SongHolder) {
                mImgSong = ((DeletePresenter.SongHolder) viewHolder).mImgSong;
            } else {
                // Any holder that is not a DeletePresenter.SongHolder is cast to
                // SongInPlaylistPresenter.SongHolder.
                mImgSong = ((SongInPlaylistPresenter.SongHolder) viewHolder).mImgSong;
            }
            if (mImgSong != null) {
                viewHolder.view.getLocationOnScreen(mPosDatas);
                viewHolder.view.getLocalVisibleRect(mRectData);
                updateAllInRowAdapter(mCurrentFocus);
                updateInfoInLayoutSelect(this.mCurrentFocus);
                // place the select layout centred over the clicked item
                float posX = mPosDatas[0] + mRectData.width() / 2 - mLayoutSelect.getWidth() / 2;
                // Integer division applies to the halves and the sixth. With item x 100, visible
                // width 300 and card width 200, posX = 100 + 150 - 100 = 150. With item y 200,
                // image height 120 and height_select 180, posY = 200 + 60 - 30 = 230.
                float posY = mPosDatas[1] + mImgSong.getHeight() / 2
                        - getResources().getDimensionPixelOffset(R.dimen.height_select) / 6;
                mLayoutSelect.setX(posX);
                mLayoutSelect.setY(posY);
                mLayoutSelect.setVisibility(View.VISIBLE);
                invalidateFocus();
            }
        }
    }

    private void updateAllInRowAdapter(SongObject object) {
        try {
            // Clears the clicked flag on every song of whatever row is at index 0, sets it on the
            // given song if there is one, and asks the row to redraw all its items.
            if (mRowsAdapter.size() > 0) {
                ListRow mTmpRow = (ListRow) mRowsAdapter.get(0);
                ArrayObjectAdapter mArrayAdapter = (ArrayObjectAdapter) mTmpRow.getAdapter();
                if (mArrayAdapter != null) {
                    final int size = mArrayAdapter.size();
                    if (size > 0) {
                        Object tmp;
                        for (int position = 0; position < size; position++) {
                            tmp = mArrayAdapter.get(position);
                            if (tmp instanceof SongObject) {
                                ((SongObject) tmp).setIsClick(false);
                            }
                        }
                        if (object != null) {
                            object.setIsClick(true);
                        }
                        if (mArrayAdapter != null) {
                            mArrayAdapter.notifyArrayItemRangeChanged(0, mArrayAdapter.size());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 8 moves the selection up, any other value moves it down
    private boolean focusSelectLayout(int keyCode) {
        // Steps mCurrentPosSelect by one, clamped to the list. Moving up past the first button
        // closes the card and returns false, so the key can still move focus. A hidden target is
        // skipped by stepping again in the same direction. For example, with only cancel visible
        // at index 1, up lands on hidden index 0, steps to -1 and closes the card.
        if (mLayoutSelect.getVisibility() == View.VISIBLE) {
            mCurrentPosSelect += (keyCode == 8 ? -1 : 1);
            if (mCurrentPosSelect < 0) {
                mCurrentPosSelect = 0;
                resetFocusSelect();
                return false;
            }
            if (mCurrentPosSelect >= mListSelected.size()) {
                mCurrentPosSelect = mListSelected.size() - 1;
            }
            if (mListSelected.get(mCurrentPosSelect).getVisibility() != View.VISIBLE) {
                focusSelectLayout(keyCode);
                return true;
            }
            invalidateFocus();
            return true;
        }

        return false;
    }

    public void resetFocusSelect() {
        // Does nothing unless the card is showing. invalidateFocus runs while the card is still
        // visible, so it redraws the card buttons, not the header; then the index and the current
        // song are reset, the card is hidden and the clicked marks are cleared.
        if (mLayoutSelect.getVisibility() == View.VISIBLE) {
            invalidateFocus();
            mCurrentPosSelect = 0;
            mCurrentFocus = null;
            mLayoutSelect.setVisibility(View.INVISIBLE);
            updateAllInRowAdapter(null);
        }
    }

    private void updateInfoInLayoutSelect(SongObject object) {
        // Only one card button is visible: cancel for a song already marked, delete-choose
        // otherwise, and the highlight index points to that button.
        boolean isSelected = mContext.mTotalDataMng.isCheckSelectedDelete(object);
        mBtnDeleteChoose.setVisibility(isSelected ? View.GONE : View.VISIBLE);
        mBtnCancel.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        mCurrentPosSelect = isSelected ? 1 : 0;
    }

    private void eventHandlerOnClick(SongObject mCurrentFocus) {
        // Toggles the song in the shared selection. Only a successful add or remove redraws the
        // song and closes the card, and a removal also turns off select all.
        if (mContext.mTotalDataMng.isCheckSelectedDelete(mCurrentFocus)) {
            if (mContext.mTotalDataMng.removeSongInListSelectedDelete(mCurrentFocus)) {
                setIsSelectAll(false);
                updateCurrentSongInRowAdapter(mCurrentFocus);
                resetFocusSelect();
            }
        } else {
            if (mContext.mTotalDataMng.addSongInListSelectedDelete(mCurrentFocus)) {
                updateCurrentSongInRowAdapter(mCurrentFocus);
                resetFocusSelect();
            }
        }
    }

    private void selectAllSongInListSearch(boolean isFromListSinger) {
        if (isFromListSinger) {
            mContext.mTotalDataMng.addAllSongFromAdapterToListSelectedDelete(mExtraSongAdapter);
        } else {
            mContext.mTotalDataMng.addAllSongFromAdapterToListSelectedDelete(mSearchAdapter);
        }
    }

    private void updateCurrentSongInRowAdapter(SongObject mCurrentSong) {
        // Redraws only the given song's cell in row 0.
        if (mRowsAdapter.size() > 0) {
            ListRow mTmpRow = (ListRow) mRowsAdapter.get(0);
            ArrayObjectAdapter mArrayAdapter = (ArrayObjectAdapter) mTmpRow.getAdapter();
            if (mArrayAdapter != null) {
                int index = mArrayAdapter.indexOf(mCurrentSong);
                mArrayAdapter.notifyArrayItemRangeChanged(index, 1);
            }
        }
    }

    private void removeAllSongInListSelectedDelete() {
        // Turns off select all and calls reloadListSelectedDelete on the shared data manager;
        // every new search, singer load and data release goes through here.
        setIsSelectAll(false);
        mContext.mTotalDataMng.reloadListSelectedDelete();
    }

    public void updateUI(SyrevioDataObject syrevioDataObject) {
        // Removes an object from the visible lists, choosing the adapters from the current singer
        // mode.
        updateUI(isLoadingSinger, syrevioDataObject);
    }

    private void updateUI(boolean isLoadingSinger, final SyrevioDataObject syrevioDataObject) {
        try {
            // In singer mode, a song is removed from the singer list and, matched by id, from the
            // search results. A singer first returns the screen to the search results and is then
            // removed from them. Each adapter removal is posted to the UI thread.
            if (isLoadingSinger) {
                if (syrevioDataObject instanceof SongObject) {
                    if (mExtraSongAdapter != null && mExtraSongAdapter.size() > 0) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SyrevioDataObject mTmpObj = getObjectInListSearchAndSinger(syrevioDataObject);
                                if (mTmpObj != null) {
                                    mSearchAdapter.remove(mTmpObj);
                                }
                                mExtraSongAdapter.remove(syrevioDataObject);
                            }
                        });
                    }
                } else if (syrevioDataObject instanceof SingerObject) {
                    onBackToListSongs(true);
                    if (mSearchAdapter != null && mSearchAdapter.size() > 0) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSearchAdapter.remove(syrevioDataObject);
                            }
                        });
                    }

                }
            } else {
                if (mSearchAdapter != null && mSearchAdapter.size() > 0) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSearchAdapter.remove(syrevioDataObject);
                        }
                    });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SingerObject getCurrentSinger() {
        // Reports the singer only while singer mode is on; otherwise it returns null.
        if(isLoadingSinger) {
            return mCurrentSinger;
        }
        return null;
    }

    public void setIsSelectAll(boolean isSelect) {
        // Keeps the flag and the button's left icon in step: bt_select_all_true when on,
        // bt_select_all_false when off.
        this.isSelectAll = isSelect;
        if (isSelect) {
            mBtnSelectAll.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bt_select_all_true, 0, 0, 0);
        } else {
            mBtnSelectAll.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bt_select_all_false, 0, 0, 0);
        }
    }

    private SyrevioDataObject getObjectInListSearchAndSinger(SyrevioDataObject syrevioDataObject) {
        try {
            // Finds a song in the search results whose id equals the given id, compared
            // case-sensitively, unlike isSongExisted. Non-song items are skipped, and null is
            // returned when nothing matches or an exception is caught.
            if (syrevioDataObject != null && mSearchAdapter != null) {
                final int size = mSearchAdapter.size();
                if (size > 0) {
                    SyrevioDataObject tmp;
                    for (int i = 0; i < size; i++) {
                        tmp = (SyrevioDataObject) mSearchAdapter.get(i);
                        if (tmp instanceof SongObject) {
                            if (tmp.getId().equals(syrevioDataObject.getId())) {
                                return tmp;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
