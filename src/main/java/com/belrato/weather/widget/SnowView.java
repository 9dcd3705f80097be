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

/**
 * Draws FLAKE_COUNT swaying snowflakes drifting down. It animates only while attached and visible.
 */
public class SnowView extends View {

    private static final int FLAKE_COUNT = 40;

    private Paint paint;
    private List<SnowFlake> flakes = new ArrayList<>();
    private ValueAnimator animator;
    private final Random random = new Random();
    private int width, height;

    public SnowView(Context context) { this(context, null); }

    public SnowView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public SnowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.FILL);
    }

    private void initFlakes() {
        flakes.clear();
        for (int i = 0; i < FLAKE_COUNT; i++) {
            SnowFlake f = new SnowFlake();
            // Flakes start spread over the whole view, so snow is already falling on the first
            // frame.
            f.y = random.nextFloat() * height;
            resetFlakeParams(f);
            flakes.add(f);
        }
    }

    private void resetFlakeParams(SnowFlake f) {
        f.x = random.nextFloat() * width;
        // One seed drives size, speed and alpha, so nearer flakes are bigger, faster and brighter:
        // seed 0.5 gives radius 5.5, speed 2, alpha 200.
        float seed = random.nextFloat();
        f.radius = 3f + seed * 5f;
        f.speed = 1f + seed * 2f;
        f.alpha = 150 + (int) (seed * 100);
        // Sway is up to 10 to 30 px either side; the phase step of 0.02 to 0.04 rad per frame gives
        // one swing every 2.6 to 5.2 s at 60 fps.
        f.swayAmp = 10f + random.nextFloat() * 20f;
        f.swayStep = 0.02f + random.nextFloat() * 0.02f;
        // A random starting phase keeps the flakes from swaying in step.
        f.phase = random.nextFloat() * (float) (Math.PI * 2);
    }

    private void startAnim() {
        // Both attach and visibility changes call this. The early return keeps a single animator
        // running.
        if (animator != null && animator.isRunning()) return;
        if (animator == null) {
            // The animated value is never read. The animator ticks once per frame, so speed is 1
            // to 3 px per frame.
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
        // Before layout the height is 0, and every flake would respawn at once.
        if (height == 0) return;
        for (SnowFlake f : flakes) {
            f.y += f.speed;
            f.phase += f.swayStep;
            // Respawns once the flake is fully below the bottom, its radius included.
            if (f.y - f.radius > height) {
                // A respawn lands up to a fifth of a height above the top so flakes trickle in.
                f.y = -f.radius - random.nextFloat() * height * 0.2f;
                // x, size and sway are chosen anew, so a respawned flake can differ entirely from
                // the old one.
                resetFlakeParams(f);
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
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView == this) {
            // Only this view's own visibility is acted on. Changes passed down from an ancestor
            // are ignored.
            if (visibility == VISIBLE) startAnim(); else stopAnim();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        // Positions scale with width and height, so each resize regenerates every flake.
        initFlakes();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (SnowFlake f : flakes) {
            // Skips flakes wholly above the top. Sway does not affect this test, which uses y
            // only.
            if (f.y < -f.radius) continue;
            paint.setAlpha(f.alpha);
            // Sway changes only the drawn position and f.x stays fixed, so a flake can appear up
            // to swayAmp past either side edge.
            float x = f.x + (float) Math.sin(f.phase) * f.swayAmp;
            canvas.drawCircle(x, f.y, f.radius, paint);
        }
    }

    public static class SnowFlake {
        float x, y;
        float speed;
        float radius;
        float swayAmp, swayStep, phase;
        int alpha;

        private SnowFlake() {}
    }
}
