/*
 * Offers two buttons, cancel and update, with D-pad focus moving between them. mListButtons holds
 * them in the order added, cancel at 0 and update at 1, and mCurrentPos indexes the focused one,
 * starting at 1 so update is focused first. Right and left keys wrap the index, and
 * invalidateFocus marks only that button focused. Both buttons call the activity's isChecking, and
 * update also opens CheckUpdateActivity with a slide transition. A 20-second task calls isChecking
 * unless onDestroy removes it first.
 */
package com.syvitro.playxone.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syvitro.playxone.CheckUpdateActivity;
import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.KaraokeActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.theme.abtractclass.fragment.DBFragment;
import com.syvitro.theme.utils.DirectionUtils;
import com.syvitro.theme.view.DBKeyboardView;

import java.util.ArrayList;

/**
 * This class represents the screen to update application
 */
public class FragmentKaraokeUpdate extends DBFragment implements ISyrevioConstants, View.OnClickListener {

    public static final String TAG = FragmentKaraokeUpdate.class.getSimpleName();

    private KaraokeActivity mContext;
    private TextView mTvTitleUpdate;
    private Button mBtnCancel, mBtnUpdate;

    /**
     * The order in which buttons are added here sets the positions mCurrentPos refers to.
     */
    private ArrayList<View> mListButtons = new ArrayList<View>();

    /** Index of the focused button. */
    private int mCurrentPos = 1;

    private Handler mHandler = new Handler();

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_karaoke_update, container, false);
    }

    @Override
    public void findView() {
        mContext = (KaraokeActivity) getActivity();

        mTvTitleUpdate = (TextView) mRootView.findViewById(R.id.tv_info_update);
        mTvTitleUpdate.setTypeface(mContext.mTypefaceNormal);

        mBtnCancel = (Button) mRootView.findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(this);
        mListButtons.add(mBtnCancel);

        mBtnUpdate = (Button) mRootView.findViewById(R.id.btn_update);
        mBtnUpdate.setOnClickListener(this);
        mListButtons.add(mBtnUpdate);

        // Runs after both buttons are added, so the starting index 1 is inside the list and update
        // receives focus.
        invalidateFocus();

        autoHideHandler();
    }

    /**
     * Posts one isChecking call after 20000 ms; nothing here reschedules it on key presses.
     */
    private void autoHideHandler() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mContext.isChecking();
            }
        }, 20000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back does not return early; the method falls through to the single return below.
            mContext.isChecking();
        } else if (DBKeyboardView.isRightKey(keyCode)) {
            // 17 and 16 are the codes onKeyDirection treats as right and left.
            onKeyDirection(17);
        } else if (DBKeyboardView.isLeftKey(keyCode)) {
            onKeyDirection(16);
        }
        // Every key is reported as handled, including keys not matched above, so none reaches the
        // base class.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mHandler.removeCallbacksAndMessages(null);

        // The list is set to null here, so the null check keeps a second onDestroy call from
        // failing.
        if (mListButtons != null) {
            mListButtons.clear();
            mListButtons = null;
        }
    }

    @Override
    public void onKeyDirection(int direction) {
        // Wrap example with two buttons: from position 1, right gives 2, which is at least the
        // size, so focus returns to 0.
        if (direction == 17) {// FOCUS RIGHT
            mCurrentPos++;
            if (mCurrentPos >= mListButtons.size()) {
                mCurrentPos = 0;
            }
        } else if (direction == 16) {// FOCUS LEFT
            mCurrentPos--;
            if (mCurrentPos < 0) {
                mCurrentPos = mListButtons.size() - 1;
            }
        }

        invalidateFocus();
    }

    @Override
    public void invalidateFocus() {
        // Skips repainting when the index is out of range; inside, indexOf gives each button's
        // position, which for distinct views matches the loop order.
        if (mCurrentPos >= 0 && mCurrentPos < mListButtons.size()) {
            for (View item : mListButtons) {
                int pos = mListButtons.indexOf(item);
                DBFragmentActivity.focusView(item, mCurrentPos == pos);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_cancel:
            mContext.isChecking();
            break;

        case R.id.btn_update:
            // The activity's isChecking runs before the update screen is started, the same call
            // cancel makes.
            mContext.isChecking();
            Intent intent = new Intent(mContext, CheckUpdateActivity.class);
            DirectionUtils.changeActivity(mContext, R.anim.slide_in_from_right, R.anim.slide_out_to_left, false, intent);
            break;
        }
    }

}
