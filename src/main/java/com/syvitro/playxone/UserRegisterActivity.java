package com.syvitro.playxone;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.syvitro.playxone.fragment.FragmentUserChecking;
import com.syvitro.playxone.fragment.FragmentUserDone;
import com.syvitro.playxone.fragment.FragmentUserHome;
import com.syvitro.playxone.fragment.FragmentUserInfo;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.theme.abtractclass.fragment.DBFragment;
import com.syvitro.theme.listener.IDBKeyboardListener;
import com.syvitro.theme.utils.DirectionUtils;
import com.syvitro.theme.utils.StringUtils;

/**
 * UserRegisterActivity
 *
 * a screen help user register account box
 *
 */

public class UserRegisterActivity extends DBFragmentActivity implements IDBKeyboardListener {

    // Tag Name
    public static final String TAG = UserRegisterActivity.class.getSimpleName();

    // check is blocking
    private boolean isBlocking;

    // user profile information
    private String mCurrentName, mCurrentAvatar, mCurrentEmail;

    // layout title
    private TextView mTvHeader;

    // mFragmentUserHome
    private FragmentUserHome mFragmentUserHome;

    // is resolve
    private boolean mIsResolving = false;
    private boolean mShouldResolve = false;

    // start type
    private int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         *
         * set container view
         */
        this.setContentView(R.layout.activity_user_register);

        /**
         * set keyBoard listener interface
         */
        this.setDbKeyboardListener(this);

