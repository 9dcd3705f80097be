/*
 * Tests the city-search dialog opened from the sidebar add button. Typed text is searched only
 * after 600 ms without change. Result rows are tagged as the current location or as already saved.
 * An empty query hides everything, and misses and network failures show a message. Picking a row
 * closes the dialog, saves a new city at the end of the list and moves the pager to that city's
 * page.
 */
package com.belrato.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrato.weather.model.LocationModel;
import com.belrato.weather.utils.CityStorage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchCityTest extends AppTestSupport {

    private static Dialog openSearch(MainActivity activity) {
        activity.findViewById(R.id.btnSideAdd).performClick();
        // The dialog opened by the click is the latest one Robolectric recorded.
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog dialog, String query) {
        ((EditText) dialog.findViewById(R.id.etSearch)).setText(query);
    }

    private static int visibility(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility();
    }

    private static RecyclerView results(Dialog dialog) {
        return dialog.findViewById(R.id.rvSearchResults);
    }

    private static View row(Dialog dialog) {
        // Null until the list has laid out its first row.
        RecyclerView.ViewHolder holder = results(dialog).findViewHolderForAdapterPosition(0);
        return holder == null ? null : holder.itemView;
    }

    /** Types the query, waits out the 600 ms pause and returns the first row once it shows the city. */
    private static View search(Dialog dialog, String query, String city) {
        type(dialog, query);
        advance(600);
        // Results arrive asynchronously, so the test waits until the first row names the expected
        // city, not merely until a row exists.
        idleUntil(() -> visibility(dialog, R.id.rvSearchResults) == View.VISIBLE
                && row(dialog) != null && city.equals(text(row(dialog), R.id.tvCityName)));
        return row(dialog);
    }

    private static String noResultText(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tvNoResult)).getText().toString();
    }

    /**
     * Keys in stored order, so tests can check where a new city was appended.
     */
    private List<String> savedKeys() {
        List<String> keys = new ArrayList<>();
        for (LocationModel city : CityStorage.getCities(app)) keys.add(city.key);
        return keys;
    }

    @Test
    public void typedTextIsSearchedAfterAPauseOf600Ms() {
        Dialog dialog = openSearch(launch());

        // 北 is typed at time 0 and replaced by 州 300 ms later.
        type(dialog, "北");
        advance(300);
        type(dialog, "州");
        // This is 899 ms after the first key but only 599 ms after the last, so a pause timer that
        // restarts on each change has not fired yet.
        advance(599);
        assertEquals(View.GONE, visibility(dialog, R.id.pbSearch));
        // Neither spinner nor results yet, so no search for 北 or 州 has started.
        assertEquals(0, results(dialog).getAdapter().getItemCount());

        // 600 ms after the last change, the search for 州 runs.
        advance(1);
        idleUntil(() -> row(dialog) != null);
        assertEquals("广州", text(row(dialog), R.id.tvCityName));
        assertEquals("广东省 - 中国", text(row(dialog), R.id.tvAdminArea));
        // A single row shows that only 州 was searched, not the earlier 北.
        assertEquals(1, results(dialog).getAdapter().getItemCount());
    }

    @Test
    public void rowsTagTheLocatedCityOverASavedOne() {
        grantLocationAt(23.1, 113.3);
        saveCities("101280101", "广州", "101020100", "上海");
        MainActivity activity = launch();
        assertEquals("广州", text(loadedPage(activity, 0), R.id.tvCityName));
        Dialog dialog = openSearch(activity);

        View row = search(dialog, "州", "广州");
        // 广州 is both located and saved; the location tag wins and the row is dimmed to 0.6.
        assertEquals("当前定位", text(row, R.id.tvAddedTag));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvAddedTag).getVisibility());
        assertEquals(0.6f, row.getAlpha(), 0.001f);

        row = search(dialog, "海", "上海");
        assertEquals("已添加", text(row, R.id.tvAddedTag));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvAddedTag).getVisibility());

        // 北京 is neither located nor saved, so its row has no tag and full alpha.
        row = search(dialog, "京", "北京");
        assertEquals(View.GONE, row.findViewById(R.id.tvAddedTag).getVisibility());
        assertEquals(1f, row.getAlpha(), 0.001f);
    }

    @Test
    public void emptyTextHidesTheListAndMissesShowAMessage() {
        Dialog dialog = openSearch(launch());
        search(dialog, "州", "广州");

        // Clearing the text hides the list at once, without waiting for the pause.
        type(dialog, "");
        assertEquals(View.GONE, visibility(dialog, R.id.rvSearchResults));
        type(dialog, "京");
        advance(300);
        // The text is cleared before the 600 ms pause ends, so no result for 京 shows up later.
        type(dialog, "");
        advance(600);
        assertEquals(View.GONE, visibility(dialog, R.id.pbSearch));
        assertEquals(View.GONE, visibility(dialog, R.id.rvSearchResults));
        assertEquals(View.GONE, visibility(dialog, R.id.tvNoResult));

        // A query with no matching city shows the not-found message instead of a list.
        type(dialog, "xyz");
        advance(600);
        idleUntil(() -> visibility(dialog, R.id.tvNoResult) == View.VISIBLE);
        assertEquals("未找到相关城市", noResultText(dialog));
        assertEquals(View.GONE, visibility(dialog, R.id.rvSearchResults));

        // With the stub stopped the request fails, and the dialog shows the failure message once
        // the spinner hides.
        stub.stop();
        type(dialog, "州");
        advance(600);
        idleUntil(() -> visibility(dialog, R.id.tvNoResult) == View.VISIBLE
                && visibility(dialog, R.id.pbSearch) == View.GONE);
        assertEquals("网络请求失败", noResultText(dialog));
    }

    @Test
    public void pickingANewCitySavesItAndMovesToItsLoadedPage() {
        saveCities("101020100", "上海");
        MainActivity activity = launch();
        Dialog dialog = openSearch(activity);

        search(dialog, "州", "广州").performClick();
        // lets the sidebar spring settle, so it does not outlive the test
        advance(1000);

        assertFalse(dialog.isShowing());
        // The new city is appended after the one already saved.
        assertEquals(List.of("101020100", "101280101"), savedKeys());
        assertEquals(3, pager(activity).getAdapter().getItemCount());
        // Page 2 follows the location page and 上海.
        assertEquals(2, pager(activity).getCurrentItem());
        View page = loadedPage(activity, 2);
        assertEquals("广州", text(page, R.id.tvCityName));
        assertEquals("22", text(page, R.id.tvCurrentTemp));
    }

    @Test
    public void pickingASavedCityMovesToItsPageWithoutAddingIt() {
        saveCities("101280101", "广州", "101020100", "上海");
        MainActivity activity = launch();
        Dialog dialog = openSearch(activity);

        search(dialog, "州", "广州").performClick();
        // lets the sidebar spring settle, so it does not outlive the test
        advance(1000);

        assertFalse(dialog.isShowing());
        // The saved order is unchanged, so nothing was added.
        assertEquals(List.of("101280101", "101020100"), savedKeys());
        assertEquals(3, pager(activity).getAdapter().getItemCount());
        // 广州 is the first saved city, so its page is item 1.
        assertEquals(1, pager(activity).getCurrentItem());
    }
}
