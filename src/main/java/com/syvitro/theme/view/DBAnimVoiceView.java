package com.syvitro.theme.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.syvitro.playxone.R;
import com.syvitro.theme.task.IDBCallback;
import com.syvitro.theme.utils.DBLog;

import java.util.Stack;

/**
 * View dùng hiển thị âm thanh
 */
public class DBAnimVoiceView extends View {

    /**
     * Animation callbacks are kept on a stack, so the most recently queued one runs first and
     * older ones wait underneath.
     */
    public static final String TAG = DBAnimVoiceView.class.getSimpleName();
    /**
     * Hàng chờ các callback chạy animation
     */
    private Stack<IDBCallback> mListAnims;
    /**
     * bán kính đang hiển thị
     */
    private float mCurrentRadius;
    /**
     * Bán kính lớn nhất: radius max
     */
    private float mMaxRadius;
    /**
     * Bán kính nhỏ nhất: radius min
     */
    private float mMinRadius;
    /**
     * Animator hiển thị
     */
    private AnimatorSet mAnimatorSet = new AnimatorSet();
    /**
     * Context của view
     */
    private Context mContext;
    /**
     * Paint dùng vẽ view
     */
    private Paint mPaint;

    public DBAnimVoiceView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public DBAnimVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public DBAnimVoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    /**
     * Method khởi tạo
     */
    private void init() {
        mListAnims = new Stack<>();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLUE);
        mPaint.setDither(true);
        mPaint.setAlpha(200);

        // Both end and cancel pull the next waiting callback. Cancelling therefore also chains
        // into another animation if the stack is not empty.
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startCheckRunAnim();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                startCheckRunAnim();
            }
        });
    }

    /**
     * Method chạy callback animation mới nhất đang chờ
     */
    private void startCheckRunAnim() {
        IDBCallback call = getNewestCallBack();
        if (call != null) {
            call.onAction();
        }
    }

    /**
     * Method thiết lập màu
     */
    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    /**
     * Method trả về bán kính min
     */
    public float getMinRadius() {
        return mMinRadius;
    }

    /**
     * Method gán bán kính min
     */
    public void setMinRadius(float minRadius) {
        this.mMinRadius = minRadius;
    }

    /**
     * Method trả về bán kính max
     */
    public float getMaxRadius() {
        return this.mMaxRadius;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        DBLog.d(TAG, "========>MaxRadius: " + mMaxRadius);
        //Thiết lập bán kính max và min
        if (w > 0 && h > 0) {
            // This is integer division before the float store, so a 301 by 200 view gives a max
            // radius of 100.
            mMaxRadius = Math.min(w, h) / 2;
            // The min radius is half the voice button height, so the circle only shows outside the
            // button.
            mMinRadius = mContext.getResources().getDimensionPixelOffset(R.dimen.height_bt_voices) / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // Nothing is drawn at or below the min radius, so the view is blank once an animation
        // settles back to min.
        if (mCurrentRadius > mMinRadius) {
            canvas.drawCircle(width / 2, height / 2, mCurrentRadius, mPaint);
        }
    }

    /**
     * Method trả về bán kính hiện tại
     */
    public float getCurrentRadius() {
        return mCurrentRadius;
    }

    /**
     * Method thiếp lập bán kính hiện tại
     */
    public void setCurrentRadius(float radius) {
        mCurrentRadius = radius;
        // Called on every animation frame to redraw the circle.
        invalidate();
    }

    /**
     * Method reset lại bán kính khi dừng
     */
    public void resetRadius() {
        try {
            // Cancelling fires the listener, which may pop and run one stale callback before the
            // clear below drops the rest.
            if (mAnimatorSet.isRunning()) {
                mAnimatorSet.cancel();
            }
            synchronized (mListAnims) {
                mListAnims.clear();
            }
            // Queues a final animation back to the min radius. It runs at once if the set is idle.
            queueAnimCallback(new IDBCallback() {
                @Override
                public void onAction() {
                    startAnimRadius(mMinRadius);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method xử lý hủy bỏ để giải phóng bộ nhớ
     */
    public void onDestroy() {
        try {
            mAnimatorSet = null;
            if (mListAnims != null) {
                synchronized (mListAnims) {
                    mListAnims.clear();
                    mListAnims = null;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method bắt đầu animation khi thay đổi radius khi âm thanh phát ra
     */
    public void startAnimRadius(float radius) {
        if (mAnimatorSet.isRunning()) {
            return;
        }
        // The radius is clamped to the range from min to max. For example, with min 40 and max
        // 100, a request of 130 becomes 100.
        if (radius > mMaxRadius) {
            radius = mMaxRadius;
        } else if (radius < mMinRadius) {
            radius = mMinRadius;
        }
        // This gives a 50 ms rise from the current radius, then a 500 ms fall back to the min
        // radius.
        ObjectAnimator upAnimator = ObjectAnimator.ofFloat(this, "CurrentRadius", getCurrentRadius(), radius)
                .setDuration(50);
        ObjectAnimator downAnimator = ObjectAnimator.ofFloat(this, "CurrentRadius", radius, mMinRadius)
                .setDuration(500);
        // The same set is reused, and playSequentially replaces its previous child animators.
        mAnimatorSet.playSequentially(upAnimator, downAnimator);
        mAnimatorSet.start();
    }

    /**
     * Method queue các lần add callback chạy animation
     * ngay khi có âm thanh
     */
    public void queueAnimCallback(IDBCallback callBack) {
        try {
            if (mListAnims != null) {
                synchronized (mListAnims) {
                    mListAnims.push(callBack);
                }
                // The callback starts only when idle. Otherwise the end listener picks it up
                // later.
                if (!mAnimatorSet.isRunning()) {
                    startCheckRunAnim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method lấy ra callback mới nhất trong danh sách callback chờ chạy
     */
    public IDBCallback getNewestCallBack() {
        try {
            if (mListAnims != null) {
                synchronized (mListAnims) {
                    // Returns null when the stack is empty or has been released by onDestroy.
                    if (!mListAnims.isEmpty()) {
                        return mListAnims.pop();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
