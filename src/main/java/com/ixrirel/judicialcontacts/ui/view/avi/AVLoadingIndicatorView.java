/*
 * Draws three dots from a phase that the animator sweeps from 0 to 3 every 900 ms without end.
 * show starts the animator, hide and detaching stop it, and each update redraws the view.
 */
package com.ixrirel.judicialcontacts.ui.view.avi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A loading indicator: three dots pulsing one after another while shown.
 */
public class AVLoadingIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 3f);
    private float phase;

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF3F8FE0);
        animator.setDuration(900);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
    }

    public void show() {
        setVisibility(VISIBLE);
        animator.start();
    }

    public void hide() {
        animator.cancel();
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / 3f;
        // Each dot gets a third of the width; for example, 300x60 gives a step of 100 and a full
        // radius of 30.
        float radius = Math.min(step, getHeight()) / 2f;
        for (int i = 0; i < 3; i++) {
            // The dot whose turn it is is full size, the others shrink with their distance from it.
            float distance = Math.min(Math.abs(phase - i), 3 - Math.abs(phase - i));
            // The scale runs from 1 on the dot's turn down to 0.5 at a distance of one or more; at
            // phase 0.5, dot 0 is drawn at 0.75.
            float scale = 1f - 0.5f * Math.min(distance, 1f);
            canvas.drawCircle(step * i + step / 2f, getHeight() / 2f, radius * scale, paint);
        }
    }
}
