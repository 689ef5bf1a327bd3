/*
 * Shows a confirmation for deleting a number of items, the count coming from the key_delete_size
 * argument, with cancel and OK buttons in a DeleteActivity. Focus starts on OK and moves between
 * the two buttons with left and right keys, and every key event is consumed here. OK calls the
 * activity's startDelete and then its isChecking, while cancel, back and escape call only
 * isChecking.
 */
package com.syvitro.playxone.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.DeleteActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.theme.abtractclass.fragment.DBFragment;
import com.syvitro.theme.view.DBKeyboardView;

import java.util.ArrayList;

public class FragmentDeleteConfirm extends DBFragment implements
        ISyrevioConstants, View.OnClickListener {

    @SuppressWarnings("unused")
    private static final String TAG = FragmentDeleteConfirm.class
            .getSimpleName();

    private DeleteActivity mContext;

    /**
     * Starts on 1, the OK button, given the order set in findView.
     */
    private int mCurrentPos = 1;

    private ArrayList<View> mListButtons = new ArrayList<View>();

    private TextView mTvConfirm;

    private Button mBtnOk;

    private Button mBtnCancel;

    /**
     * Stays 0 when there are no arguments or the key is absent, since Bundle.getInt then returns
     * 0.
     */
    private int sizeListDelete = 0;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstancedState) {
        return inflater.inflate(R.layout.fragment_delete_confirm, container,
                false);
    }

    @Override
    public void onExtractData() {
        super.onExtractData();
        Bundle bundle = getArguments();
        if (bundle != null) {
            sizeListDelete = bundle.getInt("key_delete_size");
        }
    }

    @Override
    public void findView() {
        mContext = (DeleteActivity) getActivity();
        mTvConfirm = (TextView) mRootView.findViewById(R.id.tv_confirm);
        mTvConfirm.setTypeface(mContext.mTypefaceNormal);
        // The count is inserted as a string, e.g. "5"; it reads whatever sizeListDelete holds at
        // this point.
        mTvConfirm.setText(getString(R.string.info_check_confirm,
                String.valueOf(sizeListDelete)));
        mBtnCancel = (Button) mRootView.findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(this);

        mBtnOk = (Button) mRootView.findViewById(R.id.btn_ok);
        mBtnOk.setOnClickListener(this);

        // This order fixes the indices: 0 is cancel, 1 is OK.
        mListButtons.add(mBtnCancel);
        mListButtons.add(mBtnOk);
        // Draws the initial focus on OK before any key is pressed.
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
    public void invalidateFocus() {
        if (mCurrentPos < 0 || mCurrentPos >= mListButtons.size())
            return;
        for (View view : mListButtons) {
            boolean isFocused = (mCurrentPos == mListButtons.indexOf(view));
            DBFragmentActivity.focusView(view, isFocused);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_ESCAPE:
            mContext.isChecking();
            break;
        default:
            // 17 moves focus right, 16 moves it left
            if (DBKeyboardView.isRightKey(keyCode)) {
                onKeyDirection(17);
            } else if (DBKeyboardView.isLeftKey(keyCode)) {
                onKeyDirection(16);
            }
            break;
        }
        return true;
    }

    @Override
    public void onKeyDirection(int direction) {
        if (direction == 17) {
            // From 1, moving right gives 2, which wraps to 0; from 0, moving left gives -1, which
            // wraps to 1.
            mCurrentPos = mCurrentPos + 1;
            if (mCurrentPos >= mListButtons.size())
                mCurrentPos = 0;
        } else if (direction == 16) {
            mCurrentPos = mCurrentPos - 1;
            if (mCurrentPos < 0)
                mCurrentPos = mListButtons.size() - 1;
        }
        invalidateFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_cancel:
            mContext.isChecking();
            break;
        case R.id.btn_ok:
            // startDelete runs before the activity's isChecking call.
            mContext.startDelete();
            mContext.isChecking();
            break;
        default:
            break;
        }
    }

}
