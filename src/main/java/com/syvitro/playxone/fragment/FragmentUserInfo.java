/*
 * Fills the account screen from values stored by SettingManager each time the view is built: the
 * name in the normal typeface, the email in the light one, and the avatar loaded by Glide. It only
 * reads these values and never writes them.
 */
package com.syvitro.playxone.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvitro.playxone.R;
import com.syvitro.playxone.UserRegisterActivity;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.theme.abtractclass.fragment.DBFragment;

/**
 * Shows the saved account: avatar, name and email. Nothing here takes the focus; Back returns
 * to the register choices.
 */
public class FragmentUserInfo extends DBFragment implements ISyrevioConstants {

    public static final String TAG = FragmentUserInfo.class.getSimpleName();

    private UserRegisterActivity mContext;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_info, container, false);
    }

    @Override
    public void findView() {

        // The host must be a UserRegisterActivity, or this cast throws a ClassCastException; the
        // typefaces come from that activity.
        mContext = (UserRegisterActivity) getActivity();

        TextView tvName = mRootView.findViewById(R.id.tv_name);
        tvName.setTypeface(mContext.mTypefaceNormal);
        tvName.setText(SettingManager.getName(mContext));

        TextView tvEmail = mRootView.findViewById(R.id.tv_email);
        tvEmail.setTypeface(mContext.mTypefaceLight);
        tvEmail.setText(SettingManager.getEmail(mContext));

        ImageView imgAvatar = mRootView.findViewById(R.id.img_avatar);
        // The default account image shows while the avatar is loading.
        Glide.with(mContext)
                .load(SettingManager.getAvatar(mContext))
                .placeholder(R.drawable.ic_default_accout)
                .into(imgAvatar);
    }
}
