/*
 * Keeps the app's weather data in one SQLite database: a city table that holds saved cities plus
 * one row marked by the name "default", hourly and daily forecast tables keyed by city id, and a
 * table that ties widget ids to a city id and a style. Each public method opens the writable
 * database, does its work and closes it again, so no connection is held between calls. Forecast
 * times go into the database as whole minutes since the epoch and come back as Date by multiplying
 * by 60,000 ms. Forecasts are saved by replacing every row for a city id and read back only for
 * times after the current minute. A city that a widget still references cannot be deleted.
 */
package comm.rame.weatherrain;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Creates all four tables on the first open and, when DATABASE_VERSION rises, drops and recreates
 * them, so every stored row is lost on upgrade.
 */
public class WeatherDB extends SQLiteOpenHelper {

    // All Static variables
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "weather_database.db";

    // City table name and columns names
    public static final String CITY_TABLE = "city_table";

    /**
     * Autoincrement row key in every table; in the city table it tells a saved city apart from the
     * default row even when both carry the same city_id.
     */
    public static final String UID = "_id";
    /**
     * City id that links the four tables; unlike the row key it is not unique, since the default
     * row and a saved city can share one.
     */
    public static final String CITY_ID = "city_id";
    public static final String CITY_NAME = "city_name";
    /**
     * Read back by getCurrentWeather and the forecast getters as the shown cityName, while
     * CITY_NAME doubles as the marker "default" for the default row.
     */
    public static final String CITY_NAME_S = "city_name_s";
    public static final String COUNTRY = "country";

    public static final String LAT = "lat";
    public static final String LON = "lon";
    /**
     * Read back as minutes since the epoch and turned into a Date by multiplying by 60,000;
     * CW_UPDATE_TIME is handled the same way.
     */
    public static final String UPDATE_TIME = "update_time";

    public static final String TEMP = "temp";
    public static final String HUMIDITY = "humidity";
    public static final String PRESSURE = "pressure";
    public static final String WIND_SPEED = "wind_speed";
    public static final String WIND_DIRECTION = "wind_direction";

    public static final String CLOUDS_VALUE = "clouds_value";
    public static final String WEATHER_DESCRIPTION = "weather_description";
    public static final String WEATHER_ICON = "weather_icon";
    public static final String CW_UPDATE_TIME = "cw_update_time";

    // Widgets info table name and columns names
    public static final String WIDGETS_INFO_TABLE = "widgets_info_table";

    public static final String WIDGET_ID = "widget_id";
    public static final String WIDGET_STYLE = "widget_style";


    // Table Create Statements (City table name and columns names)
    private static final String CITY_TABLE_CREATE =
                "CREATE TABLE " + CITY_TABLE + " (" +
                        UID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        CITY_ID + " INTEGER NOT NULL," +
                        CITY_NAME + " TEXT," +
                        CITY_NAME_S + " TEXT," +
                        COUNTRY + " TEXT," +

                        LAT + " REAL," +
                        LON + " REAL," +
                        UPDATE_TIME + " INTEGER," +

                        TEMP + " REAL," +
                        HUMIDITY + " INTEGER," +
                        PRESSURE + " REAL," +
                        WIND_SPEED + " REAL," +
                        WIND_DIRECTION + " INTEGER," +

                        CLOUDS_VALUE + " INTEGER," +
                        WEATHER_DESCRIPTION + " TEXT," +
                        WEATHER_ICON + " TEXT," +
                        CW_UPDATE_TIME + " INTEGER" +
                        ");";

    // Forecast hour table and columns names
    public static final String FORECAST_HOUR_TABLE = "forecast_hour_table";

    /**
     * Forecast time stored as whole minutes since the epoch; the getters compare it with the
     * current minute to drop past entries.
     */
    public static final String DT = "dt";

    // Table Create Statements (Forecast hour table name and columns names)
    private static final String FORECAST_HOUR_TABLE_CREATE =
                "CREATE TABLE " + FORECAST_HOUR_TABLE + " (" +
                        UID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        CITY_ID + " INTEGER NOT NULL," +

