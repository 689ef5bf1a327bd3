/*
 * Shows a two-choice screen, turn off or restart, driven by the D-pad or by clicks. selectNetwork
 * is the one place that paints the highlighted choice from mCurrentType; with isSave set it also
 * stores whether restart was picked and passes the mode code to the activity. Left and right keys
 * move mIndexType, and invalidateFocus wraps it into the two-entry mode table before repainting. A
 * 20-second delayed task calls the activity's isChecking, and onDestroy removes that task.
 */
package com.syvitro.playxone.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitro.playxone.KaraokeActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.theme.abtractclass.fragment.DBFragment;

public class FragmentKaraokeTurnOff extends DBFragment implements ISyrevioConstants,
        View.OnClickListener {

    public static final String TAG = FragmentKaraokeTurnOff.class.getSimpleName();

    private KaraokeActivity mContext;
    private TextView mTvTitleTurnOff, mTvTitleRestart;

    private ImageView mImgRestart, mImgTurnOff;

    // 73 = turn off box, 80 = restart box
    private int[] TYPE_TURN_OFF_MODES = { 73, 80 };

    /**
     * mCurrentType is the mode code (73 or 80) now highlighted; mIndexType is its position in
     * TYPE_TURN_OFF_MODES and starts at 0, which matches the initial 73.
     */
    private int mCurrentType, mIndexType;

    private Handler mHandler = new Handler();

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_karaoke_restart, container, false);
    }

    @Override
    public void findView() {
        mContext = (KaraokeActivity) getActivity();

        mTvTitleTurnOff = (TextView) mRootView.findViewById(R.id.tv_title_turn_off);
        mTvTitleRestart = (TextView) mRootView.findViewById(R.id.tv_title_restart);

        mTvTitleTurnOff.setTypeface(mContext.mTypefaceLight);
        mTvTitleRestart.setTypeface(mContext.mTypefaceLight);

        mImgTurnOff = (ImageView) mRootView.findViewById(R.id.img_turn_off);
        mImgTurnOff.setOnClickListener(this);

        mImgRestart = (ImageView) mRootView.findViewById(R.id.img_restart);
        mImgRestart.setOnClickListener(this);

        // Highlights turn off without saving; mIndexType's default of 0 already points at 73, so
        // key moves start from the shown choice.
        selectNetwork(73, false);

        autoHideHandler();

    }

    /**
     * Posts a one-shot task that calls isChecking after 20000 ms; key presses do not reschedule
     * it, so the delay counts from when the views were found.
     */
    private void autoHideHandler() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mContext.isChecking();
            }
        }, 20000);
    }

    /**
     * Method to select network turn off or restart.
     * 
     * @param type
     *            : Network selection
     * @param isSave
     *            : To save to setting manager
     */
    private void selectNetwork(int type, boolean isSave) {
        mCurrentType = type;
        // The chosen box gets its active drawable and a white title; the other gets its normal
        // drawable and an alpha_white title.
        mImgRestart.setImageResource(mCurrentType == 80 ? R.drawable.restart_active
                : R.drawable.restart_normal);
        mTvTitleRestart.setTextColor(mCurrentType == 80 ? getResources().getColor(
                R.color.white) : getResources().getColor(R.color.alpha_white));

        mImgTurnOff.setImageResource(mCurrentType == 73 ? R.drawable.turnoff_active
                : R.drawable.turnoff_normal);
        mTvTitleTurnOff.setTextColor(mCurrentType == 73 ? getResources().getColor(
                R.color.white) : getResources().getColor(R.color.alpha_white));

        if (isSave) {
            SettingManager.setRestartBox(mContext, mCurrentType == 80);
            // Keeps the index in step with a clicked choice, so clicking restart sets mIndexType
            // to 1 and the next key move starts from there.
            mIndexType = getIndexNetwork();
            // Turn off box / restart box
            mContext.onActionTurnOff(mCurrentType);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mContext.isChecking();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // The index may leave the table here; invalidateFocus wraps it back before it is used.
            mIndexType++;
            invalidateFocus();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            mIndexType--;
            invalidateFocus();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // Enter indexes the table directly and depends on invalidateFocus having kept
            // mIndexType in 0..1.
            int typeNetwork = TYPE_TURN_OFF_MODES[mIndexType];
            selectNetwork(typeNetwork, true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void invalidateFocus() {
        // Wrap example: from index 1, right gives 2, which resets to 0; from 0, left gives -1,
        // which becomes 1.
        if (mIndexType >= TYPE_TURN_OFF_MODES.length) {
            mIndexType = 0;
        }

        if (mIndexType < 0) {
            mIndexType = TYPE_TURN_OFF_MODES.length - 1;
        }
        selectNetwork(TYPE_TURN_OFF_MODES[mIndexType], false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending auto-hide task so isChecking is not called after the fragment is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_turn_off:
            selectNetwork(73, true);
            break;

        case R.id.img_restart:
            selectNetwork(80, true);
            break;
        }
    }

    /**
     * Linear search of the mode table for mCurrentType; returns -1 when the code is not listed,
     * which the callers here never produce because they pass only 73, 80 or table entries.
     */
    public int getIndexNetwork() {
        for (int i = 0; i < TYPE_TURN_OFF_MODES.length; i++) {
            if (mCurrentType == TYPE_TURN_OFF_MODES[i]) {
                return i;
            }
        }
        return -1;
    }

}
