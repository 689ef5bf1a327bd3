/*
 * Drives an on-screen banner that shows the current song and then the next song while playback
 * runs, with three particle emitters set up behind it. The constructor finds the views, starts the
 * emitters and loads a slide-in and a slide-out animation. Slide-in schedules slide-out 10 s
 * later. Slide-out either moves from the current-song banner to the next-song banner, or calls
 * startShow, which schedules the next current-song banner after 3 s the first time and 20 s after
 * that. All delays go through one Handler, so onResetState, stopShowAnim and onDestroy cancel
 * pending steps by clearing its callbacks. isAllowShowAnim gates every step and starts false, so
 * nothing shows until onResetState has run.
 */
package com.syvitro.playxone.dataMng;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.object.SongObject;
import com.syvitro.playxone.videoview.SyrevioNormalVideoView;
import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.FadeInOutModifier;

import java.util.ArrayList;
import java.util.Locale;

public class NextSongManager implements ISyrevioConstants {
    public static final String TAG = NextSongManager.class.getSimpleName();


    // for particles
    public final static int NUMBER_BIG_PARTICLES = 20;
    /**
     * Each big particle lives 5000 ms; the fade modifier below splits this life into a fade-in
     * half and a fade-out half.
     */
    public static final int TIME_LIVE_BIG = 5000;
    public static final int BIG_PARTICLES_PER_SECOND = 4;

    public final static int NUMBER_SMALL_PARTICLES = 80;
    public static final int TIME_LIVE_DUST = 2000;
    public static final int SMALL_PARTICLES_PER_SECOND = 20;

    public static final int MAX_ALPHA = 255;


    private ImageView imageView;
    private RelativeLayout layout_bg;

    private final DBFragmentActivity mContext;
    private final SyrevioNormalVideoView mVideoView;

    private final View mLayoutNext;
    private TextView mTvTitleNext;
    private TextView mTvNextSong;

    private Handler mHandler = new Handler();

    private Animation mAnimSlideInFromLeft;
    private Animation mAimSlideOutToLeft;

    /**
     * Its meaning is inverted: false means the next startShow uses the short 3000 ms delay.
     * startShow then sets it true, so later calls wait 20000 ms.
     */
    private boolean isFirstTime;

    // for control state
    private boolean isStartShowAnim;
    /**
     * Starts false and is set true only by onResetState; stopShowAnim sets it false. startShow and
     * startShowNextSong do nothing but clear the handler while it is false.
     */
    private boolean isAllowShowAnim;

    // for particles
    private ArrayList<ParticleSystem> mListPars = new ArrayList<>();

    /**
     * Set true for ids starting with Y, S or X, not only one of them. When the current song is
     * null, it decides whether the prompt is shown and the state reset.
     */
    private boolean isYoutube;

    /**
     * Tells the slide-out listener which banner just finished: true moves straight on to the next
     * song, false waits for the next startShow cycle.
     */
    private boolean isShowingCurrentSong;

    /**
     * Everything is built here, so the activity's typefaces must already be set and the particle
     * target layouts must exist inside mLayoutNext.
     */
    public NextSongManager(DBFragmentActivity mContext, SyrevioNormalVideoView mVideoView, View mLayoutNext, AccelerateInterpolator accelerateInterpolator, DecelerateInterpolator decelerateInterpolator) {
        this.mContext = mContext;
        this.mVideoView = mVideoView;
        this.mLayoutNext = mLayoutNext;

        setUpLayoutNextSong(accelerateInterpolator, decelerateInterpolator);
    }

    private void setUpAnim(DecelerateInterpolator decelerateInterpolator) {
        // setup anim slide out to left
        mAimSlideOutToLeft = AnimationUtils.loadAnimation(mContext, R.anim.next_song_slide_out_to_left);
        mAimSlideOutToLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the layout and clears isStartShowAnim so the following startShowAnim call
                // is not skipped by its guard.
                onResetStateBeforeNextAppear();

                if (isShowingCurrentSong) {
                    isShowingCurrentSong = false;
                    startShowNextSong();
                } else {
                    // start show after some time
                    startShow();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });


        // set up show in from left anim
        mAnimSlideInFromLeft = AnimationUtils.loadAnimation(mContext, R.anim.next_song_slide_in_from_left);
        mAnimSlideInFromLeft.setInterpolator(decelerateInterpolator);
        mAnimSlideInFromLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Keeps each banner on screen for 10000 ms. The Runnable is posted on the shared
                // handler, so any reset before then cancels the slide-out.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLayoutNext.startAnimation(mAimSlideOutToLeft);
                    }
                }, 10000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    private void setUpLayoutNextSong(AccelerateInterpolator accelerateInterpolator, DecelerateInterpolator decelerateInterpolator) {
        mTvTitleNext = mLayoutNext.findViewById(R.id.tv_title_next_song);
        mTvTitleNext.setTypeface(mContext.mTypefaceLight);
        imageView = mLayoutNext.findViewById(R.id.img_logo);
        layout_bg = mLayoutNext.findViewById(R.id.layout_bg);

        mTvNextSong = mLayoutNext.findViewById(R.id.tv_next_song);

        mTvNextSong.setTypeface(mContext.mTypefaceNormal);


        /**
         * set up particle dust
         */
        ParticleSystem ps = new ParticleSystem(mContext, NUMBER_SMALL_PARTICLES, R.drawable.block3, TIME_LIVE_DUST,
                R.id.layout_particle_small_dust);
        // Set acceleration: 0.000005 pixels per millisecond at an angle of 0 (acceleration only in x direction)
        ps.setAcceleration(0.000005f, 0);
        // Set speed: a random speed from 0.01 to 0.05 pixels per millisecond in x direction, none in y direction
        ps.setSpeedByComponentsRange(0.01f, 0.05f, 0f, 0f);

        // Kept in mListPars so onDestroy can stop emitting.
        mListPars.add(ps);
        // Emission starts at construction, not when a banner is shown: 20 particles per second
        // from the left edge of the dust layout.
        ps.emitWithGravity(mLayoutNext.findViewById(R.id.layout_particle_small_dust), Gravity.LEFT, SMALL_PARTICLES_PER_SECOND);


        // Alpha rises from 0 to 255 during 0–2500 ms with acceleration, then falls from 255 to 0
        // during 2600–5000 ms with deceleration.
        FadeInOutModifier fadeInOutModifier = new FadeInOutModifier(
                0,
                255,
                0,
                TIME_LIVE_BIG / 2,
                accelerateInterpolator,
                255,
                0,
                (TIME_LIVE_BIG / 2) + 100,
                TIME_LIVE_BIG,
                decelerateInterpolator);

        /**
         * set up big particles
         */
        ParticleSystem ps1 = new ParticleSystem(mContext, NUMBER_BIG_PARTICLES, R.drawable.block1, TIME_LIVE_BIG,
                R.id.layout_particle_big_dust);
        ps1.setSpeedRange(0.009f, 0.02f);
        ps1.addModifier(fadeInOutModifier);

        mListPars.add(ps1);
        ps1.emitWithGravity(mLayoutNext.findViewById(R.id.layout_particle_big_dust), Gravity.LEFT, BIG_PARTICLES_PER_SECOND);


        // Shares the fade modifier object and the target layout with ps1 but uses another
        // drawable, so the big layer emits 8 particles per second in total.
        ParticleSystem ps2 = new ParticleSystem(mContext, NUMBER_BIG_PARTICLES, R.drawable.block2, TIME_LIVE_BIG,
                R.id.layout_particle_big_dust);

        ps2.setSpeedRange(0.009f, 0.02f);
        ps2.addModifier(fadeInOutModifier);


        mListPars.add(ps2);
        ps2.emitWithGravity(mLayoutNext.findViewById(R.id.layout_particle_big_dust), Gravity.LEFT, BIG_PARTICLES_PER_SECOND);


        setUpAnim(decelerateInterpolator);
    }

    private void setUpInfoNextSong() {
        SongObject nextSong = mContext.mTotalDataMng.getNextSong();
        if (nextSong != null) {
            // When the playing id starts with Y or S, the background is hidden for any next song,
            // and the texts keep their previous contents. Otherwise the next name is shown:
            // playing "L12" with next "Y9" shows " " plus Y9's full name in upper case.
            if ((mContext.mTotalDataMng.getPlaySong().getId().startsWith("Y") || mContext.mTotalDataMng.getPlaySong().getId().startsWith("S"))) {
                if (nextSong.getId().startsWith("Y")) {
                    layout_bg.setVisibility(View.GONE);
                } else if (mContext.mTotalDataMng.getPlaySong().getId().startsWith("Y")) {
                    layout_bg.setVisibility(View.GONE);
                } else if (nextSong.getId().startsWith("S")) {
                    layout_bg.setVisibility(View.GONE);
                } else if (mContext.mTotalDataMng.getPlaySong().getId().startsWith("S")) {
                    layout_bg.setVisibility(View.GONE);
                } else if (nextSong.getId().startsWith("X")) {
                    layout_bg.setVisibility(View.GONE);
                } else if (mContext.mTotalDataMng.getPlaySong().getId().startsWith("X")) {
                    layout_bg.setVisibility(View.GONE);
                } else {
                    layout_bg.setVisibility(View.VISIBLE);
                    mTvTitleNext.setText(R.string.title_next_song);
                    mTvNextSong.setText(" " + nextSong.getFullName().toUpperCase(Locale.US));
                }
            } else {
                layout_bg.setVisibility(View.VISIBLE);
                mTvTitleNext.setText(R.string.title_next_song);
                mTvNextSong.setText(" " + nextSong.getFullName().toUpperCase(Locale.US));

            }
        } else {
            // show information
            mTvTitleNext.setText("");
            mTvNextSong.setText(R.string.title_select_next_song);
        }
    }

    /**
     * Sets isShowingCurrentSong before anything else, so the slide-out after this banner moves on
     * to the next song. Ids starting with Y, S or X get a service icon and a hidden background.
     * Any other id gets the app logo, a visible background and its name, with the title set only
     * for suggested songs.
     */
    private void setUpInfoCurrentSong() {
        isShowingCurrentSong = true;
        SongObject currentSong = mContext.mTotalDataMng.getPlaySong();
        mTvTitleNext.setText("");
        if (currentSong != null) {
            if (currentSong.getId().startsWith("Y")) {
                Glide.with(mContext).load(R.drawable.ic_youtube).into(imageView);
                isYoutube = true;
                layout_bg.setVisibility(View.GONE);
            } else if (currentSong.getId().startsWith("S")) {
                Glide.with(mContext).load(R.drawable.ic_sound_cloud).into(imageView);
                isYoutube = true;
                layout_bg.setVisibility(View.GONE);
            } else if (currentSong.getId().startsWith("X")) {
                Glide.with(mContext).load(R.drawable.logo_mixcloud).into(imageView);
                isYoutube = true;
                layout_bg.setVisibility(View.GONE);
            } else {
                Glide.with(mContext).load(R.drawable.syrevio_logo_next).into(imageView);
                isYoutube = false;
                layout_bg.setVisibility(View.VISIBLE);
                // change title if suggest song
                if (currentSong.isSuggestSong()) {
                    mTvTitleNext.setText(R.string.title_suggest_song);
                }
                mTvNextSong.setText(" " + currentSong.getFullName().toUpperCase(Locale.US));
            }
        } else {
            // With no current song, the flag is cleared so the next slide-out goes back to
            // startShow. The prompt and the reset happen only when the last song shown was not a
            // Y, S or X one.
            isShowingCurrentSong = false;
            if (!isYoutube) {
                mTvNextSong.setText(R.string.title_select_next_song);
                onResetState(true);
            }
        }
    }


    /**
     * Playback is checked once when scheduling and again when the delay ends, because playback or
     * isAllowShowAnim may change during the 3 s or 20 s wait.
     */
    public void startShow() {
        if (isAllowShowAnim) {
            /**
             * only show when playing background song or playing online song
             */
            if (mVideoView.isInPlaybackState() || mContext.isPlayingOnline()) {
                int deltaTime = 20000;
                if (!isFirstTime) {
                    isFirstTime = true;
                    deltaTime = 3000;
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // only show if mediaPlayer is playing music
                        if (mVideoView.isInPlaybackState() || mContext.isPlayingOnline()) {
                            if (isAllowShowAnim) {
                                setUpInfoCurrentSong();
                                startShowAnim();
                            }
                        }
                    }
                }, deltaTime);
            }
        } else {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Runs with no delay, straight after the current-song banner has slid out.
     */
    private void startShowNextSong() {
        if (isAllowShowAnim) {
            if (mVideoView.isInPlaybackState() || mContext.isPlayingOnline()) {
                setUpInfoNextSong();
                startShowAnim();
            }
        } else {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Re-enables the cycle and makes the next startShow use the short delay. onDestroy passes
     * false so the layout's visibility is left alone.
     */
    public void onResetState(boolean needHideLayout) {
        mHandler.removeCallbacksAndMessages(null);
        if (needHideLayout) {
            mLayoutNext.setVisibility(View.INVISIBLE);
        }
        isStartShowAnim = false;
        isAllowShowAnim = true;
        isFirstTime = false;

        isShowingCurrentSong = false;
    }

    /**
     * Blocks the cycle until onResetState is called again. Clearing isFirstTime means the next
     * start waits 3 s.
     */
    public void stopShowAnim() {
        isAllowShowAnim = false;
        isFirstTime = false;
        isShowingCurrentSong = false;
        mHandler.removeCallbacksAndMessages(null);
        mLayoutNext.setVisibility(View.INVISIBLE);
    }

    private void onResetStateBeforeNextAppear() {
        mLayoutNext.setVisibility(View.INVISIBLE);
        isStartShowAnim = false;
    }

    private void startShowAnim() {
        // Stops a second slide-in from starting while a banner is already on screen. The flag is
        // cleared only by onResetStateBeforeNextAppear or onResetState.
        if (!isStartShowAnim) {
            isStartShowAnim = true;
            mLayoutNext.setVisibility(View.VISIBLE);
            mLayoutNext.startAnimation(mAnimSlideInFromLeft);
        }
    }


    public void onDestroy() {
        // Cancels every pending handler step before the particle systems are stopped.
        onResetState(false);
        /**
         * stop particle system to prevent leak memory
         */
        if (mListPars != null && mListPars.size() > 0) {
            try {
                for (ParticleSystem ps : mListPars) {
                    ps.stopEmitting();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // clear the list
            mListPars.clear();
        }

        // The listeners reference this object, so the animations are released as well.
        mAnimSlideInFromLeft = null;
        mAimSlideOutToLeft = null;
    }
}