                        TEMP + " REAL," +
                        HUMIDITY + " INTEGER," +
                        PRESSURE + " REAL," +
                        WIND_SPEED + " REAL," +
                        WIND_DIRECTION + " INTEGER," +

                        CLOUDS_VALUE + " INTEGER," +
                        WEATHER_DESCRIPTION + " TEXT," +
                        WEATHER_ICON + " TEXT," +

                        DT + " INTEGER" +
                        ");";

    // Forecast day table and columns names
    public static final String FORECAST_DAY_TABLE = "forecast_day_table";

    /**
     * The daily table keeps these four temperatures per day in place of the single TEMP column of
     * the hourly table.
     */
    public static final String MORN_TEMP = "morn_temp";
    public static final String DAY_TEMP = "day_temp";
    public static final String EVE_TEMP = "eve_temp";
    public static final String NIGHT_TEMP = "night_temp";

    // Table Create Statements (Forecast day table name and columns names)
    private static final String FORECAST_DAY_TABLE_CREATE =
                "CREATE TABLE " + FORECAST_DAY_TABLE + " (" +
                        UID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        CITY_ID + " INTEGER NOT NULL," +

                        MORN_TEMP + " REAL," +
                        DAY_TEMP + " REAL," +
                        EVE_TEMP + " REAL," +
                        NIGHT_TEMP + " REAL," +

                        HUMIDITY + " INTEGER," +
                        PRESSURE + " REAL," +
                        WIND_SPEED + " REAL," +
                        WIND_DIRECTION + " INTEGER," +

                        CLOUDS_VALUE + " INTEGER," +
                        WEATHER_DESCRIPTION + " TEXT," +
                        WEATHER_ICON + " TEXT," +

                        DT + " INTEGER" +
                        ");";

    // Table Create Statements (Widgets info table name and columns names)
    private static final String WIDGETS_INFO_TABLE_CREATE =
            "CREATE TABLE " + WIDGETS_INFO_TABLE + " (" +
                    UID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    WIDGET_ID + " INTEGER NOT NULL," +
                    CITY_ID + " INTEGER NOT NULL," +
                    WIDGET_STYLE + " INTEGER" +
                    ");";

    // Table Delete Statements
    private static final String CITY_TABLE_DELETE =
            "DROP TABLE IF EXISTS " + CITY_TABLE;
    private static final String FORECAST_HOUR_TABLE_DELETE =
            "DROP TABLE IF EXISTS " + FORECAST_HOUR_TABLE;
    private static final String FORECAST_DAY_TABLE_DELETE =
            "DROP TABLE IF EXISTS " + FORECAST_DAY_TABLE;
    private static final String WIDGETS_INFO_TABLE_DELETE =
            "DROP TABLE IF EXISTS " + WIDGETS_INFO_TABLE;


    /**
     * Only records the file name and version; the file is created or upgraded on the first
     * getWritableDatabase call.
     */
    public WeatherDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No foreign keys are declared, so table order does not matter; the tables are linked only
        // by equal city_id values.
        db.execSQL(CITY_TABLE_CREATE);
        db.execSQL(FORECAST_HOUR_TABLE_CREATE);
        db.execSQL(FORECAST_DAY_TABLE_CREATE);
        db.execSQL(WIDGETS_INFO_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logs a warning that the upgrade discards all old data.
        Log.w("LOG_TAG", "Обновление базы данных с версии " + oldVersion
                + " до версии " + newVersion
                + ", которое удалит все старые данные");

        // Every table is dropped whatever oldVersion is, so an upgrade keeps no cities, forecasts
        // or widget bindings.
        db.execSQL(FORECAST_HOUR_TABLE_DELETE);
        db.execSQL(FORECAST_DAY_TABLE_DELETE);
        db.execSQL(CITY_TABLE_DELETE);
        db.execSQL(WIDGETS_INFO_TABLE_DELETE);

        // Создаём новый экземпляр таблицы
        onCreate(db);
    }

