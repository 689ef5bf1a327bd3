/*
 * Wraps a grid keyboard model, KeyboardObject, in a vertical LinearLayout and moves a focus cursor
 * over it by key code. setKeyboardObject caches the row and column counts and resolves the key at
 * the cursor. onRenderKeyBoard then adds one horizontal layout per row and lets each row object
 * fill it. checkDirection moves currentRow and currentColumn, and invalidateFocus pushes the
 * result into the row objects. Leaving through a horizontal edge clears focus so the caller can
 * move elsewhere.
 */
package com.syvitro.theme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.object.KeyboardAbstractObject;
import com.syvitro.playxone.object.KeyboardObject;
import com.syvitro.playxone.object.KeyboardRowObject;
import com.syvitro.theme.listener.IVirtualKeyboardListener;

public class DBKeyboardView extends LinearLayout implements ISyrevioConstants {
    public static final String TAG = DBKeyboardView.class.getSimpleName();
    /**
     * Results of checkDirection; it returns 0 when the key was not handled.
     */
    public static final int MOVE_NEXT_VIEW_IN_KEYBOARD = 1;
    public static final int MOVE_UP_OR_DOWN_OTHER_VIEW = 2;
    public static final int MOVE_LEFT_OR_RIGHT_OTHER_VIEW = 3;
    private DBFragmentActivity mContext;
    private KeyboardObject mKeyboardObject;
    private KeyboardRowObject mCurrentRowObject;
    private KeyboardAbstractObject mCurrentKeyword;

    /**
     * Focus cursor; currentColumn counts grid columns, numberColumn per row, so a wide key can
     * span several of them.
     */
    private int currentRow;
    private int currentColumn;
    private int numberColumn;
    private int numberRow;

    private boolean isCapsLock;
    private boolean isFocus;

    public DBKeyboardView(Context context) {
        super(context);
        mContext = (DBFragmentActivity) context;
        init();
    }

