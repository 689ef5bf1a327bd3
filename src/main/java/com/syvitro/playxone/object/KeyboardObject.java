/*
 * Holds a whole keyboard as a list of rows, with a row count and a column count stored beside it.
 * Rows can be looked up by their own id or by list position, and switchKeyBoard tells every row to
 * switch page. Both counts are set separately and are not derived from the list.
 */
package com.syvitro.playxone.object;

import com.syvitro.playxone.DBFragmentActivity;

import java.util.ArrayList;

/**
 * hàm cho keyboard đủ số hàng và số cột
 */
public class KeyboardObject {
    private static final String TAG = KeyboardObject.class.getSimpleName();
    private int numberRow;
    private ArrayList<KeyboardRowObject> listKeyboardRowObjects;
    private int numberCol;

    public KeyboardObject(int numberRow, ArrayList<KeyboardRowObject> listKeyboardObjects) {
        this.numberRow = numberRow;
        this.listKeyboardRowObjects = listKeyboardObjects;
    }

    /**
     * This constructor leaves the row list null; lookups then return null and switchKeyBoard does
     * nothing until a list is set.
     */
    public KeyboardObject(int numberRow) {
        this.numberRow = numberRow;
    }

    public int getNumberRow() {
        return numberRow;
    }

    public void setNumberRow(int numberRow) {
        this.numberRow = numberRow;
    }

    public ArrayList<KeyboardRowObject> getListKeyboardRowObjects() {
        return listKeyboardRowObjects;
    }

    public void setListKeyboardRowObjects(ArrayList<KeyboardRowObject> listKeyboardRowObjects) {
        this.listKeyboardRowObjects = listKeyboardRowObjects;
    }

    public KeyboardRowObject getRow(int rowId) {
        // Linear search that returns the first row with a matching id. Returns null if none
        // matches or the list is null or empty.
        if (listKeyboardRowObjects != null && listKeyboardRowObjects.size() > 0) {
            KeyboardRowObject mRowObject;
            for (KeyboardRowObject mKeyboardRowObject :
                    listKeyboardRowObjects) {
                if (mKeyboardRowObject.getId() == rowId) {
                    mRowObject = mKeyboardRowObject;
                    return mRowObject;
                }
            }
        }

        return null;
    }

    public KeyboardRowObject getRowWithIndex(int index) {
        if (listKeyboardRowObjects != null && listKeyboardRowObjects.size() > 0) {
            // Index is by list position, not row id; an index outside a non-empty list throws from
            // ArrayList.get.
            return listKeyboardRowObjects.get(index);
        }
        return null;
    }

    public void switchKeyBoard(DBFragmentActivity activity) {
        // Each row's onSwitchPage gets the same activity, in list order.
        if (listKeyboardRowObjects != null && listKeyboardRowObjects.size() > 0) {
            for (KeyboardRowObject mKeyboardRowObject :
                    listKeyboardRowObjects) {
                mKeyboardRowObject.onSwitchPage(activity);
            }
        }
    }

    public int getNumberCol() {
        return numberCol;
    }

    public void setNumberCol(int numberCol) {
        this.numberCol = numberCol;
    }
}
