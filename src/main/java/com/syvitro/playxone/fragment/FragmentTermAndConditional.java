/*
 * Shows the terms text, loaded as HTML from an asset chosen by the stored language code, in a
 * scroll view with Cancel and Accept buttons underneath. Key navigation stays locked until the
 * text has been read to the end. The scroll listener unlocks it when the bottom edge is reached,
 * and onKeyDirection unlocks it when a key arrives and the view cannot scroll further down. After
 * that, direction 8 hands focus back to the scroll view, 9 moves it to the buttons, and 16 and 17
 * cycle the highlighted button with wrap-around.
 */
package com.syvitro.playxone.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.TermAndConditionActivity;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.theme.abtractclass.fragment.DBFragment;
import com.syvitro.theme.utils.IOUtils;
import com.syvitro.theme.utils.StringUtils;
import com.syvitro.theme.view.DBScrollView;

import java.util.ArrayList;

public class FragmentTermAndConditional extends DBFragment implements ISyrevioConstants, View.OnClickListener {

    public static final String TAG = FragmentTermAndConditional.class.getSimpleName();

    private TermAndConditionActivity mContext;
    private DBScrollView mScrollView;
    /**
     * Index order is fixed by findView: 0 is Cancel and 1 is Accept, and mCurrentPos indexes into
     * this list.
     */
    private ArrayList<View> mListButtons = new ArrayList<>();
    /**
     * Once set to true, no shown code resets it, so the buttons stay reachable for the rest of the
     * fragment's life.
     */
    private boolean isEndofScrollView;
    private TextView mTvPolicy;
    /**
     * Starting at 1 means Accept is the first button highlighted once navigation unlocks.
     */
    private int mCurrentPos = 1;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_user_term, container, false);
    }

    @Override
    public void findView() {

        mContext = (TermAndConditionActivity) getActivity();
        TextView tvHeader = mRootView.findViewById(R.id.tv_header);
        tvHeader.setTypeface(mContext.mTypefaceLight);
        mTvPolicy = mRootView.findViewById(R.id.tv_policy);
        mTvPolicy.setTypeface(mContext.mTypefaceLight);

        mScrollView = mRootView.findViewById(R.id.scrollView);
        mScrollView.setScrollViewListener(new DBScrollView.ScrollViewListener() {

            @Override
            public void onScrollChanged(DBScrollView scrollView, int x, int y, int oldx, int oldy) {
                if (!isEndofScrollView) {
                    // The last child is taken as the scrolled content, and its bottom is compared
                    // with the visible window.
                    View view = (View) scrollView.getChildAt(scrollView.getChildCount() - 1);
                    // Zero when the last child's bottom lines up exactly with the visible bottom
                    // edge, e.g. bottom 1200 with height 800 and scrollY 400; otherwise a key
                    // that finds no more text to scroll unlocks them (onKeyDirection).
                    int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
                    if (diff == 0) {
                        isEndofScrollView = true;
                    }
                }

            }
        });

        Button btnCancel = mRootView.findViewById(R.id.btn_cancel);
        btnCancel.setTypeface(mContext.mTypefaceLight);
        btnCancel.setOnClickListener(this);
        Button btnAccept = mRootView.findViewById(R.id.btn_accept);
        btnAccept.setTypeface(mContext.mTypefaceLight);
        btnAccept.setOnClickListener(this);
        mListButtons.add(btnCancel);
        mListButtons.add(btnAccept);
        // While isEndofScrollView is false, this call returns without highlighting anything.
        invalidateFocus();
        setUpInfo();
    }

    private void setUpInfo() {
        String code = SettingManager.getLanguageCode(mContext);
        // With language code "en", for example, this builds the path term/en/index.dat.
        String assets = "term/" + code + "/" + "index.dat";
        String data = IOUtils.readStringFromAssets(mContext, assets);
        // If the asset text is empty, the text view keeps whatever the layout gave it.
        if (!StringUtils.isEmptyString(data)) {
            mTvPolicy.setText(Html.fromHtml(data));
        }

        // Start with no button highlighted and the scroll view holding focus, so the first keys
        // scroll the text; touch-mode focus is kept off.
        resetFocusButton();
        mScrollView.setFocusable(true);
        mScrollView.setFocusableInTouchMode(false);
        mScrollView.requestFocus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mListButtons != null) {
            mListButtons.clear();
            mListButtons = null;
        }
    }

    @Override
    public void onClick(View v) {

        // Cancel hands off to the activity's back handling and Accept to goToBoxActive; the
        // fragment does no further work after either.
        switch (v.getId()) {
            case R.id.btn_cancel:
                mContext.onKeyBack();
                break;
            case R.id.btn_accept:
                mContext.goToBoxActive();
                break;
        }
    }


    @Override
    public void onKeyDirection(int direct) {

        // Key navigation is only enabled once the policy has been scrolled to the end, or fits
        if (!isEndofScrollView && mScrollView.canScrollVertically(1)) {
            return;
        } else {
            // This also covers text short enough to fit on screen, where canScrollVertically(1) is
            // false from the start.
            isEndofScrollView = true;

            if (direct == 8) {
                // up: give focus back to the scroll view
                resetFocusButton();
                mScrollView.setFocusable(true);
                mScrollView.setFocusableInTouchMode(false);
                mScrollView.requestFocus();
            } else if (direct == 9) {
                // down: move focus to the buttons
                mScrollView.setFocusable(false);
                mScrollView.setFocusableInTouchMode(false);
                mScrollView.clearFocus();
                invalidateFocus();
            }

            // Wrap-around over the two buttons: moving forward from 1 gives 2, which resets to 0;
            // moving back from 0 gives -1, which becomes 1.
            if (direct == 17) {
                mCurrentPos = mCurrentPos + 1;
                if (mCurrentPos >= mListButtons.size()) {
                    mCurrentPos = 0;
                }
                invalidateFocus();

            } else if (direct == 16) {

                mCurrentPos = mCurrentPos - 1;
                if (mCurrentPos < 0) {
                    mCurrentPos = mListButtons.size() - 1;
                }
                invalidateFocus();
            }
        }

    }

    @Override
    public void invalidateFocus() {

        // Both the bounds check and the unlock flag must pass; otherwise no button's highlight is
        // changed.
        if (mCurrentPos >= 0 && mCurrentPos < mListButtons.size()) {
            if (!isEndofScrollView) {
                return;
            } else {
                for (int i = 0; i < mListButtons.size(); i++) {
                    boolean isFocut = false;
                    if (i == mCurrentPos) {
                        isFocut = true;
                    }
                    DBFragmentActivity.focusView(mListButtons.get(i), isFocut);
                }
            }

        }

    }

    /**
     * Clears the highlight on every button regardless of the unlock flag; this is used whenever
     * focus returns to the scroll view.
     */
    public void resetFocusButton() {
        for (int i = 0; i < mListButtons.size(); i++) {
            DBFragmentActivity.focusView(mListButtons.get(i), false);
        }
    }

}
