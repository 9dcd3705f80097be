/*
 * Tests the sidebar on a 320 px wide screen. Dragging left opens an 80 px sidebar by moving it
 * from x 320 to 240, while the pager shrinks and its card gains rounded corners. A tap outside
 * closes it, and the location button returns to page 0 and clears the stored last city. On
 * release, the sidebar snaps open or shut by its position unless the swipe was a fast fling.
 */
package com.belrato.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.cardview.widget.CardView;

import com.belrato.weather.utils.CityStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SidebarTest extends AppTestSupport {

    private static float sidebarX(MainActivity activity) {
        return activity.findViewById(R.id.layoutSidebar).getTranslationX();
    }

    private static void swipe(MainActivity activity, float x0, float x1, int steps, long millisPerStep) {
        // Every swipe runs along y 235 and is followed by one second so the sidebar spring
        // settles.
        drag(activity, x0, 235, x1, 235, steps, millisPerStep);
        advance(1000);
    }

    @Test
    public void slowSwipeLeftOpensTheSidebar() {
        MainActivity activity = launch();
        idleUntil(() -> page(activity, 0) != null);
        // 150 px left over 20 steps of 50 ms, a slow drag.
        swipe(activity, 300, 150, 20, 50);

        assertEquals(240f, sidebarX(activity), 0.5f);
        // pager shrinks by sidebarWidth / screenWidth = 80 / 320
        assertEquals(0.75f, pager(activity).getScaleX(), 0.001f);
        assertEquals(40f, ((CardView) page(activity, 0).findViewById(R.id.cvContent)).getRadius(), 0.01f);
        assertTrue(pager(activity).isUserInputEnabled());
    }

    @Test
    public void tapOutsideClosesTheSidebarOnTheCentredCard() {
        saveCities("101020100", "上海");
        CityStorage.saveLastCityKey(app, "101020100");
        MainActivity activity = launch();
        loadedPage(activity, 1);
        swipe(activity, 300, 150, 20, 50);
        long down = SystemClock.uptimeMillis();
        // A tap at x 50, left of the open sidebar's edge at 240; the finger moves only 3 px and 2
        // px over 80 ms.
        dispatch(activity, down, down, MotionEvent.ACTION_DOWN, 50, 235);
        dispatch(activity, down, down + 80, MotionEvent.ACTION_UP, 53, 237);
        advance(1000);

        assertEquals(320f, sidebarX(activity), 0.5f);
        assertEquals(1f, pager(activity).getScaleX(), 0.001f);
        assertEquals(1, pager(activity).getCurrentItem());
        assertFalse(pager(activity).isUserInputEnabled());
    }

    @Test
    public void locationButtonReturnsToTheLocationPage() {
        saveCities("101020100", "上海", "101280101", "广州");
        CityStorage.saveLastCityKey(app, "101280101");
        MainActivity activity = launch();
        loadedPage(activity, 1);
        loadedPage(activity, 2);
        swipe(activity, 300, 150, 20, 50);
        activity.findViewById(R.id.btnSideLocation).performClick();
        advance(1000);

        assertEquals(0, pager(activity).getCurrentItem());
        // Choosing the location page stores an empty last-city key.
        assertEquals("", CityStorage.getLastCityKey(app));
    }

    @Test
    public void releaseSnapsByPositionUnlessFlung() {
        MainActivity activity = launch();
        idleUntil(() -> page(activity, 0) != null);
        // 30 px left over 500 ms, too slow to count as a fling.
        swipe(activity, 300, 270, 10, 50);
        assertEquals("slow release right of the midpoint closes", 320f, sidebarX(activity), 0.5f);
        // 20 px left in 10 ms, fast enough to count as a fling.
        swipe(activity, 300, 280, 2, 5);
        assertEquals("fast fling left opens from right of the midpoint", 240f, sidebarX(activity), 0.5f);
        // Starts from the open sidebar; 30 px right in 15 ms flings it shut.
        swipe(activity, 100, 130, 3, 5);
        assertEquals("fast fling right closes from left of the midpoint", 320f, sidebarX(activity), 0.5f);
    }
}
