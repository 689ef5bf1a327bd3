/*
 * Base for a focusable card that keeps an integer id, a focus flag and a root view. Subclasses
 * supply the three animation hooks that setIsFocus drives, and onRender stores whatever view the
 * given listener builds.
 */
package com.syvitro.playxone.object;

import android.view.View;

public abstract class AnimCardObject {
    private int id;

    protected boolean isFocus;
    protected View mRootView;

    public AnimCardObject(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isFocus() {
        return isFocus;
    }

    public void setIsFocus(boolean focus) {
        // Hooks run only on a real change: invalidateFocus first, then the gain or loss animation,
        // and the flag updates last, so the hooks still see the old isFocus value.
        if (isFocus != focus) {
            invalidateFocus();
            if (focus) {
                startAnimWhenFocus();
            } else {
                startAnimLostFocus();
            }
            isFocus = focus;
        }
    }

    protected abstract void startAnimLostFocus();

    protected abstract void startAnimWhenFocus();

    protected abstract void invalidateFocus();

    public void onRender(OnRenderListener onRenderListener) {
        if (onRenderListener != null) mRootView = onRenderListener.onRender(this);
    }

    //============== Interface and callback
    public interface OnSelectedItemListener {
        public void onClickItem(AnimCardObject obj);
    }

    public interface OnRenderListener {
        public View onRender(AnimCardObject obj);
    }
}
