// Stand-in for the leonids particle library's ParticleSystem (leonids is not served by any
// registry here). Its particles are drawn by a view added to the parent ViewGroup: they are born
// at the emitter's edge at the asked rate (at most maxParticles alive at once), move with their
// speed and acceleration, go through the modifiers and die after their time to live. After
// stopEmitting no particle is born; the view leaves the parent when the last one dies.
package com.plattysoft.leonids;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.plattysoft.leonids.modifiers.ParticleModifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleSystem {

    private static final long FRAME_TIME = 33;

    private final ViewGroup mParentView;
    private final long mTimeToLive;
    private final Bitmap mImage;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF mBounds = new RectF();
    private final Random mRandom = new Random();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final List<Particle> mActiveParticles = new ArrayList<>();
    private final List<Particle> mFreeParticles = new ArrayList<>();
    private final List<ParticleModifier> mModifiers = new ArrayList<>();

    // Speed: either a random size in a random direction, or random x and y components.
    private boolean mSpeedByComponents;
    private float mSpeedMin;
    private float mSpeedMax;
    private float mSpeedMinX;
    private float mSpeedMaxX;
    private float mSpeedMinY;
    private float mSpeedMaxY;
    private float mAccelerationX;
    private float mAccelerationY;

    private View mEmitter;
    private int mGravity;
    private int mParticlesPerSecond;
    private long mEmitStartTime;
    private long mEmittedCount;
    private boolean mEmitting;
    private View mDrawingView;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            onFrame();
        }
    };

    public ParticleSystem(Activity a, int maxParticles, int drawableResId, long timeToLive,
                          int parentViewId) {
        mParentView = (ViewGroup) a.findViewById(parentViewId);
        mTimeToLive = timeToLive;
        mImage = toBitmap(a.getDrawable(drawableResId));
        for (int i = 0; i < maxParticles; i++) {
            mFreeParticles.add(new Particle());
        }
    }

    /**
     * An AnimationDrawable becomes one still image here, while leonids plays its frames.
     */
    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Acceleration in pixels per ms², in the direction angle (degrees, 0 pointing right). */
    public ParticleSystem setAcceleration(float acceleration, int angle) {
        mAccelerationX = (float) (acceleration * Math.cos(Math.toRadians(angle)));
        mAccelerationY = (float) (acceleration * Math.sin(Math.toRadians(angle)));
        return this;
    }

    /** Speed in pixels per ms, each component picked at random in its range. */
    public ParticleSystem setSpeedByComponentsRange(float speedMinX, float speedMaxX, float speedMinY,
                                                    float speedMaxY) {
        mSpeedByComponents = true;
        mSpeedMinX = speedMinX;
        mSpeedMaxX = speedMaxX;
        mSpeedMinY = speedMinY;
        mSpeedMaxY = speedMaxY;
        return this;
    }

    /** Speed in pixels per ms picked at random in the range, in a random direction. */
    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        mSpeedByComponents = false;
        mSpeedMin = speedMin;
        mSpeedMax = speedMax;
        return this;
    }

    public ParticleSystem addModifier(ParticleModifier modifier) {
        mModifiers.add(modifier);
        return this;
    }

    /**
     * Starts giving birth to particlesPerSecond particles along the emitter's side named by
     * gravity (LEFT: its left edge, at a random height).
     */
    public void emitWithGravity(View emitter, int gravity, int particlesPerSecond) {
        mEmitter = emitter;
        mGravity = gravity;
        mParticlesPerSecond = particlesPerSecond;
        mEmitStartTime = SystemClock.uptimeMillis();
        mEmittedCount = 0;
        mEmitting = true;
        if (mDrawingView == null) {
            mDrawingView = new View(mParentView.getContext()) {
                @Override
                protected void onDraw(Canvas canvas) {
                    for (Particle particle : mActiveParticles) {
                        particle.draw(canvas, mImage, mPaint, mBounds);
                    }
                }
            };
            mParentView.addView(mDrawingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mHandler.post(mFrame);
        }
    }

    public void stopEmitting() {
        mEmitting = false;
    }

    private void onFrame() {
        long now = SystemClock.uptimeMillis();
        if (mEmitting) {
            long due = (now - mEmitStartTime) * mParticlesPerSecond / 1000;
            for (; mEmittedCount < due; mEmittedCount++) {
                // A birth with no free particle is skipped, not kept for later.
                if (!mFreeParticles.isEmpty()) {
                    bear(mFreeParticles.remove(mFreeParticles.size() - 1), now);
                }
            }
        }
        for (int i = mActiveParticles.size() - 1; i >= 0; i--) {
            Particle particle = mActiveParticles.get(i);
            long age = now - particle.mBirthTime;
            if (age > mTimeToLive) {
                mActiveParticles.remove(i);
                mFreeParticles.add(particle);
            } else {
                particle.update(age, mModifiers);
            }
        }
        mDrawingView.invalidate();
        if (mEmitting || !mActiveParticles.isEmpty()) {
            mHandler.postDelayed(mFrame, FRAME_TIME);
        } else {
            mParentView.removeView(mDrawingView);
            mDrawingView = null;
        }
    }

    /** The emitter's place is read at each birth, so a layout done after emitting is followed. */
    private void bear(Particle particle, long now) {
        int[] parentLocation = new int[2];
        int[] emitterLocation = new int[2];
        mParentView.getLocationInWindow(parentLocation);
        mEmitter.getLocationInWindow(emitterLocation);
        float left = emitterLocation[0] - parentLocation[0];
        float top = emitterLocation[1] - parentLocation[1];
        int horizontal = mGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = mGravity & Gravity.VERTICAL_GRAVITY_MASK;
        float x = horizontal == Gravity.LEFT ? left
                : horizontal == Gravity.RIGHT ? left + mEmitter.getWidth()
                : left + mRandom.nextFloat() * mEmitter.getWidth();
        float y = vertical == Gravity.TOP ? top
                : vertical == Gravity.BOTTOM ? top + mEmitter.getHeight()
                : top + mRandom.nextFloat() * mEmitter.getHeight();
        float speedX;
        float speedY;
        if (mSpeedByComponents) {
            speedX = random(mSpeedMinX, mSpeedMaxX);
            speedY = random(mSpeedMinY, mSpeedMaxY);
        } else {
            float speed = random(mSpeedMin, mSpeedMax);
            double angle = mRandom.nextDouble() * 2 * Math.PI;
            speedX = (float) (speed * Math.cos(angle));
            speedY = (float) (speed * Math.sin(angle));
        }
        particle.start(now, x, y, speedX, speedY, mAccelerationX, mAccelerationY);
        mActiveParticles.add(particle);
    }

    private float random(float min, float max) {
        return min + mRandom.nextFloat() * (max - min);
    }
}
