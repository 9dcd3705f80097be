/*
 * Tests pull-to-refresh on a loaded 北京 page. A pull past the threshold reloads and ends with 更新完成.
 * A short pull springs back without reloading. Moving the finger above the start point never
 * pushes the content up, and it resets the point a later pull is measured from.
 */
package com.belrato.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belrato.weather.utils.CityStorage;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest extends AppTestSupport {

    private MainActivity openBeijing() {
        saveCities("101010100", "北京");
        CityStorage.saveLastCityKey(app, "101010100");
        MainActivity activity = launch();
        loadedPage(activity, 1);
        // Lets the load settle, so each test starts from a page at rest.
        advance(3000);
        return activity;
    }

    /** Waits for the condition while the looper clock moves on 50 ms a round. */
    private static void advanceUntil(BooleanSupplier condition) {
        // Moving the clock inside the condition lets timed steps, such as the reload and its
        // animations, run while the test waits.
        idleUntil(() -> {
            advance(50);
            return condition.getAsBoolean();
        });
    }

    private static View content(View card) {
        return card.findViewById(R.id.layoutUIContainer);
    }

    @Test
    public void pullPastThresholdReloadsAndEndsWithUpdateComplete() {
        MainActivity activity = openBeijing();
        View card = page(activity, 1);

        // 180 px of finger movement over 20 steps of 50 ms, more than the 140 px short pull in the
        // next test.
        drag(activity, 160, 100, 160, 280, 20, 50);
        // Runs the tasks due now, so the release has been handled before the status is read.
        advance(0);
        assertEquals("正在加载数据...", text(card, R.id.tvRefreshStatus));
        advanceUntil(() -> "更新完成".equals(text(card, R.id.tvRefreshStatus)));

        // Lets the content return to rest after the completion message.
        advance(2000);
        assertEquals(0f, content(card).getTranslationY(), 0.01f);
        assertEquals(1f, content(card).getAlpha(), 0.01f);
        assertEquals("3", text(card, R.id.tvCurrentTemp));
    }

    @Test
    public void shortPullSpringsBackWithoutRefreshing() {
        MainActivity activity = openBeijing();
        View card = page(activity, 1);

        // 140 px of finger, less the 16 px touch slop, is about 70 px of pull: under the 84 px threshold
        drag(activity, 160, 100, 160, 240, 20, 50);
        // Before the release, the content still follows the pull by more than 60 px.
        assertTrue(content(card).getTranslationY() > 60);
        advance(1000);

        assertEquals(0f, content(card).getTranslationY(), 0.01f);
        assertEquals(1f, content(card).getAlpha(), 0.01f);
        assertEquals(View.INVISIBLE, card.findViewById(R.id.layoutRefreshHeader).getVisibility());
        assertEquals("下拉更新天气", text(card, R.id.tvRefreshStatus));
    }

    @Test
    public void pushingAboveTheStartKeepsTheCardAtRestAndANewPullCountsFromThere() {
        MainActivity activity = openBeijing();
        View card = page(activity, 1);
        long down = SystemClock.uptimeMillis();
        // Finger y positions: the first is the down point and each later one a move 100 ms apart;
        // the finger goes up past the start to 0, then down to 160.
        float[] path = {200, 300, 100, 0, 80, 160};

        dispatch(activity, down, down, MotionEvent.ACTION_DOWN, 160, 200);
        for (int i = 1; i < path.length; i++) {
            dispatch(activity, down, down + 100L * i, MotionEvent.ACTION_MOVE, 160, path[i]);
            // Above the start point, the content must never move upward.
            assertTrue(content(card).getTranslationY() >= 0);
        }
        // the last 160 px down is 88 px of pull, past the threshold only when counted from 0
        dispatch(activity, down, down + 100L * path.length, MotionEvent.ACTION_UP, 160, 160);
        advance(0);

        assertEquals("正在加载数据...", text(card, R.id.tvRefreshStatus));
    }
}
