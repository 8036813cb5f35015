/*
 * Checks that UHFService reports the GPS position and its geocoded address to the device API at
 * launch and again an hour later. The shadow Geocoder returns one fixed address for any place,
 * varying only the house number with the latitude, so the report's fields can be asserted exactly.
 * fix() sets the shadow LocationManager's last known GPS location, which the service reads at each
 * report. This test does not install the TestScheduler, and the hourly report is moved on with the
 * main looper's clock.
 */
package com.hq.car_uhf_service.service;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.hq.car_uhf_service.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device's position, with its address, reaches the device API at service start and every hour. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationReportTest.AddressBook.class)
public class LocationReportTest {

    /** Android's geocoding service in the test: one address for every place. */
    @Implements(Geocoder.class)
    public static class AddressBook {
        /**
         * Reporting as present makes a geocoder lookup available at all.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address a = new Address(Locale.CHINA);
            a.setAdminArea("浙江省");
            a.setLocality("杭州市");
            a.setSubLocality("西湖区");
            // The cast binds before the remainder: latitude 30.274 gives 30274, and 30274 % 10 =
            // 4, the house number the first report is expected to carry.
            a.setAddressLine(0, "浙江省杭州市西湖区文三路" + (int) (latitude * 1000) % 10 + "号");
            return Collections.singletonList(a);
        }
    }

    private final AppHarness app = new AppHarness();
    private final LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        app.standIns();
        // No plates in the field, so no upload traffic runs alongside the reports.
        app.reader().field().clear();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the current time.
        location.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void positionWithAddressIsReportedAtStartAndEveryHour() throws Exception {
        fix(30.274, 120.155);
        app.launch();
        assertTrue(app.await(() -> app.server().devices.containsKey(AppHarness.DEVICE_SERIAL), 5000));
        JsonObject report = app.server().devices.get(AppHarness.DEVICE_SERIAL);
        assertEquals(30.274, report.get("latitude").getAsDouble(), 1e-9);
        assertEquals(120.155, report.get("longitude").getAsDouble(), 1e-9);
        assertEquals("浙江省", report.get("province").getAsString());
        assertEquals("杭州市", report.get("city").getAsString());
        assertEquals("西湖区", report.get("area").getAsString());
        assertEquals("浙江省杭州市西湖区文三路4号", report.get("address").getAsString());

        fix(30.279, 120.160);
        // An hour of main-looper time brings the hourly report, which must pick up the newer fix
        // set just before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertTrue(app.await(() -> app.server().deviceReports.size() == 2, 5000));
        // The devices map holds the newest report per serial, so the latitude from the second fix
        // shows the report was taken again.
        assertEquals(30.279, app.server().devices.get(AppHarness.DEVICE_SERIAL).get("latitude").getAsDouble(), 1e-9);
    }
}
