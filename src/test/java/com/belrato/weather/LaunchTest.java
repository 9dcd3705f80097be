/*
 * Checks the launch path: with two saved cities and a stored last-city key, the pager holds a
 * leading location page plus one page per saved city, opens on the stored city's page, and has
 * already loaded the other city's weather before that page is shown.
 */
package com.belrato.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.belrato.weather.utils.CityStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestSupport {

    @Test
    public void savedLastCityOpensItsPageAndSavedCitiesArePreloaded() {
        saveCities("101020100", "上海", "101280101", "广州");
        // The stored key matches the second saved city, so it picks the opening page.
        CityStorage.saveLastCityKey(app, "101280101");

        MainActivity activity = launch();

        // One more item than saved cities, because the location page comes first at position 0.
        assertEquals(3, pager(activity).getAdapter().getItemCount());
        assertEquals(2, pager(activity).getCurrentItem());
        assertEquals("广州", text(loadedPage(activity, 2), R.id.tvCityName));
        assertEquals("22", text(page(activity, 2), R.id.tvCurrentTemp));
        // 上海 is preloaded although its page was never shown
        pager(activity).setCurrentItem(1, false);
        assertEquals("11", text(loadedPage(activity, 1), R.id.tvCurrentTemp));
        pager(activity).setCurrentItem(0, false);
        // Page 0 may not be built yet right after the jump, so the test waits for it before
        // reading.
        idleUntil(() -> page(activity, 0) != null);
        // No location permission is granted here, so the location page keeps its placeholder name.
        assertEquals("定位中...", text(page(activity, 0), R.id.tvCityName));
    }
}
