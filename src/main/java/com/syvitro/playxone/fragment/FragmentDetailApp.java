/*
 * Shows a leanback details screen for the app object that TotalDataManager holds as current, with
 * one overview row carrying the app icon and its actions. onCreate reads that object and builds
 * the screen only when it is non-null. setupAdapter must run before setupDetailsOverviewApp,
 * because the latter adds the row to mAdapter and registers its presenter on mPresenterSelector.
 * Action clicks travel from the presenter listener to onClick, which opens the app, toggles its
 * place on the home screen or starts an uninstall whose result returns through onActivityResult.
 * onDestroy clears the manager's current app object.
 */
package com.syvitro.playxone.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import androidx.leanback.app.DetailsFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.DetailsOverviewRowPresenter;
import androidx.leanback.widget.OnActionClickedListener;
import androidx.leanback.widget.SparseArrayObjectAdapter;

import com.syvitro.playxone.DetailAppActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.dataMng.TotalDataManager;
import com.syvitro.playxone.object.AppObject;
import com.syvitro.playxone.presenter.DetailsAppPresenter;
import com.syvitro.theme.utils.ApplicationUtils;

public class FragmentDetailApp extends DetailsFragment implements ISyrevioConstants {

	public static final String TAG = FragmentDetailApp.class.getSimpleName();
	
	/**
	 * These ids are also the keys in the sparse action adapter, which orders items by key, so 49,
	 * 50 and 51 set the button order open, add/remove, uninstall.
	 */
	private static final int ACTION_OPEN = 49;
	private static final int ACTION_ADD_TO_HOME = 50;
	private static final int ACTION_UNINSTALL = 51;
	/**
	 * The request code that onActivityResult matches to recognise the uninstall result.
	 */
	private static final int REQUEST_CODE_UNINSTALL = 52;
	
	private DetailAppActivity mContext;

	private ArrayObjectAdapter mAdapter;
	private ClassPresenterSelector mPresenterSelector;

	private BitmapDrawable mBitmapAppIcon;
	private TotalDataManager mTotalMng;
	private AppObject mAppObject;

	private SparseArrayObjectAdapter mAdapterAction;
	private DetailsOverviewRowPresenter detailsPresenter;
	/**
	 * Tracks whether the app is on the home screen. It picks the add/remove label and the branch
	 * taken in onClick, and changes only after the manager call reports success.
	 */
	private boolean isAddedApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = (DetailAppActivity) getActivity();
		mTotalMng = TotalDataManager.getInstance();
		mAppObject = mTotalMng.getCurrentAppObject();
		
