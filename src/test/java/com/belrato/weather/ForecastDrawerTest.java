/*
 * Robolectric tests of the forecast drawer on a city page, whose translationY is 0 when open and
 * 470 when closed. Dragging up opens it over a faded card, and dragging down from the list top
 * closes it. On a scrolled list a downward drag scrolls instead of closing. Release picks open or
 * closed by position when slow and by direction when fast.
 */
package com.belrato.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belrato.weather.utils.CityStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForecastDrawerTest extends AppTestSupport {
    /**
     * Drawer translationY values in px for open and closed.
     */
    private static final float OPEN = 0f, CLOSED = 470f;

    private MainActivity activity;
    private View card;

    /**
     * After page 1 loads, another 3 s lets entry animations finish before dragging.
     */
    private void openBeijing() {
        saveCities("101010100", "北京");
        CityStorage.saveLastCityKey(app, "101010100");
        activity = launch();
        card = loadedPage(activity, 1);
        advance(3000);
    }

    /**
     * Drags vertically at x 160, waits 1.5 s for the snap, then reads the drawer's translationY.
     */
    private float drawerAfter(float y0, float y1, int steps, long millisPerStep) {
        drag(activity, 160, y0, 160, y1, steps, millisPerStep);
        advance(1500);
        return card.findViewById(R.id.layoutForecastPage).getTranslationY();
    }

    @Test
    public void dragUpOpensDrawerOverFadedCardAndDragDownFromListTopClosesIt() {
        openBeijing();
        View content = card.findViewById(R.id.layoutUIContainer);
        View hint = card.findViewById(R.id.tvSwipeHint);

        assertEquals(OPEN, drawerAfter(400, 100, 20, 50), 0.5f);
        assertEquals(0f, content.getAlpha(), 0.01f);
        assertEquals(View.GONE, hint.getVisibility());

        assertEquals(CLOSED, drawerAfter(40, 440, 20, 50), 0.5f);
        assertEquals(1f, content.getAlpha(), 0.01f);
        assertEquals(View.VISIBLE, hint.getVisibility());
    }

    @Test
    public void dragDownOnScrolledListScrollsItInsteadOfClosing() {
        openBeijing();
        View list = card.findViewById(R.id.nsvForecast);
        drawerAfter(400, 100, 20, 50);

        // Once the drawer is open, a second upward drag scrolls the list inside it.
        drag(activity, 160, 400, 160, 100, 20, 50);
        advance(1500);
        int scrolled = list.getScrollY();
        assertTrue(scrolled > 0);
        // A 200 px downward drag on the scrolled list only reduces its scroll, and the drawer
        // stays open.
        assertEquals(OPEN, drawerAfter(100, 300, 20, 50), 0.5f);
        assertTrue(list.getScrollY() < scrolled);
    }

    @Test
    public void slowReleaseSnapsByPositionAndFastFlingByDirection() {
        openBeijing();
        // slow: opens only when released above 80% of 470 px (translationY < 376); 16 px go to the touch slop
        assertEquals(CLOSED, drawerAfter(400, 340, 12, 50), 0.5f);
        // 400 to 250 moves 150 px, minus 16 gives 134, so translationY is 336, below 376, and it
        // opens; the later fast cases cover 60 px in 3 steps of 5 ms.
        assertEquals(OPEN, drawerAfter(400, 250, 30, 50), 0.5f);
        // fast and past halfway: a downward fling closes, though a slow release there stays open
        assertEquals(CLOSED, drawerAfter(100, 160, 3, 5), 0.5f);
        // fast and short of halfway: the upward flick that closed when slow opens
        assertEquals(OPEN, drawerAfter(400, 340, 3, 5), 0.5f);
    }
}
