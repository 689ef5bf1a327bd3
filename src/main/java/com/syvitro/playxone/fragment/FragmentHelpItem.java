/*
 * Shows one help page whose image is picked by index from HELP_IMAGES_RESOURCE, using the index
 * passed in the fragment arguments under KEY_RESOURCE and loaded into the view with Glide.
 */
package com.syvitro.playxone.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.syvitro.playxone.HelpActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.constants.ISyrevioConstants;

public class FragmentHelpItem extends Fragment implements ISyrevioConstants {

	public static final String KEY_RESOURCE = "key_resouce";
	private View mRootView;
	private ImageView mImgHelp;
	private int mIndexImgRes = -1;
	public HelpActivity mContext;
	public static final String TAG = FragmentHelpItem.class.getSimpleName();

	private Bitmap mBitmap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_help_text, container, false);
		return mRootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		Bundle extras = getArguments();
		if (extras != null) {
			// getInt yields 0 when the key is absent, so arguments lacking it show the first
			// image; with no arguments the index stays -1 and nothing loads.
			mIndexImgRes = extras.getInt(KEY_RESOURCE);
		}
		findView();
	}

	public void findView() {
		mContext = (HelpActivity) getActivity();
		mImgHelp = (ImageView) mRootView.findViewById(R.id.img_help);
		if (mIndexImgRes >= 0) {
			Glide.with(getActivity()).load(HELP_IMAGES_RESOURCE[mIndexImgRes]).into(mImgHelp);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
