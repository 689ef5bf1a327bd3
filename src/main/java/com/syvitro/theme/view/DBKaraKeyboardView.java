/*
 * Draws a two-row on-screen keyboard straight onto a Canvas, and handles key navigation and clicks
 * on it. init builds the rows once. Row 0 holds five image keys followed by the digits. Row 1
 * holds the 26 letters and starts focused. The first onMeasure with a usable size calls
 * calculatePosition to centre the rows, and onDraw paints nothing until that has run. Direction
 * keys either move focus between rows through mCurrentRow or go to the focused row's onKey.
 * onClick plays a short zoom animation, and when it ends or is cancelled, onCompleteAnimClick acts
 * on the key captured at click time.
 */
package com.syvitro.theme.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.object.KaraKeyboardObject;
import com.syvitro.playxone.object.KaraRowKeyboardObject;
import com.syvitro.theme.listener.IVirtualKeyboardListener;

import java.util.ArrayList;

public class DBKaraKeyboardView extends View implements ISyrevioConstants {
    public static final String TAG = DBKaraKeyboardView.class.getSimpleName();

    private static final String[] CHARACTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private static final String[] NUMBERS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
    /**
     * Entry j fills mListRows index j + 1 in init, so each entry needs a row already added there;
     * init adds exactly one, matching the single entry.
     */
    private static final String[][] SECOND_ROWS = {CHARACTERS};
    /**
     * Type codes for the image keys of row 0, paired by index with RES_KEYBOARDS; init reads
     * RES_KEYBOARDS[j] for every j below FIRST_ROW.length, so both arrays must keep the same
     * length.
     */
    private static final int[] FIRST_ROW = {8, 3, 1, 4, 5};
    private static final int[] RES_KEYBOARDS = {R.drawable.clear_text, R.drawable.delete_kara, R.drawable.space_kara,
            R.drawable.left_kara, R.drawable.right_kara};

    private DBFragmentActivity mContext;

    private ArrayList<KaraRowKeyboardObject> mListRows = new ArrayList<>();

    /**
     * Image keys take the first width/height pair and character keys the second; all are pixel
     * sizes read from dimension resources in init.
     */
    private int mWidthKeyboardImg, mHeightKeyboardImg, mWidthKeyboardChar, mHeightKeyboardChar, mVerticalMargin, mHorizontalMargin;
    private int mDesireHeight;

    private Rect mRectNormal, mRectFocus;
    /**
     * Both paints share colour, typeface and text size; mPaintAlpha has alpha 76 of 255, about 30%
     * opacity, and is also the paint used to measure every character key's text.
     */
    private Paint mPaintFocus, mPaintAlpha;
    private int textColor = 0xFFFFFFFF;

    /**
     * Index in mListRows of the focused row; init leaves it at 1, the letter row, and
     * updateStatusRow makes only that row focused.
     */
    private int mCurrentRow = -1;
    private int mNumberRow;

    private boolean isFocus;
    private IVirtualKeyboardListener keyboardListener;

    /**
     * isCalculate limits calculatePosition to the first usable onMeasure; isAllowDraw stays false
     * until then, so onDraw never paints rows without positions.
     */
    private boolean isAllowDraw;
    private boolean isCalculate;

    private RectF mRectIndicator;

    /**
     * True from onClick until the animation ends or is cancelled; meanwhile the focused row is
     * drawn with mCurrentZoomClick as its zoom value.
     */
    private boolean isAllowZoomClick;
    private float mCurrentZoomClick = 1.0f;
    private KaraKeyboardObject mClickCharObject;
    private AnimatorSet mAnimatorSet = new AnimatorSet();

    {
        // Both end and cancel lead to onCompleteAnimClick, so the click is still delivered and the
        // zoom reset when the animation is cancelled.
        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onCompleteAnimClick();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                onCompleteAnimClick();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    public DBKaraKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The cast throws ClassCastException unless the context is a DBFragmentActivity, whose
        // typeface init uses.
        mContext = (DBFragmentActivity) context;
        init();
    }

