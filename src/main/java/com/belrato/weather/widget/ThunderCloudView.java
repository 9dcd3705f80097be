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
 * Dark storm clouds drifting left to right along the top edge, each a shaded union of puffs.
 */
public class ThunderCloudView extends View {

    private static final int CLOUD_COUNT = 5;
    // Puffs of one cloud as {x, y, radius} in units of its size: a long, low base with heavy bumps,
    // spanning about 1.1 sizes either side of the centre.
    private static final float[][] PUFFS = {
            {-0.75f, 0.05f, 0.35f}, {-0.35f, -0.10f, 0.45f}, {0.10f, -0.15f, 0.50f},
            {0.55f, -0.05f, 0.42f}, {0.80f, 0.10f, 0.30f}, {0.00f, 0.15f, 0.45f}
    };

    private Paint paint;
    private List<Cloud> clouds = new ArrayList<>();
    private ValueAnimator animator;
    private final Random random = new Random();
    private int width, height;

    public ThunderCloudView(Context context) { this(context, null); }

    public ThunderCloudView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public ThunderCloudView(Context context, AttributeSet attrs, int defStyleAttr) {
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
            // Size is 25% to 40% of the width, so neighbouring clouds overlap into one dark
            // ceiling.
            c.size = width * (0.25f + random.nextFloat() * 0.15f);
            // Evenly spaced starts with some jitter keep the top covered from the first frame.
            c.x = width * (i + random.nextFloat() * 0.5f) / (CLOUD_COUNT - 1);
            // One winding direction for every puff makes the path fill their union.
            c.path = new Path();
            for (float[] p : PUFFS) {
                // Puffs are laid out around the cloud's own centre; onDraw moves there, so the
                // path is built once and reused as the cloud drifts.
                c.path.addCircle(p[0] * c.size, p[1] * c.size, p[2] * c.size, Path.Direction.CW);
            }
            // Size and path stay for the cloud's life; only height, speed and colours change when
            // it wraps.
            resetCloudParams(c);
            clouds.add(c);
        }
    }

    private void resetCloudParams(Cloud c) {
        // Centres stay in the top 20%, so the heavy clouds hang across the top edge.
        c.y = height * (0.02f + random.nextFloat() * 0.18f);
        // Slower than CloudView: at width 1000 it ranges 0.15 to 0.35 px per frame.
        c.speed = width * (0.00015f + random.nextFloat() * 0.0002f);
        // Dark grey body at alpha 170 to 219; the underside is drawn 40% darker.
        int grey = 0x40 + random.nextInt(0x20);
        c.color = Color.argb(170 + random.nextInt(50), grey, grey, grey);
        // A grey of 0x50 (80) gives an underside of 48.
        int shade = grey * 6 / 10;
        // The underside keeps the body's alpha so both layers fade alike.
        c.shadeColor = Color.argb(Color.alpha(c.color), shade, shade, shade);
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
        // No clouds exist before the first size.
        if (height == 0) return;
        for (Cloud c : clouds) {
            c.x += c.speed;
            // Puffs reach 1.1 sizes from the centre, so past 1.2 sizes the cloud is fully off the
            // right edge and re-enters from the left.
            if (c.x - c.size * 1.2f > width) {
                // Re-entering 1.2 sizes left of the edge keeps the cloud hidden until it drifts
                // in.
                c.x = -c.size * 1.2f;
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
        if (changedView == this) {
            if (visibility == VISIBLE) startAnim(); else stopAnim();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        // Any size change rebuilds every cloud from its starting spread.
        initClouds();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (width == 0) return;
        for (Cloud c : clouds) {
            // Save and restore keep one cloud's translation from carrying into the next.
            int saveCount = canvas.save();
            canvas.translate(c.x, c.y);
            // The darker copy, shifted down by 8% of the size, peeks out below as a heavy belly.
            paint.setColor(c.shadeColor);
            canvas.translate(0, c.size * 0.08f);
            canvas.drawPath(c.path, paint);
            // The body goes back to c.y and is drawn second, so the shade shows only along the
            // bottom 8%.
            canvas.translate(0, -c.size * 0.08f);
            paint.setColor(c.color);
            canvas.drawPath(c.path, paint);
            canvas.restoreToCount(saveCount);
        }
    }

    public static class Cloud {
        float x, y;
        float speed;
        float size;
        int color;
        int shadeColor;
        Path path;

        /**
         * Clouds are only made by this view.
         */
        private Cloud() {}
    }
}
