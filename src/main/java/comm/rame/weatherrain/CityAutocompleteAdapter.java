package comm.rame.weatherrain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import net.aksingh.owmjapis.SearchResultCity;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggests cities from the OpenWeatherMap city search while Google Play services is missing. Each
 * row shows "name (country)".
 */
class CityAutocompleteAdapter extends ArrayAdapter<SearchResultCity.Forecast> implements Filterable {

    CityAutocompleteAdapter(Context context) {
        super(context, android.R.layout.simple_dropdown_item_1line, android.R.id.text1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        SearchResultCity.Forecast city = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(city.getCityName() + " (" + city.getCountryCode() + ")");
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on a worker thread, so the blocking search may run here.
                List<SearchResultCity.Forecast> found = new ArrayList<>();
                if (constraint != null) {
                    SearchResult result = new OpenWeatherMapClient(getContext()).searchCity(constraint.toString(), null, null, "like");
                    // A failed search gives no rows.
                    if (result.errorCode == 0) {
                        for (City city : result.cities) {
                            found.add(new SearchResultCity.Forecast(city.id, city.name, city.country, city.coordLat, city.coordLon));
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                clear();
                addAll((List<SearchResultCity.Forecast>) results.values);
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((SearchResultCity.Forecast) resultValue).getCityName();
            }
        };
    }
}
