/*
 * Tests what a weather card shows: current conditions and detail fields, the background theme and
 * effect layers chosen from the weather, alert colours with readable text and the expandable alert
 * card, and the forecast rows, including a row whose date cannot be parsed. Most tests launch the
 * app on saved cities; the last one builds a forecast list by hand.
 */
package com.belrato.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrato.weather.adapter.ForecastAdapter;
import com.belrato.weather.model.DailyForecast;
import com.belrato.weather.utils.CityStorage;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherCardTest extends AppTestSupport {
    /**
     * Every effect layer a theme can show; assertTheme expects each one here to be gone unless it
     * is named as visible.
     */
    private static final int[] LAYERS = {R.id.viewHailLayer, R.id.viewSandLayer, R.id.viewSnowLayer, R.id.viewRainLayer,
            R.id.viewThunderCloudLayer, R.id.viewCloudLayer, R.id.viewFogLayer, R.id.viewDaySky, R.id.viewStarrySky, R.id.viewLightning};

    /** Opens the middle one of three saved cities, so pages 1 to 3 are laid out. */
    private MainActivity openMiddleOf(String... keyNamePairs) {
        saveCities(keyNamePairs);
        // Index 2 holds the second city's key: for ("a","A","b","B","c","C") it is "b", which sits
        // on the middle page, 2.
        CityStorage.saveLastCityKey(app, keyNamePairs[2]);
        MainActivity activity = launch();
        // Pages 1 to 3 are the opened page and its neighbours, all loaded before any test reads
        // them.
        for (int i = 1; i <= 3; i++) loadedPage(activity, i);
        return activity;
    }

    @Test
    public void cardShowsCurrentConditionsDetailsAndPublishTime() {
        saveCities("101010100", "北京");
        CityStorage.saveLastCityKey(app, "101010100");
        View card = loadedPage(launch(), 1);

        assertEquals("北京", text(card, R.id.tvCityName));
        assertEquals("3", text(card, R.id.tvCurrentTemp));
        assertEquals("晴 · 体感 -1°", text(card, R.id.tvCondition));
        // The publish time depends on the clock, so only its shape, two-digit hours and minutes
        // followed by 更新, is checked; the text itself is the failure message.
        assertTrue(text(card, R.id.tvPublishTime), text(card, R.id.tvPublishTime).matches("\\d\\d:\\d\\d 更新"));
        // Six detail fields are joined with | into one comparison, so a failure shows all of them.
        assertEquals("0.0 mm|西北 18 km/h|28%|2 弱|1028 mb|24.1 km", String.join("|", text(card, R.id.tvDetailPrecip),
                text(card, R.id.tvDetailWind), text(card, R.id.tvDetailHumidity), text(card, R.id.tvDetailUV),
                text(card, R.id.tvDetailPressure), text(card, R.id.tvDetailVisibility)));
    }

    @Test
    public void themeFollowsIconWithHailBeforeRainAndThunderAddingRain() {
        // The middle city, 成都, is the one opened.
        MainActivity activity = openMiddleOf("101020100", "上海", "101270101", "成都", "101280101", "广州");

        assertTheme(page(activity, 1), R.drawable.bg_theme_cloudy, R.id.viewCloudLayer);
        assertTheme(page(activity, 2), R.drawable.bg_theme_hail, R.id.viewHailLayer);
        // The storm theme shows rain as well as the thunder cloud and lightning.
        assertTheme(page(activity, 3), R.drawable.bg_theme_storm, R.id.viewRainLayer, R.id.viewThunderCloudLayer, R.id.viewLightning);
    }

    private static void assertTheme(View card, int background, Integer... visible) {
        ImageView bg = card.findViewById(R.id.ivBackgroundLayer);
        // Robolectric records which resource a drawable was created from, which identifies the
        // background without comparing pixels.
        assertEquals(background, shadowOf(bg.getDrawable()).getCreatedFromResId());
        for (int id : LAYERS) {
            boolean shown = Arrays.asList(visible).contains(id);
            // The resource entry name as the message names the layer that failed.
            assertEquals(card.getResources().getResourceEntryName(id), shown ? View.VISIBLE : View.GONE,
                    card.findViewById(id).getVisibility());
        }
    }

    @Test
    public void alertTakesItsColourWithReadableTextAndDetailCardToggles() {
        MainActivity activity = openMiddleOf("101020100", "上海", "101010100", "北京", "101280101", "广州");
        // The alerts arrive after the pages load, so the test waits until both alert cards show.
        idleUntil(() -> page(activity, 2).findViewById(R.id.cvAlert).getVisibility() == View.VISIBLE
                && page(activity, 3).findViewById(R.id.cvAlert).getVisibility() == View.VISIBLE);

        View beijing = page(activity, 2);
        assertAlert(beijing, "大风黄色预警", 0xFFFFEB3B, Color.BLACK);
        // The red alert gets white text and the yellow one black.
        assertAlert(page(activity, 3), "雷电红色预警", 0xFFFF0000, Color.WHITE);
        assertEquals(View.GONE, page(activity, 1).findViewById(R.id.cvAlert).getVisibility());

        View detail = beijing.findViewById(R.id.cvDetailAlert);
        assertEquals("点击展开全部", text(beijing, R.id.tvDetailAlertToggle));
        detail.performClick();
        assertEquals("点击收起", text(beijing, R.id.tvDetailAlertToggle));
        // When expanded, the body has no line limit.
        assertEquals(Integer.MAX_VALUE, ((TextView) beijing.findViewById(R.id.tvDetailAlertBody)).getMaxLines());
        detail.performClick();
        assertEquals("点击展开全部", text(beijing, R.id.tvDetailAlertToggle));
    }

    private static void assertAlert(View card, String title, int colour, int textColour) {
        assertEquals(title, text(card, R.id.tvAlertText));
        assertEquals(title, text(card, R.id.tvDetailAlertTitle));
        for (int id : new int[] {R.id.cvAlert, R.id.cvDetailAlert}) {
            // The small banner and the detail card must share the alert colour.
            assertEquals(colour, ((CardView) card.findViewById(id)).getCardBackgroundColor().getDefaultColor());
        }
        assertEquals(textColour, ((TextView) card.findViewById(R.id.tvAlertText)).getCurrentTextColor());
        assertEquals(textColour, ((TextView) card.findViewById(R.id.tvDetailAlertTitle)).getCurrentTextColor());
    }

    @Test
    public void forecastRowsShowTodayThenWeekdaysWithDatesAndTemperatures() {
        saveCities("101010100", "北京");
        CityStorage.saveLastCityKey(app, "101010100");
        RecyclerView forecast = loadedPage(launch(), 1).findViewById(R.id.rvForecast);
        DateTimeFormatter dayMonth = DateTimeFormatter.ofPattern("MM/dd");
        // Calendar.getInstance and LocalDate.now both use the default time zone, so both agree on
        // tomorrow.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);

        assertEquals(10, forecast.getChildCount());
        assertEquals("今天 " + LocalDate.now().format(dayMonth) + " 晴 -6° 4°", row(forecast.getChildAt(0)));
        // The second row's weekday is expected as the Chinese short weekday name for tomorrow.
        assertEquals(new SimpleDateFormat("EEE", Locale.CHINA).format(tomorrow.getTime()) + " "
                + LocalDate.now().plusDays(1).format(dayMonth) + " 大部晴朗 -5° 5°", row(forecast.getChildAt(1)));
    }

    private static String row(View row) {
        return String.join(" ", text(row, R.id.tvWeekDay), text(row, R.id.tvDate), text(row, R.id.tvDesc),
                text(row, R.id.tvTempLow), text(row, R.id.tvTempHigh));
    }

    @Test
    public void forecastRowWithUnparseableDateShowsDashesAndStillItsTemperatures() {
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        ForecastAdapter adapter = new ForecastAdapter();
        list.setAdapter(adapter);
        adapter.setData(Arrays.asList(day("2024-05-01T07:00:00+08:00"), day("明天")));
        // Measuring and laying out by hand at 320 by 470 px makes the list create its rows without
        // an activity.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 470);

        // The date string 明天 does not parse as a date, so the weekday falls back to dashes.
        assertEquals("--", text(list.getChildAt(1), R.id.tvWeekDay));
        // The -3.5 minimum is shown as -3°.
        assertEquals("-3°", text(list.getChildAt(1), R.id.tvTempLow));
    }

    /**
     * Gson's default parsing is lenient, so unquoted names and single-quoted strings are accepted;
     * only the date, icon, phrase and the two temperatures are set.
     */
    private static DailyForecast.Daily day(String date) {
        return new Gson().fromJson("{Date:'" + date + "',Day:{Icon:1,IconPhrase:'晴'},"
                + "Temperature:{Minimum:{Value:-3.5},Maximum:{Value:5}}}", DailyForecast.Daily.class);
    }
}
