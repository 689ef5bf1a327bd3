/*
 * Runs the first box-activation screen. It fetches a pin code from the network and shows it, lets
 * the user type a phone number on an on-screen number keyboard, and passes that number to the
 * hosting BoxActivationActivity. findView wires the views and fills mListButtons in the order
 * back, phone field, next. That list index is what mCurrentPos, onKeyDirection and invalidateFocus
 * use to move focus with direction keys. startLoadKeyboard draws the keyboard from a cached
 * object, or from an asset read on a background thread. Once it is drawn, the buttons appear and
 * the bottom panel slides in before the phone field takes focus.
 */
package com.syvitro.playxone.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitro.playxone.BoxActivationActivity;
import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.NetworkManagerActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.dataMng.JsonParsingUtils;
import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.object.KeyboardObject;
import com.syvitro.playxone.util.NetworkInfoSyrevio;
import com.syvitro.theme.abtractclass.fragment.DBFragment;
import com.syvitro.theme.task.IDBCallback;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.DirectionUtils;
import com.syvitro.theme.utils.IOUtils;
import com.syvitro.theme.utils.StringUtils;
import com.syvitro.theme.view.DBKeyboardView;
import com.syvitro.theme.view.SyrevioKeyboardEditText;

import java.util.ArrayList;

public class FragmentBoxActivateHome extends DBFragment implements ISyrevioConstants, View.OnClickListener {

    public static final String TAG = FragmentBoxActivateHome.class.getSimpleName();

    /**
     * Host activity, set in findView; it supplies the typefaces, the cached keyboard data and the
     * goToConfirm step.
     */
    private BoxActivationActivity mContext;

    private RelativeLayout mLayoutBottom;

    private Button mBtnBack;

    private SyrevioKeyboardEditText mEditPhoneNumber;

    private Button mBtnNext;

    /**
     * Focus order is index 0 back, 1 phone field, 2 next, filled in findView; onDestroy clears the
     * list and sets it to null.
     */
    private ArrayList<View> mListButtons = new ArrayList<View>();

    private DBKeyboardView mDBKeyboard;

    private TextView mTvStatus;

    private Handler mHandler = new Handler();

    /**
     * Number of focusable views (3), read once at the end of findView and used as the wrap-around
     * bound in onKeyDirection.
     */
    private int mMaxSizeView;

    /**
     * Starts at 1, which is the phone field in the mListButtons order.
     */
    private int mCurrentPos = 1;

