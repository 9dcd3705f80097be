package com.belrato.weather.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A city as the location API returns it, used both for search results and for the saved city
 * list. The transient fields hold the page's runtime loading state and fetched data; Gson skips
 * them, so they are never persisted and a city read back from storage starts unloaded.
 */
public class LocationModel {

    // 城市唯一 Key，用于请求天气数据
    @SerializedName("Key")
    public String key;

    // 本地化城市名
    @SerializedName("LocalizedName")
    public String name;

    // 所属行政区（省/州）
    @SerializedName("AdministrativeArea")
    public AdministrativeArea adminArea;

    // 所属国家
    @SerializedName("Country")
    public Country country;

    // --- 运行时状态（不持久化） ---
    public transient boolean isLoading;
    /**
     * This and the fields below reset to false and null whenever a city is read back from storage.
     * A restored city holds no weather until they are set again.
     */
    public transient boolean isLoadSuccess;
    public transient CurrentWeather weatherData;
    public transient DailyForecast forecastData;
    public transient List<WeatherAlert> alertData;

    /**
     * adminArea and country are null when the response omits them.
     */
    public static class AdministrativeArea {
        @SerializedName("LocalizedName")
        public String name;
    }

    public static class Country {
        @SerializedName("LocalizedName")
        public String name;
    }
}
