package com.belrato.weather;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.belrato.weather.model.LocationModel;
import com.belrato.weather.utils.CityStorage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import weatherapi.WeatherApiStub;

/**
 * Shared set-up of the app's tests: the weather service stand-in on loopback with a fresh key,
 * and small helpers to start MainActivity, wait on its main looper and drive its gestures.
 */
public abstract class AppTestSupport {
    protected WeatherApiStub stub;
    protected Application app;

    @Before
    public void startStub() throws Exception {
        // A new key per test, given both to the stub and, through the properties, to the app.
        String key = UUID.randomUUID().toString();
        stub = WeatherApiStub.start(key);
        System.setProperty("weather.api.key", key);
        // These must be set before a test launches any activity.
        System.setProperty("weather.api.url", stub.baseUrl());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopStub() {
        // Runs even when the test fails, so each test gets its own stub.
        stub.stop();
    }

    protected MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Saves the cities (key, name pairs) as the app's saved list. */
    protected void saveCities(String... keyNamePairs) {
        List<LocationModel> cities = new ArrayList<>();
        // Arguments must come in pairs; an odd count throws at the last key.
        for (int i = 0; i < keyNamePairs.length; i += 2) {
            LocationModel city = new LocationModel();
            city.key = keyNamePairs[i];
            city.name = keyNamePairs[i + 1];
            cities.add(city);
        }
        CityStorage.saveCities(app, cities);
    }

    protected void grantLocationAt(double latitude, double longitude) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    /** Runs the main looper, letting the stand-in answer, until the condition holds (10 s at most). */
    protected static void idleUntil(BooleanSupplier condition) {
        // Wall-clock deadline because answers come from another thread; the 20 ms sleep gives them
        // time.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The condition was already checked after this idle, so the failure follows one last
            // look.
            if (System.currentTimeMillis() > deadline) fail("condition not reached");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /** Advances the main looper's clock, running delayed work and animations. */
    protected static void advance(long millis) {
        // This moves the looper's own clock, not real time, so it does not wait for the stub.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static ViewPager2 pager(MainActivity activity) {
        return activity.findViewById(R.id.viewPagerMain);
    }

    /** The page view at the adapter position, or null while it is not laid out. */
    protected static View page(MainActivity activity, int position) {
        // The pager's first child is its inner RecyclerView.
        RecyclerView.ViewHolder holder = ((RecyclerView) pager(activity).getChildAt(0))
                .findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits until the page at the position shows loaded weather. */
    protected static View loadedPage(MainActivity activity, int position) {
        // A non-empty current temperature marks a page as loaded.
        idleUntil(() -> page(activity, position) != null
                && text(page(activity, position), R.id.tvCurrentTemp).length() > 0);
        return page(activity, position);
    }

    /**
     * Drags a finger through the activity's dispatchTouchEvent from (x0, y0) to (x1, y1) in the
     * given steps, millisPerStep apart, then lifts it.
     */
    protected static void drag(MainActivity activity, float x0, float y0, float x1, float y1, int steps, long millisPerStep) {
        // Every event shares the down time; 20 steps 50 ms apart make a 1 s gesture.
        long down = SystemClock.uptimeMillis();
        dispatch(activity, down, down, MotionEvent.ACTION_DOWN, x0, y0);
        long time = down;
        for (int i = 1; i <= steps; i++) {
            time += millisPerStep;
            // From x 300 to 150 in 20 steps, each move goes 7.5 px.
            dispatch(activity, down, time, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
        }
        // The lift reuses the last move's time, so no pause lowers the release velocity.
        dispatch(activity, down, time, MotionEvent.ACTION_UP, x1, y1);
    }

    protected static void dispatch(MainActivity activity, long downTime, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        // Recycled only after dispatch has returned.
        event.recycle();
    }
}
