/*
 * Countdown view that draws the remaining whole seconds as white, centered text. Meanwhile a
 * linear ValueAnimator runs from 0 to 100 over the countdown time. Each update turns the value
 * into 0–360 progress, reports the remaining seconds to the listener and redraws. The end of the
 * animation reports completion and makes the view clickable again. setCountdownTime must be called
 * before startCountDown, and pause and resume need an animator that has been started.
 */
package com.tp.adx.sdk.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.tradplus.ads.common.util.PxUtils;

public class CountDownAnimiView extends View {
    private Paint mPaint; // 画圆的画笔
    private int mRingProgressTextSize; // 进度文字大小
    private float mRingWidth; // 画笔粗细

    private int mWidth;
    private int mHeight;
    private RectF mRectF;
    /**
     * Progress in degrees, 0 to 360, derived from the animated value. Value 50 gives 180.
     */
    private int mCurrentProgress;

    private ValueAnimator valueAnimator;
    private OnCountDownFinishListener mListener;
    /**
     * True while paused. It makes repeated pause or resume calls do nothing until the state
     * changes.
     */
    private boolean isResume;
    /**
     * Countdown length in seconds. startCountDown multiplies it by 1000 to get the duration.
     */
    private int mCountdownTime;
    private Context context;

    public CountDownAnimiView(Context context) {
        this(context, null);
        this.context = context;
    }

    public CountDownAnimiView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public CountDownAnimiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        mRingWidth = 4;
        mRingProgressTextSize = PxUtils.dpToPx(context, 13);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);

        setWillNotDraw(false);
    }

    public void setCountdownTime(int countdownTime) {
        mCountdownTime = countdownTime;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        // Inset by half the stroke width on each side, 2 px for the width of 4. onDraw centers the
        // text in this rect.
        mRectF = new RectF(0.0f + mRingWidth / 2.0f, 0.0f + mRingWidth / 2.0f, mWidth - mRingWidth / 2.0f, mHeight - mRingWidth / 2.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(context.getResources().getColor(android.R.color.white));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRingWidth);

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Remaining seconds. For example, 5 s at progress 180 gives 5 - (int) 2.5 = 3, so each
        // number stays up until a full second has passed.
        String text = mCountdownTime - getElapsedSeconds() + "";
        textPaint.setTextSize(mRingProgressTextSize);
        textPaint.setColor(context.getResources().getColor(android.R.color.white));

        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // Centers the text vertically: the rect's middle minus half of fontMetrics.bottom plus
        // top, where top is negative above the baseline.
        int baseline = (int) ((mRectF.bottom + mRectF.top - fontMetrics.bottom - fontMetrics.top) / 2);
        canvas.drawText(text, mRectF.centerX(), baseline, textPaint);
    }

    /**
     * 获取倒计时动画
     */
    private ValueAnimator getCountDownAnimator(long countDownTime) {
        // Linear timing from 0 to 100 makes progress grow evenly with time.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 100);
        animator.setDuration(countDownTime);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
        return animator;
    }

    /**
     * 暂停倒计时动画
     */
    public void pauseCountDown() {
        // Animator pause and resume exist only from API 19 (KITKAT). On older versions only the
        // flag changes and the countdown keeps running.
        if (isResume) return;
        isResume = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            valueAnimator.pause();
        }
    }

    /**
     * 恢复动画
     */
    public void resumeCountDown() {
        if (!isResume) return;
        isResume = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            valueAnimator.resume();
        }
    }

    /**
     * 开始执行动画
     */
    public void startCountDown() {
        // Not clickable while counting down; the end listener turns clicking back on.
        setClickable(false);
        // Seconds to milliseconds, so 5 becomes a 5000 ms animation.
        valueAnimator = getCountDownAnimator(mCountdownTime * 1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float currentValue = (Float) animation.getAnimatedValue();

                // 计算当前进度占总进度的百分比 注意 此处需要转为 float 类型 否则为 0
                float fraction = currentValue / 100f;

                // 用当前的百分比乘以总进度，即用总进度乘以当前所占百分比，得出当前进度
                mCurrentProgress = (int) (fraction * 360);

                // Called on every frame, so the listener gets the same remaining value many times
                // in a row.
                if (mListener != null)
                    mListener.countDownProgress(mCountdownTime - getElapsedSeconds());

                // 当前进度不断增加，因此需要重新绘制
                invalidate();
            }
        });
        valueAnimator.start();

        // Added just after start, which is still before the animation can end.
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                //完成倒计时
                if (mListener != null)
                    mListener.countDownFinished();
                setClickable(true);
            }
        });
    }

    /**
     * Elapsed whole seconds, truncated. For example, 359 degrees of a 5 s countdown gives (int)
     * 4.99 = 4.
     */
    private int getElapsedSeconds() {
        return (int) (mCurrentProgress / 360f * mCountdownTime);
    }

    public void setAddCountDownListener(OnCountDownFinishListener listener) {
        mListener = listener;
    }


    public interface OnCountDownFinishListener {

        void countDownFinished();

        void countDownProgress(int progress);
    }

}
