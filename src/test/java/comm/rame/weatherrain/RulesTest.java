/*
 * Checks the rules the feature tests rest on. These include unit conversion and rounding, the
 * sixty-minute freshness limit, and OpenWeatherMapClient's error codes and handling of missing
 * wind. The tests also cover time filtering of stored forecasts, refusal and side effects of city
 * deletion, the offline and permission paths, and the Places search with a shadowed Geocoder. Some
 * tests call MainActivity's static helpers or WeatherDB directly; others drive activities as
 * JobsTest does.
 */
package comm.rame.weatherrain;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules, branches and error paths that the jobs rest on.
 */
public class RulesTest extends AppTestCase {

    @Test
    public void unitConversions() {
        // Metric by default; values round to the nearest whole number and positive ones get a plus
        // sign, so 12.6 shows as +13.
        assertEquals("+13 °C", MainActivity.getTemperature(12.6, app));
        // 0.4 rounds to 0, which is shown without a sign.
        assertEquals("0 °C", MainActivity.getTemperature(0.4, app));
        assertEquals("10 m/s", MainActivity.getWindSpeed(10, app));
        assertEquals("1013 hPa", MainActivity.getPressure(1013, app));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("temperature", "1").putString("wind", "1").putString("pressure", "1").commit();
        // 20 × 9/5 + 32 = 68, and -20 gives -36 + 32 = -4.
        assertEquals("+68 °F", MainActivity.getTemperature(20, app));
        assertEquals("-4 °F", MainActivity.getTemperature(-20, app));
        // 10 m/s × 3.6 = 36 km/h.
        assertEquals("36 km/h", MainActivity.getWindSpeed(10, app));
        // 1013 hPa × about 0.75 is about 759.8, shown as 760.
        assertEquals("760 mmHg", MainActivity.getPressure(1013, app));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("wind", "2").putString("pressure", "2").commit();
        // Value 2 converts 10 m/s to about 22.4 mph, shown as 22, and 1013 hPa to about 29.9 inHg,
        // shown as 30.
        assertEquals("22 mph", MainActivity.getWindSpeed(10, app));
        assertEquals("30 inHg", MainActivity.getPressure(1013, app));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pressure", "3").commit();
        // Value 3 keeps the number and changes only the unit label.
        assertEquals("1013 mbar", MainActivity.getPressure(1013, app));
    }

    @Test
    public void dataIsStaleAfterSixtyMinutes() {
        // Minutes since the epoch, the same unit as stored update times.
        int now = (int) (System.currentTimeMillis() / 60000);
        // Exactly 60 minutes old still counts as fresh and 61 counts as stale; a time of 0 is
        // always stale.
        assertFalse(MainActivity.isNotActualForecast(now - 60));
        assertTrue(MainActivity.isNotActualForecast(now - 61));
        assertTrue(MainActivity.isNotActualForecast(0));
    }

    @Test
    public void clientErrorCodesAndMissingWind() {
        OpenWeatherMapClient client = new OpenWeatherMapClient(app);
        // Code 0 means success; an unknown city gives 1, the same code as a stopped server below.
        assertEquals(0, client.getCurrentWeather(2643743, "", "", "metric").errorCode);
        assertEquals(1, client.getCurrentWeather(999, "", "", "metric").errorCode);
        // Reykjavik's answers have no wind: current weather needs it, the 3-hour forecast does without.
        assertEquals(2, client.getCurrentWeather(3413829, "", "", "metric").errorCode);
        WeatherForecastHour hours = client.getWeatherForecastHour(3413829, "", "", "metric");
        assertEquals(0, hours.errorCode);
        // A 3-hour entry without wind gets speed 0 and direction -1 instead of failing.
        assertEquals(0, hours.ForecastArray[0].windSpeed, 0);
        assertEquals(-1, hours.ForecastArray[0].windDirection);
        // Oslo is calm: a wind speed of 0 and no direction.
        CurrentWeather calm = client.getCurrentWeather(3143244, "", "", "metric");
        assertEquals(0, calm.errorCode);
        // Direction -1 marks calm air here, just as it marks missing wind.
        assertEquals(-1, calm.windDirection);
        assertEquals(0, client.getWeatherForecastDay(3143244, "", "", "metric").errorCode);
        server.stop();
        // A new client made after the server stops gets code 1.
        assertEquals(1, new OpenWeatherMapClient(app).getWeatherForecastDay(2643743, "", "", "metric").errorCode);
    }

    @Test
    public void storedForecastsAreShownOnlyLaterThanNow() {
        saveCity(2643743, "London", 51.51, -0.13);
        WeatherForecastHour hours = new WeatherForecastHour();
        hours.cityId = 2643743;
        hours.ForecastArray = new Forecast3Hours[]{new Forecast3Hours(), new Forecast3Hours()};
        // One entry three hours in the past and one three hours ahead; only the future entry, with
        // temperature 5, is read back.
        hours.ForecastArray[0].dt = new Date(System.currentTimeMillis() - 3 * 3600000);
        hours.ForecastArray[1].dt = new Date(System.currentTimeMillis() + 3 * 3600000);
        hours.ForecastArray[1].temp = 5;
        db.addWeatherForecastHourToDB(hours);
        WeatherForecastHour read = db.getWeatherForecastHour(2643743);
        assertEquals(1, read.ForecastArray.length);
        assertEquals(5, read.ForecastArray[0].temp, 0);
    }

