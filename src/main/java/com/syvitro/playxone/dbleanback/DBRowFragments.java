package com.syvitro.playxone.dbleanback;

import android.os.Bundle;
import android.view.View;

import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.VerticalGridView;

/**
 * The rows fragment that the home, search and delete screens place in their layouts. The
 * vertical margin and padding of its grid may be set before the grid exists; they are kept and
 * applied once the view is created.
 */
public class DBRowFragments extends RowsFragment {

    public static final String TAG = DBRowFragments.class.getSimpleName();

    /**
     * -1 means no margin was set. Negative values are never applied.
     */
    private int mVerticalMargin = -1;
    private int[] mPadding;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies values that were set before the grid existed.
        applyGridSettings();
    }

    /**
     * Space in pixels between the rows.
     */
    public void setVerticalMargin(int verticalMargin) {
        mVerticalMargin = verticalMargin;
        applyGridSettings();
    }

    /**
     * Padding in pixels of the rows grid.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        mPadding = new int[]{left, top, right, bottom};
        applyGridSettings();
    }

    private void applyGridSettings() {
        // The grid is null until the view is created, so until then the setters only store their
        // values.
        VerticalGridView gridView = getVerticalGridView();
        if (gridView == null) {
            return;
        }
        if (mVerticalMargin >= 0) {
            gridView.setVerticalMargin(mVerticalMargin);
        }
        if (mPadding != null) {
            gridView.setPadding(mPadding[0], mPadding[1], mPadding[2], mPadding[3]);
        }
    }
}
