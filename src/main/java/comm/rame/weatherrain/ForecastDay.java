/*
 * Holds one day's forecast: min and max temperatures, morning, day, evening and night
 * temperatures, and the other weather values.
 */
package comm.rame.weatherrain;

import java.util.Date;

class ForecastDay {
    Date dt;
    double minTemp, maxTemp;
    double mornTemp, dayTemp, eveTemp, nightTemp;
    int humidity;
    double pressure;
    double windSpeed;
    int windDirection;
    int rain;
    int snow;
    int cloudsValue;
    WeatherDescrip[] weatherDescrips;
}