    @Test
    public void deleteIsRefusedWhileAWidgetShowsTheCity() throws Exception {
        MainActivity main = showLondon();
        // A WidgetInfo for widget 7 that points at London blocks London's deletion.
        db.addWidgetInfo(new WidgetInfo(7, 2643743, 0));
        shadowOf(main).clickMenuItem(R.id.delete_menu);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.err_deleting_city)));
        // Both cities remain, and London's drawer item stays visible.
        assertEquals(2, db.getAllCity().size());
        assertTrue(main.navMenu.getItem(1).isVisible());
    }

    @Test
    public void deletingACityKeepsTheForecastsTheCurrentLocationShows() throws Exception {
        firstStart();
        // The same city is saved again in a second row, so the default row and the saved row share
        // city id 554840.
        long row = saveCity(554840, "Izhevsk", IZHEVSK_LAT, IZHEVSK_LON);
        List<City> cities = db.getAllCity();
        assertEquals(row, cities.get(1)._id);
        // Deletes the second row, with the first row given as the other argument; the shared
        // forecasts survive because the default row still uses them.
        assertTrue(db.deleteCity(cities.get(1), cities.get(0)));
        assertEquals(1, db.getAllCity().size());
        assertEquals(40, db.getWeatherForecastHour(554840).ForecastArray.length);
    }

    @Test
    public void withoutNetworkStaleDataIsShownFromTheDatabase() throws Exception {
        firstStart();
        ContentValues stale = new ContentValues();
        stale.put(WeatherDB.UPDATE_TIME, 0);
        // An update time of 0 makes every stored row stale under the sixty-minute rule.
        db.getWritableDatabase().update(WeatherDB.CITY_TABLE, stale, null, null);
        // With no active network, the stale rows must still be shown.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity again = startMain(null);
        waitForPages(again);
        assertEquals("Izhevsk (RU)", text(page(again, 0), R.id.cityNameTextView));
    }

    @Test
    public void refreshForcesAFetchForASavedCity() throws Exception {
        final MainActivity main = showLondon();
        ContentValues stored = new ContentValues();
        stored.put(WeatherDB.TEMP, 30);
        // Only the database holds 30, so a displayed +30 shows that the stored row was used.
        db.getWritableDatabase().update(WeatherDB.CITY_TABLE, stored, WeatherDB.CITY_ID + " = ?", new String[]{"2643743"});
        main.navMenu.performIdentifierAction(1, 0);
        waitFor(() -> filled(main, 0) && text(page(main, 0), R.id.tempTextView).equals("+30 °C"));
        // Refresh forces a fetch even though the row is fresh, and the server answers +8 °C.
        shadowOf(main).clickMenuItem(R.id.update_menu);
        waitFor(() -> filled(main, 0) && text(page(main, 0), R.id.tempTextView).equals("+8 °C"));
    }

    @Test
    public void grantingTheLocationPermissionLoadsTheWeather() throws Exception {
        // Play services and a fix are present but the permission is not, so the activity asks for
        // it.
        giveDevice(false, IZHEVSK_LAT, IZHEVSK_LON);
        final MainActivity main = startMain(null);
        waitFor(() -> shadowOf(main).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The permission is granted both in the shadow and in the callback's result, as the system
        // would do.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitForPages(main);
        assertEquals("Izhevsk (RU)", text(page(main, 0), R.id.cityNameTextView));
    }

    /** The device's geocoder, which finds London for any name. */
    @Implements(Geocoder.class)
    public static class LondonGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            Address london = new Address(Locale.UK);
            london.setLocality("London");
            london.setCountryName("United Kingdom");
            london.setLatitude(51.51);
            london.setLongitude(-0.13);
            return Collections.singletonList(london);
        }
    }

    @Test
    @Config(shadows = LondonGeocoder.class)
    public void withPlayServicesTheSearchUsesPlaces() throws Exception {
        // Play services is present, so the search uses the Places adapter.
        giveDevice(true, IZHEVSK_LAT, IZHEVSK_LON);
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        final AutoCompleteTextView field = search.findViewById(R.id.searchCityAutoCompleteTextView);
        field.setText("Lond");
        // "Lond" gives one prediction, labelled with its full text.
        waitFor(() -> field.getAdapter().getCount() == 1);
        View row = field.getAdapter().getView(0, null, null);
        assertEquals("London, United Kingdom", text(row, android.R.id.text1));
        field.getOnItemClickListener().onItemClick(null, row, 0, 0);
        // Unlike in job4, MainActivity is started asynchronously after the pick, so the test waits
        // for it.
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);

        final MainActivity main = startMain(shadowOf(search).getNextStartedActivity());
        waitFor(() -> filled(main, 0));
        assertEquals("London (GB)", text(page(main, 0), R.id.cityNameTextView));
        // The stored id is the OpenWeatherMap id for London, though the pick came from Places.
        assertEquals(2643743, db.getAllCity().get(0).id);
    }
}
