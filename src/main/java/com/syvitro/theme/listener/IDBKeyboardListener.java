package com.syvitro.theme.listener;

/**
 * Remote-control keys that DBFragmentActivity.onKeyDown hands to the screen that registered
 * itself with setDbKeyboardListener.
 */
public interface IDBKeyboardListener {
    /**
     * Enter, back and delete return nothing, unlike onKeyOther, so the screen cannot report them
     * unconsumed.
     */
    public abstract void onKeyEnter();

    public abstract void onKeyBack();

    public abstract void onKeyDelete();

    /**
     * @param direction 8 up, 9 down, 16 left, 17 right
     */
    public abstract void onKeyDirection(int direction);

    /**
     * Any other key; returns true when the key was consumed.
     */
    public abstract boolean onKeyOther(int keyCode);
}
