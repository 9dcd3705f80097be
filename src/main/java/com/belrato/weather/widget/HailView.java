/*
 * Animates a few light-blue hailstones falling down the view with slight sideways jitter.
 * onSizeChanged scatters them above the top edge. An infinite animator moves them each update and
 * invalidates. Stones that pass below the bottom respawn above the top with a fresh size and
 * speed. onDraw paints only stones near the visible area.
 */
package com.belrato.weather.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HailView extends View {

    private static final int HAIL_COUNT = 8; 
    private Paint paint;
    private List<HailStone> hailStones = new ArrayList<>();
    private ValueAnimator animator;
    private int width, height;

    public HailView(Context context) { this(context, null); }

    public HailView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public HailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFE0F7FA);
        paint.setStyle(Paint.Style.FILL);
    }

    private void initStones() {
        hailStones.clear();
        Random random = new Random();
        for (int i = 0; i < HAIL_COUNT; i++) {
            HailStone h = new HailStone();
            h.x = random.nextFloat() * width;
            // Starting up to two view-heights above the top staggers when stones first appear.
            h.y = -random.nextFloat() * height * 2f; 
            resetStoneParams(h, random);
            hailStones.add(h);
        }
    }

    private void resetStoneParams(HailStone h, Random random) {
        // one random value drives size, speed and alpha together
        float seed = random.nextFloat();
        // With seed 0.5: radius 13, speed 20 px per update, alpha 237. Larger stones always fall
        // faster and are more opaque; alpha stays within 220..254.
        h.radius = 8f + seed * 10f; 
        h.speed = 15f + seed * 10f; 
        h.alpha = 220 + (int)(seed * 35); 
    }

    private void startAnim() {
        if (animator != null && animator.isRunning()) return;
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(animation -> {
                updatePhysics();
                invalidate();
            });
        }
        animator.start();
    }

    private void stopAnim() {
        if (animator != null) animator.cancel();
    }

    private void updatePhysics() {
        if (height == 0) return;
        Random random = new Random();
        for (HailStone h : hailStones) {
            h.y += h.speed;
            // Adds up to ±0.25 px of horizontal jitter per update.
            h.x += (random.nextFloat() - 0.5f) * 0.5f; 

            // The 50 px margin exceeds the maximum radius of 18, so a stone is fully off screen
            // before it respawns. It then reappears 0.5–3 view-heights above the top.
            if (h.y > height + 50) {
                h.x = random.nextFloat() * width;
                h.y = -(height * (0.5f + random.nextFloat() * 2.5f)); 
                resetStoneParams(h, random);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == VISIBLE) {
            startAnim();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnim();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        initStones();
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView == this) {
            if (visibility == VISIBLE) startAnim(); else stopAnim();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (HailStone h : hailStones) {
            // Uses the same 50 px margin to skip stones that cannot be visible.
            if (h.y > -50 && h.y < height + 50) {
                paint.setAlpha(h.alpha);
                canvas.drawCircle(h.x, h.y, h.radius, paint);
            }
        }
    }

    public static class HailStone {
        float x, y;
        float speed;
        float radius;
        int alpha;

        private HailStone() {}
    }
}
