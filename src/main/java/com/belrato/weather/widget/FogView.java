/*
 * Animates fog as a fixed set of large soft white blobs drifting left to right through the upper
 * part of the view. onSizeChanged regenerates all particles for the new size. A repeating animator
 * advances each particle a fixed step per update and invalidates. onDraw squashes each blob into a
 * wide ellipse and fades it near the left and right edges.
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

public class FogView extends View {

    private static final int PARTICLE_COUNT = 15; 
    
    private static final int COLOR_FOG_CORE = 0xFFFFFFFF; 
    private static final int COLOR_FOG_EDGE = 0x00FFFFFF; 

    private Paint paint;
    private List<FogParticle> particles = new ArrayList<>();
    private ValueAnimator animator;
    
    private int width, height;

    public FogView(Context context) { this(context, null); }

    public FogView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public FogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true); 
    }

    /**
     * Radius is 40–80% of width, and x starts anywhere from −radius to width. y lies between 10%
     * and 70% of the height. For a 1000 px width: radius is 400..800, speed is 0.17..0.67 px per
     * update, and baseAlpha is 20..59.
     */
    private void initParticles() {
        particles.clear();
        Random random = new Random();
        for (int i = 0; i < PARTICLE_COUNT; i++) {
            FogParticle p = new FogParticle();
            p.radius = width * (0.4f + random.nextFloat() * 0.4f);
            p.x = -p.radius + random.nextFloat() * (width + p.radius);
            float minY = height * 0.1f;
            float maxY = height * 0.7f;
            p.y = minY + random.nextFloat() * (maxY - minY);

            // Speed is pixels per animator update rather than per second, so drift speed follows
            // the frame rate.
            p.speed = width * (0.01f + random.nextFloat() * 0.03f) / 60f; 
            p.baseAlpha = 20 + random.nextInt(40); 

            updateParticleShader(p);
            particles.add(p);
        }
    }

    private void startAnim() {
        if (animator != null && animator.isRunning()) return;

        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            // The duration and infinite repeat only keep updates coming. The animated value is
            // ignored.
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

    /**
     * The gradient is centred at the origin because onDraw translates the canvas to the particle.
     * Movement therefore never requires a rebuild; only a radius change does. A zero radius (zero
     * width) leaves the shader null.
     */
    private void updateParticleShader(FogParticle p) {
        if (p.radius <= 0) return;
        p.shader = new RadialGradient(
                0, 0, p.radius,
                new int[]{ COLOR_FOG_CORE, COLOR_FOG_EDGE },
                new float[]{ 0.0f, 1.0f },
                Shader.TileMode.CLAMP);
    }

    private void updatePhysics() {
        if (width == 0) return;
        for (FogParticle p : particles) {
            p.x += p.speed;
            // wrap around to the left edge once fully off screen
            if (p.x - p.radius > width) {
                p.x = -p.radius;
                float minY = height * 0.1f;
                float maxY = height * 0.7f;
                // Respawns in the same 10–70% height band, using Math.random instead of the Random
                // in initParticles.
                p.y = minY + (float)Math.random() * (maxY - minY);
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
            if (visibility == VISIBLE) startAnim(); else stopAnim();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        initParticles();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (width == 0) return;

        // Edge fade zones are a quarter of the width wide.
        float fadeDistance = width * 0.25f; 

        for (FogParticle p : particles) {
            float edgeFactor = 1.0f;

            // fade in near the left edge and out near the right edge
            if (p.x < fadeDistance) {
                float startX = -p.radius;
                // Left fade goes from 0 at x = −radius to 1 at fadeDistance. With width 1000,
                // radius 500 and x = −125: (375)/(750) = 0.5.
                edgeFactor = (p.x - startX) / (fadeDistance - startX);
            } else if (p.x > width - fadeDistance) {
                float startX = width - fadeDistance;
                // Right fade goes from 1 at width − fadeDistance to 0 at width + radius, where the
                // wrap happens. With width 1000, radius 500 and x = 1000: 1 − 250/750 ≈ 0.67.
                edgeFactor = 1.0f - (p.x - startX) / (width + p.radius - startX);
            }

            edgeFactor = Math.max(0f, Math.min(1f, edgeFactor));
            int currentAlpha = (int)(p.baseAlpha * edgeFactor);

            if (currentAlpha <= 0) continue;

            int saveCount = canvas.save();
            canvas.translate(p.x, p.y);
            // Scaling after translating stretches the circle and its gradient into an ellipse 1.5×
            // wide and 0.6× tall, centred on the particle.
            canvas.scale(1.5f, 0.6f); 
            paint.setShader(p.shader);
            paint.setAlpha(currentAlpha); 
            canvas.drawCircle(0, 0, p.radius, paint);
            // Undoes this particle's translate and scale so they do not build up across the loop.
            canvas.restoreToCount(saveCount);
        }
    }

    public static class FogParticle {
        float x, y;
        float speed;
        float radius;
        int baseAlpha;
        Shader shader;

        private FogParticle() {}
    }
}
