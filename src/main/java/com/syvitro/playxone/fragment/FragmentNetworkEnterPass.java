/*
 * Runs the password screen for the current Wi-Fi network, with an on-screen keyboard and back and
 * next buttons that direction keys can reach. findView wires the views and puts the network's SSID
 * in the header. It then obtains the keyboard data, either cached in the activity's data manager
 * or read from an asset on a background thread, and draws it; drawing reveals the buttons and
 * slides the bottom layout in, and the password field takes focus when the slide ends. Each text
 * change runs startCheckPassword in typing mode, which only updates the status line; Next runs the
 * same check and, if it passes, stores the password on the shared WifiObject and opens the
 * connecting screen.
 */
package com.syvitro.playxone.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.NetworkManagerActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.dataMng.JsonParsingUtils;
import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.object.KeyboardObject;
import com.syvitro.playxone.object.WifiObject;
import com.syvitro.theme.abtractclass.fragment.DBFragment;
import com.syvitro.theme.task.IDBCallback;
import com.syvitro.theme.utils.IOUtils;
import com.syvitro.theme.utils.StringUtils;
import com.syvitro.theme.view.DBKeyboardView;
import com.syvitro.theme.view.SyrevioKeyboardEditText;

import java.util.ArrayList;

public class FragmentNetworkEnterPass extends DBFragment implements ISyrevioConstants, View.OnClickListener {

    public static final String TAG = FragmentNetworkEnterPass.class.getSimpleName();
    private NetworkManagerActivity mContext;

    private TextView mTvStatus;
    private RelativeLayout mLayoutBottom;
    private SyrevioKeyboardEditText mEditPassword;
    private DBKeyboardView mDBKeyboard;
    private Button mBtnNext, mBtnBack;

    /**
     * Focus order for direction keys, filled in findView as back button, password field, next
     * button; mCurrentPos is an index into this list.
     */
    private ArrayList<View> mListButtons = new ArrayList<>();

    /**
     * Set only after all three items are added, so it is 3 and is the wrap-around bound for
     * onKeyDirection.
     */
    private int mMaxSizeView;

    /**
     * Index 1 is the password field, so the first key press moves from the field rather than from
     * the back button.
     */
    private int mCurrentPos = 1;

    private Animation mAnimation;

    private Handler mHandler = new Handler();

    private WifiObject mWifiObject;

