package com.belrato.weather.adapter;

/**
 * Runnable that calls one holder routine chosen by action code; 0 to 4 pick runFirst to runFifth.
 */
public final class WeatherViewHolderTask implements Runnable {
    public final int action;
    public final MainWeatherAdapter.WeatherViewHolder holder;

    public WeatherViewHolderTask(MainWeatherAdapter.WeatherViewHolder weatherViewHolder, int i) {
        this.action = i;
        this.holder = weatherViewHolder;
    }

    @Override
    public final void run() {
        int i = this.action;
        MainWeatherAdapter.WeatherViewHolder weatherViewHolder = this.holder;
        switch (i) {
            case 0:
                MainWeatherAdapter.WeatherViewHolder.runFirst(weatherViewHolder);
                return;
            case 1:
                MainWeatherAdapter.WeatherViewHolder.runSecond(weatherViewHolder);
                return;
            case 2:
                MainWeatherAdapter.WeatherViewHolder.runThird(weatherViewHolder);
                return;
            case 3:
                MainWeatherAdapter.WeatherViewHolder.runFourth(weatherViewHolder);
                return;
            case 4:
                MainWeatherAdapter.WeatherViewHolder.runFifth(weatherViewHolder);
                return;
            // Any code outside 0 to 4, negatives included, falls through to runLast.
            default:
                MainWeatherAdapter.WeatherViewHolder.runLast(weatherViewHolder);
                return;
        }
    }
}