		// With no current app object, no adapter is set and the details screen stays empty.
		if (mAppObject != null) {
			setupAdapter();
			setupDetailsOverviewApp();
		}
		
	}

	private void setupAdapter() {
		/* Setup the details presenter for the content */
		mPresenterSelector = new ClassPresenterSelector();
		mAdapter = new ArrayObjectAdapter(mPresenterSelector);
		setAdapter(mAdapter);
	}

	private void setupDetailsOverviewApp() {
		/* Setup an app item for the DetailsOverviewRow */
		DetailsOverviewRow appRow = new DetailsOverviewRow(mAppObject);

		try {
			// A null result means the package is not installed or its icon could not be read as a
			// BitmapDrawable, so the default icon is used; a recycled bitmap also falls back.
			mBitmapAppIcon = getBitmapFromApp();
			/* Load the app icon, or the default one */
			if (mBitmapAppIcon != null
					&& !mBitmapAppIcon.getBitmap().isRecycled()) {
				appRow.setImageDrawable(mBitmapAppIcon);
			} else {
				appRow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_app_default));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		/* Build a list of actions */
		mAdapterAction = new SparseArrayObjectAdapter();
		mAdapterAction.set(ACTION_OPEN, new Action(ACTION_OPEN,
				getResources().getString(R.string.title_open_app)));
		
		// The initial label comes from the manager, so an app already on the home screen opens
		// with the remove label.
		isAddedApp = mTotalMng.isAppExistedInHome(mAppObject.getPackageName());
		mAdapterAction.set(ACTION_ADD_TO_HOME, new Action(ACTION_ADD_TO_HOME, getString(isAddedApp ? R.string.title_remove_app : R.string.title_add_app)));
		
		// The uninstall action is added only for apps whose object allows editing.
		if (mAppObject.isCanEdit()) {
			mAdapterAction.set(ACTION_UNINSTALL, new Action(ACTION_UNINSTALL,
					getResources().getString(R.string.title_uninstall_app)));
		}

		/* Add the app and its list of actions to the top row */
		mAdapter.add(appRow);
		appRow.setActionsAdapter(mAdapterAction);

		setupDetailsOverviewRowPresenter();
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_UNINSTALL) {
			if (resultCode == Activity.RESULT_OK) {
				mTotalMng.removeAppObject(mContext, mAppObject.getPackageName());
				mContext.backToHome();
			}
		}
	}

	/**
	 * Returns null when the package is missing or on any exception, including a ClassCastException
	 * when the icon is not a BitmapDrawable.
	 */
	private BitmapDrawable getBitmapFromApp() {
		try {
			if (ApplicationUtils.isPackageInstalled(mContext,
					mAppObject.getPackageName())) {
				return ((BitmapDrawable) mContext.getPackageManager()
						.getApplicationInfo(mAppObject.getPackageName(),
								ApplicationInfo.FLAG_SYSTEM)
						.loadIcon(mContext.getPackageManager()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	private void setupDetailsOverviewRowPresenter() {
		// Set detail background and style.
		detailsPresenter = new DetailsOverviewRowPresenter(
				new DetailsAppPresenter(mContext, mContext.mTypefaceLight));
		detailsPresenter.setBackgroundColor(getResources().getColor(R.color.alpha_black));
		detailsPresenter.setStyleLarge(true);

		detailsPresenter.setOnActionClickedListener(new OnActionClickedListener() {
			@Override
			public void onActionClicked(Action action) {
				FragmentDetailApp.this.onClick(action);
			}
		});

		// Binds this presenter to the DetailsOverviewRow class, so the row added to mAdapter is
		// drawn with the app presenter and its action listener.
		mPresenterSelector.addClassPresenter(DetailsOverviewRow.class,
				detailsPresenter);
	}

	private void onClick(final Action action) {
		switch ((int) action.getId()) {
		case ACTION_OPEN:
			ApplicationUtils.openApp(mContext, mAppObject.getPackageName());
			break;
			
		case ACTION_ADD_TO_HOME:
			// If the app is on the home screen, removal is tried; on success the flag flips to
			// false and the label becomes add. If the manager call returns false, the flag and
			// label stay as they were.
			if (isAddedApp) {
				if (mTotalMng.removeAppObject(mContext, mAppObject.getPackageName())) {
					isAddedApp = false;
					action.setLabel1(getString(R.string.title_add_app));
					// Notifies the whole action range so the row redraws the changed label.
					mAdapterAction.notifyArrayItemRangeChanged(0, mAdapterAction.size());
				}
			} else {
				if (mTotalMng.addAppObject(mContext, mAppObject)) {
					isAddedApp = true;
					action.setLabel1(getString(R.string.title_remove_app));
					mAdapterAction.notifyArrayItemRangeChanged(0, mAdapterAction.size());
				}
			}
			break;

		case ACTION_UNINSTALL:
			// Passes this fragment and the uninstall request code, the same code onActivityResult
			// checks.
			ApplicationUtils.uninstallApp(this, mAppObject.getPackageName(),
					REQUEST_CODE_UNINSTALL);
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		mBitmapAppIcon = null;
		mAppObject = null;
		
		// Resets the manager's current app object, which onCreate reads, so it is null until
		// something sets it again.
		mTotalMng.setCurrentAppObject(null);
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