    public DBKaraKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = (DBFragmentActivity) context;
        init();
    }

    public DBKaraKeyboardView(Context context) {
        super(context);
        mContext = (DBFragmentActivity) context;
        init();
    }

    private void init() {
        mDesireHeight = (int) mContext.getResources().getDimensionPixelOffset(R.dimen.keyboard_kara_height);

        mRectNormal = new Rect();
        mRectFocus = new Rect();
        mPaintFocus = new Paint();
        mPaintFocus.setColor(textColor);
        mPaintFocus.setDither(true);
        mPaintFocus.setAntiAlias(true);
        mPaintFocus.setTypeface(mContext.mTypefaceNormal);
        mPaintFocus.setTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.text_size_kara_char));
        mPaintFocus.setFilterBitmap(true);
        mPaintFocus.setTextAlign(Paint.Align.CENTER);

        mPaintAlpha = new Paint();
        mPaintAlpha.setColor(textColor);
        mPaintAlpha.setDither(true);
        mPaintAlpha.setFilterBitmap(true);
        mPaintAlpha.setAntiAlias(true);
        mPaintAlpha.setTypeface(mContext.mTypefaceNormal);
        mPaintAlpha.setTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.text_size_kara_char));
        mPaintAlpha.setAlpha(76);
        mPaintAlpha.setTextAlign(Paint.Align.CENTER);

        mWidthKeyboardImg = mContext.getResources().getDimensionPixelOffset(R.dimen.width_kara_keyboard);
        mHeightKeyboardImg = mContext.getResources().getDimensionPixelOffset(R.dimen.height_kara_keyboard);
        mWidthKeyboardChar = mContext.getResources().getDimensionPixelOffset(R.dimen.width_kara_char_keyboard);
        mHeightKeyboardChar = mContext.getResources().getDimensionPixelOffset(R.dimen.height_kara_char_keyboard);

        mVerticalMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.small_margin);
        mHorizontalMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.small_margin);

        // The id is size + 1, so on the empty list this row gets 1 and the letter row below gets
        // 2.
        KaraRowKeyboardObject rowKeyboardObject = new KaraRowKeyboardObject(mListRows.size() + 1);
        mListRows.add(rowKeyboardObject);
        // 5 image keys + 10 digits = 15 keys: indices 0 to 4 use FIRST_ROW and RES_KEYBOARDS, 5 to
        // 14 use NUMBERS.
        int DEFAULT_LENGTH_ROW = FIRST_ROW.length + NUMBERS.length;
        int DEFAULT_NUMBER_IMAGE = FIRST_ROW.length;
        for (int j = 0; j < DEFAULT_LENGTH_ROW; j++) {
            KaraKeyboardObject karaKeyboard;
            if (j < DEFAULT_NUMBER_IMAGE) {
                karaKeyboard = new KaraKeyboardObject(FIRST_ROW[j]);
                karaKeyboard.setIsFocus(j == 0);
                karaKeyboard.setWidth(mWidthKeyboardImg);
                karaKeyboard.setHeight(mHeightKeyboardImg);
                karaKeyboard.setBitmap(BitmapFactory.decodeResource(mContext.getResources(), RES_KEYBOARDS[j]));
            } else {
                // Subtracting the image-key count maps j = 5 to "1" and j = 14 to "0".
                String character = NUMBERS[j - DEFAULT_NUMBER_IMAGE];
                karaKeyboard = new KaraKeyboardObject(6, character);
                karaKeyboard.setWidth(mWidthKeyboardChar);
                karaKeyboard.setHeight(mHeightKeyboardChar);
                mPaintAlpha.getTextBounds(character, 0, character.length(), mRectNormal);
                karaKeyboard.setTextWidth(mRectNormal.width());
                mPaintAlpha.measureText(character);
                // Paint ascent is negative, so with ascent -28 and descent 7 the stored height is
                // -21; it depends only on the paint, so every key gets the same value.
                karaKeyboard.setTextHeight((int) (mPaintAlpha.descent() + mPaintAlpha.ascent()));
            }
            rowKeyboardObject.addKaraKeyboard(karaKeyboard);
        }
        KaraRowKeyboardObject rowKeyboardObject2 = new KaraRowKeyboardObject(mListRows.size() + 1);
        mListRows.add(rowKeyboardObject2);
        // Focus starts on the letter row, and mCurrentRow is set to match it.
        rowKeyboardObject2.setIsFocus(true);
        mCurrentRow = mListRows.size() - 1;
        DEFAULT_LENGTH_ROW = SECOND_ROWS.length;
        for (int j = 0; j < DEFAULT_LENGTH_ROW; j++) {
            KaraRowKeyboardObject keyboardRow = mListRows.get(j + 1);
            int length = SECOND_ROWS[j].length;
            for (int k = 0; k < length; k++) {
                String character = SECOND_ROWS[j][k];
                KaraKeyboardObject karaKeyboard = new KaraKeyboardObject(6, character);
                keyboardRow.addKaraKeyboard(karaKeyboard);
                karaKeyboard.setWidth(mWidthKeyboardChar);
                karaKeyboard.setHeight(mHeightKeyboardChar);
                karaKeyboard.setIsFocus(k == 0);
                mPaintAlpha.getTextBounds(character, 0, character.length(), mRectNormal);
                karaKeyboard.setTextWidth(mRectNormal.width());
                mPaintAlpha.measureText(character);
                karaKeyboard.setTextHeight((int) (mPaintAlpha.descent() + mPaintAlpha.ascent()));
            }
        }

        mRectIndicator = new RectF();

        mNumberRow = mListRows.size();
    }

    public void setKeyboardListener(IVirtualKeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    /**
     * Resets the zoom state first so the next redraw shows normal size; a type-7 key toggles the
     * lower rows, any other key goes to the listener with 0, its type and its character.
     */
    private void onCompleteAnimClick() {
        isAllowZoomClick = false;
        mCurrentZoomClick = 1f;
        if (mClickCharObject != null) {
            if (mClickCharObject.getType() == 7) {
                onSwitchKey();
            } else if (keyboardListener != null) {
                keyboardListener.onPressKey(0, mClickCharObject.getType(),
                        mClickCharObject.getCharacter());
            }
        }
    }

    /**
     * Spec sizes can be 0, for example under an unspecified spec, and the guard then waits for a
     * later pass; the first pass with both sizes positive fixes the layout, so later size changes
     * do not move the keys.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int desireWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desireHeight = MeasureSpec.getSize(heightMeasureSpec);
        desireHeight = Math.min(mDesireHeight, desireHeight);
        if (desireWidth > 0 && desireHeight > 0 && !isCalculate) {
            isCalculate = true;
            calculatePosition(desireWidth, desireHeight);
        }
    }

    /**
     * Example: width 1000, height 200, both rows 40 high, margin 8 gives startY = 100 - 88 / 2 =
     * 56, so row 0 sits at y 56 and row 1 at 104; a row 600 wide starts at x 200. Rows 0 and 1 are
     * both read, so at least two rows are required.
     */
    public void calculatePosition(int desireWidth, int desireHeight) {
        if (mNumberRow > 0) {
            int centerX = desireWidth / 2;
            int startY = desireHeight / 2;
            startY -= (mListRows.get(0).getRowHeight() + mListRows.get(1).getRowHeight() + mVerticalMargin) / 2;
            for (int i = 0; i < mNumberRow; i++) {
                KaraRowKeyboardObject keyboardRow = mListRows.get(i);
                float startX = centerX - keyboardRow.getRowWidth() / 2;
                if (i == 0) {
                    keyboardRow.setPosition(startX, startY);
                } else {
                    // Every row after row 0 gets the same Y, row 0's height plus a margin below
                    // startY; this only stacks correctly while there are exactly two rows.
                    keyboardRow.setPosition(startX, startY + mListRows.get(0).getRowHeight() + mVerticalMargin);
                }
            }
            isAllowDraw = true;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mNumberRow > 0 && isAllowDraw) {
            for (int i = 0; i < mNumberRow; i++) {
                KaraRowKeyboardObject keyboardRow = mListRows.get(i);
                if (keyboardRow.isVisible()) {
                    // The zoom flag reaches only the focused row, so only that row is drawn with
                    // the click zoom.
                    keyboardRow.onDraw(canvas, mPaintFocus, mPaintAlpha, isAllowZoomClick && keyboardRow.isFocus(),
                            mCurrentZoomClick);
                    if (keyboardRow.isFocus()) {
                        KaraKeyboardObject focusKeyboard = keyboardRow.getFocusKeyboardObject();
                        // Only type-6 keys, the character keys built in init, get the underline.
                        if (focusKeyboard != null && focusKeyboard.getType() == 6) {
                            // A key at x 100, y 50, 40 wide and 30 high gives an underline from x
                            // 102 to 138 and y 80 to 82.
                            mRectIndicator.left = focusKeyboard.getX() + 2;
                            mRectIndicator.right = focusKeyboard.getX() + focusKeyboard.getWidth() - 2;
                            mRectIndicator.top = focusKeyboard.getY() + focusKeyboard.getHeight();
                            mRectIndicator.bottom = mRectIndicator.top + 2;
                            canvas.drawRect(mRectIndicator, mPaintFocus);
                        }
                    }
                }
            }
        }
    }

    /**
     * Key 9 moves one row forward and 8 one row back; at either end the index is clamped, focus is
     * reapplied and false is returned, so the caller can move focus out of the keyboard. Other
     * keys go to the first visible focused row, and true means it handled them.
     */
    public boolean onKeyDirection(int key) {
        if (mNumberRow > 0) {
            if (key == 9) {
                if (++mCurrentRow >= mNumberRow) {
                    mCurrentRow = mNumberRow - 1;
                    updateStatusRow(true);
                    return false;
                }
                updateStatusRow(true);
                return true;
            } else if (key == 8) {
                if (--mCurrentRow < 0) {
                    mCurrentRow = 0;
                    updateStatusRow(true);
                    return false;
                }
                updateStatusRow(true);
                return true;
            } else {
                for (int i = 0; i < mNumberRow; i++) {
                    KaraRowKeyboardObject keyboardRow = mListRows.get(i);
                    if (keyboardRow.isVisible() && keyboardRow.isFocus()
                            && keyboardRow.onKey(key)) {
                        invalidate();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * ObjectAnimator finds this setter from the property name "CurrentZoomClick" given in onClick,
     * so renaming it cuts the animation off from the view.
     */
    public void setCurrentZoomClick(float currentZoomClick) {
        this.mCurrentZoomClick = currentZoomClick;
        invalidate();
    }

    /**
     * Clicks during a running animation are dropped. The key is captured before the animation
     * starts. The sequence runs 1.2 to 1.0, then 1.0 to 1.2, at 100 ms each.
     */
    public void onClick() {
        if (mAnimatorSet.isRunning()) {
            return;
        }
        mClickCharObject = getSelectedChar();
        if (mClickCharObject != null) {
            isAllowZoomClick = true;
            if (mAnimatorSet.getChildAnimations().isEmpty()) {
                mAnimatorSet.playSequentially(ObjectAnimator.ofFloat(this, "CurrentZoomClick", 1.2f, 1.0f)
                                .setDuration(100),
                        ObjectAnimator.ofFloat(this, "CurrentZoomClick", 1.0f, 1.2f)
                                .setDuration(100));
            }
            mAnimatorSet.start();
        }
    }

    /**
     * Returns null when no row is both visible and focused, and onClick then does nothing.
     */
    public KaraKeyboardObject getSelectedChar() {
        for (int i = 0; i < mNumberRow; i++) {
            KaraRowKeyboardObject keyboardRow = mListRows.get(i);
            //kiem tra xem row co dang visible hay ko
            if (keyboardRow.isVisible() && keyboardRow.isFocus()) {
                return keyboardRow.getFocusKeyboardObject();
            }
        }
        return null;
    }

    private void updateStatusRow(boolean invalidate) {
        for (int i = 0; i < mNumberRow; i++) {
            mListRows.get(i).setIsFocus(i == mCurrentRow);
        }
        if (invalidate)
            invalidate();
    }

    /**
     * Row 0 always stays shown; calling this twice restores the original visibility. A hidden row
     * is skipped by onDraw, onKeyDirection and getSelectedChar even while it holds focus.
     */
    public void onSwitchKey() {
        if (mNumberRow > 0) {
            for (int i = 1; i < mNumberRow; i++) {
                KaraRowKeyboardObject keyboardRow = mListRows.get(i);
                keyboardRow.setIsVisible(!keyboardRow.isVisible());
            }
            invalidate();
        }
    }

    /**
     * Sets mListRows to null while mNumberRow keeps its count, and the drawing and key methods all
     * read mListRows, so this must be the last call on the view.
     */
    public void onDestroy() {
        if (mListRows != null) {
            for (KaraRowKeyboardObject keyboard : mListRows) {
                keyboard.onDestroy();
            }
            mListRows.clear();
            mListRows = null;
        }
        mRectNormal = null;
        mRectFocus = null;
    }

    public boolean isFocus() {
        return isFocus;
    }

    public void setIsFocus(boolean isFocus) {
        this.isFocus = isFocus;
        invalidate();
    }
}
