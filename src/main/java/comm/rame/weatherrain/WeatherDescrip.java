/*
 * One weather condition, whose description is null when no string resource matches.
 */
package comm.rame.weatherrain;

class WeatherDescrip {
    int weatherId;
    String weather;
    String weatherDescription;
    String weatherIcon;
}
