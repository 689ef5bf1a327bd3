/*
 * Shows a short message or a status image inside an existing layout, then hides that layout after
 * a delay, working as an in-window toast. The constructor finds the text and image views under the
 * given root. Each show call cancels any pending hide, fills one of the two views, hides the other
 * and schedules a new hide. The no-argument Handler runs hides on the thread that built the
 * object, so that thread needs a Looper and must own the views.
 */
package com.syvitro.theme.view;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitro.playxone.DBFragmentActivity;
import com.syvitro.playxone.R;

public class SyrevioToast {
    public static final String TAG = SyrevioToast.class.getSimpleName();
    public static final int DEFAULT_TIME_LIFE = 2000;
    private final DBFragmentActivity mContext;
    private TextView mTvInfoToast;
    private ImageView mImgInfo;
    private View mRootLayout;
    private Handler mHandler = new Handler();

    public SyrevioToast(DBFragmentActivity dbFragmentActivity, View rootLayout) {
        this.mContext = dbFragmentActivity;
        this.mRootLayout = rootLayout;
        setUpToast();
    }

    private void setUpToast() {
        // The root must contain tv_info and img_status views; the text uses the activity's normal
        // typeface.
        mTvInfoToast = (TextView) mRootLayout.findViewById(R.id.tv_info);
        mTvInfoToast.setTypeface(mContext.mTypefaceNormal);

        mImgInfo = (ImageView) mRootLayout.findViewById(R.id.img_status);
    }


    public void onDestroy(){
        // Drops any pending hide so it does not run after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void hideToast(){
        mRootLayout.setVisibility(View.GONE);
    }

    /**
     *
     * @param msg msg
     * @param timeLife milliseconds
     */
    public synchronized void showMyToast(final String msg, int timeLife){
        if(mRootLayout != null) {
            // Cancelling first makes the latest call's timer win: shown at 0 ms and again at 1500
            // ms with 2000 ms each, the view hides at 3500 ms, not at 2000 ms.
            mHandler.removeCallbacksAndMessages(null);
            if (mRootLayout.getVisibility() != View.VISIBLE) {
                mRootLayout.setVisibility(View.VISIBLE);
            }
            mTvInfoToast.setText(msg);
            mTvInfoToast.setVisibility(View.VISIBLE);
            mImgInfo.setVisibility(View.GONE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideToast();
                }
            }, timeLife);
        }
    }

    public synchronized void showMyToast(final int drawableId, int timeLife){
        if(mRootLayout != null) {
            mHandler.removeCallbacksAndMessages(null);
            if (mRootLayout.getVisibility() != View.VISIBLE) {
                mRootLayout.setVisibility(View.VISIBLE);
            }
            // Text and image are exclusive, so the text left by an earlier message is hidden
            // rather than shown beside the image.
            mTvInfoToast.setVisibility(View.GONE);
            mImgInfo.setVisibility(View.VISIBLE);
            mImgInfo.setImageResource(drawableId);

            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    hideToast();
                }
            }, timeLife);
        }
    }

    public synchronized void showMyToast(final int drawableId){
        showMyToast(drawableId, DEFAULT_TIME_LIFE);
    }

    public synchronized void showMyToast(final String msg){
        showMyToast(msg, DEFAULT_TIME_LIFE);
    }


}
