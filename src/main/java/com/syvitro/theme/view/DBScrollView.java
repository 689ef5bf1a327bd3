/*
 * Scroll view that reports each scroll-offset change to one optional listener; with none set,
 * scrolling behaves as a plain ScrollView.
 */
package com.syvitro.theme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class DBScrollView extends ScrollView {
    public static final String TAG = DBScrollView.class.getSimpleName();

    private ScrollViewListener scrollViewListener = null;

    public DBScrollView(Context context) {
        super(context);
    }

    public DBScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface ScrollViewListener {
        void onScrollChanged(DBScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // super runs first, and the listener then gets the new offsets followed by the old ones.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
