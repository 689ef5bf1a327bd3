/*
 * Signs the user in with the email passed in the arguments, on a background executor. If the
 * server answers but rejects the login, it tries a sign-up with avatar and name instead. The
 * result goes back to the UI thread, where success stores the profile and access token in
 * SettingManager and calls goToRegisterDone; any failure shows the error layout with a matching
 * header message. isCheck prevents overlapping attempts: it is set before the task starts and
 * cleared on every failure path, so Try Again can start a new one, but it stays true after
 * success. The progress layout and error layout are shown one at a time, and the Back and Try
 * Again buttons are cycled with keys 16 and 17.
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

import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.UserRegisterActivity;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.object.LoginObject;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.playxone.webservice.SyrevioNetUtils;
import com.syvitro.theme.abtractclass.fragment.DBFragment;
import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.StringUtils;

import java.util.ArrayList;

public class FragmentUserChecking extends DBFragment implements ISyrevioConstants, View.OnClickListener {

    public static final String TAG = FragmentUserChecking.class.getSimpleName();

    private UserRegisterActivity mContext;
    /**
     * True while a request is in flight and after a successful login, and false after any failure;
     * isChecking exposes it.
     */
    private boolean isCheck;
    private AnimationDrawable mFrameAnimation;
    private ImageView mImgProgress;
    private TextView mTvHeader;
    private Button mButtonBack;
    private LinearLayout mLayoutProcess;
    private RelativeLayout mLayoutError;
    private ArrayList<View> mListButtons = new ArrayList<>();
    /**
     * Index into mListButtons, where 0 is Back and 1 is Try Again.
     */
    private int mCurrentPos = 0;
    private String mEmail, mName, mAvatar;
    private Handler mHandler = new Handler();


    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_checking, container, false);
    }

    @Override
    public void findView() {

        mContext = (UserRegisterActivity) getActivity();
        mTvHeader = mRootView.findViewById(R.id.tv_header);
        mTvHeader.setTypeface(mContext.mTypefaceLight);

        mLayoutProcess = mRootView.findViewById(R.id.layout_process);
        mLayoutError = mRootView.findViewById(R.id.layout_content);

        TextView tvConnecting = mRootView.findViewById(R.id.tv_connecting);
        tvConnecting.setTypeface(mContext.mTypefaceLight);

        mButtonBack = mRootView.findViewById(R.id.btn_back);
        mButtonBack.setTypeface(mContext.mTypefaceLight);
        mButtonBack.setOnClickListener(this);
        mListButtons.add(mButtonBack);

        Button btnTryAgain = mRootView.findViewById(R.id.btn_try_again);
        btnTryAgain.setTypeface(mContext.mTypefaceLight);
        btnTryAgain.setOnClickListener(this);
        mListButtons.add(btnTryAgain);

        mImgProgress = mRootView.findViewById(R.id.img_loading);
        mImgProgress.setBackgroundResource(R.drawable.progressbar_animation);
        mFrameAnimation = (AnimationDrawable) mImgProgress.getDrawable();
        mFrameAnimation.start();

        // The request starts as soon as the views are bound and uses whatever email, name and
        // avatar onExtractData has stored.
        startLogin();

    }

    private void startLogin() {

        // The connectivity check comes before the in-flight guard and clears isCheck, so with no
        // network the error is shown and no request is sent.
        if (!ApplicationUtils.isOnline(mContext)) {
            mTvHeader.setText(R.string.info_lose_internet);
            isCheck = false;
            showLayoutError(true);
            return;
        }

        // Stops a second request, for example from Try Again, while one is still running.
        if (isCheck) {
            return;
        }
        isCheck = true;
        showLayoutProcess(true);
        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
            // Kept as a field of the Runnable so the inner UI-thread Runnable can read the result
            // of the network calls.
            public LoginObject mLoginObject;

            @Override
            public void run() {

                // Log in first; sign up when the account is not accepted
                mLoginObject = SyrevioNetUtils.startLogin(mEmail);
                // A null result means no usable response, so sign-up is skipped. A non-OK login
                // triggers sign-up, and its result replaces the login result for everything that
                // follows.
                if (mLoginObject != null && !mLoginObject.isResultOk()) {
                    mLoginObject = SyrevioNetUtils.startSignUp(mEmail, mAvatar, mName);
                }

                mContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        showLayoutProcess(false);
                        // No response at all is reported as a server error, unlike a rejected
                        // account, which shows the email in the message.
                        if (mLoginObject == null) {
                            isCheck = false;
                            mTvHeader.setText(R.string.info_server_error);
                            showLayoutError(true);
                        } else {

                            if (mLoginObject.isResultOk()) {
                                // Avatar and name are saved only when they are non-empty, so blank
                                // values never overwrite stored ones; the email and token are
                                // always saved.
                                if (!StringUtils.isEmptyString(mAvatar)) {
                                    SettingManager.setAvatar(mContext, mAvatar);
                                }

                                if (!StringUtils.isEmptyString(mName)) {
                                    SettingManager.setName(mContext, mName);
                                }

                                SettingManager.setEmail(mContext, mEmail);
                                SettingManager.setAccessToken(mContext, mLoginObject.getToken());
                                mContext.goToRegisterDone();
                            } else {
                                isCheck = false;
                                mTvHeader.setText(String.format(mContext.getString(R.string.format_login_error), mEmail));
                                showLayoutError(true);
                            }
                        }
                    }
                });
            }
        });
    }


    public boolean isChecking() {
        return isCheck;
    }

    /**
     * Showing the progress layout hides the error layout, but hiding it leaves the error layout as
     * it was.
     */
    private void showLayoutProcess(boolean isShow) {
        mLayoutProcess.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (isShow) {
            mLayoutError.setVisibility(View.GONE);
        }
    }

    /**
     * The highlight is refreshed when the error layout appears, because its buttons become visible
     * only then.
     */
    private void showLayoutError(boolean isShow) {
        mLayoutError.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (isShow) {
            mLayoutProcess.setVisibility(View.GONE);
            invalidateFocus();
        }
    }

    @Override
    public void onExtractData() {
        super.onExtractData();

        // Without arguments, all three fields stay null.
        Bundle b = getArguments();
        if (b != null) {
            mEmail = b.getString("email");
            mName = b.getString("name");
            mAvatar = b.getString("avatar");
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_back:
                mContext.onKeyBack();
                break;
            case R.id.btn_try_again:
                startLogin();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFrameAnimation != null) {
            mFrameAnimation.stop();
        }
        mHandler.removeCallbacksAndMessages(null);
        if (mListButtons != null) {
            mListButtons.clear();
            mListButtons = null;
        }
    }

    @Override
    public void onKeyDirection(int direct) {

        // Wrap-around over the two buttons: from index 1, moving forward gives 2, which resets to
        // 0; from 0, moving back gives -1, which becomes 1.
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
        // The null check covers calls made after onDestroy has released the list. Exactly one
        // button, the one at mCurrentPos, gets the highlight.
        if (mListButtons != null && mCurrentPos >= 0 && mCurrentPos < mListButtons.size()) {
            for (View view : mListButtons) {
                boolean isFocus = (mCurrentPos == mListButtons.indexOf(view));
                DBFragmentActivity.focusView(view, isFocus);
            }
        }
    }

}
