/*
 * Draws an animated night sky of fifty twinkling stars and a glowing moon near the top right.
 * onSizeChanged stores the size, places the moon, builds the glow shader and scatters new stars,
 * so nothing is drawn until the first layout. One repeating ValueAnimator runs only while the view
 * is attached and itself visible. Each update advances every star's phase and invalidates, and
 * onDraw turns each phase into that star's alpha.
 */
package com.belrato.weather.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StarrySkyView extends View {

    /**
     * initStars always rebuilds exactly this many stars on each size change.
     */
    private static final int STAR_COUNT = 50;

    private Paint starPaint;
    private Paint moonPaint;
    private Paint glowPaint;
    /**
     * Cleared and refilled by initStars, then read by the animator callback and onDraw.
     */
    private List<Star> stars = new ArrayList<>();
    /**
     * Created on the first start and kept afterwards, so a later start reuses the same listener.
     */
    private ValueAnimator animator;
    private final Random random = new Random();
    /**
     * Zero until onSizeChanged runs, and derived again on every resize.
     */
    private float moonX, moonY, moonRadius;
    private int width, height;

    public StarrySkyView(Context context) { this(context, null); }

    public StarrySkyView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public StarrySkyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        starPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        starPaint.setColor(0xFFFFFFFF);
        starPaint.setStyle(Paint.Style.FILL);

        moonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        moonPaint.setColor(0xFFF5F1DC);
        moonPaint.setStyle(Paint.Style.FILL);

        glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        glowPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Clears the list first so a resize replaces the stars rather than adding to them; it needs
     * width and height set first, which onSizeChanged does before calling it.
     */
    private void initStars() {
        stars.clear();
        for (int i = 0; i < STAR_COUNT; i++) {
            Star s = new Star();
            s.x = random.nextFloat() * width;
            // Stars keep to the top 75%, leaving the lower card, where the text sits, calmer.
            s.y = random.nextFloat() * height * 0.75f;
            // Radius runs from 1 to 3 px.
            s.radius = 1f + random.nextFloat() * 2f;
            // nextInt(136) gives 0 to 135, so baseAlpha spans 120 to 255 and stays inside the
            // paint's 0 to 255 alpha range.
            s.baseAlpha = 120 + random.nextInt(136);
            // 0.02 to 0.07 rad per frame is one twinkle every 1.5 to 5.2 s at 60 fps.
            s.twinkleStep = 0.02f + random.nextFloat() * 0.05f;
            // A random starting phase keeps the stars from pulsing in step.
            s.phase = random.nextFloat() * (float) (Math.PI * 2);
            stars.add(s);
        }
    }

    /**
     * Returns early when already running, so repeated attach and visibility calls don't restart
     * it; the 0 to 1 value is never read, and the endless one-second cycle serves only as a
     * per-frame tick.
     */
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
        // cancel keeps the animator object, so startAnim can start it again later.
        if (animator != null) animator.cancel();
    }

    /**
     * Phase only grows and is never wrapped; Math.sin accepts any angle, so onDraw needs no
     * reduction.
     */
    private void updatePhysics() {
        if (height == 0) return;
        for (Star s : stars) {
            s.phase += s.twinkleStep;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts only when already visible; a later change to VISIBLE starts it through
        // onVisibilityChanged.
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
        // Only this view's own visibility counts, so a change reported for an ancestor starts or
        // stops nothing.
        if (changedView == this) {
            if (visibility == VISIBLE) startAnim(); else stopAnim();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        // The moon takes the sun's spot from DaySkyView, top right.
        moonX = w * 0.85f;
        // Both take the shorter side: at 1080 x 600 the moon sits at (918, 90) with radius 36, and
        // the glow reaches 108.
        moonY = Math.min(w, h) * 0.15f;
        moonRadius = Math.min(w, h) * 0.06f;
        // A zero-sized view would give a zero gradient radius, which RadialGradient rejects.
        if (moonRadius > 0) {
            glowPaint.setShader(new RadialGradient(moonX, moonY, moonRadius * 3f,
                    new int[]{ 0x40FFF8E1, 0x00FFF8E1 },
                    new float[]{ 0.0f, 1.0f },
                    Shader.TileMode.CLAMP));
        }
        initStars();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing before the first layout, when the moon and stars have no place yet.
        if (width == 0 || height == 0) return;
        for (Star s : stars) {
            // Alpha swings between 30% and 100% of the star's base, so stars dim but never vanish.
            float twinkle = 0.65f + 0.35f * (float) Math.sin(s.phase);
            // With baseAlpha 200, sin of -1 gives 0.3 and alpha 60, and sin of 1 gives the full
            // 200.
            starPaint.setAlpha((int) (s.baseAlpha * twinkle));
            canvas.drawCircle(s.x, s.y, s.radius, starPaint);
        }
        // The moon is drawn last so it covers any star behind it.
        canvas.drawCircle(moonX, moonY, moonRadius * 3f, glowPaint);
        // The glow under it fades from alpha 0x40 at the centre to transparent at three moon
        // radii.
        canvas.drawCircle(moonX, moonY, moonRadius, moonPaint);
    }

    /**
     * Fields are filled only by initStars, and the private constructor keeps creation inside this
     * view's code.
     */
    public static class Star {
        float x, y;
        float radius;
        float twinkleStep, phase;
        int baseAlpha;

        private Star() {}
    }
}
