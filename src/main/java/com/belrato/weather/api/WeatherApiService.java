/*
 * Declares the Retrofit GET endpoints of a weather API. Each method only builds a Call, which
 * sends nothing until it is executed or enqueued. City lookup takes a text query or a
 * latitude/longitude query, and the other three calls put a location key in the path.
 */
package com.belrato.weather.api;

import com.belrato.weather.model.CurrentWeather;
import com.belrato.weather.model.DailyForecast;
import com.belrato.weather.model.LocationModel;
import com.belrato.weather.model.WeatherAlert;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface WeatherApiService {

    // 搜索城市，Map 用来接收额外的参数
    @GET("locations/v1/cities/search.json")
    Call<List<LocationModel>> searchCity(@Query("q") String query, @QueryMap Map<String, String> options);

    // 获取实时天气
    @GET("currentconditions/v1/{locationKey}")
    Call<List<CurrentWeather>> getCurrentWeather(@Path("locationKey") String locationKey, @Query("details") String details, @QueryMap Map<String, String> options);

    // 获取10天预报
    @GET("forecasts/v1/daily/10day/{locationKey}")
    Call<DailyForecast> get10DayForecast(@Path("locationKey") String locationKey, @Query("details") String details, @Query("metric") String metric, @QueryMap Map<String, String> options);

    /**
     * Looks a location up by a latitude/longitude string passed as q, and returns a single object
     * rather than a list.
     */
    @GET("locations/v1/cities/geoposition/search.json")
    Call<LocationModel> searchByGeoposition(@Query("q") String latLong, @QueryMap Map<String, String> options);

    // 获取天气预警
    // alerts 接口返回的是一个列表
    @GET("alerts/v1/{locationKey}")
    Call<List<WeatherAlert>> getAlerts(@Path("locationKey") String locationKey, @Query("details") String details, @QueryMap Map<String, String> options);
}
