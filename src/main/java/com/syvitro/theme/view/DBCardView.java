/*
 * A RelativeLayout that forwards each setSelected call to an optional listener, passing the
 * requested state before the view's own selected state changes.
 */
package com.syvitro.theme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class DBCardView extends RelativeLayout {

    public static final String TAG = DBCardView.class.getSimpleName();
    private OnSelectedListener onSelectedListener;

    public DBCardView(Context context) {
        super(context);
    }

    public DBCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DBCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelected(boolean selected) {
        // The listener runs before super.setSelected, so isSelected() still returns the old state
        // inside the callback; with no listener set, only the view's state changes.
        if (onSelectedListener != null) {
            onSelectedListener.onSelectView(selected);
        }
        super.setSelected(selected);
    }

    /**
     * Passing null removes the listener.
     */
    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    public interface OnSelectedListener {
        void onSelectView(boolean selected);
    }
}
