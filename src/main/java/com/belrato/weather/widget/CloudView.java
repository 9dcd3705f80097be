package com.belrato.weather.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Draws CLOUD_COUNT translucent clouds drifting right, each re-entering from the left. It animates
 * only while attached and visible.
 */
public class CloudView extends View {

    private static final int CLOUD_COUNT = 4;
    // Puffs of one cloud as {x, y, radius} in units of the cloud's size; together they span about
    // one size either side of the centre.
    private static final float[][] PUFFS = {
            {-0.55f, 0.10f, 0.35f}, {-0.15f, -0.12f, 0.45f}, {0.30f, -0.05f, 0.40f},
            {0.65f, 0.12f, 0.30f}, {0.05f, 0.18f, 0.38f}
    };

    private Paint paint;
    /**
     * Empty until the first onSizeChanged, so nothing is drawn before layout.
     */
    private List<Cloud> clouds = new ArrayList<>();
    private ValueAnimator animator;
    private final Random random = new Random();
    private int width, height;

    public CloudView(Context context) { this(context, null); }

    public CloudView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public CloudView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    private void initClouds() {
        clouds.clear();
        for (int i = 0; i < CLOUD_COUNT; i++) {
            Cloud c = new Cloud();
            // Size is 20% to 35% of the width; the puffs span 1.85 sizes, so at width 1000 a cloud
            // is about 370 to 650 px wide.
            c.size = width * (0.2f + random.nextFloat() * 0.15f);
            // x is the cloud's centre, spread across the width so clouds are scattered on the
            // first frame.
            c.x = random.nextFloat() * width;
            // All puffs share one winding direction, so the path fills their union and overlaps
            // are not drawn twice at double alpha.
            c.path = new Path();
            // The path is built around the cloud's centre and moved into place by translate in
            // onDraw. resetCloudParams leaves size and path alone, so a re-entering cloud keeps
            // its shape.
            for (float[] p : PUFFS) {
                c.path.addCircle(p[0] * c.size, p[1] * c.size, p[2] * c.size, Path.Direction.CW);
            }
            resetCloudParams(c);
            clouds.add(c);
        }
    }

    private void resetCloudParams(Cloud c) {
        // The centre falls between 10% and 55% of the height.
        c.y = height * (0.1f + random.nextFloat() * 0.45f);
        // Pixels per animator update; at width 1000 it ranges 0.3 to 0.8 px per frame.
        c.speed = width * (0.0003f + random.nextFloat() * 0.0005f);
        // White to light grey body at alpha 60 to 109, translucent over the background.
        int grey = 0xE0 + random.nextInt(0x20);
        c.color = Color.argb(60 + random.nextInt(50), grey, grey, grey);
    }

    private void startAnim() {
        // Both attach and visibility changes call this. The early return keeps a single animator
        // running.
        if (animator != null && animator.isRunning()) return;
        if (animator == null) {
            // The animated value is never read. The animator only ticks once per frame, so speeds
            // are in pixels per frame.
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
        // cancel stops the updates but keeps the animator, so startAnim can restart it.
        if (animator != null) animator.cancel();
    }

    private void updatePhysics() {
        // Before layout the height is 0 and there are no clouds to move.
        if (height == 0) return;
        for (Cloud c : clouds) {
            c.x += c.speed;
            // The outermost puff ends 0.95 size from the centre, 1.05 with the soft pass in onDraw,
            // so past 1.1 sizes the cloud is fully gone and re-enters from the left.
            if (c.x - c.size * 1.1f > width) {
                // The cloud restarts fully hidden past the left edge, with a new height, speed and
                // colour.
                c.x = -c.size * 1.1f;
                resetCloudParams(c);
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
        // Only this view's own visibility is acted on. Changes passed down from an ancestor arrive
        // with another changedView and are ignored.
        if (changedView == this) {
            if (visibility == VISIBLE) startAnim(); else stopAnim();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        // Positions and sizes scale with the width, so every resize regenerates all clouds.
        initClouds();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (width == 0) return;
        for (Cloud c : clouds) {
            // Restoring to saveCount undoes both the translate and the inner save.
            int saveCount = canvas.save();
            canvas.translate(c.x, c.y);
            // setColor carries the cloud's alpha. The two setAlpha calls below override it for
            // each pass.
            paint.setColor(c.color);
            // A faint pass 10% larger at a third of the alpha softens the cloud's outline.
            paint.setAlpha(Color.alpha(c.color) / 3);
            canvas.save();
            // The scale is about the cloud's centre because the translate came first.
            canvas.scale(1.1f, 1.1f);
            canvas.drawPath(c.path, paint);
            canvas.restore();
            paint.setAlpha(Color.alpha(c.color));
            canvas.drawPath(c.path, paint);
            canvas.restoreToCount(saveCount);
        }
    }

    public static class Cloud {
        float x, y;
        float speed;
        float size;
        int color;
        Path path;

        private Cloud() {}
    }
}
