package com.syvitro.theme.listener;

/**
 * A key pressed on the on-screen keyboard.
 */
public interface IVirtualKeyboardListener {
    /**
     * @param keyType 1 space, 2 caps lock, 3 delete, 4 cursor left, 5 cursor right, 6 character,
     *                7 switch layout, 8 clear
     * @param text    the key's text (the character for type 6)
     */
    public abstract void onPressKey(int keyObjectId, int keyType, String text);
}
