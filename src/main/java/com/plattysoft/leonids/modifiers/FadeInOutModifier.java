package com.plattysoft.leonids.modifiers;

import android.view.animation.Interpolator;

import com.plattysoft.leonids.Particle;

/**
 * Drives a particle's alpha through five phases by elapsed time: hold, fade in, hold, fade out,
 * hold. Expects fadeInStart <= fadeInEnd <= fadeOutStart <= fadeOutEnd; other orders make later
 * branches unreachable.
 */
public class FadeInOutModifier implements ParticleModifier {

    private static final String TAG = FadeInOutModifier.class.getSimpleName();

    private int mInitialFadeInValue;
    private int mFinalFadeInValue;
    private long mFadeInStartTime;
    private long mFadeInEndTime;
    /**
     * Kept as float so the ratio in apply is a float division; a zero-length fade makes the ratio
     * NaN or infinite.
     */
    private float mFadeInDuration;
    /**
     * Signed: negative when the final alpha is below the initial one, so the same formula both
     * raises and lowers alpha.
     */
    private float mFadeInValueIncrement;
    private Interpolator mFadeInInterpolator;

    private int mInitialFadeOutValue;
    private int mFinalFadeOutValue;
    private long mFadeOutStartTime;
    private long mFadeOutEndTime;
    private float mFadeOutDuration;
    private float mFadeOutValueIncrement;
    private Interpolator mFadeOutInterpolator;

    /**
     * Fade in and out Modifier constructor
     *
     * @param initialFadeInValue Initial alpha value. Value between 0 and 255
     * @param finalFadeInValue  Final alpha value. Value between 0 and 255
     * @param fadeInStartTime Start time for the fade in
     * @param fadeInEndTime End time for the fade in
     * @param fadeInInterpolator Interpolator for the fade in
     * @param initialFadeOutValue Initial alpha value. Value between 0 and 255
     * @param finalFadeOutValue  Final alpha value. Value between 0 and 255
     * @param fadeOutStartTime Start time for the fade out
     * @param fadeOutEndTime End time for the fade out
     * @param fadeOutInterpolator Interpolator for the fade out
     */
    public FadeInOutModifier(int initialFadeInValue, int finalFadeInValue, long fadeInStartTime,
                             long fadeInEndTime, Interpolator fadeInInterpolator,
                             int initialFadeOutValue, int finalFadeOutValue, long fadeOutStartTime,
                             long fadeOutEndTime, Interpolator fadeOutInterpolator) {
        mInitialFadeInValue = initialFadeInValue;
        mFinalFadeInValue = finalFadeInValue;
        mFadeInStartTime = fadeInStartTime;
        mFadeInEndTime = fadeInEndTime;
        // Cache total duration time
        mFadeInDuration = fadeInEndTime - fadeInStartTime;
        // Cache increase value
        mFadeInValueIncrement = finalFadeInValue - initialFadeInValue;
        mFadeInInterpolator = fadeInInterpolator;
        mInitialFadeOutValue = initialFadeOutValue;
        mFinalFadeOutValue = finalFadeOutValue;
        mFadeOutStartTime = fadeOutStartTime;
        mFadeOutEndTime = fadeOutEndTime;
        // Cache total duration time
        mFadeOutDuration = fadeOutEndTime - fadeOutStartTime;
        // Cache increase value
        mFadeOutValueIncrement = finalFadeOutValue - initialFadeOutValue;
        mFadeOutInterpolator = fadeOutInterpolator;
    }



    @Override
    public void apply(Particle particle, long miliseconds) {
        // Initial interval
        if (miliseconds < mFadeInStartTime) {
            // Just set the minimum
            particle.mAlpha = mInitialFadeInValue;
        } else if (miliseconds <= mFadeInEndTime && miliseconds >= mFadeInStartTime) {
            // Apply fade in for this interval
            float fadeInRatio = ((float) (miliseconds - mFadeInStartTime) / mFadeInDuration);
            // The interpolator maps the 0..1 ratio to an eased fraction, which may leave 0..1 for
            // overshooting curves.
            float fadeInInterpolatedRatio = mFadeInInterpolator.getInterpolation(fadeInRatio);
            // The cast truncates toward zero. Example: initial 0, final 255, ratio 0.5 gives
            // 127.5, stored as 127.
            particle.mAlpha = (int) (mInitialFadeInValue + mFadeInValueIncrement *
                    fadeInInterpolatedRatio);
        } else if (miliseconds > mFadeInEndTime && miliseconds < mFadeOutStartTime) {
            // Just keep the final fade in alpha
            particle.mAlpha = mFinalFadeInValue;
        } else if (miliseconds >= mFadeOutStartTime && miliseconds <= mFadeOutEndTime) {
            // Apply fade out for this interval
            float fadeOutRatio = ((float) (miliseconds - mFadeOutStartTime)/mFadeOutDuration);
            // A null fade-out interpolator fails here only once a particle reaches the fade-out
            // window.
            float fadeOutInterpolatedRatio = mFadeOutInterpolator.getInterpolation(fadeOutRatio);
            // Starts from the fade-out initial value, not mFinalFadeInValue, so alpha jumps at
            // fadeOutStart if the two differ.
            particle.mAlpha = (int) (mInitialFadeOutValue + mFadeOutValueIncrement * fadeOutInterpolatedRatio);
        } else if (miliseconds > mFadeOutEndTime) {
            // Outside of the interval
            particle.mAlpha = mFinalFadeOutValue;
        }
    }
}
