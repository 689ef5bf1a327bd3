/*
 * Builds fixed-size leanback cards for system setting items, each showing an icon and a title in
 * the light typeface. Clicks and the card's own selection callback both go to the private focus(),
 * which sets the card's selected state only when its last argument is true. Binding fills in the
 * icon and title without changing the selection.
 */
package com.syvitro.playxone.presenter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.object.SystemSettingObject;
import com.syvitro.theme.view.DBCardView;

public class SystemSettingPresenter extends Presenter {

	private DBFragmentActivity mContext;
	private int mWidth, mHeight;
	private Typeface mTypefaceLight;

	public static final String TAG = SystemSettingPresenter.class.getSimpleName();
	
	public SystemSettingPresenter(DBFragmentActivity context, Typeface typefaceLight) {
		mContext = context;
		mTypefaceLight = typefaceLight;
		// Pixel sizes used both for the card's layout size and for its centre pivot.
		mWidth = context.getResources().getDimensionPixelOffset(R.dimen.width_setting);
		mHeight = context.getResources().getDimensionPixelOffset(R.dimen.height_setting);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent) {
		DBCardView view = (DBCardView) LayoutInflater.from(mContext).inflate(R.layout.item_system_setting, null);

		view.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
		view.setPivotX(mWidth / 2);
		view.setPivotY(mHeight / 2);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);

		final SettingHolder mHolder = new SettingHolder(view);
		// Because isView is false here, focus() leaves the card unchanged when it reports a
		// selection.
		view.setOnSelectedListener(new DBCardView.OnSelectedListener() {
			
			@Override
			public void onSelectView(boolean selected) {
				focus(mHolder, selected, false);
			}
		});
		// Every new card starts unselected.
		focus(mHolder, false, true);
		setOnClickListener(mHolder, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A click marks the card as selected.
				focus(mHolder, true, true);
			}
		});
		return mHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, Object item) {
		SettingHolder mHolder = (SettingHolder) holder;
		
		SystemSettingObject settingObject = (SystemSettingObject) item;
		int resId = settingObject.getRestId();
		// A resource id of 0 leaves the icon that a recycled holder last showed.
		if (resId != 0) {
			mHolder.mImgApp.setImageResource(resId);
		}
		mHolder.mTvName.setText(settingObject.getTitle());
		// isView is false, so binding does not change the card's selected state.
		focus(mHolder, false, false);
	}

	public class SettingHolder extends ViewHolder {
		public ImageView mImgApp;
		public TextView mTvName;
		public LinearLayout mRootLayout;

		public SettingHolder(View view) {
			super(view);
			mImgApp = (ImageView) view.findViewById(R.id.img_view);
			mTvName = (TextView) view.findViewById(R.id.tv_setting);
			mRootLayout = (LinearLayout) view.findViewById(R.id.layout_root);
			mTvName.setTypeface(mTypefaceLight);
		}
	}

	/**
	 * Acts only when isView is true, and then copies selected onto the card.
	 */
	private void focus(SettingHolder holder, boolean selected, boolean isView) {
		DBCardView view = (DBCardView) holder.view;
		if (isView) {
			view.setSelected(selected);
		}
	}

	/**
	 * No per-item state is kept on the holder, so nothing is reset here.
	 */
	@Override
	public void onUnbindViewHolder(ViewHolder viewHolder) {
		
	}
}
