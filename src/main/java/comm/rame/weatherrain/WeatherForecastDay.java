package comm.rame.weatherrain;

import java.util.Date;

/**
 * Use ForecastArray.length rather than cnt. updateTime stays null unless parsing succeeded.
 */
class WeatherForecastDay{
    int cityId; // City ID
    String cityName; // City Name
    double coordLat; // City geo location, latitude
    double coordLon; // City geo location, longitude
    String country; // Country code
    int cnt;
    ForecastDay[] ForecastArray;
    Date updateTime;
    int errorCode;
}