    private Animation mAnimation;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstancedState) {
        return inflater.inflate(R.layout.fragment_activate_home, container, false);
    }

    private TextView txtPinActive;

    @Override
    public void findView() {
        // The cast requires a BoxActivationActivity host; any other host throws ClassCastException
        // here.
        mContext = (BoxActivationActivity) getActivity();
        // init font
        TextView tvHeader = (TextView) mRootView.findViewById(R.id.tv_header);
        tvHeader.setTypeface(mContext.mTypefaceLight);

        mLayoutBottom = (RelativeLayout) mRootView.findViewById(R.id.layout_bottom);

        mBtnBack = (Button) mRootView.findViewById(R.id.btn_back);
        mBtnBack.setTypeface(mContext.mTypefaceLight);
        mListButtons.add(mBtnBack);

        mDBKeyboard = (DBKeyboardView) mRootView.findViewById(R.id.layout_keyboard);

        mEditPhoneNumber = (SyrevioKeyboardEditText) mRootView.findViewById(R.id.ed_phone_number);
        mEditPhoneNumber.setTypeface(mContext.mTypefaceItalic);
        mEditPhoneNumber.setDBKeyboard(this, mDBKeyboard);
        // When this listener fires, every Button in mListButtons is drawn unfocused. The loop
        // reads the list at call time, so it also covers the next button added below.
        mEditPhoneNumber.setResetOtherFocusListener(new SyrevioKeyboardEditText.IResetOtherFocusListener() {

            @Override
            public void resetOtherFocus() {
                for (View view : mListButtons) {
                    if (view instanceof Button) {
                        DBFragmentActivity.focusView(view, false);
                    }
                }
            }
        });
        mListButtons.add(mEditPhoneNumber);

        mBtnNext = (Button) mRootView.findViewById(R.id.btn_next);
        mBtnNext.setTypeface(mContext.mTypefaceLight);
        mListButtons.add(mBtnNext);

        mTvStatus = (TextView) mRootView.findViewById(R.id.tv_status);
        mTvStatus.setTypeface(mContext.mTypefaceItalic);

        // set listener for button
        mBtnBack.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);

        // prevent touch
        mRootView.findViewById(R.id.img_touch).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch event on this view, so it is not handled any
                // further.
                return true;
            }
        });

        // Must run after all three add calls, or the wrap bound would be smaller than the list.
        mMaxSizeView = mListButtons.size();

        txtPinActive = (TextView) mRootView.findViewById(R.id.txt_pin_active);
        // The pin request starts as soon as the views exist; the text is filled in only when the
        // callback arrives.
        getPincode();

    }

    private void getPincode() {
        NetworkInfoSyrevio network = new NetworkInfoSyrevio(mContext);
        network.callApiPinCode(new NetworkInfoSyrevio.OnPinCodeApi() {

            @Override
            public void pinCodeBox(String pin) {
                // The pin is appended directly after the enter_pin_code string, with no separator
                // added here.
                txtPinActive.setText(mContext.getString(R.string.enter_pin_code) + pin);
            }
        });

    }

    /**
     * Slides the bottom panel in over 1000 ms with an accelerate-decelerate curve; the phone field
     * gets focus only when the animation ends.
     */
    private void startAnimationKeyBoard() {
        mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_bottom);
        mAnimation.setDuration(1000);
        mAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mEditPhoneNumber.setFocus(true);
            }
        });

        mLayoutBottom.startAnimation(mAnimation);
    }

    /**
     * Returns at once if the keyboard view already holds a keyboard object, so repeated calls do
     * not redraw it. Otherwise it uses the keyboard cached on mTotalDataMng. On a cache miss it
     * reads and parses the asset on a background executor, caches the result, and draws it on the
     * UI thread.
     */
    public void startLoadKeyboard() {
        if (mDBKeyboard.getKeyboardObject() != null)
            return;

        KeyboardObject keyB = mContext.mTotalDataMng.getKeyboardNumberObject();
        if (keyB == null) {
            final Runnable task = new Runnable() {

                private KeyboardObject mKeyBoardNumber;

                @Override
                public void run() {
                    // read number_keyboard.dat
                    String contentProvince = IOUtils.readStringFromAssets(
                            mContext, "keyboards/number_keyboard.dat");
                    // An empty or unparsable asset leaves mKeyBoardNumber null; only a non-null
                    // parse result is cached for later calls.
                    if (!StringUtils.isEmptyString(contentProvince)) {
                        mKeyBoardNumber = JsonParsingUtils
                                .parsingKeyboardObject(contentProvince);
                        if (mKeyBoardNumber != null) {
                            mContext.mTotalDataMng
                                    .setKeyboardNumberObject(mKeyBoardNumber);
                        }
                    }

                    // Drawing touches views, so it is posted to the UI thread; setUpKeyboard
                    // receives whatever was parsed, which may be null.
                    mContext.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            setUpKeyboard(mKeyBoardNumber);
                        }
                    });
                }
            };
            DBExecutorSupplier.getInstance().forBackgroundTasks().execute(task);
        } else {
            setUpKeyboard(keyB);
        }
    }

    /**
     * Draws the keyboard into the phone field. Its callback then reveals the back and next buttons
     * and starts the slide-in, which in turn focuses the phone field.
     */
    private void setUpKeyboard(KeyboardObject keyBoardNumber) {
        mEditPhoneNumber.drawKeyboard(keyBoardNumber, new IDBCallback() {

            @Override
            public void onAction() {
                mBtnBack.setVisibility(View.VISIBLE);
                mBtnNext.setVisibility(View.VISIBLE);
                startAnimationKeyBoard();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check lets onDestroy run twice. After this the list is gone, so focus methods
        // must not be called again.
        if (mListButtons != null) {
            mListButtons.clear();
            mListButtons = null;
        }
        // Releases the keyboard view, drops any queued handler messages and cancels the slide-in
        // animation.
        mDBKeyboard.onDestroy();
        mHandler.removeCallbacksAndMessages(null);

        if (mAnimation != null) {
            mAnimation.cancel();
            mAnimation = null;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                Intent intent = new Intent(mContext, NetworkManagerActivity.class);
                // Opens NetworkManagerActivity with start_from set to 21, sliding in from the left
                // and out to the right.
                intent.putExtra("start_from", 21);
                DirectionUtils.changeActivity(mContext, R.anim.slide_in_from_left, R.anim.slide_out_to_right, true, intent);
                break;
            case R.id.btn_next:
                // Null makes startCheckPhone read the number from the phone field.
                startCheckPhone(null);
                break;
            default:
                break;
        }
    }

    /**
     * Takes the number to check, or null to use the phone field's text. An empty number only shows
     * info_phone_empty. Any other number shows info_bonus_box_active and goes to the activity's
     * goToConfirm. No format check is made here, so "12" passes as well.
     */
    public void startCheckPhone(String phoneNumber) {

        if (phoneNumber == null)
            phoneNumber = mEditPhoneNumber.getText().toString();

        if (StringUtils.isEmptyString(phoneNumber)) {
            mTvStatus.setText(R.string.info_phone_empty);
            return;
        }
        mTvStatus.setText(R.string.info_bonus_box_active);
        mContext.goToConfirm(phoneNumber);
    }

    @Override
    public void onKeyDirection(int direction) {
        // 17 moves focus right, 16 moves it left
        if (direction == 17) {
            mCurrentPos = mCurrentPos + 1;
            // Example with three views: from 2, moving right gives 3, which wraps to 0; from 0,
            // moving left gives -1, which wraps to 2.
            if (mCurrentPos >= mMaxSizeView)
                mCurrentPos = 0;
        } else if (direction == 16) {
            mCurrentPos = mCurrentPos - 1;
            if (mCurrentPos < 0)
                mCurrentPos = mMaxSizeView - 1;
        }
        DBLog.d(TAG, "========>mCurrentPos=" + mCurrentPos);
        // Any other direction value leaves mCurrentPos unchanged but still repaints focus.
        invalidateFocus();
    }

    @Override
    public void invalidateFocus() {
        // An out-of-range position leaves every view's focus untouched.
        if (mCurrentPos < 0 || mCurrentPos >= mListButtons.size())
            return;
        for (View view : mListButtons) {
            // Each view is in the list once, so exactly one index matches the position.
            boolean isFocused = (mCurrentPos == mListButtons.indexOf(view));
            if (view instanceof Button) {
                DBFragmentActivity.focusView(view, isFocused);
            } else if (view instanceof SyrevioKeyboardEditText) {
                // The phone field uses its own setFocus instead of focusView.
                mEditPhoneNumber.setFocus(isFocused);
            }
        }
    }

}
