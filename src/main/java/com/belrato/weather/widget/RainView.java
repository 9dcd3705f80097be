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
 * Draws DROP_COUNT slanted rain streaks falling down and to the left. It animates only while
 * attached and visible.
 */
public class RainView extends View {

    private static final int DROP_COUNT = 60;
    // Sideways drift per pixel of fall; 0.25 tilts the streaks about 14 degrees from vertical.
    private static final float SLANT = 0.25f;

    private Paint paint;
    private List<RainDrop> drops = new ArrayList<>();
    private ValueAnimator animator;
    private final Random random = new Random();
    private int width, height;

    public RainView(Context context) { this(context, null); }

    public RainView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public RainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Only the colour is kept from this value. onDraw sets each drop's own alpha.
        paint.setColor(0xFFD6E6F5);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.5f);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void initDrops() {
        drops.clear();
        for (int i = 0; i < DROP_COUNT; i++) {
            RainDrop d = new RainDrop();
            // Drops start anywhere from one height above to the bottom, so the first frame is
            // already full of rain.
            d.y = height * (random.nextFloat() * 2f - 1f);
            resetDropParams(d);
            drops.add(d);
        }
    }

    private void resetDropParams(RainDrop d) {
        // Drops drift left as they fall, so they spawn up to height * SLANT past the right edge to
        // also cover the lower right corner.
        d.x = random.nextFloat() * (width + height * SLANT);
        // One seed drives length, speed and alpha, so longer streaks are also faster and brighter:
        // seed 0.5 gives length 45, speed 24, alpha 130.
        float seed = random.nextFloat();
        d.length = 30f + seed * 30f;
        d.speed = 18f + seed * 12f;
        d.alpha = 90 + (int) (seed * 80);
    }

    private void startAnim() {
        // Both attach and visibility changes call this. The early return keeps a single animator
        // running.
        if (animator != null && animator.isRunning()) return;
        if (animator == null) {
            // The animated value is never read. The animator ticks once per frame, so speed is 18
            // to 30 px per frame.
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
        // Before layout the height is 0, so drops would respawn at once.
        if (height == 0) return;
        for (RainDrop d : drops) {
            d.y += d.speed;
            // x moves SLANT pixels per pixel of fall, matching the tail direction drawn in onDraw.
            d.x -= d.speed * SLANT;
            // The tail trails the head by length, so the drop respawns only once the whole streak
            // is below the bottom.
            if (d.y - d.length > height) {
                // Respawns within half a height above the top keep the rain evenly spread.
                d.y = -random.nextFloat() * height * 0.5f;
                // y is set before this call because resetDropParams chooses only x, length, speed
                // and alpha.
                resetDropParams(d);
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
        // Only this view's own visibility is acted on. Changes passed down from an ancestor are
        // ignored.
        if (changedView == this) {
            if (visibility == VISIBLE) startAnim(); else stopAnim();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        // Spawn ranges scale with width and height, so each resize regenerates every drop.
        initDrops();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (RainDrop d : drops) {
            // Skips streaks still wholly above the view.
            if (d.y < 0) continue;
            paint.setAlpha(d.alpha);
            // The tail sits up and to the right of the head, along the drop's path.
            canvas.drawLine(d.x, d.y, d.x + d.length * SLANT, d.y - d.length, paint);
        }
    }

    public static class RainDrop {
        float x, y;
        float speed;
        float length;
        int alpha;

        private RainDrop() {}
    }
}
