/*
 * Turns OpenWeatherMap city search results into dropdown suggestions. find runs a "like" search,
 * and copies each returned City into a SearchResultCity.Forecast that keeps its id, name, country
 * and coordinates. rowText labels each row with the name and country code. SuggestionAdapter calls
 * find from its filter's background thread, so the blocking search never runs on the main thread.
 */
package comm.rame.weatherrain;

import android.content.Context;

import net.aksingh.owmjapis.SearchResultCity;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggests cities from the OpenWeatherMap city search while Google Play services is missing. Each
 * row shows "name (country)".
 */
class CityAutocompleteAdapter extends SuggestionAdapter<SearchResultCity.Forecast> {

    CityAutocompleteAdapter(Context context) {
        super(context);
    }

    @Override
    List<SearchResultCity.Forecast> find(String text) {
        List<SearchResultCity.Forecast> found = new ArrayList<>();
        SearchResult result = new OpenWeatherMapClient(getContext()).searchCity(text, null, null, "like");
        // A failed search gives no rows.
        if (result.errorCode == 0) {
            for (City city : result.cities) {
                // Rows keep the order of the service's answer, with no filtering or de-duplication
                // here.
                found.add(new SearchResultCity.Forecast(city.id, city.name, city.country, city.coordLat, city.coordLon));
            }
        }
        return found;
    }

    @Override
    CharSequence rowText(SearchResultCity.Forecast city) {
        return city.getCityName() + " (" + city.getCountryCode() + ")";
    }
}
