/*
 * Shows the phone number passed in the arguments and the device serial number, with Back and
 * Confirm buttons driven by key focus. onExtractData reads the phone number; findView then binds
 * the views, fonts and click handlers and fills in the info. Focus is tracked as an index into
 * mListButtons: onKeyDirection moves it and invalidateFocus applies it. Confirm passes the phone
 * number and the displayed box id to the activity's goToActive.
 */
package com.syvitro.playxone.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitro.playxone.BoxActivationActivity;
import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.theme.abtractclass.fragment.DBFragment;
import com.syvitro.theme.task.DBTask;
import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.StringUtils;

import java.util.ArrayList;

public class FragmentBoxActivateBrief extends DBFragment implements ISyrevioConstants, View.OnClickListener {

    public static final String TAG = FragmentBoxActivateBrief.class.getSimpleName();

    private BoxActivationActivity mContext;
    /**
     * Number of focusable buttons, 2 once findView has run; onKeyDirection wraps the focus index
     * with it.
     */
    private int mMaxSizeView;
    /**
     * Focus order follows the order findView adds buttons: Back at index 0, Confirm at index 1.
     * mCurrentPos starts at 1, so Confirm has focus first.
     */
    private ArrayList<View> mListButtons = new ArrayList<>();

    private DBTask mDBTask;

    // Current position
    private int mCurrentPos = 1;

    // Layout info
    private LinearLayout mLayoutInfo;

    // TextView
    private TextView mTvHeader;
    private TextView mTvStatus;

    // TextView
    private TextView mTvPhoneNumber;
    private TextView mTvBoxId;

    // Buttons
    private Button mBtnBack;
    private Button mBtnConfirm;
    private String mPhoneNumber;
    /**
     * Its pending callbacks and messages are all removed in onDestroy.
     */
    private Handler mHandler = new Handler();
    /**
     * Title views that findView sets to the light typeface.
     */
    public static final int[] RES_TVS_LIGHT = {
            R.id.tv_title_phone_number,
            R.id.tv_title_box_id,
    };

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_activate_brief, container, false);
    }

    @Override
    public void findView() {
        // mContext must be set first, because every typeface below is read from the
        // BoxActivationActivity.
        mContext = (BoxActivationActivity) getActivity();

        // TextView header
        mTvHeader = (TextView) mRootView.findViewById(R.id.tv_header);
        mTvHeader.setTypeface(mContext.mTypefaceLight);

        // TextView status
        mTvStatus = (TextView) mRootView.findViewById(R.id.tv_status);
        mTvStatus.setTypeface(mContext.mTypefaceItalic);

        // Box info
        mLayoutInfo = (LinearLayout) mRootView.findViewById(R.id.layout_info);
        mTvPhoneNumber = (TextView) mRootView.findViewById(R.id.tv_phone_number);
        mTvPhoneNumber.setTypeface(mContext.mTypefaceNormal);

        mTvBoxId = (TextView) mRootView.findViewById(R.id.tv_box_id);
        mTvBoxId.setTypeface(mContext.mTypefaceNormal);

        // Back button
        mBtnBack = (Button) mRootView.findViewById(R.id.btn_back);
        mBtnBack.setTypeface(mContext.mTypefaceLight);
        mListButtons.add(mBtnBack);

        // Confirm button
        mBtnConfirm = (Button) mRootView.findViewById(R.id.btn_confirm);
        mBtnConfirm.setTypeface(mContext.mTypefaceLight);
        mListButtons.add(mBtnConfirm);


        // Init Button
        mBtnBack.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);

        // Set light font for TextView
        for (int i = 0; i < RES_TVS_LIGHT.length; i++) {
            TextView textView = (TextView) mRootView.findViewById(RES_TVS_LIGHT[i]);
            textView.setTypeface(mContext.mTypefaceLight);
        }

        // Read after both buttons are added, giving 2.
        mMaxSizeView = mListButtons.size();

        // setUpInfo needs mPhoneNumber from onExtractData; if that has not run yet, the phone
        // field keeps the text it already has.
        setUpInfo();
    }

    private void setUpInfo() {

        // Set phone number
        if (!StringUtils.isEmptyString(mPhoneNumber)) {
            mTvPhoneNumber.setText(mPhoneNumber);
        }

        // Set box id
        String boxId = ApplicationUtils.getSerialNumber();
        if (!StringUtils.isEmptyString(boxId)) {
            mTvBoxId.setText(boxId);
        }

        // Applies the initial focus, which is Confirm because mCurrentPos starts at 1.
        invalidateFocus();
    }

    @Override
    public void onExtractData() {
        super.onExtractData();

        // Get bundle arguments
        Bundle bundle = getArguments();

        if (bundle != null) {
            // Get phone number from bundle
            mPhoneNumber = bundle.getString("phone");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Release list buttons
        if (mListButtons != null) {
            mListButtons.clear();
            mListButtons = null;
        }

        // Passing null removes every pending callback and message on this handler.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // The box id is read back from mTvBoxId, so it is whatever setUpInfo displayed; 23
                // is passed as given.
                mContext.goToActive(23, mPhoneNumber, mTvBoxId.getText().toString());

                break;
            case R.id.btn_back:
                mContext.onKeyBack();
                break;
        }
    }

    @Override
    public void onKeyDirection(int keyCode) {
        if (keyCode == 17) {
            // keyCode 17 moves forward and 16 moves backward, wrapping at both ends: with 2
            // buttons, 1 becomes 0 going forward and 0 becomes 1 going back. Any other code leaves
            // the index unchanged and only reapplies focus.
            if (++mCurrentPos >= mMaxSizeView) {
                mCurrentPos = 0;
            }
        } else if (keyCode == 16) {
            if (--mCurrentPos < 0) {
                mCurrentPos = mMaxSizeView - 1;
            }
        }
        invalidateFocus();
    }

    @Override
    public void invalidateFocus() {
        // Guards against an index outside the list, for example before findView has filled it,
        // when the size is 0.
        if (mCurrentPos < 0 || mCurrentPos >= mListButtons.size()) {
            return;
        }

        for (View view : mListButtons) {
            // Only the button at mCurrentPos is focused; every other button is set unfocused.
            boolean isFocus = mCurrentPos == mListButtons.indexOf(view);
            if (view instanceof Button)
                DBFragmentActivity.focusView(view, isFocus);
        }
    }
}
