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
 * Draws an ochre wash with GRAIN_COUNT sand grains streaking right. It animates only while
 * attached and visible.
 */
public class SandstormView extends View {

    private static final int GRAIN_COUNT = 90;
    // Tan, camel, sienna and wheat grains.
    private static final int[] GRAIN_COLORS = { 0xFFD2B48C, 0xFFC19A6B, 0xFFA0522D, 0xFFE3C08D };
    // Ochre wash over the whole view; onDraw pulses its alpha between 35 and 75.
    private static final int COLOR_WASH = 0xFFC8963C;

    private Paint grainPaint;
    private Paint washPaint;
    private List<SandGrain> grains = new ArrayList<>();
    private ValueAnimator animator;
    private final Random random = new Random();
    private float washPhase;
    private int width, height;

    public SandstormView(Context context) { this(context, null); }

    public SandstormView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public SandstormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        grainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        grainPaint.setStyle(Paint.Style.STROKE);
        grainPaint.setStrokeCap(Paint.Cap.ROUND);

        // No anti-aliasing is needed because this paint only fills the view's axis-aligned
        // rectangle.
        washPaint = new Paint();
        washPaint.setColor(COLOR_WASH);
        washPaint.setStyle(Paint.Style.FILL);
    }

    private void initGrains() {
        grains.clear();
        for (int i = 0; i < GRAIN_COUNT; i++) {
            SandGrain g = new SandGrain();
            // x is spread across the width only at start. Later respawns place it off the left
            // edge.
            g.x = random.nextFloat() * width;
            resetGrainParams(g);
            grains.add(g);
        }
    }

    private void resetGrainParams(SandGrain g) {
        // y is re-drawn on every respawn. Drift can carry a grain out through the top or bottom,
        // which also respawns it.
        g.y = random.nextFloat() * height;
        // One seed drives size, speed and alpha, so bigger grains look nearer: seed 0.5 gives
        // radius 3, speed 10, alpha 170.
        float seed = random.nextFloat();
        g.radius = 1.5f + seed * 3f;
        g.speed = 6f + seed * 8f;
        g.alpha = 120 + (int) (seed * 100);
        // Slight vertical drift of at most 0.6 px per frame, up or down.
        g.drift = (random.nextFloat() - 0.5f) * 1.2f;
        g.color = GRAIN_COLORS[random.nextInt(GRAIN_COLORS.length)];
    }

    /**
     * Both attach and visibility changes call this. The early return keeps a single animator
     * running.
     */
    private void startAnim() {
        if (animator != null && animator.isRunning()) return;
        if (animator == null) {
            // The animated value is never read. The animator ticks once per frame, so speed is 6
            // to 14 px per frame.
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
        // Before layout the height is 0, and the bounds test would respawn every grain.
        if (height == 0) return;
        // 0.01 rad per frame is one slow wash pulse about every 10 s at 60 fps.
        washPhase += 0.01f;
        for (SandGrain g : grains) {
            g.x += g.speed;
            g.y += g.drift;
            // The streak trails 1.5 speeds behind the grain, so it respawns once the tail has
            // left the right edge.
            if (g.x - g.speed * 1.5f > width || g.y < 0 || g.y > height) {
                // Respawns up to a third of a width off the left edge, staggering the gusts.
                g.x = -random.nextFloat() * width * 0.3f;
                // x is set before this call because resetGrainParams chooses y but never x.
                resetGrainParams(g);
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
        // Grains are spread by width and height, so each resize regenerates them all.
        initGrains();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before layout.
        if (width == 0 || height == 0) return;
        // 55 plus or minus 20 gives alpha 35 to 75. This replaces the full alpha of COLOR_WASH.
        washPaint.setAlpha(55 + (int) (20 * Math.sin(washPhase)));
        // The wash goes down first so the grains are drawn over it.
        canvas.drawRect(0, 0, width, height, washPaint);
        for (SandGrain g : grains) {
            grainPaint.setColor(g.color);
            // setColor resets the alpha to the colour's own, so setAlpha has to follow it.
            grainPaint.setAlpha(g.alpha);
            // The stroke is one diameter wide, so the round caps give each grain its radius.
            grainPaint.setStrokeWidth(g.radius * 2f);
            // Fast grains smear into short streaks along the wind, 1.5 frames of travel long.
            canvas.drawLine(g.x - g.speed * 1.5f, g.y, g.x, g.y, grainPaint);
        }
    }

    public static class SandGrain {
        float x, y;
        float speed;
        float drift;
        float radius;
        int color;
        int alpha;

        private SandGrain() {}
    }
}
