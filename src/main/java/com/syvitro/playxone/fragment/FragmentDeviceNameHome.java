/*
 * Edits either the device name or the hotspot password; the host activity's mType decides which
 * value is loaded, checked and saved. findView wires the views and adds back, the edit field and
 * next to mListButtons, whose order defines the focus positions 0, 1 and 2. It then loads the full
 * keyboard from the cache, or from an asset on a background thread. Once the keyboard is drawn,
 * the buttons appear and the bottom layout slides in. Each text change only refreshes the status
 * line; Next validates, renews the hotspot when it is enabled, saves the setting and returns home.
 * Direction keys cycle focus through the list.
 */
package com.syvitro.playxone.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.EditDeviceNameActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.dataMng.HotspotManager;
import com.syvitro.playxone.dataMng.JsonParsingUtils;
import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.object.KeyboardObject;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.theme.abtractclass.fragment.DBFragment;
import com.syvitro.theme.task.IDBCallback;
import com.syvitro.theme.utils.IOUtils;
import com.syvitro.theme.utils.StringUtils;
import com.syvitro.theme.view.DBKeyboardView;
import com.syvitro.theme.view.SyrevioKeyboardEditText;

import java.util.ArrayList;

public class FragmentDeviceNameHome extends DBFragment implements ISyrevioConstants, View.OnClickListener {

	public static final String TAG = FragmentDeviceNameHome.class.getSimpleName();
	
	/**
	 * These are compared with mContext.mType; any other value leaves the header text as laid out
	 * and nothing is loaded or saved.
	 */
	private static final int TYPE_DEVICE_PASS = 103;
	private static final int TYPE_DEVICE_NAME = 104;
	
	/**
	 * Key codes that onKeyDirection compares to move focus backward or forward.
	 */
	private static final int KEY_DIRECTION_PREVIOUS = 16;
	private static final int KEY_DIRECTION_NEXT = 17;
	
	private EditDeviceNameActivity mContext;
	
	private RelativeLayout mLayoutBottom;
	private DBKeyboardView mDBKeyboard;
	private SyrevioKeyboardEditText mEditDeviceName;
	private Button mBtnBack, mBtnNext;
	private TextView mTvStatus;
	
	/**
	 * The list index is the focus position used by onKeyDirection and invalidateFocus, so the
	 * order in which views are added matters.
	 */
	private ArrayList<View> mListButtons = new ArrayList<>();
	private Animation mAnimation;
	
	/**
	 * Starts at 1, the edit field, because it is the second view added to mListButtons.
	 */
	private int mCurrentPos = 1;
	private int mMaxSizeView;

	private Handler mHandler = new Handler();
	
