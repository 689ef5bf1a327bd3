/*
 * Final activation screen that tells the user whether the box was just activated or had been
 * activated before. A single Later button moves on through goToKaraoke. onExtractData reads the
 * currentState flag, which findView then uses to choose the header visibility and the status text.
 */
package com.syvitro.playxone.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syvitro.playxone.BoxActivationActivity;
import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.theme.abtractclass.fragment.DBFragment;

import java.util.Locale;

public class FragmentBoxActivateDone extends DBFragment implements ISyrevioConstants, View.OnClickListener {

    public static final String TAG = FragmentBoxActivateDone.class.getSimpleName();

    private BoxActivationActivity mContext;

    // Whether the box was just activated
    private boolean isFirstTime;

    // TextView
    private TextView mTvHeader;
    private TextView mTvStatus;

    // Button later
    private Button mBtnLater;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_activate_done, container, false);
    }

    @Override
    public void findView() {
        mContext = (BoxActivationActivity) getActivity();

        // TextView header
        mTvHeader = (TextView) mRootView.findViewById(R.id.tv_header);
        mTvHeader.setTypeface(mContext.mTypefaceNormal);
        // Upper-casing with Locale.US keeps the header independent of the device locale, for
        // example the Turkish dotless i.
        mTvHeader.setText(getString(R.string.title_congratulation).toUpperCase(Locale.US));
        // The header is shown only on first activation; otherwise it is GONE and takes no space.
        mTvHeader.setVisibility(isFirstTime ? View.VISIBLE : View.GONE);

        // TextView status
        mTvStatus = (TextView) mRootView.findViewById(R.id.tv_status);
        mTvStatus.setTypeface(mContext.mTypefaceLight);
        // The same flag chooses between the activated message and the already-activated message.
        mTvStatus.setText(isFirstTime ? R.string.info_device_activated :
                R.string.info_box_already_activated);

        // Later button
        mBtnLater = (Button) mRootView.findViewById(R.id.btn_later);
        // Later is the only button, so it gets focus straight away without any index tracking.
        mBtnLater.setTypeface(mContext.mTypefaceLight);

        // Init Button
        mBtnLater.setOnClickListener(this);

        // Set focus for button later
        DBFragmentActivity.focusView(mBtnLater, true);
    }

    @Override
    public void onExtractData() {
        super.onExtractData();

        // Get bundle arguments
        Bundle bundle = getArguments();

        // Without arguments or the key, isFirstTime stays false, which shows the already-activated
        // text with no header.
        if (bundle != null) {
            //Get current state active box
            isFirstTime = bundle.getBoolean("currentState", false);
        }
    }

    @Override
    public void onDestroy() {
        // Nothing extra is released here; only the base class cleanup runs.
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only btn_later is handled; the activity's goToKaraoke decides what happens next.
            case R.id.btn_later:
                mContext.goToKaraoke();
                break;
        }
    }
}
