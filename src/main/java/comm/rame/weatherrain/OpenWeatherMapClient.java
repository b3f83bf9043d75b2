/*
 * Fetches city searches, current weather, 3-hour forecasts and daily forecasts from the weather
 * service's REST API, and turns the JSON replies into the app's plain data holders. Each public
 * method works in two stages: it builds a GET URL from either a city id or coordinates and reads
 * the whole body into a string, then it parses that string field by field into a fresh result
 * object. Failures are not thrown; they are reported through the result's errorCode, which is 0
 * for success, 1 when the request or the read fails, and 2 when the JSON lacks an expected field
 * or type. The Android context is used only to look up localized condition descriptions from
 * string resources. Every call blocks on the network, so callers must keep it off the main thread.
 */
package comm.rame.weatherrain;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenWeatherMapClient {

    /**
     * Sent as the APPID query parameter on every request URL built below.
     */
    public static final String APPID = "YOUR_OPENWEATHERMAP_APPID";

    /**
     * The service's address, ending in a slash. The system property openweathermap.url points
     * the client at another server, such as a stand-in on this machine.
     */
    private final String baseUrl = System.getProperty("openweathermap.url", "http://api.openweathermap.org/data/2.5/");

    /**
     * Needed only while parsing, to resolve weather_condition_code string resources into localized
     * descriptions.
     */
    private Context context;

    OpenWeatherMapClient(Context context) {
        this.context = context;
    }

    /**
     * Searches cities by coordinates when q is null, and by name otherwise. The coordinate branch
     * asks for 10 results through cnt=10. The name branch URL-encodes q so that spaces and
     * non-ASCII names survive, and it passes type through unchanged. When errorCode is 1, cities
     * stays null. When errorCode is 2, cities may be null, or it may be an array filled only up to
     * the entry that failed, with the later slots left null.
     */
    public SearchResult searchCity(String q, String lat, String lon, String type){
        SearchResult tmpSearchRes = new SearchResult();
        tmpSearchRes.errorCode = 0;
        String urlString = null;
        InputStream input;
        StringBuffer bufferStringData;
        BufferedReader bufferReader;
        String rawData;
        HttpURLConnection urlConnection = null;

        try {
            if (q == null){
                urlString = baseUrl + "find?lat=" + lat + "&lon=" + lon +
                        "&cnt=10" + "&APPID=" + APPID;
            } else {
                urlString = baseUrl + "find?q=" + Uri.encode(q) + "&type=" + type +
                        "&APPID=" + APPID;
            }
            // Any exception from here to the end of the read becomes errorCode 1. That includes a
            // malformed URL, a failed connect, and an HTTP error status that makes getInputStream
            // throw.
            urlConnection = (HttpURLConnection) new URL(urlString).openConnection();

            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("charset", "utf-8");
            urlConnection.connect();
            input = urlConnection.getInputStream();

            bufferStringData = new StringBuffer();
            // On Android the default charset is UTF-8, and that is what decodes the body here.
            bufferReader = new BufferedReader(new InputStreamReader(input));

            String line;
            // readLine strips the line breaks, so the body is joined into one line; JSON does not
            // need them between tokens.
            while ((line = bufferReader.readLine()) != null) {
                bufferStringData.append(line);
            }

            rawData = bufferStringData.toString();
        } catch (Exception e){
            tmpSearchRes.errorCode = 1;
            e.printStackTrace();
            return tmpSearchRes;
        } finally {
            // Runs on both the success path and the error path, so the connection is released
            // before parsing starts; by then the body is already held in rawData.
            if (urlConnection != null) urlConnection.disconnect();
        }

        try {
            // Each list entry must have id, name, coord.lat, coord.lon and sys.country; if any one
            // is missing, the whole search reports errorCode 2.
            JSONObject dataJsonObj = new JSONObject(rawData);
            JSONArray listObj = dataJsonObj.getJSONArray("list");
            // An empty list gives a zero-length array rather than null, and errorCode stays 0.
            tmpSearchRes.cities = new City[listObj.length()];

            for (int i = 0; i < listObj.length(); i++) {

                JSONObject jo_inside = listObj.getJSONObject(i);
                tmpSearchRes.cities[i] = new City();
                tmpSearchRes.cities[i].id = jo_inside.getInt("id");
                tmpSearchRes.cities[i].name = jo_inside.getString("name");

                JSONObject innerObj = jo_inside.getJSONObject("coord");
                tmpSearchRes.cities[i].coordLat = innerObj.getDouble("lat");
                tmpSearchRes.cities[i].coordLon = innerObj.getDouble("lon");

                innerObj = jo_inside.getJSONObject("sys");
                tmpSearchRes.cities[i].country = innerObj.getString("country");
            }
        } catch (JSONException e){
            tmpSearchRes.errorCode = 2;
            e.printStackTrace();
            return tmpSearchRes;
        }

        return tmpSearchRes;
    }

    /**
     * Fetches the current conditions for one place. It looks up by coordinates when cityId is 0
     * and by the service's city id otherwise, and it passes units through to the server unchanged.
     * It uses the same error codes as searchCity, and a result with errorCode 2 may hold the
     * fields that were parsed before the missing one.
     */
    public CurrentWeather getCurrentWeather(int cityId, String cityLat, String cityLon, String units) {

        CurrentWeather cWeatherData = new CurrentWeather();
        cWeatherData.errorCode = 0;
        URL url = null;
        InputStream input;
        StringBuffer bufferStringData;
        BufferedReader bufferReader;
        String rawData;
        HttpURLConnection urlConnection = null;

        try {
            // A cityId of 0 makes the method use the lat and lon strings instead of the id. They
            // are inserted as given, so they must already be plain decimal text.
            if (cityId == 0){
                url = new URL(baseUrl + "weather?lat=" + cityLat + "&lon=" +
                        cityLon + "&units=" + units + "&APPID=" + APPID);
            } else {
                url = new URL(baseUrl + "weather?id=" + cityId + "&units=" +
                        units + "&APPID=" + APPID);
            }
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            input = urlConnection.getInputStream();

            bufferStringData = new StringBuffer();
            bufferReader = new BufferedReader(new InputStreamReader(input));

            String line;
            while ((line = bufferReader.readLine()) != null) {
                bufferStringData.append(line);
            }

            rawData = bufferStringData.toString();

        } catch (Exception e){
            cWeatherData.errorCode = 1;
            e.printStackTrace();
            return cWeatherData;
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }

        try {
            // Get current weather data
            JSONObject dataJsonObj = new JSONObject(rawData);

            cWeatherData.cityId = dataJsonObj.getInt("id");
            // The server reports dt in Unix seconds, and multiplying by 1000 gives the
            // milliseconds that Date expects: dt 1500 becomes 1,500,000 ms after the epoch.
            // getLong makes this long arithmetic, so large second values do not overflow.
            cWeatherData.lastUpdateS = new Date(dataJsonObj.getLong("dt") * 1000);
            // lastUpdateS is the server's measurement time. updateTime and cwUpdateTime are both
            // stamped from the local clock at parse time, using two separate readings.
            cWeatherData.updateTime = new Date();
            cWeatherData.cwUpdateTime = new Date();

            cWeatherData.cityName = dataJsonObj.getString("name");

            JSONObject innerObj = dataJsonObj.getJSONObject("coord");

            cWeatherData.coordLat = innerObj.getDouble("lat");
            cWeatherData.coordLon = innerObj.getDouble("lon");

            innerObj = dataJsonObj.getJSONObject("sys");

            cWeatherData.country = innerObj.getString("country");
            // Sunrise and sunset use the same seconds-to-milliseconds conversion as dt.
            cWeatherData.sunRise = new Date(innerObj.getLong("sunrise") * 1000);
            cWeatherData.sunSet = new Date(innerObj.getLong("sunset") * 1000);

            innerObj = dataJsonObj.getJSONObject("main");

            cWeatherData.temp = innerObj.getDouble("temp");
            cWeatherData.minTemp = innerObj.getDouble("temp_min");
            cWeatherData.maxTemp = innerObj.getDouble("temp_max");
            cWeatherData.pressure = innerObj.getDouble("pressure");

            innerObj = dataJsonObj.getJSONObject("wind");

            // Unlike deg, speed is required here; a reply without it ends parsing with errorCode
            // 2.
            cWeatherData.windSpeed = innerObj.getDouble("speed");
            // Degrees are rounded to the nearest whole degree, so 247.5 becomes 248. A calm
            // reading may have no direction, which is stored as -1 as in the forecasts.
            cWeatherData.windDirection = innerObj.isNull("deg") ? -1 : (int) Math.round(innerObj.getDouble("deg"));

            innerObj = dataJsonObj.getJSONObject("clouds");

            cWeatherData.cloudsValue = innerObj.getInt("all");

            // main is fetched again because innerObj now points at clouds.
            cWeatherData.humidity = dataJsonObj.getJSONObject("main").getInt("humidity");

            JSONArray weatherArr = dataJsonObj.getJSONArray("weather");

            if (weatherArr != null) {
                cWeatherData.weatherDescrips = new WeatherDescrip[weatherArr.length()];
                for (int iw = 0; iw < weatherArr.length(); iw++) {
                    JSONObject jo_inside = weatherArr.getJSONObject(iw);
                    cWeatherData.weatherDescrips[iw] = new WeatherDescrip();
                    cWeatherData.weatherDescrips[iw].weatherId = jo_inside.getInt("id");
                    cWeatherData.weatherDescrips[iw].weather = jo_inside.getString("main");
                    // Looks up a string resource named weather_condition_code followed by the id,
                    // so id 500 gives weather_condition_code500. getIdentifier returns 0 when no
                    // such resource exists, and weatherDescription then stays null.
                    int resourceId = context.getResources().getIdentifier("weather_condition_code" +
                            cWeatherData.weatherDescrips[iw].weatherId, "string", context.getPackageName());
                    if (resourceId != 0){
                        cWeatherData.weatherDescrips[iw].weatherDescription = context.getString(resourceId);
                    }
                    // The icon is required; a condition without one fails the whole parse with
                    // errorCode 2.
                    cWeatherData.weatherDescrips[iw].weatherIcon = jo_inside.getString("icon");
                }
            }
        } catch (JSONException e){
            cWeatherData.errorCode = 2;
            e.printStackTrace();
            return cWeatherData;
        }

        return cWeatherData;
    }

    /**
     * Fetches the forecast list from the forecast endpoint, choosing id or coordinates the same
     * way getCurrentWeather does. It fills one Forecast3Hours per list entry, in server order. The
     * city fields come from the nested city object rather than from the top level.
     */
    public WeatherForecastHour getWeatherForecastHour(int cityId, String cityLat, String cityLon, String units) {
        WeatherForecastHour tmWeatherForecastHour = new WeatherForecastHour();
        tmWeatherForecastHour.errorCode = 0;
        URL url = null;
        InputStream input;
        StringBuffer bufferStringData;
        BufferedReader bufferReader;
        String rawData;
        HttpURLConnection urlConnection = null;

        try {
            if (cityId == 0){
                url = new URL(baseUrl + "forecast?lat=" + cityLat + "&lon=" +
                        cityLon + "&units=" + units + "&APPID=" + APPID);
            } else {
                url = new URL(baseUrl + "forecast?id=" + cityId + "&units=" +
                        units + "&APPID=" + APPID);
            }
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            input = urlConnection.getInputStream();

            bufferStringData = new StringBuffer();
            bufferReader = new BufferedReader(new InputStreamReader(input));

            String line;
            while ((line = bufferReader.readLine()) != null) {
                bufferStringData.append(line);
            }

            rawData = bufferStringData.toString();

        } catch (Exception e){
            tmWeatherForecastHour.errorCode = 1;
            e.printStackTrace();
            return tmWeatherForecastHour;
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }

        try {
            JSONObject dataJsonObj = new JSONObject(rawData);

            JSONObject jo_city = dataJsonObj.getJSONObject("city");
            tmWeatherForecastHour.cityId = jo_city.getInt("id");
            tmWeatherForecastHour.cityName = jo_city.getString("name");

            JSONObject jo_coord = jo_city.getJSONObject("coord");
            tmWeatherForecastHour.coordLat = jo_coord.getDouble("lat");
            tmWeatherForecastHour.coordLon = jo_coord.getDouble("lon");
            tmWeatherForecastHour.country = jo_city.getString("country");

            // cnt is copied as the server reports it. The array length and the loop bound come
            // from the list itself.
            tmWeatherForecastHour.cnt = dataJsonObj.getInt("cnt");

            JSONArray listObj = dataJsonObj.getJSONArray("list");
            tmWeatherForecastHour.ForecastArray = new Forecast3Hours[listObj.length()];

            for (int i = 0; i < listObj.length(); i++){
                JSONObject jo_forecast = listObj.getJSONObject(i);
                tmWeatherForecastHour.ForecastArray[i] = new Forecast3Hours();
                // Converts seconds to milliseconds, as for the current weather.
                tmWeatherForecastHour.ForecastArray[i].dt = new Date(jo_forecast.getLong("dt") * 1000);

                JSONObject jo_inside = jo_forecast.getJSONObject("main");

                tmWeatherForecastHour.ForecastArray[i].temp = jo_inside.getDouble("temp");
                tmWeatherForecastHour.ForecastArray[i].minTemp = jo_inside.getDouble("temp_min");
                tmWeatherForecastHour.ForecastArray[i].maxTemp = jo_inside.getDouble("temp_max");
                tmWeatherForecastHour.ForecastArray[i].pressure = jo_inside.getDouble("pressure");
                tmWeatherForecastHour.ForecastArray[i].humidity = jo_inside.getInt("humidity");

                jo_inside = jo_forecast.getJSONObject("clouds");
                tmWeatherForecastHour.ForecastArray[i].cloudsValue = jo_inside.getInt("all");

                // Wind is optional for each entry. isNull is true for both a missing key and a
                // JSON null, so an absent wind object, speed or deg falls back to speed 0 and
                // direction -1. Callers can therefore read -1 as "no direction" without null
                // checks.
                if(!jo_forecast.isNull("wind")) {
                    jo_inside = jo_forecast.getJSONObject("wind");
                    if (!jo_inside.isNull("speed")) {
                        tmWeatherForecastHour.ForecastArray[i].windSpeed = jo_inside.getDouble("speed");
                    } else {
                        tmWeatherForecastHour.ForecastArray[i].windSpeed = 0;
                    }
                    if (!jo_inside.isNull("deg")) {
                        tmWeatherForecastHour.ForecastArray[i].windDirection = (int) Math.round(jo_inside.getDouble("deg"));
                    } else {
                        tmWeatherForecastHour.ForecastArray[i].windDirection = -1;
                    }
                } else {
                    tmWeatherForecastHour.ForecastArray[i].windSpeed = 0;
                    tmWeatherForecastHour.ForecastArray[i].windDirection = -1;
                }
                // Weather objects
                JSONArray weatherArr = jo_forecast.getJSONArray("weather");

                // weather is required; an empty array gives a zero-length weatherDescrips.
                tmWeatherForecastHour.ForecastArray[i].weatherDescrips = new WeatherDescrip[weatherArr.length()];
                for (int iw = 0; iw < weatherArr.length(); iw++) {
                    JSONObject jo_weather = weatherArr.getJSONObject(iw);
                    tmWeatherForecastHour.ForecastArray[i].weatherDescrips[iw] = new WeatherDescrip();
                    tmWeatherForecastHour.ForecastArray[i].weatherDescrips[iw].weatherId = jo_weather.getInt("id");
                    tmWeatherForecastHour.ForecastArray[i].weatherDescrips[iw].weather = jo_weather.getString("main");
                    // This uses the same resource lookup as the current weather, so an id with no
                    // matching string leaves the description null.
                    int resourceId = context.getResources().getIdentifier("weather_condition_code" +
                            tmWeatherForecastHour.ForecastArray[i].weatherDescrips[iw].weatherId,
                            "string", context.getPackageName());
                    if (resourceId != 0){
                        tmWeatherForecastHour.ForecastArray[i].weatherDescrips[iw].weatherDescription = context.getString(resourceId);
                    }
                    tmWeatherForecastHour.ForecastArray[i].weatherDescrips[iw].weatherIcon = jo_weather.getString("icon");
                }
            }

            // Set only after every entry has parsed, so a result with errorCode 2 keeps a null
            // updateTime and may hold a partly filled ForecastArray.
            tmWeatherForecastHour.updateTime = new Date();
        } catch (JSONException e) {
            tmWeatherForecastHour.errorCode = 2;
            e.printStackTrace();
            return tmWeatherForecastHour;
        }

        return tmWeatherForecastHour;
    }

    /**
     * Follows the same flow against the daily endpoint, asking for 14 days through cnt=14, and
     * fills one ForecastDay per list entry in server order. Each entry must carry a temp object
     * with day, min, max, night, eve and morn. As with the 3-hour forecast, updateTime is set only
     * when the whole reply has parsed.
     */
    public WeatherForecastDay getWeatherForecastDay(int cityId, String cityLat, String cityLon, String units) {
        WeatherForecastDay tmWeatherForecastDay = new WeatherForecastDay();
        tmWeatherForecastDay.errorCode = 0;
        URL url = null;
        InputStream input;
        StringBuffer bufferStringData;
        BufferedReader bufferReader;
        String rawData;
        HttpURLConnection urlConnection = null;

        try {
            if (cityId == 0){
                url = new URL(baseUrl + "forecast/daily?lat=" + cityLat + "&lon=" +
                        cityLon + "&units=" + units + "&APPID=" + APPID + "&cnt=14");
            } else {
                url = new URL(baseUrl + "forecast/daily?id=" + cityId + "&units=" +
                        units + "&APPID=" + APPID + "&cnt=14");
            }
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            input = urlConnection.getInputStream();

            bufferStringData = new StringBuffer();
            bufferReader = new BufferedReader(new InputStreamReader(input));

            String line;
            while ((line = bufferReader.readLine()) != null) {
                bufferStringData.append(line);
            }

            rawData = bufferStringData.toString();

        } catch (Exception e){
            tmWeatherForecastDay.errorCode = 1;
            e.printStackTrace();
            return tmWeatherForecastDay;
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }

        try {
            JSONObject dataJsonObj = new JSONObject(rawData);

            JSONObject jo_city = dataJsonObj.getJSONObject("city");
            tmWeatherForecastDay.cityId = jo_city.getInt("id");
            tmWeatherForecastDay.cityName = jo_city.getString("name");

            JSONObject jo_coord = jo_city.getJSONObject("coord");
            tmWeatherForecastDay.coordLat = jo_coord.getDouble("lat");
            tmWeatherForecastDay.coordLon = jo_coord.getDouble("lon");
            tmWeatherForecastDay.country = jo_city.getString("country");

            tmWeatherForecastDay.cnt = dataJsonObj.getInt("cnt");

            JSONArray listObj = dataJsonObj.getJSONArray("list");
            tmWeatherForecastDay.ForecastArray = new ForecastDay[listObj.length()];

            for (int i = 0; i < listObj.length(); i++){
                JSONObject jo_forecast = listObj.getJSONObject(i);
                tmWeatherForecastDay.ForecastArray[i] = new ForecastDay();
                // dt is in seconds, so it is multiplied by 1000 for Date.
                tmWeatherForecastDay.ForecastArray[i].dt = new Date(jo_forecast.getLong("dt") * 1000);

                JSONObject jo_inside = jo_forecast.getJSONObject("temp");

                tmWeatherForecastDay.ForecastArray[i].dayTemp = jo_inside.getDouble("day");
                tmWeatherForecastDay.ForecastArray[i].minTemp = jo_inside.getDouble("min");
                tmWeatherForecastDay.ForecastArray[i].maxTemp = jo_inside.getDouble("max");
                tmWeatherForecastDay.ForecastArray[i].nightTemp = jo_inside.getDouble("night");
                tmWeatherForecastDay.ForecastArray[i].eveTemp = jo_inside.getDouble("eve");
                tmWeatherForecastDay.ForecastArray[i].mornTemp = jo_inside.getDouble("morn");

                // In the daily format these values are plain numbers on each entry, not nested
                // objects as in the 3-hour format. clouds in particular is an int here. A calm day
                // may have no direction, stored as -1.
                tmWeatherForecastDay.ForecastArray[i].pressure = jo_forecast.getDouble("pressure");
                tmWeatherForecastDay.ForecastArray[i].humidity = jo_forecast.getInt("humidity");
                tmWeatherForecastDay.ForecastArray[i].cloudsValue = jo_forecast.getInt("clouds");
                tmWeatherForecastDay.ForecastArray[i].windSpeed = jo_forecast.getDouble("speed");
                tmWeatherForecastDay.ForecastArray[i].windDirection = jo_forecast.isNull("deg") ? -1 : (int)Math.round(jo_forecast.getDouble("deg"));

                // Weather objects
                JSONArray weatherArr = jo_forecast.getJSONArray("weather");

                // As in the 3-hour format, the weather array is required, and each of its items
                // needs id, main and icon.
                tmWeatherForecastDay.ForecastArray[i].weatherDescrips = new WeatherDescrip[weatherArr.length()];
                for (int iw = 0; iw < weatherArr.length(); iw++) {
                    JSONObject jo_weather = weatherArr.getJSONObject(iw);
                    tmWeatherForecastDay.ForecastArray[i].weatherDescrips[iw] = new WeatherDescrip();
                    tmWeatherForecastDay.ForecastArray[i].weatherDescrips[iw].weatherId = jo_weather.getInt("id");
                    tmWeatherForecastDay.ForecastArray[i].weatherDescrips[iw].weather = jo_weather.getString("main");
                    // A missing string resource makes getIdentifier return 0, and the description
                    // is then left null.
                    int resourceId = context.getResources().getIdentifier("weather_condition_code" +
                            tmWeatherForecastDay.ForecastArray[i].weatherDescrips[iw].weatherId,
                            "string", context.getPackageName());
                    if (resourceId != 0){
                        tmWeatherForecastDay.ForecastArray[i].weatherDescrips[iw].weatherDescription = context.getString(resourceId);
                    }
                    tmWeatherForecastDay.ForecastArray[i].weatherDescrips[iw].weatherIcon = jo_weather.getString("icon");
                }
            }

            // A partial parse never reaches this line, so updateTime stays null whenever errorCode
            // is 2.
            tmWeatherForecastDay.updateTime = new Date();
        } catch (JSONException e) {
            tmWeatherForecastDay.errorCode = 2;
            e.printStackTrace();
            return tmWeatherForecastDay;
        }

        return tmWeatherForecastDay;
    }
}