    // Adding new City
    public long addCity(City city) {
        // Returns the new _id from insert, or -1 if the insert fails. No check is made for an
        // existing row with the same city_id, so the same city can be added twice.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(CITY_ID, city.id);
        values.put(CITY_NAME, city.name);
        values.put(CITY_NAME_S, city.nameS);
        values.put(COUNTRY, city.country);

        values.put(LAT, city.coordLat);
        values.put(LON, city.coordLon);
        values.put(UPDATE_TIME, city.updateTime);
        values.put(CW_UPDATE_TIME, city.cw_updateTime);

        values.put(TEMP, city.temp);
        values.put(HUMIDITY, city.humidity);
        values.put(PRESSURE, city.pressure);
        values.put(WIND_SPEED, city.windSpeed);
        values.put(WIND_DIRECTION, city.windDirection);

        values.put(CLOUDS_VALUE, city.cloudsValue);
        values.put(WEATHER_DESCRIPTION, city.weatherDescription);
        values.put(WEATHER_ICON, city.weatherIcon);

        // Inserting Row
        long ID = db.insert(CITY_TABLE, null, values);
        db.close(); // Closing database connection
        return ID;
    }

    // Deleting single city (true - if city will be deleted, false - if city in use)
    public boolean deleteCity(City city, City cityDefault) {
        // Starts as success and turns false only when some widget row still points at this city
        // id.
        boolean response = true;
        SQLiteDatabase db = this.getWritableDatabase();
        // Looks up widgets bound to city.id; the selected columns are never read, only the row
        // count matters.
        Cursor	cursor = db.query(WIDGETS_INFO_TABLE, new String[] {
                        WIDGET_ID,
                        CITY_ID,
                        WIDGET_STYLE},
                CITY_ID + "= ?",
                new String[]{ Integer.toString(city.id) },
                null, null, null);
        // With no widget using the city, three deletes run: the city row by its _id, then its
        // hourly and daily forecasts by city id.
        if(cursor.getCount() == 0){
            // The second condition keeps the default row even if its _id is passed, so the default
            // city is never removed here.
            db.delete(CITY_TABLE, UID + " = ? AND " + CITY_NAME + " <> ?",
                    new String[]{ String.valueOf(city._id), "default" });
            // Forecast rows are shared by city id, so they stay when the deleted city has the same
            // id as the default city, which still shows them; deleting a saved city 42 while the
            // default is also 42 removes no forecasts.
            db.delete(FORECAST_HOUR_TABLE, CITY_ID + " = ? AND " + CITY_ID + " <> ?",
                    new String[]{ String.valueOf(city.id), String.valueOf(cityDefault.id)});
            db.delete(FORECAST_DAY_TABLE, CITY_ID + " = ? AND " + CITY_ID + " <> ?",
                    new String[]{ String.valueOf(city.id), String.valueOf(cityDefault.id)});
            db.close();
            cursor.close();
        }
        else {
            // A widget still shows this city, so nothing is deleted and the caller gets false.
            response = false;
            db.close();
            cursor.close();
        }
        return response;
    }

