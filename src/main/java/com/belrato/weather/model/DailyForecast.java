/*
 * Gson model of the daily forecast JSON; each SerializedName fixes the JSON key a field reads, so
 * Java fields can be renamed but the annotations must match the response.
 */
package com.belrato.weather.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The daily forecast response: one Daily entry per day, in date order starting with today.
 */
public class DailyForecast {

    /**
     * Stays null when the response lacks this key, so check it before iterating.
     */
    @SerializedName("DailyForecasts")
    public List<Daily> dailyForecasts;

    public static class Daily {
        // 日期，例如 "2024-05-01T07:00:00+08:00"
        @SerializedName("Date")
        public String date;

        // 白天天气
        @SerializedName("Day")
        public Day day;

        @SerializedName("Temperature")
        public Temperature temperature;
    }

    public static class Day {
        /**
         * A missing key leaves this primitive at 0.
         */
        @SerializedName("Icon")
        public int icon;

        @SerializedName("IconPhrase")
        public String iconPhrase;
    }

    public static class Temperature {
        @SerializedName("Minimum")
        public Value minimum;

        @SerializedName("Maximum")
        public Value maximum;
    }

    public static class Value {
        /**
         * A missing key leaves 0.0, which cannot be told apart from a real zero reading.
         */
        @SerializedName("Value")
        public double value;
    }
}
