/*
 * Robolectric tests of CityStorage against the application context. They check the values returned
 * when nothing is stored and a city round trip that drops load state and weather data. The last
 * city key and the round-mode flag must also read back what was saved. Each test relies on
 * Robolectric giving it fresh application storage.
 */
package com.belrato.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belrato.weather.model.CurrentWeather;
import com.belrato.weather.model.LocationModel;
import com.belrato.weather.utils.CityStorage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CityStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void defaultsWhenNothingIsStored() {
        // With nothing saved the city list is empty, not null.
        List<LocationModel> cities = CityStorage.getCities(context);
        assertTrue(cities.isEmpty());
        // Adding to the returned list requires it to be mutable.
        cities.add(new LocationModel());
        assertEquals("", CityStorage.getLastCityKey(context));
        // With nothing stored, isRoundMode returns whichever default it is given.
        assertTrue(CityStorage.isRoundMode(context, true));
        assertFalse(CityStorage.isRoundMode(context, false));
    }

    @Test
    public void citiesRoundTripWithoutRuntimeState() {
        LocationModel city = new LocationModel();
        city.key = "101020100";
        city.name = "上海";
        city.country = new LocationModel.Country();
        city.country.name = "中国";
        // Runtime fields are set only to prove they are not persisted; they read back as false and
        // null.
        city.isLoading = true;
        city.isLoadSuccess = true;
        city.weatherData = new CurrentWeather();
        List<LocationModel> saved = new ArrayList<>();
        saved.add(city);
        CityStorage.saveCities(context, saved);

        List<LocationModel> read = CityStorage.getCities(context);
        assertEquals(1, read.size());
        assertEquals("101020100", read.get(0).key);
        assertEquals("上海", read.get(0).name);
        assertEquals("中国", read.get(0).country.name);
        assertFalse(read.get(0).isLoading);
        assertFalse(read.get(0).isLoadSuccess);
        assertNull(read.get(0).weatherData);
        // each call gives a new list
        read.clear();
        assertEquals(1, CityStorage.getCities(context).size());
    }

    @Test
    public void lastKeyAndRoundModeRoundTrip() {
        CityStorage.saveLastCityKey(context, "101280101");
        assertEquals("101280101", CityStorage.getLastCityKey(context));
        // A stored false overrides the default of true.
        CityStorage.setRoundMode(context, false);
        assertFalse(CityStorage.isRoundMode(context, true));
    }
}
