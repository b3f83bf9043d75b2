/*
 * Outcome of searchCity: errorCode 0, 1 or 2, and the cities found.
 */
package comm.rame.weatherrain;

class SearchResult {
    int errorCode;
    City[] cities;
}
