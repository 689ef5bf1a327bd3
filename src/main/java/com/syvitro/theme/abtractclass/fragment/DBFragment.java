package com.syvitro.theme.abtractclass.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.theme.utils.DBLog;

import java.util.ArrayList;

/**
 * Base of the screens that DBFragmentActivity.goToFragment opens over a parent screen.
 * onCreateView runs onExtractData, then onInflateLayout (kept in mRootView), then findView.
 * backToHome removes the screen and shows its parent again.
 */
public abstract class DBFragment extends Fragment {
    public static final String TAG = DBFragment.class.getSimpleName();

    protected View mRootView;

    // The parents that goToFragment hid, by id and/or by tag (from the arguments).
    private int mIdParentFragment;
    private String mNameParentFragment;

    // Set by hand: false while the screen is hidden under a child screen.
    private boolean isDBVisibleFragment = true;

    public abstract View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Finds the views in mRootView and sets them up.
     */
    public abstract void findView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read first, so findView can use them.
        onExtractData();
        // mRootView is set before findView, which looks its views up in it.
        mRootView = onInflateLayout(inflater, container, savedInstanceState);
        findView();
        return mRootView;
    }

    /**
     * Reads the arguments; the base reads the parent written by goToFragment ("id_fragment",
     * "name_fragment"). Subclasses call super first and then read their own keys.
     */
    public void onExtractData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // 0 means no parent by id; backToHome then skips the lookup by id.
            mIdParentFragment = bundle.getInt("id_fragment", 0);
            // Null or empty means no parent by tag; backToHome then skips the lookup by tag.
            mNameParentFragment = bundle.getString("name_fragment");
        }
    }

    /**
     * Shows which view has the focus. Nothing to do in the base.
     */
    public void invalidateFocus() {
    }

    /**
     * A direction key: 8 up, 9 down, 16 left, 17 right. Ignored by the base.
     */
    public void onKeyDirection(int direction) {
    }

    /**
     * A key for this screen; returns true when it was consumed. The base consumes none.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean isDBVisibleFragment() {
        return isDBVisibleFragment;
    }

    public void setIsDBVisibleFragment(boolean isVisible) {
        isDBVisibleFragment = isVisible;
    }

    /**
     * Closes this screen and shows its parent again.
     */
    public void backToHome(FragmentActivity activity) {
        backToHome(activity, true);
    }

    /**
     * Closes this screen (and drops it from the activity's fragment list). With isShowParent the
     * parents that goToFragment hid (found by id and by tag) are shown again, marked visible and
     * asked to redraw their focus; without it they stay hidden.
     */
    public void backToHome(FragmentActivity activity, boolean isShowParent) {
        if (activity == null) {
            // Without an activity there is no fragment manager, so nothing changes.
            return;
        }

        try {
            if (activity instanceof DBFragmentActivity) {
                DBFragmentActivity dbActivity = (DBFragmentActivity) activity;
                if (dbActivity.mListFragments != null) {
                    // Locks the shared list itself, so code that edits or walks it under the same
                    // lock never sees it half changed.
                    synchronized (dbActivity.mListFragments) {
                        dbActivity.mListFragments.remove(this);
                    }
                }
            }

            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // A screen that is no longer added is not removed again, but its parents can still be
            // shown.
            if (isAdded()) {
                transaction.remove(this);
            }

            ArrayList<Fragment> parents = new ArrayList<>();
            if (isShowParent) {
                if (mIdParentFragment != 0) {
                    Fragment parent = fm.findFragmentById(mIdParentFragment);
                    // The screen being closed is never shown again as its own parent.
                    if (parent != null && parent != this) {
                        parents.add(parent);
                    }
                }
                if (mNameParentFragment != null && mNameParentFragment.length() > 0) {
                    Fragment parent = fm.findFragmentByTag(mNameParentFragment);
                    // A parent found both by id and by tag is shown and refreshed only once.
                    if (parent != null && parent != this && !parents.contains(parent)) {
                        parents.add(parent);
                    }
                }
                for (Fragment parent : parents) {
                    transaction.show(parent);
                }
            }

            // The activity may already have saved its state (e.g. a key after onPause).
            transaction.commitAllowingStateLoss();

            // The commit only schedules the transaction, so parents are marked visible and redraw
            // focus before the show has run.
            for (Fragment parent : parents) {
                if (parent instanceof DBFragment) {
                    DBFragment dbParent = (DBFragment) parent;
                    dbParent.setIsDBVisibleFragment(true);
                    dbParent.invalidateFocus();
                }
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed; the screen may then stay open.
            DBLog.e(TAG, "backToHome: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
