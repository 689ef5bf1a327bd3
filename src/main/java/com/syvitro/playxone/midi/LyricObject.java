package com.syvitro.playxone.midi;

/**
 * One lyric syllable: its MIDI tick and text, the position and size the lyric processor lays it
 * out at, and whether it is highlighted (already sung).
 */
public class LyricObject {
    /**
     * Only tick and text are fixed. The layout fields stay 0, and isHint false, until the
     * processor sets them.
     */
    private long tick;
    private String text;
    private float x;
    private float y;
    private int width;
    private int height;
    /**
     * True once the syllable counts as sung.
     */
    private boolean isHint;

    public LyricObject(long tick, String text) {
        this.tick = tick;
        this.text = text;
    }

    public long getTick() {
        return tick;
    }

    public String getText() {
        return text;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isHint() {
        return isHint;
    }

    public void setHint(boolean hint) {
        isHint = hint;
    }
}