        /**
         *
         * init variable
         * keyboard
         */
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives -1, which takes the non-settings branches in goToNewScreen and
            // backToHome.
            this.mType = intent.getIntExtra("start_from", -1);
        }

        /**
         *
         * text view header
         */
        this.mTvHeader = (TextView) this.findViewById(R.id.tv_header);
        this.mTvHeader.setTypeface(this.mTypefaceLight);

        // init variable light
        TextView tvEnter = (TextView) this.findViewById(R.id.tv_enter);
        tvEnter.setTypeface(this.mTypefaceLight);

        TextView tvBack = (TextView) this.findViewById(R.id.tv_back);
        tvBack.setTypeface(this.mTypefaceLight);

        /**
         *
         * init variables array fragment to save
         */
        this.createArrayFragment();

        /**
         *
         * get fragment user home
         */
        this.mFragmentUserHome = (FragmentUserHome) this.getSupportFragmentManager().findFragmentById(
                R.id.fragment_user_home);

        /**
         * check to go to user info
         */
        if (!StringUtils.isEmptyString(SettingManager.getEmail(this))) {
            // text view header
            this.mTvHeader.setText(R.string.title_user_info);

            // go to user information
            this.goToUserInfo();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * back to new screen
     */
    public void goToNewScreen() {
        // back to setting
        if (this.mType == 71) {
            // 71 means this screen was opened from settings, so leaving goes back there with a
            // backward slide.
            DirectionUtils.changeActivity(this, R.anim.slide_in_from_left, R.anim.slide_out_to_right, true,
                    new Intent(this, SettingActivity.class));
        }
        else {
            DirectionUtils.changeActivity(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, true,
                    new Intent(this, KaraokeActivity.class));
        }
    }

    /**
     * go to checking user
     *
     * @param name   name of user
     * @param email  user email
     * @param avatar linked avatar
     */
    public void goToChecking(String name, String email, String avatar) {
        // back stack to home
        this.backStack(null);

        // bundle save
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("email", email);
        bundle.putString("avatar", avatar);

        // remove listener
        this.isBlocking = false;

        // The stack is cleared first so the checking fragment sits right above the home fragment.
        this.goToFragment("TAG_USER_CHECK", R.id.layout_container, FragmentUserChecking.class
                .getName(), R.id.fragment_user_home, bundle);
    }

    /**
     * go to user info
     */
    public void goToUserInfo() {
        Bundle bundle = new Bundle();
        this.goToFragment("TAG_USER_INFO", R.id.layout_container, FragmentUserInfo.class.getName(),
                R.id.fragment_user_home, bundle);
    }

    /**
     * go to register ok
     */
    public void goToRegisterDone() {
        // back stack to home
        this.backStack(null);

        // bundle save
        Bundle bundle = new Bundle();

        this.goToFragment("TAG_USER_DONE", R.id.layout_container, FragmentUserDone.class.getName(),
                R.id.fragment_user_home, bundle);
    }

    /**
     * handler login with Gmail button
     */
    public void loginWithGmail() {
        // the box's Google account, the first one Android holds
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length > 0) {
            this.mCurrentEmail = accounts[0].name;
        }

        // go to checking
        if (!StringUtils.isEmptyString(this.mCurrentEmail)) {
            // Does nothing until an email has been stored; name and avatar may still be null.
            this.goToChecking(this.mCurrentName, this.mCurrentEmail, this.mCurrentAvatar);
        }
    }

    @Override
    public void onKeyEnter() {
        // event key enter
        if (this.mFragmentUserHome != null) {
            if (!this.mFragmentUserHome.isHidden()) {
                // Enter goes only to the home fragment while it is visible, and never to fragments
                // pushed above it.
                this.mFragmentUserHome.onKeyEnter();
            }
        }
    }

    @Override
    public void onKeyDelete() {

    }

    @Override
    public boolean onKeyOther(int keyCode) {
        return false;
    }

    /**
     * @return true if is checking
     */
    @Override
    public boolean isChecking() {
        // check is blocking
        if (this.isBlocking) {
            // Any of these three checks being true marks the screen as busy checking.
            return true;
        }

        // check is register done
        FragmentUserDone userDone =
                (FragmentUserDone) this.getSupportFragmentManager().findFragmentByTag("TAG_USER_DONE");
        if (userDone != null) {
            return true;
        }

        // check is register and login
        FragmentUserChecking userCheck =
                (FragmentUserChecking) this.getSupportFragmentManager().findFragmentByTag(
                        "TAG_USER_CHECK");
        // Covers a check fragment that exists but has finished its check.
        return (userCheck != null && userCheck.isChecking());
    }

    @Override
    public void onKeyBack() {
        // back stack
        if (this.backStack(null)) {
            // change title
            this.mTvHeader.setText(R.string.title_account_register);
        }
        else {
            // back to new screen
            this.goToNewScreen();
        }
    }

    @Override
    public void onKeyDirection(int direction) {
        // direction control
        if (this.mListFragments != null && this.mListFragments.size() > 0) {
            // The top fragment in the list gets direction keys first; home gets them only when the
            // list is empty or its last entry is null.
            DBFragment lastFragment = (DBFragment) this.mListFragments.get(this.mListFragments.size() - 1);
            if (lastFragment != null) {
                lastFragment.onKeyDirection(direction);
                return;
            }
        }

        // event direction key
        if (this.mFragmentUserHome != null) {
            if (!this.mFragmentUserHome.isHidden()) {
                this.mFragmentUserHome.onKeyDirection(direction);
            }
        }
    }

    /**
     * back to home screen
     */
    public void backToHome() {
        // back register
        if (this.mType == 71) {
            // When the box is not active and this screen was not opened from settings, nothing
            // happens and the user stays here.
            DirectionUtils.changeActivity(this, R.anim.slide_in_from_left, R.anim.slide_out_to_right, true,
                    new Intent(this, SettingActivity.class));
        }
        else {
            // check is box active
            if (SettingManager.getBoxActive(this)) {
                // go to main screen
                DirectionUtils.changeActivity(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, true,
                        new Intent(this, KaraokeActivity.class));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 24 is handled. A result other than OK clears blocking so the screen
        // can accept input again, and every result ends the resolving state.
        if (requestCode == 24) {
            if (resultCode != RESULT_OK) {
                mShouldResolve = false;
                isBlocking = false;
            }

            mIsResolving = false;
        }
    }
}
