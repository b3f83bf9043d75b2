/*
 * Holds one three-hour forecast slot: its time, temperatures, humidity, pressure, wind,
 * precipitation, clouds and descriptions.
 */
package comm.rame.weatherrain;

import java.util.Date;

class Forecast3Hours {
    Date dt;
    double temp, minTemp, maxTemp;
    int humidity;
    double pressure;
    double windSpeed;
    int windDirection;
    int rain;
    int snow;
    int cloudsValue;
    WeatherDescrip[] weatherDescrips;
}
