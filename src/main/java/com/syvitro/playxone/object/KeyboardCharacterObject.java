/*
 * A key that shows and types one text character. onCreateView inflates the key's layout and shows
 * the character. A tap goes first to the parent keyboard view as a focus change, then into the
 * base press animation. When the animation ends, onClick reports the currently shown text to the
 * listener. Caps lock and page switches rewrite that shown text, so while the view exists the text
 * view, not the character field, is what gets typed.
 */
package com.syvitro.playxone.object;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;

import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.R;
import com.syvitro.theme.listener.IVirtualKeyboardListener;
import com.syvitro.theme.utils.StringUtils;

import java.util.Locale;

public class KeyboardCharacterObject extends KeyboardAbstractObject {
    private TextView mTvCharacter;

    public KeyboardCharacterObject(String character) {
        // Type 6 is the type code this key passes to the listener with each press.
        super(6, character);
    }

    @Override
    public void onInvalidateView(DBFragmentActivity activity) {
        // The focus drawable marks the selected key; otherwise the background is cleared.
        if (mRootLayout != null) {
            if (isSelected) {
                mRootLayout.setBackgroundResource(R.drawable.keyboard_focus);
            } else {
                mRootLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public View onCreateView(DBFragmentActivity activity, IVirtualKeyboardListener keyboardListener) {
        mKeyboardListener = keyboardListener;

        createAnim();

        mRootView = LayoutInflater.from(activity).inflate(R.layout.item_keyboard_character, null);
        mRootLayout = mRootView.findViewById(R.id.layout_root);

        mTvCharacter = (TextView) mRootView.findViewById(R.id.tv_character);
        mTvCharacter.setTypeface(activity.mTypefaceLight);
        mTvCharacter.setText(character);

        mRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The press is not reported here; onClick reports it once the press animation has
                // ended.
                mParentView.setFocusKeywordObject(getId());

                startSelected();
            }
        });

        return mRootView;
    }

    @Override
    public void onDestroyRender() {
        super.onDestroyRender();

        if (mRootLayout != null)
            mRootLayout.clearAnimation();
        mTvCharacter = null;
    }

    @Override
    public void onSwitchKeyword(DBFragmentActivity activity, String number) {
        // Empty text is ignored and the key keeps its label. With caps lock on, the new text is
        // upper-cased in the default locale.
        if (mTvCharacter != null && !StringUtils.isEmptyString(number)) {
            mTvCharacter.setText(isCapslock ? number.toUpperCase(Locale.getDefault()) : number);
        }
    }

    @Override
    public void onActionCapsLock(DBFragmentActivity activity, boolean isEnable) {
        if (mTvCharacter != null) {
            // Re-cases the text now shown rather than the original character, so a label set by
            // onSwitchKeyword keeps its new value. The stored isCapslock is used, which
            // enableCapsLock sets to isEnable just before.
            String key = mTvCharacter.getText().toString();
            if (!StringUtils.isEmptyString(key)) {
                mTvCharacter.setText(isCapslock ? key.toUpperCase(Locale.getDefault()) : key.toLowerCase(Locale.getDefault()));
            }
        }
    }

    @Override
    public String getData() {
        // Before the view exists, or after onDestroyRender, the constructor's character is
        // returned without any caps-lock casing.
        if (mTvCharacter != null)
            return mTvCharacter.getText().toString();

        return character;
    }

    @Override
    protected void onClick() {
        if (mKeyboardListener != null) {
            // Nothing is reported once the text view has been released.
            if (mTvCharacter != null)
                mKeyboardListener.onPressKey(getId(), type, mTvCharacter.getText().toString());
        }
    }

    @Override
    protected void onStartAnimDown() {
        ViewPropertyAnimator animator = mRootLayout.animate().scaleX(SCALE_DOWN).scaleY(SCALE_DOWN).setDuration(ANIM_DURATION).setInterpolator(mInterpolator);
        animator.setListener(mAnimScaleDown);
        animator.start();
    }

    @Override
    protected void onStartAnimUp() {
        ViewPropertyAnimator animator = mRootLayout.animate().scaleX(SCALE_UP).scaleY(SCALE_UP).setDuration(ANIM_DURATION).setInterpolator(mInterpolator);
        animator.setListener(mAnimScaleUp);
        animator.start();
    }
}
