package com.belrato.weather.model;

import com.google.gson.annotations.SerializedName;

/**
 * One element of the current-conditions list. Measured quantities share the Measure shape, whose
 * metric value is in the units the card shows: °C, km/h, mb, km and mm.
 */
public class CurrentWeather {

    // 观测时间，例如 "2024-05-01T07:00:00+08:00"
    @SerializedName("LocalObservationDateTime")
    public String obsTime;

    @SerializedName("WeatherText")
    public String weatherText;

    /**
     * Names the asset icons/<id>.svg. Gson leaves it 0 when the field is absent.
     */
    @SerializedName("WeatherIcon")
    public int weatherIcon;

    /**
     * Temperature, realFeel, pressure, visibility and precip1hr stay null when the response omits
     * them. Check each level before reading metric.value.
     */
    @SerializedName("Temperature")
    public Measure temperature;

    // 体感温度
    @SerializedName("RealFeelTemperature")
    public Measure realFeel;

    @SerializedName("RelativeHumidity")
    public int relativeHumidity;

    @SerializedName("Wind")
    public Wind wind;

    @SerializedName("UVIndex")
    public int uvIndex;

    @SerializedName("UVIndexText")
    public String uvIndexText;

    @SerializedName("Pressure")
    public Measure pressure;

    @SerializedName("Visibility")
    public Measure visibility;

    // 过去 1 小时降水量
    @SerializedName("Precip1hr")
    public Measure precip1hr;

    public static class Measure {
        @SerializedName("Metric")
        public Metric metric;
    }

    /**
     * A missing Value leaves 0, which cannot be told apart from a real 0.
     */
    public static class Metric {
        @SerializedName("Value")
        public double value;
    }

    /**
     * speed.metric.value is in km/h. The direction is a localized text, not degrees.
     */
    public static class Wind {
        @SerializedName("Direction")
        public Direction direction;

        @SerializedName("Speed")
        public Measure speed;
    }

    public static class Direction {
        // 本地化风向，例如 "东北"
        @SerializedName("Localized")
        public String localized;
    }
}
