/*
 * Covers location: with permission granted, the first page shows the city nearest the given
 * coordinates and its weather; a failed lookup shows the failure text; without permission, the
 * activity asks for fine location with request code 100 and locates once the grant arrives.
 */
package com.belrato.weather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LocateTest extends AppTestSupport {

    @Test
    public void grantedLocationShowsNearestCityOnFirstPage() {
        grantLocationAt(31.0, 121.0);

        MainActivity activity = launch();

        View page = loadedPage(activity, 0);
        assertEquals("上海", text(page, R.id.tvCityName));
        assertEquals("11", text(page, R.id.tvCurrentTemp));
    }

    @Test
    public void failedLookupShowsLocateFailed() {
        grantLocationAt(31.0, 121.0);
        // With the stub stopped, the lookup for the coordinates fails.
        stub.stop();

        MainActivity activity = launch();

        idleUntil(() -> page(activity, 0) != null
                && "定位失败".equals(text(page(activity, 0), R.id.tvCityName)));
    }

    @Test
    public void withoutPermissionAsksForItAndLocatesOnceGranted() {
        MainActivity activity = launch();
        idleUntil(() -> page(activity, 0) != null);
        // With no saved cities, only the location page exists.
        assertEquals(1, pager(activity).getAdapter().getItemCount());
        assertEquals("定位中...", text(page(activity, 0), R.id.tvCityName));

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);

        // The position is set before the callback, so the grant finds a location to look up.
        grantLocationAt(39.9, 116.4);
        // Delivers the grant directly, as the system would after the user accepts.
        activity.onRequestPermissionsResult(100, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        View page = loadedPage(activity, 0);
        assertEquals("北京", text(page, R.id.tvCityName));
        assertEquals("3", text(page, R.id.tvCurrentTemp));
    }
}
