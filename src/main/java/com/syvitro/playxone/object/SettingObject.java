/*
 * A settings card with a label and an icon resource that animates when its focus changes.
 * onRender, after the base render, looks up layout_root inside mRootView and keeps it as the view
 * to animate. The overridden focus hooks then call startCheckFocus to grow or shrink that view,
 * and invalidateFocus passes mRootView and the current focus flag to DBFragmentActivity.focusView.
 * The focus animations do nothing until onRender has found that view.
 */
package com.syvitro.playxone.object;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.R;

public class SettingObject extends AnimCardObject {

    private String name;
    private int resIcon;

    public SettingObject(int id, String name, int resIcon) {
        super(id);
        this.name = name;
        this.resIcon = resIcon;
    }

    /**
     * Animates scaleX, scaleY and alpha together over 200 ms. A focused card goes to 1.2x at full
     * opacity and an unfocused one to 0.8x at half opacity, each starting from the view's current
     * values.
     */
    private void startCheckFocus(boolean isFocus0) {
        if (mAnimView != null) {
            float scale = isFocus0 ? 1.2f : 0.8f;
            float alpha = isFocus0 ? 1.0f : 0.5f;
            PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("scaleX", scale);
            PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("scaleY", scale);
            PropertyValuesHolder holderAlpha = PropertyValuesHolder.ofFloat("alpha", alpha);
            ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(mAnimView, holderX, holderY, holderAlpha);
            animation.setDuration(200);
            animation.start();
        }
    }

    /**
     * Set only in onRender. It stays null if the root view has no layout_root, and the focus
     * animations are then skipped.
     */
    private View mAnimView;

    @Override
    public void onRender(OnRenderListener onRenderListener) {
        super.onRender(onRenderListener);
        if (mRootView != null) {
            mAnimView = mRootView.findViewById(R.id.layout_root);
        }

    }

    @Override
    protected void startAnimWhenFocus() {
        startCheckFocus(true);

    }

    @Override
    protected void startAnimLostFocus() {
        startCheckFocus(false);
    }

    @Override
    protected void invalidateFocus() {
        if (mRootView != null) {
            DBFragmentActivity.focusView(mRootView, isFocus);
        }
    }

    /**
     * Getter for name.
     *
     * @return the value of name
     */
    public String getName() {
        return name;
    }

    /**
     * Setter for name.
     *
     * @param name the new value for name
     */
    public void setName(String name) {
        this.name = name;
    }

    public int getResIcon() {
        return resIcon;
    }

    public void setResIcon(int resIcon) {
        this.resIcon = resIcon;
    }
}
