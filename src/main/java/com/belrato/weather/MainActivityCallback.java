package com.belrato.weather;

import p0.i_2;

/**
 * Kind is stored to tell apart several callbacks from the same activity.
 */
public final class MainActivityCallback implements i_2 {
    public final int kind;
    public final MainActivity activity;

    public MainActivityCallback(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
