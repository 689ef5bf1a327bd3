// Stand-in for the leonids particle library's Particle (leonids is not served by any registry
// here): one particle of a ParticleSystem, moving from where it was born with its speed and
// acceleration (in pixels per ms), its alpha set by the modifiers.
package com.plattysoft.leonids;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.plattysoft.leonids.modifiers.ParticleModifier;

import java.util.List;

public class Particle {

    public int mAlpha = 255;

    long mBirthTime;
    private float mStartX;
    private float mStartY;
    private float mSpeedX;
    private float mSpeedY;
    private float mAccelerationX;
    private float mAccelerationY;
    private float mX;
    private float mY;

    void start(long birthTime, float x, float y, float speedX, float speedY, float accelerationX,
               float accelerationY) {
        mBirthTime = birthTime;
        mStartX = x;
        mStartY = y;
        mSpeedX = speedX;
        mSpeedY = speedY;
        mAccelerationX = accelerationX;
        mAccelerationY = accelerationY;
        mAlpha = 255;
    }

    /** Moves the particle to its place at the given age and lets the modifiers change it. */
    void update(long age, List<ParticleModifier> modifiers) {
        mX = mStartX + mSpeedX * age + mAccelerationX * age * age / 2;
        mY = mStartY + mSpeedY * age + mAccelerationY * age * age / 2;
        for (ParticleModifier modifier : modifiers) {
            modifier.apply(this, age);
        }
    }

    /** Draws the image centred on the particle. */
    void draw(Canvas canvas, Bitmap image, Paint paint, RectF bounds) {
        float halfWidth = image.getWidth() / 2f;
        float halfHeight = image.getHeight() / 2f;
        bounds.set(mX - halfWidth, mY - halfHeight, mX + halfWidth, mY + halfHeight);
        paint.setAlpha(mAlpha);
        canvas.drawBitmap(image, null, bounds, paint);
    }
}
