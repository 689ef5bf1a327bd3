/*
 * Turns presses on an on-screen DBKaraKeyboardView into edits of this field's text. setKeyboard
 * registers the field as the keyboard's listener, and the keyboard then calls onPressKey with a
 * key type. That type selects an insert, delete, clear, layout switch or cursor move on the
 * Editable cached in init. Hardware key-downs go the other way: they become direction codes or a
 * click for the keyboard, so a D-pad can move through its keys. setFocus keeps the cursor,
 * selected state and activity focus in step after each edit.
 */
package com.syvitro.theme.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.theme.listener.IVirtualKeyboardListener;

public class SyrevioKaraEditText extends EditText implements ISyrevioConstants, IVirtualKeyboardListener {
    /**
     * TAG is taken from SyrevioKeyboardEditText, so log lines from this class carry that other
     * class's name.
     */
    public static final String TAG = SyrevioKeyboardEditText.class.getSimpleName();
    private Editable mEditableObject;
    private Context mContext;
    private DBKaraKeyboardView mDBKeyboard;
    private OnKeyDownListener onKeyDownListener;
    private boolean isFocus;


    public SyrevioKaraEditText(Context context) {
        super(context);
        init(context);
    }

    public SyrevioKaraEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SyrevioKaraEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;

        mEditableObject = getText();
    }

    /**
     * Until this is called, onKeyDown skips its own handling and passes every key to EditText.
     */
    public void setKeyboard(DBKaraKeyboardView mDBKeyboard) {
        this.mDBKeyboard = mDBKeyboard;
        this.mDBKeyboard.setKeyboardListener(this);
    }

    @Override
    public void onPressKey(int keyObjectId, int keyType, String text) {
        // 6: character, 7: switch layout, 1: space, 3: delete, 8: clear, 5: cursor right, 4: cursor left
        if (keyType == 6) {
            // Text goes in at the cursor; e.g. with the cursor between "ab" and "c", the text "x"
            // makes the field "abxc".
            int index = getSelectionStart();
            mEditableObject.insert(index, text);
            setFocus(true);
        } else if (keyType == 7) {
            mDBKeyboard.onSwitchKey();
        } else if (keyType == 1) {

            int index = getSelectionStart();
            mEditableObject.insert(index, " ");
            setFocus(true);
        } else if (keyType == 3) {
            int index = getSelectionStart();
            // Needs a character before the cursor; e.g. cursor 3 removes the character at index 2,
            // and cursor 0 does nothing.
            if (mEditableObject.length() > 0 && index >= 1) {
                mEditableObject.delete(index - 1, index);
                setFocus(true);
            }

        } else if (keyType == 8) {
            // Clear empties all text but, unlike the other edit keys, leaves the focus state
            // untouched.
            if (mEditableObject.length() > 0) {
                mEditableObject.clear();
            }

        } else if (keyType == 5) {
            int index = getSelectionStart();
            int maxLength = mEditableObject.length();
            // Moves only while the cursor is before the end; e.g. with length 5, cursor 2 goes to
            // 3 and cursor 5 stays, though focus is set either way.
            if (maxLength > 0 && index < maxLength) {
                int next = index + 1;
                if (next > maxLength) {
                    next = maxLength - 1;
                }
                Selection.setSelection(mEditableObject, next);
            }
            setFocus(true);

        } else if (keyType == 4) {
            int index = getSelectionStart();
            // A cursor at 0 stays put; otherwise it steps back one place.
            if (mEditableObject.length() > 0 && index > 0) {
                index = index - 1;
                if (index < 0) {
                    index = 0;
                }
                Selection.setSelection(mEditableObject, index);
            }
            setFocus(true);

        }
    }

    public void resetText() {
        if (mEditableObject != null) {
            mEditableObject.clear();
            Selection.setSelection(mEditableObject, 0);
        }
    }

    // Move the cursor to the first character
    public void scrollToZero() {
        Selection.setSelection(mEditableObject, 0);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only key-downs after setKeyboard are handled here, and the listener sees each of them
        // first, including keys that then fall through to EditText.
        if (event.getAction() == KeyEvent.ACTION_DOWN && mDBKeyboard != null) {
            if (onKeyDownListener != null) {
                onKeyDownListener.onKeyDown(keyCode, event);
            }
            // 8: up, 9: down, 16: left, 17: right
            if (DBKeyboardView.isUpKey(keyCode)) {
                // The keyboard's result is returned as is, so an unconsumed direction is reported
                // unhandled instead of going to super.onKeyDown.
                return mDBKeyboard.onKeyDirection(8);
            } else if (DBKeyboardView.isDownKey(keyCode)) {
                return mDBKeyboard.onKeyDirection(9);
            } else if (DBKeyboardView.isLeftKey(keyCode)) {
                return mDBKeyboard.onKeyDirection(16);
            } else if (DBKeyboardView.isRightKey(keyCode)) {
                return mDBKeyboard.onKeyDirection(17);
            } else if (DBKeyboardView.isEnterKey(keyCode)) {
                mDBKeyboard.onClick();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key-up is reported unhandled, and EditText's own key-up handling never runs.
        return false;
    }

    public void setOnKeyDownListener(OnKeyDownListener onKeyDownListener) {
        this.onKeyDownListener = onKeyDownListener;
    }

    public void setFocus(boolean isFocus) {
        setCursorVisible(isFocus);
        setSelected(isFocus);
        DBFragmentActivity.focusView(this, isFocus);
    }

    public interface OnKeyDownListener {
        void onKeyDown(int keyCode, KeyEvent event);
    }
}
