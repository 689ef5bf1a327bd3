/*
 * Groups keyboard objects into one horizontal row, lays them out left to right and moves focus
 * along it. Items are appended with addKaraKeyboard. setPosition then places each one from the row
 * origin, using the widths of the items before it plus a fixed gap. onDraw paints each item in a
 * focus style chosen from both the row's and the item's focus flags. currentFocusIndex is the
 * shared cursor: onKey moves it and flips the items' focus flags, and getFocusKeyboardObject reads
 * it. onDestroy releases every item and sets the list to null, so it must be the last call on the
 * row.
 */
package com.syvitro.playxone.object;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class KaraRowKeyboardObject {
    private static final String TAG = KaraRowKeyboardObject.class.getSimpleName();
    private ArrayList<KaraKeyboardObject> listKaraKeyboardObjects = new ArrayList<KaraKeyboardObject>();
    private int id;
    /**
     * Index of the focused item in the list. It starts at 0, so the first item is the focus target
     * before any key moves it.
     */
    private int currentFocusIndex;
    private boolean isFocus;
    private boolean isVisible = true;

    /**
     * khoảng cách giữa các object với nhau
     */
    private int mHorizontalMargin;

    public KaraRowKeyboardObject(int id) {
        this.id = id;
    }

    public KaraRowKeyboardObject(int id, int horizontalMargin) {
        this.id = id;
        this.mHorizontalMargin = horizontalMargin;
    }

    /**
     * Null items are ignored, and nothing is added once onDestroy has set the list to null.
     */
    public void addKaraKeyboard(KaraKeyboardObject karaKeyboardObject) {
        if (karaKeyboardObject != null && listKaraKeyboardObjects != null) {
            listKaraKeyboardObjects.add(karaKeyboardObject);
        }
    }

    public void onDestroy() {
        if (listKaraKeyboardObjects != null) {
            for (KaraKeyboardObject mKaraKeyboardObject :
                    listKaraKeyboardObjects) {
                mKaraKeyboardObject.onDestroy();
            }
            listKaraKeyboardObjects.clear();
            listKaraKeyboardObjects = null;
        }
    }

    public int getId() {
        return id;
    }


    public int getNumberKeyboard() {
        return listKaraKeyboardObjects.size();
    }

    /**
     * tổng chiều dài của dòng đó
     */
    public int getRowWidth() {
        // Only item widths are summed; the margins that setPosition puts between items are not
        // counted. An empty row yields -1 rather than 0.
        int rowWidth = -1;
        if (listKaraKeyboardObjects.size() > 0) {
            rowWidth = 0;
            int length = listKaraKeyboardObjects.size();
            for (int i = 0; i < length; i++) {
                KaraKeyboardObject karaKeyboardObject = listKaraKeyboardObjects.get(i);
                rowWidth = rowWidth + karaKeyboardObject.getWidth();
            }
        }
        return rowWidth;
    }

    /**
     * chiều cao của dòng
     */
    public int getRowHeight() {
        // The first item's height is taken as the whole row's height, so items are treated as
        // sharing one height. An empty row yields -1.
        int rowHeight = -1;
        if (listKaraKeyboardObjects.size() > 0) {
            rowHeight = listKaraKeyboardObjects.get(0).getHeight();
        }
        return rowHeight;
    }

    /**
     * set vi tri cho tung object chung
     */
    public void setPosition(float x, float y) {
        if (listKaraKeyboardObjects.size() > 0) {
            int length = listKaraKeyboardObjects.size();
            for (int i = 0; i < length; i++) {
                KaraKeyboardObject mKaraKeyboardObject = listKaraKeyboardObjects.get(i);
                // Width of all items to the left of item i, recomputed from scratch for each i.
                int rowWidth = 0;
                for (int j = 0; j < i; j++) {
                    KaraKeyboardObject jKaraKeyboardObject = listKaraKeyboardObjects.get(j);
                    rowWidth = rowWidth + jKaraKeyboardObject.getWidth();
                }
                // tinh vi tri theo chieu ngang
                mKaraKeyboardObject.setX(x + rowWidth + (mHorizontalMargin * i));
                mKaraKeyboardObject.setY(y);
            }
        }
    }

    public KaraKeyboardObject getFocusKeyboardObject() {
        // Returns null for an empty row or a negative index.
        if (listKaraKeyboardObjects.size() > 0 && currentFocusIndex >= 0) {
            return listKaraKeyboardObjects.get(currentFocusIndex);
        }
        return null;
    }

    public boolean onKey(int keycode) {
        boolean isProcessed = false;
        int length = listKaraKeyboardObjects.size();
        if (length > 0) {
            boolean isValid = false;
            int newFocusIndex = -1;

            // Keycode 17 steps focus forward and stays on the last item at the end, still
            // reporting the key as processed. For example, with 3 items and focus at 2, focus
            // stays at 2 and true is returned.
            if (keycode == 17) {
                isValid = true;

                if (currentFocusIndex + 1 < length) {
                    newFocusIndex = currentFocusIndex + 1;
                } else {
                    newFocusIndex = length - 1;
                }
            } else if (keycode == 16) {
                // Keycode 16 steps focus backward. At index 0 focus stays on the first item and
                // the key is reported as not processed.
                isValid = true;
                if (currentFocusIndex - 1 >= 0) {
                    newFocusIndex = currentFocusIndex - 1;
                } else {
                    isValid = false;
                    newFocusIndex = 0;
                }
            }

            // Any other keycode leaves newFocusIndex at -1, so focus is unchanged and false is
            // returned. Otherwise the old item loses its focus flag before the new one gains it.
            if (newFocusIndex >= 0) {
                isProcessed = isValid;
                if (currentFocusIndex != -1) {
                    listKaraKeyboardObjects.get(currentFocusIndex).setIsFocus(false);
                }

                currentFocusIndex = newFocusIndex;
                KaraKeyboardObject karaKeyboardObject = listKaraKeyboardObjects.get(currentFocusIndex);
                karaKeyboardObject.setIsFocus(true);
            }
        }
        return isProcessed;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ArrayList<KaraKeyboardObject> getListKaraKeyboardObjects() {
        return listKaraKeyboardObjects;
    }

    public void setListKaraKeyboardObjects(ArrayList<KaraKeyboardObject> listKaraKeyboardObjects) {
        // The list is replaced wholesale and currentFocusIndex is not reset, so the index has to
        // stay within the new list's size.
        this.listKaraKeyboardObjects = listKaraKeyboardObjects;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public int getHorizontalMargin() {
        return mHorizontalMargin;
    }

    public void setHorizontalMargin(int mHorizontalMargin) {
        this.mHorizontalMargin = mHorizontalMargin;
    }

    public void setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public void onDraw(Canvas canvas, Paint mProgramFocusPaintDefault, Paint mProgramFocusPaint, boolean hasShadow, float radius) {
        if (listKaraKeyboardObjects.size() > 0) {
            int length = listKaraKeyboardObjects.size();
            for (int i = 0; i < length; i++) {
                KaraKeyboardObject mKaraKeyboardObject = listKaraKeyboardObjects.get(i);
                boolean isFocus = false;

                // An item is drawn focused only while both it and this row are focused. The
                // focused item gets the first paint, a 1.2 scale and the caller's shadow flag.
                // Every other item gets the second paint, scale 1.0 and no shadow.
                if (mKaraKeyboardObject.isFocus() && this.isFocus) {
                    isFocus = true;
                }
                mKaraKeyboardObject.onDraw(canvas, isFocus ? mProgramFocusPaintDefault : mProgramFocusPaint, isFocus ? 1.2f : 1.0f, isFocus ? hasShadow : false, radius);
            }
        }
    }

    public boolean isFocus() {
        return isFocus;
    }

    public void setIsFocus(boolean isFocus) {
        this.isFocus = isFocus;
    }
}
