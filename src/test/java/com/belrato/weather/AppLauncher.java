/*
 * Runs the app once end to end against a local WeatherApiStub server started with a random key.
 * The key and server URL go to the app through system properties, and location access is granted
 * with a faked last-known network position. The test polls the pager's first page for up to 20 s
 * until a temperature shows, then prints its fields and forecast rows. Finally it renders the
 * window to a PNG, and the finally block stops the server even when a step throws.
 */
package com.belrato.weather;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import weatherapi.WeatherApiStub;

/**
 * The README's start command: starts the weather service stand-in, then the app in its host,
 * MainActivity under Robolectric, located at 北京; prints what the screen shows and saves it as
 * target/app-screen.png. The default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // A fresh key per run, shared by the server and the app's property.
        String key = UUID.randomUUID().toString();
        WeatherApiStub stub = WeatherApiStub.start(key);
        // Both properties are set before MainActivity is built.
        System.setProperty("weather.api.key", key);
        System.setProperty("weather.api.url", stub.baseUrl());
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Grants the permission and sets 39.9, 116.4 as the last known network location, so
            // the location page has a position without a real provider.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            Location here = new Location(LocationManager.NETWORK_PROVIDER);
            here.setLatitude(39.9);
            here.setLongitude(116.4);
            shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ViewPager2 pager = activity.findViewById(R.id.viewPagerMain);
            // Polls against a 20 s wall-clock deadline; each pass idles the main looper so
            // delivered results get posted, then sleeps 50 ms to let background work proceed.
            long deadline = System.currentTimeMillis() + 20000;
            View card = null;
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                // Child 0 of ViewPager2 is its internal RecyclerView, and the holder stays null
                // until page 0 is laid out.
                RecyclerView.ViewHolder holder = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(0);
                card = holder == null ? null : holder.itemView;
                // Loaded means the temperature text is non-empty; the loop also ends when the
                // deadline passes.
                if (card != null && text(card, R.id.tvCurrentTemp).length() > 0) break;
                Thread.sleep(50);
            }
            // let the refresh header and the success bounce finish
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

            System.out.println("城市: " + text(card, R.id.tvCityName));
            System.out.println("温度: " + text(card, R.id.tvCurrentTemp) + text(card, R.id.tvUnit));
            System.out.println("天气: " + text(card, R.id.tvCondition) + "  " + text(card, R.id.tvPublishTime));
            System.out.println("降水 " + text(card, R.id.tvDetailPrecip) + " | 风 " + text(card, R.id.tvDetailWind)
                    + " | 湿度 " + text(card, R.id.tvDetailHumidity) + " | 紫外线 " + text(card, R.id.tvDetailUV)
                    + " | 气压 " + text(card, R.id.tvDetailPressure) + " | 能见度 " + text(card, R.id.tvDetailVisibility));
            // The alert line prints only while the alert card is visible.
            if (card.findViewById(R.id.cvAlert).getVisibility() == View.VISIBLE) {
                System.out.println("预警: " + text(card, R.id.tvAlertText));
            }
            RecyclerView forecast = card.findViewById(R.id.rvForecast);
            // Only rows laid out as child views are printed, not every forecast day in the
            // adapter.
            for (int i = 0; i < forecast.getChildCount(); i++) {
                View row = forecast.getChildAt(i);
                System.out.println("  " + text(row, R.id.tvWeekDay) + " " + text(row, R.id.tvDate) + " "
                        + text(row, R.id.tvDesc) + " " + text(row, R.id.tvTempLow) + " / " + text(row, R.id.tvTempHigh));
            }

            View screen = activity.getWindow().getDecorView();
            // The bitmap matches the decor view's laid-out size; real pixels come from the class's
            // NATIVE graphics mode.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The directory comes from the screenshot.dir property and falls back to target.
            File png = new File(System.getProperty("screenshot.dir", "target"), "app-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen saved to " + png.getPath());
        } finally {
            stub.stop();
        }
    }

    /**
     * The id must name a TextView inside parent, or the cast fails.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
