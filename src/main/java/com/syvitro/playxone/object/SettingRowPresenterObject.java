/*
 * A row of animated setting cards that tracks which card has focus. addItem appends a card and
 * renders it at once. onKeyDirection moves currentFocusItemPosition within the list bounds, and
 * invalidateFocus then marks the card at that position focused and the rest unfocused while the
 * row has focus.
 */
package com.syvitro.playxone.object;

import java.util.ArrayList;

public class SettingRowPresenterObject extends RowPresenterObject {
    private ArrayList<AnimCardObject> listAnimCardObject = new ArrayList<>();

    public SettingRowPresenterObject(int id) {
        super(id);
    }

    /**
     * Null cards are skipped. onRender runs at add time, so the listener must be ready before the
     * card is added.
     */
    public void addItem(AnimCardObject animCardObject, AnimCardObject.OnRenderListener onRenderListener) {
        if (animCardObject != null) {
            listAnimCardObject.add(animCardObject);
            animCardObject.onRender(onRenderListener);
        }
    }

    public ArrayList<AnimCardObject> getListAnimCardObject() {
        return listAnimCardObject;
    }

    public void setListAnimCardObject(ArrayList<AnimCardObject> listAnimCardObject) {
        this.listAnimCardObject = listAnimCardObject;
    }

    /**
     * Returns false when the row is unfocused. Any other key code still returns true after focus
     * is refreshed, without moving the position.
     */
    @Override
    public boolean onKeyDirection(int keyCode) {
        if (!isFocus || listAnimCardObject == null) {
            return false;
        }
        // 17 moves focus to the next item, 16 to the previous one
        if (keyCode == 17) {
            currentFocusItemPosition++;
            // Clamps at the ends. With 3 cards at position 2, key 17 gives 3, which is clamped
            // back to 2; at position 0, key 16 gives -1, which is clamped to 0.
            if (currentFocusItemPosition >= listAnimCardObject.size()) {
                currentFocusItemPosition = listAnimCardObject.size() - 1;
            }

        } else if (keyCode == 16) {
            currentFocusItemPosition--;
            if (currentFocusItemPosition < 0) {
                currentFocusItemPosition = 0;
            }

        }
        invalidateFocus();

        return true;
    }

    @Override
    public void invalidateFocus() {
        if (listAnimCardObject != null && listAnimCardObject.size() > 0) {
            int size = listAnimCardObject.size();
            for (int i = 0; i < size; i++) {
                // When the row itself is unfocused, every card is cleared, whatever the stored
                // position.
                if (isFocus) {
                    boolean isCheckFocus = currentFocusItemPosition == i ? true : false;
                    listAnimCardObject.get(i).setIsFocus(isCheckFocus);
                } else {
                    listAnimCardObject.get(i).setIsFocus(false);
                }

            }
        }
    }
}
