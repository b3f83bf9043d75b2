/*
 * Keeps home-screen weather widgets filled. The system's periodic onUpdate and an
 * UPDATE_ALL_WIDGETS broadcast refresh every instance, and an UPDATE_WIDGET broadcast forces a
 * fresh fetch for one widget. Each refresh runs an UpdateWidgetTask. On the main thread it loads
 * the widget's settings and city from WeatherDB, creating settings if none exist. In the
 * background it fetches current weather only when the data is stale or forced and the device is
 * online, saving the result into the city row, and otherwise reads the stored copy. Back on the
 * main thread it builds the widget view and its three tap targets. Deleting a widget removes its
 * stored settings.
 */
package comm.rame.weatherrain;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyWidget extends AppWidgetProvider {

	/**
	 * Action for a forced refresh of one widget; its id travels in EXTRA_APPWIDGET_IDS as a single
	 * int, not an array.
	 */
	public static final String UPDATE_WIDGET = "update_widget";
	/**
	 * Action refreshing every instance of this provider without forcing a fetch.
	 */
	public static final String UPDATE_ALL_WIDGETS = "update_all_widgets";
	public static final String LOG_TAG = "myLogs";

	public MyWidget() {
        super();
    }

    /**
     * Called here only from onPostExecute, on the main thread, which a toast needs.
     */
    public static void errorMsg(Context ctx, String msg) {
		Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		Log.e(LOG_TAG, msg);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		// Each id gets its own task, not forced, so recent stored data is reused instead of
		// refetched.
		for (int id : appWidgetIds) {
			new UpdateWidgetTask(context, id, appWidgetManager, false).execute();
		}
	}

    @Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		WeatherDB appDataBase = new WeatherDB(context);
		for (int id : appWidgetIds) {
			appDataBase.deleteWidgetInfo(id);
		}
	}

    @Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		// Exceptions during dispatch are printed and dropped, so they don't leave onReceive.
		try {
			if (intent.getAction().equalsIgnoreCase(UPDATE_ALL_WIDGETS)) {
				// Finds every widget id bound to this provider class.
				ComponentName thisAppWidget = new ComponentName(
						context.getPackageName(), getClass().getName());

				AppWidgetManager appWidgetManager = AppWidgetManager
						.getInstance(context);
				int[] appWidgetIds = appWidgetManager
						.getAppWidgetIds(thisAppWidget);

				for (int id : appWidgetIds) {
					new UpdateWidgetTask(context, id,
							appWidgetManager, false).execute();
				}
			}

			if (intent.getAction().equalsIgnoreCase(UPDATE_WIDGET)) {
				AppWidgetManager appWidgetManager = AppWidgetManager
						.getInstance(context);

				// Read as a single int to match how the update button's intent stores it; 0 if
				// absent.
				int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, 0);
				new UpdateWidgetTask(context, id, appWidgetManager, true).execute();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Work is split by thread: onPreExecute resolves widgetInfo and city, doInBackground fills
	 * currentWeather, and onPostExecute renders. isOK carries success from the background step to
	 * the UI step.
	 */
	public class UpdateWidgetTask extends
			AsyncTask<Void, Integer, Void> {
		OpenWeatherMapClient MyOpenWeatherMapClient;
		CurrentWeather       currentWeather;
		private RemoteViews  widgetView;
		private Context      ctx;
		private int          widgetID;
		boolean              isUpdate;
		WidgetInfo           widgetInfo;
		WeatherDB            appDataBase;
		private AppWidgetManager appWidgetManager;
		City                 city;
		List<City>           cityList;
		private boolean      isOK;

		public UpdateWidgetTask(Context ctx, int widgetID,
				AppWidgetManager appWidgetManager, boolean update) {
			this.ctx             = ctx;
			this.widgetID        = widgetID;
			this.appWidgetManager = appWidgetManager;
			this.isUpdate        = update;
			// The database is opened and the city list loaded in the constructor, on the caller's
			// thread.
			appDataBase          = new WeatherDB(this.ctx);
			city                 = new City();
			cityList             = appDataBase.getAllCity();
		}

		public boolean isOnline(Context context) {
			ConnectivityManager cm =
					(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			return netInfo != null && netInfo.isConnected();
		}

		private String getTimeStr(Date date) {
			DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(ctx);
			return dateFormat.format(date);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A widget without stored settings gets new ones: the first saved city's id, else a
			// built-in fallback id, and style 0.
			widgetInfo = appDataBase.getWidgetInfo(widgetID);
			if (widgetInfo == null) {
				int defCityId = 554840;
				if (cityList != null && cityList.size() > 0) {
					defCityId = cityList.get(0).id;
				}
				widgetInfo = new WidgetInfo(widgetID, defCityId, 0);
				appDataBase.addWidgetInfo(widgetInfo);
			}
			// Picks the saved city whose id matches; if none matches, city stays the blank City
			// made in the constructor.
			for (int i=0;i<cityList.size();i++) {
				if (cityList.get(i).id == widgetInfo.cityId) {
					city = cityList.get(i);
					break;
				}
			}

			isOK = false;
		}

		/**
		 * A fresh fetch overwrites the city row; any other outcome loads the stored current
		 * weather for the widget's city id.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			// Fetch only when online and the data is stale or forced; otherwise, or when the fetch
			// fails, use the database copy, even if stale.
			if ((MainActivity.isNotActualForecast(city.cw_updateTime) || isUpdate) && isOnline(ctx)) {
				// получим текущую погоду
				MyOpenWeatherMapClient = new OpenWeatherMapClient(ctx);
				// Queries by the widget's city id with metric units.
				currentWeather = MyOpenWeatherMapClient.getCurrentWeather(widgetInfo.cityId,"","","metric");
				if (currentWeather != null && currentWeather.errorCode == 0) {
					city.nameS = currentWeather.cityName;
					city.country = currentWeather.country;
					// Stored as whole minutes: 150000 ms / 60000 gives 2, because integer division
					// drops the half minute. This is the value the staleness check is later given.
					city.cw_updateTime = (int) (currentWeather.cwUpdateTime.getTime() / 60000);
					city.temp = currentWeather.temp;
					city.humidity = currentWeather.humidity;
					city.pressure = currentWeather.pressure;
					city.windSpeed = currentWeather.windSpeed;
					city.windDirection = currentWeather.windDirection;
					city.cloudsValue = currentWeather.cloudsValue;
					// Only the first weather description is kept.
					city.weatherDescription = currentWeather.weatherDescrips[0].weatherDescription;
					city.weatherIcon = currentWeather.weatherDescrips[0].weatherIcon;

					// A city named "default" takes the id the service reports. It is inserted if
					// no cities are stored yet, otherwise saved through updateDefaultCity; any
					// other city is updated in place.
					if (city.name.compareTo("default") == 0) {
						city.id = currentWeather.cityId;
						if (appDataBase.getAllCity().size() == 0) {
							appDataBase.addCity(city);
						}
						else {
							appDataBase.updateDefaultCity(city);
						}
					}
					else {
						appDataBase.updateCity(city);
					}
				}
				else {
					// If the fetch fails, the stored copy is used instead, even if it is stale.
					currentWeather = appDataBase.getCurrentWeather(widgetInfo.cityId);
				}
			}
			else {
				// или получим текущую погоду из базы
				currentWeather = appDataBase.getCurrentWeather(widgetInfo.cityId);
			}

			// Success means some copy, fetched or stored, exists with errorCode 0.
			if (currentWeather != null && currentWeather.errorCode == 0) {
			    isOK = true;
			}

            return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void params) {
			super.onPostExecute(params);

			// The view is rebuilt from scratch on each run, so every field and click handler must
			// be set again before the push.
			widgetView = new RemoteViews(ctx.getPackageName(), R.layout.widget);
			// Style 0 gives a half-transparent black background (alpha 0x88); any other style
			// makes it fully transparent.
			if (widgetInfo.style == 0) {
				widgetView.setInt(R.id.widgetLinearLayoutId, "setBackgroundColor", Color.parseColor("#88000000"));
			}
			else {
				widgetView.setInt(R.id.widgetLinearLayoutId, "setBackgroundColor", Color.parseColor("#00000000"));
			}

			if (isOK) {
				try {
					widgetView.setTextViewText(R.id.titleWidgetTextView,currentWeather.cityName + " (" + currentWeather.country + ")");
					Date d = currentWeather.cwUpdateTime;
					SimpleDateFormat sdfDate = new SimpleDateFormat(", EEEE");
					DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(ctx);
					widgetView.setTextViewText(R.id.dateWidgetTextView,
							dateFormat.format(d)+sdfDate.format(d));
					widgetView.setTextViewText(R.id.pressureWidgetTextView,
							MainActivity.getPressure(currentWeather.pressure, ctx));
					widgetView.setTextViewText(R.id.tempWidgetTextView,
							MainActivity.getTemperature(currentWeather.temp, ctx));
					// Colour follows the rounded value: 0.4 rounds to 0 and is blue, 0.5 rounds to
					// 1 and is red.
					if (Math.round(currentWeather.temp) > 0) {
						widgetView.setTextColor(R.id.tempWidgetTextView, Color.RED);
					}
					else {
						widgetView.setTextColor(R.id.tempWidgetTextView, Color.BLUE);
					}
					int dir = currentWeather.windDirection;
					// A direction of -1 or zero wind speed shows the speed alone, without a
					// compass label.
					if (dir != -1 && currentWeather.windSpeed > 0) {
						String windDirection = "";
						// Eight 45° sectors centred on the compass points; for example, 100 falls
						// in 67.5–112.5 and reads east. A value above 360 matches no sector and
						// gets an empty label.
						if ((dir >= 337.5 && dir <= 360) || (dir >=0 && dir <22.5)) windDirection = ctx.getString(R.string.n);
						else if (dir >= 22.5 && dir < 67.5) windDirection = ctx.getString(R.string.ne);
						else if (dir >= 67.5 && dir < 112.5) windDirection = ctx.getString(R.string.e);
						else if (dir >= 112.5 && dir < 157.5) windDirection = ctx.getString(R.string.se);
						else if (dir >= 157.5 && dir < 202.5) windDirection = ctx.getString(R.string.s);
						else if (dir >= 202.5 && dir < 247.5) windDirection = ctx.getString(R.string.sw);
						else if (dir >= 247.5 && dir < 292.5) windDirection = ctx.getString(R.string.w);
						else if (dir >= 292.5 && dir < 337.5) windDirection = ctx.getString(R.string.nw);
						widgetView.setTextViewText(R.id.windWidgetTextView,
								MainActivity.getWindSpeed(currentWeather.windSpeed,ctx) + " ( " + windDirection + " )");
					}
					else {
						widgetView.setTextViewText(R.id.windWidgetTextView,
								MainActivity.getWindSpeed(currentWeather.windSpeed,ctx));
					}
					// An icon code X is looked up as drawable "iX". If no such drawable exists the
					// id is 0 and the layout's image is left as is.
					int resID = ctx.getResources().getIdentifier(
							"i" + currentWeather.weatherDescrips[0].weatherIcon,
							"drawable", ctx.getPackageName());
					if (resID != 0) {
						widgetView.setImageViewResource(R.id.cloudImageView, resID);
					}

					widgetView.setTextViewText(R.id.udateTimeWidgetTextView, getTimeStr(currentWeather.cwUpdateTime));
				}
				catch (Exception ex) {
					ex.printStackTrace();
					errorMsg(ctx, "Ошибка установки значений полей виджета!");
				}
			}
			else {
				errorMsg(ctx, "Ошибка обновления виджета! Возможно отключен интернет.");
			}

			// Tapping the body opens MainActivity in a fresh task, as a configure action for this
			// widget.
			Intent configIntentMain = new Intent(ctx, MainActivity.class);
			configIntentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			configIntentMain.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
			configIntentMain.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
			// The widget id is the request code, so each widget has its own PendingIntent.
			// FLAG_CANCEL_CURRENT replaces the old one so the extras are current. The config
			// intent shares the code but targets another component, so the two stay distinct.
			PendingIntent pIntentMain = PendingIntent.getActivity(ctx, widgetID,
					configIntentMain, PendingIntent.FLAG_CANCEL_CURRENT);
			widgetView.setOnClickPendingIntent(R.id.widgetLinearLayoutId, pIntentMain);

			Intent configIntentConfig = new Intent(ctx, WidgetConfigActivity.class);
			configIntentConfig.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
			configIntentConfig.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
			PendingIntent pIntentConfig = PendingIntent.getActivity(ctx, widgetID,
					configIntentConfig, PendingIntent.FLAG_CANCEL_CURRENT);
			widgetView.setOnClickPendingIntent(R.id.widgetConfigLinearLayoutId, pIntentConfig);

			// The update button sends UPDATE_WIDGET with this widget's id back to this provider,
			// which forces a fetch for it.
			Intent intentUpdate = new Intent(ctx, MyWidget.class);
			intentUpdate.setAction(UPDATE_WIDGET);
			intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetID);
			PendingIntent pendingIntentUpdate = PendingIntent.getBroadcast(ctx, widgetID, intentUpdate, 0);
			widgetView.setOnClickPendingIntent(R.id.widgetUpdateLinearLayoutId, pendingIntentUpdate);

			// Pushes the finished view to the one widget this task serves.
			appWidgetManager.updateAppWidget(widgetID, widgetView);

			isOK = false;
		}
	}
}
