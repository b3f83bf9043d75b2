package comm.rame.weatherrain;

import java.util.Date;

/**
 * Current conditions for one city; errorCode 0 marks a result that may be shown or stored.
 */
class CurrentWeather {
    int cityId;
    String cityName;
    String country;
    double temp;
    double minTemp;
    double maxTemp;
    Date updateTime; // отметка времени для данного набора данных о погоде
    Date cwUpdateTime; // отметка времени о том когда данные реально были получены

    int humidity;
    double pressure;
    double windSpeed;
    int windDirection;
    int cloudsValue;

    int rain;
    int snow;
    Date sunRise;
    Date sunSet;
    double coordLon;
    double coordLat;

    int errorCode;
    WeatherDescrip[] weatherDescrips;
    Date lastUpdateS;
}
