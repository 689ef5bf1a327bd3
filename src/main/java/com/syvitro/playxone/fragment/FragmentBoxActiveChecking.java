/*
 * Shows a progress animation while a background request checks or starts a box activation. It then
 * moves the host BoxActivationActivity on, or shows an error panel with back and try-again
 * buttons. onExtractData reads the request type, phone number and device id from the arguments;
 * findView sets up the views and fires the first request, and try again fires it again. The
 * isChecking flag keeps at most one request running: it is set before work starts and cleared on
 * every failure path, but stays set after success. Direction keys move focus between the two
 * buttons through mCurrentPos.
 */
package com.syvitro.playxone.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitro.playxone.BoxActivationActivity;
import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.object.ResultObject;
import com.syvitro.playxone.webservice.SyrevioNetUtils;
import com.syvitro.theme.abtractclass.fragment.DBFragment;
import com.syvitro.theme.utils.ApplicationUtils;

import java.util.ArrayList;

public class FragmentBoxActiveChecking extends DBFragment implements
        ISyrevioConstants, View.OnClickListener {

    public static final String TAG = FragmentBoxActiveChecking.class
            .getSimpleName();

    private BoxActivationActivity mContext;

    private ImageView mImgActiveFail;

    /**
     * Index in mListButtons: 0 is back, 1 is try again.
     */
    private int mCurrentPos = 0;

    private ArrayList<View> mListButtons = new ArrayList<View>();

    /**
     * Request type from the arguments, branched on in startCheckActive. It is 0 if the argument is
     * absent, which matches neither branch and ends as a server error.
     */
    private int mTypeCheck;

    private Handler mHandler = new Handler();

    private String mPhoneNumber;

    private String mPhoneDeviceId;

    private LinearLayout mLayoutProcess;

    private RelativeLayout mLayoutInfo;

    private TextView mTvHeader;

    private AnimationDrawable mFrameAnimation;

    private ImageView mImgProgress;
    
    /**
     * True while a request runs and after a successful one; exposed through isChecking().
     */
    private boolean isChecking;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstancedState) {
        return inflater.inflate(R.layout.fragment_activate_checking, container,
                false);
    }

    @Override
    public void findView() {
        mContext = (BoxActivationActivity) getActivity();
        mTvHeader = (TextView) mRootView.findViewById(R.id.tv_header);
        mTvHeader.setTypeface(mContext.mTypefaceLight);
        mLayoutProcess = (LinearLayout) mRootView
                .findViewById(R.id.layout_process);
        mLayoutInfo = (RelativeLayout) mRootView
                .findViewById(R.id.layout_content);
        TextView tvConnecting = (TextView) mRootView
                .findViewById(R.id.tv_connecting);
        tvConnecting.setTypeface(mContext.mTypefaceLight);

        Button btnBack = (Button) mRootView.findViewById(R.id.btn_back);
        btnBack.setTypeface(mContext.mTypefaceLight);
        btnBack.setOnClickListener(this);
        mListButtons.add(btnBack);

        Button btnTryAgain = (Button) mRootView.findViewById(R.id.btn_try_again);
        btnTryAgain.setTypeface(mContext.mTypefaceLight);
        btnTryAgain.setOnClickListener(this);
        mListButtons.add(btnTryAgain);

        mImgActiveFail = (ImageView) mRootView
                .findViewById(R.id.img_activated_fail);

        mImgProgress = (ImageView) mRootView.findViewById(R.id.img_loading);
        mImgProgress.setBackgroundResource(R.drawable.progressbar_animation);
        mFrameAnimation = (AnimationDrawable) mImgProgress.getDrawable();

        // The loading animation starts before the first request and is stopped only in onDestroy.
        mFrameAnimation.start();
        startCheckActive();
    }

    /**
     * When offline it shows info_lose_internet and returns without setting isChecking, so try
     * again can retry later. A call made while a request is running is ignored.
     */
    private void startCheckActive() {
        if (!ApplicationUtils.isOnline(mContext)) {
            mTvHeader.setText(R.string.info_lose_internet);
            return;
        }
        if (isChecking)
            return;
        isChecking = true;
        showLayoutProcess(true);
        Runnable task = new Runnable() {

            // Written on the background thread and read in the runnable posted to the UI thread.
            public ResultObject mResultObject;
            // Stays false for type 22, so goToActiveBoxSuccess learns whether a new activation was
            // started.
            private boolean isFirstTime;

            @Override
            public void run() {
                // 22 checks an existing activation, 23 starts a new one
                if (mTypeCheck == 22) {
                    mResultObject = SyrevioNetUtils
                            .checkDeviceActive(mPhoneDeviceId);
                } else if (mTypeCheck == 23) {
                    isFirstTime = true;
                    mResultObject = SyrevioNetUtils.startActiveDevice(
                            mPhoneNumber, mPhoneDeviceId);
                }

                // Views are touched only on the UI thread, so the result is handled there.
                mContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showLayoutProcess(false);
                        // Null means the call gave no result, or the type matched neither branch.
                        if (mResultObject == null) {
                            mTvHeader.setText(R.string.info_server_error);
                            isChecking = false;
                            showLayoutError(true);
                            return;
                        }
                        if (mResultObject.isResultOk()) {
                            // isChecking stays true here, so later try-again presses do nothing.
                            mContext.goToActiveBoxSuccess(isFirstTime);
                        } else {
                            isChecking = false;
                            if (mTypeCheck == 23) {
                                mTvHeader
                                        .setText(R.string.info_active_box_error);
                                showLayoutError(true);

                            } else {
                                // A failed check of an existing activation sends the user back to
                                // phone entry and shows no error.
                                mContext.startGoToEnterPhone();
                            }
                        }
                    }
                });
            }
        };
        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(task);
    }
    
    public boolean isChecking() {
        return isChecking;
    }

    /**
     * Shows or hides the info panel. Showing it also hides the progress panel and repaints button
     * focus at the current mCurrentPos.
     */
    private void showLayoutError(boolean isError) {
        mLayoutInfo.setVisibility(isError ? View.VISIBLE : View.GONE);
        if (isError) {
            mLayoutProcess.setVisibility(View.GONE);
            invalidateFocus();
        }
    }

    /**
     * Showing progress hides the info panel; hiding progress leaves the info panel as it was.
     */
    private void showLayoutProcess(boolean isProcess) {
        mLayoutProcess.setVisibility(isProcess ? View.VISIBLE : View.GONE);
        if (isProcess)
            mLayoutInfo.setVisibility(View.GONE);
    }

    @Override
    public void onExtractData() {
        super.onExtractData();

        Bundle bundle = getArguments();
        // Without arguments all three fields keep their defaults: type 0 and null strings.
        if (bundle != null) {
            mTypeCheck = bundle.getInt("type_active");
            mPhoneNumber = bundle.getString("phone");
            mPhoneDeviceId = bundle.getString("device_id");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            mContext.onKeyBack();
            break;
        case R.id.btn_try_again:
            // Retrying goes through the same offline and in-progress checks as the first run.
            startCheckActive();
            break;
        default:
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the frame animation, drops the button list and clears queued handler messages.
        if (mFrameAnimation != null)
            mFrameAnimation.stop();

        if (mListButtons != null) {
            mListButtons.clear();
            mListButtons = null;
        }
        mHandler.removeCallbacksAndMessages(null);

        if (mListButtons != null) {
            mListButtons.clear();
            mListButtons = null;
        }
    }

    @Override
    public void onKeyDirection(int direction) {
        // 17 moves focus right, 16 moves it left
        if (direction == 17) {
            // With two buttons: from 1, moving right gives 2, which wraps to 0; from 0, moving
            // left gives -1, which wraps to 1.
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
    public void invalidateFocus() {
        // The null check covers calls made after onDestroy has cleared the list.
        if (mListButtons == null || mCurrentPos < 0 || mCurrentPos >= mListButtons.size())
            return;
        for (View view : mListButtons) {
            boolean isFocused = (mCurrentPos == mListButtons.indexOf(view));
            DBFragmentActivity.focusView(view, isFocused);
        }
    }

}
