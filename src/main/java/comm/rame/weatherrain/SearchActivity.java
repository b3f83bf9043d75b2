/*
 * Lets the user pick a city, saves it to the local WeatherDB and opens MainActivity on the new
 * row. Suggestions normally come from Google Places autocomplete, limited to cities; picking one
 * fetches the place by id and stores its name and coordinates. If the Google API client cannot
 * connect, onConnectionFailed swaps in CityAutocompleteAdapter and a second listener, which stores
 * the city with its service code instead. Either way, the activity finishes only when addCity does
 * not return -1.
 */
package comm.rame.weatherrain;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;

import net.aksingh.owmjapis.SearchResultCity;

public class SearchActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "SearchActivity";

    private WeatherDB appDataBase;
    private Place mPlace;
    private GoogleApiClient mGoogleApiClient;
    private AutoCompleteTextView searchCityACTV;
    private PlaceAutocompleteAdapter mPlaceACTVAdapter;
    private CityAutocompleteAdapter mCityACTVAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        appDataBase = new WeatherDB(this);

        searchCityACTV = (AutoCompleteTextView) findViewById(R.id.searchCityAutoCompleteTextView);

        // enableAutoManage ties connect and disconnect to this activity's lifecycle and routes
        // connection failures to onConnectionFailed, which is what switches to the fallback
        // search.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .enableAutoManage(this, 0, this)
                .addConnectionCallbacks(this)
                .build();

        AutocompleteFilter mAutocompleteFilter = new AutocompleteFilter.Builder()
                .setTypeFilter(AutocompleteFilter.TYPE_FILTER_CITIES)
                .build();

        mPlaceACTVAdapter = new PlaceAutocompleteAdapter(this, mGoogleApiClient, null, mAutocompleteFilter);

        searchCityACTV.setAdapter(mPlaceACTVAdapter);

        // placeClickListener is already set at this point, because field initializers run before
        // onCreate.
        searchCityACTV.setOnItemClickListener(placeClickListener);
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    private AdapterView.OnItemClickListener placeClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The chosen suggestion supplies a place id. The full Place, with its coordinates, is
            // fetched asynchronously and handled in the callback.
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, mPlaceACTVAdapter.getItem(position).getPlaceId());
            placeResult.setResultCallback(new ResultCallback<PlaceBuffer>() {
                @Override
                public void onResult(PlaceBuffer places) {
                    // A failed lookup or an empty buffer leaves the user on this screen with
                    // nothing saved.
                    if (places.getStatus().isSuccess() && places.getCount() > 0) {
                        mPlace = places.get(0);
                        // The first argument is 0, where the fallback listener passes the
                        // service's city code; the client's weather methods look up by coordinates
                        // when given a city id of 0. All values are read here, before release
                        // frees the buffer.
                        long newCityId = appDataBase.addCity(new City(0, mPlace.getName().toString(),
                                mPlace.getLatLng().latitude, mPlace.getLatLng().longitude));
                        // On -1, nothing is launched and the activity stays open.
                        if (newCityId != -1){
                            Intent intent = new Intent(SearchActivity.this, MainActivity.class);
                            intent.putExtra(MainActivity.ROW_ID_CITY, newCityId);
                            startActivity(intent);
                            finish();
                        }
                    }
                    // The buffer is released on every path, as Places buffers require.
                    places.release();
                }
            });
        }
    };

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Replaces the adapter and the click listener together, so that clicks always index the
        // adapter that is showing.
        mCityACTVAdapter = new CityAutocompleteAdapter(this);

        searchCityACTV.setAdapter(mCityACTVAdapter);

        searchCityACTV.setOnItemClickListener(cityClickListener);

        Log.e(TAG, "Адаптер назначен!");
    }

    private AdapterView.OnItemClickListener cityClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Follows the same save-and-open sequence as the Places listener, but
                // synchronously, because the suggestion already holds the name and coordinates.
                SearchResultCity.Forecast city = mCityACTVAdapter.getItem(position);
                long newCityId = appDataBase.addCity(new City((int)city.getCityCode(), city.getCityName(),
                        city.getCoordInstance().getLatitude(), city.getCoordInstance().getLongitude()));
                if (newCityId != -1){
                    Intent intent = new Intent(SearchActivity.this, MainActivity.class);
                    intent.putExtra(MainActivity.ROW_ID_CITY, newCityId);
                    startActivity(intent);
                    finish();
                }
        }
    };
}
