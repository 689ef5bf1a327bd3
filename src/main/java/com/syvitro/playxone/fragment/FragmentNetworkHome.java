/*
 * Runs the network home screen, where the user picks wifi or cable. selectNetwork records the
 * chosen type, switches the icons and title colours, and navigates only when asked. Direction keys
 * step mIndexType through TYPE_NETWORKS and highlight the result without navigating. Clicking an
 * icon selects that type and opens its screen through onCheckNetworkEnter.
 */
package com.syvitro.playxone.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitro.playxone.NetworkManagerActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.theme.abtractclass.fragment.DBFragment;

public class FragmentNetworkHome extends DBFragment implements ISyrevioConstants, View.OnClickListener {

    public static final String TAG = FragmentNetworkHome.class.getSimpleName();
    private NetworkManagerActivity mContext;

    private ImageView mImgWifi, mImgCable;
    private TextView mTvTitleWifi, mTvTitleCable;

    // 18 = wifi, 19 = cable
    private int[] TYPE_NETWORKS = new int[]{18, 19};

    /**
     * The type last passed to selectNetwork, 18 or 19, and the one onCheckNetworkEnter acts on.
     */
    private int mCurrentType;

    /**
     * Index into TYPE_NETWORKS moved by direction keys; it starts at 0, which matches the wifi
     * entry selected in findView.
     */
    private int mIndexType;

    @Override
    public View onInflateLayout(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_network_home, viewGroup, false);
    }

    @Override
    public void findView() {
        mContext = (NetworkManagerActivity) getActivity();

        TextView tv_header = (TextView) mRootView.findViewById(R.id.tv_header);
        tv_header.setTypeface(mContext.mTypefaceLight);

        mTvTitleWifi = (TextView) mRootView.findViewById(R.id.tv_title_wifi);
        mTvTitleCable = (TextView) mRootView.findViewById(R.id.tv_title_cable);

        mTvTitleWifi.setTypeface(mContext.mTypefaceLight);
        mTvTitleCable.setTypeface(mContext.mTypefaceLight);

        mImgWifi = (ImageView) mRootView.findViewById(R.id.img_wifi);
        mImgWifi.setOnClickListener(this);

        mImgCable = (ImageView) mRootView.findViewById(R.id.img_cable);
        mImgCable.setOnClickListener(this);

        // Highlights wifi at start without navigating.
        selectNetwork(18, false);
    }

    private void selectNetwork(int type, boolean enter) {
        mCurrentType = type;
        boolean wifi = type == 18;
        boolean cable = type == 19;

        mImgWifi.setImageResource(wifi ? R.drawable.wifi_active : R.drawable.wifi_normal);
        mImgCable.setImageResource(cable ? R.drawable.cable_active : R.drawable.cable_normal);

        mTvTitleCable.setTextColor(
                cable ? getResources().getColor(R.color.white) : getResources().getColor(R.color.alpha_white));
        mTvTitleWifi
                .setTextColor(wifi ? getResources().getColor(R.color.white) : getResources().getColor(R.color.alpha_white));

        if (enter) {
            // Syncs the key index with a clicked type, so later key presses continue from it; for
            // example, clicking cable sets the index to 1.
            mIndexType = getIndexNetwork();
            onCheckNetworkEnter();
        }
    }

    @Override
    public void onKeyDirection(int type) {
        // Any type other than 17 steps backward.
        if (type == 17) {
            mIndexType ++;
        } else {
            mIndexType --;
        }
        // Wraps over the two entries: forward from 1 goes to 0, and backward from 0 goes to 1.
        if(mIndexType >= TYPE_NETWORKS.length){
            mIndexType = 0;
        }
        if(mIndexType < 0){
            mIndexType = TYPE_NETWORKS.length - 1;
        }
        selectNetwork(TYPE_NETWORKS[mIndexType], false);
    }

    public void onCheckNetworkEnter() {
        // Types other than 18 and 19 open nothing.
        if (mCurrentType == 18) {
            mContext.goToWifiNetwork();
        } else if (mCurrentType == 19) {
            mContext.goToCableNetwork();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_wifi:
                selectNetwork(18, true);
                break;
            case R.id.img_cable:
                selectNetwork(19, true);
                break;
        }
    }
    
    /**
     * Returns the position of mCurrentType in TYPE_NETWORKS, or -1 when the type is not in the
     * array.
     */
    public int getIndexNetwork() {
    	for (int i = 0; i < TYPE_NETWORKS.length; i++) {
			if(mCurrentType == TYPE_NETWORKS[i]) {
				return i;
			}
		}
    	return -1;
    }
}
