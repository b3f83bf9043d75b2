/*
 * Base for the Robolectric tests. Before each test it starts the local StandInServer and points
 * OpenWeatherMap requests at it through the openweathermap.url system property. It also opens
 * WeatherDB and resets LocalBroadcastManager; after each test it stops the server. Helpers set up
 * the device (Play services package, location permission, GPS fix), start MainActivity with its
 * loads held back, and read pages and widgets back. waitFor is the only synchronisation: it pumps
 * the main looper, so checks on views belong after it.
 */
package comm.rame.weatherrain;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import openweathermap.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the OpenWeatherMap stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * The fix used by firstStart; the tests expect it to resolve to city id 554840, shown as
     * Izhevsk (RU).
     */
    static final double IZHEVSK_LAT = 56.8, IZHEVSK_LON = 53.1;

    Application app;
    StandInServer server;
    WeatherDB db;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInServer.start();
        // The property must be set before the app makes any request, so that every request reaches
        // the local server.
        System.setProperty("openweathermap.url", server.baseUrl());
        db = new WeatherDB(app);
        // The broadcast manager outlives a test: drop the receivers of earlier tests' activities.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Google Play services installed and a location fix at lat, lon; the permission if asked. */
    void giveDevice(boolean permission, double lat, double lon) {
        PackageInfo gms = new PackageInfo();
        gms.packageName = GoogleApiClient.GMS_PACKAGE;
        // With this package installed, SearchActivity uses the Places adapter; tests that skip
        // giveDevice get CityAutocompleteAdapter.
        shadowOf(app.getPackageManager()).installPackage(gms);
        if (permission) shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        setFix(lat, lon);
    }

    void setFix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        // Simulating the fix sets it as the last known GPS location and delivers it to any
        // registered listeners.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Runs the main looper until done holds, for 15 seconds at most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        // Sleeping between idles lets AsyncTask threads and the server make progress; each idle
        // runs the messages they posted to the main thread.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs messages posted just before done became true; on a timeout the assert
        // fails the test.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * On a device the pager lays out its pages before a load started in onResume can finish;
     * Robolectric runs queued messages before that layout, so loads are held until setup is done.
     */
    static MainActivity startMain(Intent intent) {
        List<Runnable> loads = new ArrayList<>();
        // Every AsyncTask submitted while the activity is set up is captured here instead of being
        // run.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        try {
            return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        } finally {
            // The executor is reset first, so the held loads and any tasks they start run
            // normally, in submission order on the serial executor.
            ShadowPausedAsyncTask.overrideExecutor(null);
            loads.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
        }
    }

    /** The root view of page 0 (now), 1 (3 hours) or 2 (14 days). */
    static View page(MainActivity activity, int position) {
        // This is the tag FragmentPagerAdapter gives its pages; a page that is not yet created
        // gives a null fragment, and the next line then throws.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        return fragment.getView();
    }

    static boolean filled(MainActivity activity, int position) {
        // mainLayout becomes visible only once a page is filled; job15 shows that it stays hidden
        // after a failed load.
        return page(activity, position).findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE;
    }

    static void waitForPages(final MainActivity activity) throws InterruptedException {
        waitFor(() -> filled(activity, 0) && filled(activity, 1) && filled(activity, 2));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int rows(MainActivity activity, int position) {
        return ((LinearLayout) page(activity, position).findViewById(R.id.mainLinearLayoutId)).getChildCount();
    }

    ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app));
    }

    String widgetText(int widgetId, int viewId) {
        return text(widgets().getViewFor(widgetId), viewId);
    }

    /** A first start stores the current location's city; returns the activity showing it. */
    MainActivity firstStart() throws InterruptedException {
        giveDevice(true, IZHEVSK_LAT, IZHEVSK_LON);
        MainActivity main = startMain(null);
        waitForPages(main);
        return main;
    }

    /** London saved after a first start, then picked in a new activity's drawer. */
    MainActivity showLondon() throws InterruptedException {
        firstStart();
        // Saved after firstStart, so the current location's city is the first stored row and
        // London the second.
        saveCity(2643743, "London", 51.51, -0.13);
        // A new activity builds its drawer from the database, London included; the drawer item
        // with id 1 selects it.
        final MainActivity main = startMain(null);
        waitForPages(main);
        main.navMenu.performIdentifierAction(1, 0);
        waitFor(() -> filled(main, 0) && text(page(main, 0), R.id.cityNameTextView).equals("London (GB)"));
        return main;
    }

    /** Stores a saved city as SearchActivity does and returns its row id. */
    long saveCity(int id, String name, double lat, double lon) {
        return db.addCity(new City(id, name, lat, lon));
    }
}
