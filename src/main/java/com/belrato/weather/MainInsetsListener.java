/*
 * Passes window insets to a static MainActivity handler and returns whatever insets that handler
 * gives back.
 */
package com.belrato.weather;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class MainInsetsListener implements OnApplyWindowInsetsListener {
    public final MainActivity activity;

    public MainInsetsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        return MainActivity.onApplyWindowInsets(this.activity, view, insets);
    }
}
