/*
 * Edit field that works with an on-screen DBKeyboardView owned by a parent DBFragment.
 * setDBKeyboard stores both, and drawKeyboard loads a layout into the keyboard and renders it once
 * the keyboard has a width. The keyboard then reports presses through onPressKey, which edits the
 * Editable cached in init. Hardware D-pad keys reach onKey, which offers each direction to the
 * keyboard first and hands it to the fragment when the keyboard does not take it. Enter tells the
 * other fields to drop focus and then passes enter to the keyboard. setFocus mirrors focus into
 * the activity and the keyboard.
 */
package com.syvitro.theme.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.object.KeyboardObject;
import com.syvitro.theme.abtractclass.fragment.DBFragment;
import com.syvitro.theme.listener.IVirtualKeyboardListener;
import com.syvitro.theme.task.IDBCallback;

public class SyrevioKeyboardEditText extends EditText implements View.OnKeyListener, IVirtualKeyboardListener, ISyrevioConstants {
    public static final String TAG = SyrevioKeyboardEditText.class.getSimpleName();
    private DBKeyboardView mDBKeyboard;
    private Context mContext;
    private DBFragment mParentFragment;
    private IResetOtherFocusListener resetOtherFocusListener;
    private Editable mEditableObject;


    public SyrevioKeyboardEditText(Context context) {
        super(context);
        init(context);
    }

    public SyrevioKeyboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SyrevioKeyboardEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        setOnKeyListener(this);
        mEditableObject = getText();
    }

    @Override
    public void onPressKey(int keyObjectId, int keyType, String text) {

        // The pressed key becomes the keyboard's focused key before the edit; this method expects
        // setDBKeyboard to have supplied a keyboard.
        mDBKeyboard.setFocusKeywordObject(keyObjectId);
        // 2: caps lock, 6: character, 7: switch layout, 1: space, 3: delete, 5: cursor right, 4: cursor left
        if (keyType == 2) {
            mDBKeyboard.setIsCapsLock(!mDBKeyboard.isCapsLock());
        } else if (keyType == 6) {
            // An active caps lock is switched off whenever a character key is typed.
            if (mDBKeyboard.isCapsLock()) {
                mDBKeyboard.setIsCapsLock(false);
            }
            int index = getSelectionStart();
            mEditableObject.insert(index, text);
            setFocus(true);
        } else if (keyType == 7) {
            mDBKeyboard.setSwitchKey();
        } else if (keyType == 1) {

            int index = getSelectionStart();
            mEditableObject.insert(index, " ");
            setFocus(true);
        } else if (keyType == 3) {
            int index = getSelectionStart();
            // Removes the character before the cursor; a cursor at 0 or empty text leaves the
            // field as it is.
            if (mEditableObject.length() > 0 && index >= 1) {
                mEditableObject.delete(index - 1, index);
                setFocus(true);
            }

        } else if (keyType == 5) {
            int index = getSelectionStart();
            int maxLength = mEditableObject.length();
            // E.g. with length 4, cursor 1 moves to 2 and cursor 4 stays; focus is set either way.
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
            // Steps back one place unless the cursor is already at 0.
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

    public void setDBKeyboard(DBFragment dbFragment, DBKeyboardView keyboardView) {
        // A null keyboard is ignored and the fragment is not stored either, so onKey keeps
        // declining keys.
        if (keyboardView != null) {
            this.mDBKeyboard = keyboardView;
            mParentFragment = dbFragment;
        }
    }

    public void drawKeyboard(final KeyboardObject keyboardObject, final IDBCallback mCallback) {
        // If either the layout object or the keyboard is missing, nothing happens and mCallback is
        // never called.
        if (keyboardObject != null && mDBKeyboard != null) {
            mDBKeyboard.setKeyboardObject(keyboardObject);
            ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Global layout fires repeatedly. Passes with zero width are skipped, and the
                    // listener removes itself on the first pass with a width, so rendering and the
                    // callback run once.
                    if(mDBKeyboard.getWidth()>0) {
                        mDBKeyboard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        mDBKeyboard.onRenderKeyBoard(SyrevioKeyboardEditText.this);

                        if (mCallback != null) {
                            mCallback.onAction();
                        }
                    }
                }
            };
            mDBKeyboard.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        }
    }

    public interface IResetOtherFocusListener {
        void resetOtherFocus();
    }


    public void setResetOtherFocusListener(IResetOtherFocusListener listener) {
        this.resetOtherFocusListener = listener;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Key-ups, and any key before both the fragment and the keyboard are set, return false so
        // EditText handles them.
        if (event.getAction() != KeyEvent.ACTION_DOWN || mParentFragment == null || mDBKeyboard == null)
            return false;

        // 8: up, 9: down, 16: left, 17: right
        if (DBKeyboardView.isUpKey(keyCode)) {
            // Direction keys are always consumed: the keyboard gets the first chance, and the
            // fragment moves focus only when the keyboard declines.
            if (!onKeyDirection(8)) {
                mParentFragment.onKeyDirection(8);
            }
            return true;
        } else if (DBKeyboardView.isDownKey(keyCode)) {
            if (!onKeyDirection(9)) {
                mParentFragment.onKeyDirection(9);
            }
            return true;
        } else if (DBKeyboardView.isLeftKey(keyCode)) {
            if (!onKeyDirection(16)) {
                mParentFragment.onKeyDirection(16);
            }
            return true;

        } else if (DBKeyboardView.isRightKey(keyCode)) {
            if (!onKeyDirection(17)) {
                mParentFragment.onKeyDirection(17);
            }
            return true;
        } else if (DBKeyboardView.isEnterKey(keyCode)) {
            // The other fields are told to drop focus before the keyboard acts on enter.
            if (resetOtherFocusListener != null) {
                resetOtherFocusListener.resetOtherFocus();
            }
            mDBKeyboard.onKeyEnter();
            return true;
        }
        return false;
    }

    // True when the keyboard itself consumed the direction key
    private boolean onKeyDirection(int direction) {
        if (mDBKeyboard != null) {
            int checkDirection = mDBKeyboard.checkDirection(direction);
            // Only results 1 and 2 count as consumed; any other value sends the direction on to
            // the fragment.
            if (checkDirection == 1 || checkDirection == 2) {
                return true;
            }
        }
        return false;
    }

    public void setFocus(boolean isFocus){
        setCursorVisible(isFocus);
        setSelected(isFocus);
        DBFragmentActivity.focusView(this,isFocus);
        if(mDBKeyboard!= null) {
            // The keyboard gets the same focus state, so it follows the field.
            mDBKeyboard.setIsFocus(isFocus);
        }
    }

    public void onDestroy(){
        if (mDBKeyboard != null){
            // Passes destruction on to the keyboard; nothing happens if none was set.
            mDBKeyboard.onDestroy();
        }
    }
}
