/*
 * A key drawn as an image rather than text, whose look and layout are picked by its type code.
 * Type 1 uses a space-bar layout whose inner button takes the taps, the highlight and the press
 * animation. Every other type uses an icon layout whose root takes them, with types 2 to 5 each
 * mapped to their own icon. A tap focuses the key in the parent view and starts the base press
 * animation; onClick then reports the key's id, type and character. Only type 2 reacts to caps
 * lock, by swapping its icon.
 */
package com.syvitro.playxone.object;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.theme.listener.IVirtualKeyboardListener;

public class KeyboardImageObject extends KeyboardAbstractObject implements ISyrevioConstants {
    private ImageView mImgKeyboard;
    private ImageView mBtnSpace;

    public KeyboardImageObject(int type) {
        super(type);
    }

    /**
     * Image keys ignore page switches.
     */
    @Override
    public void onSwitchKeyword(DBFragmentActivity activity, String number) {

    }

    @Override
    public void onInvalidateView(DBFragmentActivity activity) {
        if (mRootView != null) {
            // Type 1 swaps between active and normal drawables on the button; other types
            // highlight the root the same way character keys do.
            if (type == 1) {
                if (mBtnSpace != null) {
                    if (isSelected) {
                        mBtnSpace.setBackgroundResource(R.drawable.space_active);
                    } else {
                        mBtnSpace.setBackgroundResource(R.drawable.space_normal);
                    }
                }
            } else {
                if (isSelected) {
                    mRootLayout.setBackgroundResource(R.drawable.keyboard_focus);
                } else {
                    mRootLayout.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

    @Override
    public View onCreateView(DBFragmentActivity activity, IVirtualKeyboardListener keyboardListener) {
        mKeyboardListener = keyboardListener;

        createAnim();

        // For type 1 the click listener sits on the inner button, not the root.
        if (type == 1) {
            mRootView = LayoutInflater.from(activity).inflate(R.layout.item_keyboard_space, null);
            mRootLayout = mRootView.findViewById(R.id.layout_root);

            mBtnSpace = (ImageView) mRootView.findViewById(R.id.btn_space);
            mBtnSpace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mParentView.setFocusKeywordObject(getId());

                    startSelected();
                }
            });
        } else {
            mRootView = LayoutInflater.from(activity).inflate(R.layout.item_keyboard_img, null);

            mRootLayout = mRootView.findViewById(R.id.layout_root);

            mImgKeyboard = (ImageView) mRootView.findViewById(R.id.img_keyboard);

            // Types outside 2 to 5 keep whatever image the layout itself defines.
            if (type == 2) {
                mImgKeyboard.setImageResource(R.drawable.ic_capslock);
            } else if (type == 4) {
                mImgKeyboard.setImageResource(R.drawable.ic_keyboard_pre);
            } else if (type == 5) {
                mImgKeyboard.setImageResource(R.drawable.ic_keyboard_next);
            } else if (type == 3) {
                mImgKeyboard.setImageResource(R.drawable.ic_keyboard_delete);
            }

            mRootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mParentView.setFocusKeywordObject(getId());

                    startSelected();
                }
            });
        }

        return mRootView;
    }

    @Override
    public void onDestroyRender() {
        super.onDestroyRender();

        mImgKeyboard = null;
        mBtnSpace = null;
    }

    @Override
    public void onActionCapsLock(DBFragmentActivity activity, boolean isEnable) {
        // mImgKeyboard exists only after onCreateView and only for non-space types, so both the
        // view check and the type check guard its use.
        if (mRootView != null && type == 2)
            mImgKeyboard.setImageResource(isEnable ? R.drawable.ic_capslock_active : R.drawable.ic_capslock);
    }

    @Override
    protected void onClick() {
        if (mKeyboardListener != null) {
            // Reports the character field, which the type-only constructor leaves null unless
            // setCharacter is called.
            mKeyboardListener.onPressKey(getId(), type, character);
        }
    }

    @Override
    protected void onStartAnimDown() {
        // Animates the same view that takes the taps, so a space key scales only its button.
        View view = type == 1 ? mBtnSpace : mRootLayout;
        ViewPropertyAnimator animator = view.animate().scaleX(SCALE_DOWN).scaleY(SCALE_DOWN).setDuration(ANIM_DURATION).setInterpolator(mInterpolator);
        animator.setListener(mAnimScaleDown);
        animator.start();
    }

    @Override
    protected void onStartAnimUp() {
        View view = type == 1 ? mBtnSpace : mRootLayout;
        ViewPropertyAnimator animator = view.animate().scaleX(SCALE_UP).scaleY(SCALE_UP).setDuration(ANIM_DURATION).setInterpolator(mInterpolator);
        animator.setListener(mAnimScaleUp);
        animator.start();
    }

    @Override
    public String getData() {
        // Image keys carry no text data, so null is returned.
        return null;
    }
}