	@Override
	public View onInflateLayout(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_device_name_home, container, false);
	}
	
	@Override
	public void findView() {
		mContext = (EditDeviceNameActivity) getActivity();
		
		TextView mTvHeader = (TextView) mRootView.findViewById(R.id.tv_header);
		mTvHeader.setTypeface(mContext.mTypefaceLight);
		
		mLayoutBottom = (RelativeLayout) mRootView.findViewById(R.id.layout_bottom);
		
		if (mContext.mType == TYPE_DEVICE_NAME) {
			mTvHeader.setText(R.string.info_device_name);
		} else if (mContext.mType == TYPE_DEVICE_PASS) {
			mTvHeader.setText(R.string.info_change_pass_hotspot);
		}
		
		mBtnBack = (Button) mRootView.findViewById(R.id.btn_back);
		mBtnBack.setTypeface(mContext.mTypefaceLight);
		mListButtons.add(mBtnBack);
		
		mDBKeyboard = (DBKeyboardView) mRootView.findViewById(R.id.layout_keyboard);
		mEditDeviceName = (SyrevioKeyboardEditText) mRootView.findViewById(R.id.ed_password);
		mEditDeviceName.setDBKeyboard(this, mDBKeyboard);
		mEditDeviceName.setTypeface(mContext.mTypefaceItalic);
		mEditDeviceName.setResetOtherFocusListener(new SyrevioKeyboardEditText.IResetOtherFocusListener() {
			
			@Override
			public void resetOtherFocus() {
				// When the edit field takes focus, every Button in the list loses focusability and
				// its highlight. The edit field itself is skipped because it is not a Button.
				for (View v : mListButtons) {
					if (v instanceof Button) {
						v.setFocusable(false);
						v.setFocusableInTouchMode(false);
						v.clearFocus();
						DBFragmentActivity.focusView((Button) v, false);
					}
				}
			}
		});
		mListButtons.add(mEditDeviceName);
		
		if (mContext.mType == TYPE_DEVICE_NAME) {
			// The text watcher is registered further down, so this prefilled value is not checked
			// until the user edits it or presses Next.
			mEditDeviceName.append(SettingManager.getBoxName(mContext));
		} else if (mContext.mType == TYPE_DEVICE_PASS) {
			mEditDeviceName.append(SettingManager.getPassHotspot(mContext));
		}
		
		mBtnNext = (Button) mRootView.findViewById(R.id.btn_next);
		mBtnNext.setTypeface(mContext.mTypefaceLight);
		mListButtons.add(mBtnNext);
		
		mTvStatus = (TextView) mRootView.findViewById(R.id.tv_status);
		mTvStatus.setTypeface(mContext.mTypefaceItalic);
		
		mBtnBack.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		
		// Swallow touches on the overlay
		mRootView.findViewById(R.id.img_touch).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch on the overlay.
				return true;
			}
		});
		
		mEditDeviceName.addTextChangedListener(new TextWatcher() {
			
			private String mCurrentData;
			
			@Override
			public void onTextChanged(final CharSequence s, int start, int before,
					int count) {

				// The comparison ignores case, so changing only letter case, e.g. "BoxOne" to
				// "boxone", does not re-run the checks.
				if (mCurrentData == null
						|| !mCurrentData.equalsIgnoreCase(s.toString())) {
					mCurrentData = s.toString();
					// isFromWatcher is true, so typing only updates the status text and never
					// saves.
					startCheckBoxName(mCurrentData, true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				
			}
		});
		// Fixed at three here, the size used to wrap mCurrentPos.
		mMaxSizeView = mListButtons.size();
		startLoadKeyboard();
	}

	private void startOnOffHotspot(final IDBCallback callback) {
		// When the hotspot is disabled, the callback runs at once on the calling thread with no
		// progress dialog.
		if (SettingManager.getEnableHotSpot(mContext)) {
			mContext.showIndicatorProgressDialog();
			DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
				
				@Override
				public void run() {
					String newPass = null, newSsid = null;
					// The edited value replaces one field and the other is read from settings, so
					// a rename keeps the saved password and a password change keeps the saved
					// name. The new value is not yet saved, so it is passed in explicitly.
					if (mContext.mType == TYPE_DEVICE_PASS) {
						newPass = mEditDeviceName.getText().toString();
						newSsid = SettingManager.getBoxName(mContext);
					} else if (mContext.mType == TYPE_DEVICE_NAME) {
						newPass = SettingManager.getPassHotspot(mContext);
						newSsid = mEditDeviceName.getText().toString();
					}
					
					HotspotManager.getInstance().tryToRenewHotspot(mContext, newPass, newSsid);
					
					// The dialog is dismissed and the callback runs back on the UI thread, because
					// the callback saves settings and navigates home.
					mContext.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mContext.dismissProgressDialog();
							if (callback != null) {
								callback.onAction();
							}
						}
					});
				}
			});
		} else {
			if (callback != null) {
				callback.onAction();
			}
		}
	}
	
	private void startAnimationKeyBoard() {
		mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_bottom);
		// A fixed 1000 ms replaces the duration from the animation resource.
		mAnimation.setDuration(1000);
		mAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		mAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation mAnimation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation mAnimation) {
			}
			
			@Override
			public void onAnimationEnd(Animation mAnimation) {
				// The edit field gets focus only after the slide-in ends.
				mEditDeviceName.setFocus(true);
			}
		});
		mLayoutBottom.startAnimation(mAnimation);
	}
	
	private void startLoadKeyboard() {
		KeyboardObject mKeyboard = mContext.mTotalDataMng.getKeyboardFullObject();
		// The parsed keyboard is cached on the data manager, so the asset is read and parsed only
		// when nothing is cached yet.
		if (mKeyboard == null) {
			DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
				
				private KeyboardObject mKeyBoardFull;
				
				@Override
				public void run() {
					String data = IOUtils.readStringFromAssets(mContext, "keyboards/full_keyboard.dat");
					if (!StringUtils.isEmptyString(data)) {
						mKeyBoardFull = JsonParsingUtils.parsingKeyboardObject(data);
						// Only a parsed keyboard is cached. If the asset is empty or parsing
						// fails, mKeyBoardFull stays null and setUpKeyboard is still called with
						// null.
						if (mKeyBoardFull != null) {
							mContext.mTotalDataMng.setKeyboardFullObject(mKeyBoardFull);
						}
					}
					
					mContext.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							setUpKeyboard(mKeyBoardFull);
						}
					});
				}
			});
		} else {
			setUpKeyboard(mKeyboard);
		}
	}
	
	private void setUpKeyboard(KeyboardObject mKeyboard) {
		mEditDeviceName.drawKeyboard(mKeyboard, new IDBCallback() {
			
			@Override
			public void onAction() {
				// The buttons are made visible only once drawKeyboard reports completion, and then
				// the slide-in starts.
				mBtnBack.setVisibility(View.VISIBLE);
				mBtnNext.setVisibility(View.VISIBLE);
				startAnimationKeyBoard();
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (mListButtons != null) {
			mListButtons.clear();
			mListButtons = null;
		}
		
		mDBKeyboard.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
		
		if (mAnimation != null) {
			mAnimation.cancel();
			mAnimation = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			mContext.backToHome();
			break;
			
		case R.id.btn_next:
			// A null name makes startCheckBoxName read the field, and false lets a valid value be
			// saved.
			startCheckBoxName(null, false);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Runs the checks in order, and the first failure sets the status text and returns. A device
	 * name must be non-empty, contain no space or special character and have at least 5
	 * characters; a password must be non-empty and have at least 8 characters. For example, the
	 * name "box1" fails as too short, "my box" fails on the space, and the password "1234567"
	 * fails as too short.
	 */
	public void startCheckBoxName(String mDeviceName, boolean isFromWatcher) {
		if (mDeviceName == null) {
			mDeviceName = mEditDeviceName.getText().toString();
		}
		
		if (StringUtils.isEmptyString(mDeviceName)) {
			mTvStatus.setText(mContext.mType == TYPE_DEVICE_NAME 
					? R.string.info_device_name_empty : R.string.info_pass_empty);
			return;
		}
		
		if (StringUtils.isContainsSpaceCharacter(mDeviceName) && mContext.mType == TYPE_DEVICE_NAME) {
			mTvStatus.setText(R.string.info_device_name_space);
			return;
		}
		
		if (StringUtils.isContainsSpecialCharacter(mDeviceName) && mContext.mType == TYPE_DEVICE_NAME) {
			mTvStatus.setText(R.string.info_device_name_special);
			return;
		}
		
		if (mDeviceName.length() < 5 && mContext.mType == TYPE_DEVICE_NAME) {
			mTvStatus.setText(String.format(getString(R.string.format_device_name_too_short), String.valueOf(5)));
			return;
		}
		
		if (mDeviceName.length() < 8 && mContext.mType == TYPE_DEVICE_PASS) {
			mTvStatus.setText(R.string.info_password_too_short);
			return;
		}
		
		// All checks passed, so any earlier error message is cleared.
		mTvStatus.setText("");
		
		if (!isFromWatcher) {
			// A final copy is needed because the anonymous callback captures it.
			final String mDeviceNameTemp = mDeviceName;
			startOnOffHotspot(new IDBCallback() {
				
				@Override
				public void onAction() {
					if (mContext.mType == TYPE_DEVICE_PASS) {
						SettingManager.setPassHotspot(mContext, mDeviceNameTemp);
					} else if (mContext.mType == TYPE_DEVICE_NAME) {
						SettingManager.setBoxName(mContext, mDeviceNameTemp);
					}
					
					mContext.backToHome();
				}
			});
		}
	}
	
	@Override
	public void onKeyDirection(int keyCode) {
		// Moves with wraparound; with three views, next from 2 goes to 0 and previous from 0 goes
		// to 2.
		if (keyCode == KEY_DIRECTION_NEXT) {
			mCurrentPos ++;
			if (mCurrentPos >= mMaxSizeView) {
				mCurrentPos = 0;
			}
		} else if (keyCode == KEY_DIRECTION_PREVIOUS) {
			mCurrentPos --;
			if (mCurrentPos < 0) {
				mCurrentPos = mMaxSizeView - 1;
			}
		}
		
		invalidateFocus();
	}

	@Override
	public void invalidateFocus() {
		if (mCurrentPos < 0 
				|| mCurrentPos >= mListButtons.size()) {
			return;
		}
		
		for (View v : mListButtons) {
			// Each view appears once in the list, so indexOf gives its focus position.
			boolean isSelected = mCurrentPos == mListButtons.indexOf(v);
			
			if (v instanceof Button) {
				DBFragmentActivity.focusView((Button) v, isSelected);
			} else if (v instanceof EditText) {
				// The edit field is unfocused when not selected, so moving to a button removes its
				// highlight.
				mEditDeviceName.setFocus(isSelected);
			}
		}
	}
	
}
