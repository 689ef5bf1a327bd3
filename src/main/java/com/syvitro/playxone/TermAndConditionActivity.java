package com.syvitro.playxone;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.syvitro.playxone.fragment.FragmentTermAndConditional;
import com.syvitro.theme.listener.IDBKeyboardListener;
import com.syvitro.theme.utils.DirectionUtils;

/**
 * TermAndConditionActivity
 * <p/>
 * display term and conditions to user
 *
 */
public class TermAndConditionActivity extends DBFragmentActivity implements IDBKeyboardListener {

	// Tag Name
	public static final String TAG = TermAndConditionActivity.class.getSimpleName();

	// text view header
	private TextView mTvHeader;

	// fragment terms and condition
	private FragmentTermAndConditional mFragmentTerm;

	/**
	 * @see Activity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set view
		this.setContentView(R.layout.activity_term_conditional);

		// set keyboard listener
		this.setDbKeyboardListener(this);

		// init variable header
		this.mTvHeader = (TextView) this.findViewById(R.id.tv_header);
		this.mTvHeader.setTypeface(this.mTypefaceLight);

		// init variable light
		TextView tvEnter = (TextView) this.findViewById(R.id.tv_enter);
		tvEnter.setTypeface(this.mTypefaceLight);

		TextView tvBack = (TextView) this.findViewById(R.id.tv_back);
		tvBack.setTypeface(this.mTypefaceLight);

		// Stays null if the layout has no fragment with this id, and onKeyDirection would then
		// throw.
		this.mFragmentTerm = (FragmentTermAndConditional) this.getSupportFragmentManager().findFragmentById(
				R.id.fragment_term_home);
	}

	/**
	 * back to new screen
	 */
	@Override
	public void onKeyBack() {
		// Back always opens the network screen, whatever screen came before.
		Intent intent = new Intent(this, NetworkManagerActivity.class);
		// 21 tells the network screen it was opened from the terms screen.
		intent.putExtra("start_from", 21);
		DirectionUtils.changeActivity(this, R.anim.slide_in_from_left, R.anim.slide_out_to_right, true, intent);
	}

	@Override
	public void onKeyEnter() {

	}

	@Override
	public void onKeyDelete() {

	}

	@Override
	public void onKeyDirection(int direction) {
		// Every direction key goes to the terms fragment, which handles moving within it.
		this.mFragmentTerm.onKeyDirection(direction);
	}

	/**
	 * go to box active screen
	 */
	public void goToBoxActive() {
		// box activation activity
		DirectionUtils.changeActivity(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, true, new Intent(
				this, BoxActivationActivity.class));
	}

	@Override
	public boolean onKeyOther(int keyCode) {
		return false;
	}

}
