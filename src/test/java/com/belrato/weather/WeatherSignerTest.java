/*
 * Checks, through a Retrofit client aimed at the inherited stub server, that a request signed by
 * WeatherSigner for the matching API type gets 200, while a signature made for another type, a
 * wrong weather.api.key system property, or no property at all each get 401.
 */
package com.belrato.weather;

import static org.junit.Assert.assertEquals;

import com.belrato.weather.api.WeatherApiService;
import com.belrato.weather.utils.WeatherSigner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class WeatherSignerTest extends AppTestSupport {

    @Test
    public void standInAcceptsSignedRequestsAndRefusesAWrongOrMissingKey() throws Exception {
        WeatherApiService api = new Retrofit.Builder().baseUrl(stub.baseUrl())
                .addConverterFactory(GsonConverterFactory.create()).build().create(WeatherApiService.class);

        assertEquals(200, api.getCurrentWeather("101020100", "true", WeatherSigner.getAuthParams("currentconditions")).execute().code());
        // a signature made for another api type does not pass
        assertEquals(401, api.getCurrentWeather("101020100", "true", WeatherSigner.getAuthParams("alerts")).execute().code());

        // The property is set before getAuthParams runs, so the test expects the signer to read
        // the key at call time.
        System.setProperty("weather.api.key", "wrong-key");
        assertEquals(401, api.searchCity("上海", WeatherSigner.getAuthParams("locations")).execute().code());

        // Clearing the property also keeps the wrong key out of later tests.
        System.clearProperty("weather.api.key");
        assertEquals(401, api.searchCity("上海", WeatherSigner.getAuthParams("locations")).execute().code());
    }
}
