/*
 * Tests the saved-city strip adapter on its own, in a horizontal list inside a plain activity. The
 * strip shows a leading location item followed by each city, draws the selected entry at full
 * alpha and the rest at half, and reports taps and long presses through its listener in the order
 * they happen.
 */
package com.belrato.weather;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrato.weather.adapter.SavedCityAdapter;
import com.belrato.weather.model.LocationModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SavedCityAdapterTest {

    @Test
    public void showsLocationAndCitiesAndReportsClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        SavedCityAdapter adapter = new SavedCityAdapter();
        // Records each listener call, so the order of events can be asserted at the end.
        List<String> calls = new ArrayList<>();
        adapter.setOnCityActionListener(new SavedCityAdapter.OnCityActionListener() {
            @Override public void onSelectLocation() { calls.add("location"); }
            @Override public void onSelectCity(LocationModel city) { calls.add("select " + city.key); }
            @Override public void onDeleteCity(LocationModel city) { calls.add("delete " + city.key); }
        });
        adapter.setData(Arrays.asList(city("101050101", "哈尔滨"), city("101020100", "上海")));
        // Selects 哈尔滨 by key before the list is attached, so the first bind already shows it as
        // selected.
        adapter.updateSelection("101050101");
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Runs the pending layout so the three children exist.
        ShadowLooper.idleMainLooper();

        assertEquals(3, list.getChildCount());
        assertEquals("定位", name(list, 0));
        // The three-character name 哈尔滨 shows only its first two characters.
        assertEquals("哈尔", name(list, 1));
        assertEquals("上海", name(list, 2));
        // The location item is dimmed because a saved city, not the location, is selected.
        assertEquals(0.5f, circle(list, 0).getAlpha(), 0f);
        assertEquals(1f, circle(list, 1).getAlpha(), 0f);
        assertEquals(0.5f, circle(list, 2).getAlpha(), 0f);

        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        // The long press on 哈尔滨 reports a delete; the taps on the location item and on 上海 report
        // selections.
        list.getChildAt(1).performLongClick();
        assertEquals(Arrays.asList("location", "select 101020100", "delete 101050101"), calls);
    }

    /**
     * Builds a city with only its key and name set, which is enough for the adapter to bind it.
     */
    private static LocationModel city(String key, String name) {
        LocationModel city = new LocationModel();
        city.key = key;
        city.name = name;
        return city;
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.tvCityShortName)).getText().toString();
    }

    private static View circle(RecyclerView list, int position) {
        return list.getChildAt(position).findViewById(R.id.viewCircleBg);
    }
}
