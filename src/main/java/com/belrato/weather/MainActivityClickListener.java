/*
 * Shares one click listener class among MainActivity's buttons: kind 0 handles the side location
 * button, 1 opens the search dialog, and any other value opens the about screen, each through a
 * static MainActivity method.
 */
package com.belrato.weather;

import android.view.View;

public final class MainActivityClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public MainActivityClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                MainActivity.onSideLocationClicked(this.activity, view);
                break;
            case 1:
                MainActivity.showSearchDialog(this.activity, view);
                break;
            default:
                MainActivity.onAboutClicked(this.activity, view);
                break;
        }
    }
}
