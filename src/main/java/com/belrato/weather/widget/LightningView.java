/*
 * Flashes the whole view white at random intervals by animating the alpha of its background
 * colour. startLightning schedules a self-reposting runnable on a main-looper Handler, and each
 * run fires one flash. stopLightning clears the flag, removes pending runs, cancels a flash in
 * progress and clears the background. The attach, detach and visibility callbacks drive start and
 * stop.
 */
package com.belrato.weather.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.Random;

public class LightningView extends View {

    private ValueAnimator currentAnimator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    /**
     * Gates both scheduling and flashing. It prevents double scheduling and stops a run that was
     * already queued.
     */
    private boolean isRunning = false;

    public LightningView(Context context) {
        this(context, null);
    }

    public LightningView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LightningView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    private final Runnable lightningRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isRunning) return;

            triggerLightning();

            // next flash after a random 2-6 s pause
            long nextDelay = 2000 + random.nextInt(4000);
            // Reposts this same runnable, so flashes continue until stopLightning removes it.
            handler.postDelayed(this, nextDelay);
        }
    };

    private void triggerLightning() {
        if (!isRunning || getVisibility() != VISIBLE) return;

        // Peak alpha falls in 100..199 out of 255.
        int maxAlpha = 100 + random.nextInt(100); 

        // Cancelling first keeps two animators from writing the background colour at the same
        // time.
        if (currentAnimator != null && currentAnimator.isRunning()) {
            currentAnimator.cancel();
        }
        
        // Runs 0 → peak → 0 over 250 ms. With a peak of 150 the flash tops out around the middle
        // of that time.
        currentAnimator = ValueAnimator.ofInt(0, maxAlpha, 0);
        currentAnimator.setDuration(250); 
        currentAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        currentAnimator.addUpdateListener(animation -> {
            int alpha = (int) animation.getAnimatedValue();
            setBackgroundColor(Color.argb(alpha, 255, 255, 255));
        });

        currentAnimator.start();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == VISIBLE) {
            startLightning();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopLightning();
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView == this) {
            if (visibility == VISIBLE) {
                startLightning();
            } else {
                stopLightning();
            }
        }
    }

    public void startLightning() {
        if (isRunning) return;
        isRunning = true;
        handler.removeCallbacks(lightningRunnable);
        // The first flash comes 1 s after starting.
        handler.postDelayed(lightningRunnable, 1000);
    }

    public void stopLightning() {
        isRunning = false;
        handler.removeCallbacks(lightningRunnable);
        if (currentAnimator != null && currentAnimator.isRunning()) {
            currentAnimator.cancel();
        }
        // Clears any tint left by a flash cancelled midway.
        setBackgroundColor(Color.TRANSPARENT);
    }
}