    @Override
    public View onInflateLayout(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_network_wifi_enter_pass, viewGroup, false);
    }

    @Override
    public void findView() {
        mContext = (NetworkManagerActivity) getActivity();

        TextView tv_header = (TextView) mRootView.findViewById(R.id.tv_header);
        tv_header.setTypeface(mContext.mTypefaceLight);

        mLayoutBottom = (RelativeLayout) mRootView.findViewById(R.id.layout_bottom);
        mBtnBack = (Button) mRootView.findViewById(R.id.btn_back);
        mBtnBack.setTypeface(mContext.mTypefaceLight);
        mListButtons.add(mBtnBack);

        mDBKeyboard = (DBKeyboardView) mRootView.findViewById(R.id.layout_keyboard);

        mEditPassword = (SyrevioKeyboardEditText) mRootView.findViewById(R.id.ed_password);
        mEditPassword.setDBKeyboard(this, mDBKeyboard);
        mEditPassword.setTypeface(mContext.mTypefaceItalic);
        // When the password field takes focus, every Button in the list loses focusability and its
        // highlight, so only the field looks selected.
        mEditPassword.setResetOtherFocusListener(new SyrevioKeyboardEditText.IResetOtherFocusListener() {
            @Override
            public void resetOtherFocus() {
                for (View view : mListButtons) {
                    if (view instanceof Button) {
                        view.setFocusable(false);
                        view.setFocusableInTouchMode(false);
                        view.clearFocus();
                        DBFragmentActivity.focusView(view, false);
                    }
                }
            }
        });
        mListButtons.add(mEditPassword);

        mBtnNext = (Button) mRootView.findViewById(R.id.btn_next);
        mBtnNext.setTypeface(mContext.mTypefaceLight);
        mListButtons.add(mBtnNext);

        mTvStatus = (TextView) mRootView.findViewById(R.id.tv_status);
        mTvStatus.setTypeface(mContext.mTypefaceItalic);

        mBtnBack.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);

        // Returning true consumes every touch on this view, so touches on it never reach the views
        // beneath.
        mRootView.findViewById(R.id.img_touch).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mWifiObject = mContext.mTotalDataMng.getCurrentWifiObject();
        // With no current network the header keeps its layout text.
        if (mWifiObject != null) {
            String name = mWifiObject.getScanResult().SSID;
            tv_header.setText(String.format(getString(R.string.format_wifi_password), name));
        }

        mEditPassword.addTextChangedListener(new TextWatcher() {

            private String mCurrentData;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Compares ignoring case, so a change only in letter case, such as "abc" to "ABC",
                // does not re-run the check.
                if (mCurrentData == null || !mCurrentData.equalsIgnoreCase(s.toString())) {
                    mCurrentData = s.toString();
                    startCheckPassword(mCurrentData, true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Taken after all three items are added; the focus wrap-around depends on this count.
        mMaxSizeView = mListButtons.size();
        // Runs last, so the buttons and the bottom layout it reveals and animates are already
        // bound.
        startLoadKeyboard();
    }

    private void startAnimationKeyBoard() {
        mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_bottom);
        // Overrides the resource's duration to one second.
        mAnimation.setDuration(1000);
        mAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Focus waits until the slide finishes, so the field is only selected once it is
                // fully on screen.
                mEditPassword.setFocus(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mLayoutBottom.startAnimation(mAnimation);
    }

    private void startLoadKeyboard() {
        // The parsed keyboard is cached in the activity's data manager, so only the first load
        // reads and parses the asset.
        KeyboardObject fullObject = mContext.mTotalDataMng.getKeyboardFullObject();
        if (fullObject == null) {
            DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {

                private KeyboardObject mKeyBoardFull;

                @Override
                public void run() {
                    String fullKeyBoard = IOUtils.readStringFromAssets(mContext, "keyboards/full_keyboard.dat");
                    // An empty asset or a failed parse leaves mKeyBoardFull null and stores
                    // nothing in the cache.
                    if (!StringUtils.isEmptyString(fullKeyBoard)) {
                        mKeyBoardFull = JsonParsingUtils.parsingKeyboardObject(fullKeyBoard);
                        if (mKeyBoardFull != null) {
                            mContext.mTotalDataMng.setKeyboardFullObject(mKeyBoardFull);
                        }
                    }
                    // Switches back to the UI thread for drawing, and does so even when loading
                    // failed, in which case setUpKeyboard receives null.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setUpKeyboard(mKeyBoardFull);
                        }
                    });
                }
            });
        } else {
            setUpKeyboard(fullObject);
        }
    }

    private void setUpKeyboard(KeyboardObject keyboardObject) {
        // The buttons stay hidden and the slide does not start until drawKeyboard calls back.
        mEditPassword.drawKeyboard(keyboardObject, new IDBCallback() {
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
        if (mListButtons != null) {
            // Drops the views held for focus handling once the fragment is destroyed.
            mListButtons.clear();
            mListButtons = null;
        }
        mDBKeyboard.onDestroy();
        // A null token removes every pending callback and message on this handler.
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
                mContext.backStack(null);
                break;
            case R.id.btn_next:
                startCheckPassword(null, false);
                break;
        }
    }

    /**
     * A null pass means the field's current text is used, which is the Next path. Empty text shows
     * the empty message, fewer than 8 characters shows the too-short message, and otherwise the
     * status clears. For example, "secret1" (7 chars) is too short, while "secret12" passes and,
     * from Next, is saved. With typing true, nothing beyond the status line changes.
     */
    public void startCheckPassword(String pass, boolean typing) {
        if (pass == null) {
            pass = mEditPassword.getText().toString();
        }
        if (StringUtils.isEmptyString(pass)) {
            mTvStatus.setText(R.string.info_pass_empty);
        } else if (pass.length() < 8) {
            mTvStatus.setText(R.string.info_password_too_short);
        } else {
            mTvStatus.setText("");
            if (!typing) {
                // Network type 7 and the password are written to the WifiObject shared through the
                // data manager before the connecting screen is opened.
                mWifiObject.setTypeNetwork(7);
                mWifiObject.setPassword(pass);
                mContext.goToWifiConnecting(true);
            }
        }
    }

    @Override
    public void onKeyDirection(int type) {
        // 17 moves focus forward, 16 moves it back; 8 and 9 are ignored
        switch (type) {
            case 17:
                mCurrentPos++;
                break;
            case 9:
            case 8:
                break;
            case 16:
                mCurrentPos--;
                break;
        }

        // Wraps at both ends: with 3 items, forward from index 2 goes to 0 and back from 0 goes to
        // 2. Types 8 and 9 leave the position as it is but still refresh the focus.
        if (type == 17) {
            if (mCurrentPos >= mMaxSizeView) {
                mCurrentPos = 0;
            }
        } else if (type == 16) {
            if (mCurrentPos < 0) {
                mCurrentPos = mMaxSizeView - 1;
            }
        }

        invalidateFocus();
    }

    @Override
    public void invalidateFocus() {
        // An index outside the list changes no highlight.
        if (mCurrentPos >= 0 && mCurrentPos < mListButtons.size()) {
            for (View view : mListButtons) {
                boolean selected = mCurrentPos == mListButtons.indexOf(view) ? true : false;
                if (view instanceof Button) {
                    DBFragmentActivity.focusView(view, selected);
                } else if (view instanceof EditText) {
                    // The password field is selected through its own setFocus rather than through
                    // focusView.
                    mEditPassword.setFocus(selected);
                }
            }
        }
    }
}
