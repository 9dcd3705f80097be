package com.belrato.weather.adapter;

import android.view.View;

/**
 * Routes a click to the adapter by action code: 0 goes to onPrimaryClick and any other value to
 * onSecondaryClick.
 */
public final class MainWeatherClickListener implements View.OnClickListener {
    public final int action;
    public final MainWeatherAdapter adapter;

    public MainWeatherClickListener(MainWeatherAdapter mainWeatherAdapter, int i) {
        this.action = i;
        this.adapter = mainWeatherAdapter;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        MainWeatherAdapter mainWeatherAdapter = this.adapter;
        switch (i) {
            case 0:
                MainWeatherAdapter.onPrimaryClick(mainWeatherAdapter, view);
                return;
            default:
                MainWeatherAdapter.onSecondaryClick(mainWeatherAdapter, view);
                return;
        }
    }
}
