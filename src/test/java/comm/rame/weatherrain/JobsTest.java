/*
 * Drives each user-facing feature end to end: MainActivity's three pages, search, the drawer of
 * saved cities, settings, the rate dialog, exit, and the home-screen widget with its setup and
 * removal. Each test builds state with the AppTestCase helpers and acts through views, menus or
 * broadcasts. It then waits on the main looper for the visible result and checks the database.
 * Expected texts and counts come from the local server's answers, for example 40 three-hour rows
 * and 14 daily rows.
 */
package comm.rame.weatherrain;

import android.app.DialogFragment;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.preference.ListPreference;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test for each job in JOBS.md, driving the app as a user would.
 */
public class JobsTest extends AppTestCase {

    @Test
    public void job1_firstStartLoadsAndStoresTheCurrentLocationWeather() throws Exception {
        MainActivity main = firstStart();
        assertEquals("Izhevsk (RU)", text(page(main, 0), R.id.cityNameTextView));
        assertEquals("-6 °C", text(page(main, 0), R.id.tempTextView));
        assertEquals("light snow", text(page(main, 0), R.id.weatherDescriptionTextView));
        // The 40 rows on the 3-hour page and the 14 on the 14-day page match the forecast counts
        // stored below.
        assertEquals(40, rows(main, 1));
        assertEquals(14, rows(main, 2));
        // Non-zero heights show that the pager was laid out with content; startMain holds the
        // loads back so that this check means something.
        assertTrue(main.findViewById(R.id.pager).getHeight() > 0);
        assertTrue(page(main, 0).getHeight() > 0);
        City stored = db.getAllCity().get(0);
        // The current location's city is stored under the name default, with the id the server
        // returned for the fix.
        assertEquals("default", stored.name);
        assertEquals(554840, stored.id);
        assertEquals(40, db.getWeatherForecastHour(554840).ForecastArray.length);
        assertEquals(14, db.getWeatherForecastDay(554840).ForecastArray.length);
    }

    @Test
    public void job2_recentDataIsShownFromTheDatabase() throws Exception {
        firstStart();
        // With the server down, whatever is shown must come from the rows that firstStart stored
        // moments ago.
        server.stop();
        MainActivity again = startMain(null);
        waitForPages(again);
        assertEquals("Izhevsk (RU)", text(page(again, 2), R.id.cityNameTextView));
        assertEquals(40, rows(again, 1));
    }

    @Test
    public void job3_refreshTakesANewFix() throws Exception {
        final MainActivity main = firstStart();
        // The fix moves to London, so the refresh must take a new fix rather than reuse the stored
        // city.
        setFix(51.5, -0.12);
        shadowOf(main).clickMenuItem(R.id.update_menu);
        waitFor(() -> filled(main, 0) && text(page(main, 0), R.id.cityNameTextView).equals("London (GB)"));
        // The default row is rewritten in place: it is still the first row, now holding London's
        // id.
        assertEquals(2643743, db.getAllCity().get(0).id);
    }

    @Test
    public void job4_searchStoresThePickedCityAndOpensIt() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        final AutoCompleteTextView field = search.findViewById(R.id.searchCityAutoCompleteTextView);
        // The adapter is set asynchronously; without Play services it is the OpenWeatherMap one.
        waitFor(() -> field.getAdapter() instanceof CityAutocompleteAdapter);
        field.setText("lon");
        // Filtering runs on a worker thread, so the count is polled; the server answers "lon" with
        // a single city.
        waitFor(() -> field.getAdapter().getCount() == 1);
        View row = field.getAdapter().getView(0, null, null);
        assertEquals("London (GB)", text(row, android.R.id.text1));
        // Simulates picking the row from the dropdown; the listener runs with a null parent.
        field.getOnItemClickListener().onItemClick(null, row, 0, 0);

