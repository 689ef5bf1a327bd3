/*
 * Runs the box activation flow as a series of fragments placed in layout_container over the home
 * fragment, each found again later by its tag. On creation it goes straight to the checking step
 * with type 22 and the device serial. Later steps show the confirm brief, the checking step again,
 * or the done step, which first stores the box as active. Back calls backStack and, when that
 * returns false, moves to the network manager screen. Direction keys go to the top fragment or,
 * failing that, to the visible home fragment.
 */
package com.syvitro.playxone;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.syvitro.playxone.fragment.FragmentBoxActivateBrief;
import com.syvitro.playxone.fragment.FragmentBoxActivateDone;
import com.syvitro.playxone.fragment.FragmentBoxActivateHome;
import com.syvitro.playxone.fragment.FragmentBoxActiveChecking;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.theme.abtractclass.fragment.DBFragment;
import com.syvitro.theme.listener.IDBKeyboardListener;
import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.DirectionUtils;
import com.syvitro.theme.utils.StringUtils;

public class BoxActivationActivity extends DBFragmentActivity implements IDBKeyboardListener {

    public static final String TAG = BoxActivationActivity.class.getSimpleName();

    private TextView mTvHeader;

    private FragmentBoxActivateHome mFragmentActiveHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_box_activation);
        initView();
    }

    private void initView() {
        setDbKeyboardListener(this);
        mTvHeader = (TextView) findViewById(R.id.tv_header);
        mTvHeader.setTypeface(mTypefaceLight);

        ((TextView) findViewById(R.id.tv_enter)).setTypeface(mTypefaceLight);
        ((TextView) findViewById(R.id.tv_back)).setTypeface(mTypefaceLight);

        createArrayFragment();

        mFragmentActiveHome = (FragmentBoxActivateHome)
                getSupportFragmentManager().findFragmentById(R.id.fragment_active_home);

        // Checking starts at once on launch with no phone number, using the device serial as
        // device_id.
        goToActive(22, null, ApplicationUtils.getSerialNumber());

    }

    public void goToConfirm(String phoneNo) {
        Bundle bundle = new Bundle();
        bundle.putString("phone", phoneNo);
        goToFragment("TAG_ACTIVATE_CONFIRM_INFO", R.id.layout_container,
                FragmentBoxActivateBrief.class.getName(),
                R.id.fragment_active_home, bundle);
    }

    public void goToActive(int typeActive, String phoneNo, String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putInt("type_active", typeActive);
        // A phone that StringUtils treats as empty is left out of the bundle rather than stored as
        // an empty value.
        if (!StringUtils.isEmptyString(phoneNo)) {
            bundle.putString("phone", phoneNo);
        }
        bundle.putString("device_id", deviceId);
        // For type 23, backStack(null) runs before the checking fragment is shown again.
        if(typeActive == 23) {
            backStack(null);
        }
        goToFragment("TAG_ACTIVATE_CHECKING", R.id.layout_container
                , FragmentBoxActiveChecking.class.getName(), R.id.fragment_active_home, bundle);
    }

    public void goToActiveBoxSuccess(boolean connectOk) {
        // The box is recorded as active with the current serial before the done fragment is shown,
        // and connectOk reaches that fragment as currentState.
        SettingManager.setBoxActive(this, true);
        SettingManager.setDeviceId(this, ApplicationUtils.getSerialNumber());
        backStack(null);
        Bundle bundle = new Bundle();
        bundle.putBoolean("currentState", connectOk);
        goToFragment("TAG_ACTIVATE_DONE", R.id.layout_container,
                FragmentBoxActivateDone.class.getName(), R.id.fragment_active_home, bundle);
    }

    public void goToUserRegister() {
        Intent intent = new Intent(this, UserRegisterActivity.class);
        // start_from 21 is the same value onKeyBack passes to NetworkManagerActivity.
        intent.putExtra("start_from", 21);
        DirectionUtils.changeActivity(this, R.anim.slide_in_from_right,
                R.anim.slide_out_to_left, true, intent);
    }

    public void goToKaraoke() {
        // Until the help screen has been marked shown, this leads to HelpActivity instead of
        // straight to KaraokeActivity.
        if (!SettingManager.hasShowHelp(this)) {
            DirectionUtils.changeActivity(this, R.anim.slide_in_from_right,
                    R.anim.slide_out_to_left, true, new Intent(this, HelpActivity.class));
        } else {
            DirectionUtils.changeActivity(this, R.anim.slide_in_from_right,
                    R.anim.slide_out_to_left, true, new Intent(this, KaraokeActivity.class));
        }
    }

    public void startGoToEnterPhone() {
        backStack(null);
        if (mFragmentActiveHome != null) {
            mFragmentActiveHome.startLoadKeyboard();
        }
    }

    @Override
    public boolean isChecking() {
        FragmentBoxActiveChecking fragment = (FragmentBoxActiveChecking)
                getSupportFragmentManager().findFragmentByTag("TAG_ACTIVATE_CHECKING");
        // A present checking fragment decides the answer on its own. Only when it is absent does
        // the presence of the done fragment count as checking, and with neither present the result
        // is false.
        if (fragment != null) {
            return fragment.isChecking();
        } else {
            FragmentBoxActivateDone activateDone = (FragmentBoxActivateDone)
                    getSupportFragmentManager().findFragmentByTag("TAG_ACTIVATE_DONE");
            if (activateDone != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onKeyBack() {
        if (!backStack(null)) {
            Intent intent = new Intent(this, NetworkManagerActivity.class);
            intent.putExtra("start_from", 21);
            DirectionUtils.changeActivity(this, R.anim.slide_in_from_left,
                    R.anim.slide_out_to_right, true, intent);
        } else {
            // When backStack returns true and mListFragments is then empty, the home fragment's
            // keyboard is loaded again. A null list skips this.
            if (mListFragments != null && mListFragments.size() == 0) {
                mFragmentActiveHome.startLoadKeyboard();
            }
        }
    }

    @Override
    public void onKeyDirection(int directionKey) {
        if (mListFragments != null && mListFragments.size() > 0) {
            // The last entry of mListFragments is treated as the top fragment and gets the key.
            // The home fragment gets it only when the list is null or empty, or its last entry is
            // null, and only while it is not hidden.
            DBFragment fragment = (DBFragment) mListFragments.get(mListFragments.size() - 1);
            if (fragment != null) {
                fragment.onKeyDirection(directionKey);
                return;
            }
        }
        if (mFragmentActiveHome != null && !mFragmentActiveHome.isHidden()) {
            mFragmentActiveHome.onKeyDirection(directionKey);
        }
    }

    /**
     * Delete and enter do nothing on this screen, and onKeyOther returns false for every other
     * key.
     */
    @Override
    public void onKeyDelete() {

    }

    @Override
    public void onKeyEnter() {

    }

    @Override
    public boolean onKeyOther(int keyCode) {
        return false;
    }
}
