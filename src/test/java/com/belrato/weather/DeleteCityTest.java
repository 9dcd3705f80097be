/*
 * Robolectric tests of deleting a saved city by long press on the main pager, where page 0 is the
 * location page and saved cities follow. A long press shows the confirm panel only while the
 * sidebar is open, and confirming removes the city from storage and the pager. A short tap cancels
 * delete mode but keeps the sidebar open. The located city on page 0 cannot enter delete mode.
 */
package com.belrato.weather;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belrato.weather.utils.CityStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeleteCityTest extends AppTestSupport {

    /**
     * Swipes from x 300 to 150 at y 235 in 20 steps 50 ms apart, then advances 1 s so the sidebar
     * animation settles.
     */
    private static void openSidebar(MainActivity activity) {
        drag(activity, 300, 235, 150, 235, 20, 50);
        advance(1000);
    }

    /**
     * The looper advances between down and up so long-press timeouts can fire; 600 ms acts as a
     * long press and 100 ms as a tap.
     */
    private static void press(MainActivity activity, float y, long millis) {
        long down = SystemClock.uptimeMillis();
        dispatch(activity, down, down, MotionEvent.ACTION_DOWN, 100, y);
        advance(millis);
        dispatch(activity, down, down + millis, MotionEvent.ACTION_UP, 100, y);
        advance(300);
    }

    private static int confirmVisibility(MainActivity activity, int position) {
        return page(activity, position).findViewById(R.id.layoutDeleteConfirm).getVisibility();
    }

    /**
     * Shanghai is stored as the last city, and pages 1 and 2 must both finish loading before any
     * gesture.
     */
    private MainActivity onShanghaiOfTwoCities() {
        saveCities("101020100", "上海", "101280101", "广州");
        CityStorage.saveLastCityKey(app, "101020100");
        MainActivity activity = launch();
        loadedPage(activity, 1);
        loadedPage(activity, 2);
        return activity;
    }

    @Test
    public void longPressWithSidebarOpenDeletesTheCity() {
        MainActivity activity = onShanghaiOfTwoCities();
        // A long press while the sidebar is closed must leave the confirm panel hidden.
        press(activity, 235, 600);
        assertEquals(View.GONE, confirmVisibility(activity, 1));
        openSidebar(activity);
        press(activity, 235, 600);

        assertEquals(View.VISIBLE, confirmVisibility(activity, 1));
        assertEquals("确认删除 上海 ?", text(page(activity, 1), R.id.tvDeleteTitle));
        page(activity, 1).findViewById(R.id.btnDeleteAction).performClick();
        advance(300);

        assertEquals(1, CityStorage.getCities(app).size());
        assertEquals("广州", CityStorage.getCities(app).get(0).name);
        // Two pages remain: the location page plus Guangzhou.
        assertEquals(2, pager(activity).getAdapter().getItemCount());
    }

    @Test
    public void shortTapInDeleteModeCancelsItAndKeepsTheSidebarOpen() {
        MainActivity activity = onShanghaiOfTwoCities();
        openSidebar(activity);
        press(activity, 235, 600);
        // The second press is a 100 ms tap at y 80.
        press(activity, 80, 100);

        assertEquals(View.GONE, confirmVisibility(activity, 1));
        // A translationX of 240 is where the sidebar sits once openSidebar has opened it.
        assertEquals(240f, activity.findViewById(R.id.layoutSidebar).getTranslationX(), 0.5f);
        assertEquals(2, CityStorage.getCities(app).size());
    }

    @Test
    public void locatedCityOnTheLocationPageCannotBeDeleted() {
        // A position near Beijing makes page 0 show 北京 as the located city.
        grantLocationAt(39.9042, 116.4074);
        MainActivity activity = launch();
        loadedPage(activity, 0);
        assertEquals("北京", text(page(activity, 0), R.id.tvCityName));
        openSidebar(activity);
        press(activity, 235, 600);

        assertEquals(View.GONE, confirmVisibility(activity, 0));
    }
}
