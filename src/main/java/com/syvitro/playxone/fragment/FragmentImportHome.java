/*
 * Keeps the three import buttons in a list, with one index, mCurrentPos, pointing into it. A click
 * or an arrow key changes the index, invalidateFocus repaints the highlight, and a click also
 * sends the chosen type to the activity. findView must run before any key or click, because it
 * fills the list and caches the activity.
 */
package com.syvitro.playxone.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.ImportMusicActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.theme.abtractclass.fragment.DBFragment;

import java.util.ArrayList;

/**
 * Lets the user choose what to import: audio (song type 112), video (113) or MIDI (105). Enter
 * opens the folder picker for that kind.
 */
public class FragmentImportHome extends DBFragment implements ISyrevioConstants, View.OnClickListener {

    public static final String TAG = FragmentImportHome.class.getSimpleName();

    /**
     * The import type of each button, in the order of mListButtons.
     */
    private static final int[] IMPORT_TYPES = {112, 113, 105};

    private ImportMusicActivity mContext;
    private ArrayList<View> mListButtons = new ArrayList<>();
    /**
     * Starts at 0, so the audio button is highlighted when the screen opens.
     */
    private int mCurrentPos;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_import_home, container, false);
    }

    @Override
    public void findView() {

        mContext = (ImportMusicActivity) getActivity();
        // This order must match IMPORT_TYPES, because a button's index in mListButtons picks its
        // type.
        int[] ids = {R.id.btn_import_audio, R.id.btn_import_video, R.id.btn_import_midi};
        for (int id : ids) {
            Button button = mRootView.findViewById(id);
            button.setTypeface(mContext.mTypefaceLight);
            button.setOnClickListener(this);
            mListButtons.add(button);
        }

        invalidateFocus();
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
        // indexOf returns -1 for a view that is not one of the buttons, so such clicks are
        // ignored.
        int pos = mListButtons.indexOf(v);
        if (pos >= 0) {
            mCurrentPos = pos;
            invalidateFocus();
            // The highlight is moved to the clicked button first, so it is current when the picker
            // opens.
            onCheckImportEnter();
        }
    }

    /**
     * Opens the folder picker (type 115, a folder is selected) for the highlighted kind.
     */
    public void onCheckImportEnter() {
        mContext.goToImport(IMPORT_TYPES[mCurrentPos], 115);
    }

    @Override
    public void onKeyDirection(int direct) {

        // 17 and 16 move forward and back through the buttons, wrapping at either end.
        if (direct == 17) {
            // With three buttons, position 2 plus 1 gives 3, which wraps to 0.
            mCurrentPos = mCurrentPos + 1;
            if (mCurrentPos >= mListButtons.size()) {
                mCurrentPos = 0;
            }
        } else if (direct == 16) {
            mCurrentPos = mCurrentPos - 1;
            if (mCurrentPos < 0) {
                mCurrentPos = mListButtons.size() - 1;
            }
        }

        // Any other code leaves the index as it was but still repaints.
        invalidateFocus();
    }

    @Override
    public void invalidateFocus() {
        // With an empty list the range check fails, so nothing is repainted.
        if (mCurrentPos >= 0 && mCurrentPos < mListButtons.size()) {
            for (int i = 0; i < mListButtons.size(); i++) {
                // Only the button at mCurrentPos gets true, so exactly one button shows the focus.
                DBFragmentActivity.focusView(mListButtons.get(i), i == mCurrentPos);
            }
        }
    }
}
