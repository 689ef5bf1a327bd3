/*
 * Account choice screen with two options: index 0 for Gmail and index 1 for guest. mListButtons
 * holds the two "active" indicator images, not the clickable views. invalidateFocus shows only the
 * selected option's indicator, and keys 16 and 17 cycle the selection with wrap-around. A click or
 * onKeyEnter goes through selectAccount, which marks the choice and then calls loginWithGmail for
 * index 0 or goToNewScreen otherwise.
 */
package com.syvitro.playxone.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitro.playxone.R;
import com.syvitro.playxone.UserRegisterActivity;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.theme.abtractclass.fragment.DBFragment;

import java.util.ArrayList;

public class FragmentUserHome extends DBFragment implements ISyrevioConstants, View.OnClickListener {

    public static final String TAG = FragmentUserHome.class.getSimpleName();

    private UserRegisterActivity mContext;
    private ArrayList<View> mListButtons = new ArrayList<>();
    /**
     * Starts at 0, so the Gmail indicator is shown first.
     */
    private int mCurrentPos;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_home, container, false);
    }

    @Override
    public void findView() {

        mContext = (UserRegisterActivity) getActivity();
        TextView tvHeader = mRootView.findViewById(R.id.tv_header);
        tvHeader.setTypeface(mContext.mTypefaceLight);
        TextView tvGmail = mRootView.findViewById(R.id.tv_gmail);
        tvGmail.setTypeface(mContext.mTypefaceLight);
        TextView tvGuess = mRootView.findViewById(R.id.tv_guess);
        tvGuess.setTypeface(mContext.mTypefaceLight);

        ImageView imgGmailActive = mRootView.findViewById(R.id.img_gmail_active);
        ImageView imgGuessActive = mRootView.findViewById(R.id.img_guess_active);
        // Adding Gmail and then guest fixes the index mapping that onClick and selectAccount rely
        // on.
        mListButtons.add(imgGmailActive);
        mListButtons.add(imgGuessActive);

        View btnGmail = mRootView.findViewById(R.id.btn_gmail);
        btnGmail.setOnClickListener(this);
        View btnGuess = mRootView.findViewById(R.id.btn_guess);
        btnGuess.setOnClickListener(this);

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

        switch (v.getId()) {
            case R.id.btn_gmail:
                selectAccount(0);
                break;
            case R.id.btn_guess:
                selectAccount(1);
                break;
        }
    }

    /**
     * Updates the indicator before handing off, so the chosen option is shown as active when the
     * activity takes over.
     */
    public void selectAccount(int pos) {

        if (mCurrentPos != pos) {
            mCurrentPos = pos;
        }

        invalidateFocus();
        // Any index other than 0 is treated as the guest choice.
        if (mCurrentPos == 0) {
            mContext.loginWithGmail();
        } else {
            mContext.goToNewScreen();
        }
    }

    @Override
    public void onKeyDirection(int direct) {

        // From index 1, moving forward gives 2, which wraps to 0; from 0, moving back gives -1,
        // which becomes 1.
        if (direct == 17) {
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

        invalidateFocus();
    }

    @Override
    public void invalidateFocus() {

        // Only the active indicator of the selected account is shown
        if (mCurrentPos >= 0 && mCurrentPos < mListButtons.size()) {
            for (int i = 0; i < mListButtons.size(); i++) {
                int visibility = View.GONE;
                if (i == mCurrentPos) {
                    visibility = View.VISIBLE;
                }

                mListButtons.get(i).setVisibility(visibility);
            }
        }
    }

    /**
     * Confirms whichever option is currently shown as active, following the same path as a click.
     */
    public void onKeyEnter() {
        selectAccount(mCurrentPos);
    }

}
