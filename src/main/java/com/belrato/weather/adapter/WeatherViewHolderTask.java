package com.belrato.weather.adapter;

/**
 * Runnable that calls one holder routine chosen by action code; 0 to 4 pick hideRefreshHeader,
 * showUpdateComplete, fadeOutRefreshStatus, bounceAfterSuccess and hideHeaderAfterSpringBack.
 */
public final class WeatherViewHolderTask implements Runnable {
    public final int action;
    public final MainWeatherAdapter.WeatherViewHolder holder;

    public WeatherViewHolderTask(MainWeatherAdapter.WeatherViewHolder holder, int action) {
        this.action = action;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                MainWeatherAdapter.WeatherViewHolder.hideRefreshHeader(this.holder);
                return;
            case 1:
                MainWeatherAdapter.WeatherViewHolder.showUpdateComplete(this.holder);
                return;
            case 2:
                MainWeatherAdapter.WeatherViewHolder.fadeOutRefreshStatus(this.holder);
                return;
            case 3:
                MainWeatherAdapter.WeatherViewHolder.bounceAfterSuccess(this.holder);
                return;
            case 4:
                MainWeatherAdapter.WeatherViewHolder.hideHeaderAfterSpringBack(this.holder);
                return;
            // Any code outside 0 to 4, negatives included, falls through to hideDeleteConfirm.
            default:
                MainWeatherAdapter.WeatherViewHolder.hideDeleteConfirm(this.holder);
                return;
        }
    }
}
