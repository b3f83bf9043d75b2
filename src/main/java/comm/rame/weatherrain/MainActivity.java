/*
 * Main screen of the weather app: a drawer lists saved cities plus the device's current location,
 * and a three-page pager shows current weather, an hourly forecast and a daily forecast for the
 * selected city. Choosing a city, resuming, pressing update or receiving a location broadcast each
 * lead to a LoadWeatherAsyncTask. That task either downloads fresh data through
 * OpenWeatherMapClient and writes it to WeatherDB, or reads the cached rows when the last update
 * is under an hour old. It leaves its results in the activity fields currentWeather,
 * weatherForecastHour and weatherForecastDay, and onPostExecute hands each one to the fill method
 * for its page, which finds the page's fragment by the pager's tag. Public static helpers format
 * temperature, wind speed and pressure in the units chosen in the default shared preferences.
 */
package comm.rame.weatherrain;

import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidsx.rateme.RateMeDialog;
import com.androidsx.rateme.RateMeDialogTimer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds the selection state shared by the drawer handlers, the location receiver and the load
 * task. currentCity is what the pages show, currentLocationCity is the row for the device
 * location, and currentMenuItemId is 0 for the current location or otherwise the city's index in
 * cityList.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {


	/**
	 * Created anew in each task's onPreExecute and then used by doInBackground for all three
	 * requests.
	 */
	OpenWeatherMapClient MyOpenWeatherMapClient;
	/**
	 * Results of the latest load. They are cleared before each run, filled on the background
	 * thread from the network or the database, and read in onPostExecute.
	 */
	CurrentWeather currentWeather;
	WeatherForecastHour weatherForecastHour;
	WeatherForecastDay weatherForecastDay;
	/**
	 * Rows from WeatherDB in database order. Index 0 is taken as the current location city, and
	 * every other index doubles as the id of that city's drawer item.
	 */
	List<City> cityList;
	City currentLocationCity, currentCity;
	/**
	 * 0 means the Current Location entry is selected; any other value is both a drawer item id and
	 * an index into cityList.
	 */
	int currentMenuItemId;
	/**
	 * Id of the previous current location city, saved by the location receiver before it builds a
	 * new one. The task clears that city's forecast rows when the new location resolves to a
	 * different city id, then resets this to 0.
	 */
	int oldCurrentLocationCityId;
	WidgetInfo widgetInfo;
	/**
	 * Starts at 0, which is AppWidgetManager.INVALID_APPWIDGET_ID, so a plain launch skips the
	 * widget branch. onResume sets it back to invalid after forcing one reload for a widget
	 * launch.
	 */
	private int widgetID = 0;
	/**
	 * Database _id of a city passed by a shortcut intent under ROW_ID_CITY; INVALID_ROW_ID_CITY
	 * means no shortcut city was given.
	 */
	private long rowCityID = INVALID_ROW_ID_CITY;

	WeatherDB appDataBase;
    private MyLocation mMyLocation;
	/**
	 * Static so getLocation can return the last fix without an activity reference. It is reset to
	 * null in each onCreate and set only by mMessageReceiver.
	 */
	private static Location mCurrentLocation;

	/**
	 * Action bar menu, stored in onCreateOptionsMenu and null until then, which is why every use
	 * checks it first.
	 */
	Menu menu;
	/**
	 * Submenu of the location item, holding one entry per saved city as well as the delete entry.
	 */
	Menu navMenu;
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	NavigationView navigationViewTop;
	/**
	 * Latest load task; onPause cancels it if it is still running.
	 */
	LoadWeatherAsyncTask loadWeatherAsyncTask;
	private AdView adView;

    private final static String TAG = "MainActivity";
    /**
     * Sentinel meaning no shortcut city was passed; it is also the default when the extra is read.
     */
    public final static int INVALID_ROW_ID_CITY =-1;
    public final static String ROW_ID_CITY ="rowCityID";
    public final static String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	private static final int MIN_UPDATE_PERIOD = 60;  // period for update Current Weather(in minutes)

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Clear the selection, including the static location kept from any earlier instance, so
		// this instance starts without a city.
		mCurrentLocation = null;
		currentLocationCity = null;
		currentCity = null;
		currentMenuItemId = 0;
		oldCurrentLocationCityId = 0;

		setContentView(R.layout.activity_main);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.setDrawerListener(toggle);
		toggle.syncState();

		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// Keep all three pages alive at once so the fill methods and showProgressBar can find
		// every page fragment by its tag, not only the visible page and its neighbour.
		mViewPager.setOffscreenPageLimit(2);

		// Open the database
		appDataBase = new WeatherDB (this);
		// Get all city
		cityList = appDataBase.getAllCity();
		// Get current location city
		if (cityList.size() > 0) currentLocationCity =  cityList.get(0);

		// Set up navigation views and fill the city list
		navigationViewTop = (NavigationView) findViewById(R.id.nav_view_top);
		navigationViewTop.setNavigationItemSelectedListener(this);
		NavigationView navigationViewBottom = (NavigationView) findViewById(R.id.nav_view_bottom);
		navigationViewBottom.setNavigationItemSelectedListener(this);
		navMenu = navigationViewTop.getMenu().findItem(R.id.location_item).getSubMenu();
		// Each saved city gets a drawer item whose id is its index in cityList and whose order is
		// index + 1. The row named "default" is the current location city and is reached through
		// nav_current_location instead, so it gets no item of its own.
		for (int i = 0; i < cityList.size(); i++) {
			if(cityList.get(i).name.compareTo("default") != 0)  // Not Add Default City
				navMenu.add(R.id.location_group, i, i + 1 , cityList.get(i).name);
		}
		// Make the city items exclusive, so checking one city unchecks the others.
		navMenu.setGroupCheckable(R.id.location_group, true, true);

		// If onCreate command from app widget
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// A widget or shortcut launch passes its ids as extras. A plain launch has no extras, so
		// both fields keep their defaults.
		if (extras != null) {	
			widgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            rowCityID = extras.getLong(ROW_ID_CITY, INVALID_ROW_ID_CITY);
		}
		// Opened from a widget: find the city the widget is set to and make it current. Its drawer
		// item is checked, and index 0 maps to the Current Location item.
		if (widgetID != AppWidgetManager.INVALID_APPWIDGET_ID) {
			widgetInfo = appDataBase.getWidgetInfo(widgetID);
			// Set current city
			if(widgetInfo != null) {
				// Reload the list and scan it for the row whose city id matches the widget's. The
				// delete actions are turned off for that city.
				cityList = appDataBase.getAllCity();
				for (int i = 0; i < cityList.size(); i++) {
					if (cityList.get(i).id == widgetInfo.cityId) {
						currentCity = cityList.get(i);
						currentMenuItemId = i;
						if (currentMenuItemId == 0) navigationViewTop.setCheckedItem(R.id.nav_current_location);
						else navigationViewTop.setCheckedItem(currentMenuItemId);
						if(menu != null) menu.findItem(R.id.delete_menu).setEnabled(false);
						if(navMenu != null) navMenu.findItem(R.id.nav_delete_location).setVisible(false);
					}
				}
			}
		}
        // If from shortcut activity
        if(rowCityID != INVALID_ROW_ID_CITY) {
			// Opened from a shortcut: the same selection as the widget case, but matched on the
			// row _id rather than on the city id.
			Log.e(TAG, String.valueOf(rowCityID));
            cityList = appDataBase.getAllCity();
            for (int i = 0; i < cityList.size(); i++) {
                if (cityList.get(i)._id == rowCityID) {
                    currentCity = cityList.get(i);
                    currentMenuItemId = i;
                    if (currentMenuItemId == 0) navigationViewTop.setCheckedItem(R.id.nav_current_location);
                    else navigationViewTop.setCheckedItem(currentMenuItemId);
                    if (menu != null) menu.findItem(R.id.delete_menu).setEnabled(false);
                    if (navMenu != null) navMenu.findItem(R.id.nav_delete_location).setVisible(false);
                }
            }
        }

		// The banner is created in code and added to adLayout. Its lifecycle follows the activity
		// through adView.resume, adView.pause and adView.destroy below.
		adView = new AdView(this);
		adView.setAdUnitId(MY_AD_UNIT_ID);
		adView.setAdSize(AdSize.BANNER);

		LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();

		// Start loading the ad.
		adView.loadAd(adRequest);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Records this start with the rate-me timer, then shows the dialog when the timer reports
		// that it is due for the thresholds passed.
		RateMeDialogTimer.onStart(this);
		if (RateMeDialogTimer.shouldShowRateDialog(this,5,10)) showPlainRateMeDialog();
	}

	@Override
	public void onResume() {
		super.onResume();
		adView.resume();
		// With a city already chosen, this reloads only when needed. With no city chosen, it falls
		// back to the device location.
		if(currentCity != null) {
			int updateTime = currentCity.updateTime;
			boolean currentWeatherPageInvisible = false;
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + 0);
			// If the first page is still hidden, it is still showing its progress layout and has
			// never received data.
			if(fragment != null) currentWeatherPageInvisible = (fragment.getView().findViewById(R.id.mainLayout).getVisibility() == View.INVISIBLE);
			// Reload when the cached data is over an hour old, when the app was opened from a
			// widget, or when the first page never got data. widgetID is cleared so a widget
			// launch forces only the first resume.
			if(isNotActualForecast(updateTime) || widgetID != AppWidgetManager.INVALID_APPWIDGET_ID || currentWeatherPageInvisible ){
				widgetID = AppWidgetManager.INVALID_APPWIDGET_ID;
				String textForDialog = getString(R.string.load_weather);
				showProgressBar(textForDialog);
				loadWeatherAsyncTask = new LoadWeatherAsyncTask(currentCity);
				loadWeatherAsyncTask.execute();
			}
		}
		else {
            loadCurrentLocationWeather();
		}

	}

	@Override
	public void onPause() {
		adView.pause();
		super.onPause();
		// A cancelled AsyncTask skips onPostExecute. doInBackground also checks isCancelled
		// between requests, so a task stopped here writes nothing to the database.
		if (loadWeatherAsyncTask != null && loadWeatherAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadWeatherAsyncTask.cancel(true);
		}
		// Stop listening for location broadcasts; getCurrentLocation registers the receiver again
		// when a fix is needed.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

	}

	@Override
	protected void onDestroy() {
		adView.destroy();
		// Release the location client if one was created.
		if (mMyLocation != null) mMyLocation.disconnect();
		finish();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept so other handlers can enable or disable the delete item.
		this.menu = menu;
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Opens the store page in the market app, and falls back to the web page when no app handles
	 * market links.
	 */
	private void openGooglePlay() {
		String appPackageName = getPackageName(); 
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		switch (id) {
			case R.id.update_menu:
				// Update does nothing when offline. For the current location it asks for a new
				// fix, and the receiver then starts the load. For a saved city it sets updateTime
				// to 0, which makes isNotActualForecast true, so the task downloads instead of
				// reading the cache.
				if (isOnline()) {
					// If current location
					if (currentMenuItemId == 0) {
						getCurrentLocation();
					}
					else {
						if(currentCity != null) {
							// Force update of weather data
							currentCity.updateTime = 0;
							String textForDialog = getString(R.string.load_weather);
							showProgressBar(textForDialog);
							loadWeatherAsyncTask = new LoadWeatherAsyncTask(currentCity);
							loadWeatherAsyncTask.execute();
						}
					}
				}
				break;
			case R.id.delete_menu:
				deleteNavMenuItem();
				break;
			case R.id.settings_menu:
				Intent intent = new Intent(this, MyPreferenceActivity.class);
				startActivity(intent);

				break;
			case R.id.evaluate_application_menu:
				showPlainRateMeDialog();
				break;
			case R.id.exit_menu:
				finish();
				break;
			// Items this menu does not handle return false without passing through to super.
			default:
				return false;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Current location: reuse the stored location city, or request a fix when there is none
        // and the device is online.
        if (id == R.id.nav_current_location) {
			loadCurrentLocationWeather();
        } else if (id == R.id.nav_settings) {
			Intent intent = new Intent(this, MyPreferenceActivity.class);
			startActivity(intent);

        } else if (id == R.id.nav_add_location) {
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_delete_location) {
            deleteNavMenuItem();
        } else {
		    // If click on menu item Weather for city //
		    currentMenuItemId = id;
		    // Any other item is a city entry whose id is its index in cityList. The title check
		    // makes sure the item still matches the city at that index. Only then does the city
		    // become current, with delete enabled and its weather loaded.
		    if(cityList != null && currentMenuItemId > 0 && currentMenuItemId < cityList.size() + 1) {
				if (cityList.get(currentMenuItemId).name.equals(item.getTitle())) {
					if (menu != null) {
						MenuItem deleMenuItem = menu.findItem(R.id.delete_menu);
						deleMenuItem.setEnabled(true);
					}
					if (navMenu != null) {
						MenuItem deleNavMenuItem = navMenu.findItem(R.id.nav_delete_location);
						deleNavMenuItem.setVisible(true);
					}
					String textForDialog = getString(R.string.load_weather);
					showProgressBar(textForDialog);
					currentCity = cityList.get(currentMenuItemId);
					loadWeatherAsyncTask = new LoadWeatherAsyncTask(currentCity);
					loadWeatherAsyncTask.execute();
				}
			}
        }

        // Every selection closes the drawer, including ones that changed nothing.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// MyLocation asked for the location permission through this activity; it goes on with the answer.
		if (mMyLocation != null) mMyLocation.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Returns the last fix delivered by MyLocation, or null before the first one arrives in this
	 * activity.
	 */
	public static Location getLocation(){
		return  mCurrentLocation;
	}

	/**
	 * The receiver is registered before the new MyLocation is built, so it is already listening
	 * when the client reports. Any earlier client is disconnected first, so only one is active.
	 */
	void getCurrentLocation() {
		// Register mMessageReceiver to receive messages.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(MyLocation.LOCATION_OK));
		if (mMyLocation != null) mMyLocation.disconnect();
		mMyLocation = new MyLocation(this);
	}

	/**
	 * Compares whole minutes since the epoch with the stored update time. For example, now =
	 * 28,000,070 and lastUpdateTime = 28,000,000 gives 70 > 60, so it returns true; exactly 60
	 * returns false. A lastUpdateTime of 0 always returns true.
	 */
	public static boolean isNotActualForecast(int lastUpdateTime){
		boolean needUpdate = false;
		// Get current DateTime
		Date currentDate = new Date();
		// Time from last update;
		long timeFromLastUpdate = currentDate.getTime() / 1000 / 60 - lastUpdateTime;
		
		if (timeFromLastUpdate > MIN_UPDATE_PERIOD){
			needUpdate = true;
		}
		
		return needUpdate;
	}
	
	/**
	 * With no location city yet and a network, this requests a fix and the receiver does the
	 * loading. With a stored location city, it shows that city with delete disabled. With neither
	 * a location city nor a network, it only checks the menu item.
	 */
	public void loadCurrentLocationWeather(){
		navigationViewTop.setCheckedItem(R.id.nav_current_location);
		if(currentLocationCity == null && isOnline()){
			getCurrentLocation();
			currentMenuItemId = 0;
		}
		else{
			if (currentLocationCity != null) {
                currentCity = currentLocationCity;
                if(menu != null) {
                    MenuItem deleMenuItem = menu.findItem(R.id.delete_menu);
                    deleMenuItem.setEnabled(false);
                }
                if(navMenu != null){
                    MenuItem deleNavMenuItem = navMenu.findItem(R.id.nav_delete_location);
                    deleNavMenuItem.setVisible(false);
                }
				currentMenuItemId = 0;
                String textForDialog = getString(R.string.load_weather);
                showProgressBar(textForDialog);
                loadWeatherAsyncTask = new LoadWeatherAsyncTask(currentLocationCity);
				loadWeatherAsyncTask.execute();
            }
		}
	}

    /**
     * Reads the unit code from the "temperature" preference, which is stored as a string, and
     * rounds to whole degrees. Positive values get a "+", zero gets no sign, and negative values
     * keep their own "-".
     */
    public static String getTemperature(double temp, Context con){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
        int tempUnit = Integer.parseInt(prefs.getString("temperature", con.getString(R.string.default_temper_unit)));
        String mReturnValue;
        switch (tempUnit) {
            case 0:  // C
                mReturnValue = (Math.round(temp) > 0 ? "+" : "") + String.valueOf(Math.round(temp)) + " " + con.getString(R.string.g);
                break;
            case 1:  // F
                // Celsius to Fahrenheit, then rounded: 20 gives 20 * 9 / 5 + 32 = 68, shown as
                // "+68"; -20 gives -4.
                long Ftemp = Math.round((temp * 9.0/5 + 32));
                mReturnValue = (Ftemp > 0 ? "+" : "") + String.valueOf(Ftemp) + " " + con.getString(R.string.f);
                break;
			default:
				// For an unknown unit code Celsius is used, but the plus sign follows the
				// unrounded value, so 0.3 shows as "+0".
				mReturnValue = (temp > 0 ? "+" : "") + String.valueOf(Math.round(temp)) + " " + con.getString(R.string.g);
				break;
        }
        return mReturnValue;
    }

	/**
	 * Input is in metres per second, rounded to a whole number after conversion to the unit in the
	 * "wind" preference.
	 */
	public static String getWindSpeed(double windSpeed, Context con){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
		int windSpeedUnit = Integer.parseInt(prefs.getString("wind", con.getString(R.string.default_wind_unit)));
		String mReturnValue;
		switch (windSpeedUnit){
			case 0: // m/s
				mReturnValue = String.valueOf(Math.round(windSpeed)) + " " + con.getString(R.string.ms);
				break;
			case 1: // km/h
				// 1 m/s is 3.6 km/h, so 5 m/s shows as 18.
				mReturnValue = String.valueOf(Math.round(windSpeed * 3.6)) + " " + con.getString(R.string.kmh);
				break;
			case 2: // mph
				// Miles per hour: 5 m/s * 2.236936 = 11.18, shown as 11.
				mReturnValue = String.valueOf(Math.round(windSpeed * 2.236936)) + " " + con.getString(R.string.mph);
				break;
			default:
				mReturnValue = String.valueOf(Math.round(windSpeed)) + " " + con.getString(R.string.ms);
				break;
		}
		return mReturnValue;
	}

	/**
	 * Input is in hPa; it is converted to the unit in the "pressure" preference and rounded to a
	 * whole number. The hPa and mbar codes print the same number with a different label.
	 */
	public static String getPressure(double pressure, Context con){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
		int pressureUnit = Integer.parseInt(prefs.getString("pressure", con.getString(R.string.default_pressure_unit)));
		String mReturnValue;
		switch (pressureUnit){
			case 0: // hPa
				mReturnValue = String.valueOf(Math.round(pressure)) + " " + con.getString(R.string.hPa);
				break;
			case 1: // mmHg
				// 1013 hPa * 0.750063755 = 759.8, shown as 760 mmHg.
				mReturnValue = String.valueOf(Math.round(pressure * 0.750063755419211 )) + " " + con.getString(R.string.mmHg);
				break;
			case 2: // inHg
				// 1013 hPa * 0.02953 = 29.9, which rounds to 30, so inHg shows no decimals.
				mReturnValue = String.valueOf(Math.round(pressure * 0.02953005864670 )) + " " + con.getString(R.string.inHg);
				break;
            case 3: // mbar
                mReturnValue = String.valueOf(Math.round(pressure)) + " " + con.getString(R.string.mbar);
                break;
			default:    // hPa
				mReturnValue = String.valueOf(Math.round(pressure)) + " " + con.getString(R.string.hPa);
				break;
        }
		return mReturnValue;
	}

	/**
	 * Uses the device's 12- or 24-hour time setting.
	 */
	private String getTimeStr(Date date){
		DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getApplicationContext());
		return timeFormat.format(date);
	}

	/**
	 * Fills the first page from a current weather result. With errorCode 0 every field is set; any
	 * other code leaves the page unchanged and reports the error through MyWidget.errorMsg.
	 */
	void fillCurrentWeatherFragment(CurrentWeather currentWeather){
		if(currentWeather.errorCode == 0) {
            Fragment fragment =  getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + 0);
            View rootView = fragment.getView();
            if(rootView != null) {
                ((TextView) rootView.findViewById(R.id.cityNameTextView)).setText(currentWeather.cityName + " (" + currentWeather.country + ")");
                ((TextView) rootView.findViewById(R.id.cloudsValueTextView)).setText(getString(R.string.clouds) + ": " + currentWeather.cloudsValue + " %");
                ((TextView) rootView.findViewById(R.id.weatherDescriptionTextView)).setText(String.valueOf(currentWeather.weatherDescrips[0].weatherDescription));
                TextView tempTextView = (TextView) rootView.findViewById(R.id.tempTextView);
                tempTextView.setText(getTemperature(currentWeather.temp, getBaseContext()));
                if (Math.round(currentWeather.temp) > 0) {
                    tempTextView.setTextColor(Color.RED);
                } else tempTextView.setTextColor(Color.BLUE);
                ((TextView) rootView.findViewById(R.id.windSpeedTextView)).setText(getWindSpeed(currentWeather.windSpeed, getBaseContext()));
                ((TextView) rootView.findViewById(R.id.pressureTextView)).setText(getPressure(currentWeather.pressure, getBaseContext()));
                ((TextView) rootView.findViewById(R.id.humidityTextView)).setText(String.valueOf(currentWeather.humidity) + " %");
                ((TextView) rootView.findViewById(R.id.lastUpdateTextView)).setText(getTimeStr(currentWeather.updateTime));
                // Show weather icon
                int imgId = getResources().getIdentifier("i" + currentWeather.weatherDescrips[0].weatherIcon, "drawable", getPackageName());
                // imgId is 0 when no drawable named "i" plus the icon code exists, and the
                // previous image then stays.
                ImageView imageView = (ImageView) rootView.findViewById(R.id.weatherIconImageView1);
                if (imgId != 0) imageView.setImageResource(imgId);

                // Show wind direction
                double windDir = currentWeather.windDirection;
                imageView = (ImageView) rootView.findViewById(R.id.windDirectionImageView1);
                // The circle is split into eight 45-degree sectors centred on the compass points.
                // For example, 350 and 10 both pick "n", and 100 picks "e". A value below 0 or
                // above 360 matches no branch and leaves the arrow image as it was.
                if ((windDir >= 337.5 && windDir <= 360) || (windDir >= 0 && windDir < 22.5)) {
                    imgId = getResources().getIdentifier("n", "drawable", getPackageName());
                    if (imgId != 0) imageView.setImageResource(imgId);

                } else if (windDir >= 22.5 && windDir < 67.5) {
                    imgId = getResources().getIdentifier("ne", "drawable", getPackageName());
                    if (imgId != 0) imageView.setImageResource(imgId);
                } else if (windDir >= 67.5 && windDir < 112.5) {
                    imgId = getResources().getIdentifier("e", "drawable", getPackageName());
                    if (imgId != 0) imageView.setImageResource(imgId);
                } else if (windDir >= 112.5 && windDir < 157.5) {
                    imgId = getResources().getIdentifier("se", "drawable", getPackageName());
                    if (imgId != 0) imageView.setImageResource(imgId);
                } else if (windDir >= 157.5 && windDir < 202.5) {
                    imgId = getResources().getIdentifier("s", "drawable", getPackageName());
                    if (imgId != 0) imageView.setImageResource(imgId);
                } else if (windDir >= 202.5 && windDir < 247.5) {
                    imgId = getResources().getIdentifier("sw", "drawable", getPackageName());
                    if (imgId != 0) imageView.setImageResource(imgId);
                } else if (windDir >= 247.5 && windDir < 292.5) {
                    imgId = getResources().getIdentifier("w", "drawable", getPackageName());
                    if (imgId != 0) imageView.setImageResource(imgId);
                } else if (windDir >= 292.5 && windDir < 337.5) {
                    imgId = getResources().getIdentifier("nw", "drawable", getPackageName());
                    if (imgId != 0) imageView.setImageResource(imgId);
                }
                // The progress layout is swapped for the content only after every field has been
                // set.
                fragment.getView().findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);
                fragment.getView().findViewById(R.id.progressBarLayout).setVisibility(View.INVISIBLE);
            }
		}
		else{
			MyWidget.errorMsg(this, getString(R.string.err_load_current_wether));
		}
	}

	/**
	 * Rebuilds the hourly list on the second page from scratch, with one row per forecast entry.
	 * With a non-zero errorCode, it reports the error and leaves the page unchanged.
	 */
	void fillWeatherForecastHour(WeatherForecastHour weatherForecastHour){
		if(weatherForecastHour.errorCode == 0) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + 1);
			View rootView = fragment.getView();
            if(rootView != null) {
                ((TextView) rootView.findViewById(R.id.cityNameTextView)).setText(weatherForecastHour.cityName + " (" + weatherForecastHour.country + ")");
                LinearLayout mainLayout = (LinearLayout) fragment.getView().findViewById(R.id.mainLinearLayoutId);
                // Remove the rows from the previous load before adding the new ones.
                mainLayout.removeAllViews();
                LayoutInflater inflater = getLayoutInflater();
                // Get Time Zone
                TimeZone tz;
                String sign = "";
                // The time zone is estimated from longitude alone. The cast applies before the
                // division, so 37.6 gives 37 / 15 = 2, plus 1, which is "GMT+3". A longitude of
                // -74 gives |-4| + 1 = 5, which is "GMT-5". Exactly 0 leaves the sign empty,
                // giving plain "GMT".
                int tzNum = Math.abs((int) weatherForecastHour.coordLon / 15) + 1;
                if (weatherForecastHour.coordLon > 0) sign = "+" + tzNum;
                else if (weatherForecastHour.coordLon < 0) sign = "-" + tzNum;
                tz = TimeZone.getTimeZone("GMT" + sign);
                // Prints the zone next to each time, so the user can see which offset the times
                // are shown in.
                SimpleDateFormat sdfZone = new SimpleDateFormat("ZZZZ");
                sdfZone.setTimeZone(tz);

                // Each row shows its time and date in the estimated zone rather than the device
                // zone.
                for (int i = 0; i < weatherForecastHour.ForecastArray.length; i++) {
                    View view;
                    view = inflater.inflate(R.layout.hour_weather, null);
                    Date date = weatherForecastHour.ForecastArray[i].dt;
                    DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getApplicationContext());
                    timeFormat.setTimeZone(tz);
                    DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
                    dateFormat.setTimeZone(tz);

                    ((TextView) view.findViewById(R.id.dateTimeTextView)).setText(timeFormat.format(date) + " ( " + dateFormat.format(date) + " ) " + sdfZone.format(date));
                    // Show weather icon
                    int imgId = getResources().getIdentifier("i" + weatherForecastHour.ForecastArray[i].weatherDescrips[0].weatherIcon, "drawable", getPackageName());
                    ImageView imageView = (ImageView) view.findViewById(R.id.weatherIconImageView);
                    if (imgId != 0) imageView.setImageResource(imgId);
                    TextView tempTextView = (TextView) view.findViewById(R.id.tempTextView);
                    tempTextView.setText(getTemperature(weatherForecastHour.ForecastArray[i].temp, getBaseContext()));
                    if (Math.round(weatherForecastHour.ForecastArray[i].temp) > 0) {
                        tempTextView.setTextColor(Color.RED);
                    } else tempTextView.setTextColor(Color.BLUE);
                    ((TextView) view.findViewById(R.id.weatherDescriptionTextView)).setText(weatherForecastHour.ForecastArray[i].weatherDescrips[0].weatherDescription);
                    ((TextView) view.findViewById(R.id.humidityTextView)).setText(getString(R.string.humidity_short) + ": " + weatherForecastHour.ForecastArray[i].humidity + " %");
                    ((TextView) view.findViewById(R.id.pressureTextView)).setText(getString(R.string.pressure_short) + ": " + getPressure(weatherForecastHour.ForecastArray[i].pressure, getBaseContext()));
                    double windDir =  weatherForecastHour.ForecastArray[i].windDirection;
                    // Only the speed is shown when the direction is -1 or the speed is not above
                    // 0, a test that is also true for NaN. Otherwise the sector name is added in
                    // brackets; for example, 200 degrees falls in the 157.5 to 202.5 sector and
                    // adds the "s" text.
                    if(windDir == -1 || !(weatherForecastHour.ForecastArray[i].windSpeed > 0))
                        ((TextView) view.findViewById(R.id.windTextView)).setText(getString(R.string.wind) + ": " + getWindSpeed(weatherForecastHour.ForecastArray[i].windSpeed, getBaseContext()));
                    else {
                        String windDirStr = "";
                        if ((windDir >= 337.5 && windDir <= 360) || (windDir >= 0 && windDir < 22.5)) {
                            windDirStr = getString(R.string.n);
                        } else if (windDir >= 22.5 && windDir < 67.5) {
                            windDirStr = getString(R.string.ne);
                        } else if (windDir >= 67.5 && windDir < 112.5) {
                            windDirStr = getString(R.string.e);
                        } else if (windDir >= 112.5 && windDir < 157.5) {
                            windDirStr = getString(R.string.se);
                        } else if (windDir >= 157.5 && windDir < 202.5) {
                            windDirStr = getString(R.string.s);
                        } else if (windDir >= 202.5 && windDir < 247.5) {
                            windDirStr = getString(R.string.sw);
                        } else if (windDir >= 247.5 && windDir < 292.5) {
                            windDirStr = getString(R.string.w);
                        } else if (windDir >= 292.5 && windDir < 337.5) {
                            windDirStr = getString(R.string.nw);
                        }
                        ((TextView) view.findViewById(R.id.windTextView)).setText(getString(R.string.wind) + ": " + getWindSpeed(weatherForecastHour.ForecastArray[i].windSpeed, getBaseContext()) + " (" + windDirStr + ")");
                    }
                    mainLayout.addView(view);
                }
                fragment.getView().findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);
                fragment.getView().findViewById(R.id.progressBarLayout).setVisibility(View.INVISIBLE);
            }
		}
		else{
		MyWidget.errorMsg(this, getString(R.string.err_load_weather_forecast_hour));
		}
	}
	
	/**
	 * Rebuilds the daily list on the third page in the same way as the hourly list, adding
	 * morning, day, evening and night temperatures to each row.
	 */
	void fillWeatherForecastDay(WeatherForecastDay weatherForecastDay){
		if(weatherForecastDay.errorCode == 0) {
			Fragment fragment =  getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + 2);
			View rootView = fragment.getView();
            if(rootView != null) {
                ((TextView) rootView.findViewById(R.id.cityNameTextView)).setText(weatherForecastDay.cityName + " (" + weatherForecastDay.country + ")");
                LinearLayout mainLayout = (LinearLayout) fragment.getView().findViewById(R.id.mainLinearLayoutId);
                mainLayout.removeAllViews();
                LayoutInflater inflater = getLayoutInflater();
                for (int i = 0; i < weatherForecastDay.ForecastArray.length; i++) {
                    View view;
                    view = inflater.inflate(R.layout.day_weather, null);
                    //create date format
                    SimpleDateFormat sdfDate = new SimpleDateFormat(", EEEE");
                    Date date = weatherForecastDay.ForecastArray[i].dt;
                    // No time zone is set here, so unlike the hourly page, dates use the device's
                    // zone.
                    DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
                    ((TextView) view.findViewById(R.id.dateTimeTextView)).setText(dateFormat.format(date) + sdfDate.format(date));
                    // Show weather icon
                    int imgId = getResources().getIdentifier("i" + weatherForecastDay.ForecastArray[i].weatherDescrips[0].weatherIcon, "drawable", getPackageName());
                    ImageView imageView = (ImageView) view.findViewById(R.id.weatherIconImageView);
                    if (imgId != 0) imageView.setImageResource(imgId);
                    TextView tempTextView = (TextView) view.findViewById(R.id.tempTextView);
                    tempTextView.setText(getTemperature(weatherForecastDay.ForecastArray[i].dayTemp, getBaseContext()));
                    if (Math.round(weatherForecastDay.ForecastArray[i].dayTemp) > 0) {
                        tempTextView.setTextColor(Color.RED);
                    } else tempTextView.setTextColor(Color.BLUE);
                    ((TextView) view.findViewById(R.id.weatherDescriptionTextView)).setText(weatherForecastDay.ForecastArray[i].weatherDescrips[0].weatherDescription);
                    ((TextView) view.findViewById(R.id.humidityTextView)).setText(getString(R.string.humidity_short) + ": " + weatherForecastDay.ForecastArray[i].humidity + " %");
                    ((TextView) view.findViewById(R.id.pressureTextView)).setText(getString(R.string.pressure_short) + ": " + getPressure(weatherForecastDay.ForecastArray[i].pressure, getBaseContext()));
                    double windDir = weatherForecastDay.ForecastArray[i].windDirection;
                    // Here only the speed decides whether a direction is shown; there is no -1
                    // check as on the hourly page.
                    if(!(weatherForecastDay.ForecastArray[i].windSpeed > 0))
                        ((TextView) view.findViewById(R.id.windTextView)).setText(getString(R.string.wind) + ": " + getWindSpeed(weatherForecastDay.ForecastArray[i].windSpeed, getBaseContext()));
                    else {
                        String windDirStr = "";
                        if ((windDir >= 337.5 && windDir <= 360) || (windDir >= 0 && windDir < 22.5)) {
                            windDirStr = getString(R.string.n);
                        } else if (windDir >= 22.5 && windDir < 67.5) {
                            windDirStr = getString(R.string.ne);
                        } else if (windDir >= 67.5 && windDir < 112.5) {
                            windDirStr = getString(R.string.e);
                        } else if (windDir >= 112.5 && windDir < 157.5) {
                            windDirStr = getString(R.string.se);
                        } else if (windDir >= 157.5 && windDir < 202.5) {
                            windDirStr = getString(R.string.s);
                        } else if (windDir >= 202.5 && windDir < 247.5) {
                            windDirStr = getString(R.string.sw);
                        } else if (windDir >= 247.5 && windDir < 292.5) {
                            windDirStr = getString(R.string.w);
                        } else if (windDir >= 292.5 && windDir < 337.5) {
                            windDirStr = getString(R.string.nw);
                        }
                        ((TextView) view.findViewById(R.id.windTextView)).setText(getString(R.string.wind) + ": " + getWindSpeed(weatherForecastDay.ForecastArray[i].windSpeed, getBaseContext()) + " (" + windDirStr + ")");
                    }

                    ((TextView) view.findViewById(R.id.mornTempTextView)).setText(getTemperature(weatherForecastDay.ForecastArray[i].mornTemp, getBaseContext()));
                    ((TextView) view.findViewById(R.id.dayTempTextView)).setText(getTemperature(weatherForecastDay.ForecastArray[i].dayTemp, getBaseContext()));
                    ((TextView) view.findViewById(R.id.eveTempTextView)).setText(getTemperature(weatherForecastDay.ForecastArray[i].eveTemp, getBaseContext()));
                    ((TextView) view.findViewById(R.id.nightTempTextView)).setText(getTemperature(weatherForecastDay.ForecastArray[i].nightTemp, getBaseContext()));
                    mainLayout.addView(view);
                }
                fragment.getView().findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);
                fragment.getView().findViewById(R.id.progressBarLayout).setVisibility(View.INVISIBLE);
            }
		}
		else{
			MyWidget.errorMsg(this, getString(R.string.err_load_weather_forecast_day));
		}
	}

	/**
	 * Loads one city's weather off the main thread. The results go into the activity's shared
	 * fields rather than the task's result value, and the database rows are updated along the way.
	 */
	public class LoadWeatherAsyncTask extends AsyncTask<Void,Integer,Void>{

        City city;
		
		public LoadWeatherAsyncTask(City city){
            this.city = city;
		}
		/**
		 * Runs on the main thread before the work starts. A fresh client is made and the three
		 * shared results are cleared, so onPostExecute shows only what this run produced.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//Call OpenWeatherMapClient constructor
			MyOpenWeatherMapClient = new OpenWeatherMapClient(getApplicationContext());
			currentWeather = null;
			weatherForecastHour = null;
			weatherForecastDay = null;
		}

		/**
		 * Takes the network path when the city's data is over an hour old and the device is
		 * online; otherwise it reads the city's cached rows.
		 */
		@Override
		protected Void doInBackground(Void... voids) {
            // City data from the network
            if (isNotActualForecast(city.updateTime) && isOnline()) {
			    String lat = String.valueOf(city.coordLat);
			    String lng = String.valueOf(city.coordLon);
                // isCancelled is checked before each of the three requests, so a task cancelled in
                // onPause stops at the next step. All database writes come after the third
                // request, so a stopped task saves nothing.
                if(isCancelled()) return null;
				// Units are requested as "metric", so the stored values are in Celsius and metres
				// per second, the base units that getTemperature and getWindSpeed convert from.
				currentWeather = MyOpenWeatherMapClient.getCurrentWeather(city.id, lat, lng, "metric");
                if(isCancelled()) return null;
                // The hourly and daily requests use the city id returned by the current weather
                // call. This matters for a new current location row, whose own id is still 0.
                weatherForecastHour = MyOpenWeatherMapClient.getWeatherForecastHour(currentWeather.cityId, lat, lng, "metric");
                if(isCancelled()) return null;
                weatherForecastDay = MyOpenWeatherMapClient.getWeatherForecastDay(currentWeather.cityId, lat, lng, "metric");
                if (currentWeather != null) {
                    if (currentWeather.errorCode == 0) {
                        // The city row is updated in memory from the reply only when current
                        // weather came back without error.
                        if (city.id == 0)
                            city.id = currentWeather.cityId;  // Add _id in city data only first time for current location
                        city.nameS = currentWeather.cityName;
                        city.country = currentWeather.country;
                        // Stored in minutes since the epoch, the unit isNotActualForecast expects:
                        // 1,680,000,000,000 ms / 60000 = 28,000,000.
                        city.updateTime = (int) (currentWeather.updateTime.getTime() / 60000);
                        city.cw_updateTime = (int) (currentWeather.updateTime.getTime() / 60000);
                        city.temp = currentWeather.temp;
                        city.humidity = currentWeather.humidity;
                        city.pressure = currentWeather.pressure;
                        city.windSpeed = currentWeather.windSpeed;
                        city.windDirection = currentWeather.windDirection;
                        city.cloudsValue = currentWeather.cloudsValue;
                        city.weatherDescription = currentWeather.weatherDescrips[0].weatherDescription;
                        city.weatherIcon = currentWeather.weatherDescrips[0].weatherIcon;

                        // The "default" row is the current location. On an empty database it is
                        // inserted; otherwise the existing default row is updated.
                        if (city.name.equalsIgnoreCase("default")) {  // Current location weather
							city.id = currentWeather.cityId;
                            // if City data is empty -> create (clean install)
                            List<City> cityList;
                            cityList = appDataBase.getAllCity();
                            if (cityList.size() == 0) {
                                appDataBase.addCity(city);   // Add default city if never up to date current location city
                            } else {
                                appDataBase.updateDefaultCity(city);
                                // If the current location city ID changed, clear the old ID data
                                if (city.id != oldCurrentLocationCityId) {
                                    appDataBase.clearOldDefaultCityForecast(oldCurrentLocationCityId);
                                    oldCurrentLocationCityId = 0;
                                }
                            }
                        } else {
                            appDataBase.updateCity(city);
                        }
                    }
                    // Each forecast is saved only when its own request reported no error,
                    // independently of the current weather result.
                    if (weatherForecastHour != null) {
                        if (weatherForecastHour.errorCode == 0)
                            appDataBase.addWeatherForecastHourToDB(weatherForecastHour);
                    }
                    if (weatherForecastDay != null) {
                        if (weatherForecastDay.errorCode == 0)
                            appDataBase.addWeatherForecastDayToDB(weatherForecastDay);
                    }
                }
            }
            // City from db
            else if(city.id != 0) {
                // Cache path, taken when the data is fresh or the device is offline. A city with
                // id 0, such as a location not yet resolved, has no rows to read, so the results
                // stay null and no page is filled.
                currentWeather = appDataBase.getCurrentWeather(city.id);
                weatherForecastHour = appDataBase.getWeatherForecastHour(city.id);
                weatherForecastDay = appDataBase.getWeatherForecastDay(city.id);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * Runs on the main thread. Each result that was produced goes to its page's fill method,
		 * which checks errorCode itself.
		 */
		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if(currentWeather != null)fillCurrentWeatherFragment(currentWeather);
			if(weatherForecastHour != null)fillWeatherForecastHour(weatherForecastHour);
			if(weatherForecastDay != null)fillWeatherForecastDay(weatherForecastDay);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	/**
	 * First pager page. It starts with its content hidden and its progress layout shown, and stays
	 * that way until fillCurrentWeatherFragment makes the content visible.
	 */
	public static class CurrentWeatherFragment extends Fragment {

		/**
		 * The fragment argument representing the section number for a
		 * fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		public CurrentWeatherFragment() {
		}

		/**
		 * Returns a new instance of this fragment for the given section number.
		 */
		public static CurrentWeatherFragment newInstance(int sectionNumber) {
			// Stores the 1-based page number as a fragment argument.
			CurrentWeatherFragment fragment = new CurrentWeatherFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_current_weather, container, false);
			// The content stays hidden until it is filled, and onResume treats a still-hidden
			// first page as a reason to reload.
			rootView.findViewById(R.id.mainLayout).setVisibility(View.INVISIBLE);
			View progressBarLayout = rootView.findViewById(R.id.progressBarLayout);
			progressBarLayout.setVisibility(View.VISIBLE);
			return rootView;
		}
	}

	/**
	 * Second pager page, for the hourly list, starting hidden with its progress layout shown until
	 * fillWeatherForecastHour runs.
	 */
	public static class ForecastHoursFragment extends Fragment {

		/**
		 * The fragment argument representing the section number for a
		 * fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		public ForecastHoursFragment() {
		}

		/**
		 * Returns a new instance of this fragment for the given section number.
		 */
		public static ForecastHoursFragment newInstance(int sectionNumber) {
			ForecastHoursFragment fragment = new ForecastHoursFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_forecast_hours, container, false);
			rootView.findViewById(R.id.mainLayout).setVisibility(View.INVISIBLE);
			View progressBarLayout = rootView.findViewById(R.id.progressBarLayout);
			progressBarLayout.setVisibility(View.VISIBLE);
			return rootView;
		}
	}

	/**
	 * Third pager page, for the daily list, starting hidden with its progress layout shown until
	 * fillWeatherForecastDay runs.
	 */
	public static class ForecastDaysFragment extends Fragment {

		/**
		 * The fragment argument representing the section number for a
		 * fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		public ForecastDaysFragment() {
		}

		/**
		 * Returns a new instance of this fragment for the given section number.
		 */
		public static ForecastDaysFragment newInstance(int sectionNumber) {
			ForecastDaysFragment fragment = new ForecastDaysFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_forecast_days, container, false);
			rootView.findViewById(R.id.mainLayout).setVisibility(View.INVISIBLE);
			View progressBarLayout = rootView.findViewById(R.id.progressBarLayout);
			progressBarLayout.setVisibility(View.VISIBLE);
			return rootView;
		}
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Positions 0, 1 and 2 map to the current, hourly and daily pages, and any other position
		 * gets a current weather page. Each page receives position + 1 as its section number.
		 */
		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			Fragment fragment = null;
			switch (position) {
				case 0:
					fragment = CurrentWeatherFragment.newInstance(position + 1);
					break;
				case 1:
					fragment = ForecastHoursFragment.newInstance(position + 1);
					break;
				case 2:
					fragment = ForecastDaysFragment.newInstance(position + 1);
					break;
                default:
                    fragment = CurrentWeatherFragment.newInstance(position + 1);
                    break;
			}

			return fragment;
		}

		@Override
		public int getCount() {
			// Show 3 total pages.
			return 3;
		}

		/**
		 * Titles are upper-cased in the default locale; positions past 2 get no title.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			switch (position) {
				case 0:
					return getString(R.string.title_section1).toUpperCase(l);
				case 1:
					return getString(R.string.title_section2).toUpperCase(l);
				case 2:
					return getString(R.string.title_section3).toUpperCase(l);
			}
			return null;
		}
	}

	/**
	 * Puts every page fragment that already exists back into its loading state with the given
	 * text. Pages are looked up by the pager's tag for positions 0 to 2, and missing pages are
	 * skipped because they are created in that state anyway.
	 */
	private void showProgressBar(String dialogText){
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + 0);
		if(fragment != null){
			fragment.getView().findViewById(R.id.mainLayout).setVisibility(View.INVISIBLE);
			fragment.getView().findViewById(R.id.progressBarLayout).setVisibility(View.VISIBLE);
			TextView dialogTextView = (TextView)fragment.getView().findViewById(R.id.dialogTextView);
			dialogTextView.setText(dialogText);
		}
		Fragment fragment1 = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + 1);
		if(fragment1 != null){
			fragment1.getView().findViewById(R.id.mainLayout).setVisibility(View.INVISIBLE);
			fragment1.getView().findViewById(R.id.progressBarLayout).setVisibility(View.VISIBLE);
			TextView dialogTextView = (TextView)fragment1.getView().findViewById(R.id.dialogTextView);
			dialogTextView.setText(dialogText);
		}
		Fragment fragment2 = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + 2);
		if(fragment2 != null){
			fragment2.getView().findViewById(R.id.mainLayout).setVisibility(View.INVISIBLE);
			fragment2.getView().findViewById(R.id.progressBarLayout).setVisibility(View.VISIBLE);
			TextView dialogTextView = (TextView)fragment2.getView().findViewById(R.id.dialogTextView);
			dialogTextView.setText(dialogText);
		}
	}

	/**
	 * Function delete current city from data base
	 */
	void deleteNavMenuItem() {
		// Nothing is deleted for item 0, the current location. deleteCity receives both the
		// selected city and the current location city. On success the drawer item is hidden and
		// the view switches to the current location; on failure an error message is shown.
		if (navMenu.getItem(currentMenuItemId) != null && currentMenuItemId != 0) {
			if(appDataBase.deleteCity(currentCity, currentLocationCity)){
				navMenu.getItem(currentMenuItemId).setVisible(false);
				loadCurrentLocationWeather();
			}
			else {
				MyWidget.errorMsg(this, getString(R.string.err_deleting_city));
			}
		}
		// This runs whether or not a city was deleted.
		currentMenuItemId = 0;  // set current city = current location city
	}

	/**
	 * True only when there is an active network and it reports being connected.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	/**
	 * Builds the rating dialog with the primary dark colour for the header and buttons, feedback
	 * by email, the app icon and a share button. It is shown through the platform FragmentManager,
	 * not the support one.
	 */
	private void showPlainRateMeDialog() {
		new RateMeDialog.Builder(getPackageName(), getString(R.string.app_name))
				.setHeaderBackgroundColor(getResources().getColor(R.color.colorPrimaryDark))
				.enableFeedbackByEmail("feedback@mail.example")
				.showAppIcon(R.mipmap.ic_launcher)
				.setShowShareButton(true)
				.setRateButtonBackgroundColor(getResources().getColor(R.color.colorPrimaryDark))
				.setRateButtonPressedBackgroundColor(getResources().getColor(R.color.colorPrimaryDark))
				.build().show(getFragmentManager(), "plain-dialog");
	}


	// Handler for received Intents from MyLocation
	// Receive current location from MyLocation
 	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Fires once per registration: it reads the fix from mMyLocation and unregisters
			// itself at once, so each later fix needs another call to getCurrentLocation.
			mCurrentLocation = mMyLocation.getCurrentLocation();
			LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(this);

			// The current location entry can't be deleted, so both delete actions are turned off.
			if(menu != null) {
				MenuItem deleMenuItem = menu.findItem(R.id.delete_menu);
				deleMenuItem.setEnabled(false);
			}
			if(navMenu != null){
				MenuItem deleNavMenuItem = navMenu.findItem(R.id.nav_delete_location);
				deleNavMenuItem.setVisible(false);
			}
			currentMenuItemId = 0;  // 0 - is menu item Current Location
			String textForDialog = getString(R.string.load_weather);
			// Show the loading state on all pages before the task starts.
			showProgressBar(textForDialog);
			// If Current location not first time //
			if (currentLocationCity != null) oldCurrentLocationCityId = currentLocationCity.id;
			// Send current location to AsyncTask
			currentLocationCity = new City(0, "default", mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
			// A new row named "default" with id 0 replaces the old location city. The task
			// resolves its id from the current weather reply, then adds or updates the default row
			// and uses oldCurrentLocationCityId, saved just above, to clear stale forecasts.
			currentCity = currentLocationCity;
			loadWeatherAsyncTask = new LoadWeatherAsyncTask(currentLocationCity);
			loadWeatherAsyncTask.execute();
		}
 	};

}
