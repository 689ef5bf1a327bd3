/*
 * Builds a selectable list of languages from the list_languages string array, marks one as chosen,
 * and lets the user move the choice with direction keys and confirm it with Enter or a tap. The
 * first choice comes from the saved language code, or on first run from the device locale's
 * country, and falls back to the first entry. Confirming saves the code and reloads the genre list
 * for that language from assets on a background thread. It then leaves for SettingActivity when
 * started with start_from 71, and for NetworkManagerActivity otherwise. mCurrentSelect is the
 * shared index that key handling, taps and confirmation all read.
 */
package com.syvitro.playxone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitro.playxone.dataMng.JsonParsingUtils;
import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.object.GenreObject;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.theme.listener.IDBKeyboardListener;
import com.syvitro.theme.utils.DirectionUtils;
import com.syvitro.theme.utils.IOUtils;
import com.syvitro.theme.utils.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageSettingActivity extends DBFragmentActivity implements IDBKeyboardListener {
	/**
	 * Class variable
	 */
	public static final String TAG = LanguageSettingActivity.class.getSimpleName();

	/**
	 * One entry per row of list_languages, in array order; each entry's id is its index plus one,
	 * which selectLanguage and onKeyDirection rely on.
	 */
	private ArrayList<LanguageObject> mListLanguageObjects = new ArrayList<LanguageObject>();
	private LinearLayout mLayoutLanguages;
	/**
	 * Index into mListLanguageObjects of the chosen language; it stays 0 when nothing matched.
	 */
	private int mCurrentSelect;
	/**
	 * Runs the delayed unfocus posted by onKeyEnter; its callbacks are removed in onDestroy.
	 */
	private Handler mHandler = new Handler();
	/**
	 * The start_from extra, or -1 when it is absent; 71 makes confirming and Back return to
	 * SettingActivity.
	 */
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wellcome);
		Intent intent = getIntent();
		if (intent != null) {
			mType = intent.getIntExtra("start_from", -1);
		}
		mLayoutLanguages = (LinearLayout) findViewById(R.id.layout_language);
		// Must run after mLayoutLanguages is found, because each row is added to it as its entry
		// is built.
		setUpLanguageData();
		setDbKeyboardListener(this);
	}

	private void setUpLanguageData() {
		// Get all language
		String[] defineLanguages = getResources().getStringArray(R.array.list_languages);
		if (defineLanguages != null) {
			int count = defineLanguages.length;
			boolean hasSelect = false;
			String defaultCode = Locale.getDefault().getCountry();
			String saveCode = SettingManager.getLanguageCode(this);
			boolean hasSaveCode = !StringUtils.isEmptyString(saveCode);
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					// LANGUAGE_CODES and COUNTRY_CODES are read with the same i, so each needs at
					// least count entries or the loop throws ArrayIndexOutOfBoundsException.
					LanguageObject languageObject = new LanguageObject(i + 1, defineLanguages[i],
							LANGUAGE_CODES[i], COUNTRY_CODES[i]);
					mListLanguageObjects.add(languageObject);
					// A saved code decides alone, even when it matches no entry; the locale
					// country is only consulted when nothing has been saved.
					if (hasSaveCode) { // Only check save code
						if (saveCode.equalsIgnoreCase(LANGUAGE_CODES[i])) {
							hasSelect = true;
							languageObject.setIsSelected(true);
							mCurrentSelect = i;
						} else {
							languageObject.setIsSelected(false);
						}
					} else { // First time to run
						// The comparison ignores case; if several entries share the country, each
						// is flagged and mCurrentSelect keeps the last of them.
						if (defaultCode != null && defaultCode.equalsIgnoreCase(languageObject.getCountryCode())) {
							hasSelect = true;
							languageObject.setIsSelected(true);
							mCurrentSelect = i;
						} else {
							languageObject.setIsSelected(false);
						}
					}
					addLanguageToLayout(languageObject);
				}
			}

			// The first language is picked and saved only on first run with no country match; a
			// saved code that matches nothing leaves every entry unselected and is not
			// overwritten.
			if (!hasSelect) {
				if (!hasSaveCode) {
					mListLanguageObjects.get(0).setIsSelected(true);
					SettingManager.setLanguageCode(this, LANGUAGE_CODES[0]); // Change code to first language
					mCurrentSelect = 0;
				}
			}
		}
	}

	/**
	 * Inflates one row, links its views to the entry so the entry can later drive its indicator
	 * and focus, and appends the row to mLayoutLanguages in call order.
	 */
	private void addLanguageToLayout(final LanguageObject languageObject) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View convertView = inflater.inflate(R.layout.item_language, null);
		View layoutRoot = convertView.findViewById(R.id.layout_root);
		ImageView imgIndicator = (ImageView) convertView.findViewById(R.id.img_indicator);
		TextView tvLanguage = (TextView) convertView.findViewById(R.id.tv_lan);
		languageObject.setIndicatorView(imgIndicator);
		languageObject.setTexView(tvLanguage);
		languageObject.setRootlayout(layoutRoot);
		tvLanguage.setText(languageObject.getName());
		tvLanguage.setTypeface(mTypefaceNormal);

		imgIndicator.setVisibility((languageObject.isSelected()) ? View.VISIBLE : View.GONE);
		RelativeLayout.LayoutParams layoutParamsCheckBox = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		convertView.setLayoutParams(layoutParamsCheckBox);
		mLayoutLanguages.addView(convertView);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap selects the row and confirms it at once, without a separate Enter.
				selectLanguage(languageObject.getId());
				startCheckSelectLang();
			}
		});
		convertView.clearFocus();
	}

	/**
	 * The code is saved first because the background task reads it back from SettingManager to
	 * build the asset path; a saved code of fr reads term/fr/genres.dat.
	 */
	private void startCheckSelectLang() {
		SettingManager.setLanguageCode(LanguageSettingActivity.this,
				mListLanguageObjects.get(mCurrentSelect).getLanCode());
		showIndicatorProgressDialog();
		DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
			@Override
			public void run() {
				String fileName = "term/" +
						SettingManager.getLanguageCode(LanguageSettingActivity.this) + "/genres.dat";
				String data = IOUtils.readStringFromAssets(LanguageSettingActivity.this, fileName);
				if (!StringUtils.isEmptyString(data)) {
					ArrayList<GenreObject> listGenres = JsonParsingUtils.parsingListGenreObjects(data);
					// A missing, empty or unparsable file leaves the genre list that was loaded
					// before in place.
					if (listGenres != null && listGenres.size() > 0) {
						mTotalDataMng.setListGenreObjects(listGenres);
					}
				}
				// Dismissing the dialog and navigating happen on the UI thread, after the genre
				// list has been replaced.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						goToNewScreen();
					}
				});
			}
		});
	}

	/**
	 * Matches by id, not by index: it flags the entry with that id, clears every other one, and
	 * sets mCurrentSelect to its index. An id that matches no entry clears every flag and leaves
	 * mCurrentSelect unchanged.
	 */
	private void selectLanguage(int id) {
		for (LanguageObject object : mListLanguageObjects) {
			if (object.getId() == id) {
				object.setIsSelected(true);
				mCurrentSelect = mListLanguageObjects.indexOf(object);
			} else {
				object.setIsSelected(false);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending unfocus runnable, which would otherwise read mListLanguageObjects
		// after it is set to null below.
		mHandler.removeCallbacksAndMessages(null);
		if (mListLanguageObjects != null) {
			mListLanguageObjects.clear();
			mListLanguageObjects = null;
		}
	}

	@Override
	public void onKeyEnter() {
		if (mListLanguageObjects != null && mListLanguageObjects.size() > 0) {
			// The chosen row is highlighted now and unhighlighted 300 ms later, and confirmation
			// starts straight away.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					focusView(mListLanguageObjects.get(mCurrentSelect).getRootlayout(), false);
				}
			}, 300);
			focusView(mListLanguageObjects.get(mCurrentSelect).getRootlayout(), true);
			startCheckSelectLang();
		}
	}

	@Override
	public void onKeyDelete() {
		// Nothing
	}

	private void goToNewScreen() {
		// Return to settings
		if (mType == 71) {
			DirectionUtils.changeActivity(LanguageSettingActivity.this,
					R.anim.slide_in_from_left, R.anim.slide_out_to_right, true,
					new Intent(LanguageSettingActivity.this, SettingActivity.class));
		} else {
			// Go to network
			Intent intent = new Intent(LanguageSettingActivity.this, NetworkManagerActivity.class);
			intent.putExtra("start_from", 20);
			DirectionUtils.changeActivity(LanguageSettingActivity.this,
					R.anim.slide_in_from_right, R.anim.slide_out_to_left, true, intent);
		}
	}

	@Override
	public void onKeyBack() {
		// Back does nothing unless the screen was started with start_from 71.
		if (mType == 71) {
			goToNewScreen();
		}
	}

	@Override
	public boolean onKeyOther(int keyCode) {
		return false;
	}

	@Override
	public void onKeyDirection(int keyCode) {
		if (mListLanguageObjects != null && mListLanguageObjects.size() > 0) {
			// 9 moves to the next language, 8 to the previous one
			switch (keyCode) {
			case 9:
				// Wraps around: with three languages and mCurrentSelect 2, key 9 makes it 3, which
				// wraps to 0, so selectLanguage(1) picks the first entry; key 8 at 0 wraps to the
				// last entry the same way.
				if (++mCurrentSelect >= mListLanguageObjects.size()) {
					mCurrentSelect = 0;
				}
				// Ids are one-based, hence the plus one.
				selectLanguage(mCurrentSelect + 1);
				break;
			case 8:
				if (--mCurrentSelect < 0) {
					mCurrentSelect = mListLanguageObjects.size() - 1;
				}
				selectLanguage(mCurrentSelect + 1);
				break;
			default:
				break;
			}
		}
	}
}
