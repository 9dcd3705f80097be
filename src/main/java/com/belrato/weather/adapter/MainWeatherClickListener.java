package com.belrato.weather.adapter;

import android.view.View;

/**
 * Routes a click to the adapter by action code: 0 goes to addCityFromButton and any other value
 * to addCityFromCard.
 */
public final class MainWeatherClickListener implements View.OnClickListener {
    public final int action;
    public final MainWeatherAdapter adapter;

    public MainWeatherClickListener(MainWeatherAdapter adapter, int action) {
        this.action = action;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                MainWeatherAdapter.addCityFromButton(this.adapter, view);
                return;
            default:
                MainWeatherAdapter.addCityFromCard(this.adapter, view);
                return;
        }
    }
}
