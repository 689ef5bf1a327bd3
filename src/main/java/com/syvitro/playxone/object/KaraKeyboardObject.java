/*
 * Models one on-screen keyboard key that shows either a bitmap or a text character inside a box.
 * setX and setY work out the key's centre and the top-left point that centres the bitmap, and
 * onDraw scales the canvas about that centre before drawing the bitmap, or the text when there is
 * no bitmap. Width, height and text height must be set before the positions, because the derived
 * points are worked out only when x, y or the bitmap is set.
 */
package com.syvitro.playxone.object;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class KaraKeyboardObject {
    private static final String TAG = KaraKeyboardObject.class.getSimpleName();

    public static final float ZOOM_SCALE = 1.2f;

    private int type;
    private String character;

    private Bitmap bitmap;

    /**
     * -1 marks an unset position, and setBitmap skips the offset calculation until both
     * coordinates are set.
     */
    private float x = -1;
    private float y = -1;
    /**
     * pX and pY are the key centre; bX and bY are the bitmap's top-left corner.
     */
    private float pX;
    private float pY;
    private float bX;
    private float bY;
    private int width, height;
    private int textWidth;
    private int textHeight;

    private boolean isFocus;

    public KaraKeyboardObject(int type) {
        this.type = type;
    }

    public KaraKeyboardObject(int type, String character) {
        this.type = type;
        this.character = character;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public boolean isFocus() {
        return isFocus;
    }

    public void setIsFocus(boolean mIsFocus) {
        this.isFocus = mIsFocus;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null && x != -1 && y != -1) {
            // Integer division centres the bitmap, e.g. a 100-px box at x=10 with a 40-px bitmap
            // gives bX = 10 + 30 = 40; an odd difference drops the half pixel.
            this.bX = x + (width - bitmap.getWidth()) / 2;
            this.bY = y + (height - bitmap.getHeight()) / 2;
        }
    }

    public void onDestroy() {
        if (this.bitmap != null) {
            // Once recycled, the bitmap cannot be drawn, so it must not be shared with a key that
            // is still drawing it.
            this.bitmap.recycle();
            this.bitmap = null;
        }
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setTextWidth(int textWidth) {
        this.textWidth = textWidth;
    }

    public void setTextHeight(int textHeight) {
        this.textHeight = textHeight;
    }

    public void setX(float x) {
        this.x = x;
        // width / 2 is integer division, so a 75-px key at x=0 has its centre at 37.
        this.pX = x + width / 2;
        if (bitmap != null)
            this.bX = x + (width - bitmap.getWidth()) / 2;
    }

    public void setY(float y) {
        this.y = y;
        this.pY = y + height / 2;
        if (bitmap != null)
            this.bY = y + (height - bitmap.getHeight()) / 2;
    }

    public void onDraw(Canvas canvas, Paint paint, float scaleNormal, boolean zoom, float scaleZoom) {
        if (bitmap != null) {
            canvas.save();
            // Scaling about the centre keeps the key in place as it grows; with zoom on and
            // scaleZoom 1.2 it is drawn 20% larger around pX, pY.
            canvas.scale(zoom ? scaleZoom : scaleNormal, zoom ? scaleZoom : scaleNormal, pX, pY);
            canvas.drawBitmap(bitmap, bX, bY, paint);
            canvas.restore();
        } else if (character != null) {
            canvas.save();
            canvas.scale(zoom ? scaleZoom : scaleNormal, zoom ? scaleZoom : scaleNormal, pX, pY);
            // Text is drawn at the centre with the baseline raised by half of textHeight;
            // horizontal centring depends on the paint's text alignment.
            canvas.drawText(character, pX, pY - textHeight / 2, paint);
            canvas.restore();
        }
    }
}
