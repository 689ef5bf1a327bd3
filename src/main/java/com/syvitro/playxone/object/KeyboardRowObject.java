/*
 * Represents one keyboard row that can hold several pages of keys. Only the pivot page is
 * rendered, focused, queried and caps-locked. Switching pages does not swap the pivot. Instead it
 * rewrites the characters on the first page's keys with those of the next page in turn, so the
 * views already rendered show the new characters.
 */
package com.syvitro.playxone.object;

import android.widget.LinearLayout;

import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.theme.listener.IVirtualKeyboardListener;
import com.syvitro.theme.view.DBKeyboardView;

import java.util.ArrayList;

public class KeyboardRowObject {
    private int id;
    private int currentPage;
    private ArrayList<KeyboardPageObject> listPageObjects;
    /**
     * The page that every delegating method uses. It stays null when the list is passed through
     * the two-argument constructor, until setListPageObjects or setPivotPage is called, and while
     * it is null those methods do nothing or return null or 0.
     */
    private KeyboardPageObject mPivotPage;

    public KeyboardRowObject(int id, ArrayList<KeyboardPageObject> listPageObjects) {
        this.id = id;
        this.listPageObjects = listPageObjects;
    }

    public KeyboardRowObject(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ArrayList<KeyboardPageObject> getListPageObjects() {
        return listPageObjects;
    }

    public void setListPageObjects(ArrayList<KeyboardPageObject> listPageObjects) {
        this.listPageObjects = listPageObjects;
        // An empty or null list leaves the previous pivot page in place.
        if (listPageObjects != null && listPageObjects.size() > 0) {
            mPivotPage = listPageObjects.get(0);
        }
    }

    public void setPivotPage(KeyboardPageObject pivotPage) {
        mPivotPage = pivotPage;
    }

    public void setCapsLock(DBFragmentActivity context, boolean isCapsLock) {
        if (mPivotPage != null) {
            mPivotPage.capsLock(context, isCapsLock);
        }
    }

    /**
     * Requires at least two pages. currentPage cycles through the pages, so with 3 pages it goes
     * 0, 1, 2, then back to 0. Index i of the target page is copied onto index i of page 0, and
     * keys on page 0 beyond the target page's size keep their characters.
     */
    public void onSwitchPage(DBFragmentActivity context) {
        if (listPageObjects != null && listPageObjects.size() > 1) {
            int tranPage = currentPage + 1;
            if (tranPage >= listPageObjects.size()) {
                tranPage = 0;
            }

            ArrayList<KeyboardAbstractObject> currentPageObjects = listPageObjects.get(0).getListKeywordObjects();
            ArrayList<KeyboardAbstractObject> tranPageObjects = listPageObjects.get(tranPage).getListKeywordObjects();

            if (currentPageObjects != null && currentPageObjects.size() > 0
                    && tranPageObjects != null && tranPageObjects.size() > 0) {
                int currentPageObjectSize = currentPageObjects.size();
                for (int i = 0; i < currentPageObjectSize; i++) {
                    if (i < tranPageObjects.size()) {
                        currentPageObjects.get(i).onSwitchKeyword(context, tranPageObjects.get(i).getCharacter());
                    }
                }
            }

            currentPage = tranPage;
        }
    }

    /**
     * Returns the key count of the pivot page, or 0 when there is no pivot page or it has no list.
     */
    public int getNumberKeywordOnRow(int numberRow) {
        if (mPivotPage != null) {
            ArrayList<KeyboardAbstractObject> currentPageObjects = mPivotPage.getListKeywordObjects();
            if (currentPageObjects != null) {
                return currentPageObjects.size();
            }
        }

        return 0;
    }

    public KeyboardAbstractObject focusKeyword(DBFragmentActivity context, int numberRow, int numberColumn) {
        // Converts a position into a character id. With id 2, numberColumn 10 and numberRow 3, the
        // id is (2 - 1) * 10 + 3 = 13.
        return focusKeyword(context, (id - 1) * numberColumn + numberRow);
    }

    public KeyboardAbstractObject focusKeyword(DBFragmentActivity context, int characterId) {
        if (mPivotPage != null) {
            return mPivotPage.focusKeyword(context, characterId);
        }
        return null;
    }

    public KeyboardAbstractObject getKeywordObject(DBFragmentActivity context, int numberRow, int numberColumn) {
        return getKeywordObject(context, (id - 1) * numberColumn + numberRow);
    }

    public KeyboardAbstractObject getKeywordObject(DBFragmentActivity context, int characterId) {
        if (mPivotPage != null) {
            return mPivotPage.getKeywordObject(characterId);
        }
        return null;
    }

    public void unfocusAllKeyword(DBFragmentActivity context) {
        if (mPivotPage != null) {
            mPivotPage.unfocusAllKeyword(context);
        }
    }

    public void onRender(DBFragmentActivity context, LinearLayout rowLayout, IVirtualKeyboardListener listener, DBKeyboardView rootKeyboard) {
        if (mPivotPage != null) {
            mPivotPage.onRender(context, rowLayout, listener, rootKeyboard);
        }
    }

    public void onDestroyRender() {
        if (mPivotPage != null) {
            mPivotPage.onDestroyRender();
        }
    }
}
