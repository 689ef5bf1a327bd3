/*
 * Plays a randomly chosen score video from the "video_score" folder under the main media
 * directory, then slides in a panel about the next song near the end of the video. showScore picks
 * the file, sets isShowingScore and fills the panel. startCalculatePosition then polls the
 * playback position every 50 ms on mHandler until it reaches 2900 ms, and startShowAnim then
 * reveals the panel. onResetState hides the panel, clears isShowingScore and cancels pending
 * polls; showScore also calls it when no score video is found. Callers read and set isShowingScore
 * through its getter and setter.
 */
package com.syvitro.playxone.dataMng;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.R;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.object.SongObject;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.playxone.videoview.SyrevioNormalVideoView;

import java.io.File;
import java.util.Locale;
import java.util.Random;

/**
 * Class ScoreManager
 */
public class ScoreManager implements ISyrevioConstants {
    public final static String TAG = ScoreManager.class.getSimpleName();

    private final DBFragmentActivity mContext;
    private final SyrevioNormalVideoView mVideoView;
    /**
     * The Handler is bound to the thread that constructs this object, so polling runs on that
     * thread.
     */
    private Handler mHandler = new Handler();
    private final Random mRandom;
    private final View mLayoutScoreNext;
    private final TextView mTvTitleNext, mTvNextSong;
    private Animation mAnimSlideInfromLeft;
    /**
     * isShowingScore keeps the polling alive. isStartShowAnim stops the slide-in from restarting
     * while it is already running.
     */
    private boolean isShowingScore, isStartShowAnim;

    /**
     * Constructor
     */
    public ScoreManager(
            final DBFragmentActivity mContext,
            final SyrevioNormalVideoView mVideoView,
            final View mLayoutScoreNext) {
        this.mContext = mContext;
        this.mVideoView = mVideoView;
        this.mLayoutScoreNext = mLayoutScoreNext;

        mRandom = new Random();

        mTvTitleNext = (TextView) mLayoutScoreNext.findViewById(R.id.tv_score_title_next_song);
        mTvNextSong = (TextView) mLayoutScoreNext.findViewById(R.id.tv_score_next_song);

        mTvTitleNext.setTypeface(mContext.mTypefaceBold);
        mTvNextSong.setTypeface(mContext.mTypefaceNormal);

        //anim slide in from left
        mAnimSlideInfromLeft = AnimationUtils
                .loadAnimation(mContext, R.anim.slide_in_next_song);

        mAnimSlideInfromLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the guard when the slide-in ends, so a later score can play the animation
                // again.
                isStartShowAnim = false;
            }
        });

        //set interpolator
        mAnimSlideInfromLeft.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
    }

    /**
     * Show score
     */
    public boolean showScore(SongObject mNextSong) {
        // random score from 85 to 100
        int index = 85 + mRandom.nextInt(16);

        // The score above is 85 to 100, because nextInt(16) yields 0 to 15. It names the file: 92,
        // for example, gives video_score/92.mp4 under the main directory.
        final String mainDir = SettingManager.getMainDirectory(mContext);
        final File mfolderMain = new File(mainDir);
        if (mfolderMain.exists() && mfolderMain.isDirectory()) {
            final File folderPrimaryMedia = new File(mainDir, "video_score");

            final File fileScore = new File(folderPrimaryMedia, String.valueOf(index) + ".mp4");
            if (fileScore.exists() && fileScore.isFile()) {
                // This flag must be true for startCalculatePosition to keep polling.
                isShowingScore = true;

                mVideoView.setVideoPath(fileScore.getAbsolutePath(), false);

                //update info
                setUpInfo(mNextSong);

                return true;
            }
        }

        // A missing main directory or score file resets the state, which hides the panel and
        // cancels polls, and the caller gets false.
        onResetState();
        return false;
    }

    private void setUpInfo(SongObject mNextSong) {
        // With a next song, the title line is shown and the song name is upper-cased with the US
        // locale; the panel uses the normal top margin. The layout params cast requires the
        // panel's parent to be a RelativeLayout.
        if (mNextSong != null) {
            mTvTitleNext.setVisibility(View.VISIBLE);
            mTvNextSong.setText(mNextSong.getFullName().toUpperCase(Locale.US));

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayoutScoreNext
                    .getLayoutParams();
            layoutParams.topMargin = mContext.getResources()
                    .getDimensionPixelOffset(R.dimen.margin_verti_next_score);

            mLayoutScoreNext.setLayoutParams(layoutParams);
        } else {
            // Without a next song, the panel gets a larger top margin, the title line is hidden
            // and a prompt replaces the song name.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayoutScoreNext
                    .getLayoutParams();
            layoutParams.topMargin = mContext.getResources()
                    .getDimensionPixelOffset(R.dimen.margin_verti_next_score_big);

            mLayoutScoreNext.setLayoutParams(layoutParams);

            mTvTitleNext.setVisibility(View.GONE);
            mTvNextSong.setText(R.string.title_select_next_song);
        }
    }

    /**
     * Start calculate position
     */
    public void startCalculatePosition() {
        // Each run reschedules itself 50 ms later while the video is playing and a score is
        // showing. Once the position reaches 2900 ms, it starts the slide-in and stops
        // rescheduling. If playback stops or the flag clears, the chain ends and this method must
        // be called again to resume.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final int currentPosition = mVideoView.getCurrentPosition();

                if (mVideoView.isPlaying() && isShowingScore) {
                    if (currentPosition >= 2900) {
                        startShowAnim();
                    } else {
                        startCalculatePosition();
                    }
                }
            }
        }, 50);
    }

    /**
     * onResetState
     */
    public void onResetState() {
        mLayoutScoreNext.setVisibility(View.GONE);
        isShowingScore = false;
        // Removes every pending callback on this handler, which ends the polling chain.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Start play anim
     */
    private void startShowAnim() {
        // The guard makes repeated triggers start only one animation until onAnimationEnd clears
        // it.
        if (!isStartShowAnim) {
            isStartShowAnim = true;

            mLayoutScoreNext.setVisibility(View.VISIBLE);
            mLayoutScoreNext.startAnimation(mAnimSlideInfromLeft);
        }
    }

    /**
     * check is ShowingScore or not
     */
    public boolean isShowingScore() {
        return isShowingScore;
    }

    /**
     * Set is showing score or not
     */
    public void setIsShowingScore(boolean isShowingScore) {
        this.isShowingScore = isShowingScore;
    }

    /**
     * onDestroy
     */
    public void onDestroy() {
        // Resets first, so the polling is cancelled before the animation reference is dropped.
        onResetState();
        mAnimSlideInfromLeft = null;
    }
}