    // Getting all Cities
    public List<City> getAllCity() {
        // Returns every city row, the default row included, in the order SQLite yields them; an
        // empty table gives an empty list.
        List<City> cityList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + CITY_TABLE;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Columns are read by position in CITY_TABLE_CREATE order: 0 _id, 1 city_id, 2
                // city_name, 3 city_name_s, 5 lat, 6 lon, 7 update_time, 16 cw_update_time;
                // country and the weather columns are skipped. Adding or reordering columns shifts
                // these indexes. The parsed columns must be non-NULL, since parsing a null string
                // throws.
                City city = new City(Integer.parseInt(cursor.getString(0)),
                        Integer.parseInt(cursor.getString(1)),
                        cursor.getString(2),
                        cursor.getString(3),
                        Double.parseDouble(cursor.getString(5)),
                        Double.parseDouble(cursor.getString(6)),
                        Integer.parseInt(cursor.getString(7)),
                        cursor.getInt(16));
                // Adding city to list
                cityList.add(city);
            } while (cursor.moveToNext());
        }
        db.close(); // Closing database connection
        cursor.close();

        // return city list
        return cityList;
    }

    // Update default city
    public void updateDefaultCity(City city){
        // Overwrites every column of the row whose city_name is "default" with the given city; if
        // no such row exists, nothing is inserted and the update changes nothing.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(CITY_ID, city.id);
        values.put(CITY_NAME, city.name);
        values.put(CITY_NAME_S, city.nameS);
        values.put(COUNTRY, city.country);

        values.put(LAT, city.coordLat);
        values.put(LON, city.coordLon);
        values.put(UPDATE_TIME, city.updateTime);
        values.put(CW_UPDATE_TIME, city.cw_updateTime);

        values.put(TEMP, city.temp);
        values.put(HUMIDITY, city.humidity);
        values.put(PRESSURE, city.pressure);
        values.put(WIND_SPEED, city.windSpeed);
        values.put(WIND_DIRECTION, city.windDirection);

        values.put(CLOUDS_VALUE, city.cloudsValue);
        values.put(WEATHER_DESCRIPTION, city.weatherDescription);
        values.put(WEATHER_ICON, city.weatherIcon);

        // CITY_NAME is among the new values, so city.name must stay "default" or later calls can
        // no longer find this row.
        db.update(CITY_TABLE, values, CITY_NAME + " = ?",
                new String[]{ "default" });
        db.close(); // Closing database connection
    }

    // Clear old default city forecast table
    public void clearOldDefaultCityForecast(int oldCityId){
        // Ids of zero or below are ignored without opening the database.
        if(oldCityId > 0) {
            SQLiteDatabase db = this.getWritableDatabase();
            // Checks whether any city row, saved or default, still uses the old id; forecasts are
            // shared by id, so they are removed only when nothing refers to it. Call this after
            // updateDefaultCity has moved the default row to a new id, otherwise the old row still
            // matches and nothing is deleted.
            Cursor cursor = db.query(CITY_TABLE, new String[]{
                            CITY_ID
                    },
                    CITY_ID + "= ?",
                    new String[]{Integer.toString(oldCityId)},
                    null, null, null);

            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    db.delete(FORECAST_HOUR_TABLE, CITY_ID + " = ?",
                            new String[]{String.valueOf(oldCityId)});
                    db.delete(FORECAST_DAY_TABLE, CITY_ID + " = ?",
                            new String[]{String.valueOf(oldCityId)});
                }
                cursor.close();
            }
            db.close(); // Closing database connection
        }
    }

    // Updating city
    public void updateCity(City city) {
        // Matches the row by _id, so city._id must be the value from addCity or getAllCity;
        // city_id and all weather columns are rewritten too.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(CITY_ID, city.id);
        values.put(CITY_NAME, city.name);
        values.put(CITY_NAME_S, city.nameS);
        values.put(COUNTRY, city.country);

        values.put(LAT, city.coordLat);
        values.put(LON, city.coordLon);
        values.put(UPDATE_TIME, city.updateTime);
        values.put(CW_UPDATE_TIME, city.cw_updateTime);

        values.put(TEMP, city.temp);
        values.put(HUMIDITY, city.humidity);
        values.put(PRESSURE, city.pressure);
        values.put(WIND_SPEED, city.windSpeed);
        values.put(WIND_DIRECTION, city.windDirection);

        values.put(CLOUDS_VALUE, city.cloudsValue);
        values.put(WEATHER_DESCRIPTION, city.weatherDescription);
        values.put(WEATHER_ICON, city.weatherIcon);

        // Updating row
        db.update(CITY_TABLE, values, UID + " = ?",
                new String[]{String.valueOf(city._id)});
        db.close();
    }

    // Getting current weather info
    public CurrentWeather getCurrentWeather(int city_id){
        // Stays null when no city row has this id.
        CurrentWeather currentWeather = null;
        SQLiteDatabase db = this.getWritableDatabase();
        // When several rows share the id, for example a saved city and the default row, only the
        // first row the cursor returns is used.
        Cursor	cursor = db.query(CITY_TABLE, new String[] {
                        CITY_ID,
                        CITY_NAME_S,
                        COUNTRY,

                        LAT,
                        LON,

                        TEMP,
                        HUMIDITY,
                        PRESSURE,
                        WIND_SPEED,
                        WIND_DIRECTION,

                        CLOUDS_VALUE,
                        WEATHER_DESCRIPTION,
                        WEATHER_ICON,
                        UPDATE_TIME,
                        CW_UPDATE_TIME},
                CITY_ID + "= ?",
                new String[]{ Integer.toString(city_id) },
                null, null, null);
        if(cursor != null) {
            cursor.moveToFirst();
            // The count check, not the result of moveToFirst, guards the reads below, so an empty
            // cursor is never read.
            if(cursor.getCount() != 0) {

                currentWeather = new CurrentWeather();

                // Indexes follow the projection above, not the table layout: city_id is 0 here,
                // not 1.
                currentWeather.cityId = cursor.getInt(0);
                currentWeather.cityName = cursor.getString(1);
                currentWeather.country = cursor.getString(2);

                currentWeather.coordLat = cursor.getDouble(3);
                currentWeather.coordLon = cursor.getDouble(4);

                currentWeather.temp = cursor.getDouble(5);
                currentWeather.humidity = cursor.getInt(6);
                currentWeather.pressure = cursor.getDouble(7);
                currentWeather.windSpeed = cursor.getDouble(8);
                currentWeather.windDirection = cursor.getInt(9);

                currentWeather.cloudsValue = cursor.getInt(10);
                // Only one description and icon are stored per city, so the array always has
                // length one.
                currentWeather.weatherDescrips = new WeatherDescrip[1];
                currentWeather.weatherDescrips[0] = new WeatherDescrip();
                currentWeather.weatherDescrips[0].weatherDescription = cursor.getString(11);
                currentWeather.weatherDescrips[0].weatherIcon = cursor.getString(12);

                // Stored minutes become milliseconds: a stored 2 gives a Date 120,000 ms after the
                // epoch.
                currentWeather.updateTime = new Date(cursor.getLong(13) * 1000L * 60L);
                currentWeather.cwUpdateTime = new Date(cursor.getLong(14) * 1000L * 60L);
            }
            cursor.close();
            db.close();
        }
        return  currentWeather;
    }

    // Getting forecast (hours) info
    public WeatherForecastHour getWeatherForecastHour(int city_id){
        // Null for ids of zero or below and null when no city row has the id; a known city with no
        // future rows gives cnt 0 and an empty array.
        WeatherForecastHour forecastHour = null;
        if(city_id > 0) {
            forecastHour = new WeatherForecastHour();
            forecastHour.cityId = city_id;
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor	cursor = db.query(CITY_TABLE, new String[] {
                            CITY_ID,
                            CITY_NAME_S,
                            COUNTRY,
                            LAT,
                            LON},
                    CITY_ID + "= ?",
                    new String[]{ Integer.toString(city_id) },
                    null, null, null);
            if(cursor != null) {
                // The city row is read before the forecast rows so the result carries the name,
                // country and coordinates alongside them. With no city row the result is null.
                if(!cursor.moveToFirst()) {
                    cursor.close();
                    db.close();
                    return null;
                }

                forecastHour.cityName = cursor.getString(1);
                forecastHour.country = cursor.getString(2);
                forecastHour.coordLat = cursor.getDouble(3);
                forecastHour.coordLon = cursor.getDouble(4);

                cursor.close();

                Date currentDate = new Date();
                // Current time in whole minutes, the unit of DT; 179,999 ms since the epoch gives
                // "2", so only rows with dt 3 or more are returned, and a row for the current
                // minute is excluded because the test is strict.
                String minFormat = String.valueOf((int) (currentDate.getTime() / (1000 * 60)));
                // No ORDER BY is given, so the array holds rows in whatever order SQLite returns
                // them.
                cursor = db.query(FORECAST_HOUR_TABLE, new String[] {
                                CITY_ID,
                                DT,
                                TEMP,
                                HUMIDITY,
                                PRESSURE,
                                WIND_SPEED,
                                WIND_DIRECTION,
                                CLOUDS_VALUE,
                                WEATHER_DESCRIPTION,
                                WEATHER_ICON},
                        CITY_ID + "= ? AND " + DT + "> ?",
                        new String[]{ Integer.toString(city_id), minFormat },
                        null, null, null);
                if(cursor != null) {
                    cursor.moveToFirst();
                    // The array is sized from the row count, and the loop stops at that count or
                    // at the cursor's end, whichever comes first.
                    forecastHour.cnt = cursor.getCount();
                    forecastHour.ForecastArray = new Forecast3Hours [forecastHour.cnt];
                    int i = 0;
                    while ((i < forecastHour.cnt) && !cursor.isAfterLast()){
                        forecastHour.ForecastArray[i] = new Forecast3Hours();
                        // Stored minutes are turned back into milliseconds, as for the current
                        // weather times.
                        forecastHour.ForecastArray[i].dt =
                                new Date(cursor.getLong(1) * 1000L * 60L);
                        forecastHour.ForecastArray[i].temp = cursor.getDouble(2);
                        forecastHour.ForecastArray[i].humidity = cursor.getInt(3);
                        forecastHour.ForecastArray[i].pressure = cursor.getDouble(4);
                        forecastHour.ForecastArray[i].windSpeed = cursor.getDouble(5);
                        forecastHour.ForecastArray[i].windDirection = cursor.getInt(6);

                        forecastHour.ForecastArray[i].cloudsValue = cursor.getInt(7);
                        forecastHour.ForecastArray[i].weatherDescrips = new WeatherDescrip[1];
                        forecastHour.ForecastArray[i].weatherDescrips[0] = new WeatherDescrip();
                        forecastHour.ForecastArray[i].weatherDescrips[0].weatherDescription =
                                cursor.getString(8);
                        forecastHour.ForecastArray[i].weatherDescrips[0].weatherIcon =
                                cursor.getString(9);

                        cursor.moveToNext();
                        i++;
                    }
                    cursor.close();
                    db.close();
                }
                else forecastHour = null;
            }
            else forecastHour = null;
        }
        return forecastHour;
    }

    // Getting forecast (days) info
    public WeatherForecastDay getWeatherForecastDay(int city_id){
        // Same flow as the hourly getter over the daily table: null for ids of zero or below or
        // with no city row, otherwise only days whose dt is after the current minute.
        WeatherForecastDay forecastDay = null;
        if(city_id > 0) {
            forecastDay = new WeatherForecastDay();
            forecastDay.cityId = city_id;
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor	cursor = db.query(CITY_TABLE, new String[] {
                            CITY_ID,
                            CITY_NAME_S,
                            COUNTRY,
                            LAT,
                            LON},
                    CITY_ID + "= ?",
                    new String[]{ Integer.toString(city_id) },
                    null, null, null);
            if(cursor != null) {
                // The city details come first, then the daily rows for the same id. With no city
                // row the result is null.
                if(!cursor.moveToFirst()) {
                    cursor.close();
                    db.close();
                    return null;
                }

                forecastDay.cityName = cursor.getString(1);
                forecastDay.country = cursor.getString(2);
                forecastDay.coordLat = cursor.getDouble(3);
                forecastDay.coordLon = cursor.getDouble(4);

                cursor.close();

                Date currentDate = new Date();
                // Same minute value as in the hourly getter; a stored 2 against a current "2" is
                // dropped.
                String minFormat = String.valueOf((int) (currentDate.getTime() / (1000 * 60)));
                cursor = db.query(FORECAST_DAY_TABLE, new String[] {
                                CITY_ID,
                                DT,

                                MORN_TEMP,
                                DAY_TEMP,
                                EVE_TEMP,
                                NIGHT_TEMP,

                                HUMIDITY,
                                PRESSURE,
                                WIND_SPEED,
                                WIND_DIRECTION,

                                CLOUDS_VALUE,
                                WEATHER_DESCRIPTION,
                                WEATHER_ICON},
                        CITY_ID + "= ? AND " + DT + "> ?",
                        new String[]{ Integer.toString(city_id), minFormat },
                        null, null, null);
                if(cursor != null) {
                    cursor.moveToFirst();
                    forecastDay.cnt = cursor.getCount();
                    forecastDay.ForecastArray = new ForecastDay [forecastDay.cnt];
                    int i = 0;
                    while ((i < forecastDay.cnt) && !cursor.isAfterLast()){
                        forecastDay.ForecastArray[i] = new ForecastDay();

                        forecastDay.ForecastArray[i].dt =
                                new Date(cursor.getLong(1) * 1000L * 60L);

                        // Positions 2 to 5 hold the four day-part temperatures, which puts
                        // humidity and the later fields four places further on than in the hourly
                        // query.
                        forecastDay.ForecastArray[i].mornTemp = cursor.getDouble(2);
                        forecastDay.ForecastArray[i].dayTemp = cursor.getDouble(3);
                        forecastDay.ForecastArray[i].eveTemp = cursor.getDouble(4);
                        forecastDay.ForecastArray[i].nightTemp = cursor.getDouble(5);

                        forecastDay.ForecastArray[i].humidity = cursor.getInt(6);
                        forecastDay.ForecastArray[i].pressure = cursor.getDouble(7);
                        forecastDay.ForecastArray[i].windSpeed = cursor.getDouble(8);
                        forecastDay.ForecastArray[i].windDirection = cursor.getInt(9);

                        forecastDay.ForecastArray[i].cloudsValue = cursor.getInt(10);
                        forecastDay.ForecastArray[i].weatherDescrips = new WeatherDescrip[1];
                        forecastDay.ForecastArray[i].weatherDescrips[0] = new WeatherDescrip();
                        forecastDay.ForecastArray[i].weatherDescrips[0].weatherDescription =
                                cursor.getString(11);
                        forecastDay.ForecastArray[i].weatherDescrips[0].weatherIcon =
                                cursor.getString(12);

                        cursor.moveToNext();
                        i++;
                    }
                    cursor.close();
                    db.close();
                }
                else forecastDay = null;
            }
            else forecastDay = null;
        }
        return forecastDay;
    }

    // Adding forecast (hours) info
    public void addWeatherForecastHourToDB(WeatherForecastHour weatherForecastHour){
        // A null argument does nothing; otherwise the city's hourly rows are replaced as a whole.
        if(weatherForecastHour != null){
            SQLiteDatabase db = this.getWritableDatabase();
            // All old rows for this city id go first, so repeated saves do not pile up, and a null
            // ForecastArray leaves the city with no hourly rows.
            db.delete(FORECAST_HOUR_TABLE, CITY_ID + " = ?",
                    new String[]{ String.valueOf(weatherForecastHour.cityId) });
            if(weatherForecastHour.ForecastArray != null){
                for(Forecast3Hours forecast3Hours : weatherForecastHour.ForecastArray){
                    ContentValues values = new ContentValues();
                    values.put(CITY_ID, weatherForecastHour.cityId);
                    values.put(TEMP,forecast3Hours.temp);
                    values.put(HUMIDITY, forecast3Hours.humidity);
                    values.put(PRESSURE, forecast3Hours.pressure);
                    values.put(WIND_SPEED, forecast3Hours.windSpeed);
                    values.put(WIND_DIRECTION, forecast3Hours.windDirection);
                    values.put(CLOUDS_VALUE, forecast3Hours.cloudsValue);
                    // Description and icon come only from the first entry; with no usable entry
                    // both columns stay NULL.
                    if((forecast3Hours.weatherDescrips != null) &&
                            (forecast3Hours.weatherDescrips.length >= 1) &&
                            (forecast3Hours.weatherDescrips[0] != null)){
                        values.put(WEATHER_DESCRIPTION,
                                forecast3Hours.weatherDescrips[0].weatherDescription);
                        values.put(WEATHER_ICON,
                                forecast3Hours.weatherDescrips[0].weatherIcon);
                    }
                    // Milliseconds become whole minutes, truncated: 179,999 ms stores 2. dt must
                    // be non-null, or getTime throws.
                    values.put(DT,(int) (forecast3Hours.dt.getTime() / (1000 * 60)));

                    // Inserting Row
                    db.insert(FORECAST_HOUR_TABLE, null, values);
                }
            }
            db.close(); // Closing database connection
        }
    }

    // Adding forecast (days) info
    public void addWeatherForecastDayToDB(WeatherForecastDay weatherForecastDay){
        if(weatherForecastDay != null){
            SQLiteDatabase db = this.getWritableDatabase();
            // Replaces the city's daily rows the same way as the hourly save: delete by city id,
            // then insert each entry.
            db.delete(FORECAST_DAY_TABLE, CITY_ID + " = ?",
                    new String[]{ String.valueOf(weatherForecastDay.cityId) });
            if(weatherForecastDay.ForecastArray != null){
                for(ForecastDay forecastDay : weatherForecastDay.ForecastArray){
                    ContentValues values = new ContentValues();
                    values.put(CITY_ID, weatherForecastDay.cityId);
                    values.put(MORN_TEMP,forecastDay.mornTemp);
                    values.put(DAY_TEMP,forecastDay.dayTemp);
                    values.put(EVE_TEMP,forecastDay.eveTemp);
                    values.put(NIGHT_TEMP,forecastDay.nightTemp);

                    values.put(HUMIDITY, forecastDay.humidity);
                    values.put(PRESSURE, forecastDay.pressure);
                    values.put(WIND_SPEED, forecastDay.windSpeed);
                    values.put(WIND_DIRECTION, forecastDay.windDirection);
                    values.put(CLOUDS_VALUE, forecastDay.cloudsValue);
                    // As in the hourly save, only the first description entry is kept and a
                    // missing one leaves both columns NULL.
                    if((forecastDay.weatherDescrips != null) &&
                            (forecastDay.weatherDescrips.length >= 1) &&
                            (forecastDay.weatherDescrips[0] != null)){
                        values.put(WEATHER_DESCRIPTION,
                                forecastDay.weatherDescrips[0].weatherDescription);
                        values.put(WEATHER_ICON,
                                forecastDay.weatherDescrips[0].weatherIcon);
                    }
                    // Same truncation to whole minutes as the hourly save, so a day read back
                    // loses any seconds it had.
                    values.put(DT,(int) (forecastDay.dt.getTime() / (1000 * 60)));

                    // Inserting Row
                    db.insert(FORECAST_DAY_TABLE, null, values);
                }
            }
            db.close(); // Closing database connection
        }
    }

    // Adding new widget info
    public void addWidgetInfo(WidgetInfo widgetInfo) {
        // Inserts without checking for an existing row with this widget id, so a second call adds
        // a second row; getWidgetInfo then returns the last row the cursor gives.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(WIDGET_ID, widgetInfo.widgetId);
        values.put(CITY_ID, widgetInfo.cityId);
        values.put(WIDGET_STYLE, widgetInfo.style);

        // Inserting Row
        db.insert(WIDGETS_INFO_TABLE, null, values);
        db.close(); // Closing database connection
    }

    // Deleting single widget info
    public void deleteWidgetInfo(int widgetID) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row for the widget id; an id with no row changes nothing.
        db.delete(WIDGETS_INFO_TABLE, WIDGET_ID + " = ?",
                new String[] { String.valueOf(widgetID) });
        db.close();
    }

    // Updating Widget info
    public void updateWidgetInfo(WidgetInfo widgetInfo) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(WIDGET_ID, widgetInfo.widgetId);
        values.put(CITY_ID, widgetInfo.cityId);
        values.put(WIDGET_STYLE, widgetInfo.style);

        // Updating row
        db.update(WIDGETS_INFO_TABLE, values, WIDGET_ID + " = ?",
                new String[] { String.valueOf(widgetInfo.widgetId) });
        db.close();
    }

    // Getting single widget info
    public WidgetInfo getWidgetInfo(int widgetId) {
        // Stays null when the widget id has no row.
        WidgetInfo widgetInfo = null;
        // Select Query
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor	cursor = db.query(WIDGETS_INFO_TABLE, new String[] {
                        WIDGET_ID,
                        CITY_ID,
                        WIDGET_STYLE},
                WIDGET_ID + " = ?",
                new String[]{ String.valueOf(widgetId) },
                null, null, null);

        // Looping through all rows, the last matching row wins
        if (cursor.moveToFirst()) {
            do {
                // Constructor arguments follow the projection order: widget id, city id, style.
                widgetInfo = new WidgetInfo(cursor.getInt(0),cursor.getInt(1),cursor.getInt(2));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close(); // Closing database connection

        // return widget info
        return widgetInfo;
    }
}
