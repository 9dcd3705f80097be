package com.belrato.weather;

import androidx.dynamicanimation.animation.DynamicAnimation;

/**
 * Kind is stored to tell apart several callbacks from the same activity: 0 is the refresh
 * spring, 1 the sidebar spring and any other value the drawer spring.
 */
public final class MainActivityCallback implements DynamicAnimation.OnAnimationUpdateListener {
    public final int kind;
    public final MainActivity activity;

    public MainActivityCallback(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
        switch (this.kind) {
            case 0:
                MainActivity.onRefreshSpringUpdate(this.activity, animation, value, velocity);
                break;
            case 1:
                MainActivity.onSidebarSpringUpdate(this.activity, animation, value, velocity);
                break;
            default:
                MainActivity.onDrawerSpringUpdate(this.activity, animation, value, velocity);
                break;
        }
    }
}
