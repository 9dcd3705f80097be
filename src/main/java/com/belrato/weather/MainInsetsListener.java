package com.belrato.weather;

import android.view.View;

import f1.m_2;

import h0.j2_2;
import h0.y_2;

public final class MainInsetsListener implements m_2, y_2 {
    public final MainActivity activity;

    public MainInsetsListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Forwards window insets to the activity, which returns the insets to pass on.
     */
    @Override
    public final j2_2 a(View view, j2_2 insets) {
        return MainActivity.j(this.activity, view, insets);
    }
}
