/*
 * Checks the device's warranty: on creation it sends the serial number to a web service on a
 * background thread, then on the UI thread shows either the warranty details or a message with a
 * retry button. A connecting spinner, an info panel and a warranty-details block are switched as
 * the check proceeds, and back is ignored while the spinner shows. Directional keys move focus
 * between the back and retry buttons.
 */
package com.syvitro.playxone;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.object.WarrantyObject;
import com.syvitro.playxone.webservice.SyrevioNetUtils;
import com.syvitro.theme.listener.IDBKeyboardListener;
import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Date;

public class CheckWarrantyActivity extends DBFragmentActivity implements IDBKeyboardListener, View.OnClickListener {
	public static final String TAG = CheckWarrantyActivity.class.getSimpleName();

	private TextView mTvHeader;
	private TextView mTvResult;
	private TextView mTvExpiredDate;
	private TextView mTvBoxId;
	private TextView mTvPhoneNumber;
	private Button mBtnTryAgain;

	/**
	 * The order of adds fixes the focus indices: 0 back, 1 retry. onDestroy nulls the list to
	 * signal pending callbacks.
	 */
	private ArrayList<View> mListButtons = new ArrayList<View>();
	private LinearLayout mLayoutProcess;
	private ImageView mImgProgress;
	private AnimationDrawable mFrameAnimation;
	private RelativeLayout mLayoutInfo;
	/**
	 * Index into mListButtons of the button highlighted by invalidateFocus.
	 */
	private int mCurrentPos;
	private LinearLayout mLayoutInfoWarranty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_check_warranty);
		setDbKeyboardListener(this);

		mTvHeader = (TextView) findViewById(R.id.tv_header);
		mTvHeader.setTypeface(mTypefaceLight);

		TextView tvEnter = (TextView) findViewById(R.id.tv_enter);
		tvEnter.setTypeface(mTypefaceLight);

		mTvResult = (TextView) findViewById(R.id.tv_result);
		mTvResult.setTypeface(mTypefaceLight);
		
		mTvExpiredDate = (TextView) findViewById(R.id.tv_expire_date);
		mTvExpiredDate.setTypeface(mTypefaceLight);
		
		mTvBoxId = (TextView) findViewById(R.id.tv_box_id);
		mTvBoxId.setTypeface(mTypefaceLight);
		
		mTvPhoneNumber = (TextView) findViewById(R.id.tv_phone_number);
		mTvPhoneNumber.setTypeface(mTypefaceLight);

		TextView tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setTypeface(mTypefaceLight);
		
		TextView tvTitleExpireDate = (TextView) findViewById(R.id.tv_title_expire_date);
		tvTitleExpireDate.setTypeface(mTypefaceLight);

		TextView tvTitleBoxId = (TextView) findViewById(R.id.tv_title_box_id);
		tvTitleBoxId.setTypeface(mTypefaceLight);
		
		TextView tvTitleNumPhone = (TextView) findViewById(R.id.tv_title_phone_number);
		tvTitleNumPhone.setTypeface(mTypefaceLight);

		TextView tvTitleLoadProgress = (TextView) findViewById(R.id.tv_connecting);
		tvTitleLoadProgress.setTypeface(mTypefaceLight);

		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setTypeface(mTypefaceLight);
		mListButtons.add(btnBack);

		mBtnTryAgain = (Button) findViewById(R.id.btn_try_again);
		mBtnTryAgain.setTypeface(mTypefaceLight);
		mListButtons.add(mBtnTryAgain);

		mLayoutProcess = (LinearLayout) findViewById(R.id.layout_process);
		mLayoutInfo = (RelativeLayout) findViewById(R.id.layout_info);
		mLayoutInfoWarranty = (LinearLayout) findViewById(R.id.layout_info_warranty);
		

		mImgProgress = (ImageView) findViewById(R.id.img_loading);
		mImgProgress.setBackgroundResource(R.drawable.progressbar_animation);
		mFrameAnimation = (AnimationDrawable) mImgProgress.getDrawable();
		mFrameAnimation.start();

		// Starts the warranty query at once on creation.
		startCheckUpdate();
	}

	/**
	 * Hides both the info panel and the warranty block; the spinner shows only when isShow is
	 * true.
	 */
	private void showLayoutProcess(boolean isShow) {
		mLayoutInfoWarranty.setVisibility(View.GONE);
		mLayoutProcess.setVisibility(isShow ? View.VISIBLE : View.GONE);
		mLayoutInfo.setVisibility(View.GONE);
	}

	/**
	 * A null result means no answer: an offline or server-error message plus retry, with focus on
	 * back. A successful result hides the message and retry and fills in the expiry date, the
	 * phone and the device's own serial. A failed one shows the server's message with retry
	 * focused.
	 */
	private void showLayoutInfo(WarrantyObject obj) {
		mLayoutInfo.setVisibility(View.VISIBLE);
		if (obj == null) {
			mCurrentPos = 0;
			if(ApplicationUtils.isOnline(this)){
				showMessage(getString(R.string.info_server_error));
			}else{
				showMessage(getString(R.string.info_lose_internet));
			}
			mBtnTryAgain.setVisibility(View.VISIBLE);
		} else {
			if(obj.isResultOk()){
				// ok
				mCurrentPos = 0;
				mTvResult.setVisibility(View.GONE);
				mBtnTryAgain.setVisibility(View.GONE);
				mLayoutInfoWarranty.setVisibility(View.VISIBLE);
				
				// The timestamp is parsed with a full date-time pattern and shown as a date only;
				// if parsing gives null, the expiry field keeps its previous text.
				Date expireDate = DateTimeUtils.getDateFromString(obj.getExpiredDate(), "yyyy-MM-dd hh:mm:ss");
				if(expireDate != null){
					mTvExpiredDate.setText(DateTimeUtils.convertDateToString(expireDate, "yyyy-MM-dd"));
				}
				mTvPhoneNumber.setText(obj.getActivePhone());
				mTvBoxId.setText(ApplicationUtils.getSerialNumber());
			}else{
				// khong ok
				mCurrentPos = 1;
				mBtnTryAgain.setVisibility(View.VISIBLE);
				showMessage(obj.getMessage());
			}
		}
		invalidateFocus();
	}

	/**
	 * Back is blocked only while the spinner shows; otherwise the screen closes.
	 */
	public void backToHome() {
		if (mLayoutProcess.getVisibility() == View.VISIBLE) {
			// dang loading thi khong cho back
			return;
		}
		finish();
	}

	@Override
	public void onKeyBack() {
		backToHome();
	}

	@Override
	public void onKeyEnter() {
	}

	@Override
	public void onKeyDirection(int direction) {
		// 17 moves focus forward and 16 back, wrapping over the two buttons.
		if (direction == 17) {
			mCurrentPos++;
			if (mCurrentPos >= mListButtons.size()) {
				mCurrentPos = 0;
			}
		} else if (direction == 16) {
			mCurrentPos--;
			if (mCurrentPos < 0) {
				mCurrentPos = mListButtons.size() - 1;
			}
		}
		invalidateFocus();
	}

	@Override
	public void onKeyDelete() {
	}

	@Override
	public boolean onKeyOther(int keyCode) {
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mFrameAnimation != null) {
			mFrameAnimation.stop();
		}
		if (mListButtons != null) {
			mListButtons.clear();
			mListButtons = null;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			backToHome();
			break;

		case R.id.btn_try_again:
			// Retry acts only when the button still shows the try-again label.
			if(mBtnTryAgain.getText().toString().equalsIgnoreCase(getString(R.string.title_try_again))){
				startCheckUpdate();
			}
			break;

		default:
			break;
		}
	}


	public void invalidateFocus() {
		// A position outside the list leaves all focus unchanged instead of clearing it.
		if(mCurrentPos < 0 || mCurrentPos >= mListButtons.size()){
			return;
		}
		for (View view : mListButtons) {
			focusView(view, (mCurrentPos == mListButtons.indexOf(view)));
		}
	}

	/**
	 * Runs the warranty query. When offline, the no-connection message shows directly; otherwise
	 * the spinner shows while the background thread fetches by serial number.
	 */
	private void startCheckUpdate() {
		if (!ApplicationUtils.isOnline(this)) {
			showLayoutProcess(false);
			showLayoutInfo(null);
			return;
		}
		showLayoutProcess(true);
		DBExecutorSupplier.getInstance().forBackgroundTasks()
		.execute(new Runnable() {
			// This field belongs to the Runnable and is passed to showLayoutInfo once back on the
			// UI thread.
			private WarrantyObject mUpdateObject;

			@Override
			public void run() {
				mUpdateObject = SyrevioNetUtils.getWarrantyInfo(CheckWarrantyActivity.this, ApplicationUtils.getSerialNumber());
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Skips the update when onDestroy has already run.
						if (mListButtons == null) {
							return;
						}
						showLayoutProcess(false);
						showLayoutInfo(mUpdateObject);
					}
				});
			}
		});
	}

	/**
	 * Showing a message also hides the warranty details block, so the message takes its place.
	 */
	private void showMessage(String message) {
		mTvResult.setVisibility(View.VISIBLE);
		mTvResult.setText(message);
		mLayoutInfoWarranty.setVisibility(View.GONE);
	}
}
