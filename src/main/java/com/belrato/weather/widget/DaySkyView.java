/*
 * Draws a sun near the top-right corner of the view: a faint halo, two layers of rotating rays,
 * and a bright core that pulses in size. onSizeChanged places and sizes the sun from the view's
 * smaller side and then rebuilds every gradient in updateShaders. onDraw reads those shaders
 * together with the rotation and scale values that two ValueAnimators keep writing. Animation runs
 * while the view is attached and visible. The breath animator does not call invalidate itself, so
 * its scale change appears on frames that the rotation animator requests.
 */
package com.belrato.weather.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class DaySkyView extends View {

    private Paint corePaint;
    private Paint haloPaint;
    /**
     * The sweep gradient masked by the radial fade. It is built once per size change and drawn for
     * both ray layers, with raySweepShader's local matrix changed between the two draws.
     */
    private ComposeShader rayComposeShader;

    private Paint rayPaint;
    private float rayRotation1 = 0f;
    private float rayRotation2 = 0f;

    /**
     * Ranges from 0.95 to 1.05 and multiplies both the ray radius and the core radius in onDraw.
     */
    private float breathScale = 1.0f;
    private ValueAnimator rotationAnim;
    private ValueAnimator breathAnim;

    private float sunX, sunY;
    private float sunCoreRadius;
    private float maxRayRadius;
    
    private int width, height;
    
    private Shader raySweepShader;
    private Shader rayRadialShader;
    private Matrix rayMatrix = new Matrix();

    public DaySkyView(Context context) { this(context, null); }
    public DaySkyView(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public DaySkyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        corePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        corePaint.setStyle(Paint.Style.FILL);

        haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        haloPaint.setStyle(Paint.Style.FILL);

        rayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rayPaint.setStyle(Paint.Style.FILL);
        rayPaint.setDither(true);
    }

    /**
     * Returns at once if rotation is already running. Otherwise it creates each animator on the
     * first call and restarts the same objects after a cancel. One 80 s cycle maps progress 0..1
     * to 0..360 degrees. For example, progress 0.5 gives rayRotation1 = 180 and rayRotation2 = 360
     * − 144 = 216.
     */
    private void startAnim() {
        if (rotationAnim != null && rotationAnim.isRunning()) return;

        if (rotationAnim == null) {
            rotationAnim = ValueAnimator.ofFloat(0f, 1f);
            rotationAnim.setDuration(80000); 
            rotationAnim.setRepeatCount(ValueAnimator.INFINITE);
            rotationAnim.setInterpolator(new LinearInterpolator());
            rotationAnim.addUpdateListener(animation -> {
                float progress = (float) animation.getAnimatedValue();
                rayRotation1 = progress * 360f;
                // second ray layer turns the other way, a bit slower
                rayRotation2 = 360f - (rayRotation1 * 0.8f);
                invalidate();
            });
        }
        rotationAnim.start();

        if (breathAnim == null) {
            breathAnim = ValueAnimator.ofFloat(0.95f, 1.05f);
            breathAnim.setDuration(4000);
            breathAnim.setRepeatCount(ValueAnimator.INFINITE);
            // With REVERSE the value runs 0.95→1.05 in 4 s and then back again, so one full pulse
            // takes 8 s.
            breathAnim.setRepeatMode(ValueAnimator.REVERSE);
            breathAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            breathAnim.addUpdateListener(animation -> {
                breathScale = (float) animation.getAnimatedValue();
            });
        }
        breathAnim.start();
    }

    private void stopAnim() {
        if (rotationAnim != null) rotationAnim.cancel();
        if (breathAnim != null) breathAnim.cancel();
    }

    /**
     * Returns until a non-zero size is known. Every gradient is centred at the sun's absolute
     * position, so all of them must be rebuilt whenever the position or radii change.
     */
    private void updateShaders() {
        if (width == 0 || height == 0) return;

        // Fades to transparent at 1.5× the core radius. That matches the unscaled core circle
        // drawn in onDraw.
        RadialGradient coreShader = new RadialGradient(
                sunX, sunY, sunCoreRadius * 1.5f,
                new int[]{ 0xE6FFFFFF, 0x99FFFFFF, 0x00FFFFFF },
                new float[]{ 0.0f, 0.4f, 1.0f },
                Shader.TileMode.CLAMP);
        corePaint.setShader(coreShader);

        // Radius of 4× the core matches the halo circle drawn in onDraw, so the halo reaches
        // transparent exactly at its edge.
        RadialGradient haloShader = new RadialGradient(
                sunX, sunY, sunCoreRadius * 4.0f,
                new int[]{ 0x15FFFFFF, 0x00FFFFFF },
                new float[]{ 0.0f, 1.0f },
                Shader.TileMode.CLAMP);
        haloPaint.setShader(haloShader);

        int[] sweepColors = {
                0x00000000, 0x10FFFFFF, 0x00000000, 0x00000000, 0x25FFFFFF, 0x00000000, 
                0x00000000, 0x00000000, 0x05FFFFFF, 0x15FFFFFF, 0x05FFFFFF, 0x00000000,
                0x00000000, 0x08FFFFFF, 0x30FFFFFF, 0x08FFFFFF, 0x00000000
        };
        
        // There are 17 colours for 17 positions, and positions are fractions of a full turn.
        // Non-transparent stops make narrow wedges. For example, stops at 0.25, 0.30 and 0.35 form
        // one wedge spanning 0.1 turn, or 36 degrees.
        raySweepShader = new SweepGradient(sunX, sunY, sweepColors,
                new float[]{
                        0.00f, 0.08f, 0.16f, 0.25f, 0.30f, 0.35f, 
                        0.36f, 0.50f, 0.55f, 0.65f, 0.75f, 0.76f, 
                        0.85f, 0.90f, 0.95f, 0.98f, 1.00f
                });
        
        // Opaque white at the centre, alpha 0xB3 halfway out, and transparent at maxRayRadius.
        // Through DST_IN this alpha scales the sweep's alpha.
        rayRadialShader = new RadialGradient(sunX, sunY, maxRayRadius,
                new int[]{ 0xFFFFFFFF, 0xB3FFFFFF, 0x00FFFFFF },
                new float[]{ 0.0f, 0.5f, 1.0f },
                Shader.TileMode.CLAMP);

        // rays fade out with distance from the sun
        rayComposeShader = new ComposeShader(raySweepShader, rayRadialShader, PorterDuff.Mode.DST_IN);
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

        // A 450 px threshold on the smaller side picks the mode. For a 400×300 view the minimum is
        // 300, so it is small: sunX = 340, sunY = 45, core = 24, rays = 165. Small views use a
        // software layer, sit the sun a little lower and have shorter rays.
        boolean isSmall = Math.min(w, h) <= 450;
        
        if (isSmall) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            sunX = w * 0.85f;
            sunY = Math.min(w, h) * 0.15f;
            sunCoreRadius = Math.min(w, h) * 0.08f;
            maxRayRadius = Math.min(w, h) * 0.55f;
        } else {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
            sunX = w * 0.85f;
            sunY = Math.min(w, h) * 0.12f;
            sunCoreRadius = Math.min(w, h) * 0.08f;
            maxRayRadius = Math.min(w, h) * 0.75f;
        }

        updateShaders();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // rayComposeShader stays null until updateShaders has run with a non-zero size.
        if (width == 0 || rayComposeShader == null) return;

        canvas.drawCircle(sunX, sunY, sunCoreRadius * 4.0f, haloPaint);

        float currentRayRadius = maxRayRadius * breathScale;
        
        // Uses the same threshold as onSizeChanged. A paint alpha of 35 or 30 out of 255 dims the
        // whole ray shader further.
        boolean isSmall = Math.min(width, height) <= 450;
        int rayAlpha = isSmall ? 35 : 30;
        
        // Rotating about the sun's centre spins the wedges in place rather than moving the
        // gradient's origin.
        rayMatrix.setRotate(rayRotation1, sunX, sunY);
        raySweepShader.setLocalMatrix(rayMatrix);
        rayPaint.setShader(rayComposeShader);
        rayPaint.setAlpha(rayAlpha);
        canvas.drawCircle(sunX, sunY, currentRayRadius, rayPaint);
        
        rayMatrix.setRotate(rayRotation2, sunX, sunY);
        raySweepShader.setLocalMatrix(rayMatrix);
        rayPaint.setShader(rayComposeShader);
        rayPaint.setAlpha(rayAlpha);
        // The second, counter-rotating layer is drawn 5% larger than the first.
        canvas.drawCircle(sunX, sunY, currentRayRadius * 1.05f, rayPaint);
        // Restores full alpha so the paint's state is neutral before the next frame.
        rayPaint.setAlpha(255);

        // The core is drawn last, on top of the halo and rays, and breathes with them.
        float coreR = sunCoreRadius * 1.5f * breathScale;
        canvas.drawCircle(sunX, sunY, coreR, corePaint);
    }
}
