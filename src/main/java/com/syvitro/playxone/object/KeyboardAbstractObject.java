/*
 * Base for one key of an on-screen keyboard, holding the key's type, text, views, and selection
 * and caps-lock state. It also runs the press animation that ends in the key's action. Each
 * subclass here builds its view in onCreateView and calls createAnim there. startSelected shrinks
 * the key, the scale-down listener starts the scale-up, and the scale-up listener calls onClick if
 * the key is still selected. isStartAnim stops a second press from starting while that sequence
 * runs, and onDestroyRender drops the views and animation objects.
 */
package com.syvitro.playxone.object;

import android.animation.Animator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.theme.listener.IVirtualKeyboardListener;
import com.syvitro.theme.view.DBKeyboardView;

public abstract class KeyboardAbstractObject {
    /**
     * The press animation shrinks the key to 90% and returns it to full size, each leg lasting
     * ANIM_DURATION milliseconds.
     */
    public static final float SCALE_DOWN = 0.9f;
    public static final float SCALE_UP = 1f;

    public static final int ANIM_DURATION = 150;

    protected IVirtualKeyboardListener mKeyboardListener;

    /**
     * kiểu đang là là Character, Image
     */
    protected int type;

    /**
     * giá trị của 1 key: chữ, kí tự
     */
    protected String character;

    /**
     * chủ root view
     */
    protected DBKeyboardView mParentView;

    protected View mRootView;

    protected View mRootLayout;

    /**
     * True from the start of a scale-down until the scale-up ends or is cancelled; while set,
     * further presses are ignored.
     */
    private boolean isStartAnim;
    protected Animator.AnimatorListener mAnimScaleUp;
    protected Animator.AnimatorListener mAnimScaleDown;
    protected AccelerateDecelerateInterpolator mInterpolator;
    protected boolean isCapslock;
    protected boolean isSelected;

    private int id;
    private int range;

    private boolean isVisible = true;

    /**
     * Does nothing before createAnim or after onDestroyRender, since both leave mInterpolator
     * null.
     */
    protected void startAnimDown() {
        if (!isStartAnim && mInterpolator != null) {
            isStartAnim = true;

            onStartAnimDown();
        }
    }

    protected void startAnimUp() {
        // Runs only as the second leg of a press already started by startAnimDown.
        if (isStartAnim && mInterpolator != null) {
            onStartAnimUp();
        }
    }

    protected abstract void onStartAnimDown();

    protected abstract void onStartAnimUp();

    public KeyboardAbstractObject(int type) {
        this.type = type;
    }

    public KeyboardAbstractObject(int type, String character) {
        this.character = character;
        this.type = type;
    }

    protected abstract void onClick();

    public void createAnim() {
        mInterpolator = new AccelerateDecelerateInterpolator();
        mAnimScaleUp = new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            // The key's action fires only after the full down-and-up sequence, and only if the key
            // is still selected at that moment. A cancelled animation counts as finished, so the
            // flag is cleared either way.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isSelected) {
                    onClick();
                }
                isStartAnim = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (isSelected) {
                    onClick();
                }
                isStartAnim = false;
            }
        };

        mAnimScaleDown = new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            // However the shrink ends, it chains into the grow-back, so the flag set in
            // startAnimDown is cleared only by the scale-up listener or onDestroyRender.
            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimUp();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                startAnimUp();
            }
        };
    }

    public void startSelected() {
        startAnimDown();
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * The view is refreshed only once it has been created; before that only the flag changes.
     */
    public void setIsSelected(DBFragmentActivity activity, boolean isTouched) {
        isSelected = isTouched;

        if (mRootView != null)
            onInvalidateView(activity);
    }

    public void onDestroyRender() {
        mRootLayout = null;
        mRootView = null;
        mInterpolator = null;
        mAnimScaleDown = null;
        mAnimScaleUp = null;
        // Clearing the flag here means a press interrupted by teardown does not block presses on a
        // view created later.
        isStartAnim = false;
        mParentView = null;
    }

    public abstract View onCreateView(DBFragmentActivity activity, IVirtualKeyboardListener keyboardListener);

    public abstract void onInvalidateView(DBFragmentActivity activity);

    public void setCharacter(String character) {
        this.character = character;
    }

    public abstract String getData();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public abstract void onSwitchKeyword(DBFragmentActivity activity, String number);

    public void enableCapsLock(DBFragmentActivity activity, boolean isEnable) {
        // The flag is stored before the subclass hook runs, so the hook can read isCapslock.
        isCapslock = isEnable;
        onActionCapsLock(activity, isEnable);
    }

    public abstract void onActionCapsLock(DBFragmentActivity activity, boolean isEnable);

    public boolean isCapsLock() {
        return isCapslock;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;

        // Hidden keys use GONE, so they take no layout space.
        if (mRootView != null)
            mRootView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public DBKeyboardView getParentView() {
        return mParentView;
    }

    public void setParentView(DBKeyboardView mParentView) {
        this.mParentView = mParentView;
    }

    public View getRootView() {
        return mRootView;
    }

    public String getCharacter() {
        return character;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }
}
