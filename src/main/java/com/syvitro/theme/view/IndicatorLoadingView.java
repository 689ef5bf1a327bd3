/*
 * Plays a frame animation held as the ImageView's drawable, started by show and stopped by
 * dismiss. The drawable is read once at construction, so a drawable set later is not picked up,
 * and when there is no drawable both calls do nothing.
 */
package com.syvitro.theme.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class IndicatorLoadingView extends ImageView {
    public static final String TAG = IndicatorLoadingView.class.getSimpleName();
    private AnimationDrawable animDrawable;

    public IndicatorLoadingView(Context context) {
        super(context);

        init();
    }

    public IndicatorLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public IndicatorLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();

    }

    private void init(){
        animDrawable = (AnimationDrawable) getDrawable();
        if(animDrawable != null) {
            // Stopping and selecting frame 0 leaves a still first frame on screen until show runs.
            animDrawable.stop();
            animDrawable.selectDrawable(0);
        }
    }

    public void show(){
        if(animDrawable != null){
            animDrawable.start();
        }
    }

    public void dismiss(){
        if(animDrawable != null){
            animDrawable.stop();
        }
    }
}
