/*
 * Shows AppObject entries from the activity's data manager in a five-column leanback grid and
 * opens the one the user clicks. onCreate builds the adapter, registers a broadcast receiver and
 * starts a load. A load runs getAllAppObjectFromLauncher on a background executor and then hands
 * the list back on the UI thread to setupFragment, which refills the shared adapter. The receiver
 * reruns the same load whenever the app-state broadcast arrives. onDestroy nulls the adapter and
 * unregisters the receiver, so results that arrive late are dropped.
 */
package com.syvitro.playxone.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.anylistic.SyrevioAnylisticManager;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.object.AppObject;
import com.syvitro.playxone.presenter.AppManagerPresenter;
import com.syvitro.theme.task.DBTask;

import java.util.ArrayList;

public class FragmentAppManager extends VerticalGridFragment implements ISyrevioConstants {
    public static final String TAG = FragmentAppManager.class.getSimpleName();
    private static final int NUM_COLUMNS = 5;
    private VerticalGridPresenter mGridPresenter;
    private DBFragmentActivity mContext;
    private ArrayList<AppObject> mListAppObjects;
    private AppManagerPresenter mAppPresenter;
    // Update UI when package installed
    private AppInstalledReceiver mBroadcast;
    private ArrayObjectAdapter mAdapter;
    private DBTask mDBTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters: mContext must be set before initFragment reads its typeface.
        // initFragment must create mAdapter before startLoadAppDatas, because setupFragment
        // discards any result while mAdapter is null.
        super.onCreate(savedInstanceState);

        //Get context
        mContext = (DBFragmentActivity) getActivity();

        // Set title for fragment app
        setTitle(getString(R.string.title_app_manager));

        // Init view fragment
        initFragment();

        // Register receiver for app state changes
        registerPackageInstall();

        // Start load datas
        startLoadAppDatas();

    }

    /**
     * Builds the grid presenter and the single ArrayObjectAdapter that every later load refills;
     * with 5 columns, 12 apps lay out as rows of 5, 5 and 2.
     */
    private void initFragment() {
        mGridPresenter = new VerticalGridPresenter();
        mGridPresenter.setNumberOfColumns(NUM_COLUMNS);
        mGridPresenter.setShadowEnabled(false);

        // Set grid for presenter
        setGridPresenter(mGridPresenter);

        // Init presenter
        mAppPresenter = new AppManagerPresenter(mContext, mContext.mTypefaceNormal);

        // Change adapter
        mAdapter = new ArrayObjectAdapter(mAppPresenter);
        setAdapter(mAdapter);
    }

    /**
     * Runs on the UI thread with each loaded list and replaces both the adapter contents and the
     * held list; a null or empty list leaves an empty grid.
     */
    private void setupFragment(ArrayList<AppObject> listAppObjects) {

        // Skip when the fragment has already been destroyed
        if (mAdapter == null) {
            // mAdapter is null only after onDestroy, so a load that finishes late changes nothing.
            return;
        }

        // Clear current objects
        mAdapter.clear();

        // Release if exist
        if (mListAppObjects != null) {
            mListAppObjects.clear();
            mListAppObjects = null;
        }

        mListAppObjects = listAppObjects;

        // Fill adapter with list apps
        if (listAppObjects != null && listAppObjects.size() > 0) {
            for (AppObject object : listAppObjects) {
                mAdapter.add(object);
            }
        }

        // Init click on item view
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder holder, Object o, RowPresenter.ViewHolder viewHolder,
                                      Row row) {
                // This listener is set again on every reload and replaces the previous one;
                // clicked items that are not AppObject are ignored.
                if (!(o instanceof AppObject))
                    return;

                // Open selected app
                ((DBFragmentActivity) mContext).openApp((AppObject) o);

                // Log analytics
                AppObject appObject = (AppObject) o;
                // Logged after openApp returns, with the app's name and package name as event
                // details and null as the last argument.
                SyrevioAnylisticManager.getInstance()
                        .logGroupEvent("GROUP_UI_RELATED", "EVENT_APP_SELECTED",
                                appObject.getName(), appObject.getPackageName(), null);
            }
        });
    }

    /**
     * Called from onCreate and on each app-state broadcast; each call shows the progress dialog,
     * which the UI-thread step dismisses before refilling the grid.
     */
    private void startLoadAppDatas() {

        // Show loading dialog
        mContext.showIndicatorProgressDialog();

        //Start load app list
        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
            // Holds the background result so the inner UI-thread Runnable can read it once run has
            // assigned it.
            public ArrayList<AppObject> listAppObjects;

            @Override
            public void run() {

                // Get list app objects
                listAppObjects = mContext.mTotalDataMng.getAllAppObjectFromLauncher(mContext);

                // Set adapter for list
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismiss dialog progress
                        mContext.dismissProgressDialog();

                        // Set adapter for list
                        setupFragment(listAppObjects);
                    }
                });
            }
        });

    }

    @Override
    public void onDestroy() {
        // Clearing and nulling mAdapter makes setupFragment ignore any load still running. Each
        // release step sits in its own try block, so a failure in one does not skip the other.
        super.onDestroy();

        //Release list apps
        try {
            if (mAdapter != null) {
                mAdapter.clear();
                mAdapter = null;
            }
            if (mListAppObjects != null) {
                mListAppObjects.clear();
                mListAppObjects = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unregister receiver of install package
        try {
            if (mBroadcast != null) {
                // Nulling mBroadcast lets registerPackageInstall register a fresh receiver if it
                // is called again.
                mContext.unregisterReceiver(mBroadcast);
                mBroadcast = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Register package install
     */
    public void registerPackageInstall() {
        // The null check keeps a second call from registering another receiver while one is
        // active.
        if (mBroadcast == null) {
            mBroadcast = new AppInstalledReceiver();
            IntentFilter intf = new IntentFilter();
            // Only broadcasts with this package-prefixed action reach the receiver; for package
            // a.b the action is a.b.action.ACTION_APP_STATE.
            intf.addAction(mContext.getPackageName() + ".action.ACTION_APP_STATE");
            mContext.registerReceiver(mBroadcast, intf);
        }
    }

    // Update UI when app installed
    private class AppInstalledReceiver extends BroadcastReceiver {

        /**
         * Runs on each matching broadcast and reloads the whole list, showing the progress dialog
         * again.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reload app list
            startLoadAppDatas();
        }
    }
}
