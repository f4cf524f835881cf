package com.telrivik.android.utils.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.telrivik.android.R;

/**
 * Strokes a path: the outline of its content description's text when it has one, else a frame
 * along its bounds. reveal() draws the path anew, from nothing to whole.
 */
public class AnimatedPathView extends View {

    private static final long REVEAL_DURATION = 1000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private float mLength;
    private float mProgress = 1f;

    public AnimatedPathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mPaint.setColor(ContextCompat.getColor(context, R.color.c_primary));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mPath.reset();
        float inset = mPaint.getStrokeWidth();
        CharSequence text = getContentDescription();
        if (text == null) {
            mPath.addRect(inset, inset, w - inset, h - inset, Path.Direction.CW);
        } else {
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(h * 0.6f);
            float width = textPaint.measureText(text.toString());
            if (width > w * 0.9f) {
                // too wide for the view: shrunk to fit
                textPaint.setTextSize(h * 0.6f * w * 0.9f / width);
                width = textPaint.measureText(text.toString());
            }
            textPaint.getTextPath(text.toString(), 0, text.length(), (w - width) / 2, h * 0.75f, mPath);
        }
        // The dash below starts again on each contour, so the longest one sets the length.
        PathMeasure measure = new PathMeasure(mPath, false);
        mLength = 0;
        do {
            mLength = Math.max(mLength, measure.getLength());
        } while (measure.nextContour());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLength > 0) {
            // One dash as long as the path, shifted so that only its first part shows.
            mPaint.setPathEffect(new DashPathEffect(new float[]{mLength, mLength}, mLength * (1 - mProgress)));
            canvas.drawPath(mPath, mPaint);
        }
    }

    public void reveal() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(REVEAL_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }
}