        Intent opened = shadowOf(search).getNextStartedActivity();
        // Robolectric records the started intent without launching it, so it is replayed into a
        // new MainActivity.
        final MainActivity main = startMain(opened);
        waitFor(() -> filled(main, 0));
        assertEquals("London (GB)", text(page(main, 0), R.id.cityNameTextView));
        // No first start happened, so the picked city is the only stored row.
        assertEquals(2643743, db.getAllCity().get(0).id);
    }

    @Test
    public void job5_aSavedCityInTheDrawerIsLoaded() throws Exception {
        MainActivity main = showLondon();
        // The drawer pick loads every page, not just the first.
        assertEquals(40, rows(main, 1));
        assertEquals("London (GB)", text(page(main, 2), R.id.cityNameTextView));
    }

    @Test
    public void job6_deleteRemovesTheCityAndFallsBackToTheCurrentLocation() throws Exception {
        final MainActivity main = showLondon();
        // Deleting hides the city's drawer item at once and then loads the current location again.
        shadowOf(main).clickMenuItem(R.id.delete_menu);
        assertFalse(main.navMenu.getItem(1).isVisible());
        waitFor(() -> filled(main, 0) && text(page(main, 0), R.id.cityNameTextView).equals("Izhevsk (RU)"));
        assertEquals(1, db.getAllCity().size());
        // Asked for by id after the delete, its forecasts are null.
        assertNull(db.getWeatherForecastHour(2643743));
        assertNull(db.getWeatherForecastDay(2643743));
    }

    @Test
    public void job7_chosenUnitsShowOnThePagesAndTheWidget() throws Exception {
        final MainActivity main = firstStart();
        // Placing the widget starts its first update, which draws the stored default city.
        final int widget = widgets().createWidget(MyWidget.class, R.layout.widget);
        waitFor(() -> widgetText(widget, R.id.tempWidgetTextView).equals("-6 °C"));

        shadowOf(main).clickMenuItem(R.id.settings_menu);
        ActivityController<MyPreferenceActivity> settings =
                Robolectric.buildActivity(MyPreferenceActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ((ListPreference) settings.get().findPreference("temperature")).setValue("1");
        ((ListPreference) settings.get().findPreference("pressure")).setValue("1");
        // The value "1" selects °F and mmHg, as RulesTest.unitConversions shows; pausing the
        // settings screen sends UPDATE_ALL_WIDGETS.
        settings.pause();
        // The widget shows +20 °F, not the 21 that converting the displayed -6 would give, because
        // the conversion starts from the unrounded stored temperature.
        waitFor(() -> widgetText(widget, R.id.tempWidgetTextView).equals("+20 °F"));
        assertEquals("759 mmHg", widgetText(widget, R.id.pressureWidgetTextView));

        // Selecting the current location again redraws the page in the new unit.
        main.onNavigationItemSelected(main.navMenu.findItem(R.id.nav_current_location));
        waitFor(() -> filled(main, 0) && text(page(main, 0), R.id.tempTextView).equals("+20 °F"));
    }

    @Test
    public void job8_rateDialogOpensTheStorePage() throws Exception {
        // There is no device setup: the rate menu works without location or data.
        MainActivity main = startMain(null);
        shadowOf(main).clickMenuItem(R.id.evaluate_application_menu);
        // The dialog is shown asynchronously, under the tag plain-dialog.
        waitFor(() -> main.getFragmentManager().findFragmentByTag("plain-dialog") != null);
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("plain-dialog");
        ArrayList<View> rate = new ArrayList<>();
        dialog.getDialog().getWindow().getDecorView().findViewsWithText(rate, "Rate", View.FIND_VIEWS_WITH_TEXT);
        rate.get(0).performClick();
        // The Rate button starts a view intent for the store page of this package.
        assertEquals("market://details?id=comm.rame.weatherrain",
                shadowOf(app).getNextStartedActivity().getData().toString());
    }

    @Test
    public void job9_exitClosesTheApp() throws Exception {
        giveDevice(true, IZHEVSK_LAT, IZHEVSK_LON);
        final ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Clearing the last known location makes the activity register for updates, which gives a
        // listener that the test can watch.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !locations.getLocationUpdateListeners().isEmpty());
        shadowOf(controller.get()).clickMenuItem(R.id.exit_menu);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // Running the rest of the lifecycle must unregister the location listener.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void job10_widgetShowsItsCityAndStoresDefaultSettings() throws Exception {
        // Without firstStart or giveDevice, the widget still ends up showing Izhevsk.
        final int widget = widgets().createWidget(MyWidget.class, R.layout.widget);
        waitFor(() -> widgetText(widget, R.id.titleWidgetTextView).equals("Izhevsk (RU)"));
        assertEquals("-6 °C", widgetText(widget, R.id.tempWidgetTextView));
        WidgetInfo stored = db.getWidgetInfo(widget);
        // The widget's settings are stored: that city and style 0.
        assertEquals(554840, stored.cityId);
        assertEquals(0, stored.style);
        // Style 0 gives this background colour; job13 shows that style 1 gives 0.
        assertEquals(0x88000000, ((ColorDrawable) widgets().getViewFor(widget).getBackground()).getColor());
    }

    @Test
    public void job11_widgetUpdateAreaForcesAFetch_andUpdateAllRedrawsFromTheDatabase() throws Exception {
        City london = new City(2643743, "London", 51.51, -0.13);
        // Minutes since the epoch, the unit that isNotActualForecast compares against, so the row
        // counts as fresh.
        london.cw_updateTime = london.updateTime = (int) (System.currentTimeMillis() / 60000);
        london.nameS = "London";
        london.country = "GB";
        // The temperature 30 differs from the server's answer, so a displayed +30 proves that the
        // value came from the database.
        london.temp = 30;
        london._id = (int) db.addCity(london);
        final int widget = widgets().createWidget(MyWidget.class, R.layout.widget);
        waitFor(() -> widgetText(widget, R.id.tempWidgetTextView).equals("+30 °C"));

        // The update area forces a fetch even though the data is fresh; the server answers London
        // with +8 °C.
        widgets().getViewFor(widget).findViewById(R.id.widgetUpdateLinearLayoutId).performClick();
        waitFor(() -> widgetText(widget, R.id.tempWidgetTextView).equals("+8 °C"));

        london.temp = 31;
        db.updateCity(london);
        // UPDATE_ALL_WIDGETS redraws from the database without fetching, so the 31 written just
        // before is shown.
        app.sendBroadcast(new Intent(app, MyWidget.class).setAction(MyWidget.UPDATE_ALL_WIDGETS));
        waitFor(() -> widgetText(widget, R.id.tempWidgetTextView).equals("+31 °C"));

        // A forced fetch that fails shows the stored weather.
        london.temp = 32;
        db.updateCity(london);
        // Stopping the server makes the next forced fetch fail.
        server.stop();
        widgets().getViewFor(widget).findViewById(R.id.widgetUpdateLinearLayoutId).performClick();
        waitFor(() -> widgetText(widget, R.id.tempWidgetTextView).equals("+32 °C"));
    }

    @Test
    public void job12_tappingTheWidgetOpensItsCity() throws Exception {
        firstStart();
        saveCity(2643743, "London", 51.51, -0.13);
        final int widget = widgets().createWidget(MyWidget.class, R.layout.widget);
        // Points the placed widget at London by rewriting its WidgetInfo.
        db.updateWidgetInfo(new WidgetInfo(widget, 2643743, 0));
        // Waits until a title has been drawn before clicking the widget's views.
        waitFor(() -> !widgetText(widget, R.id.titleWidgetTextView).isEmpty());
        // Tapping the widget body starts an intent for its city, which is then replayed into a new
        // MainActivity.
        widgets().getViewFor(widget).findViewById(R.id.widgetLinearLayoutId).performClick();
        final MainActivity main = startMain(shadowOf(app).getNextStartedActivity());
        waitFor(() -> filled(main, 0) && text(page(main, 0), R.id.cityNameTextView).equals("London (GB)"));
    }

    @Test
    public void job13_widgetSettingsStoreTheCityAndStyle() throws Exception {
        firstStart();
        saveCity(2643743, "London", 51.51, -0.13);
        // The host places the widget and opens its settings before any update.
        final int widget = widgets().createWidget(AppWidgetProvider.class, R.layout.widget);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
        // The configure intent carries the id of the widget being edited.
        WidgetConfigActivity config = Robolectric.buildActivity(WidgetConfigActivity.class, configure).setup().get();
        ((Spinner) config.findViewById(R.id.citySpinner)).setSelection(1);
        ((RadioButton) config.findViewById(R.id.radio1)).setChecked(true);
        // The spinner selection reaches widgetInfo through a listener that runs on the main
        // looper, so the test waits; item 1 is London, after the default city.
        waitFor(() -> config.widgetInfo.cityId == 2643743);
        ArrayList<View> save = new ArrayList<>();
        config.getWindow().getDecorView().findViewsWithText(save, app.getString(R.string.save), View.FIND_VIEWS_WITH_TEXT);
        // Save stores the WidgetInfo and draws the widget, even though the widget was placed under
        // a bare AppWidgetProvider.
        save.get(0).performClick();

        WidgetInfo stored = db.getWidgetInfo(widget);
        assertEquals(2643743, stored.cityId);
        assertEquals(1, stored.style);
        waitFor(() -> widgetText(widget, R.id.titleWidgetTextView).equals("London (GB)"));
        // Style 1 gives a background colour of 0.
        assertEquals(0, ((ColorDrawable) widgets().getViewFor(widget).getBackground()).getColor());

        ArrayList<View> settings = new ArrayList<>();
        config.getWindow().getDecorView().findViewsWithText(settings, app.getString(R.string.settings), View.FIND_VIEWS_WITH_TEXT);
        // The settings button opens the units screen.
        settings.get(0).performClick();
        assertEquals(MyPreferenceActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void job14_removingTheWidgetDeletesItsSettings() throws Exception {
        int widget = widgets().createWidget(MyWidget.class, R.layout.widget);
        // The broadcast a host sends when a widget is removed, built here by hand.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, MyWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget));
        waitFor(() -> db.getWidgetInfo(widget) == null);
    }

    @Test
    public void job15_aFailedLoadShowsItsMessageAndKeepsTheProgressView() throws Exception {
        // The server is stopped before start, so both the current-weather load and the daily load
        // fail.
        server.stop();
        giveDevice(true, IZHEVSK_LAT, IZHEVSK_LON);
        final MainActivity main = startMain(null);
        // Each failed load shows its own toast, and both are checked.
        waitFor(() -> ShadowToast.showedToast(app.getString(R.string.err_load_weather_forecast_day)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.err_load_current_wether)));
        assertFalse(filled(main, 0));
        assertEquals(View.VISIBLE, page(main, 0).findViewById(R.id.progressBarLayout).getVisibility());
        assertNull(db.getCurrentWeather(554840));
    }
}
