/*
 * Welcome screen shown after registration. It puts the stored user name into the welcome line and
 * the detail line, loads the stored avatar with Glide using a default placeholder, and offers one
 * button that calls goToNewScreen. With only one control, every direction key just highlights that
 * button again.
 */
package com.syvitro.playxone.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.UserRegisterActivity;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.theme.abtractclass.fragment.DBFragment;

public class FragmentUserDone extends DBFragment implements ISyrevioConstants, View.OnClickListener {

    public static final String TAG = FragmentUserDone.class.getSimpleName();

    private UserRegisterActivity mContext;
    private Button mBtnLetSing;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_user_done, container, false);
    }

    @Override
    public void findView() {

        mContext = (UserRegisterActivity) getActivity();
        TextView tvHeader = mRootView.findViewById(R.id.tv_header);
        tvHeader.setTypeface(mContext.mTypefaceLight);

        TextView tvWelcome = mRootView.findViewById(R.id.tv_welcome);
        tvWelcome.setTypeface(mContext.mTypefaceNormal);
        // The formatted welcome string goes through Html.fromHtml, so markup in the format
        // resource is rendered; the name is read back from SettingManager instead of from the
        // arguments.
        tvWelcome.setText(Html.fromHtml(String.format(getString(R.string.format_welcome_user), SettingManager.getName(mContext))));


        TextView tvDetail = mRootView.findViewById(R.id.tv_message);
        tvDetail.setTypeface(mContext.mTypefaceNormal);
        tvDetail.setText(String.format(getString(R.string.format_welcome_detail_user), SettingManager.getName(mContext)));


        mBtnLetSing = mRootView.findViewById(R.id.btn_let_sing);
        mBtnLetSing.setTypeface(mContext.mTypefaceLight);
        mBtnLetSing.setOnClickListener(this);

        ImageView imgAvatar = mRootView.findViewById(R.id.img_avatar);
        // The placeholder is shown until Glide has loaded the stored avatar into the view.
        Glide.with(mContext)
                .load(SettingManager.getAvatar(mContext))
                .placeholder(R.drawable.ic_default_accout)
                .into(imgAvatar);

        invalidateFocus();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_let_sing:
                mContext.goToNewScreen();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * The direction is ignored, because the single button is always the focused one.
     */
    @Override
    public void onKeyDirection(int direct) {
        invalidateFocus();
    }

    @Override
    public void invalidateFocus() {
        DBFragmentActivity.focusView(mBtnLetSing, true);
    }
}