    public DBKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = (DBFragmentActivity) context;
        init();
    }

    public DBKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = (DBFragmentActivity) context;
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public KeyboardObject getKeyboardObject() {
        return mKeyboardObject;
    }

    public boolean isCapsLock() {
        return isCapsLock;
    }

    /**
     * Ignored unless the view is focused and a non-empty model is set, in which case the flag
     * keeps its old value.
     */
    public void setIsCapsLock(boolean isCapsLock) {
        if (isFocus && numberColumn > 0 && numberRow > 0) {
            this.isCapsLock = isCapsLock;
            for (int i = 0; i < numberRow; i++) {
                mKeyboardObject.getRowWithIndex(i).setCapsLock(mContext, isCapsLock);
            }
        }
    }

    /**
     * Same guard as setIsCapsLock; every row switches its page.
     */
    public void setSwitchKey() {
        if (isFocus && numberColumn > 0 && numberRow > 0) {
            isCapsLock = this.isCapsLock;
            for (int i = 0; i < numberRow; i++) {
                mKeyboardObject.getRowWithIndex(i).onSwitchPage(mContext);
            }
        }
    }

    /**
     * currentRow and currentColumn are kept, starting at 0 and 0, so the key resolved here is the
     * one under the existing cursor; a null model leaves the counts unchanged.
     */
    public void setKeyboardObject(KeyboardObject mKeyboardObject) {
        this.mKeyboardObject = mKeyboardObject;
        if (mKeyboardObject != null) {
            this.numberRow = mKeyboardObject.getNumberRow();
            this.numberColumn = mKeyboardObject.getNumberCol();
            if (numberRow > 0) {
                mCurrentRowObject = mKeyboardObject.getRowWithIndex(currentRow);
                mCurrentKeyword = mCurrentRowObject.getKeywordObject(mContext, currentColumn, numberColumn);
            }
        }
    }

    public void onRenderKeyBoard(IVirtualKeyboardListener keyboardListener) {
        if (mKeyboardObject != null) {
            int numberRow = mKeyboardObject.getNumberRow();
            if (numberRow > 0) {
                int numberColumnNoRange = mKeyboardObject.getRowWithIndex(0).getNumberKeywordOnRow(0);
                // Row height is the view width divided by row 0's key count: width 1000 with 10
                // keys gives 100 px rows. Before layout getWidth() is 0, and a count of 0 throws
                // ArithmeticException.
                int heightRow = getWidth() / numberColumnNoRange;
                for (int i = 0; i < numberRow; i++) {
                    LinearLayout rowLayout = new LinearLayout(mContext);
                    rowLayout.setOrientation(HORIZONTAL);
                    rowLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    rowLayout.setWeightSum(mKeyboardObject.getRowWithIndex(0).getNumberKeywordOnRow(0));
                    LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, heightRow);
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    // Each call appends new row layouts; none added earlier are removed here.
                    addView(rowLayout, lp);
                    mKeyboardObject.getRowWithIndex(i).onRender(mContext, rowLayout, keyboardListener, this);
                }
            }
        }
    }

    /**
     * Only the row objects release their rendering; the child layouts stay attached.
     */
    public void onDestroy() {
        if (mKeyboardObject != null) {
            int numberRow = mKeyboardObject.getNumberRow();
            if (numberRow > 0) {
                for (int i = 0; i < numberRow; i++) {
                    KeyboardRowObject rowObject = mKeyboardObject.getRowWithIndex(i);
                    if (rowObject != null) {
                        rowObject.onDestroyRender();
                    }
                }
            }
        }
    }

    /**
     * Key 17 raises the column by one, or by getRange over a type-1 key, so column 2 with range 3
     * becomes 5. Passing either horizontal edge clamps, clears focus and returns
     * MOVE_LEFT_OR_RIGHT_OTHER_VIEW. Keys 9 and 8 change row and clamp at the ends, still
     * returning MOVE_NEXT_VIEW_IN_KEYBOARD.
     */
    public int checkDirection(int key) {
        if (isFocus && numberColumn > 0 && numberRow > 0) {
            if (key == 17) {
                if (mCurrentKeyword != null && mCurrentKeyword.getType() == 1)
                    currentColumn += mCurrentKeyword.getRange();
                else
                    currentColumn++;

                if (currentColumn >= numberColumn) {
                    currentColumn = numberColumn - 1;
                    setIsFocus(false);
                    return MOVE_LEFT_OR_RIGHT_OTHER_VIEW;
                }
                invalidateFocus();
                return MOVE_NEXT_VIEW_IN_KEYBOARD;
            } else if (key == 16) {
                if (--currentColumn < 0) {
                    currentColumn = 0;
                    setIsFocus(false);
                    return MOVE_LEFT_OR_RIGHT_OTHER_VIEW;
                }
                invalidateFocus();
                return MOVE_NEXT_VIEW_IN_KEYBOARD;
            } else if (key == 9) {
                if (++currentRow >= numberRow) {
                    currentRow = numberRow - 1;
                }
                invalidateFocus();
                return MOVE_NEXT_VIEW_IN_KEYBOARD;
            } else if (key == 8) {
                if (--currentRow < 0) {
                    currentRow = 0;
                }
                invalidateFocus();
                return MOVE_NEXT_VIEW_IN_KEYBOARD;
            }
        }
        return 0;
    }

    /**
     * Unfocuses the old row only when the row changed. A type-1 key's column is rebuilt as id -
     * currentRow * numberColumn, treating ids as row * numberColumn + column: id 23 on row 2 of a
     * 10-column grid gives column 3.
     */
    private void invalidateFocus() {
        KeyboardRowObject rowObject = mKeyboardObject.getRowWithIndex(currentRow);
        if (mCurrentRowObject != null && !mCurrentRowObject.equals(rowObject)) {
            mCurrentRowObject.unfocusAllKeyword(mContext);
        }
        mCurrentRowObject = rowObject;
        mCurrentKeyword = mCurrentRowObject.focusKeyword(mContext, currentColumn, numberColumn);
        if (mCurrentKeyword != null && mCurrentKeyword.getType() == 1) {
            currentColumn = mCurrentKeyword.getId() - currentRow * numberColumn;
        }
    }

    public boolean isFocus() {
        return isFocus;
    }

    public void onKeyEnter() {
        if (isFocus && mCurrentKeyword != null) {
            mCurrentKeyword.startSelected();
        }
    }

    /**
     * Scans every row without stopping, so if several rows match, the last one wins; isFocus
     * becomes true even when none matches.
     */
    public void setFocusKeywordObject(int id) {
        if (numberRow > 0) {
            isFocus = true;
            KeyboardRowObject rowObject;
            for (int i = 0; i < numberRow; i++) {
                rowObject = mKeyboardObject.getRowWithIndex(i);
                KeyboardAbstractObject result = rowObject.focusKeyword(mContext, id);
                if (result != null) {
                    currentRow = i;
                    mCurrentRowObject = mKeyboardObject.getRowWithIndex(currentRow);
                    currentColumn = id - currentRow * numberColumn;
                    mCurrentKeyword = result;
                }
            }
        }
    }

    public void setIsFocus(boolean isFocus) {
        this.isFocus = isFocus;
        // The range check also keeps mKeyboardObject untouched before a model is set, since
        // numberRow stays 0 until then.
        if (currentRow >= 0 && currentRow < numberRow) {
            mCurrentRowObject = mKeyboardObject.getRowWithIndex(currentRow);
            if (isFocus) {
                mCurrentKeyword = mCurrentRowObject.focusKeyword(mContext, currentColumn, numberColumn);
            } else {
                mCurrentRowObject.unfocusAllKeyword(mContext);
            }
        }
    }

    /**
     * Each static helper compares a key code with fixed KeyEvent constants and is true for any
     * listed code.
     */
    public static boolean isUpKey(int key) {
        return key == KeyEvent.KEYCODE_DPAD_UP;
    }

    public static boolean isDownKey(int key) {
        return key == KeyEvent.KEYCODE_DPAD_DOWN;
    }

    public static boolean isLeftKey(int key) {
        return key == KeyEvent.KEYCODE_DPAD_LEFT;
    }

    public static boolean isRightKey(int key) {
        return key == KeyEvent.KEYCODE_DPAD_RIGHT;
    }

    public static boolean isEnterKey(int key) {
        return key == KeyEvent.KEYCODE_DPAD_CENTER || key == KeyEvent.KEYCODE_ENTER;
    }

    public static boolean isPrevKey(int key) {
        return key == KeyEvent.KEYCODE_RIGHT_BRACKET || key == KeyEvent.KEYCODE_SHIFT_LEFT;
    }

    public static boolean isNextKey(int key) {
        return key == KeyEvent.KEYCODE_F8 || key == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || key == KeyEvent.KEYCODE_MEDIA_RECORD;
    }

    public static boolean isPlayKey(int key) {
        return key == KeyEvent.KEYCODE_F7 || key == KeyEvent.KEYCODE_LEFT_BRACKET || key == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
    }

    public static boolean isVocalKey(int key) {
        return key == KeyEvent.KEYCODE_MEDIA_CLOSE || key == KeyEvent.KEYCODE_F6;
    }

    public static boolean isToneIncrease(int key) {
        return key == KeyEvent.KEYCODE_EQUALS || key == KeyEvent.KEYCODE_PAGE_UP;
    }

    public static boolean isToneDecrease(int key) {
        return key == KeyEvent.KEYCODE_MINUS || key == KeyEvent.KEYCODE_PAGE_DOWN;
    }
}
