/*
 * Models a virtual keyboard page as an ordered list of key objects, where each key covers a run of
 * character ids starting at its own id. The page looks up, selects, deselects and caps-locks keys
 * by character id, and it lays each key's view into a horizontal row. Null or empty key lists make
 * every method a no-op, or return null from the lookups.
 */
package com.syvitro.playxone.object;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.theme.listener.IVirtualKeyboardListener;
import com.syvitro.theme.view.DBKeyboardView;

import java.util.ArrayList;

public class KeyboardPageObject {
    private int id;
    private ArrayList<KeyboardAbstractObject> listKeywordObjects;

    public KeyboardPageObject(int id, ArrayList<KeyboardAbstractObject> listKeywordObjects) {
        this.id = id;
        this.listKeywordObjects = listKeywordObjects;
    }

    public KeyboardPageObject(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ArrayList<KeyboardAbstractObject> getListKeywordObjects() {
        return listKeywordObjects;
    }

    public void setListKeywordObjects(ArrayList<KeyboardAbstractObject> listKeywordObjects) {
        this.listKeywordObjects = listKeywordObjects;
    }

    /**
     * Only keys whose root view is non-null are changed, so keys that have not been rendered yet
     * are skipped.
     */
    public void capsLock(DBFragmentActivity context, boolean isEnable) {
        if (listKeywordObjects != null && listKeywordObjects.size() > 0) {
            for (KeyboardAbstractObject keywordI : listKeywordObjects) {
                if (keywordI.getRootView() != null) {
                    keywordI.enableCapsLock(context, isEnable);
                }
            }
        }
    }

    public void onDestroyRender() {
        if (listKeywordObjects != null && listKeywordObjects.size() > 0) {
            for (KeyboardAbstractObject keywordI : listKeywordObjects) {
                keywordI.onDestroyRender();
            }
        }
    }

    public void unfocusAllKeyword(DBFragmentActivity context) {
        if (listKeywordObjects != null && listKeywordObjects.size() > 0) {
            for (KeyboardAbstractObject keywordI : listKeywordObjects) {
                keywordI.setIsSelected(context, false);
            }
        }
    }

    /**
     * Returns the first key in list order whose id range contains characterId, or null if none
     * does.
     */
    public KeyboardAbstractObject getKeywordObject(int characterId) {
        KeyboardAbstractObject keywordObject = null;

        if (listKeywordObjects != null && listKeywordObjects.size() > 0) {
            for (KeyboardAbstractObject keyword : listKeywordObjects) {
                int orginalId = keyword.getId();
                int max = orginalId;

                // A range of 0 or 1 covers only the key's own id. For example, a key with id 10
                // and range 3 covers ids 10 to 12.
                if (keyword.getRange() > 1) {
                    max = orginalId + keyword.getRange() - 1;
                }

                if (orginalId <= characterId && characterId <= max) {
                    keywordObject = keyword;
                    break;
                }
            }
        }

        return keywordObject;
    }

    /**
     * Visits every key without breaking early. The matching key is selected and all others are
     * deselected, so any previously selected key is cleared in the same pass. If ranges overlap,
     * several keys end up selected and the last match in the list is returned. Returns null, with
     * everything deselected, when no key matches.
     */
    public KeyboardAbstractObject focusKeyword(DBFragmentActivity context, int characterId) {
        KeyboardAbstractObject keywordObject = null;

        if (listKeywordObjects != null && listKeywordObjects.size() > 0) {
            for (KeyboardAbstractObject keyword : listKeywordObjects) {
                int orginalId = keyword.getId();
                int max = orginalId;

                if (keyword.getRange() > 1) {
                    max = orginalId + keyword.getRange() - 1;
                }

                if (orginalId <= characterId && characterId <= max) {
                    keywordObject = keyword;
                    keyword.setIsSelected(context, true);
                } else {
                    keyword.setIsSelected(context, false);
                }
            }
        }

        return keywordObject;
    }

    /*add keyword view to row*/
    public void onRender(DBFragmentActivity context, LinearLayout rowLayout, IVirtualKeyboardListener listener, DBKeyboardView rootKeyboard) {
        if (listKeywordObjects != null && listKeywordObjects.size() > 0) {
            for (KeyboardAbstractObject keywordI : listKeywordObjects) {
                // The parent keyboard is set before the view is created, so onCreateView can
                // already rely on it.
                keywordI.setParentView(rootKeyboard);

                View view = keywordI.onCreateView(context, listener);
                if (view != null) {
                    // A width of 0 with weight equal to the range sizes keys in proportion to
                    // their range. In a row holding ranges 2, 1 and 1, the first key gets half of
                    // the width.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.weight = keywordI.getRange();
                    rowLayout.addView(view, params);
                }
            }
        }
    }
}
